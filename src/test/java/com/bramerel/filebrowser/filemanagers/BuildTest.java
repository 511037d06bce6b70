package com.bramerel.filebrowser.filemanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resource link: the manifest's launcher and the app's and libraries' resources load. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

  @Test
  public void manifestAndLinkedResourcesLoad() {
    Application app = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
    assertEquals("com.bramerel.filebrowser.filemanagers.gui.activities.LauncherActivity",
        launcher.activityInfo.name);
    app.setTheme(R.style.AppTheme);
    TypedValue value = new TypedValue();
    // colorPrimary comes from the Material AAR's resources, linked into the same package.
    app.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, value, true);
    assertNotEquals(0, value.data);
  }
}
