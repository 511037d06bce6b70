/*
 * Maps one row of the usage_stat table. It holds an app version and plan configuration, plus the
 * interval type, start and end times, last use, foreground time, last event and launch count.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.DbTable;

/**
 * Foreground use of one app version over one usage stats interval.
 */
@DbTable(tableName = "usage_stat")
public class UsageStat {

    @Column(columnName = "id", generatedId = true)
    private int id;

    @Column(columnName = "plan_config_id", foreign = true)
    private PlanConfig planConfig;

    @Column(columnName = "app_version_id", foreign = true)
    private AppVersion appVersion;

    @Column(columnName = "interval_type")
    private int intervalType;

    /**
     * These times are longs that use the same dataType as the timestamp column of UsageEntity.
     */
    @Column(columnName = "start_time", dataType = 4)
    private long startTime;

    @Column(columnName = "end_time", dataType = 4)
    private long endTime;

    @Column(columnName = "last_time_used", dataType = 4)
    private long lastTimeUsed;

    @Column(columnName = "time_in_foreground", dataType = 4)
    private long timeInForeground;

    @Column(columnName = "last_event")
    private int lastEvent;

    @Column(columnName = "launch_count")
    private int launchCount;
}
