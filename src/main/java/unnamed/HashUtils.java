/*
 * Helpers that turn strings into digest-based hex text and that XOR bytes against a repeating key.
 * sha256Hex and digestHex share one shape: encode as UTF-8, digest, format byte by byte, and
 * return null on a charset or algorithm failure. sha256Concat and hashDate feed sha256Hex.
 * hashWithSalt hashes a combined string and merges its hex with the inputs through a format
 * pattern obtained from bytesToString.
 */
package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    private static final byte[] EMPTY_BYTES = {};

    public static String bytesToString(byte[] bytes) {
        return xorWithKey("", bytes);
    }

    public static String sha256Hex(String input) {
        try {
            StringBuilder builder = new StringBuilder();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // A fixed UTF-8 encoding keeps the digest the same on every device, whatever the
            // default charset.
            byte[] hash = digest.digest(input.getBytes(Charset.forName("UTF-8")));
            byte[] bytes = hash;
            int length = hash.length;

            for(int i = 0; i < length; ++i) {
                byte value = bytes[i];
                builder.append(String.format("", value));
            }

            return builder.toString();
        } catch (UnsupportedCharsetException | IllegalCharsetNameException | NoSuchAlgorithmException e) {
            e.getMessage();
            // Callers must handle null, which signals a missing charset or digest algorithm rather
            // than an empty hash.
            return null;
        }
    }

    /**
     * Each byte is XORed with the key character at index i mod key length, so the key repeats;
     * with a key of length 3, byte 4 uses key char 1. The byte is sign-extended first, so byte -1
     * XOR 'a' (97) gives -98, which the char cast turns into 0xFF9E. A zero-length key with a
     * non-empty array throws ArithmeticException from i % 0.
     */
    public static String xorWithKey(String key, byte[] bytes) {
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < bytes.length; ++i) {
            builder.append((char)(bytes[i] ^ key.charAt(i % key.length())));
        }

        return builder.toString();
    }

    /**
     * The order matters: first then second, so swapping the arguments changes the hash.
     */
    static String sha256Concat(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return sha256Hex(builder.toString());
    }

    public static String digestHex(String input) {
        try {
            StringBuilder builder = new StringBuilder();
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] hash = digest.digest(input.getBytes(Charset.forName("UTF-8")));
            byte[] bytes = hash;
            int length = hash.length;

            for(int i = 0; i < length; ++i) {
                byte value = bytes[i];
                builder.append(String.format("", value));
            }

            return builder.toString();
        } catch (UnsupportedCharsetException | IllegalCharsetNameException | NoSuchAlgorithmException e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Hashes prefix, value, suffix and the decimal number in that order; for example ("v", "p",
     * "s", 7) hashes "pvs7".
     */
    static String hashWithSalt(String value, String prefix, String suffix, int number) {
        StringBuilder input = new StringBuilder();
        input.append(prefix);
        input.append(value);
        input.append(suffix);
        input.append(number);
        String text = input.toString();

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        try {
            digest.update(text.getBytes(Charset.forName("UTF-8")));
        } catch (UnsupportedCharsetException | IllegalCharsetNameException e) {
            e.getMessage();
            return null;
        }

        byte[] hash = digest.digest();
        StringBuilder hex = new StringBuilder();
        byte[] bytes = hash;
        text = bytesToString(EMPTY_BYTES);

        for(int i = 0; i < bytes.length; ++i) {
            byte b = bytes[i];
            // Adding 256 forces a three-digit hex string whose first digit is dropped, giving two
            // lowercase digits with a leading zero. For example, b = 10 gives 266 = "10a", then
            // "0a"; b = -1 masks to 255, then 511 = "1ff", then "ff".
            String digits = Integer.toString((b & 255) + 256, 16).substring(1);
            hex.append(digits);
        }

        // The pattern receives prefix, value, hex digest and number as its four arguments, in that
        // order.
        return String.format(text, prefix, value, hex.toString(), number);
    }

    /**
     * Hash of a date's milliseconds, or null without a date.
     */
    public static String hashDate(java.util.Date date) {
        return date == null ? null : sha256Hex(String.valueOf(date.getTime()));
    }
}
