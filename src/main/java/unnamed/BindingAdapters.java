package unnamed;

import android.widget.TextView;

/**
 * Setters that the data-export bindings use for their text attributes.
 */
public class BindingAdapters {

    /**
     * Sets the text only when it differs, so a rebind with the same text keeps the cursor and
     * does not relayout; null and "" count as the same.
     */
    public static void setText(TextView view, CharSequence text) {
        CharSequence old = view.getText();
        if (text == old || (text == null && old.length() == 0)) {
            return;
        }
        if (text != null && text.toString().contentEquals(old)) {
            return;
        }
        view.setText(text);
    }
}
