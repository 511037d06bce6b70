/*
 * Forwards event and usage-stats queries to the system usage stats service, taking the service
 * from the provider's context on the first query and reusing it afterwards.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * This class queries usage state through the lazily obtained UsageStatsManager.
 */

public class UsageStatsWrapper implements UsageStatsSource {

  private UsageStatsManager usageStatsManager;
  private ContextProvider cp;

  public UsageStatsWrapper(ContextProvider cp) {
    this.cp = cp;
  }


  /**
   * Needs API level 21; TargetApi only silences lint, so callers must check the version before
   * calling.
   */
  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public UsageEvents queryEvents2(long beginTime, long endTime) {
    return getUsageStatsManager().queryEvents(beginTime, endTime);
  }

  @Override
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public List<UsageStats> queryUsageStats2(int intervalType, long beginTime, long endTime) {
    return getUsageStatsManager().queryUsageStats(intervalType, beginTime, endTime);
  }


  /**
   * If getSystemService returns null, the field stays null and the next call asks again.
   */
  @SuppressLint("InlinedApi")
  private UsageStatsManager getUsageStatsManager() {
    if (usageStatsManager == null) {
      usageStatsManager = (UsageStatsManager) cp.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
    }
    return usageStatsManager;
  }

}
