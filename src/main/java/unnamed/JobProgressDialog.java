/*
 * Builds a plain AlertDialog holding an indeterminate spinner and a Cancel button. The JobId is
 * kept in the fragment arguments, so a recreated dialog still cancels the same job.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

/**
 * Shows that a job runs; Cancel cancels it. Closed by ProgressHelper when the job has ended.
 */
public class JobProgressDialog extends AppCompatDialogFragment {

    public static JobProgressDialog newInstance(JobId jobId) {
        JobProgressDialog dialog = new JobProgressDialog();
        Bundle args = new Bundle();
        args.putParcelable("job_id", jobId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read once when the dialog is built and captured by the Cancel listener below.
        final JobId jobId = requireArguments().getParcelable("job_id");
        ProgressBar progress = new ProgressBar(requireContext());
        progress.setIndeterminate(true);
        // Cancel only asks JobManager to cancel; the AlertDialog's negative button also closes the
        // dialog by itself.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.openjob_title)
                .setView(progress)
                .setNegativeButton(R.string.cancel, (d, which) -> JobManager.cancel(requireContext(), jobId))
                .create();
    }
}
