/*
 * Handles job error events by showing a closeable dialog built from event.getMessage() and
 * event.getExceptionMessage(), then cancelling the job that raised the event. Subclasses only
 * choose the event type through getEventClass; the two nested handlers bind it to
 * NetworkPathNotFoundException and OperationFailedException.
 */
package unnamed;

import android.content.Context;

import com.bramerel.filebrowser.filemanagers.jobs.JobHandler;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

public abstract class DialogEventHandler<E extends DetailedException>
    implements JobHandler<E> {

  @Override
  public void handleEvent(JobId jobId, DetailedException event, BaseActivity context) {
    Logs.verbose(this, "handleEvent SHOW A DIALOG event:", event);
    // The job is cancelled on every event after the dialog is shown, so this handler offers no
    // retry path.
    showErrorDialog(context, event, jobId);
  }

  private static void showErrorDialog(
      final BaseActivity context,
      DetailedException event,
      final JobId jobId) {
    MessageDialogs dialog = MessageDialogs.create(event.getMessage(), event.getExceptionMessage());
    dialog.setCloseable(true);
    // No tag is passed and no existing dialog is looked up, so nothing here stops a second dialog
    // from appearing for a repeated event.
    dialog.show(context.getSupportFragmentManager(), null);
    cancelJob(context, jobId);
  }

  private static void cancelJob(Context context, JobId jobId) {
    Logs.verbose(DialogEventHandler.class, "Canceling job");
    JobManager.cancel(context, jobId);
  }

  public static class ErrorDialogHandler
      extends DialogEventHandler<NetworkPathNotFoundException> {
    @Override
    public Class<NetworkPathNotFoundException> getEventClass() {
      return NetworkPathNotFoundException.class;
    }
  }

  public static class WarningDialogHandler
      extends DialogEventHandler<OperationFailedException> {
    @Override
    public Class<OperationFailedException> getEventClass() {
      return OperationFailedException.class;
    }
  }
}
