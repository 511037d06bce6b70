/*
 * Creates a per-installation identifier and records a version marker in the shared settings store,
 * reporting install or update events along the way. initGuid writes "guid" only when no value is
 * stored yet. recordMdmVersion compares the stored "mdmversion" with the constant it then writes
 * back.
 */
package unnamed;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

public final class DeviceIdentity2 {

	private static String generateGuid() {
		// Takes the first 16 hex characters of a random UUID after its dashes are removed.
		String guidPart1 = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 16);
		// Locale.ENGLISH with grouping off gives plain ASCII digits, and the 16-digit minimum
		// zero-pads the millisecond time.
		NumberFormat formatter = NumberFormat.getInstance(Locale.ENGLISH);
		formatter.setGroupingUsed(false);
		formatter.setMinimumIntegerDigits(16);
		StringBuilder timestamp = new StringBuilder(formatter.format(System.currentTimeMillis()));

		while (timestamp.length() < 16) {
			timestamp.insert(0, "0");
		}
		// Produces 16 hex characters followed by 16 digits, so 32 characters in total.
		return String.format("%s%s", guidPart1, timestamp);    //max length = 32
	}

	public static void initGuid(String preferredGuid) {
		// A stored guid is never replaced, so the identifier stays fixed after the first call.
		if (SettingsStore.getInstance().getString("guid", "").isEmpty()) {
			String guid = "";
			if (preferredGuid != null && !preferredGuid.isEmpty()) {
				guid = preferredGuid;
			}
			else {
				guid = generateGuid();
			}
			if (guid == null || guid.isEmpty()) {
				guid = "U/A";
			}
			SettingsStore.getInstance().putString("guid", guid);
		}
	}

	public static void recordMdmVersion(com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber subscriber, Context context) {
		String lastMdmVersion = SettingsStore.getInstance().getString("mdmversion", "");
		String engineBuildTag = SettingsStore.getInstance().getString("engine_build_tag", "");

		// Neither key is stored, so the event is chosen by the fresh-install check.
		if (lastMdmVersion.isEmpty() && engineBuildTag.isEmpty()) {
			if (InstallState.isFreshInstall(context)) {
				SettingsStore.getInstance().reportEvent(subscriber, "NewInstall");
			}
		}
		else if (!lastMdmVersion.equals("6.7.0")) {
			SettingsStore.getInstance().reportEvent(subscriber, "MdmUpdate");
			// When only the build tag exists, it is saved as the previous version.
			lastMdmVersion = lastMdmVersion.isEmpty() ? engineBuildTag : lastMdmVersion;
			SettingsStore.getInstance().putString("last_mdmversion", lastMdmVersion);
		}
		// Written on every call, so a later call with the same constant reports nothing.
		SettingsStore.getInstance().putString("mdmversion", "6.7.0");
	}
}
