/*
 * Samples per-app and per-interface network byte counters on a timer, and turns the growth since
 * the previous sample into stored usage entities. Listener callbacks and timer ticks post messages
 * that handleMessage turns into update calls. Each update builds a fresh SyncRecord and compares
 * it with the held baseline in currentSnapshot, either through the delta path (computeDeltas, then
 * saveSnapshotEntities) or through handleSnapshot on the first pass or when the counter level
 * changes. The baseline is replaced after each write and persisted through StatsPersister.
 * entityCache accumulates the byte counts per entity until a new snapshot is saved.
 * performFullUpdate restores the persisted baseline before its first update, then starts the
 * repeating timer and the listeners unless the engine is paused.
 */
package unnamed;

import android.os.Build;
import android.os.Message;
import android.os.SystemClock;

import com.lorsatia.tbird.core.engine.persistentStore.entities.AppVersion;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.NetworkType;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageEntity;
import com.lorsatia.tbird.core.engine.persistentStore.entities.UsageType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Process-wide singleton engine component; the base class delivers messages to handleMessage, and
 * the synchronized accessors below share the instance lock with initialize and destroy.
 */
public class DataUsageEngine extends EngineComponent {
    /**
     * Cleared in destroy, so the next getInstance call builds a new engine with an empty baseline
     * and cache.
     */
    private static DataUsageEngine instance;

    /**
     * Posts a timer refresh only when the config version differs from the one the current timer
     * was built for, so unrelated config changes leave the timer running.
     */
    private final CallbackBase networkListener = new CallbackBase() {
        @Override
        public void onDataChanged() {
            if (getConfigVersion() != lastUpdateKey) {
                sendMessage(MESSAGE_REFRESH_TIMER);
            }
        }

        @Override
        public void onSelectionChanged() {
            if (getConfigVersion() != lastUpdateKey) {
                sendMessage(MESSAGE_REFRESH_TIMER);
            }
        }
    };

    /**
     * Every callback here posts a message that handleMessage routes to startUpdate, so confirming,
     * dismissing or showing progress each forces a full update(true) pass.
     */
    private final ProgressCallback tetherListener = new ProgressCallback() {
        @Override
        public void onConfirm() {
            sendMessage(MESSAGE_UPDATE);
        }

        @Override
        public void onDismissed() {
            sendMessage(MESSAGE_ON_TETHER_DISABLED);
            NetworkState networkState = (NetworkState) getContextProvider().getService(SERVICE_ID_NETWORK_STATE);
            String usbMessage = "USB tether enabled: " + networkState.isUsbTethering() + ". Interface: " + networkState.getUsbInterface();
            String wifiMessage = "Wifi tether enabled: " + networkState.isWifiTethering() + ". Interface: " + networkState.getWifiInterface();
        }

        @Override
        public void setProgressVisible(boolean visible) {
            sendMessage(MESSAGE_ON_TETHER_ENABLED);
        }
    };

    /**
     * A Wi-Fi connection change posts MESSAGE_RESET_COUNTERS, which handleAttributionUpdate turns
     * into a baseline rebuild only under network-stats-only attribution, followed by a timer
     * refresh.
     */
    private final WifiCallback wifiListener = new WifiCallback() {
        @Override
        public void onConnectionChanged() {
            sendMessage(MESSAGE_RESET_COUNTERS);
        }

        @Override
        public void onWifiReset() {}
    };

    private AppVersionProvider appVersionStore;
    private StatsRepository counterSource;
    /**
     * Config version the running timer's interval was chosen from; refreshTimer updates it only
     * after it has replaced the timer.
     */
    private int lastUpdateKey;
    private UpdateTimer updateTimer;
    private UpdateTask updateTask;
    /**
     * Keyed by formatEntityKey. handleNewSnapshot and resetSnapshot empty it, so one entity sums
     * the deltas for its key only between two saved snapshots.
     */
    private Map<String, UsageEntity> entityCache;
    private StatsPersister snapshotManager;
    /**
     * Baseline that every new sample is diffed against; null only briefly inside resetSnapshot.
     */
    private SyncRecord currentSnapshot;
    /**
     * While false, update always takes the handleSnapshot branch; initialize sets it back to
     * false.
     */
    private boolean initialized;
    /**
     * SystemClock.elapsedRealtime of the last pass that wrote entities. Zero means no sample yet,
     * which removes the byte cap in adjustCountersOnReset.
     */
    private long lastSampleTime;
    /**
     * -1 means not yet read from storage; getAttributionType loads it lazily and updateAttribution
     * overwrites it.
     */
    private int attributionType;

    /**
     * Starts with an empty baseline so getCurrentSnapshot is non-null before restoreSnapshot runs.
     */
    private DataUsageEngine() {
        super();
        currentSnapshot = new SyncRecord();
        entityCache = new HashMap<>();
        attributionType = -1;
    }

    /**
     * Synchronized on the class, the same lock destroy takes to clear the instance, so a new
     * engine is created at most once per lifetime.
     */
    public static synchronized DataUsageEngine getInstance() {
        if (instance == null) {
            instance = new DataUsageEngine();
        }

        return instance;
    }

    @Override
    public synchronized void initialize(ContextProvider contextProvider) throws EngineException {
        super.initialize(contextProvider);

        counterSource = null;
        entityCache = new HashMap<>();
        lastUpdateKey = ((ConfigSource) getService(SERVICE_ID_CONFIG)).getConfigVersion();
        snapshotManager = null;
        initialized = false;
    }

    @Override
    public void destroy() {
        synchronized (this) {
            if (isStarted()) {
                unregisterListeners();
                recordHealthCheckTime();
                updateTimer = null;
                updateTask = null;
            }
        }

        super.destroy();
        synchronized (DataUsageEngine.class) {
            instance = null;
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        boolean handled = super.handleMessage(msg);
        if (!handled) {
            handled = true;

            switch (msg.what) {
                case MESSAGE_STOP:
                    stopUpdate();
                    break;
                case MESSAGE_REFRESH_TIMER:
                    refreshTimer();
                    break;
                case MESSAGE_UPDATE:
                case MESSAGE_REFRESH_NETWORK_STATES:
                case MESSAGE_ON_TETHER_ENABLED:
                case MESSAGE_ON_TETHER_DISABLED:
                    startUpdate();
                    break;
                case MESSAGE_RESET_COUNTERS:
                case MESSAGE_ON_ATTRIBUTION_CHANGED:
                    handleAttributionUpdate();
                    break;
                case MESSAGE_SET_NETWORK_POLLING_FORCED:
                    updateForceNetworkPolling();
                    break;
                case MESSAGE_UPDATE_FULL:
                    performFullUpdate();
                    break;
                default: {
                    handled = false;
                    String message = "We shouldn't be here! Unexpected message: " + msg.what;
                    break;
                }
            }
        }

        return handled;
    }

    /**
     * Built lazily and rebuilt after initialize nulls it.
     */
    public StatsRepository getCounterSource() {
        if (counterSource == null) {
            counterSource = new NetworkUsageProvider(getContextProvider());
        }

        return counterSource;
    }

    /**
     * Persists the held baseline through the snapshot manager, the same write as
     * saveCurrentSnapshot.
     */
    public void saveSnapshot() {
        StatsPersister snapshotMgr = getSnapshotManager();
        StatsLookup statsLookup = getStatsLookup();
        snapshotMgr.save(getCurrentSnapshot());
    }

    public void saveCurrentSnapshot() {
        StatsPersister snapshotMgr = getSnapshotManager();
        SyncRecord snapshot = getCurrentSnapshot();
        snapshotMgr.save(snapshot);
    }

    /**
     * Wall-clock time used for snapshot timestamps and as the end of the app-counter query window.
     */
    public long getNowMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The order matters: the persisted baseline is restored first so the forced update diffs
     * against saved counters, not against the empty constructor record. Timers and listeners start
     * only when not paused; the context state is set to 4 in both cases.
     */
    private void performFullUpdate() {
        restoreSnapshot();
        update(true);
        recordStartTime();
        if (!isPaused()) {
            startTimers();
            registerListeners();
        }

        getContextProvider().setState((byte) 4);
    }

    private void restoreSnapshot() {
        // Replaces the baseline with whatever the persister synchronises from the stats lookup.
        setCurrentSnapshot(getSnapshotManager().sync(getStatsLookup()));
    }

    private void recordStartTime() {
        StatsLookup lookup = getStatsLookup();
        long startTime = getContextProvider().getStartTime();
        lookup.putString(KEY_ENGINE_START_TIME, String.valueOf(startTime));
    }

    /**
     * updateTask must be assigned before createUpdateTimer, which schedules it. Each start makes a
     * new task.
     */
    private void startTimers() {
        updateTask = new UpdateTask(getContext(), 1);
        updateTimer = createUpdateTimer(getConfigVersion());
        if (updateTimer != null) {
            getTimerService().startTimer(updateTimer, true);
        }
    }

    /**
     * Null-checked because destroy calls this while tearing down.
     */
    private void recordHealthCheckTime() {
        StatsLookup lookup = getStatsLookup();
        if (lookup != null) {
            lookup.putString(KEY_ENGINE_HEALTH_CHECK_TIME, String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Returns 0 when no time was ever stored, which makes shouldUpdate treat the health check as
     * earlier than now.
     */
    private long getHealthCheckTime() {
        StatsLookup lookup = getStatsLookup();
        long healthCheckTime = lookup.getLong(KEY_ENGINE_HEALTH_CHECK_TIME, 0L);
        return healthCheckTime;
    }

    /**
     * Config version 1 selects a 15-second interval and any other value selects one hour; the
     * first run is one second after scheduling. Returns null without a timer service, and callers
     * then skip starting a timer.
     */
    private UpdateTimer createUpdateTimer(int configVersion) {
        TimerService timerService = null;
        timerService = getTimerService();
        if (timerService == null) {
            return null;
        }

        long interval = 0;
        if (configVersion == 1) {
            interval = FIFTEEN_SECONDS;
        } else {
            interval = ONE_HOUR;
        }

        String message = "createRegularUpdateTimer with interval: " + interval;
        return timerService.scheduleRepeating(updateTask, ONE_SECOND, interval);
    }

    /**
     * Counter type 1 is used before Android P and 0 from P on; the same choice recurs in
     * handleSnapshot. Start and end are passed as 0.
     */
    private ItemStore queryInterfaceCounters() {
        long startTime = 0;
        long endTime = 0;
        ItemStore interfaceDataUsageCounters = null;

        int counterType = !isAndroidPOrLater() ? 1 : 0;
        interfaceDataUsageCounters = getCounterSource().queryStats(counterType, startTime, endTime);
        String message = "queryInterfaceCounters. interfaceDataUsageCounters: " + interfaceDataUsageCounters;
        return interfaceDataUsageCounters;
    }

    /**
     * Each service is optional; a missing one is skipped and its listener is never attached.
     */
    private void registerListeners() {
        DataSourceAdapter configSource = null;
        DataSourceAdapter networkState = null;
        DataSourceAdapter wifiService = null;

        configSource = (ConfigSource) getService(SERVICE_ID_CONFIG);
        networkState = (NetworkState) getService(SERVICE_ID_NETWORK_STATE);
        wifiService = (WifiService) getService(SERVICE_ID_WIFI);
        if (configSource != null) {
            configSource.addListener(networkListener);
        }

        if (networkState != null) {
            networkState.addListener(tetherListener);
        }

        if (wifiService != null) {
            wifiService.addListener(wifiListener);
        }
    }

    /**
     * Mirrors registerListeners for the same three services, skipping any that are absent.
     */
    private void unregisterListeners() {
        DataSourceAdapter configSource = null;
        DataSourceAdapter networkState = null;
        DataSourceAdapter wifiService = null;

        configSource = (ConfigSource) getService(SERVICE_ID_CONFIG);
        networkState = (NetworkState) getService(SERVICE_ID_NETWORK_STATE);
        wifiService = (WifiService) getService(SERVICE_ID_WIFI);
        if (wifiService != null) {
            wifiService.removeListener(wifiListener);
        }

        if (configSource != null) {
            configSource.removeListener(networkListener);
        }

        if (networkState != null) {
            networkState.removeListener(tetherListener);
        }
    }

    /**
     * Acts only when the config version changed: it cancels the old timer, then builds and starts
     * a new one with the matching interval. lastUpdateKey is stored last, so the listeners keep
     * posting until the swap has happened. Without a timer service nothing changes.
     */
    private void refreshTimer() {
        TimerService timerService = null;
        timerService = getTimerService();
        if (timerService == null) {
            return;
        }

        int configVersion = getConfigVersion();
        if (configVersion != lastUpdateKey) {
            UpdateTimer timer = updateTimer;
            if (timer != null) {
                timerService.cancel(timer);
            }

            updateTimer = createUpdateTimer(configVersion);
            if (updateTimer != null) {
                timerService.startTimer(updateTimer, true);
            }

            lastUpdateKey = configVersion;
        }
    }

    /**
     * Static helper with its own provider, independent of the singleton's state. It returns one
     * name per entry of the type-1 query, so repeated names appear more than once.
     */
    public static List<String> getInterfaceNames(ContextProvider context) {
        List<String> interfaces = new ArrayList<>();
        StatsRepository source = new NetworkUsageProvider(context);
        ItemStore counters = source.queryStats(1, 0L, 0L);

        for (NetStatsEntry data : counters.getEntries()) {
            interfaces.add(data.getInterfaceName());
        }

        return interfaces;
    }

    /**
     * The window runs from the baseline's timestamp to sampleTime. The result's counter level is
     * passed to updateAttribution, so any sample can persist a new attribution type.
     */
    private ItemStore queryAppCounters(long sampleTime) {
        ItemStore appDataUsageCounters = null;

        long lastSnapshotTime = getLastSnapshotTime();
        appDataUsageCounters = getCounterSource().queryEvents(lastSnapshotTime, sampleTime);
        updateAttribution(appDataUsageCounters.getCounterLevel());

        String message = "queryAppCounters. appDataUsageCounters: " + appDataUsageCounters;
        return appDataUsageCounters;
    }

    /**
     * Only the counter level is compared; a null baseline counts as a change.
     */
    private boolean isSnapshotChanged(SyncRecord snapshot) {
        SyncRecord lastSnapshot = getCurrentSnapshot();

        boolean isCapabilityChanged = lastSnapshot == null || lastSnapshot.getCounterLevel() != snapshot.getCounterLevel();
        return isCapabilityChanged;
    }

    /**
     * Adopts, persists and then empties the entity cache, so the next deltas start new entities
     * instead of adding to the old ones.
     */
    private void handleNewSnapshot(SyncRecord snapshot) {
        setCurrentSnapshot(snapshot);

        StatsPersister snapshotMgr = getSnapshotManager();
        snapshotMgr.save(snapshot);
        clearEntityCache();
    }

    /**
     * Walks the baseline's Mobile and Wifi interface counters and patches whichever side lost
     * bytes, so the later delta is plausible. It returns true only when a baseline entry was
     * changed. Example: baseline 5 GB, current 2 GB, 10 s since the last sample, cap 1,048,576,000
     * bytes; 2 GB exceeds the cap, so the baseline takes the current values and the delta becomes
     * 0.
     */
    private boolean adjustCountersOnReset(ItemStore current) {
        SyncRecord lastSnapshot = getCurrentSnapshot();
        ItemStore lastInterfaceDataUsageCounters = lastSnapshot == null ? null : lastSnapshot.getInterfaceCounters();
        boolean lastInterfaceDataUsageCountersAdjusted = false;
        long elapsedRealtime = SystemClock.elapsedRealtime();

        long lastSampleTime = getLastSampleTime();
        // With no earlier sample the cap is Long.MAX_VALUE, so any lower non-zero reading counts
        // as a reset and is kept as new traffic.
        long theoreticalMaxTotalBytes = lastSampleTime == 0 ? Long.MAX_VALUE : getTheoreticalMaxBytes(elapsedRealtime, lastSampleTime);
        if (lastInterfaceDataUsageCounters != null && current != null && lastInterfaceDataUsageCounters.getEntries() != null) {
            for (NetStatsEntry lastInterfaceDataUsageCounter : lastInterfaceDataUsageCounters.getEntries()) {
                // A cancelled run stops early and reports only the adjustments made so far.
                if (isCancelled()) {
                    break;
                }

                String familyType = getCounterSource().resolveName(lastInterfaceDataUsageCounter.getInterfaceName());
                // Interfaces of other families are never adjusted.
                if (!familyType.equals("Mobile") && !familyType.equals("Wifi")) {
                    continue;
                }

                NetStatsEntry interfaceDataUsageCounter = current.findByKey(lastInterfaceDataUsageCounter.getKey());
                long lastTotalUsage = lastInterfaceDataUsageCounter.getTotal();
                long currentTotalUsage = interfaceDataUsageCounter == null ? 0 : interfaceDataUsageCounter.getTotal();
                if (lastTotalUsage > currentTotalUsage) {
                    // A missing or zero current entry gets a copy of the baseline entry added to
                    // current, so the next delta for it is zero. This case does not set the
                    // returned flag.
                    if (currentTotalUsage == 0) {
                        NetStatsEntry newInterfaceDataUsageCounter = new NetStatsEntry(lastInterfaceDataUsageCounter);
                        current.put(newInterfaceDataUsageCounter);
                    } else {
                        // At or below the cap, the baseline drops to zero and the whole current
                        // value counts as new traffic. Example: baseline 500 MB, current 20 MB,
                        // cap 1,000 MiB; the delta is 20 MB.
                        if (currentTotalUsage <= theoreticalMaxTotalBytes) {
                            lastInterfaceDataUsageCounter.setRxBytes(0L);
                            lastInterfaceDataUsageCounter.setTxBytes(0L);
                        } else {
                            lastInterfaceDataUsageCounter.setRxBytes(interfaceDataUsageCounter.getRx());
                            lastInterfaceDataUsageCounter.setTxBytes(interfaceDataUsageCounter.getTx());
                        }

                        lastInterfaceDataUsageCountersAdjusted = true;
                    }
                }
            }
        }

        String message = "adjustInterfaceCountersIfResetDetected(). lastInterfaceDataUsageCountersAdjusted: " + lastInterfaceDataUsageCountersAdjusted;
        return lastInterfaceDataUsageCountersAdjusted;
    }

    /**
     * Seconds are truncated and a negative gap is clamped to 0. Example: a gap of 2,500 ms gives 2
     * s and a cap of 209,715,200 bytes.
     */
    private long getTheoreticalMaxBytes(long elapsedRealtime, long lastSampleTime) {
        long secondsSinceLastSnapshot = Math.max(0L, elapsedRealtime - lastSampleTime) / 1000L;
        // At most 100 MiB per second
        long theoreticalMaxBytes = 104857600L * secondsSinceLastSnapshot;
        StringFormatter.format("getTheoreticalMaxTotalBytes - secondsSinceLastSnapshot: %d. Theoretical maximum data transmission: %d.",
                secondsSinceLastSnapshot, theoreticalMaxBytes);
        return theoreticalMaxBytes;
    }

    /**
     * updateFromDataSources is true from startUpdate and false from stopUpdate. The delta path
     * runs only after initialization and with an unchanged counter level; otherwise handleSnapshot
     * rebuilds the baseline and marks the engine initialized.
     */
    private void update(boolean updateFromDataSources) {
        boolean currPlanConfigIsNull = false;

        currPlanConfigIsNull = updateNetworkStates();
        SyncRecord currSnapshot = buildSnapshot();
        boolean snapshotChanged = isSnapshotChanged(currSnapshot);
        if (initialized && !snapshotChanged) {
            // Adjust Interface counters in case they reset.
            boolean interfaceDataUsageCounterAdjusted = adjustCountersOnReset(currSnapshot.getInterfaceCounters());
            boolean dayChanged = isDifferentDay(currSnapshot);

            // See if the stored snapshot needs to be replaced.
            boolean updateNetworkStats = updateFromDataSources || interfaceDataUsageCounterAdjusted || dayChanged;
            if (!updateNetworkStats && currPlanConfigIsNull) {
                // we can return early if the planConfig is null
                // and we have no need to update
                return;
            }

            saveSnapshotEntities(currSnapshot, updateNetworkStats);

            if (dayChanged) {
                notifyDayChanged();
            }
        } else {
            handleSnapshot(currSnapshot);
            initialized = true;
        }
    }

    /**
     * Both sides are reduced to the start of their day. With a null baseline, getLastSnapshotTime
     * supplies now, so the current day compares as unchanged.
     */
    private boolean isDifferentDay(SyncRecord currSnapshot) {
        Date currDate = currSnapshot.getDate();
        Date prevDate = new Date(getLastSnapshotTime());

        currDate = TimeUtils.toStartOfDay(currDate);
        prevDate = TimeUtils.toStartOfDay(prevDate);
        return currDate.getTime() != prevDate.getTime();
    }

    /**
     * Refreshes the network service only when no plan config matches the current connection. The
     * returned flag describes the state before that refresh.
     */
    private boolean updateNetworkStates() {
        NetworkState networkService = null;

        networkService = (NetworkState) getService(SERVICE_ID_NETWORK_STATE);
        boolean currPlanConfigIsNull = getNetworkEntity(networkService) == null;
        if (currPlanConfigIsNull) {
            networkService.refresh();
        }

        String message = "updateNetworkStatesIfNecessary. currPlanConfigIsNull: " + currPlanConfigIsNull;
        return currPlanConfigIsNull;
    }

    /**
     * Precondition: the baseline is non-null. Without a baseline plan config it returns an empty
     * store. Otherwise it collects positive app deltas and folds tethered interface deltas into
     * them. Non-tethered interface deltas are only summed. Unless attribution is
     * network-stats-only, the totals feed scaling (before Android P only) and the offset entry.
     */
    private ItemStore computeDeltas(SyncRecord currSnapshot) {
        String interfaceType;

        SyncRecord lastSnapshot = getCurrentSnapshot();
        ItemStore currentAppCounters = currSnapshot.getAppCounters();

        ItemStore lastAppCounters = lastSnapshot.getAppCounters();
        ItemStore currentInterfaceCounters = currSnapshot.getInterfaceCounters();
        ItemStore lastInterfaceCounters = lastSnapshot.getInterfaceCounters();
        ItemStore deltaAppCounters = new ItemStore(currentAppCounters.getCounterLevel());

        PlanConfig planConfig = lastSnapshot.getPlanConfig();
        if (planConfig == null) {
            return deltaAppCounters;
        }

        // The baseline's plan mode picks the single interface type assigned to app counters
        // without an interface name and to tethering entries.
        if (lastSnapshot.getPlanConfig().getPlanModeType().equals("Wifi")) {
            interfaceType = "Wifi";
        } else {
            interfaceType = "Mobile";
        }

        long totalTx = 0;
        long totalRx = 0;

        for (NetStatsEntry currAppDataUsageCounter : currentAppCounters.getEntries()) {
            if (currAppDataUsageCounter.getInterfaceName() == null) {
                currAppDataUsageCounter.setInterfaceType(interfaceType);
            }

            // App counters are matched by key; with no baseline entry, the full current value
            // counts as the delta.
            NetStatsEntry lastAppDataUsageCounter = lastAppCounters == null ? null : lastAppCounters.findByKey(currAppDataUsageCounter.getKey());
            NetStatsEntry appDataUsageCounterDelta = diffCounter(currAppDataUsageCounter, lastAppDataUsageCounter);

            if (appDataUsageCounterDelta.getRx() > 0 || appDataUsageCounterDelta.getTx() > 0) {
                deltaAppCounters.add(appDataUsageCounterDelta);
                totalRx += appDataUsageCounterDelta.getRx();
                totalTx += appDataUsageCounterDelta.getTx();
                String deltaMessage = "appDataUsageCounterDelta: interfaceName: " + appDataUsageCounterDelta.getInterfaceName() + ". interfacetype: " + appDataUsageCounterDelta.getInterfaceType() + ". Rx: " + appDataUsageCounterDelta.getRx() + ". Tx: " + appDataUsageCounterDelta.getTx();
            }
        }

        long totalInterfaceDataUsageDeltaTx = 0;
        long totalInterfaceDataUsageDeltaRx = 0;
        long totalTetheredDataUsageDeltaTx = 0;
        long totalTetheredDataUsageDeltaRx = 0;
        if (currentInterfaceCounters != null && lastInterfaceCounters != null) {
            String usbTetheringInterface = lastSnapshot.getUsbInterface();
            String wifiTetheringInterface = lastSnapshot.getWifiInterface();
            boolean usbTethering = lastSnapshot.isUsbTethering();
            boolean wifiTethering = lastSnapshot.isWifiTethering();

            NetStatsEntry lastInterfaceDataUsageCounter = null;
            for (NetStatsEntry currInterfaceDataUsageCounter : currentInterfaceCounters.getEntries()) {
                // Interface counters are matched by interface name rather than key.
                lastInterfaceDataUsageCounter = lastInterfaceCounters.findByInterface(currInterfaceDataUsageCounter.getInterfaceName());
                NetStatsEntry deltaCounters = diffCounter(currInterfaceDataUsageCounter, lastInterfaceDataUsageCounter);

                String interfaceMessage = "interfaceName: " + currInterfaceDataUsageCounter.getInterfaceName() + ". interfacetype: " + currInterfaceDataUsageCounter.getInterfaceType();
                if (lastInterfaceDataUsageCounter != null) {
                    String lastCounterMessage = "lastInterfaceDataUsageCounter: Rx: " + lastInterfaceDataUsageCounter.getRx() + ". Tx: " + lastInterfaceDataUsageCounter.getTx();
                }

                String counterMessage = "interfaceDataUsageCounter: Rx: " + currInterfaceDataUsageCounter.getRx() + ". Tx: " + currInterfaceDataUsageCounter.getTx();
                if (deltaCounters != null) {
                    // Tethering is taken from the baseline, so an interface counts as tethered
                    // only if it was tethered at the previous sample.
                    if (usbTethering && currInterfaceDataUsageCounter.getInterfaceName().equals(usbTetheringInterface)) {
                        deltaCounters.setUid(ServiceIds.ServiceId.usbTethering.getId());
                    } else if (wifiTethering && currInterfaceDataUsageCounter.getInterfaceName().equals(wifiTetheringInterface)) {
                        deltaCounters.setUid(ServiceIds.ServiceId.wifiTethering.getId());
                    }

                    // Interface counters only carry a uid once they were attributed to tethering
                    boolean hasTethering = deltaCounters.getUid() != -1;

                    // rx and tx are swapped before merging. Example: a tethered delta of rx 300
                    // and tx 50 is recorded as rx 50 and tx 300.
                    if (hasTethering) {
                        long temp = deltaCounters.getRx();
                        deltaCounters.setRxBytes(deltaCounters.getTx());
                        deltaCounters.setTxBytes(temp);
                        deltaCounters.setInterfaceType(interfaceType);

                        String tetheringMessage = "hasTethering. Rx: " + deltaCounters.getRx() + ". Tx: " + deltaCounters.getTx();
                        if (deltaCounters.getRx() > 0 || deltaCounters.getTx() > 0) {
                            deltaAppCounters.merge(deltaCounters);
                            totalTetheredDataUsageDeltaRx += deltaCounters.getRx();
                            totalTetheredDataUsageDeltaTx += deltaCounters.getTx();
                        }
                    } else if (deltaCounters.getInterfaceType().equals(interfaceType) || isAndroidPOrLater()) {
                        if (deltaCounters.getRx() > 0 || deltaCounters.getTx() > 0) {
                            totalInterfaceDataUsageDeltaRx += deltaCounters.getRx();
                            totalInterfaceDataUsageDeltaTx += deltaCounters.getTx();
                        }
                    }
                }
            }
        }

        String appTotalsMessage = "totalAppDataUsageDeltaRx: " + totalRx + ". totalAppDataUsageDeltaTx:" + totalTx;
        String tetheredTotalsMessage = "totalTetheredDataUsageDeltaRx: " + totalTetheredDataUsageDeltaRx + ". totalTetheredDataUsageDeltaTx:" + totalTetheredDataUsageDeltaTx;
        String interfaceTotalsMessage = "totalInterfaceDataUsageDeltaRx: " + totalInterfaceDataUsageDeltaRx + ". totalInterfaceDataUsageDeltaTx:" + totalInterfaceDataUsageDeltaTx;
        // Under network-stats-only attribution, the app deltas are returned unscaled and with no
        // offset entry.
        if (getAttributionType() != NetworkStatsAnayzerCounterLevelNetworkStatsOnly) {
            if (!isAndroidPOrLater()) {
                // Scale app counters down to the measured interface traffic
                scaleAppCounters(deltaAppCounters, totalInterfaceDataUsageDeltaRx, totalInterfaceDataUsageDeltaTx, totalRx + totalTetheredDataUsageDeltaRx, totalTx + totalTetheredDataUsageDeltaTx, interfaceType);
            }

            // Attribute interface traffic not covered by app counters
            deltaAppCounters = addTetheringOffset(deltaAppCounters, totalInterfaceDataUsageDeltaRx, totalInterfaceDataUsageDeltaTx, totalRx + totalTetheredDataUsageDeltaRx, totalTx + totalTetheredDataUsageDeltaTx, interfaceType);
        }

        return deltaAppCounters;
    }

    /**
     * A direction scales only when app-plus-tethered bytes exceed the interface bytes, and only
     * entries of the given interface type change, in place; the caller relies on that, not on the
     * return value. Example: interface rx 800, app rx 1,000 gives 0.8, so a 250-byte entry becomes
     * 200; interface rx 0 zeroes every matching rx.
     */
    private ItemStore scaleAppCounters(ItemStore appCounters,
                                       long interfaceDeltaRx,
                                       long interfaceDeltaTx,
                                       long appDeltaRx,
                                       long appDeltaTx,
                                       String interfaceType) {
        double scaleRx;
        if (appDeltaRx > 0 && appDeltaRx > interfaceDeltaRx) {
            scaleRx = (double) interfaceDeltaRx / appDeltaRx;
        } else {
            scaleRx = 1.0;
        }

        double scaleTx;
        if (appDeltaTx > 0 && appDeltaTx > interfaceDeltaTx) {
            scaleTx = (double) interfaceDeltaTx / appDeltaTx;
        } else {
            scaleTx = 1.0;
        }

        String interfaceMessage = "scale - interfaceDelta [Rx: " + interfaceDeltaRx + ", Tx: " + interfaceDeltaTx + "]";
        String appMessage = "scale - appPlusTetheringDelta [Rx: " + appDeltaRx + ", Tx: " + appDeltaTx + "]";
        String scaleMessage = "scale - scaleRx: " + scaleRx + ", scaleTx: " + scaleTx;
        if (scaleRx < 1.0 || scaleTx < 1.0) {
            for (NetStatsEntry counter : appCounters.getEntries()) {
                if (counter.getInterfaceType().equals(interfaceType)) {
                    // The cast truncates, so scaled values round down.
                    counter.setRxBytes((long) (counter.getRx() * scaleRx));
                    counter.setTxBytes((long) (counter.getTx() * scaleTx));
                }
            }
        }

        return appCounters;
    }

    /**
     * Adds one entry for OS services holding the interface bytes that the app totals do not cover,
     * with a negative direction clamped to 0. The app totals are taken from before any scaling.
     * Example: interface rx 1,200 against app rx 1,000, and tx 300 against 400, gives rx 200 and
     * tx 0.
     */
    private ItemStore addTetheringOffset(ItemStore appCounters,
                                         long totalDataDeltaRx,
                                         long totalDataDeltaTx,
                                         long totalAppDataDeltaRx,
                                         long totalAppDataDeltaTx,
                                         String interfaceType) {
        long rxOffset = totalDataDeltaRx - totalAppDataDeltaRx;
        long txOffset = totalDataDeltaTx - totalAppDataDeltaTx;
        int dayId = 0;

        // Only stores of counter level 3 get the current day id; all others use day 0.
        if (appCounters.getCounterLevel() == 3) {
            dayId = TimeUtils.currentDayId();
        }

        String offsetMessage = "rxOffset: " + rxOffset + ". txOffset:" + txOffset;
        if (rxOffset > 0 || txOffset > 0) {
            NetStatsEntry offset = new NetStatsEntry(dayId);
            if (isAndroidPOrLater()) {
                offset.setInterfaceType(NetStatsEntry.EMPTY_TAG);
            } else {
                offset.setInterfaceType(interfaceType);
            }

            offset.setUid(ServiceIds.ServiceId.osServices.getId());
            offset.setTxBytes(txOffset > 0 ? txOffset : 0);
            offset.setRxBytes(rxOffset > 0 ? rxOffset : 0);

            appCounters.add(offset);
        }

        return appCounters;
    }

    /**
     * Copies the identity fields from current and clamps each direction at zero. Example: current
     * rx 500 against last rx 700 gives 0; a null last yields the full current values.
     */
    private NetStatsEntry diffCounter(NetStatsEntry current, NetStatsEntry last) {
        NetStatsEntry item = new NetStatsEntry(current.getDayId());

        item.setInterfaceName(current.getInterfaceName());
        item.setCounterSet(current.getSet());
        item.setTag(current.getTag());
        item.setUid(current.getUid());
        item.setInterfaceType(current.getInterfaceType());

        if (last == null) {
            item.setRxBytes(current.getRx());
            item.setTxBytes(current.getTx());
        } else {
            long rx = current.getRx() - last.getRx();
            long tx = current.getTx() - last.getTx();
            item.setRxBytes(rx > 0 ? rx : 0);
            item.setTxBytes(tx > 0 ? tx : 0);
        }

        return item;
    }

    /**
     * hasNewNetworkState decides whether the new sample is persisted with the cache emptied, or
     * only adopted in memory.
     */
    private void saveSnapshotEntities(SyncRecord currSnapshot, boolean hasNewNetworkState) {
        SyncRecord lastSnapshot = getCurrentSnapshot();
        // Must run before computeDeltas. It carries the last app counters that the current ones
        // lack over into them when the counter levels match.
        reportCounterDeltas(currSnapshot.getAppCounters());

        ItemStore deltas = computeDeltas(currSnapshot);
        // With no plan config or no deltas, the baseline is replaced only when hasNewNetworkState
        // is true; otherwise it stays, so later samples keep diffing against the same older
        // counters.
        if (lastSnapshot.getPlanConfig() == null || deltas.getEntries().size() == 0) {
            if (hasNewNetworkState) {
                PlanConfig currPlanConfig = lastSnapshot.getPlanConfig();
                handleNewSnapshot(currSnapshot);
            }

            return;
        }

        // Must run before the next two lines, because it stores the day delta on the baseline that
        // recencyLevel reads.
        Date lastMidnight = computeSnapshotDate(currSnapshot);
        StatsLookup statsLookup = getStatsLookup();
        // A recency level is applied only when the baseline is at least 3 days behind; for
        // example, a delta of 4 gives level 2.
        int recencyLevel = lastSnapshot.getDayDelta() - 2;
        boolean useRecencyLevel = recencyLevel > 0;

        for (NetStatsEntry delta : deltas.getEntries()) {
            long rx = delta.getRx();
            long tx = delta.getTx();

            if (rx + tx <= 0) {
                continue;
            }

            PlanConfig planConfig = null;
            String interfaceType = delta.getInterfaceType();

            // Wifi and Mobile deltas use the plan for their own type and fall back to the baseline
            // plan. Other non-null types are skipped, and a null type leaves the plan null.
            if (interfaceType != null) {
                if (interfaceType.equals("Wifi") || interfaceType.equals("Mobile")) {
                    planConfig = getEntityForInterface(delta.getInterfaceType());
                    if (planConfig == null) {
                        planConfig = lastSnapshot.getPlanConfig();
                    }
                } else {
                    String unusedMessage = "Unused InterfaceType: " + interfaceType;
                    continue;
                }

            }

            int appID = delta.getUid();
            AppVersion appVersion = getAppVersion(appID);
            // After the tethering and OS-services fallbacks in getAppVersion, a uid with no record
            // is skipped and its bytes are dropped.
            if (appVersion == null) {
                StringFormatter.format("No app version record found for uid %d", appID);
                continue;
            }

            // The flag value is 0, 4, 128 or 132, depending on whether the counter set is 1 and
            // whether a recency level applies.
            long entityTheoreticalTotalBytes = getTheoreticalMaxBytesForAttribution(delta.getSet(), useRecencyLevel);
            // The cache key joins the delta key with the flag value, for example "key|132". The
            // same delta under different flags gets its own entity, which adds up the deltas until
            // the cache is emptied, whenever a new snapshot is saved.
            String entityKey = formatEntityKey(delta.getKey(), entityTheoreticalTotalBytes);
            UsageEntity entity = entityCache.get(entityKey);

            String keyMessage = "uid: " + appID + ". key: " + delta.getKey();
            if (entity == null) {
                entity = new UsageEntity();
                entity.setUsageType(UsageType.Data);
                entity.setFlags(entityTheoreticalTotalBytes);
                entityCache.put(entityKey, entity);
            }

            // Bytes accumulate on the cached entity, while the descriptive fields are overwritten
            // from the baseline on every pass.
            entity.setRxBytes(entity.getRxBytes() + rx);
            entity.setTxBytes(entity.getTxBytes() + tx);
            entity.setAccount(lastSnapshot.getAccount());
            entity.setProfile(lastSnapshot.getProfile());
            entity.setSubscription(lastSnapshot.getSubscription());
            entity.setDate(lastMidnight);
            entity.setPlanConfig(planConfig);
            // buildSnapshot stores the roaming state in the deleted flag, so this copies roaming.
            entity.setRoaming(lastSnapshot.isDeleted());
            entity.setCredential(lastSnapshot.getCredential());
            entity.setAppVersion(appVersion);

            if (useRecencyLevel) {
                entity.setRecencyLevel(recencyLevel);
            }

            // An id of 0 is taken as not yet stored and goes through addEntity; any other id goes
            // through updateEntity.
            if (entity.getId() == 0) {
                statsLookup.addEntity(entity);
                Object[] logArgs = {entity.getAppVersion().getApp().getPackageName(), entity.getRxBytes(), entity.getTxBytes(), entity.getDate()};
            } else {
                statsLookup.updateEntity(entity);
                Object[] logArgs = {entity.getAppVersion().getApp().getPackageName(), entity.getRxBytes(), entity.getTxBytes(), entity.getDate()};
            }
        }

        // Set only when the pass got past the early return, so the reset cap measures the time
        // since data was last written.
        setLastSampleTime(SystemClock.elapsedRealtime());
        // Under network-stats-only counters, entries from earlier days are dropped from the new
        // baseline before it is adopted.
        if (currSnapshot.getCounterLevel() == NetworkStatsAnayzerCounterLevelNetworkStatsOnly) {
            pruneOldCounters(currSnapshot);
        }

        if (hasNewNetworkState) {
            handleNewSnapshot(currSnapshot);
        } else {
            setCurrentSnapshot(currSnapshot);
        }
    }

    /**
     * The day index is whole days since the epoch. Example: a timestamp of 172,800,000 ms gives
     * day 2, so entries with day ids 0 and 1 are removed.
     */
    private void pruneOldCounters(SyncRecord currSnapshot) {
        ItemStore appCounters = currSnapshot.getAppCounters();
        long snapshotDayID = currSnapshot.getTimestampMillis() / MILLIS_PER_DAY;

        Iterator<NetStatsEntry> iter = appCounters.getEntries().iterator();
        while (iter.hasNext()) {
            NetStatsEntry counter = iter.next();
            if (counter.getDayId() < snapshotDayID) {
                iter.remove();
            }
        }
    }

    /**
     * The day delta between the current and baseline dates, in the default time zone, picks the
     * date. A delta of 1 keeps the current date, 2 defers to TimeUtils.resolveDate, and anything
     * else steps one second back from TimeUtils.toDate of the current date. The result is the
     * start of that day.
     */
    private Date computeSnapshotDate(SyncRecord currSnapshot) {
        SyncRecord lastSnapshot = getCurrentSnapshot();
        Date snapshotDate = TimeUtils.toDate(currSnapshot.getDate());
        int delta = TimeUtils.dayDelta(currSnapshot.getDate(), lastSnapshot.getDate(), TimeZone.getDefault());
        switch (delta) {
            case 1:
                snapshotDate = currSnapshot.getDate();
                break;
            case 2:
                snapshotDate = TimeUtils.resolveDate(currSnapshot.getDate(), lastSnapshot.getDate(), snapshotDate);
                break;
            default:
                snapshotDate = new Date(snapshotDate.getTime() - ONE_SECOND);
                snapshotDate = TimeUtils.toDate(snapshotDate);
                break;
        }

        // Saved on the baseline for the recency level in saveSnapshotEntities.
        lastSnapshot.setDayDelta(delta);
        return TimeUtils.toStartOfDay(snapshotDate);
    }

    /**
     * Baseline path for the first pass or a counter-level change. When shouldUpdate refuses, the
     * new sample is adopted without writing entities. A missing plan config while paused leaves
     * everything unchanged. Otherwise the baseline gets the current plan config and the deltas are
     * written with a persisted snapshot.
     */
    private void handleSnapshot(SyncRecord currentSnapshot) {
        // True when any baseline interface is missing from the current counters or fell in either
        // direction.
        boolean countersReset = hasCounterIncrease(currentSnapshot.getInterfaceCounters());
        if (!shouldUpdate(countersReset, currentSnapshot)) {
            handleNewSnapshot(currentSnapshot);
            return;
        }

        NetworkState networkService = (NetworkState) getService(SERVICE_ID_NETWORK_STATE);
        PlanConfig entity = getNetworkEntity(networkService);

        boolean isPlanConfigNull = entity == null;
        if (isPlanConfigNull && isPaused()) {
            return;
        }

        SyncRecord lastSnapshot = getCurrentSnapshot();

        // After a reset the baseline counters are emptied, so the whole current reading counts as
        // the delta. App counters and the timestamp are left alone at the network-stats-only
        // level.
        if (countersReset) {
            if (lastSnapshot.getCounterLevel() != NetworkStatsAnayzerCounterLevelNetworkStatsOnly) {
                lastSnapshot.setAppCounters(new ItemStore(lastSnapshot.getCounterLevel()));
                lastSnapshot.setTimestampMillis(TimeUtils.now());
            }

            int interfaceCounterType = !isAndroidPOrLater() ? 1 : 0;
            lastSnapshot.setInterfaceCounters(new ItemStore(interfaceCounterType));
        }

        lastSnapshot.setPlanConfig(entity);
        lastSnapshot.setNetworkType(NetworkType.UNKNOWN);
        saveSnapshotEntities(currentSnapshot, true);
    }

    /**
     * Built lazily and rebuilt after initialize nulls it.
     */
    public StatsPersister getSnapshotManager() {
        if (snapshotManager == null) {
            snapshotManager = new StatsPersister(this);
        }

        return snapshotManager;
    }

    /**
     * Tethering counts only when the service reports it and the interface name is non-empty. The
     * error-code field receives the time zone id and the deleted flag receives roaming. Querying
     * app counters here can also persist a change of attribution.
     */
    private SyncRecord buildSnapshot() {
        long timeNow = getNowMillis();
        NetworkState networkService = (NetworkState) getService(SERVICE_ID_NETWORK_STATE);
        ConfigSource configService = (ConfigSource) getService(SERVICE_ID_CONFIG);

        String currentUsbInterface = networkService.getUsbInterface();
        String currentWifiInterface = networkService.getWifiInterface();
        boolean usbTethering = networkService.isUsbTethering() && currentUsbInterface != null && !currentUsbInterface.isEmpty();
        boolean wifiTethering = networkService.isWifiTethering() && currentWifiInterface != null && !currentWifiInterface.isEmpty();

        SyncRecord snapshot = new SyncRecord();

        snapshot.setAppCounters(queryAppCounters(timeNow));
        snapshot.setInterfaceCounters(queryInterfaceCounters());
        snapshot.setAccount(networkService.getAccount());
        snapshot.setProfile(networkService.getProfile());
        snapshot.setTimestampMillis(timeNow);
        snapshot.setSubscription(networkService.getSubscription());
        snapshot.setErrorCode(TimeUtils.getTimeZoneId());
        snapshot.setOwner(configService.getOwner());
        snapshot.setDeleted(networkService.isRoaming());
        snapshot.setCredential(networkService.getCredential());
        snapshot.setUsbTethering(usbTethering);
        snapshot.setWifiTethering(wifiTethering);
        snapshot.setUsbInterface(currentUsbInterface);
        snapshot.setWifiInterface(currentWifiInterface);
        snapshot.setPlanConfig(getNetworkEntity(networkService));

        String message = "snapshot.PlanConfig: " + snapshot.getPlanConfig();
        return snapshot;
    }

    /**
     * Caches the app version service on first use.
     */
    private AppVersionProvider getPlanConfigStore() {
        if (appVersionStore == null) {
            appVersionStore = (AppVersionProvider) getService(SERVICE_ID_APP_VERSIONS);
        }

        return appVersionStore;
    }

    /**
     * Falls back to the record for USB tethering, Wi-Fi tethering, any tethering or OS services,
     * by the uid's kind. It can still return null when the fallback record is missing.
     */
    private AppVersion getAppVersion(int appId) {
        AppVersionProvider localConfigProvider = getPlanConfigStore();
        AppVersion version = localConfigProvider.getVersionById(appId);
        if (version == null) {
            if (ServiceIds.isUsbTethering(appId)) {
                version = localConfigProvider.getVersionById(ServiceIds.ServiceId.usbTethering.getId());
            } else if (ServiceIds.isWifiTethering(appId)) {
                version = localConfigProvider.getVersionById(ServiceIds.ServiceId.wifiTethering.getId());
            } else if (ServiceIds.isAnyTethering(appId)) {
                version = localConfigProvider.getVersionById(ServiceIds.ServiceId.anyTethering.getId());
            } else {
                version = localConfigProvider.getVersionById(ServiceIds.ServiceId.osServices.getId());
            }
        }

        return version;
    }

    /**
     * Example: key "abc" with flags 132 gives "abc|132".
     */
    private String formatEntityKey(String id, long theoreticalTotalBytes) {
        return StringFormatter.format("%s|%d", id, theoreticalTotalBytes);
    }

    /**
     * Wi-Fi is checked before mobile, so a device on both gets the Wifi plan. Mobile roaming uses
     * the "Roaming" type, while Wi-Fi keeps "Wifi" and only the flag changes. With neither
     * connection it returns null.
     */
    private PlanConfig getNetworkEntity(NetworkState networkService) {
        PlanConfig result = null;
        if (networkService.isWifiConnected()) {
            if (networkService.isRoaming()) {
                result = getContextProvider().getPlanConfig("Wifi", true);
            } else {
                result = getContextProvider().getPlanConfig("Wifi", false);
            }

        } else if (networkService.isMobileConnected()) {
            if (networkService.isRoaming()) {
                result = getContextProvider().getPlanConfig("Roaming", true);
            } else {
                result = getContextProvider().getPlanConfig("Mobile", false);
            }
        }

        if (result == null) {
            String message = "planConfig == null. getIsWifiConnected: " + networkService.isWifiConnected() + ". getIsMobileConnected: " + networkService.isMobileConnected();
        }

        return result;
    }

    /**
     * Same mapping as getNetworkEntity, but chosen by interface type; any other type returns null.
     */
    private PlanConfig getEntityForInterface(String interfaceType) {
        NetworkState networkService = (NetworkState) getService(SERVICE_ID_NETWORK_STATE);
        switch (interfaceType) {
            case "Mobile":
                if (networkService.isRoaming()) {
                    return getContextProvider().getPlanConfig("Roaming", true);
                } else {
                    return getContextProvider().getPlanConfig("Mobile", false);
                }
            case "Wifi":
                if (networkService.isRoaming()) {
                    return getContextProvider().getPlanConfig("Wifi", true);
                } else {
                    return getContextProvider().getPlanConfig("Wifi", false);
                }
        }

        return null;
    }

    /**
     * Requires baseline interface counters and app counters at the same counter level, and a
     * stored health-check time no later than the new sample. After that, either a health check
     * before now or no reset suffices. Example: no stored time gives 0, which passes both time
     * tests.
     */
    private boolean shouldUpdate(boolean countersReset, SyncRecord currentSnapshot) {
        SyncRecord lastSnapshot = getCurrentSnapshot();
        long currSnapshotTime = currentSnapshot.getTimestampMillis();
        long lastHealthCheckTime = getHealthCheckTime();

        boolean healthCheckUpdate = lastHealthCheckTime < TimeUtils.now();
        boolean healthCheckReset = lastHealthCheckTime > currSnapshotTime;
        boolean hasLastInterfaceDataUsageCounters = lastSnapshot != null && lastSnapshot.getInterfaceCounters() != null;
        boolean hasLastAppDataUsageCounters = lastSnapshot != null && lastSnapshot.getAppCounters() != null
                && lastSnapshot.getCounterLevel() == currentSnapshot.getCounterLevel();

        boolean updateCounters = hasLastInterfaceDataUsageCounters && hasLastAppDataUsageCounters && !healthCheckReset && (healthCheckUpdate || !countersReset);
        return updateCounters;
    }

    private int getAttributionType() {
        //Check and cache the attribution type the first time it's called.
        if (attributionType == -1) {
            StatsLookup lookup = getStatsLookup();
            String storedAttribution = lookup.getStoredAttributionType();
            if (storedAttribution != null) {
                // An unrecognised or missing stored value leaves -1, so the lookup repeats on the
                // next call.
                switch (storedAttribution) {
                    case "NetworkStatsAttribution":
                        attributionType = NetworkStatsAnayzerCounterLevelNetworkStatsOnly;
                        break;
                    case "PrePhoenixAppStatsAttribution":
                        attributionType = NetworkStatsAnayzerCounterLevelLegacy;
                        break;
                    case "PhoenixAppStatsAttribution":
                        attributionType = NetworkStatsAnayzerCounterLevelHigh;
                        break;
                }
            }
        }

        return attributionType;
    }

    /**
     * Builds a flag value from bits: 4 when the counter set is 1, and 0x80 when a recency level
     * applies.
     */
    private long getTheoreticalMaxBytesForAttribution(int attribution, boolean highProtection) {
        long result = 0;
        if (attribution == 1) {
            result |= 4L;
        }
        if (highProtection) {
            result |= 0x80L;
        }
        return result;
    }

    private void setAttributionType(int newAttribution) {
        attributionType = newAttribution;
    }

    /**
     * These accessors share the instance lock with initialize and destroy.
     */
    private synchronized long getLastSampleTime() {
        return lastSampleTime;
    }

    private synchronized void setLastSampleTime(long value) {
        lastSampleTime = value;
    }

    private synchronized void clearEntityCache() {
        entityCache.clear();
    }

    private synchronized void setCurrentSnapshot(SyncRecord currentSnapshot) {
        this.currentSnapshot = currentSnapshot;
    }

    private synchronized SyncRecord getCurrentSnapshot() {
        return currentSnapshot;
    }

    /**
     * With no baseline, the app-counter query window starts at now.
     */
    private synchronized long getLastSnapshotTime() {
        if (currentSnapshot == null) {
            return TimeUtils.now();
        }

        return currentSnapshot.getTimestampMillis();
    }

    /**
     * A missing config service gives 0, which selects the one-hour interval.
     */
    private int getConfigVersion() {
        ConfigSource configService = (ConfigSource) getService(SERVICE_ID_CONFIG);
        return configService == null ? 0 : configService.getConfigVersion();
    }

    /**
     * Every registered listener must be a UsageListener, because each is cast before the call.
     */
    private void notifyDayChanged() {
        synchronized (listeners) {
            for (EngineListener listener : listeners) {
                ((UsageListener) listener).onDayChanged();
            }
        }
    }

    private void notifyStarted() {
        synchronized (listeners) {
            for (EngineListener listener : listeners) {
                ((UsageListener) listener).onStarted();
            }
        }
    }

    /**
     * Only network-stats-only attribution rebuilds the baseline; the timer is refreshed in every
     * case.
     */
    private void handleAttributionUpdate() {
        if (getAttributionType() == NetworkStatsAnayzerCounterLevelNetworkStatsOnly) {
            resetSnapshot();
        }

        refreshTimer();
    }

    /**
     * A non-zero stored value enables forced polling; a missing key reads as 0 and disables it.
     */
    private void updateForceNetworkPolling() {
        StatsLookup statsLookup = getStatsLookup();
        int value = statsLookup.getInt(KEY_DEBUG_FORCE_NETWORK_STATS_POLLING, 0);
        getCounterSource().setEnabled(value == 0 ? false : true);
    }

    /**
     * Known levels are persisted under the context's attribution id; any other level is only
     * cached in memory.
     */
    private void updateAttribution(int newAttribution) {
        int current = getAttributionType();
        if (current != newAttribution) {
            Object[] logArgs = {current, newAttribution};
            switch (newAttribution) {
                case NetworkStatsAnayzerCounterLevelHigh:
                    getStatsLookup().putAttribution(getContextProvider().getAttributionId(), "PhoenixAppStatsAttribution");
                    break;
                case NetworkStatsAnayzerCounterLevelNetworkStatsOnly:
                    getStatsLookup().putAttribution(getContextProvider().getAttributionId(), "NetworkStatsAttribution");
                    break;
                case NetworkStatsAnayzerCounterLevelLegacy:
                    getStatsLookup().putAttribution(getContextProvider().getAttributionId(), "PrePhoenixAppStatsAttribution");
                    break;
                default:
                    break;
            }

            setAttributionType(newAttribution);
        }
    }

    /**
     * Nulling the field first makes buildSnapshot query app counters from now, so the new baseline
     * carries no backlog. The cache is cleared so no entity spans the reset.
     */
    private void resetSnapshot() {
        currentSnapshot = null;
        setCurrentSnapshot(buildSnapshot());
        clearEntityCache();
    }

    private void startUpdate() {
        update(true);
    }

    /**
     * Writes entities only if the day changed, a counter reset was patched or the plan config
     * exists. It then notifies listeners and stamps the health-check time.
     */
    private void stopUpdate() {
        update(false);
        notifyStarted();
        recordHealthCheckTime();
    }

    /**
     * Only runs when the baseline exists and both stores share a counter level; the baseline
     * entries are offered to the current store's add.
     */
    private void reportCounterDeltas(ItemStore currentAppCounters) {
        SyncRecord lastSnapshot = getCurrentSnapshot();
        if (lastSnapshot != null &&
                currentAppCounters.getCounterLevel() == lastSnapshot.getCounterLevel()) {
            ItemStore lastAppCounters = lastSnapshot.getAppCounters();
            for (NetStatsEntry lastAppCounter : lastAppCounters.getEntries()) {
                if (currentAppCounters.add(lastAppCounter)) {
                    Object[] logArgs = {lastAppCounter.getUid(), lastAppCounter.getTotal()};
                }
            }
        }
    }


    /**
     * A null baseline yields false. Example: baseline rx 900 against current rx 100 returns true.
     */
    private boolean hasCounterIncrease(ItemStore currentInterfaceCounters) {
        ItemStore lastInterfaceCounters = null;
        SyncRecord lastSnapshot = getCurrentSnapshot();

        if (lastSnapshot != null) {
            lastInterfaceCounters = lastSnapshot.getInterfaceCounters();
        }

        if (lastInterfaceCounters != null) {
            for (NetStatsEntry lastInterfaceDataUsageCounter : lastInterfaceCounters.getEntries()) {
                NetStatsEntry interfaceDataUsageCounter = currentInterfaceCounters.findByKey(lastInterfaceDataUsageCounter.getKey());
                if (interfaceDataUsageCounter == null || interfaceDataUsageCounter.getRx() < lastInterfaceDataUsageCounter.getRx() || interfaceDataUsageCounter.getTx() < lastInterfaceDataUsageCounter.getTx()) {
                    // interface missing or its counters went down
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Android P is API level 28; this selects the counter type, the scaling and the offset's
     * interface type.
     */
    public boolean isAndroidPOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Message codes routed by handleMessage; a code the base class consumes never reaches the
     * switch.
     */
    private static final int MESSAGE_STOP = 1;
    private static final int MESSAGE_REFRESH_TIMER = 2;
    private static final int MESSAGE_UPDATE = 3;
    private static final int MESSAGE_REFRESH_NETWORK_STATES = 4;
    private static final int MESSAGE_ON_TETHER_ENABLED = 5;
    private static final int MESSAGE_ON_TETHER_DISABLED = 6;
    private static final int MESSAGE_RESET_COUNTERS = 7;
    private static final int MESSAGE_ON_ATTRIBUTION_CHANGED = 8;
    private static final int MESSAGE_UPDATE_FULL = 1337;
    private static final int MESSAGE_SET_NETWORK_POLLING_FORCED = 2006;

    /**
     * Ids passed to getService; each result is cast to the matching service type.
     */
    private static final int SERVICE_ID_CONFIG = 0;
    private static final int SERVICE_ID_NETWORK_STATE = 1;
    private static final int SERVICE_ID_APP_VERSIONS = 2;
    private static final int SERVICE_ID_WIFI = 3;

    /**
     * Durations in milliseconds; MILLIS_PER_DAY turns a timestamp into a day index.
     */
    private static final long ONE_SECOND = 1000L;
    private static final long FIFTEEN_SECONDS = 15000L;
    private static final long ONE_HOUR = 3600000L;
    private static final long MILLIS_PER_DAY = 86400000L;

    /**
     * Keys for values kept in the stats lookup.
     */
    private static final String KEY_ENGINE_HEALTH_CHECK_TIME = "engine_health_check_time";
    private static final String KEY_ENGINE_START_TIME = "engine_start_time";
    private static final String KEY_DEBUG_FORCE_NETWORK_STATS_POLLING = "debug_force_network_stats_polling";

    /**
     * Counter levels compared with the levels of ItemStore and SyncRecord and mapped to the stored
     * attribution names.
     */
    private static final int NetworkStatsAnayzerCounterLevelLegacy = 2;
    private static final int NetworkStatsAnayzerCounterLevelNetworkStatsOnly = 3;
    private static final int NetworkStatsAnayzerCounterLevelHigh = 4;
}
