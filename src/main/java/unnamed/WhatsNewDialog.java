/*
 * A dialog that lists this version's changes and records the installed version code once its view
 * is built; shouldShow compares that record with the current code. For example, a fresh install
 * reads -1 against code 42 and shows the dialog; after it is shown, 42 is stored and it stays
 * hidden until an upgrade to 43.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.R;

/**
 * Lists the changes of this version (WhatsNewAdapter) once after an upgrade. The version whose
 * list was shown is kept under "whats_new_version" in "firststart".
 */
public class WhatsNewDialog extends BaseDialogFragment {

    public static WhatsNewDialog newInstance() {
        return new WhatsNewDialog();
    }

    /**
     * True until the list of the installed version has been shown.
     */
    public static boolean shouldShow(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("firststart", Context.MODE_PRIVATE);
        return prefs.getLong("whats_new_version", -1L) != versionCode(context);
    }

    private static long versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Logs.error(WhatsNewDialog.class, e);
            // A failed lookup gives 0 both when checking and when storing, so the two still agree.
            return 0L;
        }
    }

    @Override
    public String getDialogTag() {
        return "WhatsNew";
    }

    @Override
    public int getTitleRes() {
        return R.string.whats_new_title;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.ok };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is built in code and inserted into the base layout; the cast assumes the root
        // view is a ViewGroup, and zero height with weight 1 lets the list fill the space that is
        // left.
        RecyclerView list = new RecyclerView(view.getContext());
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(new WhatsNewAdapter(view.getContext()));
        // Converts 16 dp to pixels: at density 2.0 the side padding is 32 px.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        list.setPadding(padding, 0, padding, 0);
        // Between the title row and the button bar.
        ((ViewGroup) view).addView(list, 1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // The version is stored when the view is created, not when OK is pressed, so a dialog
        // closed in any way counts as seen.
        requireContext().getSharedPreferences("firststart", Context.MODE_PRIVATE).edit()
                .putLong("whats_new_version", versionCode(requireContext())).apply();
    }
}
