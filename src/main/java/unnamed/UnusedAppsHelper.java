package unnamed;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.icu.text.MeasureFormat;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.tools.app_manager.AppInfo;
import com.bramerel.filebrowser.filemanagers.tools.app_manager.BackupAppsScanJob;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Finds the installed apps not used within the unused period, from the usage-access statistics,
 * and decides when the home screen's unused-apps card may show again after a dismissal.
 */
public class UnusedAppsHelper implements Serializable {

    /** Apps unused for this many days count as unused. */
    public static final int UNUSED_DAYS = 30;
    /** A dismissed card stays hidden this many days. */
    public static final int DISMISS_DAYS = 7;

    private int unusedCount;
    private ArrayList<AppInfo> installedApps = new ArrayList<>();

    public boolean shouldShowUnusedApps(long lastDismissTime) {
        return System.currentTimeMillis() - lastDismissTime >= TimeUnit.DAYS.toMillis(DISMISS_DAYS);
    }

    /**
     * Sets each installed app's last use and returns the user apps not used within the period,
     * least recently used first.
     */
    public List<AppInfo> findUnusedApps(BackupAppsScanJob.ScanResult result) {
        resolve(result);
        long limit = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(UNUSED_DAYS);
        List<AppInfo> unused = new ArrayList<>();
        for (AppInfo app : installedApps) {
            if (!app.isSystem() && app.getLastUsed() < limit) {
                unused.add(app);
            }
        }
        java.util.Collections.sort(unused, (a, b) -> Long.compare(a.getLastUsed(), b.getLastUsed()));
        unusedCount = unused.size();
        return unused;
    }

    /** Fills in the last use of the result's installed apps and counts the unused ones. */
    public UnusedAppsHelper resolve(BackupAppsScanJob.ScanResult result) {
        installedApps = result.getInstalledApps();
        Map<String, UsageStats> stats = queryUsage(ASTRO.getInstance());
        long limit = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(UNUSED_DAYS);
        int count = 0;
        for (AppInfo app : installedApps) {
            UsageStats usage = stats.get(app.getPackageName());
            app.setLastUsed(usage == null ? 0 : usage.getLastTimeUsed());
            if (!app.isSystem() && app.getLastUsed() < limit) {
                count++;
            }
        }
        unusedCount = count;
        return this;
    }

    private static Map<String, UsageStats> queryUsage(Context context) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        return manager.queryAndAggregateUsageStats(now - TimeUnit.DAYS.toMillis(UNUSED_DAYS * 2), now);
    }

    public ArrayList<AppInfo> getInstalledApps() {
        return installedApps;
    }

    public int getUnusedCount() {
        return unusedCount;
    }

    public String getUnusedAppCount() {
        return String.valueOf(unusedCount);
    }

    /** The unused period in words, e.g. "30 days". */
    public String getUnusedPeriod() {
        return MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.WIDE)
                .format(new Measure(UNUSED_DAYS, MeasureUnit.DAY));
    }
}
