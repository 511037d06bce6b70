/*
 * Shows a two-item list. Tapping an item opens the matching new-location dialog on the activity's
 * fragment manager.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bramerel.filebrowser.filemanagers.R;

/**
 * Offers the storage locations that can be added to the home screen: an SFTP or an SMB server.
 */
public class AddLocalStorageDialog extends DialogFragment {

    public static AddLocalStorageDialog newInstance() {
        return new AddLocalStorageDialog();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Index 0 is SFTP and index 1 is SMB. The click handler relies on this order to choose
        // both the dialog and its tag.
        String[] options = { getString(R.string.sftp_server), getString(R.string.smb_server) };
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.storage_locations_title)
                .setItems(options, (dialog, which) -> (which == 0 ? NewSftpLocationDialog.newInstance()
                        : NewSmbLocationDialog.newInstance()).show(requireActivity().getSupportFragmentManager(),
                        which == 0 ? "dlg.new.sftp" : "dlg.new.smb"))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static final class Builder {
        public AddLocalStorageDialog build() {
            return newInstance();
        }
    }
}
