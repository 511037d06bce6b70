package unnamed;

/**
 * One entry of a RegistryHolder: a value under its id.
 */
class RegistryEntry {
	final int id;
	final Object value;

	RegistryEntry(int id, Object value) {
		this.id = id;
		this.value = value;
	}
}
