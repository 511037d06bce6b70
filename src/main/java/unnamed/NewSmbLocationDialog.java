package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.common.base.Strings;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;

/**
 * Dialog to create a new SMB server location (the layout of {@link NewSftpLocationDialog}). The
 * password is asked when the server refuses the login (PasswordRequest).
 */
public class NewSmbLocationDialog extends BaseDialogFragment implements TextWatcher {

    private EditText userField;

    private EditText serverField;

    private EditText portField;

    public static NewSmbLocationDialog newInstance() {
        return new NewSmbLocationDialog();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_new_sftp;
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

    /** Stores smb://[user@]server[:port]/, whose listing is the server's shares. */
    private void saveLocation() {
        String user = userField.getText().toString();
        String port = portField.getText().toString();
        String authority = (Strings.isNullOrEmpty(user) ? "" : user + "@") + serverField.getText()
                + (Strings.isNullOrEmpty(port) ? "" : ":" + port);
        Uri uri = new Uri.Builder().scheme("smb").encodedAuthority(authority).path("/").build();

        LocationShortcut dir = new LocationShortcut(SearchConfig.SearchType.NAV_LOCATIONS,
                SearchConfig.SearchType.NETWORK_LOCATION);
        dir.setLabelName(uri.getAuthority());
        dir.setIconType(FileIcons.IconType.NETWORK);
        dir.setHomeScreenIconResId(FileIcons.IconType.NETWORK);
        dir.setType(MimeType.DIRECTORY.toString());
        dir.addTarget(uri);
        dir.setEditable(false);
        dir.setTimeStamp();
        ShortcutManager.insertAndSetId(dir, DatabaseHelper.getInstance().getWritableDatabase(), false);
        dialog.dismiss();
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType button) {
        switch (button) {
        case Positive:
            saveLocation();
            break;
        case Negative:
            dialog.dismiss();
            break;
        default:
            super.onButtonClicked(button);
            break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A server is enough: without a user the server is tried as guest.
        dialog.setButtonEnabled(DialogCallback.ButtonType.Positive, serverField.getText().length() > 0);
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] {
            R.string.save, R.string.cancel
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userField = (EditText) view.findViewById(R.id.et_user);
        serverField = (EditText) view.findViewById(R.id.et_server);
        portField = (EditText) view.findViewById(R.id.et_port);
        portField.setText("445");
        serverField.addTextChangedListener(this);
        dialog.setButtonEnabled(DialogCallback.ButtonType.Positive, false);
    }
}
