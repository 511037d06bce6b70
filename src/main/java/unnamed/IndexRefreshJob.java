package unnamed;

import com.bramerel.filebrowser.filemanagers.filesystem.index.IndexUtil;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;

/**
 * The index refresh of the settings: walks every local and network location again. Each listed
 * directory replaces its indexed children, so entries of deleted files drop out of the index.
 */
public class IndexRefreshJob extends BackgroundJob<EmptyJob> {

    @Override
    public void setRequest(JobRequest request) {
        // IndexRefreshRequest carries no parameters.
    }

    @Override
    protected EmptyJob runJob() {
        for (LocationShortcut shortcut : ShortcutManager.getLocalAndNetwork(context, null)) {
            if (isCancelled()) {
                break;
            }
            IndexUtil.indexUri(null, shortcut.getSingleTarget());
        }
        return new EmptyJob();
    }
}
