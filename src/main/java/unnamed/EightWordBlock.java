package unnamed;

import com.drew.imaging.png.PngProcessingException;
import com.drew.lang.SequentialByteArrayReader;
import com.drew.lang.SequentialReader;

import java.io.IOException;

/**
 * Immutable holder for exactly 32 bytes, read as eight ints in stream order.
 */
public class EightWordBlock {

    /**
     * First four bytes
     */
    private final int first;

    /**
     * Second four bytes
     */
    private final int second;

    /**
     * Third four bytes
     */
    private final int third;

    /**
     * Fourth four bytes
     */
    private final int fourth;

    /**
     * Fifth four bytes
     */
    private final int fifth;

    /**
     * Sixth four bytes
     */
    private final int sixth;

    /**
     * Seventh four bytes
     */
    private final int seventh;

    /**
     * Eighth four bytes
     */
    private final int eighth;

    /**
     * Construct a 32-byte structure
     *
     * @param bytes The bytes to use
     * @throws PngProcessingException Invalid number of bytes
     */
    public EightWordBlock(byte[] bytes) throws PngProcessingException {
        // Any length other than 32 is rejected before reading, so each of the eight getInt32 calls
        // has four bytes available.
        if (bytes.length != 32) {
            throw new PngProcessingException("Invalid number of bytes");
        }
        SequentialReader br = new SequentialByteArrayReader(bytes);
        try {
            // The fields are assigned in stream order. Reordering these lines changes which bytes
            // each getter returns. Byte order is whatever SequentialByteArrayReader uses.
            first = br.getInt32();   // 4 bytes
            second = br.getInt32();  // 4 bytes
            third = br.getInt32();   // 4 bytes
            fourth = br.getInt32();  // 4 bytes
            fifth = br.getInt32();   // 4 bytes
            sixth = br.getInt32();   // 4 bytes
            seventh = br.getInt32(); // 4 bytes
            eighth = br.getInt32();  // 4 bytes
        } catch (IOException ioe) {
            // Read failures are rethrown as PngProcessingException, so callers handle a single
            // exception type.
            throw new PngProcessingException(ioe);
        }
    }

    /**
     * Get the seventh four bytes
     *
     * @return the seventh four bytes
     */
    public int getSeventh() {
        return seventh;
    }

    /**
     * Get the eighth four bytes
     *
     * @return the eighth four bytes
     */
    public int getEighth() {
        return eighth;
    }

    /**
     * Get the fifth four bytes
     *
     * @return the fifth four bytes
     */
    public int getFifth() {
        return fifth;
    }

    /**
     * Get the sixth four bytes
     *
     * @return the sixth four bytes
     */
    public int getSixth() {
        return sixth;
    }

    /**
     * Get the third four bytes
     *
     * @return the third four bytes
     */
    public int getThird() {
        return third;
    }

    /**
     * Get the fourth four bytes
     *
     * @return the fourth four bytes
     */
    public int getFourth() {
        return fourth;
    }

    /**
     * Get the first four bytes
     *
     * @return The first four bytes
     */
    public int getFirst() {
        return first;
    }

    /**
     * Get the second four bytes
     *
     * @return The second four bytes
     */
    public int getSecond() {
        return second;
    }
}
