/*
 * A message dialog whose first button discards and whose second cancels. The button pressed is
 * passed to the listener with this dialog's tag.
 */
package unnamed;

import android.view.View;
import android.os.Bundle;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;

/**
 * Asks whether unsaved edits may be dropped. The listener hears Positive (discard) and Negative.
 */
public class DiscardChangesDialog extends BaseDialogFragment {

    public static DiscardChangesDialog newInstance() {
        return new DiscardChangesDialog();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_message;
    }

    @Override
    public int getTitleRes() {
        return R.string.discard_changes_title;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] {R.string.discard, R.string.cancel};
    }

    @Override
    public String getDialogTag() {
        // The listener receives this tag to tell which dialog answered.
        return "ConfirmDiscard";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_message)).setText(R.string.discard_changes_message);
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType button) {
        // Without a listener the choice is dropped, but the dialog still closes.
        if (listener != null) {
            listener.onDialogAction(getDialogTag(), button);
        }
        // The dialog closes after every button, whatever the listener did.
        dialog.dismiss();
    }
}
