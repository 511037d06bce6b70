/*
 * Maps one row of the usage table: received and sent byte counts for an app version at a
 * timestamp. Foreign keys link the row to a plan configuration, an app version, a mobile network,
 * a mobile subscriber and a subscription. Besides the two counters, it stores a usage category, a
 * roaming flag, a long of flags, a recency level and a backfill period. The credential field lives
 * only in memory and maps to no column. The accessors read and write fields as given, with no
 * checks.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.Date;

import unnamed.Column;
import unnamed.DbTable;

/**
 * Bytes one app version received and sent on one day under one plan.
 */
@DbTable(tableName = "usage")
public class UsageEntity {

    /**
     * Stays 0 until the database assigns an id on insert.
     */
    @Column(columnName = "id", generatedId = true)
    private int id;

    @Column(columnName = "plan_config_id", foreign = true)
    private PlanConfig planConfig;

    @Column(columnName = "app_version_id", foreign = true)
    private AppVersion appVersion;

    /**
     * Called account in Java but stored in mobile_network_id. getAccount and setAccount read and
     * write this column.
     */
    @Column(columnName = "mobile_network_id", foreign = true)
    private MobileNetwork account;

    /**
     * Called profile in Java but stored in mobile_subscriber_id.
     */
    @Column(columnName = "mobile_subscriber_id", foreign = true)
    private MobileSubscriber profile;

    @Column(columnName = "subscription_id", foreign = true)
    private Subscription subscription;

    /**
     * Renaming a UsageType constant leaves rows already written with names that no longer match
     * any constant.
     */
    @Column(columnName = "usage_category", dataType = 0)
    private UsageType usageType;

    /**
     * canBeNull is false, so a row cannot be saved while the date is unset.
     */
    @Column(columnName = "timestamp", canBeNull = false, dataType = 4)
    private Date date;

    @Column(columnName = "rx_bytes")
    private long rxBytes;

    @Column(columnName = "tx_bytes")
    private long txBytes;

    @Column(columnName = "is_roaming")
    private boolean roaming;

    @Column(columnName = "flags")
    private long flags;

    @Column(columnName = "recency_level")
    private int recencyLevel;

    @Column(columnName = "backfill_period")
    private int backfillPeriod;

    /** The home subscriber of the snapshot; not stored. */
    private MobileSubscriber credential;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public PlanConfig getPlanConfig() {
        return planConfig;
    }

    public void setPlanConfig(PlanConfig planConfig) {
        this.planConfig = planConfig;
    }

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(AppVersion appVersion) {
        this.appVersion = appVersion;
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

    public void setProfile(MobileSubscriber profile) {
        this.profile = profile;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public MobileSubscriber getCredential() {
        return credential;
    }

    public void setCredential(MobileSubscriber credential) {
        this.credential = credential;
    }

    public UsageType getUsageType() {
        return usageType;
    }

    public void setUsageType(UsageType usageType) {
        this.usageType = usageType;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getRxBytes() {
        return rxBytes;
    }

    public void setRxBytes(long rxBytes) {
        this.rxBytes = rxBytes;
    }

    public long getTxBytes() {
        return txBytes;
    }

    public void setTxBytes(long txBytes) {
        this.txBytes = txBytes;
    }

    public boolean isRoaming() {
        return roaming;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public int getRecencyLevel() {
        return recencyLevel;
    }

    public void setRecencyLevel(int recencyLevel) {
        this.recencyLevel = recencyLevel;
    }
}
