package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

/**
 * Asks for the password of a file; the job goes on with it, Cancel cancels the job.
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
        // Kept under the uri that asked for it, where a file system such as SftpFileSystem reads it.
        FileSystemManager.getInstance().cache.put(getArguments().getParcelable("uri").toString(), password, false);
        JobManager.updateJobData(getActivity(), jobId, new RenameRequest(password));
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
