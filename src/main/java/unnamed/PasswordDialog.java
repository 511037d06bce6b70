package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;

import com.google.common.base.Strings;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

/**
 * Asks for the password of a file; it is stored under the file's uri and the job goes on, Cancel cancels the job.
 */
public class PasswordDialog extends NameInputDialog {

    public static PasswordDialog newInstance(Uri uri, JobId jobId, String credentials) {
        PasswordDialog dialog = new PasswordDialog();
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        args.putParcelable("job_id", jobId);
        args.putString("credentials", credentials);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        nameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        nameView.setHint(((Uri) getArguments().getParcelable("uri")).getLastPathSegment());
    }

    @Override
    public String getDialogTag() {
        return "Password";
    }

    @Override
    public int getTitleRes() {
        return R.string.password;
    }

    @Override
    protected void onName(String password) {
        JobId jobId = getArguments().getParcelable("job_id");
        // Stored where the file system reads the login of the uri (e.g. an SMB server's root), then retried.
        String user = getArguments().getString("credentials");
        FileSystemManager.getInstance().cache.put(getArguments().getParcelable("uri").toString(),
                Strings.isNullOrEmpty(user) ? password : user + ":" + password, true);
        JobManager.resume(getActivity(), jobId);
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType button) {
        if (button == DialogCallback.ButtonType.Negative) {
            JobManager.cancel(getActivity(), (JobId) getArguments().getParcelable("job_id"));
        }
        super.onButtonClicked(button);
    }
}
