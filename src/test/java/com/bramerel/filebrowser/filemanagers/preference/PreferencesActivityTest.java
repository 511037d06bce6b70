/*
 * Opens PreferencesActivity and calls preference change listeners directly, as the framework would
 * on a user's choice, then reads FileManagerSettings to see what was stored. Choosing view type
 * "1" must store the second ViewType constant and show its name as the summary. Unchecking recents
 * must store false and remove the recent item that was added first.
 */
package com.bramerel.filebrowser.filemanagers.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.MimeType;
import unnamed.ShortcutManager;

/**
 * The settings screen: its list preferences write the enum settings that the file panels read, and
 * turning recents off clears them.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void viewTypeChoiceIsStoredAndShown() {
    PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    ListPreference viewType = (ListPreference) activity.findPreference("pref_listpref_view_type");
    // A true return means the listener accepted the new value.
    assertTrue(viewType.getOnPreferenceChangeListener().onPreferenceChange(viewType, "1"));
    // The first constant is the fallback, so the test passes only if the second constant was
    // actually stored.
    FileManagerSettings.ViewType stored = FileManagerSettings.getPreferences()
        .getEnum("view_type", FileManagerSettings.ViewType.values()[0]);
    assertEquals(FileManagerSettings.ViewType.values()[1], stored);
    assertEquals(stored.name(), viewType.getSummary().toString());
  }

  @Test
  public void turningRecentsOffDeletesThem() throws Exception {
    Uri uri = Uri.fromFile(tmp.newFile("a.txt"));
    // Recents are stored as on before the item is added, so the later change goes from on to off.
    FileManagerSettings.preferences.edit().putBoolean("show_recents", true).commit();
    OpenUtils.addRecentItem("a.txt", MimeType.parse("text/plain"), uri);
    assertEquals(1, ShortcutManager.getRecentsByUri(uri).size());
    PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    CheckBoxPreference recents = (CheckBoxPreference) activity.findPreference("pref_cb_show_recent_items");
    assertTrue(recents.getOnPreferenceChangeListener().onPreferenceChange(recents, false));
    // Idling lets any removal posted to the main looper finish before the checks.
    ShadowLooper.idleMainLooper();
    assertFalse(FileManagerSettings.preferences.getBoolean("show_recents", true));
    assertEquals(0, ShortcutManager.getRecentsByUri(uri).size());
  }
}
