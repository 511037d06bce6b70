package unnamed;

import android.net.Uri;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream that writes one file of a file system. {@link #onClosed()} runs once, after the
 * underlying stream closed without error.
 */
public abstract class FileOutput extends FilterOutputStream {

    public final Uri uri;
    private boolean closed;

    public FileOutput(Uri uri, OutputStream out) {
        super(out);
        this.uri = uri;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        out.write(buffer, offset, count);
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        super.close();
        onClosed();
    }

    /**
     * Called when the written file is complete.
     */
    protected abstract void onClosed();
}
