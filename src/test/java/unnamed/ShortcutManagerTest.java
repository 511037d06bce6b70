package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The shortcut store (SQLite table shortcut_manager): bookmarks and recents written and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutManagerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void bookmarkIsStoredFoundAndDeletedWithBroadcast() throws Exception {
    File dir = tmp.newFolder("Holiday");
    Uri uri = Uri.fromFile(dir);
    LocationShortcut bookmark = new LocationShortcut(uri);
    bookmark.addCategory(SearchConfig.SearchType.NAV_BOOKMARK);
    bookmark.setLabelName("Holiday");
    long id = ShortcutManager.insertAndSetId(bookmark,
        DatabaseHelper.getInstance().getWritableDatabase(), false);
    assertTrue(id >= 0);
    assertEquals(id, bookmark.getDatabaseId());

    CloudAccount found = ShortcutManager.getFavoriteByUri(uri);
    assertNotNull(found);
    assertEquals("Holiday", found.getLabelName());
    assertEquals(id, found.getDatabaseId());
    assertTrue(found.hasCategory(SearchConfig.SearchType.NAV_BOOKMARK));

    assertEquals(1, ShortcutManager.deleteShortcut(found,
        DatabaseHelper.getInstance().getWritableDatabase()));
    assertNull(ShortcutManager.getFavoriteByUri(uri));
    Intent sent = null;
    for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
      if (ShortcutManager.deletedAction.equals(i.getAction())) {
        sent = i;
      }
    }
    assertNotNull("no deleted broadcast", sent);
    assertEquals(uri.toString(), sent.getStringExtra(ShortcutManager.uriExtra));
  }

  @Test
  public void openingAFileTwiceLeavesOneRecent() throws Exception {
    File file = tmp.newFile("notes.txt");
    Uri uri = Uri.fromFile(file);
    FileManagerSettings.preferences.edit().putBoolean("show_recents", true).commit();
    OpenUtils.addRecentItem("notes.txt", MimeType.parse("text/plain"), uri);
    OpenUtils.addRecentItem("notes.txt", MimeType.parse("text/plain"), uri);
    List<RecentShortcut> recents = ShortcutManager.getRecentsByUri(uri);
    assertEquals(1, recents.size());
    assertEquals("notes.txt", recents.get(0).getLabelName());
  }

  @Test
  public void timestampUpdateAndFilteredDeleteReportTheRowsTheyTouched() throws Exception {
    Uri first = Uri.fromFile(tmp.newFolder("one"));
    Uri second = Uri.fromFile(tmp.newFolder("two"));
    List<SearchConfig> both = new java.util.ArrayList<>();
    for (Uri uri : new Uri[] {first, second}) {
      LocationShortcut bookmark = new LocationShortcut(uri);
      bookmark.addCategory(SearchConfig.SearchType.NAV_BOOKMARK);
      ShortcutManager.insertAndSetId(bookmark, DatabaseHelper.getInstance().getWritableDatabase(), false);
      bookmark.setTimeStamp(1234L);
      both.add(bookmark);
    }
    assertEquals(2, ShortcutManager.updateTimestamps(both,
        DatabaseHelper.getInstance().getWritableDatabase()));
    assertEquals(1234L, ShortcutManager.getFavoriteByUri(second).getTimeStamp());

    assertEquals(1, ShortcutManager.delete(new UriShortcutFilter(first)));
    assertNull(ShortcutManager.getFavoriteByUri(first));
    assertNotNull(ShortcutManager.getFavoriteByUri(second));
  }
}
