package unnamed;

import java.io.Serializable;

/**
 * The last data usage snapshot as written to disk: counters, roaming flag, network and subscriber
 * keys, time and time zone offset.
 */
public class StoredStats implements Serializable {

    private static final long serialVersionUID = 1L;

    private ItemStore parent;
    private ItemStore source;
    private boolean deleted;
    private String mcc;
    private String mnc;
    private String hashedImsi;
    private long timestampMillis;
    private int errorCode;

    /** The app counters. */
    public ItemStore getParent() {
        return parent;
    }

    public void setParent(ItemStore parent) {
        this.parent = parent;
    }

    /** The interface counters. */
    public ItemStore getSource() {
        return source;
    }

    public void setSource(ItemStore source) {
        this.source = source;
    }

    /** The roaming flag. */
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getHashedImsi() {
        return hashedImsi;
    }

    public void setHashedImsi(String hashedImsi) {
        this.hashedImsi = hashedImsi;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    public void setTimestampMillis(long timestampMillis) {
        this.timestampMillis = timestampMillis;
    }

    /** The time zone offset. */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
