/*
 * Holds a fixed set of service identifiers, each with a numeric id, key, display name and version,
 * exposed as static ServiceId instances. The static helpers test a raw id against one of these
 * constants. ServiceId.values() gathers all seven constants into a new list on each call.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

public class ServiceIds {

	public static boolean isUsbTethering(final int id) {
		return id == ServiceId.usbTethering.getId();
	}

	public static boolean isWifiTethering(final int id) {
		return id == ServiceId.wifiTethering.getId();
	}

	/**
	 * Only id 21021 matches. The USB id 21019 and the Wi-Fi id 21020 both return false here.
	 */
	public static boolean isAnyTethering(final int id) {
		return id == ServiceId.anyTethering.getId();
	}

	public static class ServiceId {

		public static ServiceId osServices = new ServiceId(21004, "AppName_OSServices", "OS Services", "1.0.0.0");
		public static ServiceId usbTethering = new ServiceId(21019, "usb_tethering", "Usb Tethering", "1.0.0.0");
		public static ServiceId wifiTethering = new ServiceId(21020, "wifi_tethering", "Wifi Tethering", "1.0.0.0");
		public static ServiceId streamingMedia = new ServiceId(1013, "streaming_media", "system.media", "1.0.0.0");
		public static ServiceId untrackedUsages =
				new ServiceId(21014, "android_untracked_usages", "Android Untracked Usages", "1.0.0.0");
		public static ServiceId anyTethering = new ServiceId(21021, "any_tethering", "All Tethering", "1.0.0.0");
		public static ServiceId engineHealthCheck = new ServiceId(21022, "engine_health_check", "com.mobidia.tweetybird",
				"6.7.0");
		private int id;
		private String key;
		private String displayName;
		private String version;

		ServiceId(final int id, final String key, final String displayName, final String version) {
			this.id = id;
			this.key = key;
			this.displayName = displayName;
			this.version = version;
		}

		/**
		 * Returns a fresh list in declaration order, so callers may modify it without touching the
		 * constants.
		 */
		public static ArrayList<ServiceId> values() {
			ArrayList<ServiceId> serviceIds = new ArrayList<>();
			Collections.addAll(serviceIds, osServices, usbTethering, wifiTethering, streamingMedia,
					untrackedUsages, anyTethering,
					engineHealthCheck);
			return serviceIds;
		}

		/**
		 * The context is not used, and the result is always the key.
		 */
		public String getName(final Context context) {
			return key;
		}

		public int getId() {
			return id;
		}

		public String getVersion() {
			return version;
		}

		public String getDisplayName() {
			return displayName;
		}
	}
}
