/*
 * Error dialog for a failed job. The JobId rides in the arguments Bundle, and the base class
 * renders the message layout with an alert icon and a single OK label. Pressing the button
 * finishes the job through JobManager and then closes the dialog.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

/**
 * Tells the user that a job failed; OK ends the job.
 */
public class JobErrorDialog extends BaseDialogFragment {

    public static JobErrorDialog newInstance(JobId jobId) {
        JobErrorDialog dialog = new JobErrorDialog();
        Bundle args = new Bundle();
        args.putParcelable("job_id", jobId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_message;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_dialog_alert;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.ok };
    }

    @Override
    public String getDialogTag() {
        // An inherited tag wins when it is set; otherwise the fixed "JobError" tag is used.
        return tag != null ? tag : "JobError";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_message)).setText(R.string.operation_failed);
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType button) {
        // The button type is not checked, so any press finishes the job first and then dismisses;
        // the arguments must still hold the job_id put there by newInstance.
        JobManager.finishJob(getActivity(), (JobId) getArguments().getParcelable("job_id"));
        dismiss();
    }
}
