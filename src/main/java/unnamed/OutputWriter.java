/*
 * Declares a sink for serialized output keyed by field numbers. It has writers for single values
 * and arrays of bytes, shorts, ints, longs, floats and doubles, raw variants of several of them,
 * and writers for strings, enums, nested messages and groups. Callers can also query it through
 * isEmpty, hasField and findLong, and call flush.
 */
package unnamed;

import java.io.IOException;
import java.util.Set;

/**
 * Unified interface for writing serialized output
 */
public interface OutputWriter {

    void flush();

    void startGroup(int fieldNumber) throws SerializationException;

    boolean isEmpty();

    /**
     * writeString and writeRawString take no field number, unlike most writers here.
     */
    void writeString(String val);

    void writeRawString(String val);

    void writeSizedInt(int fieldNumber, int val);

    void writeByte(int fieldNumber, byte val);

    void writeShort(int fieldNumber, short val);

    void writeInt(int fieldNumber, int val);

    void writeLong(int fieldNumber, long val);

    Long findLong(int sparseId, int denseId, long longKey);

    void writeFloat(int fieldNumber, float val);

    void writeFloats(int fieldNumber, float[] value);

    void writeDouble(int fieldNumber, double val);

    void writeDoubles(int fieldNumber, double[] value);

    void writeBytes(int fieldNumber, byte[] value);

    void writeRawBytes(int fieldNumber, byte[] value);

    void writeShorts(int fieldNumber, short[] value);

    void writeRawShorts(int fieldNumber, short[] value);

    void writeRawInts(int fieldNumber, int[] value);

    void writeInts(int fieldNumber, int[] value);

    public void writeIntPair(int fieldNumber, int value);

    void writeLongs(int fieldNumber, long[] value);

    void writeEnum(int fieldNumber, DecodedBytes bytes);

    void writeMessage(int fieldNumber, Fraction message);

    void writeMessages(int fieldNumber, Fraction[] messages);

    boolean hasField(int fieldNumber);

    /**
     * The only method that reads from a BinaryReader over an offset and length, and the only one
     * declared to throw IOException.
     */
    boolean writeSet(int fieldNumber, Set<Integer> elements, int elementDebugId, BinaryReader reader,
                     int offset, int length) throws IOException;
}
