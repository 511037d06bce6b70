/*
 * Signals that the account must sign in again and carries the Intent that starts the sign-in. Only
 * the intent is written to a Parcel, and CREATOR rebuilds the exception from it.
 */
package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account must be signed in again; the intent starts the sign-in.
 */
public class AuthException extends DocumentFileException {

    public static final Parcelable.Creator<AuthException> CREATOR = new ExceptionCreator<AuthException>(AuthException.class) {
        @Override
        protected AuthException createFromParcel(Parcel source, ClassLoader loader) {
            // This read mirrors write, which stores nothing but the intent.
            return new AuthException((Intent) source.readParcelable(loader));
        }
    };

    private final Intent intent;

    public AuthException(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    @Override
    public void write(Parcel dest, int flags) {
        dest.writeParcelable(intent, flags);
    }
}
