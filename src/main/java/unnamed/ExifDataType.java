/*
 * Defines a fixed set of shared ExifDataType constants, each pairing a type name with a byte size.
 * fromValue maps the numeric type codes 1 to 12 onto these constants.
 */
package unnamed;

public class ExifDataType {
	public static final ExifDataType byteType = new ExifDataType("BYTE", 1);
	public static final ExifDataType stringType = new ExifDataType("STRING", 1);
	public static final ExifDataType ushortType = new ExifDataType("USHORT", 2);
	public static final ExifDataType ulongType = new ExifDataType("ULONG", 4);
	public static final ExifDataType urationalType = new ExifDataType("URATIONAL", 8);
	public static final ExifDataType sbyteType = new ExifDataType("SBYTE", 1);
	public static final ExifDataType undefinedType = new ExifDataType("UNDEFINED", 1);
	public static final ExifDataType sshortType = new ExifDataType("SSHORT", 2);
	public static final ExifDataType slongType = new ExifDataType("SLONG", 4);
	public static final ExifDataType srationalType = new ExifDataType("SRATIONAL", 8);
	public static final ExifDataType singleType = new ExifDataType("SINGLE", 4);
	public static final ExifDataType doubleType = new ExifDataType("DOUBLE", 8);
	
	/**
	 * Maps a numeric code to one of the shared constants, so callers can compare results with ==.
	 * For example, fromValue(5) gives URATIONAL with size 8. Any code outside 1 to 12, including 0
	 * or a negative value, gives null.
	 */
	public static ExifDataType fromValue(int val) {
		switch (val) {
		case 1: return byteType;
		case 2: return stringType;
		case 3: return ushortType;
		case 4: return ulongType;
		case 5: return urationalType;
		case 6: return sbyteType;
		case 7: return undefinedType;
		case 8: return sshortType;
		case 9: return slongType;
		case 10: return srationalType;
		case 11: return singleType;
		case 12: return doubleType;
		}
		return null;
	}
	
	private final String typeName;
	private final int byteCount;

	private ExifDataType(String name, int bytes) {
		typeName = name;
		byteCount = bytes;
	}
	
	@Override
	public String toString() {
		return typeName;
	}
	
	/**
	 * Size in bytes of one value of this type, as passed to the private constructor.
	 */
	public int getSize() {
		return byteCount;
	}
}
