/*
 * Base for file nodes read through a facebook4j client held by the owning FacebookFileSystem.
 * Here, listing, deleting, creating and stream methods all throw NotSupportedException, either
 * declared or rethrown unchecked via sneakyThrow. fetchPage returns Optional.absent for missing
 * paging or a null result. It sends any FacebookException to handleFacebookException, which maps
 * error codes to AccessDeniedException, AuthenticationException or NoConnectionException.
 */
package unnamed;

import android.net.Uri;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.filesystem.AbstractFileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication.AuthenticationException;

import facebook4j.FacebookException;
import facebook4j.FacebookResponse;
import facebook4j.Paging;
import facebook4j.ResponseList;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFacebookFile extends AbstractFileNode {

	public AbstractFacebookFile(Uri uri, FacebookFileSystem fs) {
		super(uri,fs);
		Logs.info(this, "Creating facebook file: ",uri);
	}

	/**
	 * Called for error codes 10 and 200–299; an override can throw a different exception for those
	 * codes.
	 */
	protected void handleApiError(FacebookException e) throws AccessDeniedException{
		throw new AccessDeniedException(this.uri);
	}

	@Override
	public List<FileNode> getChildren() {
		// sneakyThrow never returns; the throw keyword lets this compile without a return value or
		// a throws clause.
		throw sneakyThrow(new NotSupportedException());
	}

	@Override
	public boolean delete() {
		throw sneakyThrow(new NotSupportedException());
	}

	public FacebookClient getApi() {
		return getFacebookAccount().getClient();
	}

	public FacebookFileSystem getFacebookAccount() {
		// The cast holds when getFileSystem returns the FacebookFileSystem passed to the
		// constructor.
		return (FacebookFileSystem) getFileSystem();
	}

	public static String replaceLastPathSegment(Uri uri, String newValue) {
		// set acts on a copy, not on the Uri's own list. For example, path a/b/c with newValue d
		// gives [a, b, d] before joining. An empty path makes set(-1) throw
		// IndexOutOfBoundsException.
		final List<String> segments = new ArrayList<String>(uri.getPathSegments());
		segments.set(segments.size()-1,newValue);
		return FileInfo.PATH_JOINER.join(segments);
	}

	public FileOutput seekStream(long seek_to) {
		throw sneakyThrow(new NotSupportedException());
	}

	@Override
	public FileInfo createFolder(Uri uri, String name, boolean mustCreate) throws NotSupportedException {
		throw new NotSupportedException();
	}

	@Override
	public FileInfo createPath(String path, boolean asDir) throws NotSupportedException {
		throw new NotSupportedException();
	}

	@Override
	public FileInfo createChild(FileInfo file, boolean mustCreate) throws NotSupportedException {
		throw new NotSupportedException();
	}

	@Override
	public FileInfo createFile(Uri uri, String name, boolean mustCreate) throws NotSupportedException {
		throw new NotSupportedException();
	}

	@Override
	public InputStream openInputStream() {
		throw sneakyThrow(new NotSupportedException());
	}

	@Override
	public OutputStream openOutputStream(long offset) {
		// seekStream throws NotSupportedException in this class, so the next line runs only if a
		// subclass override returns normally.
		seekStream(offset);
		throw null;
	}

	public DocumentFileException handleFacebookException(FacebookException e) {
		try {
			Logs.verbose(this,e);
			// For example, code 250 calls handleApiError and so throws AccessDeniedException for
			// this.uri, while an OAuthException with code 102 gives AuthenticationException.
			if(e.getErrorCode()==10 || (e.getErrorCode()>=200 && e.getErrorCode()<=299)) {
				handleApiError(e);
			} else if("OAuthException".equals(e.getErrorType()) && e.getErrorCode()==102) {
				throw new AuthenticationException();
			} else {
				throw new NoConnectionException(this.uri);
			}
			throw null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public <T extends FacebookResponse> Optional<ResponseList<T>> toOptionalResponse(ResponseList<T> page){
		if(page==null) return Optional.absent();
		// Fetches the page after the given one by following its paging, not the given page itself.
		return fetchPage(page.getPaging());
	}

	public <T extends FacebookResponse> Optional<ResponseList<T>> fetchPage(Paging<T> page){
		try {
			if(page==null) return Optional.absent();
			return Optional.fromNullable(getApi().fetchNext(page));
		} catch(FacebookException e){
			Logs.verbose(this,e);
			handleFacebookException(e);
			throw null;
		}
	}

	/**
	 * Rethrows the given throwable without declaring checked exceptions.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
