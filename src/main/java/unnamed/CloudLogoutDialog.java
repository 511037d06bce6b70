/*
 * Shows a logout confirmation whose message is the service text given to newInstance, with Logout
 * and Cancel buttons. The text travels in the fragment arguments, and onViewCreated reads it back
 * from there. A click reports the dialog tag and the button to the listener, if one is set, and
 * then dismisses the dialog.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;

/**
 * Asks whether to log out of a cloud service; the answer goes to the listener.
 */
public class CloudLogoutDialog extends BaseDialogFragment {

    /**
     * The service goes into the arguments Bundle rather than a field, so the fragment framework
     * can hand it back when it recreates the dialog.
     */
    public static CloudLogoutDialog newInstance(String service) {
        CloudLogoutDialog dialog = new CloudLogoutDialog();
        Bundle args = new Bundle();
        args.putString("service", service);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_message;
    }

    @Override
    public int getTitleRes() {
        return R.string.logout;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.logout, R.string.cancel };
    }

    @Override
    public String getDialogTag() {
        return "CloudLogout";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_message)).setText(getArguments().getString("service"));
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType button) {
        // Without a listener the click still dismisses the dialog, and the answer is dropped.
        if (listener != null) {
            listener.onDialogAction(getDialogTag(), button);
        }
        dismiss();
    }
}
