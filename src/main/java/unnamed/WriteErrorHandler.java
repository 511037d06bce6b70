/*
 * Handles CannotWriteException job events. It starts from a generic message and, when the
 * exception message contains EFBIG, adds a file-too-big line and the Uri path if present. It then
 * shows a message dialog and marks the job finished.
 */
package unnamed;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobHandler;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

public class WriteErrorHandler implements JobHandler<CannotWriteException> {

    // Text in the error message that marks a file too big for the filesystem.
    static String FILE_TOO_BIG_MESSAGE = "EFBIG";

    @Override
    public Class<CannotWriteException> getEventClass() {
        return CannotWriteException.class;
    }

    @Override
    public void handleEvent(JobId jobId, CannotWriteException ex, BaseActivity act) {
        StringBuilder sb = new StringBuilder(act.getString(R.string.could_not_write_file));

        // A null exception or message yields only the generic text.
        if (ex != null && ex.getMessage() != null && ex.getMessage().contains(FILE_TOO_BIG_MESSAGE)) {
            sb.append("\n");
            sb.append(act.getString(R.string.file_too_big_for_filesystem));
            if (ex.uri != null) {
                sb.append("\n");
                sb.append(ex.uri.getPath());
            }
        }

        BaseDialogFragment d = MessageDialogs.create(sb.toString());
        d.show(act.getSupportFragmentManager(), null);
        // The job is finished right after the dialog is shown, without waiting for the user to
        // close it.
        JobManager.finishJob(act, jobId);
    }
}
