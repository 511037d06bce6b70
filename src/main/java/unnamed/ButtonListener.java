package unnamed;

/**
 * Takes the clicks on a dialog's buttons in place of the dialog itself.
 */
public interface ButtonListener {

    void onButtonClicked(DialogCallback.ButtonType button);
}
