/*
 * Database row for a location sample: a coordinate string, a start time stored with data type 4, a
 * time zone offset, and a generated id. Only equals has logic beyond plain accessors.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import java.util.Date;

import unnamed.Column;
import unnamed.DbTable;

/**
 * Location Entity
 */
@DbTable(tableName = "location")
public class Location {

    @Column(columnName = "id", generatedId = true)
    private int id;

    @Column(columnName = "coordinate", canBeNull = false)
    private String coordinate;

    @Column(columnName = "start_time", canBeNull = false, dataType = 4)
    private Date startTime;

    @Column(columnName = "time_zone_offset", canBeNull = false)
    private int timeZoneOffset;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (this == object) {
            result = true;
        } else if ((object != null) && (Location.class == object.getClass())) {
            Location other = (Location) object;
            // Before both sides are stored, equality requires the same coordinate text, start time
            // and offset; afterwards only the ids count. Example: two unsaved samples with the
            // same coordinate and start time but offsets 60 and 120 are not equal.
            if (id == 0 || other.getId() == 0) {
                result =
                        coordinate.equals(other.getCoordinate()) && startTime
                                .equals(other.getStartTime()) && (timeZoneOffset
                                == other.getTimeZoneOffset());
            } else {
                result = id == other.getId();
            }
        }
        return result;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setTimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }
}
