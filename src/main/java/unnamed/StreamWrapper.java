package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts a buffer around a stream, unless it already has one.
 */
public final class StreamWrapper {

    private StreamWrapper() {
    }

    public static InputStream wrap(InputStream in) {
        if (in instanceof BufferedInputStream) {
            return in;
        }
        return new BufferedInputStream(in, 65536);
    }

    /**
     * The caller must close (or flush) the returned stream to push the buffered bytes out.
     */
    public static OutputStream wrap(OutputStream out) {
        if (out instanceof BufferedOutputStream) {
            return out;
        }
        return new BufferedOutputStream(out, 65536);
    }
}
