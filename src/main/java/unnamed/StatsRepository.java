/*
 * Contract for resolving package names, querying stats and events over a time range, and toggling
 * enablement.
 */
package unnamed;

public interface StatsRepository {

    String resolveName(String packageName);

    ItemStore queryStats(int intervalType, long beginTime, long endTime);

    ItemStore queryEvents(long beginTime, long endTime);

    void setEnabled(boolean enabled);
}
