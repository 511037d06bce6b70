package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Adapts an {@link unnamed.OutputStreamSource} and {@link OutputStream}
 * together so that the source is closed whenever the output stream is.
 */
public class OutputStreamAdapter extends OutputStream {
    private OutputStreamSource source;
    private OutputStream output;

    OutputStreamAdapter(OutputStreamSource outputStreamSource) {
        source = outputStreamSource;
        // The output stream is fetched once, when the adapter is built.
        output = source.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        // Output closes before source; the source closes even if output.close throws.
        try {
            output.close();
        } finally {
            source.close();
        }
    }

    @Override
    public void flush() throws IOException {
        output.flush();
    }

    @Override
    public void write(int b) throws IOException {
        output.write(b);
    }


    @Override
    public void write(byte[] b) throws IOException {
        output.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        output.write(b, off, len);
    }
}
