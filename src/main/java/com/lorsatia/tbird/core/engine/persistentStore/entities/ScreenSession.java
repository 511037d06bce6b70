/*
 * Database row for a screen session bounded by a start time and an end time, both required
 * columns. isActiveAt tests whether a moment given in milliseconds falls within the session,
 * counting both ends as inside.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.Date;

import unnamed.Column;
import unnamed.DbTable;

/**
 * ScreenSession Model
 */
@DbTable(tableName = "screen_session")
public class ScreenSession {

    @Column(columnName = "id", generatedId = true)
    private int id;

    @Column(columnName = "start_time", dataType = 4, canBeNull = false)
    private Date startTime;

    @Column(columnName = "end_time", dataType = 4, canBeNull = false)
    private Date endTime;

    public ScreenSession() {
    }

    public void onStateEnter(int currentState) {
        // Does nothing
    }

    public void onStateExit(int currentState) {
        // Does nothing
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isActiveAt(long currentTimeMillis) {
        // Both times must be set, because getTime is called on each. Example: with start 1000 and
        // end 2000, the moments 1000 and 2000 are active and 2001 is not.
        return getStartTime().getTime() <= currentTimeMillis && getEndTime().getTime()
                >= currentTimeMillis;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

}
