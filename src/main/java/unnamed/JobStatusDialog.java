/*
 * Dialog reached from a job's notification. The JobId travels in the arguments under "job.id", and
 * the base class shows a message layout with OK and Cancel labels. A Negative press cancels the
 * job through JobManager, and either button closes the dialog.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

/**
 * Opened from a job's notification: says that the job runs and lets the user cancel it or leave
 * it running.
 */
public class JobStatusDialog extends BaseDialogFragment {

    public static JobStatusDialog newInstance(JobId jobId) {
        Bundle args = new Bundle();
        args.putParcelable("job.id", jobId);
        JobStatusDialog dialog = new JobStatusDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Read from the arguments on every call instead of being cached in a field, so it still works
     * after the fragment is recreated.
     */
    private JobId getJobId() {
        return requireArguments().getParcelable("job.id");
    }

    @Override
    public String getDialogTag() {
        return "JobStatus";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.ok, R.string.cancel };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView message = view.findViewById(R.id.tv_message);
        message.setText(R.string.job_running);
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType button) {
        // Only the Negative button acts on the job; OK just closes the dialog and leaves the job
        // running.
        if (button == DialogCallback.ButtonType.Negative) {
            Logs.debug(this, "Canceling job ", getJobId());
            JobManager.cancel(requireContext(), getJobId());
        }
        dialog.dismiss();
    }
}
