/*
 * Wraps a local java.io.File as a node of the app's file tree and hands Uri-to-file mapping and
 * node creation to its provider. Listing, deleting, moving and creating children act directly on
 * disk and call notifyChange after a change succeeds. Stream opening is left to subclasses through
 * openInput and openOutput, and their FileNotFoundException is rethrown as an undeclared
 * CancelledException.
 */
package unnamed;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.filesystem.AbstractFileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract public class LocalFileInfo<T extends File, F extends FileProvider2<T>> extends AbstractFileNode {

    /**
     * provider maps between Uris and files of type T and builds child nodes; file is the disk
     * entry this node stands for.
     */
    public final F               provider;
    public final T               file;

    public LocalFileInfo( Uri uri, T file, F provider ) {
        super( uri, provider );
        this.provider = provider;
        this.file = file;
    }

    @Override
    public FileInfo createFolder( Uri fileUri, String folderName, boolean ignoreConflicts ) throws NotSupportedException {
        throw new NotSupportedException();
    }

    @Override
    public List<FileNode> getChildren(  ) {
        // Each child is turned back into a Uri by the provider and wrapped in a fresh node, so the
        // list reflects the disk at call time.
        List<T> list = this.listFiles2( );
        List<FileNode> infos = new ArrayList<>( );
        for (T f : list) {
            Uri uri = this.provider.getUri( f );
            infos.add( this.provider.createFileInfo( uri, f ) );
        }

        return infos;
    }

    @Override
    public boolean delete( ) {
        final boolean ok = FileUtils.delete( this.file );
        // Listeners are told only when the delete actually happened.
        if (ok) {
            this.notifyChange( true );
        }
        return ok;
    }

    protected List<T> listFiles2( ) {
        final File[] files = this.file.listFiles( );
        // listFiles returns null when the file is not a directory or cannot be read. Returning an
        // empty list keeps getChildren from failing.
        if (files == null) {
            return new ArrayList<>( );
        }
        // The cast is unchecked and erased at runtime. Arrays.asList gives a fixed-size list
        // backed by the array.
        return Arrays.asList( (T[])files );
    }

    @Override
    public FileInfo.FileInfoBuilder buildInfo( FileInfo.FileInfoBuilder builder ) {
        builder.setUri( this.uri );
        FileInfoPopulator.populate( builder, this.file );
        return builder;
    }

    @Override
    public FileInfo createFile( Uri fileUri, String fileName, boolean ignoreConflicts ) throws NotSupportedException, CannotWriteException, AlreadyExistsException {
        // This moves rather than creates: the node's file is renamed into the folder fileUri under
        // fileName. A folder on another scheme or authority cannot be reached by a rename, so it
        // is refused up front.
        if (!UriUtils.sameSchemeAndAuthority( this.uri, fileUri )) {
            throw new CannotWriteException( this.uri );
        }

        // A null name keeps the current name; for example, moving a.txt into /x gives /x/a.txt.
        if (fileName == null) {
            fileName = this.file.getName( );
        }

        final Uri childUri = fileUri.buildUpon( ).appendPath( fileName ).build( );
        final File child = this.provider.getFileFromUri( childUri );
        if (child.exists( ) && !ignoreConflicts) {
            throw new AlreadyExistsException( childUri );
        }

        // With ignoreConflicts, the existing target is deleted first so renameTo can take its
        // place. A renameTo that returns false becomes CannotWriteException.
        FileUtils.delete( child );
        if (!this.file.renameTo( child )) {
            throw new CannotWriteException( childUri );
        }

        this.notifyChange( true );
        return this.provider.getNode( childUri ).getFileInfo( );
    }

    @Override
    public FileInfo createPath( String path, boolean ignoreConflicts ) throws AuthRequiredException, NoConnectionException, NotSupportedException, CannotWriteException, AlreadyExistsException {
        // The path is resolved against this file's parent folder, so it names a sibling location:
        // for /a/b.txt and "c.txt" the target is /a/c.txt. The file is moved there under the same
        // conflict rules as createFile.
        final Uri uri = this.uri.buildUpon( ).path( this.file.getParent( ) ).appendPath( path ).build( );

        final File child = this.provider.getFileFromUri( uri );
        if (child.exists( ) && !ignoreConflicts) {
            throw new AlreadyExistsException( uri );
        }

        FileUtils.delete( child );
        if (!this.file.renameTo( child )) {
            throw new CannotWriteException( uri );
        }

        this.notifyChange( true );
        return this.provider.getNode( uri ).getFileInfo( );
    }

    @Override
    public InputStream openInputStream( ) {
        try {
            return this.openInput( );
        }
        catch (FileNotFoundException e) {
            Logs.error( this, e );
            // Callers receive CancelledException even though no throws clause declares it.
            throw sneakyThrow( new CancelledException( this.uri ) );
        }
    }

    @Override
    public FileOutput openOutputStream( long fileSize ) {
        try {
            final OutputStream output = this.openOutput( );
            return this.createWriter( output );
        }
        catch (FileNotFoundException e) {
            Logs.error( this, e );
            throw sneakyThrow( new CancelledException( this.uri ) );
        }
    }

    @Override
    public FileInfo createChild( FileInfo fileInfo, boolean ignoreConflicts ) throws AuthRequiredException, AccessDeniedException, AuthException, NoConnectionException, NotSupportedException, OperationFailedException, CannotWriteException, AlreadyExistsException {
        Logs.verbose( this, "MKCHILD MIMETYPE ", String.valueOf( fileInfo.mimetype ));

        // The child's name gets an extension chosen from its MIME type before the Uri is built.
        final String filename = MimeType.giveNameExtension( fileInfo.name, fileInfo.mimetype );

        Logs.verbose( this, "MKCHILD NAMES ", fileInfo.name, " ", filename );

        // create child

        final Uri fileUri  = this.uri.buildUpon( ).appendPath( filename ).build( );
        final File child   = this.provider.getFileFromUri( fileUri );

        Logs.verbose( this, "mkChild uri ", fileUri );

        // For a directory with conflicts ignored, an existing directory is kept. An existing plain
        // file of that name is deleted so mkdirs can create the directory.
        if (fileInfo.isDir) {
            if (child.exists( )) {
                if (!ignoreConflicts) {
                    throw new AlreadyExistsException( fileUri );
                }
                else if (!child.isDirectory( )) {
                    FileUtils.delete( child );
                }
            }
            if (child.mkdirs( )) {
                this.notifyChange( false );
            }
            else if (!child.exists( ) || !ignoreConflicts) {
                throw new CannotWriteException( fileUri );
            }
        }
        else {
            if (child.exists( )) {
                if (!ignoreConflicts) {
                    throw new AlreadyExistsException( fileUri );
                }
                else {
                    FileUtils.delete( child );
                }
            }

            try {
                // createNewFile returns false if the file appeared in the meantime. That is not an
                // error here; only the notification is skipped.
                if (child.createNewFile( )) {
                    this.notifyChange( false );
                }
            }
            catch (IOException e) {
                Logs.error( this, e );
                throw new CannotWriteException( fileUri, e );
            }
        }
        return this.provider.createFileInfo( fileUri, (T) child ).getFileInfo( );
    }

    protected abstract InputStream  openInput( ) throws FileNotFoundException;
    protected abstract OutputStream openOutput( ) throws FileNotFoundException;

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws E {
        throw (E) thrown;
    }
}
