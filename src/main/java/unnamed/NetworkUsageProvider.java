/*
 * Collects network byte counters from one of five sources and returns them as an ItemStore tagged
 * with that source's kind. The sources are the TrafficStats device totals, the xt_qtaguid
 * interface and detail files under /proc, the per-uid uid_stat directory, and NetworkStatsManager
 * daily summaries. queryEvents may first re-pick the source, at most once a minute unless XT is
 * already in use, and then delegates to queryStats, which turns a parse failure into an empty
 * store. A source is picked by probing each kind in NetworkTypes.PROVIDER_ORDER over the last day
 * and keeping the first whose entries carry a uid other than this process's. Interface names
 * become type labels through a map that is built lazily from ConnectivityManager and
 * java.net.NetworkInterface and then reused.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.TrafficStats;
import android.os.Build;
import android.os.RemoteException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NetworkUsageProvider implements StatsRepository {

    /**
     * Source kinds: each value is a queryStats case and is also the kind stored in the ItemStore
     * it returns; probing order comes from NetworkTypes.PROVIDER_ORDER.
     */
    private static final int KIND_TOTAL = 0;
    private static final int KIND_IFACE = 1;
    private static final int KIND_UID = 2;
    private static final int KIND_ATTRIBUTED = 3;
    private static final int KIND_XT = 4;

    /**
     * Number of attribution errors allowed within one hour window before canQueryStats refuses
     * attributed queries until the window restarts.
     */
    private static final int MAX_PERMISSION_ERROR_COUNT = 5;

    private final ContextProvider appContext;
    private final ConnectivityManager connectivityManager;
    private final File wirelessFile;
    private final File xtStatsFile;
    private final File ifaceStatsFile;
    private final File uidStatDir;
    /**
     * Cache of interface name to type label; created on the first resolveName call and afterwards
     * only added to or overwritten, never cleared.
     */
    private Map<String, String> interfaceTypes;
    /**
     * Currently chosen kind, or -1 when no probed kind qualified; -1 matches no queryStats case,
     * so queries then return an empty store.
     */
    private int dataProvider;
    private NetworkStatsManager networkStatsManager;
    /**
     * Null until first read from settings or set by setEnabled; once set, the settings value is
     * not read again.
     */
    private Boolean forcePollingOverride;
    /**
     * Time of the last chooseDataProvider run, used by refreshDataProvider to limit re-selection
     * to once per minute.
     */
    private long lastProviderCheck;
    /**
     * Start of the current one-hour window for attributionErrorCount; 0 means no window has
     * started yet.
     */
    private long lastPermissionCheck;
    private int attributionErrorCount;

    /**
     * Reads counters under the real /proc root; the private constructor takes the root directory
     * and builds every path relative to it.
     */
    NetworkUsageProvider(ContextProvider appContext) {
        this(appContext.getContext(), new File("/proc/"), appContext);
    }

    /**
     * Returns KIND_ATTRIBUTED without probing when polling is forced; otherwise returns the first
     * accepted kind, or -1 when none is accepted.
     */
    private int chooseDataProvider() {
        int newProvider = KIND_ATTRIBUTED;

        if (!isForcePolling()) {
            long end = System.currentTimeMillis();
            // Probe window of one day ending now; only the attributed source uses start and end,
            // the file and TrafficStats readers ignore them.
            long start = end - 86400000L; // 1 day

            newProvider = -1;
            for (int type : NetworkTypes.PROVIDER_ORDER) {
                // The attributed source is skipped without READ_PHONE_STATE because its mobile
                // pass reads the subscriber id.
                if (type == KIND_ATTRIBUTED && !hasPermission("android.permission.READ_PHONE_STATE")) {
                    continue;
                }
                // This test does not depend on type, so it decides on the first kind that is not
                // skipped: while the current kind is attributed and usage-stats access is held, no
                // other source is probed.
                if (this.dataProvider == KIND_ATTRIBUTED && hasPermission("android.permission.PACKAGE_USAGE_STATS")) {
                    // stay with the attributed provider while usage stats access is granted
                    newProvider = KIND_ATTRIBUTED;
                    break;
                }

                // A probe that fails to parse comes back as an empty store, which has no foreign
                // uid, so the loop moves on to the next kind.
                ItemStore events = queryStats(type, start, end);
                // Interface-level entries carry uid -1, which never equals this process's uid, so
                // any source that yields at least one such entry is accepted here too.
                if (hasForeignUid(events)) {
                    // if the uid is not our own, we can reasonably assume it was read from the system, so accept this provider
                    newProvider = type;
                    break;
                }
            }
        }
        Object[] argArray = {newProvider};
        // Recorded on every run, including the forced-polling shortcut, so the one-minute throttle
        // counts from here.
        lastProviderCheck = System.currentTimeMillis();
        return newProvider;
    }

    /**
     * XT is never replaced once chosen; any other kind is re-chosen when a minute has passed, e.g.
     * last check at 0 s: a call at 30 s keeps it, a call at 61 s re-probes.
     */
    private void refreshDataProvider() {
        if (this.dataProvider != KIND_XT) {
            String message = "Not an ideal data usage provider: " + this.dataProvider;
            long now = System.currentTimeMillis();
            if (now - lastProviderCheck >= 60000L) {
                this.dataProvider = chooseDataProvider();
                String changedMessage = "Data usage provider is now changed to " + this.dataProvider;
            }
        }
    }

    /**
     * Runs getprop as a subprocess and returns the first line of its output, or null when the exec
     * or the read fails or the output is empty; the process is destroyed in every case.
     */
    private String getWifiInterfaceName() {
        String interfaceName = null;
        Process process = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            process = runtime.exec("getprop wifi.interface");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            interfaceName = reader.readLine();

        } catch (IOException e) {
            Object[] argArray = {e};
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return interfaceName;
    }

    /**
     * Merges names parsed from the wireless file with the getprop name; the list may hold the same
     * name twice, and a missing wireless file leaves only the getprop part.
     */
    private List<String> getInterfaceNames() {
        List<String> interfaceNames = new ArrayList<>();
        try {
            interfaceNames.addAll(readWirelessInterfaces());
        } catch (IllegalStateException e) {
            // ok if doesn't exist
        }

        String wirelessInterface = getWifiInterfaceName();
        if (StringUtils2.isNotEmpty(wirelessInterface)) {
            interfaceNames.add(wirelessInterface);
        }
        Object[] argArray = {interfaceNames.size()};
        return interfaceNames;
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    private NetworkStatsManager getNetworkStatsManager() {
        // Fetched on first use and reused for every later summary query.
        if (networkStatsManager == null) {
            networkStatsManager = (NetworkStatsManager) appContext.getContext().getSystemService(Context.NETWORK_STATS_SERVICE);
        }
        return networkStatsManager;
    }

    private boolean isForcePolling() {
        if (forcePollingOverride == null) {
            // Any nonzero setting turns forced polling on.
            forcePollingOverride = appContext.getSettings().getInt("debug_force_network_stats_polling", 0) != 0;
        }
        return forcePollingOverride;
    }

    /**
     * Builds a fresh map: ConnectivityManager networks first, then NetworkInterface names not yet
     * present. An exception in the first step skips the second and returns whatever was added so
     * far.
     */
    private Map<String, String> loadInterfaceTypes() {
        Map<String, String> types = new HashMap<String, String>();
        try {
            putNetworkTypes(types);
            addInterfaceNames(types);
        } catch (Exception e) {
            Object[] argArray = {e.getMessage()};
        }
        return types;
    }

    /**
     * Parses one interface per line as name, flag, rx, skipped token, tx, skipped token, then an
     * optional second rx/tx pair; e.g. "wlan0 1 100 2 50 1 10 0 5 0" gives rx 100, tx 50,
     * secondary rx 10, secondary tx 5. Any read error is rethrown naming the last interface read.
     */
    private ItemStore readIfaceStats() {
        String iface = null;
        StatsFileReader reader = null;
        ItemStore events = new ItemStore(KIND_IFACE);
        try {
            reader = new StatsFileReader(new FileInputStream(ifaceStatsFile));
            while (reader.hasNext()) {

                NetStatsEntry event = new NetStatsEntry();
                iface = reader.readToken();
                event.setInterfaceName(iface);
                event.setInterfaceType(resolveName(event.getInterfaceName()));
                // Tag, uid and set of -1 mark a whole-interface total rather than a per-app row.
                event.setTag(-1);
                event.setUid(-1);
                event.setCounterSet(-1);
                // A nonzero flag means a second rx/tx pair follows on the same line.
                boolean hasTxRxSeparation = reader.readInt() != 0;
                event.setRxBytes(reader.readLong()); // rx
                reader.skipToken();
                event.setTxBytes(reader.readLong()); // tx
                reader.skipToken();
                if (hasTxRxSeparation) {
                    event.setSecondaryRxBytes(reader.readLong());
                    reader.skipToken();
                    event.setSecondaryTxBytes(reader.readLong());
                    reader.skipToken();
                }
                // Drops any remaining tokens so the next read starts at the next interface.
                reader.skipLine();
                events.add(event);
            }
        } catch (NumberFormatException | IOException e) {
            throw new IllegalStateException(StringFormatter.format("Problem parsing interface [%s] [%s]", iface, e.getMessage()), e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return events;
    }

    /**
     * Yields one entry holding device-wide totals; resolving the placeholder name "Unknown" also
     * triggers loading of the interface type map on first use.
     */
    private ItemStore readTotalTraffic() {
        ItemStore events = new ItemStore(KIND_TOTAL);
        NetStatsEntry totalTraffic = new NetStatsEntry();
        totalTraffic.setInterfaceName("Unknown");
        totalTraffic.setInterfaceType(resolveName(totalTraffic.getInterfaceName()));
        totalTraffic.setTag(-1);
        totalTraffic.setUid(-1);
        totalTraffic.setCounterSet(-1);
        totalTraffic.setRxBytes(TrafficStats.getTotalRxBytes()); // rx
        totalTraffic.setTxBytes(TrafficStats.getTotalTxBytes()); // tx
        events.add(totalTraffic);
        return events;
    }

    /**
     * Reads the first number of tcp_rcv and tcp_snd inside each uid-named directory. An unreadable
     * or missing directory list gives an empty store, and any read or parse error aborts the whole
     * pass naming the uid.
     */
    private ItemStore readUidStats() {
        String uid = null;
        StatsFileReader rcvReader = null;
        StatsFileReader sndReader = null;
        ItemStore events = new ItemStore(KIND_UID);
        try {
            String[] uidDirectories = uidStatDir.list();
            if (uidDirectories == null) {
                // No events.
                return events;
            }
            for (String uidName : uidDirectories) {
                uid = uidName;
                File uidDir = new File(uidStatDir, uid);
                File rcvPath = new File(uidDir, "tcp_rcv");
                File sndPath = new File(uidDir, "tcp_snd");
                rcvReader = new StatsFileReader(new FileInputStream(rcvPath));
                sndReader = new StatsFileReader(new FileInputStream(sndPath));
                long rx = rcvReader.readLong();
                long tx = sndReader.readLong();
                // Both readers are closed and nulled as soon as they are read, so finally only
                // closes one left open by an exception, e.g. tcp_rcv opened but tcp_snd missing.
                rcvReader.close();
                sndReader.close();
                rcvReader = null;
                sndReader = null;
                if (rx < 0 || tx < 0) {
                    Object[] argArray = {rx, tx};
                }
                // Rows where both counters are zero or negative are dropped; negatives are
                // clamped, e.g. rx -1 and tx 200 give an entry with rx 0 and tx 200.
                if (rx > 0 || tx > 0) {
                    final NetStatsEntry event = new NetStatsEntry();
                    event.setInterfaceName(NetStatsEntry.EMPTY_TAG);
                    event.setTag(-1);
                    // A directory name that is not an integer throws NumberFormatException here,
                    // reported as a parse error for that uid.
                    event.setUid(Integer.parseInt(uid));
                    event.setCounterSet(-1);
                    event.setTxBytes(Math.max(0L, tx));
                    event.setRxBytes(Math.max(0L, rx));
                    // When add reports false, the entry already held under the same key is looked
                    // up.
                    if (!events.add(event)) {
                        NetStatsEntry existingEvent = events.get(event.getKey());
                        Object[] argArray2 = {event.getUid(), event, existingEvent};
                    }
                }
                if (rx == 0 || tx == 0) {
                    String message = "Found a null value. Uid: " + uid + "Rx: " + rx + ". Tx: " + tx;
                }
            }
        } catch (NumberFormatException e) {
            throw new IllegalStateException(StringFormatter.format("Problem parsing [/proc/uid_stat/%s], error [%s]", uid, e.getMessage()), e);
        } catch (IOException e) {
            throw new IllegalStateException(StringFormatter.format("Problem reading [/proc/uid_stat/%s], error [%s]", uid, e.getMessage()), e);
        } finally {
            if (rcvReader != null) {
                rcvReader.close();
            }
            if (sndReader != null) {
                sndReader.close();
            }
        }
        return events;
    }

    /**
     * Parses the detailed per-uid table after its header, keeping only untagged rows on interfaces
     * resolved as Wifi or Mobile. Rows must be numbered consecutively; e.g. indices 2, 3, 5 throw
     * "expected [4], actual [5]".
     */
    private ItemStore readXtStats() {
        int index = 1;
        StatsFileReader reader = null;
        ItemStore events = new ItemStore(KIND_XT);
        try {
            reader = new StatsFileReader(new FileInputStream(xtStatsFile));
            reader.skipLine(); // skip header
            // Starting at 1 means the first data row must carry index 2.
            int lastIndex = 1;
            while (reader.hasNext()) {
                index = reader.readInt();
                int expectedIndex = lastIndex + 1;
                if (index != expectedIndex) {
                    // Thrown inside the try but not caught there, since only NumberFormatException
                    // and IOException are caught, so it reaches queryStats with this message.
                    throw new IllegalStateException(StringFormatter.format("Bad index expected [%d], actual [%d]",
                            Integer.valueOf(expectedIndex), Integer.valueOf(index)));
                }

                NetStatsEntry event = new NetStatsEntry();

                event.setInterfaceName(reader.readToken());
                // Resolving may reload the interface type map when this name is new.
                String iface = resolveName(event.getInterfaceName());
                // only Wifi and Mobile interfaces are collected
                if (iface.equals("Wifi") || iface.equals("Mobile")) {
                    event.setTag(reader.readHex());

                    int tag = event.getTag();
                    // Only tag 0 rows are kept; rows with a nonzero tag are left for skipLine.
                    if (tag == 0) {
                        event.setUid(reader.readInt()); // uid
                        event.setCounterSet(reader.readInt()); // set
                        event.setRxBytes(reader.readLong()); // rx bytes
                        event.setRxPackets(reader.readLong()); // rx packets
                        event.setTxBytes(reader.readLong()); // tx bytes
                        event.setTxPackets(reader.readLong()); // tx packets
                        event.setRxTcpBytes(reader.readLong()); // rx tcp bytes
                        event.setRxTcpPackets(reader.readLong()); // rx tcp packets
                        // Four tokens lie between rx tcp packets and tx tcp bytes and are not
                        // stored.
                        reader.skipToken(); // rx udp bytes, udp packets, other bytes, other packets
                        reader.skipToken();
                        reader.skipToken();
                        reader.skipToken();
                        event.setTxTcpBytes(reader.readLong()); // tx tcp bytes
                        event.setTxTcpPackets(reader.readLong()); // tx tcp packets
                        event.setInterfaceType(iface);
                        events.add(event);
                    }
                }
                // Runs for kept and dropped rows alike so each loop starts on a fresh line.
                reader.skipLine();
                // Updated for dropped rows too, so the numbering check covers every row.
                lastIndex = index;
            }
        } catch (NumberFormatException | IOException e) {
            throw new IllegalStateException(StringFormatter.format("Problem parsing index [%d] [%s]", Integer.valueOf(index), e.getMessage()), e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return events;
    }

    /**
     * Skips the two header lines, then takes the first token of each line up to its colon as a
     * device name.
     */
    private List<String> readWirelessInterfaces() {
        String ifaceName = null;
        StatsFileReader reader = null;
        List<String> devices = new ArrayList<String>();
        try {
            reader = new StatsFileReader(new FileInputStream(wirelessFile));
            reader.skipLine(); // skip first
            reader.skipLine(); // skip second
            while (reader.hasNext()) {
                ifaceName = reader.readToken();
                if (ifaceName.length() > 0) {
                    // E.g. a first token "wlan0:" yields "wlan0".
                    String device = ifaceName.substring(0, ifaceName.indexOf(":"));
                    reader.skipLine();
                    devices.add(device);
                }
            }
        } catch (IOException e) {
            // Any IOException, including a missing file, becomes IllegalStateException, which
            // getInterfaceNames treats as no wireless interfaces.
            throw new IllegalStateException(StringFormatter.format("Problem parsing interface [%s] [%s]", ifaceName, e.getMessage()));
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return devices;
    }

    @Override
    public ItemStore queryEvents(long start, long end) {
        // May switch this.dataProvider before it is read on the next line.
        refreshDataProvider();
        return queryStats(this.dataProvider, start, end);
    }

    // ======================================================================
    // Constructors.
    // ======================================================================

    private NetworkUsageProvider(Context context, File procDir, ContextProvider appContext) {
        // Every field used by probing must be set before chooseDataProvider runs at the end, since
        // probing can reach resolveName and connectivityManager.
        this.appContext = appContext;
        this.connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        wirelessFile = new File(procDir, "net/wireless");
        xtStatsFile = new File(procDir, "net/xt_qtaguid/stats");
        new File(procDir, "net/xt_qtaguid/iface_stat_fmt");
        ifaceStatsFile = new File(procDir, "net/xt_qtaguid/iface_stat_all");
        uidStatDir = new File(procDir, "uid_stat");
        // The field still holds its default 0 here, so the stay-attributed shortcut in
        // chooseDataProvider cannot apply on this first run.
        dataProvider = chooseDataProvider();
    }

    /**
     * Each reader's IllegalStateException is caught and leaves events null; an unknown kind such
     * as -1 matches no case; in both cases an empty store of the requested kind is returned, so
     * callers never get null.
     */
    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    @Override
    public ItemStore queryStats(int kind, long start, long end) {
        ItemStore events = null;
        switch (kind) {
            case KIND_TOTAL:
                try {
                    events = readTotalTraffic();
                } catch (IllegalStateException e) {
                    Object[] argArray = {kind, e.getMessage()};
                }
                break;
            case KIND_IFACE:
                try {
                    events = readIfaceStats();
                } catch (IllegalStateException e) {
                    Object[] argArray = {kind, e.getMessage()};
                }
                break;
            case KIND_UID:
                try {
                    events = readUidStats();
                } catch (IllegalStateException e) {
                    Object[] argArray = {kind, e.getMessage()};
                }
                break;
            case KIND_ATTRIBUTED:
                try {
                    // queryAttributedStats returns null when queries are not allowed, which also
                    // ends in an empty store.
                    events = queryAttributedStats(start, end);
                } catch (IllegalStateException e) {
                    Object[] argArray = {kind, e.getMessage()};
                }
                break;
            case KIND_XT:
                try {
                    events = readXtStats();
                } catch (IllegalStateException e) {
                    Object[] argArray = {kind, e.getMessage()};
                }
                break;
        }
        return events == null ? new ItemStore(kind) : events;
    }

    private boolean hasPermission(String permission) {
        // Only a result of 1 from ConsentChecker counts as granted.
        return ConsentChecker.checkPermission(this.appContext.getContext(), permission) == 1;
    }

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void putNetworkTypes(Map<String, String> types) {
        Object[] argArray = {types.size()};
        for (Network network : connectivityManager.getAllNetworks()) {
            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
            int netType = connectivityManager.getNetworkInfo(network).getType();
            String networkType = NetworkTypes2.getNetworkTypeFromCode(netType);
            if (!networkType.equals("Unknown")) {
                types.put(linkProperties.getInterfaceName(), networkType);
            }
        }

        Object[] argArray1 = {types.size()};
    }

    /**
     * Sets the forced polling override and re-runs the logic of deciding which data provider to use.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Storing the value means isForcePolling no longer reads the setting; true selects the
        // attributed kind at once, false re-probes all sources.
        forcePollingOverride = enabled;
        dataProvider = enabled ? KIND_ATTRIBUTED : chooseDataProvider();
    }

    /**
     * Returns true at the first entry whose uid differs from this process's uid, and false for an
     * empty store.
     */
    private boolean hasForeignUid(ItemStore events) {
        Object[] argArray = {events.getCounterLevel()};

        int myUid = android.os.Process.myUid();
        Object[] argArray1 = {myUid};

        boolean ret = false;
        for (NetStatsEntry stats : events.getEntries()) {
            int uid = stats.getUid();
            Object[] argArray2 = {uid};
            if (uid != myUid) {
                ret = true;
                break;
            }
        }
        Object[] argArray3 = {String.valueOf(ret)};

        return ret;
    }

    /**
     * An interface counts as a VPN when sysfs has a tun_flags entry for it.
     */
    private boolean isVpnInterface(String interfaceName) {
        // E.g. interface tun0 is checked at /sys/class/net/tun0/tun_flags; an exception from the
        // check yields false.
        String fileName = String.format("/sys/class/net/%s/tun_flags", interfaceName);
        boolean ret = false;
        try {
            ret = new File(fileName).exists();
        } catch (Exception e) {
            Object[] argArray = {fileName};
        }
        return ret;
    }

    /**
     * Adds interfaces not already typed by ConnectivityManager, keyed by display name. Checks run
     * in order loopback, VPN, then Wifi list, otherwise the NetworkTypes2 guess stands. An
     * exception stops the loop but keeps the names added so far.
     */
    private void addInterfaceNames(Map<String, String> types) {
        Object[] argArray = {types.size()};

        List<String> wifiInterfaceNames = getInterfaceNames();

        try {
            for (Enumeration<NetworkInterface> eni = NetworkInterface.getNetworkInterfaces(); eni.hasMoreElements(); ) {
                final NetworkInterface ni = eni.nextElement();
                final String interfaceName = ni.getDisplayName();
                String networkType = NetworkTypes2.getNetworkType(interfaceName);
                if (!types.containsKey(interfaceName)) {
                    if (ni.isLoopback()) {
                        networkType = "LoopBack";
                    } else if (isVpnInterface(interfaceName)) {
                        networkType = "Vpn";
                    } else if (wifiInterfaceNames.contains(interfaceName) && !networkType.equals("WifiLink")) {
                        networkType = "Wifi";
                    }
                    Object[] argArray1 = {interfaceName, networkType};
                    types.put(interfaceName, networkType);
                }
            }
        } catch (Exception e) {
            Object[] argArray2 = {e.getMessage()};
        } finally {
            Object[] argArray3 = {types.size()};
        }
    }

    /**
     * Converts epoch milliseconds to day numbers by integer division, e.g. start 172800000 gives
     * day 2, and fills one store from a Wifi and a Mobile pass.
     */
    private ItemStore queryAttributedStats(long start, long end) {
        // @formatter:off
        if (!canQueryStats()) return null;
        ItemStore events = new ItemStore(KIND_ATTRIBUTED);
        int startDay = (int) (start / 86400000L);
        int endDay = (int) (end / 86400000L);
        // Both passes always run; an error in either one is reported.
        boolean error = collectSummary(ConnectivityManager.TYPE_WIFI, startDay, endDay, events)
                | collectSummary(ConnectivityManager.TYPE_MOBILE, startDay, endDay, events);
        // @formatter:on
        if (error) {
            attributionErrorCount++;
            appContext.getSettings().recordEvent(appContext.getProfile(), "NetworkStatsAttributionException");
        }
        return events;
    }

    /**
     * Attributed queries are allowed while fewer than {@link #MAX_PERMISSION_ERROR_COUNT} attribution
     * errors occurred; the count is reset once an hour.
     */
    private boolean canQueryStats() {
        // Requires API 23 and usage-stats access. The first check opens an hour window and any
        // check more than 3600000 ms after it opens a new one with the count reset; five errors
        // inside a window block queries until it ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasPermission("android.permission.PACKAGE_USAGE_STATS")) {
            long now = System.currentTimeMillis();
            if (lastPermissionCheck == 0 || now - lastPermissionCheck > 3600000L) {
                lastPermissionCheck = now;
                attributionErrorCount = 0;
            }
            if (attributionErrorCount < MAX_PERMISSION_ERROR_COUNT) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean collectSummary(int networkType, int startDay, int endDay, ItemStore events) {

        NetworkState eContext = (NetworkState) appContext.getService(1);
        String typeString = networkType == ConnectivityManager.TYPE_WIFI ? "Wifi" : "Mobile";
        // Wifi summaries use an empty subscriber id; mobile ones take it from the network state
        // service.
        String subscriberId = (networkType == ConnectivityManager.TYPE_WIFI) ? "" : eContext.getSubscriberId();

        int firstDay = Math.min(endDay, Math.max(endDay - 7, startDay));
        NetworkStats stats = null;
        try {
            for (int day = firstDay; day <= endDay; day++) {
                // day is an int but multiplying by a long literal makes the product long, so no
                // int overflow.
                long start = day * 86400000L;
                long end = start + 86400000L;

                stats = getNetworkStatsManager().querySummary(networkType, subscriberId, start, end);

                // Cancellation stops reading buckets, but each remaining day is still queried and
                // closed at once.
                while (stats.hasNextBucket() && !appContext.isCancelled()) {
                    NetworkStats.Bucket entry = new NetworkStats.Bucket();
                    stats.getNextBucket(entry);
                    int uid = entry.getUid();
                    if (uid == NetworkStats.Bucket.UID_REMOVED) {
                        continue;
                    }
                    long rx = entry.getRxBytes();
                    long tx = entry.getTxBytes();
                    // Tethering traffic is stored under the tethering service id instead of the
                    // platform's special uid.
                    if (uid == NetworkStats.Bucket.UID_TETHERING) uid = ServiceIds.ServiceId.anyTethering.getId();
                    if (rx > 0 || tx > 0) {
                        // Entries carry their day and are merged, so buckets with the same key
                        // combine rather than being dropped as duplicates.
                        NetStatsEntry event = new NetStatsEntry(day);
                        event.setInterfaceName(typeString);
                        event.setTag(-1);
                        event.setUid(uid);
                        event.setCounterSet(-1);
                        event.setTxBytes(Math.max(0L, tx));
                        event.setRxBytes(Math.max(0L, rx));
                        event.setInterfaceType(typeString);
                        events.merge(event);
                    }
                }
                stats.close();
                // Nulled after closing so finally only closes a result left open by an exception.
                stats = null;
            }
        } catch (RemoteException | SecurityException e) {
            String message = "Caught a RemoteException. e: " + e.getMessage();
            // Remote and security failures return false and so do not count toward the error
            // limit.
            return false;
        } catch (NullPointerException e) {
            // reported to the caller as an attribution error
            String message = "Caught a NullPointerException. e: " + e.getMessage();
            return true;
        } finally {
            if (stats != null) stats.close();
        }
        return false;
    }

    @Override
    public String resolveName(String iface) {

        // A name not in the map triggers a full reload merged over the existing entries, so fresh
        // labels overwrite stale ones.
        if (interfaceTypes == null) {
            interfaceTypes = loadInterfaceTypes();
        } else if (!interfaceTypes.containsKey(iface)) {
            Map<String, String> addtlTypes = loadInterfaceTypes();
            interfaceTypes.putAll(addtlTypes);
        }

        String type = interfaceTypes.get(iface);
        // A name found by neither source gets the NetworkTypes2 fallback, e.g. "Unknown", and is
        // stored so later lookups skip the reload.
        if (type == null) {
            // We did our best to resolve, now just look up the common types in the Android API, or label Unknown.
            type = NetworkTypes2.getNetworkType(iface, "Unknown");
            interfaceTypes.put(iface, type);
        }
        return type;
    }

}
