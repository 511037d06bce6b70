/*
 * Represents a file on local storage and routes its writes through a documents-tree node when the
 * file's directory cannot be written directly. getDocumentFile decides the route: it returns a
 * node, returns absent to mean the plain java.io path should be used, or throws a write-access
 * error. delete, openOutputStream, createFile, createPath and createChild call it before doing
 * anything else. buildInfo lets the base class fill the builder, then rewrites the path and name
 * so storage roots show under a volume or primary-storage name. Successful changes are passed to
 * FileSystemNotifier, and thumbnails come from the media store or an APK icon before the base
 * class is tried.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;
import com.bramerel.filebrowser.filemanagers.util.ApiLevel;
import com.bramerel.filebrowser.filemanagers.util.BitmapUtils;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.MediaStoreUtils;
import com.bramerel.filebrowser.filemanagers.util.PathUtils;
import com.bramerel.filebrowser.filemanagers.util.ResourceStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalFile extends LocalFileInfo<File, LocalFileSystem> {
    public LocalFile(Uri uri, File file, LocalFileSystem manager) {
        super(uri, file, manager);
    }

    /**
     * Rewrites builder.path so anything under the external storage directory starts with the
     * primary-storage name instead of its real location. Example: with that directory at
     * /storage/emulated/0, a uri path /storage/emulated/0/DCIM/a.jpg and the name P, the path
     * becomes /P/DCIM/a.jpg. Files outside the directory leave the builder untouched.
     */
    protected void applyStorageRootName(FileInfo.FileInfoBuilder builder) {
        // Replace the root of this path with a friendlier name
        File externalFile = Environment.getExternalStorageDirectory();
        if (PathUtils.isInside(externalFile, file)) {
            Logs.verbose(this, "File is in external storage directory");
            // This file is in external storage
            String primaryName = ResourceStrings.getString(R.string.primary_storage_location_name);
            // The cut length comes from the directory's string form, so this assumes the uri path
            // begins with exactly that string.
            String newPath = "/" + primaryName + uri.getPath().substring(externalFile.toString().length());

            builder.path = newPath;

            // A failure to resolve canonical paths only skips the renaming; the rewritten path
            // stays set.
            try {
                // If this is the root of external storage set the file name to Primary
                if (file.getCanonicalPath().equals(externalFile.getCanonicalPath())) {
                    Logs.verbose(this, "File is primary, setting to primary string");
                    builder.name = primaryName;
                }
            } catch (IOException e) {
                Logs.verbose(this, e);
            }
        }
    }

    @Override
    public boolean delete() {
        boolean deleted;

        // getDocumentFile may throw a write-access error here before anything is deleted; absent
        // means the base class deletes the plain file.
        Optional<FileNode> file = getDocumentFile();

        if (file.isPresent()) { // have a SD-card documents file
            // delete through the documents file
            Logs.verbose(this, "Using documents file to delete the file");
            deleted = file.get().delete();
        } else { // have a regular file
            deleted = super.delete();
        }

        // Only a successful deletion is passed to FileSystemNotifier; a failure is logged and
        // reported through the return value alone.
        if (deleted) {
            Logs.info(this, "Successfully deleted file. Deleting from media storage");
            FileSystemNotifier.notify(uri);
        } else {
            Logs.warn(this, "Failed to delete file ", uri);
        }

        return deleted;
    }

    @Override
    protected InputStream openInput() throws FileNotFoundException {
        // Reads straight from the file, with no documents-tree route.
        return new FileInputStream(file);
    }

    @Override
    protected OutputStream openOutput() throws FileNotFoundException {
        // An IOException from the FileInfo lookup is reported as a FileNotFoundException with no
        // message and no cause, so it fits the declared throws clause.
        try {
            return new FileInfoOutputStream(getFileInfo());
        } catch (IOException e) {
            throw new FileNotFoundException();
        }
    }

    /**
     * Probes writability by creating and then deleting a temporary file in the directory itself,
     * or in the parent when this is not a directory. Returns true only when both steps succeed; a
     * failed create or a failed delete gives false.
     */
    boolean canWriteToDirectory() {
        File directory;

        if (file.isDirectory()) {
            directory = file;
        } else {
            directory = file.getParentFile();
        }

        try {
            File tmpFile = File.createTempFile("astro", "test", directory);
            if (tmpFile.delete()) {
                Logs.verbose(this, "Can write to directory");
                return true;
            }
        } catch (IOException e) {
            Logs.verbose(LocalFile.class, e);
        }

        Logs.debug(this, "Cannot write to directory: ", directory);
        return false;
    }

    /**
     * Returns absent on releases older than KitKat, when neither the file nor its parent exists,
     * when the directory is directly writable, or on Lollipop and later when no document uri is
     * known for the path. Returns a node only when a document uri exists and write permission on
     * it is held. Throws WriteAccessException when that permission is missing, when the node
     * cannot be built, or on KitKat for a file inside a storage mount point.
     */
    Optional<FileNode> getDocumentFile() {
        try {
            Optional<FileNode> contentFile = Optional.absent();

            Logs.info(this, "checkSDCardWrite");
            if (ApiLevel.isAtLeast(Build.VERSION_CODES.KITKAT)) { // make sure we're running on kitkat
                // Either existing path is enough, because canWriteToDirectory probes the parent
                // whenever the file is not an existing directory.
                if (file.exists() || file.getParentFile().exists()) { // the file we are looking for or the parent exist - we'll need either to see if we have write access
                    if (canWriteToDirectory()) {
                        // We can already write to the file, don't go looking for other hacks
                        Logs.verbose(this, "Can write to file");
                    } else {
                        if (ApiLevel.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) { // lollipop so try and use the new DocumentsProvider system
                            Logs.info(this, "Running on >lollipop attempting to use documents system");
                            // try to get a documents uri for this file
                            Optional<Uri> treeUri = StorageManager.getInstance().getDocumentUri(getUri());
                            if (treeUri.isPresent()) {
                                // try to see if we have access to treeUri
                                Logs.info(this, "Got a document uri ", treeUri);
                                // Asks whether the calling process or this one holds a write grant
                                // on the tree uri rather than on the file path.
                                int permission = ASTRO.getContext().checkCallingOrSelfUriPermission(treeUri.get(), Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                if (permission != PackageManager.PERMISSION_GRANTED) {
                                    // do NOT continue out without an access to write to the documents file
                                    Logs.debug(this, "Missing write permission for uri ", treeUri);
                                    throw new WriteAccessException(uri);
                                } else {
                                    // we have write access. Get a documents file and continue
                                    Logs.verbose(this, "Have write permissions for uri ", treeUri, " Returning content file");
                                    try {
                                        // If building the node fails, this throws so callers never
                                        // fall back to the plain file.
                                        contentFile = Optional.of(getManager().getNode(treeUri.get()));
                                    } catch (DocumentFileException e) {
                                        Logs.debug(this, e, "Failed to get an MFile for documents uri ", treeUri);
                                        throw new WriteAccessException(uri);
                                    }
                                }
                            }
                        } else {
                            // kitkat but not lollipop, so the documents API can't be used; refuse files on an external SD card
                            String[] mountPoints = FileUtils.getStorageMountPoints();
                            for (String mountPoint : mountPoints) {
                                if (PathUtils.isInside(mountPoint, file.getAbsolutePath())) {
                                    // do NOT continue out without an access to write to the documents file
                                    Logs.debug(this, "File is on external SD Card and can't be written.");
                                    throw new WriteAccessException(uri);
                                }
                            }
                        }

                    }
                }
            }

            return contentFile; // return whatever we found
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, leaves unchanged through sneakyThrow, so
            // callers see WriteAccessException itself although this method declares nothing.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The same builder is mutated and returned on both branches, and values set here overwrite
     * what the base class filled in.
     */
    @Override
    public FileInfo.FileInfoBuilder buildInfo(FileInfo.FileInfoBuilder baseBuilder) {
        Logs.info(this, "buildFileInfo");
        // Let the base class fill in the builder first
        super.buildInfo(baseBuilder);

        StorageManager  storageManager = StorageManager.getInstance();
        // A known volume takes priority; applyStorageRootName runs only when no volume matches the
        // uri path.
        Optional<StorageVolume> rootVolume = storageManager.getVolumeForPath(uri.getPath());

        if (rootVolume.isPresent()) {
            // This is a known root volume (e.g. primary, usb, etc.)
            Logs.verbose(this, "Found a root volume for file. Using volume name as the root for the path.");

            FileInfo.FileInfoBuilder builder = baseBuilder;

            String volumeName = rootVolume.get().getName(ASTRO.getContext());
            // Example: for a volume rooted at /mnt/usb named U and a uri path /mnt/usb/x/y, the
            // path becomes /U/x/y.
            String newPath = "/" + volumeName + uri.getPath().substring(rootVolume.get().getPath().length());
            Logs.info(this, "new path: ", newPath);

            builder.path = newPath;

            if (rootVolume.get().isRemovable()) {
                // Sets a flag on a root volume if this volume is a USB device
                SharedPreferences leftOverInfo = ASTRO.getContext().getSharedPreferences(
                        "firststart", Context.MODE_PRIVATE);
                String savedPath = leftOverInfo.getString("usb.device.path", "");
                Uri currentPath = Uri.fromFile(rootVolume.get().getPathFile());

                // A removable volume is flagged in extras only when its root, as a file uri
                // string, equals the value saved under usb.device.path in the firststart
                // preferences.
                if (currentPath.toString().equals(savedPath)) {
                    builder.extras.put("usb.device", "true");
                }
            }

            try {
                // If this is the root of the volume set the file name to its name
                if (file.getCanonicalPath().equals(rootVolume.get().getPathFile().getCanonicalPath())) {
                    Logs.verbose(this, "File is root of a volume. Setting the name to the volume name");
                    builder.name = volumeName;
                }
            } catch (IOException e) {
                Logs.verbose(this, e);
            }

            return builder;
        } else {
            applyStorageRootName(baseBuilder);
        }

        return baseBuilder;
    }

    /**
     * Opens a writer for this file, going through the documents file
     * when one is needed.
     *
     * @return A FileOutput that writes to this file
     */
    @Override
    public FileOutput openOutputStream(long totalSize) {
        // With a documents node the stream comes from that node and is wrapped by createWriter;
        // otherwise the base class opens the plain file. A write-access error from getDocumentFile
        // propagates before any stream opens.
        Optional<FileNode> file = getDocumentFile();

        if (file.isPresent()) {
            Logs.info(this, "Getting an OutputStream from documents delegate");
            return createWriter(file.get().openOutputStream(totalSize));
        }

        return super.openOutputStream(totalSize);
    }

    @Override
    public FileInfo createFile(Uri directory, String name, boolean mkdirs) throws NotSupportedException, CannotWriteException, AlreadyExistsException {
        FileInfo ret;

        Optional<FileNode> file = getDocumentFile();

        if (file.isPresent()) {
            Logs.info(this, "Moving file using a documents delegate");
            ret = file.get().createFile(directory, name, mkdirs);
        } else {
            ret = super.createFile(directory, name, mkdirs);
        }

        // Both the created entry and this entry are announced, since creation changes the contents
        // seen from either.
        FileSystemNotifier.notify(ret);
        FileSystemNotifier.notify(getFileInfo());

        return ret;
    }

    @Override
    public FileInfo createPath(String path, boolean leaf) throws AuthRequiredException, NoConnectionException, NotSupportedException, CannotWriteException, AlreadyExistsException {
        FileInfo ret;

        Optional<FileNode> file = getDocumentFile();

        if (file.isPresent()) {
            Logs.info(this, "Renaming file using a documents delegate");
            ret = file.get().createPath(path, leaf);
        } else {
            ret = super.createPath(path, leaf);
        }

        // As in createFile, the created entry and this entry are both announced, whichever route
        // made it.
        FileSystemNotifier.notify(ret);
        FileSystemNotifier.notify(getFileInfo());

        return ret;
    }

    @Override
    public FileInfo createChild(FileInfo base, boolean leaf) throws AuthRequiredException, AccessDeniedException, AuthException, NoConnectionException, NotSupportedException, OperationFailedException, CannotWriteException, AlreadyExistsException {
        FileInfo ret;

        Optional<FileNode> file = getDocumentFile();

        if (file.isPresent()) {
            Logs.info(this, "Making child using a documents delegate");
            ret = file.get().createChild(base, leaf);
        } else {
            ret = super.createChild(base, leaf);
        }

        // Unlike createFile and createPath, only the created child is announced here.
        FileSystemNotifier.notify(ret);

        return ret;
    }

    @Override
    public Optional<Bitmap> getThumbnail(int width, int height) throws AuthRequiredException {
        FileInfo fileInfo = getFileInfo();

        // Missing or zero-length files get absent at once, without reaching the media store or the
        // base class.
        if (!fileInfo.exists || fileInfo.size == 0) {
            Logs.error(this, "File for path", fileInfo.path, " is missing or empty");
            return Optional.absent();
        }

        String realPath = fileInfo.uri().getPath();
        // Where the release needs it, the path is resolved to its real form for media-store
        // lookups; if the class or native library behind that cannot be loaded, the uri path is
        // kept.
        if (ApiLevel.needsPathResolution()) {
            try {
                realPath = FileSystemNotifier.toRealPath(realPath);
            } catch (NoClassDefFoundError | UnsatisfiedLinkError e) {
                realPath = fileInfo.uri().getPath();
            }
        }

        if (MimeType.isImage(fileInfo.mimetype)) {
            long imageID = MediaStoreUtils.getImageId(ASTRO.getContext(), realPath);
            // An id of -1 means the media store has no row for the path, so control falls through
            // to the base class. Once an id is found the result is returned even when the
            // thumbnail is null.
            if (imageID != -1) {
                Logs.verbose(this, "MEDIA STORE FOUND IMAGE");
                Bitmap result = MediaStore.Images.Thumbnails.getThumbnail(ASTRO.getContext().getContentResolver(), imageID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                if (result != null) {
                    int orientation = MediaStoreUtils.getImageOrientation(ASTRO.getContext(), imageID);
                    // The micro thumbnail is rotated by the stored orientation in degrees; 0 means
                    // no rotation is needed.
                    if (orientation != 0) {
                        result = BitmapUtils.rotate(result, orientation, true);
                    }
                }
                return Optional.fromNullable(result);
            }
        } else if (MimeType.isVideo(fileInfo.mimetype)) {
            long videoID = MediaStoreUtils.getVideoId(ASTRO.getContext(), realPath);
            if (videoID != -1) {
                Logs.verbose(this, "MEDIA STORE FOUND VIDEO");
                return Optional.fromNullable(MediaStore.Video.Thumbnails.getThumbnail(ASTRO.getContext().getContentResolver(), videoID, MediaStore.Images.Thumbnails.MICRO_KIND, null));
            }
        } else if (MimeType.isAPK(fileInfo.mimetype)) {
            PackageManager pm = ASTRO.getContext().getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageArchiveInfo(realPath, PackageManager.GET_ACTIVITIES);

            if (pi != null) {
                final Drawable d;

                // Pointing both source directories at the archive lets loadIcon read the icon from
                // the uninstalled APK; without application info the default activity icon is used.
                if (pi.applicationInfo != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        pi.applicationInfo.sourceDir = realPath;
                        pi.applicationInfo.publicSourceDir = realPath;
                    }

                    d = pi.applicationInfo.loadIcon(pm);
                } else {
                    d = pm.getDefaultActivityIcon();
                }

                // A parsed archive always returns here, with the bitmap wrapped by fromNullable.
                return Optional.fromNullable(FileUtils.drawableToBitmap(d));
            }
        }

        Logs.verbose(this, "Couldn't find an image in the media store");

        // Reached for other types, for media files the store does not index, and for archives that
        // cannot be parsed.
        return super.getThumbnail(width, height);
    }

    @Override
    protected void notifyChange(boolean selfChange) {
        Logs.info(this, "notifyChange");
        // Forwards to the static LocalFileSystem.notifyChanged with this uri and the caller's
        // flag.
        LocalFileSystem.notifyChanged(uri, selfChange);
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable is thrown unchanged while T is
        // inferred as unchecked at the call site. The RuntimeException return type lets callers
        // write throw sneakyThrow(...) so the compiler sees the branch end; the method never
        // returns normally.
        throw (T) thrown;
    }
}
