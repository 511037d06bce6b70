package unnamed;

import android.database.sqlite.SQLiteDatabase;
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
 * Dialog to create new SFTP server location
 */
public class NewSftpLocationDialog extends BaseDialogFragment implements TextWatcher {

    protected EditText userField;

    protected EditText serverField;

    protected EditText portField;

    public static NewSftpLocationDialog newInstance() {
        return new NewSftpLocationDialog();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_new_sftp;
    }

    @Override
    public String getDialogTag() {
        return "NewSftpLocation";
    }

    @Override
    public int getTitleRes() {
        return R.string.sftp_server;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_sftp_grey;
    }

    /** The scheme of the stored location. */
    protected String getScheme() {
        return "sftp";
    }

    /**
     * Used twice in saveLocation, for both the list icon and the home-screen icon.
     */
    protected FileIcons.IconType getIconType() {
        return FileIcons.IconType.SFTP;
    }

    private void saveLocation() {
        String user = userField.getText().toString();
        String server = serverField.getText().toString();
        String port = portField.getText().toString();

        Uri.Builder uriBuilder = new Uri.Builder();
        StringBuilder authorityBuilder = new StringBuilder();
        // Empty user or port parts are left out along with their @ or : separator, although the
        // button rule requires all three fields.
        if (!Strings.isNullOrEmpty(user)) {
            authorityBuilder.append(user + "@");
        }
        authorityBuilder.append(server);
        if (!Strings.isNullOrEmpty(port)) {
            authorityBuilder.append(":" + port);
        }

        uriBuilder.scheme(getScheme());
        // The authority is set as already encoded, so the typed text goes in without escaping.
        uriBuilder.encodedAuthority(authorityBuilder.toString());
        uriBuilder.path("/");
        Uri uri = uriBuilder.build();

        LocationShortcut dir = new LocationShortcut(SearchConfig.SearchType.NAV_LOCATIONS,
                SearchConfig.SearchType.NETWORK_LOCATION);
        // The label is the authority, for example admin@host:22.
        dir.setLabelName(uri.getAuthority());
        dir.setIconType(getIconType());
        dir.setHomeScreenIconResId(getIconType());
        dir.setType(MimeType.DIRECTORY.toString());
        dir.addTarget(uri);
        dir.setEditable(false);
        dir.setTimeStamp();

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // The write goes to the writable database from the DatabaseHelper singleton, and the
        // dialog is closed only after the insert returns.
        ShortcutManager.insertAndSetId(dir, db, false);
        dialog.dismiss();
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType button) {
        switch (button) {
        case Positive: {
            saveLocation();
            break;
        }
        case Negative:
            dialog.dismiss();
            break;
        // Neutral, which has no label here, falls through to the base class handling.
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
        // Guards against edits arriving before onViewCreated has bound all three fields.
        if (userField != null && serverField != null && portField != null) {
            dialog.setButtonEnabled(DialogCallback.ButtonType.Positive,
                    userField.getText().length() > 0 && serverField.getText().length() > 0
                   && portField.getText().length() > 0);
        }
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
        userField.addTextChangedListener(this);
        serverField.addTextChangedListener(this);
        portField.addTextChangedListener(this);
        // Starts disabled; only afterTextChanged re-enables it, once every field is non-empty.
        dialog.setButtonEnabled(DialogCallback.ButtonType.Positive, false);
    }
}
