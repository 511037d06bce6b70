/*
 * Each test launches the main activity through Robolectric with a launcher-style intent. It then
 * lets background work finish by alternating main-looper idling with real sleeps, and checks the
 * result through fragments found by tag or type. Shared preferences are written through the
 * application context before a launch to steer which start-up dialog appears. They are read or
 * changed again between two launches to prove that a dialog does not return once it has been
 * dismissed or rated.
 */
package com.bramerel.filebrowser.filemanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.gui.activities.FAQWebViewActivity;
import com.bramerel.filebrowser.filemanagers.gui.drawer.NavigationDrawer;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import unnamed.BaseDialogFragment;
import unnamed.DialogCallback;
import unnamed.HomeFragment;
import unnamed.SearchConfig;
import unnamed.ShortcutAdapter;

/**
 * The main screen as the launcher opens it: home, back to exit, home's shortcut groups and the
 * start-up dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {

  /**
   * This is the same application context the activity uses, so preferences written through it are
   * seen at the next start.
   */
  private final Context context = RuntimeEnvironment.getApplication();

  private static MainActivity2 start() {
    Intent intent = new Intent(Intent.ACTION_MAIN)
        .setClassName(RuntimeEnvironment.getApplication(), MainActivity2.class.getName());
    // setup runs create, start, postCreate, resume and visible in order.
    return Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
  }

  /** Lets background tasks and loaders finish. */
  private static void settle() throws InterruptedException {
    // Forty rounds of 25 ms give background threads about a second of real time to post their
    // results, and each idle runs what they posted.
    for (int i = 0; i < 40; i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(25);
    }
  }

  private static HomeFragment home(MainActivity2 activity) {
    // Returns the first HomeFragment among the attached fragments, or null when home is not shown.
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f instanceof HomeFragment) {
        return (HomeFragment) f;
      }
    }
    return null;
  }

  @Test
  public void opensHomeAndExitsOnSecondBack() throws Exception {
    MainActivity2 activity = start();
    settle();
    Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
    assertNotNull(activity.getSupportActionBar());
    assertNotNull(activity.findViewById(R.id.left_drawer));
    assertNotNull("home not shown", home(activity));
    assertEquals("Home", toolbar.getTitle().toString());
    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    // Both presses are handled, but only the second finishes the activity: the first back must not
    // exit.
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    assertFalse(activity.isFinishing());
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void toolbarShowsTheFolderAndTheAppManagerTitles() throws Exception {
    // Storage access is granted first so the panel can list the folder.
    new FilePanelTest().grant();
    MainActivity2 activity = FilePanelTest.viewFolder(FilePanelTest.storageFolder("docs"));
    Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
    FilePanelTest.await(() -> FilePanelTest.panel(activity));
    assertEquals("docs", toolbar.getTitle().toString());

    ((NavigationDrawer) activity.findViewById(R.id.nav_view)).openAppManager(activity);
    settle();
    assertEquals(activity.getString(R.string.app_manager_label), toolbar.getTitle().toString());
  }

  @Test
  public void homeListsABookmarkedFolderInFavourites() throws Exception {
    new FilePanelTest().grant();
    FilePanelTest.storageFolder("Projects");
    // The bookmark is made from the folder panel's menu; the fresh start below must read it back
    // into home's favourites list.
    FilePanelTest.openFromHome(FilePanelTest.startMain(), "Projects")
        .onOptionsItemSelected(new RoboMenuItem(R.id.menu_bookmark));

    MainActivity2 activity = start();
    settle();
    View favorites = home(activity).getView().findViewById(R.id.favorites);
    RecyclerView list = favorites.findViewById(R.id.list_shortcuts);
    boolean found = false;
    for (SearchConfig item : ((ShortcutAdapter) list.getAdapter()).getItems()) {
      found |= "Projects".equals(item.getLabelName());
    }
    assertTrue("bookmark not on home", found);
  }

  @Test
  public void ignoredNewVersionIsNotOfferedAgain() throws Exception {
    // The flag is stored before launch, so the first start finds an update and shows the
    // NewVersion dialog.
    context.getSharedPreferences("app_version_preference", Context.MODE_PRIVATE).edit()
        .putBoolean("app_update_available", true).commit();
    MainActivity2 activity = start();
    settle();
    BaseDialogFragment dialog = (BaseDialogFragment)
        activity.getSupportFragmentManager().findFragmentByTag("NewVersion");
    assertNotNull("new version dialog not shown", dialog);
    // The negative button must store ignore_version_update as true.
    dialog.onButtonClicked(DialogCallback.ButtonType.Negative);
    assertTrue(context.getSharedPreferences("app_version_preference", Context.MODE_PRIVATE)
        .getBoolean("ignore_version_update", false));
    // Clearing the last notification time keeps timing from hiding the dialog, so its absence at
    // the next start rests on the ignore flag alone.
    context.getSharedPreferences("app_version_preference", Context.MODE_PRIVATE).edit()
        .remove("last_app_update_app_notification_time").commit();

    MainActivity2 again = start();
    settle();
    assertNull(again.getSupportFragmentManager().findFragmentByTag("NewVersion"));
  }

  @Test
  public void rateDialogShowsFromTheFifthLaunchUntilRated() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
    // The stored launch counter starts at 4, so this start counts as the fifth.
    FileManagerSettings.preferences.edit().putInt("counter_pref", 4).commit();
    MainActivity2 activity = start();
    settle();
    assertNotNull("rate dialog not shown on the fifth launch",
        activity.getSupportFragmentManager().findFragmentByTag("RateTheAppSmiley"));

    // The rating state is stored as its enum ordinal; once OK is stored, the next start shows no
    // rate dialog.
    context.getSharedPreferences("firststart", Context.MODE_PRIVATE).edit()
        .putInt("rate_app_user_preference", FileUtils.RatingState.OK.ordinal()).commit();
    MainActivity2 again = start();
    settle();
    assertNull(again.getSupportFragmentManager().findFragmentByTag("RateTheAppSmiley"));
  }

  @Test
  public void upgradeShowsWhatsNewOnceAndDrawerHelpOpensTheFaq() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE_PERMISSIONS);
    // A stored version code of 1 makes this start look like an upgrade, so WhatsNew appears.
    context.getSharedPreferences("firststart", Context.MODE_PRIVATE).edit()
        .putInt("current_version_code", 1).commit();
    MainActivity2 activity = start();
    settle();
    BaseDialogFragment whatsNew = (BaseDialogFragment)
        activity.getSupportFragmentManager().findFragmentByTag("WhatsNew");
    assertNotNull("what's new not shown after an upgrade", whatsNew);
    whatsNew.onButtonClicked(DialogCallback.ButtonType.Positive);
    settle();
    // After the positive button, a fresh start must not show WhatsNew again.
    assertNull(start().getSupportFragmentManager().findFragmentByTag("WhatsNew"));

    NavigationDrawer drawer = activity.findViewById(R.id.nav_view);
    // The drawer's menu item with id 4 must start FAQWebViewActivity.
    drawer.getMenu().performIdentifierAction(4, 0);
    assertEquals(FAQWebViewActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void storagePermissionIsAskedAndARefusalShowsTheRationale() throws Exception {
    MainActivity2 activity = start();
    settle();
    // No permission is granted in this test, so the start must request storage access; request
    // code 134 ties that request to the result handed back below.
    assertEquals(134, shadowOf(activity).getLastRequestedPermission().requestCode);
    int[] refused = new int[Permissions.STORAGE_PERMISSIONS.length];
    java.util.Arrays.fill(refused, android.content.pm.PackageManager.PERMISSION_DENIED);

    // Every storage permission refused must bring up the PermissionRational dialog.
    activity.onRequestPermissionsResult(134, Permissions.STORAGE_PERMISSIONS, refused);
    settle();
    assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PermissionRational"));
  }
}
