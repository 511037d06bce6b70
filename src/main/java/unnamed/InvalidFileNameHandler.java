/*
 * Answers InvalidFileNameException events from jobs by showing a NameConflictDialogFragment for
 * the affected job, with getEventClass declaring which event type it accepts.
 */
package unnamed;

import com.bramerel.filebrowser.filemanagers.jobs.JobHandler;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;

public class InvalidFileNameHandler implements JobHandler<InvalidFileNameException>
{
	@Override
	public Class<InvalidFileNameException> getEventClass()
	{
		return InvalidFileNameException.class;
	}

	@Override
	public void handleEvent(JobId jobId, InvalidFileNameException error, BaseActivity activity)
	{
		NameConflictDialogFragment.newInstance(jobId, error).show(activity.getSupportFragmentManager(), "InvalidFileNameHandler");
	}
}
