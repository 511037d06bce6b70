/*
 * Callback for dialogs: receives button clicks and takes a DialogController.
 */
package unnamed;

public abstract interface DialogCallback {

    public static enum ButtonType {
        Positive, Neutral, Negative
    };

    void onButtonClicked(ButtonType button);

    void setController(DialogController dialogController);

}
