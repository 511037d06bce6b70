/*
 * Reads typed values from a byte source that subclasses supply through readRawByte, readBytes,
 * checkRange and getLength. Every numeric and bit reader first checks its whole span with
 * checkRange and then builds the value from single readRawByte calls. Multi-byte readers take the
 * byte order from the shared bigEndian flag. readDouble and readFloat reuse the integer readers,
 * and the string readers build on readBytes, cutting at the first zero byte where the name says
 * terminated.
 */
package unnamed;

import com.drew.lang.BufferBoundsException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Определяет несколько быстрых функций для классов чтения бинарных данных.
 */
public abstract class BinaryReader {
    /**
     * Byte order used by all multi-byte reads on this instance; true, the default, puts the most
     * significant byte at the lowest index. Single-byte reads and readBit ignore it.
     */
    private boolean bigEndian = true;

    public void setBigEndian(boolean be) {
        bigEndian = be;
    }

    public boolean getBigEndian() {
        return bigEndian;
    }

    /**
     * Reinterprets the eight bytes from readLong as IEEE 754 bits, so the byte order and the range
     * check both come from readLong.
     */
    public double readDouble(int index) throws IOException {
        return Double.longBitsToDouble(readLong(index));
    }

    /**
     * Reinterprets the four bytes from readInt as IEEE 754 bits, so byte order and range check
     * come from readInt.
     */
    public float readFloat(int index) throws IOException {
        return Float.intBitsToFloat(readInt(index));
    }

    /**
     * The result is signed because the high byte keeps its sign bits through the short cast:
     * big-endian bytes 0xFF 0xFE give 0xFFFE = -2, while 0x12 0x34 give 0x1234.
     */
    public short readShort(int index) throws IOException {
        short val;

        checkRange(index, 2);

        if (bigEndian) {
            val =  (short) ((readRawByte(index) << 8) & 0xffffff00) ;
            // The & 0xFF strips the sign extension the low byte gets when promoted to int; without
            // it a byte such as 0x80 would set every upper bit. The compound |= narrows the result
            // back to short.
            val |= (short) readRawByte(index+1) & 0x000000Ff;
        } else {
            val  =  (short) ((readRawByte(index+1) << 8) & 0xffffff00) ;
            val |= (short)readRawByte(index) & 0x000000Ff;
        }

        return val;
    }

    /**
     * Returns an unsigned 24-bit value from 0 to 16777215 because nothing sign-extends bit 23:
     * big-endian 0x01 0x02 0x03 give 0x010203 = 66051, and 0xFF 0xFF 0xFF give 16777215.
     */
    public int readInt24(int index) throws IOException {
        int val;

        checkRange(index, 3);

        if (bigEndian) {
            val =   ((readRawByte(index) << 16) & 0x00ff0000);
            val |=  ((readRawByte(index+1) << 8) & 0x0000ff00);
            val |=  ((readRawByte(index+2)) & 0x000000ff);
        } else {
            val =   ((readRawByte(index+2) << 16 ) & 0x00ff0000);
            val |=  ((readRawByte(index+1) << 8) & 0x0000ff00);
            val |=  ((readRawByte(index)) & 0x000000ff);
        }

        return val;
    }

    public int readInt(int index) throws IOException {
        int val;

        checkRange(index, 4);

        if (bigEndian) {
            // Each byte becomes a signed int before the shift, so the mask keeps only its own
            // eight bits: byte 0x80 widens to 0xFFFFFF80 and masks to 0x80. Bytes 0x80 0 0 0 yield
            // Integer.MIN_VALUE, so the result is signed.
            val =   ((readRawByte(index) << 24) & 0xff000000);
            val |=  ((readRawByte(index+1) << 16) & 0x00ff0000);
            val |=  ((readRawByte(index+2) << 8) & 0x0000ff00);
            val |=  ((readRawByte(index+3)) & 0x000000ff);
        } else {
            val =   ((readRawByte(index+3) << 24) & 0xff000000);
            val |=  ((readRawByte(index+2) << 16) & 0x00ff0000);
            val |=  ((readRawByte(index+1) << 8) & 0x0000ff00);
            val |=  ((readRawByte(index)) & 0x000000ff);
        }

        return val;
    }

    public long readLong(int index) throws IOException {
        long val;

        checkRange(index, 8);

        if (bigEndian) {
            // The top four bytes are cast to long before shifting because an int shift distance is
            // taken modulo 32, so an int shifted by 56 would land at bit 24.
            val =   ((long) readRawByte(index) << 56 & 0xff00000000000000L);
            val |=  ((long) readRawByte(index+1) << 48 & 0x00ff000000000000L);
            val |=  ((long) readRawByte(index+2) << 40 & 0x0000ff0000000000L);
            val |=  ((long) readRawByte(index+3) << 32 & 0x000000ff00000000L);
            // The low four bytes are shifted as int. The int is then widened with sign extension,
            // and the long mask clears everything outside its own byte.
            val |=  ((readRawByte(index+4) << 24) & 0x00000000ff000000L);
            val |=  ((readRawByte(index+5) << 16) & 0x0000000000ff0000L);
            val |=  ((readRawByte(index+6) << 8) & 0x000000000000ff00L);
            val |=  ((readRawByte(index+7)) & 0x00000000000000ffL);
        } else {
            val =   ((long) readRawByte(index+7) << 56 & 0xff00000000000000L);
            val |=  ((long) readRawByte(index+6) << 48 & 0x00ff000000000000L);
            val |=  ((long) readRawByte(index+5) << 40 & 0x0000ff0000000000L);
            val |=  ((long) readRawByte(index+4) << 32 & 0x000000ff00000000L);
            val |=  ((readRawByte(index+3) << 24) & 0x00000000ff000000L);
            val |=  ((readRawByte(index+2) << 16) & 0x0000000000ff0000L);
            val |=  ((readRawByte(index+1) << 8) & 0x000000000000ff00L);
            val |=  ((readRawByte(index)) & 0x00000000000000ffL);
        }

        return val;
    }

    public byte readByte(int index) throws IOException {
        checkRange(index, 1);
        return readRawByte(index);
    }

    /**
     * Reads an unsigned 16.16 fixed-point number: the first two bytes are the integer part and the
     * last two, divided by 65536, are the fraction. For example, 0x00 0x01 0x80 0x00 gives 1 +
     * 32768/65536 = 1.5. The result is never negative and is rounded to float.
     */
    public float readFixed32(int index) throws IOException {
        float val;

        checkRange(index, 4);

        if (bigEndian) {
            val = ((readRawByte(index) & 0xff) << 8) | (readRawByte(index+1) & 0xff);
            val += ((((((readRawByte(index+2) & 0xff) << 8) | (readRawByte(index+3) & 0xff)) / 65536.0)));
        } else {
            // Little-endian reverses the whole four-byte word, so the integer part comes from the
            // bytes at index+3 and index+2 and the fraction from index+1 and index.
            val = ((readRawByte(index + 3) & 0xff) << 8) | (readRawByte(index + 2) & 0xff);
            val += ((((((readRawByte(index+1) & 0xff) << 8) | (readRawByte(index + 0) & 0xff)) / 65536.0)));
        }
        return val;
    }

    /**
     * Same assembly as readShort but kept in an int, giving 0 to 65535; big-endian 0xFF 0xFE gives
     * 65534 rather than -2.
     */
    public int readUnsignedShort(int index) throws IOException {
        int val;

        checkRange(index, 2);

        if (bigEndian) {
            val =  ((readRawByte(index) << 8) & 0x0000ff00) ;
            val |=  (readRawByte(index+1)) & 0x000000ff;
        } else {
            val  =  ((readRawByte(index+1) << 8) & 0x0000ff00) ;
            val |=  (readRawByte(index)) & 0x000000ff;
        }

        return val;
    }

    /**
     * Returned as long so values above Integer.MAX_VALUE stay positive: 0xFF 0xFF 0xFF 0xFF gives
     * 4294967295 instead of -1.
     */
    public long readUnsignedInt(int index) throws IOException {
        long val;

        checkRange(index, 4);

        if (bigEndian) {
            val =   ((long) readRawByte(index) << 24 & 0xff000000L);
            val |=  ((long) readRawByte(index+1) << 16 & 0x00ff0000L);
            val |=  ((long) readRawByte(index+2) << 8 & 0x0000ff00L);
            val |=  ((long) readRawByte(index+3)) & 0x000000ffL;
        } else {
            val =   ((long) readRawByte(index+3) << 24 & 0xff000000L);
            val |=  ((long) readRawByte(index+2) << 16 & 0x00ff0000L);
            val |=  ((long) readRawByte(index+1) << 8 & 0x0000ff00L);
            val |=  ((long) readRawByte(index)) & 0x000000ffL;
        }

        return val;
    }

    /**
     * Masks the signed byte to 0..255 and returns it as a short, so byte 0xFF gives 255.
     */
    public short readUnsignedByte(int index) throws IOException {
        checkRange(index, 1);
        return (short) ((short) readRawByte(index) & 0x000000ff);
    }

    //Чтение одного конкретного бита из заданной позиции.
    public boolean readBit(int index) throws IOException {

        int realindex = index / 8; //определение индекса байта
        int bitindex = index % 8; //определение индекса бита
        checkRange(realindex, 1); //проверка целостности диапазона

        // Bits are numbered from the least significant bit of each byte, whatever bigEndian says;
        // index 10 tests bit 2 of byte 1, that is mask 0x04.
        return ((readRawByte(realindex) >> bitindex ) & 1) == 1; // немного быстрой магии и поиск нашего бита
    }

    /**
     * Читает строку чаров (не строку байтов), и переводит ее в символьную кодировку
     * Если встречается '\0' до length байтов, строка обрезается.
     */
    public DecodedBytes readTerminatedChars(int index, int length, java.nio.charset.Charset cs) throws IOException {
        // All length bytes are requested from readBytes before the cut at the first zero, so the
        // whole span is read even when the text stops earlier.
        byte[] bytes = readTerminatedBytes(index, length);
        return new DecodedBytes(bytes, cs);
    }

    /**
     * Читает строку заданной длины из байтов и переводит в символьную кодировку сгенерированную строку.
     * Если null является частью строки, они включается в строку.
     */
    public String readString(int index, int length, java.nio.charset.Charset cs) throws IOException {
        byte[] buffer = readBytes(index, length);
        // Passing the charset name selects the String constructor that declares
        // UnsupportedEncodingException, an IOException, which then propagates to the caller.
        String aString = new String(buffer, cs.name());
        return aString;
    }

    /**
     * Читает строку чаров (не строку байтов), и переводит ее в символьную кодировку.
     * Null является частью строки, поэтому они включаются в строку.
     */
    public DecodedBytes readChars(int index, int length, java.nio.charset.Charset cs) throws IOException {
        byte[] bytes = readBytes(index, length);
        return new DecodedBytes(bytes, cs);
    }

    public byte[] readTerminatedBytes(int index, int length) throws IOException {
        byte[] bytes = readBytes(index, length);

        // After the loop, i holds the position of the first zero byte, or bytes.length if there is
        // none.
        int i = 0;
        for (; i < bytes.length; i++) {
            if (bytes[i] == 0) {
                break;
            }
        }

        // With no zero and the requested length, the array from readBytes is returned as is;
        // otherwise the first i bytes are copied. For example, 41 42 00 43 with length 4 gives i =
        // 2 and the bytes 41 42, and a zero at position 0 gives an empty array.
        if (i == length) return bytes;
        byte[] trunc = new byte[i];
        if (i > 0)
            System.arraycopy(bytes, 0, trunc, 0, i);
        return trunc;
    }

    /**
     * Читает ленточного длину байтов.
     */
    public abstract byte[] readBytes(int offset, int length) throws IOException;

    /**
     * Читает необработанные байты.
     */
    public abstract byte readRawByte(int offset) throws BufferBoundsException;

    /**
     * Проверяет, не превышено длинна файла
     */
    protected abstract void checkRange(int index, int length) throws IOException;

    /**
     * Читает строку заданной длины из байтов в кодировке и переводит в символьную кодировку.
     */
    public String readStringNamed(int index, int length, String charset) throws IOException {
        byte[] bytes = readBytes(index, length);
        String aString;
        // A charset name the JVM does not support makes decoding fall back to the platform default
        // charset instead of failing.
        try {
            aString = new String(bytes, charset);
        } catch (UnsupportedEncodingException uee) {
            aString = new String(bytes);
        }
        return aString;
    }

    /**
     * Читает строк8 заданной длины из байтов в кодировке и переводит в символьную кодировку, останавливает обрабатывать при символе null.
     */
    public String readTerminatedString(int index, int length, java.nio.charset.Charset asciiCs) throws IOException {
        // Uses the same zero-byte truncation as readTerminatedChars but decodes straight to a
        // String using the charset's name.
        byte[] bytes = readTerminatedBytes(index, length);
        return new String(bytes, asciiCs.name());
    }

    /**
     * Возвращает размер исходных данных, доступ к ним выполняется через этот класс.
     */
    public abstract long getLength() throws IOException;
}
