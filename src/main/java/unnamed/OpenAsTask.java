package unnamed;

import android.content.Intent;

import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;

/**
 * Opens a prepared file in another app, as the given type or else as its own type. In a chooser
 * the file goes back to the app that asked for it.
 */
public class OpenAsTask extends BackgroundTask<OpenResults.Result> {

    private final BaseActivity activity;
    private final MimeType type;

    public OpenAsTask(BaseActivity activity, MimeType type) {
        super(activity);
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected void onResult(OpenResults.Result result) {
        MimeType mimeType = type != null ? type : result.fileInfo.mimetype;
        if (result.chooser) {
            OpenUtils.handleFileChooserResult(activity, result.uri, mimeType, result.fileInfo.isDir);
        } else {
            OpenUtils.sendIntent(activity, Intent.ACTION_VIEW, result, mimeType);
        }
    }
}
