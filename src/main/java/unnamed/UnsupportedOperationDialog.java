/*
 * An alert dialog with one OK button that reuses the shared message layout and fills its text with
 * the unsupported-file-type string.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;

/**
 * Tells the user that the file system cannot do what was asked.
 */
public class UnsupportedOperationDialog extends BaseDialogFragment {

    public static UnsupportedOperationDialog newInstance() {
        return new UnsupportedOperationDialog();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_message;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_dialog_alert;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.ok };
    }

    @Override
    public String getDialogTag() {
        return "UnsupportedOperationDialog";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The text view is looked up in the layout from getLayoutRes, so that layout must keep a
        // tv_message TextView or this line throws.
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_message)).setText(R.string.file_type_not_supported);
    }
}
