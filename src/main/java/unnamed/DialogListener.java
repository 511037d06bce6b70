package unnamed;

/**
 * Receives the button a dialog reports, with the tag of that dialog.
 */
public interface DialogListener {

    void onDialogAction(String tag, DialogCallback.ButtonType button);
}
