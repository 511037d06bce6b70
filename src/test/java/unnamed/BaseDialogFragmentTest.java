/*
 * Checks that a dialog's button calls its listener with the dialog's tag and the button, and then
 * closes the dialog. The dialog is shown over a host activity, and its button is found by text in
 * the window's view tree. The looper is idled after showing and after clicking, because both take
 * effect through posted work.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bramerel.filebrowser.filemanagers.ASTRO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** A dialog's buttons reach its listener with the dialog's tag, and the dialog closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ASTRO.class)
public class BaseDialogFragmentTest {

    /**
     * Searches depth-first in child order and returns the first Button whose text equals the given
     * text, or null if there is none; contentEquals compares the CharSequence text without
     * converting it.
     */
    static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void buttonReachesListenerAndDismisses() {
        BaseActivity2 host = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        final List<String> heard = new ArrayList<>();
        DiscardChangesDialog dialog = DiscardChangesDialog.newInstance();
        // Each call is recorded as "tag:button", so one click gives one entry.
        dialog.setListener((tag, button) -> heard.add(tag + ":" + button));
        dialog.show(host.getSupportFragmentManager(), "ConfirmDiscard");
        // The show is committed only when the main looper runs, so the dialog and its window exist
        // after this.
        ShadowLooper.idleMainLooper();

        Button discard = find(dialog.getDialog().getWindow().getDecorView(), "Discard");
        assertNotNull(discard);
        discard.performClick();
        ShadowLooper.idleMainLooper();

        // The tag passed to show comes back, and Discard counts as the positive button.
        assertEquals("[ConfirmDiscard:Positive]", heard.toString());
        assertFalse(dialog.isAdded());
    }
}
