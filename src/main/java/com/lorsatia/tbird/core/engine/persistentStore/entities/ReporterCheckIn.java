/*
 * Database row for a check-in: creation time, reason, status, OS version, the owning mobile
 * subscriber and an optional response time. A new object starts with the current time, status
 * "Pending" and no response time. Reason, OS version and subscriber are declared non-null, so they
 * need values before the row is written. Without an equals override, instances compare by
 * identity.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.Date;

import unnamed.Column;
import unnamed.DbTable;

/**
 * Represents checkin event
 */

@DbTable(tableName = "reporter_check_in")
public class ReporterCheckIn {


    @Column(columnName = "id", generatedId = true)
    private int id;

    @Column(columnName = "timestamp", canBeNull = false, dataType = 4)
    private Date timestamp = new Date(System.currentTimeMillis());

    @Column(columnName = "reason", canBeNull = false)
    private String reason;

    /**
     * Every new check-in starts in this state until setStatus changes it.
     */
    @Column(columnName = "status", canBeNull = false)
    private String status = "Pending";

    @Column(columnName = "os_version", canBeNull = false)
    private String osVersion;

    @Column(columnName = "mobile_subscriber_id", foreign = true, canBeNull = false)
    private MobileSubscriber mobileSubscriber;

    /**
     * Stays null until setResponseTimestamp is called; this column allows null.
     */
    @Column(columnName = "response_timestamp", canBeNull = true, dataType = 4)
    private Date responseTimestamp = null;

    public int getId() {
        return id;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getReason() {
        return reason;
    }

    public Date getResponseTimestamp() {
        return responseTimestamp;
    }

    public String getStatus() {
        return status;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMobileSubscriber(MobileSubscriber mobileSubscriber) {
        this.mobileSubscriber = mobileSubscriber;
    }

    public MobileSubscriber getMobileSubscriber() {
        return mobileSubscriber;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setResponseTimestamp(Date time) {
        this.responseTimestamp = time;
    }
}
