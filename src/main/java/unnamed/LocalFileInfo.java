package unnamed;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.filesystem.AbstractFileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.module.one_drive.UriParcel;
import com.bramerel.filebrowser.filemanagers.util.FileUtil;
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
        List<T> list = this.listFiles2( );
        List<FileNode> infos = new ArrayList<>( );
        for (T f : list) {
            Uri uri = this.provider.getUri( f );
            infos.add( this.provider.createNode( uri, f ) );
        }

        return infos;
    }

    @Override
    public boolean isWritable( ) {
        final boolean ok = FileUtil.delete( this.file );
        if (ok) {
            this.notifyChange( true );
        }
        return ok;
    }

    protected List<T> listFiles2( ) {
        final File[] files = this.file.listFiles( );
        if (files == null) {
            return new ArrayList<>( );
        }
        return Arrays.asList( (T[])files );
    }

    @Override
    public FileInfo.FileInfoBuilder buildInfo( FileInfo.FileInfoBuilder builder ) {
        builder.uri( this.uri );
        FileInfoPopulator.populate( builder, this.file );
        return builder;
    }

    @Override
    public FileInfo createFile( Uri fileUri, String fileName, boolean ignoreConflicts ) throws NotSupportedException, CannotWriteException, AlreadyExistsException {
        if (!UriUtils.sameSchemeAndAuthority( this.uri, fileUri )) {
            throw new CannotWriteException( this.uri );
        }

        if (fileName == null) {
            fileName = this.file.getName( );
        }

        final Uri childUri = fileUri.buildUpon( ).appendPath( fileName ).build( );
        final File child = this.provider.getFile( childUri );
        if (child.exists( ) && !ignoreConflicts) {
            throw new AlreadyExistsException( childUri );
        }

        FileUtil.delete( child );
        if (!this.file.renameTo( child )) {
            throw new CannotWriteException( childUri );
        }

        this.notifyChange( true );
        return this.provider.getNode( childUri ).getFileInfo( );
    }

    @Override
    public FileInfo createPath( String path, boolean ignoreConflicts ) throws UriParcel, QuotaException, NotSupportedException, CannotWriteException, AlreadyExistsException {
        final Uri uri = this.uri.buildUpon( ).path( this.file.getParent( ) ).appendPath( path ).build( );

        final File child = this.provider.getFile( uri );
        if (child.exists( ) && !ignoreConflicts) {
            throw new AlreadyExistsException( uri );
        }

        FileUtil.delete( child );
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
            Logger.error( this, e );
            throw sneakyThrow( new CancelledException( this.uri ) );
        }
    }

    @Override
    public FileOutputHandle openOutputStream( long fileSize ) {
        try {
            final OutputStream output = this.openOutput( );
            return this.createWriter( output );
        }
        catch (FileNotFoundException e) {
            Logger.error( this, e );
            throw sneakyThrow( new CancelledException( this.uri ) );
        }
    }

    @Override
    public FileInfo createChild( FileInfo fileInfo, boolean ignoreConflicts ) throws UriParcel, AccessDeniedException, AuthException, QuotaException, NotSupportedException, OperationFailedException, CannotWriteException, AlreadyExistsException {
        Logger.verbose( this, "MKCHILD MIMETYPE ", fileInfo.mimetype.toString( ));

        final String filename = MimeType.giveNameExtension( fileInfo.name, fileInfo.mimetype );

        Logger.verbose( this, "MKCHILD NAMES ", fileInfo.name, " ", filename );

        // create child

        final Uri fileUri  = this.uri.buildUpon( ).appendPath( filename ).build( );
        final File child   = this.provider.resolveFile( fileUri );

        Logger.verbose( this, "mkChild uri ", fileUri );

        if (fileInfo.isDir) {
            if (child.exists( )) {
                if (!ignoreConflicts) {
                    throw new AlreadyExistsException( fileUri );
                }
                else if (!child.isDirectory( )) {
                    FileUtil.delete( child );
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
                    FileUtil.delete( child );
                }
            }

            try {
                if (child.createNewFile( )) {
                    this.notifyChange( false );
                }
            }
            catch (IOException e) {
                Logger.error( this, e );
                throw new CannotWriteException( fileUri, e );
            }
        }
        return this.provider.createNode( fileUri, (T) child ).getFileInfo( );
    }

    protected abstract InputStream  openInput( ) throws FileNotFoundException;
    protected abstract OutputStream openOutput( ) throws FileNotFoundException;

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws E {
        throw (E) thrown;
    }
}
