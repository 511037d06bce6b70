/*
 * Presents a content URI of the app's file content provider as a file node by translating it back
 * to the underlying file URI. Creating folders, files, paths and children, deleting and listing
 * all resolve the URI through resolveUri, look the real node up in FileSystemManager and forward
 * the call to it. Metadata and streams instead go straight through the shared ContentResolver
 * against the content URI itself, so their MIME type, permissions and size come from the provider.
 * resolveUri is static and can be called on any URI.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.filesystem.AbstractFileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;
import com.bramerel.filebrowser.filemanagers.provider.FileContentProvider;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import lombok.SneakyThrows;

/**
 * File node for URIs of the file content provider.
 *
 * This delegates most of the work to the file node that the content URI resolves to
 */
public class ContentFile extends AbstractFileNode {

    /**
     * Content resolver used throughout this file source for access to the content provider
     */
    protected static final ContentResolver contentResolver = ASTRO.getAppContext().getContentResolver();

    /**
     * Stores the content URI and source info in the base node; resolution to the real file waits
     * until each delegated call.
     */
    protected ContentFile(Uri uri, FileSourceInfo info) {
        super(uri, info);
    }

    /**
     * Throws NotSupportedException when the resolved node is itself a ContentFile, so a delegated
     * call never lands on another content node; SneakyThrows lets this checked exception escape
     * without a throws clause.
     */
    @SneakyThrows
    private static void checkNotSelf(FileNode src) {
        if (ContentFile.class.isInstance(src)) {
            throw new NotSupportedException();
        }
    }

    @Override
    public FileInfo createFolder(Uri name, String parentDir, boolean showProgressDialog)
            throws NotSupportedException, AlreadyExistsException {
        return fileFor(uri).createFolder(name, parentDir, showProgressDialog);
    }

    @Override
    public List<FileNode> getChildren() {
        // Resolves and looks up the node like fileFor, but without the ContentFile check, so the
        // resolved node's children are returned as is.
        final Uri resolved = resolveUri(uri);
        FileNode src = FileSystemManager.instance.getNode(resolved);
        return src.getChildren();
    }

    @Override
    public boolean delete() {
        return fileFor(uri).delete();
    }

    /**
     * Resolves the path provided by the URI, returning the file URI referenced by the URI.
     * @param uri The uri
     * @return The real file URI
     */
    public static Uri resolveUri(Uri uri) {
        // A null URI yields null, and a URI from any other authority is returned unchanged, so
        // only provider URIs are rewritten.
        if(uri == null) {
            return null;
        }
        String authority = uri.getAuthority();
        if(!FileContentProvider.authority().equals(authority)) {
            Logs.verbose(ContentFile.class, "Not a valid File Content authority: ", authority);
            return uri;
        }

        List<String> segments = uri.getPathSegments();

        // Mapping: uri = /scheme/path to file_uri = scheme:///path
        if(segments == null || segments.size() <= 0) {
            return null;
        }
        return Uri.parse(segments.get(0) + ":///" +
                TextUtils.join("/", segments.subList(1, segments.size()).toArray()));
    }

    /**
     * Shared path for the delegating operations: resolve, look up the node, refuse a ContentFile,
     * then hand back the node the caller forwards to.
     */
    private FileNode fileFor(Uri uri) {
        Uri resolved = resolveUri(uri);
        FileNode source = FileSystemManager.instance.getNode(resolved);
        checkNotSelf(source);
        return source;
    }

    @Override
    @SneakyThrows
    public FileInfo.FileInfoBuilder buildInfo(FileInfo.FileInfoBuilder fileInfoBuilder) {

        // The MIME type the provider reports decides directory versus file; only the provider's
        // directory type sets isDir.
        String type = contentResolver.getType(uri);
        if(type != null) {
            // Type is known
            fileInfoBuilder.typeKnown = true;
            fileInfoBuilder.mimetype = MimeType.parse(type);

            if(MimeType.DIRECTORY.equals(fileInfoBuilder.mimetype)) {
                fileInfoBuilder.isDir = true;
                fileInfoBuilder.isFile =  false;
            } else {
                fileInfoBuilder.isDir = false;
                fileInfoBuilder.isFile = true;
            }
        } else {
            // Type is unknown, treat it as a file
            Logs.warn(this, "Got empty mime type for uri: ", uri);
            // With no type, isDir keeps whatever value the builder already had.
            fileInfoBuilder.isFile = true;
            // typeKnown stays false since no MIME type was given.
            fileInfoBuilder.typeKnown = false;
        }

        // Check URI permissions
        if (ASTRO.getAppContext().checkCallingOrSelfUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                == PackageManager.PERMISSION_GRANTED) {
            // Read and write grants are checked independently against the caller or this app, so a
            // node may carry either, both or neither permission.
            fileInfoBuilder.addPermission(com.bramerel.filebrowser.filemanagers.filesystem.Permission.READ);
        }

        if (ASTRO.getAppContext().checkCallingOrSelfUriPermission(uri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            fileInfoBuilder.addPermission(com.bramerel.filebrowser.filemanagers.filesystem.Permission.WRITE);
        }

        // Get the size if possible
        try {
            // A read descriptor gives the size through getStatSize; a missing file surfaces as
            // DocumentFileException instead of FileNotFoundException, and a null descriptor leaves
            // size unset.
            ParcelFileDescriptor descriptor = contentResolver.openFileDescriptor(uri, "r");
            if(descriptor != null) {
                fileInfoBuilder.size = descriptor.getStatSize();
                descriptor.close();
            }
        } catch(FileNotFoundException e) {
            throw new DocumentFileException(e);
        }

        return fileInfoBuilder;
    }

    @Override
    public FileInfo createChild(FileInfo fileInfo, boolean b)
            throws AuthRequiredException,
                    AccessDeniedException,
                    AuthException,
                    NoConnectionException,
            NotSupportedException,
            OperationFailedException,
            CannotWriteException,
            AlreadyExistsException {
        return fileFor(uri).createChild(fileInfo, b);
    }

    @Override
    public FileInfo createFile(Uri name, String parentDir, boolean showProgressDialog)
            throws NotSupportedException, CannotWriteException, AlreadyExistsException {
        return fileFor(uri).createFile(name, parentDir, showProgressDialog);
    }

    @Override
    public FileInfo createPath(String path, boolean showProgressDialog)
            throws AuthRequiredException,
                    NoConnectionException,
            NotSupportedException,
            CannotWriteException,
            AlreadyExistsException {
        return fileFor(uri).createPath(path, showProgressDialog);
    }

    @Override
    @SneakyThrows
    public InputStream openInputStream() {

        try {
            // Reads the content URI directly rather than the resolved node; a missing file is
            // reported as CancelledException and a denied grant as AccessDeniedException.
            return contentResolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            throw new CancelledException(uri);
        } catch(SecurityException e) {
            throw new AccessDeniedException(uri);
        }
    }

    @Override
    @SneakyThrows
    public FileOutput openOutputStream(long l) {
        {
            try {
                // Writes the content URI directly in the resolver's default write mode and wraps
                // the stream via createWriter; failures map to the same exceptions as
                // openInputStream.
                OutputStream o = contentResolver.openOutputStream(uri);
                FileOutput out = createWriter(o);
                return out;
            } catch(FileNotFoundException e) {
                throw new CancelledException(uri);
            } catch (SecurityException e) {
                throw new AccessDeniedException(uri);
            }
        }
    }
}
