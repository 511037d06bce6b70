/*
 * Collects the default shortcuts that are cloud accounts and shows their labels in that order.
 * Tapping a label calls follow on the matching account with the activity.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bramerel.filebrowser.filemanagers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cloud services that can be added. Choosing one follows its template shortcut, which
 * opens the service's sign-in.
 */
public class AddCloudDialog extends DialogFragment {

    public static AddCloudDialog newInstance() {
        return new AddCloudDialog();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<CloudAccount> services = new ArrayList<>();
        // Shortcuts that are not CloudAccount instances are dropped. With none left, the dialog
        // shows only its title and the cancel button.
        for (SearchConfig shortcut : ShortcutManager.buildDefaultShortcuts(false, true)) {
            if (shortcut instanceof CloudAccount) {
                services.add((CloudAccount) shortcut);
            }
        }
        String[] names = new String[services.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = services.get(i).getLabelName();
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.cloud_services_title)
                .setItems(names, (dialog, which) -> services.get(which).follow(requireActivity(), null))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Only returns newInstance() and holds no settings.
     */
    public static final class Builder {
        public AddCloudDialog build() {
            return newInstance();
        }
    }
}
