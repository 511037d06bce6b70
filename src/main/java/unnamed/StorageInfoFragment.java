/*
 * Builds the screen in code as a vertical list inside a ScrollView, with one block per local
 * location shortcut that has a single target path. Each block shows the location name, a
 * horizontal progress bar and a details line, all filled from StatFs figures read on the UI
 * thread. For each block a BackgroundTask then runs a storage scan of the same target, and its
 * finished result appends the file totals of the location and of its top-level folders to that
 * block's details line.
 */
package unnamed;

import android.os.Bundle;
import android.os.StatFs;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

/**
 * Storage details opened from the home screen's storage bar: for each local storage location its
 * used share and free space, and the file count and total size that a scan of its tree finds for
 * it and for each folder in it.
 */
public class StorageInfoFragment extends Fragment implements TitledFragment {

    /** showFragment takes the title only as the tag: the toolbar gets it here. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) requireActivity()).setToolbarTitle(getTitle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 16dp converted to pixels for the current screen density; it pads the whole list and also
        // sets the gap below each block's details.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);

        for (LocationShortcut location : ShortcutManager.getSortedLocalShortcuts(getContext())) {
            // A shortcut with no single target, or whose target has no path, is skipped, since
            // StatFs needs one concrete path.
            String path = location.getSingleTarget() == null ? null : location.getSingleTarget().getPath();
            if (path == null) {
                continue;
            }
            long total;
            long free;
            try {
                StatFs stat = new StatFs(path);
                total = stat.getTotalBytes();
                free = stat.getAvailableBytes();
            } catch (IllegalArgumentException e) {
                Logs.warn(this, e, "Cannot read storage ", path);
                continue;
            }
            // Used space is total minus free, taken as a share of total; the same share drives the
            // bar below.
            String used = Integer.toString(FileUtils.percent(total - free, total));

            TextView name = new TextView(getContext());
            name.setText(location.resolveName(getContext()));
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            list.addView(name);

            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            // The bar runs from 0 to 100, so the percentage is shown as it is.
            bar.setMax(100);
            bar.setProgress(FileUtils.percent(total - free, total));
            list.addView(bar);

            TextView details = new TextView(getContext());
            details.setText(getString(R.string.home_screen_used, used) + "  "
                    + getString(R.string.free_storage, FileUtils.formatSize(free)));
            details.setPadding(0, 0, 0, padding);
            list.addView(details);

            // The scan of the location's tree adds the file count and total size of the location
            // and of each folder in it.
            new BackgroundTask<StorageScanResult>(getContext(), StorageScanJob.createJob(location.getSingleTarget(), true)) {
                @Override
                protected void onResult(StorageScanResult result) {
                    // Partial results that arrive while the scan runs are ignored; only the
                    // finished tree adds text.
                    if (result.finished) {
                        details.append("\n" + totals(result.root, details));
                        // Only direct children of the root that are folders get their own line;
                        // files at the top level count only in the location's own total.
                        for (FileTreeNode folder : result.root.getChildren()) {
                            if (folder.getFileInfo().isDir) {
                                details.append("\n" + folder.getFileInfo().name + ": " + totals(folder, details));
                            }
                        }
                    }
                }
            }.start();
        }

        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        return scroll;
    }

    /**
     * The file count, cut to int, picks the plural form and is also a format argument along with
     * the formatted size; the view is used only to reach the resources.
     */
    private static String totals(FileTreeNode node, View view) {
        return view.getResources().getQuantityString(R.plurals.storage_scan_files, (int) node.getFileCount(),
                node.getFileCount(), FileUtils.formatSize(node.getTotalSize()));
    }

    @Override
    public String getTitle() {
        // Reads the string through the app context, so the title is available whether or not the
        // fragment is attached.
        return ASTRO.getAppContext().getString(R.string.storage_locations_title);
    }
}
