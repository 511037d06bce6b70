/*
 * Parses the 13 data bytes of a PNG header chunk in a fixed order: width and height as 32-bit
 * integers, then one byte each for bit depth, color type, compression method, filter method and
 * interlace method. Read errors and unknown color types both surface as PngProcessingException.
 */
package unnamed;

import com.drew.imaging.png.PngProcessingException;
import com.drew.lang.SequentialByteArrayReader;
import com.drew.lang.SequentialReader;

import java.io.IOException;

public class PngHeader {

	private int width;
	private int height;
	private byte bitDepth;
	private ColorType colorType;
	private byte compressionMethod;
	private byte filterMethod;
	private byte interlaceMethod;

	public PngHeader(byte[] data) throws PngProcessingException {
		// Checking the exact length first means the reads below consume exactly the 13 bytes: 4 +
		// 4 + 5 × 1.
		if (data.length != 13) {
			throw new PngProcessingException("PNG header chunk must have 13 data bytes");
		}

		SequentialReader reader = new SequentialByteArrayReader(data);
		try {
			width = reader.getInt32();
			height = reader.getInt32();
			bitDepth = reader.getInt8();

			byte value = reader.getInt8();
			// The color type is checked in a local first, so the field is only ever set to a known
			// color type.
			ColorType colorType = ColorType.fromValue(value);
			if (colorType == null) {
				throw new PngProcessingException("Unexpected PNG color type: " + value);
			}
			this.colorType = colorType;

			compressionMethod = reader.getInt8();
			filterMethod = reader.getInt8();
			interlaceMethod = reader.getInt8();
		} catch (IOException e) {
			throw new PngProcessingException(e);
		}
	}

	public byte getBitDepth() {
		return bitDepth;
	}

	public ColorType getColorType() {
		return colorType;
	}

	public byte getCompressionMethod() {
		return compressionMethod;
	}

	public byte getFilterMethod() {
		return filterMethod;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public byte getInterlaceMethod() {
		return interlaceMethod;
	}
}
