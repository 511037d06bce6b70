package com.bramerel.filebrowser.filemanagers;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, with Robolectric as the host: launches the manifest's launcher activity,
 * follows each activity that it starts and writes a picture of each screen to target/screens.
 * Run it with the README's start command; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

  @Test
  public void start() throws Exception {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
        .resolveActivity(intent, 0);
    intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
    freshInstall();
    File dir = new File("target/screens");
    dir.mkdirs();
    for (int screen = 1; intent != null && screen <= 8; screen++) {
      Class<? extends Activity> type;
      try {
        type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      } catch (ClassNotFoundException e) {
        // The README lists the first-commit files that the build leaves out so far.
        System.out.println("screen " + screen + ": " + e.getMessage() + " is not built yet");
        return;
      }
      ActivityController<? extends Activity> controller =
          Robolectric.buildActivity(type, intent).setup();
      ShadowLooper.idleMainLooper();
      Activity activity = controller.get();
      File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
      save(activity.getWindow().getDecorView(), png);
      System.out.println("screen " + screen + ": " + type.getName() + " -> " + png);
      intent = nextScreen(activity);
    }
  }

  /**
   * As on a new device: a mounted storage volume at a device-like path (Robolectric's own lies under
   * "external-cache", which the default search excludes skip), usage access not granted yet, with the
   * system screen that grants it, so that onboarding comes after consent.
   */
  private static void freshInstall() throws Exception {
    ShadowEnvironment.setExternalStorageDirectory(
        Files.createDirectories(Files.createTempDirectory("device").resolve("sdcard")));
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Context context = RuntimeEnvironment.getApplication();
    ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
        AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
    ComponentName settings = new ComponentName("com.android.settings", "UsageAccessSettings");
    shadowOf(context.getPackageManager()).addActivityIfNotPresent(settings);
    shadowOf(context.getPackageManager()).addIntentFilterForActivity(settings,
        new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS));
  }

  /**
   * Waits for the activity to start another screen (start-up work runs in the background); where
   * a screen waits for the user, taps its button that goes on, as a person would.
   */
  private static Intent nextScreen(Activity activity) throws InterruptedException {
    for (int i = 0; i < 400; i++) {
      if (i % 40 == 39) {
        Button button = goOnButton(activity.getWindow().getDecorView());
        if (button == null) {
          return null;
        }
        System.out.println("  tap \"" + button.getText() + "\"");
        button.performClick();
      }
      ShadowLooper.idleMainLooper();
      Intent next;
      while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
        if (next.getComponent() != null) {
          return next;
        }
      }
      Thread.sleep(50);
    }
    return null;
  }

  private static Button goOnButton(View view) {
    Button found = null;
    if (view instanceof Button && view.isShown() && view.isEnabled()) {
      found = (Button) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        Button child = goOnButton(((ViewGroup) view).getChildAt(i));
        if (child != null && (found == null || GO_ON.matcher(child.getText()).find())) {
          found = child;
        }
      }
    }
    return found;
  }

  private static final Pattern GO_ON =
      Pattern.compile("(?i)continue|not now|next|accept|agree|allow|done|start|ok");

  private static void save(View view, File png) throws Exception {
    int width = Math.max(view.getWidth(), 1), height = Math.max(view.getHeight(), 1);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
