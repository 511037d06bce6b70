package unnamed;

/**
 * The colour types of a PNG header, with the number stored in the file.
 */
public enum ColorType {
	GREYSCALE(0, "Greyscale"),
	TRUE_COLOR(2, "True Color"),
	INDEXED_COLOR(3, "Indexed Color"),
	GREYSCALE_WITH_ALPHA(4, "Greyscale with Alpha"),
	TRUE_COLOR_WITH_ALPHA(6, "True Color with Alpha");

	private final int value;
	private final String description;

	ColorType(int value, String description) {
		this.value = value;
		this.description = description;
	}

	/**
	 * The type stored as value, or null if no type has that number.
	 */
	public static ColorType fromValue(int value) {
		for (ColorType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}

	public int getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}
}
