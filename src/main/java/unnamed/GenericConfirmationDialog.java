/*
 * Shows a confirmation message dialog. newInstance stores the title and message in the arguments,
 * onCreate reads them back, and onViewCreated puts them into the inherited dialog and the
 * tv_message view. Only the positive button reports back, through the inherited listener, with the
 * tag GenericConfirmation.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.util.Preconditions2;

public class GenericConfirmationDialog extends BaseDialogFragment {
    final static String TITLE_TEXT_KEY = "title_text_key";
    final static String MSG_TEXT_KEY = "msg_text_key";

    private String title;
    private String message;

    /**
     * Arguments survive fragment recreation, so the texts come back without extra saved state.
     */
    public static GenericConfirmationDialog newInstance(String title, String message) {
        Bundle args = new Bundle();
        args.putString(TITLE_TEXT_KEY, title);
        args.putString(MSG_TEXT_KEY, message);
        GenericConfirmationDialog frag = new GenericConfirmationDialog();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments is null unless newInstance or setArguments was used, so a dialog
        // constructed directly fails this check.
        Preconditions2.checkNotNull(args);
        title = args.getString(TITLE_TEXT_KEY);
        message = args.getString(MSG_TEXT_KEY);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        dialog.setTitle(title);
        TextView msgTv = rootView.findViewById(R.id.tv_message);
        msgTv.setText(message);
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType buttonType) {
        // Positive notifies the listener, if one is set, before dismissing; Negative dismisses
        // without notifying; other button types go to the base class.
        switch(buttonType) {
            case Positive:
                if (listener != null) {
                    listener.onDialogAction("GenericConfirmation", buttonType);
                }
                dialog.dismiss();
                break;
            case Negative:
                dialog.dismiss();
                break;
            default:
                super.onButtonClicked(buttonType);
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] {R.string.ok, R.string.cancel};
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public String getDialogTag() {
        return "GenericConfirmation";
    }

    @Override
    public int getDialogStyle() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_message;
    }
}
