/*
 * Both queries take begin and end times as longs; the stats query also takes an interval type.
 */
package unnamed;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;

import java.util.List;

/**
 * Abstracts the UsageStatsManager queries.
 */
public interface UsageStatsSource {
    List<UsageStats> queryUsageStats2(int intervalType, long beginTime, long endTime);
    UsageEvents queryEvents2(long beginTime, long endTime);
}
