package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The home screen's "add storage location" dialog adds an SFTP server as a location shortcut. */
@RunWith(RobolectricTestRunner.class)
public class NewSftpLocationDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void savesSftpUriWithUserHostAndPort() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(tmp.getRoot()))).setup().get();
        AddLocalStorageDialog.builder().build().show(activity.getSupportFragmentManager(), "dlg.add.local.storage.location");
        ShadowLooper.idleMainLooper();
        AlertDialog chooser = (AlertDialog) ((AddLocalStorageDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("dlg.add.local.storage.location")).getDialog();
        shadowOf(chooser).clickOnItem(0);
        ShadowLooper.idleMainLooper();

        NewSftpLocationDialog dialog = (NewSftpLocationDialog) activity.getSupportFragmentManager().findFragmentByTag("dlg.new.sftp");
        assertNotNull(dialog);
        View root = dialog.getView();
        Button save = button(root, activity.getString(R.string.save));
        assertFalse(save.isEnabled());
        ((EditText) root.findViewById(R.id.et_port)).setText("");
        ((EditText) root.findViewById(R.id.et_user)).setText("bob");
        ((EditText) root.findViewById(R.id.et_server)).setText("127.0.0.1");
        assertFalse(save.isEnabled());
        ((EditText) root.findViewById(R.id.et_port)).setText("2222");
        assertTrue(save.isEnabled());
        save.performClick();
        ShadowLooper.idleMainLooper();

        Uri uri = Uri.parse("sftp://bob@127.0.0.1:2222/");
        CloudAccount shortcut = ShortcutManager.findShortcutByUri(activity, uri);
        assertNotNull(shortcut);
        assertEquals("bob@127.0.0.1:2222", shortcut.getLabelName());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dlg.new.sftp") == null);
    }
}
