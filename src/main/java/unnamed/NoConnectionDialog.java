/*
 * Dialog shown when a connection for a job fails, offering retry or cancel. newInstance stores the
 * job id and the NoConnectionException in the arguments bundle, and onCreate reads them back.
 * onViewCreated finds the message view, and onViewStateRestored later fills it with a name for the
 * failing location. The buttons either resume or cancel the job through JobManager or, when a
 * listener is set, hand the choice to it; both then dismiss the dialog.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;
import com.bramerel.filebrowser.filemanagers.util.Preconditions2;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

/**
 * Dialog displayed when connection, or re-establishing connection fails.
 */
public class NoConnectionDialog extends BaseDialogFragment {
    private JobId jobId;
    private NoConnectionException exception;
    private TextView messageView;

    /**
     * Makes {@link NoConnectionDialog} instance.
     *
     * @param jobId   id of a Job associated with this {@link NoConnectionDialog}.
     * @param exception exception thrown that's responsible for displaying this dialog.
     */
    public static NoConnectionDialog newInstance(JobId jobId, NoConnectionException exception) {
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate.
        args.putParcelable("com.filemanager.explorer.ID", jobId);
        args.putParcelable("com.filemanager.explorer.EXCEPTION", exception);

        NoConnectionDialog dialog = new NoConnectionDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        // Without arguments the exception and job id would stay null and the message step would
        // fail.
        Preconditions2.checkNotNull(b);
        exception = b.getParcelable("com.filemanager.explorer.EXCEPTION");
        jobId = b.getParcelable("com.filemanager.explorer.ID");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) view.findViewById(R.id.tv_message);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Needs exception from onCreate and messageView from onViewCreated, which must both have
        // run first. Dropbox URIs get the fixed string; any other URI is described by UriUtils.
        String cloudName = isDropboxUri(exception.uri)
                                     ? getString(R.string.dropbox)
                                     : UriUtils.describeUri(exception.uri);
        String message = getString(R.string.could_not_establish_connection_to) + " " + cloudName;
        messageView.setText(message);
    }

    /**
     * A value set before onCreate is overwritten by the id stored in the arguments.
     */
    public void setJobId(JobId jobId) {
        this.jobId = jobId;
    }

    private boolean isDropboxUri(Uri uri) {
        return "dropbox".equals(uri.getScheme());
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType id) {
        switch (id) {
            case Positive : handlePositive(); break;
            case Negative : handleNegative(); break;
            // Other buttons fall back to the base class handling.
            default : super.onButtonClicked(id);
        }
    }

    private void handlePositive() {
        // The listener field comes from the base class; when it is set, it gets the choice instead
        // of JobManager.
        if(listener == null) {
            JobManager.resume(getActivity(), jobId);
            dialog.dismiss();
        } else {
            listener.onDialogAction("NoConnection", DialogCallback.ButtonType.Positive);
            dialog.dismiss();
        }
    }

    private void handleNegative() {
        if(listener != null) {
            listener.onDialogAction("NoConnection", DialogCallback.ButtonType.Negative);
        } else {
            // Without a listener, Cancel cancels the job outright.
            JobManager.cancel(getActivity(), jobId);
        }
        // Dismissed in both branches.
        dialog.dismiss();
    }

    /* BaseDialogFragment methods */
    @Override
    public int getLayoutRes() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public int getTitleRes() {
        return R.string.connection_failed;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.retry, R.string.cancel };
    }

    @Override
    public String getDialogTag() {
        // The same tag string is sent to the listener with each button action.
        return "NoConnection";
    }

    @Override
    public int getDialogStyle() {
        return 0;
    }
}
