/*
 * Shows a short toast naming the action, copy or move, and the item count from a transfer result.
 * For example, a copy of 3 items shows the copy label, a colon and 3. Feedback of any other kind,
 * including null, is ignored.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;

/**
 * Tells the user how a copy or move ended.
 */
public final class CopyFeedbackDisplay {

    private CopyFeedbackDisplay() {
    }

    public static void DisplayCopyJobFeedback(Context context, JobFeedback feedback) {
        if (!(feedback instanceof TransferJob.Result)) {
            return;
        }
        TransferJob.Result result = (TransferJob.Result) feedback;
        String action = context.getString(result.move ? R.string.move : R.string.copy);
        Toast.makeText(context, action + ": " + result.count, Toast.LENGTH_SHORT).show();
    }
}
