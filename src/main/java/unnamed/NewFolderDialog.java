/*
 * Name dialog for a new folder entry: newInstance stores the parent Uri in the arguments, and
 * onName reads it back and runs the job from RenameJob.create with the entered name and that
 * parent on a BackgroundTask.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

/**
 * Asks for a name and creates a folder of that name in the parent.
 */
public class NewFolderDialog extends NameInputDialog {

    /**
     * The parent must be given here; onName has no other source for it.
     */
    public static NewFolderDialog newInstance(Uri parent) {
        NewFolderDialog dialog = new NewFolderDialog();
        Bundle args = new Bundle();
        args.putParcelable("parent", parent);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int getTitleRes() {
        return R.string.new_folder;
    }

    @Override
    public String getDialogTag() {
        return "NewFolder";
    }

    @Override
    protected void onName(String name) {
        // The arguments are read when the name is confirmed, so the parent is still there if the
        // fragment was re-created in between.
        final Uri parent = getArguments().getParcelable("parent");
        final Context context = getActivity();
        new BackgroundTask<JobFeedback.Result>(context, RenameJob.create(name, parent)) {
            @Override
            protected void onResult(JobFeedback.Result result) {
                // When the job reports its result, observers of the parent Uri are notified of the
                // change.
                UriUtils.notifyUriChanged(parent);
            }
        }.start();
    }
}
