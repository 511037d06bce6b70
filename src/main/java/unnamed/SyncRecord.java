/*
 * Mutable record of one usage snapshot: a timestamp, sync and error state, the network,
 * subscriber, location and plan entities it refers to, two linked ItemStore objects, and tethering
 * details. Apart from getters and setters, its only logic is getCounterLevel, which delegates to
 * the parent store. The sync flags, retry count, remote id and name, and the device are
 * package-private, so only code in this package can read or change them. Fields hold Java
 * defaults, null, 0 or false, until a setter runs.
 */
package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.Location;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileNetwork;
import com.lorsatia.tbird.core.engine.persistentStore.entities.MobileSubscriber;
import com.lorsatia.tbird.core.engine.persistentStore.entities.NetworkType;
import com.lorsatia.tbird.core.engine.persistentStore.entities.PlanConfig;
import com.lorsatia.tbird.core.engine.persistentStore.entities.Subscription;

import java.util.Date;

public class SyncRecord {
    /**
     * Returns the parent store set through setAppCounters; null until set.
     */
    public ItemStore getAppCounters() {
        return parent;
    }

    /**
     * Gives -1 when no parent store is attached, otherwise the parent's own level, so callers can
     * tell an unset parent from level 0.
     */
    public int getCounterLevel() {
        return parent == null ? -1 : parent.getCounterLevel();
    }

    private ItemStore parent;
    private MobileNetwork owner;
    private String remoteId;

    public void setAppCounters(ItemStore parent) {
        this.parent = parent;
    }

    private String remoteName;

    /**
     * Milliseconds since the epoch; 0 until set, which getDate turns into the epoch itself.
     */
    private long timestampMillis;

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Changed only through setDeleted; nothing in this class removes the record or acts on this
     * flag.
     */
    private boolean deleted;

    /**
     * Sync bookkeeping used only within this package; synced and pending are independent, and
     * nothing here stops both from being true.
     */
    private boolean synced;
    private boolean pending;

    private int errorCode;
    /**
     * Plain counter: this class neither increments nor caps it, so callers own any retry policy.
     */
    private int retryCount;
    private MobileSubscriber credential;
    private Location device;
    private MobileSubscriber profile;
    private Subscription subscription;
    private MobileNetwork account;
    /**
     * Second ItemStore, exposed as interface counters; separate from parent and ignored by
     * getCounterLevel.
     */
    private ItemStore source;

    public ItemStore getInterfaceCounters() {
        return source;
    }

    public void setInterfaceCounters(ItemStore source) {
        this.source = source;
    }


    public MobileNetwork getAccount() {
        return account;
    }

    public void setAccount(MobileNetwork account) {
        this.account = account;
    }


    public MobileSubscriber getProfile() {
        return profile;
    }

    public MobileSubscriber getCredential() {
        return credential;
    }

    Location getDevice() {
        return device;
    }

    public MobileNetwork getOwner() {
        return owner;
    }

    /**
     * Builds a new Date on each call, so changing the returned Date leaves the stored timestamp as
     * it was.
     */
    public Date getDate() {
        return new Date(timestampMillis);
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    public int getErrorCode() {
        return errorCode;
    }

    String getRemoteId() {
        return remoteId;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    String getRemoteName() {
        return remoteName;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setProfile(MobileSubscriber profile) {
        this.profile = profile;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    void setDevice(Location device) {
        this.device = device;
    }

    void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setTimestampMillis(long timestampMillis) {
        this.timestampMillis = timestampMillis;
    }

    public void setCredential(MobileSubscriber credential) {
        this.credential = credential;
    }

    public void setOwner(MobileNetwork owner) {
        this.owner = owner;
    }

    void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    boolean isSynced() {
        return synced;
    }

    void setSynced(boolean synced) {
        this.synced = synced;
    }

    boolean isPending() {
        return pending;
    }

    int getRetryCount() {
        return retryCount;
    }

    void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    private PlanConfig planConfig;
    private NetworkType networkType;
    private int dayDelta;
    /**
     * Tethering flags and interface names are set independently; no check ties a true flag to a
     * non-null interface name.
     */
    private boolean usbTethering;
    private boolean wifiTethering;
    private String usbInterface;
    private String wifiInterface;

    public PlanConfig getPlanConfig() {
        return planConfig;
    }

    public void setPlanConfig(PlanConfig planConfig) {
        this.planConfig = planConfig;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    /**
     * Days between this snapshot and the next one, as set when usage is booked.
     */
    public int getDayDelta() {
        return dayDelta;
    }

    public void setDayDelta(int dayDelta) {
        this.dayDelta = dayDelta;
    }

    public boolean isUsbTethering() {
        return usbTethering;
    }

    public void setUsbTethering(boolean usbTethering) {
        this.usbTethering = usbTethering;
    }

    public boolean isWifiTethering() {
        return wifiTethering;
    }

    public void setWifiTethering(boolean wifiTethering) {
        this.wifiTethering = wifiTethering;
    }

    public String getUsbInterface() {
        return usbInterface;
    }

    public void setUsbInterface(String usbInterface) {
        this.usbInterface = usbInterface;
    }

    public String getWifiInterface() {
        return wifiInterface;
    }

    public void setWifiInterface(String wifiInterface) {
        this.wifiInterface = wifiInterface;
    }
}
