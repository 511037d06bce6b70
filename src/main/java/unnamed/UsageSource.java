package unnamed;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;

import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;

import java.util.ArrayList;
import java.util.List;

/** Source of usage data */
public interface UsageSource extends DataSource {
    /** Returns true if we have usage access */
    boolean hasUsageAccess();

    /** Returns a list of app versions */
    ArrayList<AppVersion> getAppVersions();

    /** Returns start of usage time window */
    long getStartTime();

    /** Returns end of usage time window  */
    long getEndTime();

    /** Returns a list of usage events */
    List<UsageEvents.Event> getEvents();

    /** Returns a list of usage stats */
    List<UsageStats> getUsageStats();
}
