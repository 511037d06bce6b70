/*
 * Answers a job's CancelledException by showing a "file does not exist" message dialog on the
 * given activity and then finishing the job through JobManager.
 */
package unnamed;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobHandler;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

/**
 * 处理 CancelledException 类型的Job，提示文件不存在
 */
public class FileMissingJobHandler implements JobHandler<CancelledException> {

    @Override
    public Class<CancelledException> getEventClass() {
        return CancelledException.class;
    }

    @Override
    public void handleEvent(final JobId jobId, CancelledException error, final BaseActivity dialogContext) {
        final String message = dialogContext.getString(R.string.file_does_not_exist);

        MessageDialogs.create(message).show(dialogContext.getSupportFragmentManager(), null);

        // The job is finished straight after the dialog is shown; nothing waits for the user to
        // dismiss it.
        JobManager.finishJob(dialogContext, jobId);
    }
}
