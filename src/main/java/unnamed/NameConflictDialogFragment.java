/*
 * Shows a rename, cancel or skip choice for a job that stopped on a file name with invalid
 * characters. newInstance puts the job id and exception into the arguments, and onCreate reads
 * them back; checkNotNull there requires creation through newInstance. Rename opens
 * RenameDialogFragment with the conflicting name and URI. Cancel stops the job. Skip stores a
 * SkipAction in the job data and then resumes the job.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;
import com.bramerel.filebrowser.filemanagers.util.Preconditions2;

import java.text.MessageFormat;

public class NameConflictDialogFragment extends BaseDialogFragment {
    private JobId job;
    private InvalidFileNameException conflict;

    /**
     * Creates new instance
     * @param job related job id
     * @return instance of new fragment
     */
    public static NameConflictDialogFragment newInstance(JobId job, InvalidFileNameException conflict) {
        Bundle args = new Bundle();
        args.putParcelable("com.filemanager.explorer.ID", job);
        args.putParcelable("com.filemanager.explorer.EXCEPTION", conflict);
        NameConflictDialogFragment fragment = new NameConflictDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates RenameDialogFragment and closes NameConflictDialogFragment.
     */
    private void renameItem() {
        // The rename dialog reuses this fragment's manager and tag, and is shown before this
        // dialog closes.
        RenameDialogFragment.newInstance(job, conflict.name, conflict.uri).show(getFragmentManager(), getTag());
        dialog.dismiss();
    }

    /**
     * Skip conflicted item
     */
    private void skipItem() {
        // The skip action is stored before resuming, so the job sees it when it continues.
        JobManager.updateJobData(getActivity(), job, new SkipAction());
        JobManager.resume(getActivity(), job);
        dialog.dismiss();
    }

    /**
     * Defined buttons for Dialog
     */
    @Override
    public int[] getButtonLabels() {
        // The labels pair with onButtonClicked: Positive renames, Negative cancels, Neutral skips.
        return new int[]{R.string.rename, R.string.cancel, R.string.skip};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        Preconditions2.checkNotNull(args);
        job = args.getParcelable("com.filemanager.explorer.ID");
        conflict = args.getParcelable("com.filemanager.explorer.EXCEPTION");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView message = view.findViewById(R.id.tv_message);
        // Two lines: the conflict text followed by the file name, then the invalid-characters text
        // followed by the offending characters.
        message.setText(MessageFormat.format("{0}{1}\n{2}{3}", getActivity().getString(R.string.conflict_with), conflict.name, getActivity().getString(R.string.invalid_characters), conflict.getInvalidString()));

        // When the exception does not allow skipping, the Neutral (skip) button is hidden.
        if (!conflict.showSkip) {
            dialog.setButtonVisible(DialogCallback.ButtonType.Neutral, false);
        }
    }

    /**
     * Handle input for built-in RENAME/CANCEL/SKIP buttons of the dialog
     */
    @Override
    public void onButtonClicked(DialogCallback.ButtonType type) {
        switch (type) {
            case Positive:
                renameItem();
                return;
            case Negative:
                // Cancels the whole job, not just the conflicting item.
                JobManager.cancel(getActivity(), job);
                dialog.dismiss();
                return;
            case Neutral:
                skipItem();
                return;
            default:
                super.onButtonClicked(type);
                return;
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.name_conflict;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public String getDialogTag() {
        return "NameConflict";
    }
}
