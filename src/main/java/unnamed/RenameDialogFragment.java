/*
 * Shows a name prompt for a job that stopped on a name conflict, prefilled with the conflicting
 * name. newInstance puts the job id, the name and the uri into the fragment arguments, and the
 * other methods read them back from there. A chosen name is stored as the job's data and then the
 * job is resumed; the negative button cancels the job.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

/**
 * Asks for another name after a name conflict; the waiting job goes on with it.
 */
public class RenameDialogFragment extends NameInputDialog {

    public static RenameDialogFragment newInstance(JobId job, String name, Uri uri) {
        RenameDialogFragment dialog = new RenameDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("job_id", job);
        args.putString("name", name);
        args.putParcelable("uri", uri);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int getTitleRes() {
        return R.string.rename;
    }

    @Override
    public String getDialogTag() {
        return "Rename";
    }

    @Override
    protected String getInitialName() {
        return getArguments().getString("name");
    }

    @Override
    protected void onName(String name) {
        JobId job = getArguments().getParcelable("job_id");
        // The name has to be in the job's data before resume is called, so the resumed job can
        // read it.
        JobManager.updateJobData(getActivity(), job, new RenameRequest(name));
        JobManager.resume(getActivity(), job);
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType button) {
        // Cancels the job first, then lets the base class handle the button as usual.
        if (button == DialogCallback.ButtonType.Negative) {
            JobManager.cancel(getActivity(), (JobId) getArguments().getParcelable("job_id"));
        }
        super.onButtonClicked(button);
    }
}
