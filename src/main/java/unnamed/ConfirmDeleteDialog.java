/*
 * Asks the user to confirm deleting a list of files given either as FileInfo objects or as Uris,
 * and on confirmation starts a DeleteTask in the background. newInstance stores the list in the
 * arguments under one of two keys, chosen by the type of its first element. onCreate reads the
 * list back into files or uris, and onViewCreated lists their names under the prompt.
 * onButtonClicked builds DeleteTargets and starts the task with this dialog as its job callback,
 * and onJobFailed later shows the error on the activity captured at that moment.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;

import java.util.ArrayList;
import java.util.List;

public final class ConfirmDeleteDialog extends BaseDialogFragment implements JobManager.JobCallback {

    /**
     * Set only when the arguments carry the FileInfo key; at most one of files and uris is filled.
     */
    private List<FileInfo> files;

    /**
     * Set only when the FileInfo key is absent and the Uri key is present.
     */
    private List<Uri> uris;

    /**
     * The activity captured when Delete is pressed, so onJobFailed can still reach a fragment
     * manager after this dialog is gone.
     */
    private FragmentActivity jobActivity;

    public static ConfirmDeleteDialog newInstance(ArrayList<?> files) {
        ConfirmDeleteDialog fragment = new ConfirmDeleteDialog();
        Bundle bundle = new Bundle();
        // A null or empty list leaves the bundle empty, so both fields stay null and Delete only
        // dismisses without starting a task.
        if (files != null && files.size() > 0) {
            if (files.get(0) instanceof FileInfo) {
                // Only the first element is type-checked; the whole list is stored under that key
                // as if every element had the same type.
                bundle.putParcelableArrayList("com.filemanager.explorer.TODELETE", (ArrayList<? extends Parcelable>) files);
            }
            else if(files.get(0) instanceof Uri)
                bundle.putParcelableArrayList("com.filemanager.explorer.TODELETE_URI", (ArrayList<? extends Parcelable>) files);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_message;
    }

    @Override
    public String getDialogTag() {
        return "ConfirmDelete";
    }

    @Override
    public int getTitleRes() {
        return R.string.confirm_delete_title;
    }

    @Override
    public int getIconRes() {
        return R.drawable.delete;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] {
                R.string.delete, R.string.cancel
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The FileInfo key is checked first, so it wins if both keys are present.
        if (getArguments().getParcelableArrayList("com.filemanager.explorer.TODELETE") != null) {
            files = (List<FileInfo>) (List<?>) getArguments().getParcelableArrayList("com.filemanager.explorer.TODELETE");
        }
        else if(getArguments().getParcelableArrayList("com.filemanager.explorer.TODELETE_URI") != null)
            uris = getArguments().getParcelableArrayList("com.filemanager.explorer.TODELETE_URI");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView msg = (TextView) view.findViewById(R.id.tv_message);
        StringBuilder sb = new StringBuilder();
        sb.append(getActivity().getString(R.string.confirm_delete_message));
        // files takes precedence over uris, matching the order used in onCreate.
        if(files != null) {
            for (FileInfo file : files) {
                sb.append("\n");
                sb.append(file.name);
            }
        }else if(uris != null){
            for(Uri uri : uris){
                sb.append("\n");
                // Only the last path segment is shown, so a Uri ending in /docs/a.txt is listed as
                // a.txt.
                sb.append(uri.getLastPathSegment());
            }
        }
        msg.setText(sb.toString());
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType button) {
        switch (button) {
        case Positive:
            // The listener is told about the click before the delete task is created or started.
            if (listener != null) {
                listener.onDialogAction(getDialogTag(), button);
            }
            jobActivity = getActivity();
            try {
                // uris is tried before files here, the reverse of onCreate and onViewCreated; only
                // one is ever set.
                if (uris != null) {
                    FragmentActivity context = getActivity();
                    DeleteTargets.Builder b = new DeleteTargets.Builder();
                    b.addTargets(uris);
                    BackgroundTask<JobFeedback> task = new DeleteTask(context, b.build());
                    // The callback is set before start so a failure of this job reaches
                    // onJobFailed.
                    task.setJobCallback(this);
                    task.start();
                } else if (files != null) {
                    FragmentActivity context = getActivity();
                    DeleteTargets.Builder b = new DeleteTargets.Builder();
                    b.addTargets(files);
                    BackgroundTask<JobFeedback> task = new DeleteTask(context, b.build());
                    task.setJobCallback(this);
                    task.start();
                }
            } catch (NullPointerException e) {
                // The exception is only logged; the dialog is still dismissed below.
                Logs.error(getDialogTag(), e.toString(), e);
            }
            // The dialog is dismissed once the task is submitted; onJobFailed shows any error.
            dialog.dismiss();
            break;
        // Cancel notifies the listener and closes without deleting anything; Neutral has no case
        // and does nothing.
        case Negative:
            if (listener != null) {
                listener.onDialogAction(getDialogTag(), button);
            }
            dialog.dismiss();
            break;
        }
    }

    /**
     * The error dialog reuses this dialog's tag and is shown on the activity that started the job.
     */
    @Override
    public void onJobFailed(JobId jobId, JobRequest request) {
        // Builds an error dialog for the failed job id.
        JobErrorDialog dialog = JobErrorDialog.newInstance(jobId);
        dialog.setTag(getDialogTag());
        dialog.show(jobActivity.getSupportFragmentManager(), getDialogTag());
        // this.dialog is the confirmation dialog, not the local error dialog created above.
        this.dialog.dismiss();
    }
}
