/*
 * Checks that file-system exceptions put into a Bundle come back from a Parcel with their uri and
 * other fields. roundTrip writes the bundle to a parcel and reads it back, and each exception type
 * is then checked field by field.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** File-system errors handed to a dialog's arguments come back from a Parcel with their uri and fields. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DocumentFileExceptionTest {

    /**
     * Writes the bundle, rewinds to position 0 and reads it back, always recycling the parcel.
     * Without the rewind, reading would start after the written data.
     */
    static Bundle roundTrip(Bundle in) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(in);
            parcel.setDataPosition(0);
            Bundle out = parcel.readBundle(DocumentFileExceptionTest.class.getClassLoader());
            // The bundle unparcels its values only when they are first read, so it needs a class
            // loader that can find the exception classes.
            out.setClassLoader(DocumentFileExceptionTest.class.getClassLoader());
            return out;
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void subclassesSurviveParcelWithTheirUri() {
        Uri source = Uri.parse("file:///sdcard/a.txt");
        Uri target = Uri.parse("file:///sdcard/b/a.txt");
        Bundle args = new Bundle();
        // The three flags map in order to canMerge, canOverwrite and canRename, as the checks
        // below show.
        args.putParcelable("conflict", new DuplicateNameException(source, target, "a.txt", false, true, false));
        args.putParcelable("unsupported", new UnsupportedUriException(Uri.parse("nosuch://x/y")));
        args.putParcelable("auth", new AuthRequiredException(Uri.parse("onedrive://acc/")));

        Bundle back = roundTrip(args);

        DuplicateNameException conflict = back.getParcelable("conflict");
        assertEquals(source, conflict.uri);
        assertEquals(target, conflict.target);
        assertEquals("a.txt", conflict.name);
        assertFalse(conflict.canMerge);
        assertTrue(conflict.canOverwrite);
        assertFalse(conflict.canRename);
        UnsupportedUriException unsupported = back.getParcelable("unsupported");
        assertEquals(Uri.parse("nosuch://x/y"), unsupported.uri);
        AuthRequiredException auth = back.getParcelable("auth");
        assertEquals(Uri.parse("onedrive://acc/"), auth.uri);
    }
}
