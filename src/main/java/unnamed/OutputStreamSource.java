package unnamed;

import java.io.Closeable;
import java.io.OutputStream;

/**
 * Something that hands out an output stream and must be closed after it (see OutputStreamAdapter).
 */
public interface OutputStreamSource extends Closeable {
    OutputStream getOutputStream();
}
