/*
 * Shows a one-button message whose title, text and flags all live in the fragment arguments
 * Bundle, so they are kept when the framework re-creates the fragment. The show helpers build the
 * dialog, write the flags, then show it under the tag "Message". onCreate turns the closeable flag
 * into setCancelable, and both an OK press and a cancel end in finishIfAsked.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.filebrowser.filemanagers.R;

/**
 * Message with an OK button. A closeable one also goes away on back or outside touch; with
 * finishActivity the host activity finishes when the message is closed.
 */
public class MessageDialogs extends BaseDialogFragment {

    public static MessageDialogs create(String message) {
        return create(null, message);
    }

    /**
     * A null title is stored as is; onViewCreated then leaves the dialog's title alone.
     */
    public static MessageDialogs create(String title, String message) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        MessageDialogs dialog = new MessageDialogs();
        dialog.setArguments(args);
        return dialog;
    }

    public static void show(FragmentActivity activity, String message) {
        create(message).show(activity.getSupportFragmentManager(), "Message");
    }

    public static void show(FragmentActivity activity, String message, boolean closeable, boolean finishActivity) {
        MessageDialogs dialog = create(message);
        dialog.setCloseable(closeable);
        // Written before show so the flag is in the arguments when the dialog closes; getArguments
        // is not null here because create always sets them.
        dialog.getArguments().putBoolean("finish", finishActivity);
        dialog.show(activity.getSupportFragmentManager(), "Message");
    }

    public void setCloseable(boolean closeable) {
        getArguments().putBoolean("closeable", closeable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so a dialog built with create alone ignores back and outside touches
        // and closes only through OK.
        setCancelable(getArguments().getBoolean("closeable", false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getArguments().getString("title");
        if (title != null) {
            dialog.setTitle(title);
        }
        ((TextView) view.findViewById(R.id.tv_message)).setText(getArguments().getString("message"));
    }

    @Override
    public void onButtonClicked(ButtonType button) {
        super.onButtonClicked(button);
        // Runs after the base handling, so OK closes the dialog and then, if asked, the activity.
        finishIfAsked();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        // Cancel by back or outside touch also finishes the activity when asked, so the message
        // closing always has the same effect.
        finishIfAsked();
    }

    private void finishIfAsked() {
        // The null check covers a dialog already detached from its host when the callback arrives.
        if (getArguments().getBoolean("finish", false) && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_message;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.ok};
    }

    @Override
    public String getDialogTag() {
        return "Message";
    }
}
