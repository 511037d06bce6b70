/*
 * Database row for a plan configuration: a link to a mobile subscriber, a plan mode string, a
 * UsageType category stored with data type 0, and a roaming flag. Equality and hash code depend
 * only on the id, so two unsaved configs (both id 0) are equal whatever their other fields hold.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.DbTable;
import unnamed.PlanConfigModel;

@DbTable(tableName = "plan_config")
public class PlanConfig implements PlanConfigModel {

    @Column(columnName = "id", generatedId = true)
    private int id;

    @Column(columnName = "mobile_subscriber_id", foreign = true)
    private MobileSubscriber subscriber;

    @Column(columnName = "plan_mode_type")
    private String planModeType;

    @Column(columnName = "usage_category", dataType = 0)
    private UsageType usageCategory;

    @Column(columnName = "is_roaming")
    private boolean roaming;

    public int getId() {
        return id;
    }

    public boolean isRoaming() {
        return roaming;
    }

    public String getPlanModeType() {
        return planModeType;
    }

    public MobileSubscriber getSubscriber() {
        return subscriber;
    }

    public UsageType getUsageCategory() {
        return usageCategory;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (this == object) {
            result = true;
        } else if ((object != null) && (PlanConfig.class == object.getClass())) {
            PlanConfig other = (PlanConfig) object;
            result = id == other.id;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since equal ids give equal hashes. Changing the id with setId after
        // the object is placed in a hash-based collection would leave it in the wrong bucket.
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSubscriber(MobileSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    public void setPlanModeType(String planModeType) {
        this.planModeType = planModeType;
    }

    public void setUsageCategory(UsageType usageCategory) {
        this.usageCategory = usageCategory;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }
}
