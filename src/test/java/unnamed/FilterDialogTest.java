/*
 * Drives the file panel's filter dialog under Robolectric. A test opens MainActivity2 on a
 * temporary folder and waits for the panel to list it. It then opens the dialog from the panel's
 * filter menu item, taps type buttons, confirms, and compares the sorted names the panel shows
 * afterwards. Every wait goes through await, which idles the main looper between polls so that
 * listing work and posted UI work can finish. The second test recreates the activity between the
 * menu tap and the dialog's first layout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Supplier;

/** The panel's filter item opens the filter dialog; its type buttons change the listed files. */
@RunWith(RobolectricTestRunner.class)
public class FilterDialogTest {

    /**
     * Gives each test a fresh folder that JUnit deletes afterwards, so files made by one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls up to 200 times, idling the main looper and then sleeping 25 ms, so it gives up after
     * roughly five seconds plus looper time. Both null and Boolean.FALSE mean not yet, so a
     * boolean condition can be awaited and its TRUE is returned.
     */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Sorting through a TreeSet makes the result independent of the panel's sort order, so it can
     * be compared with a literal such as [notes.txt, photo.jpg, sub]. Equal names collapse into
     * one.
     */
    static String names(FilePanelFragment panel) {
        TreeSet<String> names = new TreeSet<>();
        for (FileInfo info : panel.getCurrentDisplayingResults()) {
            names.add(info.name);
        }
        return names.toString();
    }

    /** The filter dialog shown in the activity, once its view is made. */
    static FilterDialogFragment shown(MainActivity2 activity) throws Exception {
        return await(() -> {
            // A dialog that is registered but has no view yet is not returned, so callers can use
            // getView at once.
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("AstroFilter");
            return f != null && f.getView() != null ? (FilterDialogFragment) f : null;
        });
    }

    static FilePanelFragment panel(MainActivity2 activity, int count) throws Exception {
        return await(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content);
            // Waits for the exact count, so the caller knows the first listing has loaded, not
            // just that the fragment exists.
            return f instanceof FilePanelFragment && ((FilePanelFragment) f).getCurrentDisplayingResults().size() == count
                    ? (FilePanelFragment) f : null;
        });
    }

    /** Opens the filter, taps the given type buttons and OK; returns the listing that follows. */
    static String filter(MainActivity2 activity, FilePanelFragment panel, String before, int... buttons)
            throws Exception {
        panel.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        FilterDialogFragment dialog = shown(activity);
        for (int id : buttons) {
            dialog.getView().findViewById(id).performClick();
        }
        // Confirms through the dialog's callback method directly rather than by clicking a button
        // in the dialog.
        dialog.onButtonClicked(DialogCallback.ButtonType.Positive);
        // A listing equal to before keeps polling, so a filter that leaves the listing unchanged
        // fails by timeout rather than by assertion.
        return await(() -> {
            String now = names(panel);
            // The reload empties the list before it fills it again.
            return now.equals(before) || now.equals("[]") ? null : now;
        });
    }

    @Test
    public void typeButtonsFilterTheList() throws Exception {
        // Permissions are granted before the activity starts, so the panel can read the folder on
        // its first load.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
        File dir = SearchJobTest.storage(tmp, "docs");
        new File(dir, "photo.jpg").createNewFile();
        new File(dir, "notes.txt").createNewFile();
        new File(dir, "sub").mkdir();
        // An ACTION_VIEW intent with a file URI opens the activity straight on that folder.
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir))).setup().get();
        // Three entries: the two files and the sub folder.
        FilePanelFragment panel = panel(activity, 3);

        // Pictures only: documents and folders go.
        String pictures = filter(activity, panel, "[notes.txt, photo.jpg, sub]", R.id.rl_mimetype_btn_one);
        assertEquals("[photo.jpg]", pictures);
        // All lifts the filter again.
        String all = filter(activity, panel, pictures, R.id.rl_mimetype_btn_six);
        assertEquals("[notes.txt, photo.jpg, sub]", all);
    }

    @Test
    public void openFilterSurvivesARecreate() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
        File dir = SearchJobTest.storage(tmp, "turn");
        new File(dir, "photo.jpg").createNewFile();
        ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(dir))).setup();
        // Only the menu tap happens here; the dialog has not been laid out yet when the activity
        // is recreated below.
        panel(controller.get(), 1).onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));

        // The screen turns right after the tap, before the dialog is on screen (once it is, the panel's onPause
        // dismisses it): the dialog is restored in the new activity and shows, its type buttons there.
        controller.recreate();
        FilterDialogFragment restored = shown(controller.get());
        // The restored fragment must have its dialog showing, not merely be present in the
        // fragment manager.
        assertTrue(restored.getDialog().isShowing());
        assertNotNull(restored.getView().findViewById(R.id.rl_mimetype_btn_one));
    }
}
