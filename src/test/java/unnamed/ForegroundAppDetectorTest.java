/*
 * Checks ForegroundAppDetector and UsageStatsWrapper against Robolectric's shadow system services.
 * The test fills the shadow ActivityManager with processes, toggles the shadow PowerManager's
 * interactive flag and adds an event to the shadow UsageStatsManager. It then reads the results
 * back through one ContextProvider.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Job 4: the foreground app comes from the running processes while the screen is on and the
 * device interactive; the usage events come from the UsageStatsManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundAppDetectorTest {

  private final Application context = RuntimeEnvironment.getApplication();

  @Test
  public void findsTheTopAppAndReadsUsageEvents() {
    // A cached process that must not be picked, even though it comes first in the list.
    RunningAppProcessInfo background = process("com.example.back", RunningAppProcessInfo.IMPORTANCE_CACHED, 2);
    // The expected result below lacks the :remote suffix, so the detector reports the part of the
    // process name before it.
    RunningAppProcessInfo top = process("com.example.top:remote", RunningAppProcessInfo.IMPORTANCE_FOREGROUND, 2);
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    shadowOf(activityManager).setProcesses(Arrays.asList(background, top));
    PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    shadowOf(power).setIsInteractive(true);
    ContextProvider provider = new ContextProvider(context);
    ForegroundAppDetector detector = new ForegroundAppDetector(provider);

    assertEquals("com.example.top", detector.getForegroundApp(1));
    // With an argument of 0 the detector returns null, even though the same foreground process is
    // present.
    assertNull(detector.getForegroundApp(0));
    shadowOf(power).setIsInteractive(false);
    // Once the device is not interactive, the same processes give null.
    assertNull(detector.getForegroundApp(1));

    UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
        .setPackage("com.example.top").setTimeStamp(1000L)
        .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
    // The query window of 0 to 2000 ms covers the event's timestamp of 1000.
    UsageEvents events = new UsageStatsWrapper(provider).queryEvents2(0L, 2000L);
    UsageEvents.Event event = new UsageEvents.Event();
    assertTrue(events.getNextEvent(event));
    assertEquals("com.example.top", event.getPackageName());
  }

  private static RunningAppProcessInfo process(String name, int importance, int state) {
    RunningAppProcessInfo info = new RunningAppProcessInfo();
    info.processName = name;
    info.importance = importance;
    info.importanceReasonCode = RunningAppProcessInfo.REASON_UNKNOWN;
    // processState is not a public field, so it is set by reflection.
    ReflectionHelpers.setField(info, "processState", state);
    return info;
  }
}
