package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds registry entries keyed by id.
 */
class RegistryHolder {
	private Map<Integer, RegistryEntry> entries = new HashMap<>();

	/**
	 * Returns the live map rather than a copy, so callers' changes alter this holder.
	 */
	Map<Integer, RegistryEntry> getEntries() {
		return entries;
	}
}
