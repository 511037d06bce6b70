package unnamed;

/**
 * Data usage providers of NetworkUsageProvider, best first: xt_qtaguid, NetworkStatsManager,
 * uid_stat, per-interface totals, TrafficStats totals.
 */
final class NetworkTypes {

    static final int[] PROVIDER_ORDER = {4, 3, 2, 1, 0};

    private NetworkTypes() {
    }
}
