package unnamed;

import java.io.IOException;

public class PngHeader {

	private int width;
	private int height;
	private byte bitDepth;
	private ColorType colorType;
	private byte compressionMethod;
	private byte filterMethod;
	private byte interlaceMethod;

	/**
	 * Width and height take 4 bytes each, and five 1-byte fields follow, for 13 bytes in total.
	 * Only the color type is checked. The other bytes are stored as read, as signed Java bytes.
	 */
	public PngHeader(byte[] data) throws InvalidDataException {
		if (data.length != 13) {
			throw new InvalidDataException("PNG header chunk must have 13 data bytes");
		}

		DataReader reader = new ByteArrayDataReader(data);
		try {
			width = reader.readInt32();
			height = reader.readInt32();
			bitDepth = reader.readInt8();

			byte value = reader.readInt8();
			// Null means the value matches no known color type.
			ColorType colorType = ColorType.fromValue(value);
			if (colorType == null) {
				throw new InvalidDataException("Unexpected PNG color type: " + value);
			}
			this.colorType = colorType;

			compressionMethod = reader.readInt8();
			filterMethod = reader.readInt8();
			interlaceMethod = reader.readInt8();
		} catch (IOException e) {
			throw new InvalidDataException(e);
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
