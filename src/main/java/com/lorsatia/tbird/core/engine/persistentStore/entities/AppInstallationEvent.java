/*
 * Database row for an installation event. It links to a plan config and an app version by foreign
 * key, and holds a timestamp stored with data type 4 and an integer event type. A hash of the
 * timestamp is kept in a field with no column annotation and is worked out on first request.
 * toString joins the strings from buildFields with commas. copyFrom copies the mapped values onto
 * an existing object without touching its id or hash.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.Column;
import unnamed.DbTable;
import unnamed.HashUtils;
import unnamed.StringUtils2;

@DbTable(tableName = "app_installation_event")
public class AppInstallationEvent {

    @Column(columnName = "id", generatedId = true)
    private int id;

    @Column(columnName = "plan_config_id", canBeNull = false, foreign = true)
    private PlanConfig planConfig;

    @Column(columnName = "app_version_id", canBeNull = false, foreign = true)
    private AppVersion appVersion;

    @Column(columnName = "timestamp", canBeNull = false, dataType = 4)
    private Date timestamp;

    @Column(columnName = "event_type", canBeNull = false)
    private int eventType;

    private String hash;

    /**
     * Builds the field descriptions that toString() joins.
     *
     * @return List of Strings ready to be joined represented fields name and value.
     */
    private List<String> buildFields() {
        List<String> fields = new ArrayList<String>();
        // A fixed locale keeps the %d output the same whatever the device's default locale is.
        fields.add(String.format(Locale.CANADA, "mId [%d]", id));
        // Missing foreign objects and a missing timestamp print as 0, so an event that is only
        // partly filled in can still be printed.
        fields.add(String.format(Locale.CANADA, "mPlanConfig [%d]", planConfig == null ? 0 : planConfig
                .getId()));
        fields.add(String.format(Locale.CANADA, "mAppVersion [%d]", appVersion == null ? 0 : appVersion
                .getId()));
        fields.add(String.format(Locale.CANADA, "mTimestamp [%d]", timestamp == null ? 0 : timestamp.getTime()));
        fields.add(String.format(Locale.CANADA, "mEventType[%s]", eventType));
        return fields;
    }

    public void setPlanConfig(PlanConfig planConfig) {
        this.planConfig = planConfig;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHash() {
        // Computed once from the timestamp and then cached. setTimestamp and copyFrom leave the
        // cached value as it is; only setHash replaces it.
        if (hash == null) {
            hash = HashUtils.hashDate(getTimestamp());
        }
        return hash;
    }

    public AppInstallationEvent() {
    }

    public int getId() {
        return id;
    }

    public PlanConfig getPlanConfig() {
        return planConfig;
    }

    @Override
    public boolean equals(Object o) {
        // With either id 0, equality compares plan config, app version, event type and timestamp
        // through those classes' own equals methods, and PlanConfig's equals looks only at its id.
        // When both ids are set, the ids alone decide.
        return o != null && o instanceof AppInstallationEvent
                && (id == 0 || ((AppInstallationEvent) o).getId() == 0 ? planConfig
                .equals(((AppInstallationEvent) o).getPlanConfig())
                && appVersion
                .equals(((AppInstallationEvent) o).getAppVersion())
                && eventType == ((AppInstallationEvent) o).getEventType()
                && timestamp.equals(((AppInstallationEvent) o).getTimestamp()) : id
                == ((AppInstallationEvent) o).getId());
    }

    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return StringUtils2.join(buildFields(), ",");
    }

    public AppVersion getAppVersion() {
        return appVersion;
    }

    public int getEventType() {
        return eventType;
    }

    public void setAppVersion(AppVersion appVersion) {
        this.appVersion = appVersion;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Assigns the four mapped data fields by reference, so the Date and the linked objects are
     * shared with the source. The id and the cached hash stay unchanged, so a stored row can take
     * new values while keeping its identity.
     */
    public void copyFrom(AppInstallationEvent appInstallationEvent) {
        this.planConfig = appInstallationEvent.planConfig;
        this.appVersion = appInstallationEvent.appVersion;
        this.timestamp = appInstallationEvent.timestamp;
        this.eventType = appInstallationEvent.eventType;
    }
}
