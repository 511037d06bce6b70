/*
 * Shows one checkbox per view option of the folder passed in as the "attributes" argument. The
 * options start from the cached entry for the folder; failing that, from the folder's own
 * DirOptions; failing that, from defaults. Every checkbox edits that same options object, so
 * changes add up, and each change stores the whole object on the shortcut and in the cache.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.DirOptions;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.IPanelViewOptions;

/**
 * The view options of one folder: hidden files, thumbnails, extensions, details, folders first.
 * Each change is saved for the folder at once.
 */
public class DirSettingsFragment extends Fragment {

    private CloudAccount shortcut;
    private DirOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments that hold the folder under "attributes".
        shortcut = getArguments().getParcelable("attributes");
        options = DirOptionsProvider.getInstance().getOptions(shortcut);
        if (options == null) {
            IPanelViewOptions current = shortcut.getViewOptions();
            options = current instanceof DirOptions ? (DirOptions) current : new DirOptions();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; at a density of 2.0 the padding is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        addOption(root, R.string.pref_show_hidden_files, options.getShowHiddenFiles(), b -> options.setShowHiddenFiles(b));
        addOption(root, R.string.pref_show_thumbnails, options.getShowThumbnails(), b -> options.setShowThumbnails(b));
        addOption(root, R.string.pref_show_extensions, options.getShowFileExtensions(), b -> options.setShowFileExtensions(b));
        addOption(root, R.string.pref_show_file_details, options.getShowFileDetails(), b -> options.setShowFileDetails(b));
        addOption(root, R.string.pref_list_dirs_first, options.getShowDirFirst(), b -> options.setShowDirFirst(b));
        return root;
    }

    /**
     * A one-method interface, so each option can pass its setter as a lambda.
     */
    private interface Setter {
        void set(boolean value);
    }

    private void addOption(LinearLayout root, int label, boolean checked, final Setter setter) {
        CheckBox box = new CheckBox(root.getContext());
        box.setText(label);
        // The state is set before the listener is attached, so the initial value does not trigger
        // a save.
        box.setChecked(checked);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                setter.set(isChecked);
                // Written to both places so that a later getOptions finds the cached copy first,
                // and the shortcut still carries the change.
                shortcut.setViewOptions(options);
                DirOptionsProvider.getInstance().putOptions(shortcut, options);
            }
        });
        root.addView(box);
    }
}
