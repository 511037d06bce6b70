/*
 * MatrixCursor that also carries a URI string and exposes it in its extras under the key "uri".
 */
package unnamed;

import android.database.MatrixCursor;
import android.os.Bundle;

import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;

public class UriCursor extends MatrixCursor implements FileCursor, JobFeedback {

    String uri;
    Bundle extras;

    public UriCursor(String[] columnNames) {
        super(columnNames);
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public Bundle getExtras() {
        // The Bundle is built on the first call, so calling setUri after that does not change the
        // returned extras.
        if (extras == null) {
            extras = new Bundle();
            extras.putString("uri", uri);
        }
        return extras == null ? Bundle.EMPTY : extras;
    }

}
