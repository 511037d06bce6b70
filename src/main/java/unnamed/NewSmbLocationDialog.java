package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;

/**
 * Dialog to create a new SMB server location, smb://[user@]server[:port]/, whose listing is the
 * server's shares. The password is asked when the server refuses the login (PasswordRequest).
 */
public class NewSmbLocationDialog extends NewSftpLocationDialog {

    public static NewSmbLocationDialog newInstance() {
        return new NewSmbLocationDialog();
    }

    @Override
    public String getDialogTag() {
        return "NewSmbLocation";
    }

    @Override
    public int getTitleRes() {
        return R.string.smb_server;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_network;
    }

    @Override
    protected String getScheme() {
        return "smb";
    }

    @Override
    protected FileIcons.IconType getIconType() {
        return FileIcons.IconType.NETWORK;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A server is enough: without a user the server is tried as guest.
        if (serverField != null) {
            dialog.setButtonEnabled(DialogCallback.ButtonType.Positive, serverField.getText().length() > 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        portField.setText("445");
    }
}
