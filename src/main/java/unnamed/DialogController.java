/*
 * Contract a dialog host offers to its content: title, message and per-button text, enabled state
 * and visibility, plus dismissal. setButtonListener returns the controller, so calls can be
 * chained.
 */
package unnamed;

public interface DialogController {
    DialogController setButtonListener(ButtonListener listener);

    void setTitle(String title);

    void setMessageRes(int id);

    void setButtonText(DialogCallback.ButtonType type, String text);
    void setButtonEnabled(DialogCallback.ButtonType type, boolean enable);
    void setButtonVisible(DialogCallback.ButtonType type, boolean visible);

    void dismiss();
    void dismissAllowingStateLoss();
    androidx.fragment.app.FragmentActivity getHostActivity();
}
