package unnamed;

import com.bramerel.filebrowser.filemanagers.preference.EnumPreferences;

/**
 * Something that hands out the app's named preferences, as a Context does.
 */
public interface PreferenceProvider {

    EnumPreferences getSharedPreferences(String name, int mode);
}
