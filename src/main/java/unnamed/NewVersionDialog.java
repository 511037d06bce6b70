/*
 * Update prompt shown as a dialog fragment with a title, a fixed body text and three buttons.
 * newInstance stores the update link in the fragment arguments under "update.uri", and Positive
 * reads it back to launch an ACTION_VIEW intent. Neutral only closes the dialog, while Negative
 * also passes the choice on before closing.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;

public class NewVersionDialog extends BaseDialogFragment {
    /**
     * Arguments are used instead of a constructor parameter because the framework recreates
     * fragments through the no-argument constructor and restores their arguments.
     */
    public static NewVersionDialog newInstance(String uri) {
        Bundle args = new Bundle();
        args.putString("update.uri", uri);

        NewVersionDialog frg = new NewVersionDialog();
        frg.setArguments(args);

        return frg;
    }

    @Override
    public String getDialogTag() {
        // The same tag goes with the Negative report in onButtonClicked.
        return "NewVersion";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_message;
    }

    @Override
    public int[] getButtonLabels() {
        // Three labels in this order; index 0, the update label, is the default according to
        // getDefaultButtonIndex.
        return new int[] { R.string.new_version_update, R.string.ignore, R.string.not_now };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
        tvMessage.setText(R.string.new_version_body);
    }

    @Override
    public int getDefaultButtonIndex() {
        return 0;
    }

    @Override
    public int getTitleRes() {
        return R.string.new_version_title;
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType which) {
        // Only Negative is reported to listener, tagged "NewVersion". Every handled button
        // closes the dialog; an unlisted type leaves it open.
        switch (which) {
            case Positive:
                openUpdateLink();
                dialog.dismiss();
                break;

            case Neutral:
                dialog.dismiss();
                break;

            case Negative:
                if (listener != null) {
                    listener.onDialogAction("NewVersion", which);
                }
                dialog.dismiss();
                break;
        }
    }

    /**
     * Missing arguments, a missing key and an empty string all lead to the store page. For
     * example, newInstance("") opens the store details URL with this app's package name as id.
     */
    private void openUpdateLink() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        Bundle params = getArguments();
        String uri = params == null || !params.containsKey("update.uri") ? null : params.getString("update.uri");

        // Fall back to the store page of this app when no update link was given
        if (uri == null || uri.length() == 0) {
            uri = "http://play.google.com/store/apps/details?id=" + getContext().getPackageName();
        }

        i.setData(Uri.parse(uri));

        startActivity(i);
    }
}
