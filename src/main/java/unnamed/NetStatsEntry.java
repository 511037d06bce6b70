package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Data usage stats entry
 */
public class NetStatsEntry implements Serializable {

    /**
     * EMPTY_TAG is null, while the tag field is a primitive int.
     */
    static final String EMPTY_TAG = null;
    private int daysSinceEpoch;
    private String interfaceType;
    private String ifaceDescriptor;
    private long txPackets;
    private long txBytes;
    private long txOperations;
    private long rxPackets;
    private long rxBytes;
    private long rxOperations;
    private int uid;
    private int set;
    private int tag;
    private long operationsTime;
    private long operations;
    private long secondaryRxBytes;
    private long secondaryTxBytes;
    private long rxTcpBytes;
    private long txTcpBytes;
    private long rxTcpPackets;
    private long txTcpPackets;

    /**
     * No argument constructor.
     */
    NetStatsEntry() {

    }

    /**
     * Constructor.
     *
     * @param daysSinceEpoch The number of days since epoch.
     */
    NetStatsEntry(int daysSinceEpoch) {
        // Every other field keeps its default of zero or null.
        this.daysSinceEpoch = daysSinceEpoch;
    }

    /**
     * Copy Constructor
     *
     * @param other the other instance.
     */
    NetStatsEntry(NetStatsEntry other) {
        // Each field is copied through its setter, so a new field stays uncopied until a line is
        // added here.
        setDaysSinceEpoch(other.getDayId());
        setInterfaceType(other.getInterfaceType());
        setTag(other.getTag());
        setUid(other.getUid());
        setCounterSet(other.getSet());
        setRxBytes(other.getRx());
        setTxBytes(other.getTx());
        setTxPackets(other.getTxPackets());
        setOperations(other.getOperations());
        setRxPackets(other.getRxPackets());
        setRxOperations(other.getRxOperations());
        setTxOperations(other.getTxOperations());
        setOperationsTime(other.getOperationsTime());
        setInterfaceName(other.getInterfaceName());
    }

    private void setDaysSinceEpoch(int daysSinceEpoch) {
        this.daysSinceEpoch = daysSinceEpoch;
    }

    /**
     * Locale.CANADA fixes number formatting regardless of the device locale. The mInterfaceType
     * label prints ifaceDescriptor, not interfaceType. Packet, operation and time fields are left
     * out.
     */
    private List<String> toFieldStrings() {
        List<String> fieldStrings = new ArrayList<String>();
        fieldStrings.add(String.format(Locale.CANADA, "mInterfaceType [%s]", ifaceDescriptor));
        fieldStrings.add(String.format(Locale.CANADA, "mDaysSinceEpoch [%d]", daysSinceEpoch));
        fieldStrings.add(String.format(Locale.CANADA, "mTag [%d]", tag));
        fieldStrings.add(String.format(Locale.CANADA, "mUid[%d]", uid));
        fieldStrings.add(String.format(Locale.CANADA, "mSet [%d]", set));
        fieldStrings.add(String.format(Locale.CANADA, "mRxBytes [%d]", rxBytes));
        fieldStrings.add(String.format(Locale.CANADA, "mTxBytes [%d]", txBytes));
        return fieldStrings;
    }

    private long getRxPackets() {
        return rxPackets;
    }

    private long getTxPackets() {
        return txPackets;
    }

    private long getOperations() {
        return operations;
    }

    private long getOperationsTime() {
        return operationsTime;
    }

    private long getRxOperations() {
        return rxOperations;
    }

    private long getTxOperations() {
        return txOperations;
    }

    /**
     * getter for the number of days since epoch.
     *
     * @return the number of days since epoch.
     */
    int getDayId() {
        return daysSinceEpoch;
    }

    /**
     * getter for the interface type.
     *
     * @return the interface type.
     */
    String getInterfaceType() {
        return interfaceType;
    }

    void setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
    }

    /**
     * Gets uid.
     *
     * @return mUid uid
     */
    public int getUid() {
        return uid;
    }

    /**
     * Sets uid.
     *
     * @param uid mUid uid
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Gets rx bytes.
     *
     * @return mRxBytes rx bytes
     */
    long getRx() {
        return rxBytes;
    }

    /**
     * Gets set.
     *
     * @return mSet set
     */
    public int getSet() {
        return set;
    }

    /**
     * Gets tag.
     *
     * @return mTag tag
     */
    public int getTag() {
        return tag;
    }

    /**
     * Gets total bytes.
     *
     * @return total bytes
     */
    long getTotal() {
        // Received plus sent bytes; for example, rx 1500 and tx 500 give 2000.
        return this.rxBytes + this.txBytes;
    }

    /**
     * Gets tx bytes.
     *
     * @return mTxBytes tx bytes
     */
    long getTx() {
        return txBytes;
    }

    @Override
    public String toString() {
        return StringUtils2.join(toFieldStrings(), ",");
    }

    /**
     * add rxBytes.
     *
     * @param bytes the rxBytes of data to add.
     */
    void addRxBytes(long bytes) {
        // Accumulates onto the current value, so the caller must start from a known count, for
        // example through setRxBytes.
        this.rxBytes = this.rxBytes + bytes;
    }

    /**
     * add txBytes.
     *
     * @param bytes the txBytes of data to add.
     */
    void addTxBytes(long bytes) {
        this.txBytes = this.txBytes + bytes;
    }

    /**
     * Sets tag.
     *
     * @param tag mTag tag
     */
    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Sets rx bytes.
     *
     * @param rxBytes mRxBytes rx bytes
     */
    void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    void setRxPackets(long packets) {
        this.rxPackets = packets;
    }

    void setTxPackets(long packets) {
        this.txPackets = packets;
    }

    void setOperations(long operations) {
        this.operations = operations;
    }

    /**
     * Sets tx bytes.
     *
     * @param txBytes mTxBytes tx bytes
     */
    void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    void setOperationsTime(long operationsTime) {
        this.operationsTime = operationsTime;
    }

    void setRxOperations(long rxOperations) {
        this.rxOperations = rxOperations;
    }

    void setTxOperations(long txOperations) {
        this.txOperations = txOperations;
    }

    /**
     * Sets set.
     *
     * @param set mSet set
     */
    public void setCounterSet(int set) {
        this.set = set;
    }

    void setInterfaceName(String ifaceDescriptor) {
        this.ifaceDescriptor = ifaceDescriptor;
    }

    String getInterfaceName() {
        return ifaceDescriptor;
    }

    /**
     * Returns a key string built from the interface type, day, uid, set and tag.
     *
     * @return a string for this entry.
     */
    public String getKey() {
        // The key joins interface type, day, uid, set and tag with a trailing separator; for
        // example "wifi", day 10, uid 1000, set 0 and tag 0 give "wifi|10|1000|0|0|". Entries with
        // equal keys share all five values.
        return StringFormatter
                .format("%s|%d|%d|%d|%d|", interfaceType, daysSinceEpoch, uid, set, tag);
    }

    /**
     * Second rx/tx pair of an interface line (the counts since the interface went active).
     */
    void setSecondaryRxBytes(long bytes) {
        this.secondaryRxBytes = bytes;
    }

    void setSecondaryTxBytes(long bytes) {
        this.secondaryTxBytes = bytes;
    }

    void setRxTcpBytes(long bytes) {
        this.rxTcpBytes = bytes;
    }

    void setTxTcpBytes(long bytes) {
        this.txTcpBytes = bytes;
    }

    void setRxTcpPackets(long packets) {
        this.rxTcpPackets = packets;
    }

    void setTxTcpPackets(long packets) {
        this.txTcpPackets = packets;
    }
}
