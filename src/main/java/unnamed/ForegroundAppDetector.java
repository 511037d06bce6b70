package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/**
 * Finds the foreground app's package name from the running app processes.
 */
public class ForegroundAppDetector {

	private ActivityManager activityManager;
	private ContextProvider context;

	ForegroundAppDetector(ContextProvider c) {
		context = c;
	}

	/**
	 * Gets the currently focused foreground app process name if the screen is on (screen
	 * state 1) and the device is interactive; with the screen off no app is in front.
	 *
	 * @param screenState the state of the screen
	 * @return the app package name, or null
	 */
	String getForegroundApp(int screenState) {
		String foregroundApp;
		// Looks up the top app only when screenState is 1 and the device is interactive.
		// Otherwise it returns null.
		if (screenState == 1 && isDeviceInteractive()) {
			foregroundApp = getTopAppProcessName();
		} else {
			foregroundApp = null;
		}
		String.format(Locale.CANADA, "pollForForegroundAppPackageName(screenState => %d, foregroundApp => %s)", screenState, foregroundApp);

		return foregroundApp;
	}

	/**
	 * Checks whether the device is interactive.
	 *
	 * @return true if the device is interactive.
	 */
	boolean isDeviceInteractive() {
		return PowerUtils.isInteractive(context.getContext());
	}

	/**
	 * Gets the foreground app that runs in foreground using ActivityManager.
	 * Works only on Android LOLLIPOP or above.
	 *
	 * @return the app package name
	 */
	@TargetApi(21)
	String getTopAppProcessName() {
		List<RunningAppProcessInfo> appProcesses = getActivityManager().getRunningAppProcesses();
		// A null or empty process list gives null.
		if (appProcesses == null || appProcesses.size() <= 0) return null;

		try {
			// processState is not a public field, so it is read through reflection.
			Field field = RunningAppProcessInfo.class.getDeclaredField("processState");
			for (RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
				// The first process that has foreground importance, an unknown reason code and the
				// required state is returned.
				if (runningAppProcessInfo.importance <= RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
						runningAppProcessInfo.importanceReasonCode == RunningAppProcessInfo.REASON_UNKNOWN) {
					int state = field.getInt(runningAppProcessInfo);
					if (state == 2) {
						return stripProcessSuffix(runningAppProcessInfo.processName);
					}
				}
			}
		} catch (NoSuchFieldException | IllegalAccessException e) {
			// Without the process state field no foreground app is found.
		}

		// Reached when no process matches or the reflective read fails.
		return null;
	}

	/**
	 * Strips the app process suffix. This is needed for matching
	 * the app processes reported by the runningAppProcesses to the running apps.
	 *
	 * @param processName the app process name to strip the suffix from
	 * @return the stripped process name
	 */
	String stripProcessSuffix(String processName) {
		// Drops everything from the first colon. For example, "pkg:svc" becomes "pkg".
		int i = processName.indexOf(':');
		return i != -1 ? processName.substring(0, i) : processName;
	}

	ActivityManager getActivityManager() {
		// Fetched lazily on first use and cached for later calls.
		if (activityManager == null) {
			activityManager = (ActivityManager) context.getContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return activityManager;
	}
}
