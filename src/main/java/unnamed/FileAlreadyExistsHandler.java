/*
 * Handles an AlreadyExistsException from a job by showing a message dialog in the originating
 * activity, then finishing that job. getEventClass names the event type this handler accepts.
 */
package unnamed;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobHandler;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

public class FileAlreadyExistsHandler
  implements JobHandler<AlreadyExistsException>
{
  @Override
  public Class<AlreadyExistsException> getEventClass()
  {
    return AlreadyExistsException.class;
  }
  
  @Override
  public void handleEvent(JobId id, AlreadyExistsException result, BaseActivity origin)
  {
    // The job is finished straight after the dialog is shown, without waiting for the user to
    // dismiss it.
    MessageDialogs.create(origin.getString(R.string.file_already_exists)).show(origin.getSupportFragmentManager(), null);
    JobManager.finishJob(origin, id);
  }
}
