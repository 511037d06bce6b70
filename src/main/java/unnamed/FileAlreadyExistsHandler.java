package unnamed;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobHandler;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

/**
 * Handles a FileException by showing the file-already-exists message. The job is finished in the
 * same call, without waiting for the dialog to close.
 */
public class FileAlreadyExistsHandler
  implements JobHandler<FileException>
{
  @Override
  public Class<FileException> getJobClass()
  {
    return FileException.class;
  }
  
  @Override
  public void handleJob(JobId id, FileException result, BaseActivity origin)
  {
    MessageDialogs.create(origin.getString(R.string.file_already_exists)).show(origin.getSupportFragmentManager(), null);
    JobManager.finishJob(origin, id);
  }
}
