/*
 * Shows the message of a DriveNotFoundException under the Drive title. Its only button, OK,
 * finishes the job that failed and closes the dialog. The job id and exception travel as fragment
 * arguments, so they are read back in onCreate after a recreation too.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;
import com.bramerel.filebrowser.filemanagers.module.google.drive.DriveNotFoundException;

/**
 * Tells that a Drive file is gone or Drive refused it, and ends the job that failed.
 */
public class DriveFileNotFoundDialog extends BaseDialogFragment {
    private DriveNotFoundException exception;
    private JobId jobId;

    public static DriveFileNotFoundDialog newInstance(JobId jobId, DriveNotFoundException exception) {
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads.
        args.putParcelable("com.filemanager.explorer.ID", jobId);
        args.putParcelable("com.filemanager.explorer.EXCEPTION", exception);
        DriveFileNotFoundDialog dialog = new DriveFileNotFoundDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int getIconRes() {
        return R.drawable.google_drive_icon_color_small;
    }

    @Override
    public int getTitleRes() {
        return R.string.google_drive;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.ok};
    }

    @Override
    public String getDialogTag() {
        return "DriveFileNotFound";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments written by newInstance; a dialog created any other way has no
        // arguments and fails here.
        exception = getArguments().getParcelable("com.filemanager.explorer.EXCEPTION");
        jobId = getArguments().getParcelable("com.filemanager.explorer.ID");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_message)).setText(exception.error.message);
    }

    @Override
    public void onButtonClicked(ButtonType type) {
        // The job is finished before the dialog is dismissed, using the hosting activity.
        JobManager.finishJob(getActivity(), jobId);
        dialog.dismiss();
    }
}
