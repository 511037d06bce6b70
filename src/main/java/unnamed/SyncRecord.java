package unnamed;

import com.lorsatia.tbird.core.engine.persistentStore.entities.h;
import com.lorsatia.tbird.core.engine.persistentStore.entities.i;
import com.lorsatia.tbird.core.engine.persistentStore.entities.k;
import com.lorsatia.tbird.core.engine.persistentStore.entities.l;
import com.lorsatia.tbird.core.engine.persistentStore.entities.n;
import com.lorsatia.tbird.core.engine.persistentStore.entities.r;

import java.util.Date;

public class SyncRecord {
    public ItemStore getParent() {
        return parent;
    }

    public int getParentId() {
        return parent == null ? -1 : parent.getVersion();
    }

    private ItemStore parent;
    private h owner;
    private String remoteId;

    public void setParent(ItemStore parent) {
        this.parent = parent;
    }

    private String remoteName;

    private long timestampMillis;

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    private boolean deleted;

    private boolean synced;
    private boolean pending;

    private int errorCode;
    private int retryCount;
    private i credential;
    private l device;
    private n profile;
    private r subscription;
    private k account;
    private ItemStore source;

    public ItemStore getSource() {
        return source;
    }

    public void setSource(ItemStore source) {
        this.source = source;
    }


    public k getAccount() {
        return account;
    }

    public void setAccount(k account) {
        this.account = account;
    }


    public n getProfile() {
        return profile;
    }

    public i getCredential() {
        return credential;
    }

    l getDevice() {
        return device;
    }

    public h getOwner() {
        return owner;
    }

    public Date getTimestamp() {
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

    public r getSubscription() {
        return subscription;
    }

    String getRemoteName() {
        return remoteName;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setProfile(n profile) {
        this.profile = profile;
    }

    public void setSubscription(r subscription) {
        this.subscription = subscription;
    }

    void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    void setDevice(l device) {
        this.device = device;
    }

    void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setTimestampMillis(long timestampMillis) {
        this.timestampMillis = timestampMillis;
    }

    public void setCredential(i credential) {
        this.credential = credential;
    }

    public void setOwner(h owner) {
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
}
