/*
 * Base for dialogs that ask for a single name: it inserts a single-line text field into the view
 * built by the superclass and, on the positive button, hands the trimmed text to the subclass's
 * onName. Subclasses implement onName and may override getInitialName to prefill the field.
 */
package unnamed;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bramerel.filebrowser.filemanagers.R;

/**
 * A dialog that asks for a file name; Positive hands the trimmed name to {@link #onName}.
 */
public abstract class NameInputDialog extends BaseDialogFragment {

    protected EditText nameView;

    /** The text the field starts with. */
    protected String getInitialName() {
        return "";
    }

    protected abstract void onName(String name);

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.ok, R.string.cancel };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        nameView = new EditText(inflater.getContext());
        nameView.setSingleLine(true);
        nameView.setInputType(InputType.TYPE_CLASS_TEXT);
        nameView.setText(getInitialName());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 16 dp in pixels: with a density of 2.0 the field gets 32 px margins on the left and
        // right.
        int margin = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        params.setMargins(margin, 0, margin, 0);
        // Index 1 makes the field the second child of root, whose cast to ViewGroup requires the
        // superclass view to be one.
        root.addView(nameView, 1, params);
        return root;
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType button) {
        if (button == DialogCallback.ButtonType.Positive) {
            String name = nameView.getText().toString().trim();
            // An empty or all-blank name returns before dismiss, so the dialog stays open; any
            // other button skips onName and just dismisses.
            if (name.isEmpty()) {
                return;
            }
            onName(name);
        }
        dismiss();
    }
}
