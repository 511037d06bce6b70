/*
 * Services extending this get their SharedPreferences wrapped in a new EnumPreferences object on
 * each getSharedPreferences call.
 */
package unnamed;

import android.app.Service;

import com.bramerel.filebrowser.filemanagers.preference.EnumPreferences;

public abstract class SharedPreferenceService extends Service implements PreferenceProvider {

	@Override
	public EnumPreferences getSharedPreferences(String name, int mode) {
		return new EnumPreferences(super.getSharedPreferences(name, mode));
	}
}
