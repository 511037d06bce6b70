/*
 * Handles PasswordRequest job events. getEventClass names the event type it takes, and handleEvent
 * shows a PasswordDialog for the request's uri, job id and credentials in the given activity,
 * under the fragment tag "Password".
 */
package unnamed;

import com.bramerel.filebrowser.filemanagers.jobs.JobHandler;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;

public class PasswordPromptHandler implements JobHandler<PasswordRequest> {

    @Override
    public Class<PasswordRequest> getEventClass() {
        return PasswordRequest.class;
    }

    @Override
    public void handleEvent(JobId id, PasswordRequest request, BaseActivity activity) {
        PasswordDialog.newInstance(request.uri, id, request.credentials).show(
                activity.getSupportFragmentManager(), "Password");
    }
}
