/*
 * Dialog that gets a Dropbox OAuth2 token for a paused job and then resumes or cancels that job.
 * newInstance packs the job id and the auth exception into the arguments, and onCreate unpacks
 * them. Each onResume checks for a token: with one it hands the token to the job and resumes it.
 * Without one, the first visit launches Dropbox sign-in and later visits show a failure message.
 * The firstRun flag is kept in the saved state, so a recreated dialog does not relaunch sign-in by
 * itself.
 */
package unnamed;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.dropbox.core.android.Auth;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;
import com.bramerel.filebrowser.filemanagers.module.dropbox.DropboxAuthException;
import com.bramerel.filebrowser.filemanagers.module.dropbox.DropboxFileSystem;
import com.bramerel.filebrowser.filemanagers.util.Preconditions2;

public class DropboxLoginDialog extends BaseDialogFragment {
    /**
     * Supplies the uri that the resumed job's data is built from; unpacked in onCreate.
     */
    private DropboxAuthException dropboxException;
    /**
     * True until onResume has launched sign-in once; saved and restored so recreation does not
     * launch it again.
     */
    private boolean firstRun = true;
    /**
     * Id of the job this dialog either resumes with a token or cancels.
     */
    private JobId pendingJob;
    /**
     * Read again from the Dropbox Auth helper at each onResume; null or empty means sign-in
     * produced no token.
     */
    private String accessToken;
    /**
     * Set in onViewCreated, which runs before onResume, so onResume can write the failure text
     * into it.
     */
    private TextView messageView;

    /**
     * Both values travel as Parcelables in the arguments so they survive fragment recreation;
     * onCreate reads them back under the same keys.
     */
    public static DropboxLoginDialog newInstance(JobId jobId,
                                                 DropboxAuthException exception) {
        Bundle args = new Bundle();
        args.putParcelable("com.filemanager.explorer.ID", jobId);
        args.putParcelable("com.filemanager.explorer.EXCEPTION", exception);
        DropboxLoginDialog dropboxLoginDialog = new DropboxLoginDialog();
        dropboxLoginDialog.setArguments(args);
        return dropboxLoginDialog;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.retry, R.string.cancel};
    }

    @Override
    public int getDialogStyle() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public String getDialogTag() {
        return "DropboxLogin";
    }

    @Override
    public int getTitleRes() {
        return R.string.dropbox;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle vBundle = getArguments();
        Preconditions2.checkNotNull(vBundle);
        dropboxException =
                (DropboxAuthException) vBundle.getParcelable("com.filemanager.explorer.EXCEPTION");
        pendingJob = (JobId) vBundle.getParcelable("com.filemanager.explorer.ID");
        // Defaults to true when the key is absent, so only a saved false stops the automatic
        // sign-in.
        if (savedInstanceState != null)
            firstRun = savedInstanceState.getBoolean("com.filemanager.explorer.FIRST_RUN", true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs both on first display and on return from the sign-in screen, so the token
        // is checked on every pass.
        accessToken = Auth.getOAuth2Token();
        DropboxLoginDialog.class.toString();
        new StringBuilder().append("DBLE AUTH SUCC ").append(accessToken != null).append(" FIRST RUN ").append(firstRun).toString();
        // A non-empty token resumes the job; no token on the first visit starts sign-in; no token
        // later means sign-in came back without one, so the failure text is shown and the user can
        // retry or cancel.
        if (accessToken != null && accessToken.length() != 0) {
            resumeWithToken();
        } else if (firstRun) {
            // Cleared before launching so that returning without a token lands in the failure
            // branch.
            firstRun = false;
            startDropboxAuth();
        } else {
            messageView.setText(getString(R.string.dropbox_auth_failed_text));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("com.filemanager.explorer.FIRST_RUN", firstRun);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) view.findViewById(R.id.tv_message);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Each restore of the view state puts the preparing text back in place of any earlier
        // text.
        messageView.setText(R.string.preparing_to_open);
    }

    /**
     * The token goes into a SparseArray keyed by the R.string.password resource id and is wrapped
     * with the exception's uri in FileJobData. That data is stored on the job before the job is
     * resumed, so the resumed job sees the token.
     */
    private void resumeWithToken() {
        SparseArray<String> vAuthTokens = new SparseArray<String>();
        vAuthTokens.put(R.string.password, accessToken);
        FileJobData data = new FileJobData(dropboxException.uri, vAuthTokens, true);
        JobManager.updateJobData(getActivity(), pendingJob, data);
        JobManager.resume(getActivity(), pendingJob);
        dialog.dismiss();
    }

    private void startDropboxAuth() {
        Auth.startOAuth2Authentication(getActivity(), DropboxFileSystem.appKey());
    }

    /**
     * Retry relaunches sign-in without changing firstRun; Cancel cancels the pending job and
     * closes the dialog; other buttons get the base behaviour.
     */
    @Override
    public void onButtonClicked(DialogCallback.ButtonType buttonType) {
        switch (buttonType) {
            case Positive:
                startDropboxAuth();
                break;
            case Negative:
                JobManager.cancel(getActivity(), pendingJob);
                dialog.dismiss();
                break;
            default:
                super.onButtonClicked(buttonType);
        }
    }

}
