/*
 * Shows a folder name in the tv_message view of dialog_message. The Neutral button starts
 * FileChooserActivity for a result, and onActivityResult stores the returned uri and name and
 * shows the name when the view still exists. Positive and Negative go to the base handler, which
 * dismisses the dialog unless a subclass handles them. The folder is written to the saved state
 * under "dir.name" and "dir.uri".
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.FileChooserActivity;
import com.bramerel.filebrowser.filemanagers.R;

/**
 * Shows a folder and lets the user pick another one in the file chooser (Neutral). Subclasses set
 * dirUri and dirName in onCreate and handle Positive and Negative.
 */
public abstract class BasePathDialog extends BaseDialogFragment {

    /**
     * Lets onActivityResult tell the chooser's result apart from other requests.
     */
    private static final int REQUEST_CODE_CHOOSE_DIR = 126;

    protected Uri dirUri;
    protected String dirName;
    protected TextView pathText;

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_message;
    }

    @Override
    public int[] getButtonLabels() {
        // In this order they become Positive (OK), Negative (use default) and Neutral (browse).
        return new int[] { R.string.ok, R.string.path_use_default, R.string.path_browse };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // pathText stays null until this point, which is why onActivityResult checks it.
        pathText = (TextView) view.findViewById(R.id.tv_message);
        updatePathText();
    }

    /**
     * Shows the chosen folder.
     */
    protected void updatePathText() {
        pathText.setText(dirName);
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType buttonType) {
        if (buttonType == DialogCallback.ButtonType.Neutral) {
            Intent intent = new Intent("com.filemanager.explorer.intent.action.get_directory");
            // The explicit class sends the intent to the app's own chooser.
            intent.setClass(getActivity(), FileChooserActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_DIR);
        } else {
            super.onButtonClicked(buttonType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE_DIR && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            dirUri = data.getData();
            dirName = data.getStringExtra("key_string");
            if (dirName == null) {
                dirName = dirUri.getPath();
            }
            // The result can arrive while no view exists; the new values are still kept for the
            // next view.
            if (pathText != null) {
                updatePathText();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("dir.name", dirName);
        outState.putParcelable("dir.uri", dirUri);
    }
}
