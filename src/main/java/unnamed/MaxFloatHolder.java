/*
 * Singleton whose getValue returns Float.MAX_VALUE from a static field shared by every instance.
 */
package unnamed;

public final class MaxFloatHolder {
	private static float value = Float.MAX_VALUE;

	public final float getValue() {
		return this.value;
	}

	public static final MaxFloatHolder INSTANCE;

	private MaxFloatHolder() { }

	static {
		value = Float.MAX_VALUE;
		INSTANCE = new MaxFloatHolder();
	}
}
