package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads whitespace-separated tokens, line by line, from a /proc stats file.
 */
class StatsFileReader {

    private final BufferedReader reader;
    private String[] tokens = new String[0];
    private int next;
    private boolean lineLoaded;

    StatsFileReader(InputStream in) {
        reader = new BufferedReader(new InputStreamReader(in));
    }

    /**
     * True while a token is left on the current line or a non-empty line follows.
     */
    boolean hasNext() throws IOException {
        while (next >= tokens.length) {
            String line = reader.readLine();
            if (line == null) {
                return false;
            }
            String trimmed = line.trim();
            tokens = trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
            next = 0;
            lineLoaded = true;
        }
        return true;
    }

    String readToken() throws IOException {
        if (!hasNext()) {
            throw new IOException("Unexpected end of file");
        }
        return tokens[next++];
    }

    int readInt() throws IOException {
        return Integer.parseInt(readToken());
    }

    long readLong() throws IOException {
        return Long.parseLong(readToken());
    }

    /**
     * Reads a hex token such as "0x0" or "0x2b00000000", keeping the high 32 bits (the tag).
     */
    int readHex() throws IOException {
        String token = readToken();
        if (token.startsWith("0x") || token.startsWith("0X")) {
            token = token.substring(2);
        }
        return (int) (Long.parseUnsignedLong(token, 16) >>> 32);
    }

    void skipToken() throws IOException {
        readToken();
    }

    /**
     * Drops what is left of the current line; before the first token it drops the first line.
     */
    void skipLine() throws IOException {
        if (!lineLoaded) {
            reader.readLine();
        }
        next = tokens.length;
        lineLoaded = false;
    }

    void close() {
        try {
            reader.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}
