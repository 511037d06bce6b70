package unnamed;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Observer that unregisters itself on the first change and passes that change to the callback
 * once.
 */
public class OneShotContentObserver extends ContentObserver {

	private UriCallback callback;
	private ContentResolver resolver;

	public interface UriCallback {
		void onChanged(Uri uri);
	}

	/**
	 * Creates a content observer.
	 *
	 * @param handler The handler to run {@link #onChange} on,
	 *                or null if none.
	 */
	OneShotContentObserver(Handler handler, ContentResolver resolver, UriCallback callback) {
		super(handler);
		this.callback = callback;
		this.resolver = resolver;
	}

	@Override
	public void onChange(boolean b) {
		// The single-argument form has no URI, so it forwards null.
		onChange(b, null);
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		// Unregisters first and then clears the callback, so a change already queued cannot invoke
		// it a second time.
		resolver.unregisterContentObserver(this);
		if (callback != null) {
			callback.onChanged(uri);
		}
		callback = null;
	}
}
