/*
 * Parses a box header from a SequentialReader and offers a copy constructor. A 32-bit size of 1
 * means a 64-bit size follows, a size of 0 is stored as -1, and type uuid reads 16 more
 * characters.
 */
package unnamed;

import com.drew.lang.SequentialReader;

import java.io.IOException;

public class BoxHeader {
	public long size;
	public String type;
	public String uuid = null;

	public BoxHeader(SequentialReader req) throws IOException {
		long headerSize = req.getUInt32();
		this.size = headerSize;
		this.type = req.getString(4);
		if (headerSize == 1) {
			this.size = req.getInt64();
		} else if (headerSize == 0) {
			this.size = -1;
		}
		if (this.type.equals("uuid")) {
			this.uuid = req.getString(16);
		}
	}

	public BoxHeader(BoxHeader other) {
		this.size = other.size;
		this.type = other.type;
		this.uuid = other.uuid;
	}

}
