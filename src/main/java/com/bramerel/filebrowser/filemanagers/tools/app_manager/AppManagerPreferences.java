/*
 * Shows the app manager preference screen and keeps the view-type list preference's label and
 * selected index in step with the stored app_manager_view_type value.
 */
package com.bramerel.filebrowser.filemanagers.tools.app_manager;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.preference.EnumPreferences;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.preference.ListLabelPreference;

public class AppManagerPreferences extends PreferenceActivity {

    private ListLabelPreference viewTypePreference;
    private EnumPreferences preferences;

    /**
     * Reads the stored view type, falling back to FileManagerSettings.appManagerViewType, and
     * pushes both its label and its ordinal into the list preference.
     */
    private void refreshViewType() {
        viewTypePreference.setLabel(ListLabelPreference.getLabel(this, preferences.getEnum("app_manager_view_type", FileManagerSettings.ViewType.valueOf(FileManagerSettings.appManagerViewType.name())).name()));
        viewTypePreference.setSelectedIndex(preferences.getEnum("app_manager_view_type", FileManagerSettings.appManagerViewType).ordinal());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.app_manager_preferences);
        preferences = FileManagerSettings.getPreferences();
        viewTypePreference = (ListLabelPreference) findPreference("pref_listpref_app_manager_view_type");
        // preferences and viewTypePreference must be assigned, and the XML loaded, before this
        // call, or it has nothing to update.
        refreshViewType();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing again on resume shows a value changed while this screen was in the
        // background.
        refreshViewType();
    }

}
