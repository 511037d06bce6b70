/*
 * Holds raw bytes with an optional charset. toString decodes them with that charset, and falls
 * back to the platform default charset when the charset is null or its name is not supported.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public final class DecodedBytes {

    private final byte[] bytes;
    private final Charset charset;

    public DecodedBytes(byte[] bytes, Charset charset) {
        this.bytes = bytes;
        this.charset = charset;
    }

    /**
     * Returns bytes.
     */
    public byte[] getBytes() {
        return bytes;
    }

    @Override public String toString() {
        return decode(charset);
    }

    public String decode(Charset fallback) {
        if (fallback != null) {
            try {
                return new String(bytes, fallback.name());
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return new String(bytes);
    }
}
