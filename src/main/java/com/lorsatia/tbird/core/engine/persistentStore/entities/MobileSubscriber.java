/*
 * Database row for a subscriber. It holds an optional link to a mobile network, a hashed IMSI that
 * defaults to "-1", and an optional MD5-hashed IMSI. setHashedImsi also turns empty input into
 * "-1", so this setter never stores an empty value. Unsaved subscribers compare equal by that
 * hashed value.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.DbTable;
import unnamed.StringUtils2;

@DbTable(tableName = "mobile_subscriber")
public class MobileSubscriber {

    @Column(columnName = "id", generatedId = true)
    private int id;

    @Column(columnName = "mobile_network_id", foreign = true, canBeNull = true)
    private MobileNetwork mobileNetwork;

    @Column(columnName = "hashed_imsi")
    private String hashedImsi = "-1";

    @Column(columnName = "md5_hashed_imsi", canBeNull = true)
    private String md5HashedImsi;

    public MobileSubscriber() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public MobileNetwork getMobileNetwork() {
        return mobileNetwork;
    }

    public int getId() {
        return id;
    }

    public String getMd5HashedImsi() {
        return md5HashedImsi;
    }

    @Override
    public boolean equals(Object o) {
        // Two unsaved subscribers with no hash set both hold "-1" and so are equal. The network
        // and the MD5 value never take part in the comparison.
        return o != null && o instanceof MobileSubscriber
                && (id == 0 || ((MobileSubscriber) o).getId() == 0 ?
                hashedImsi.equals(((MobileSubscriber) o).getHashedImsi())
                : id == ((MobileSubscriber) o).getId());
    }

    public void setMobileNetwork(MobileNetwork mobileNetwork) {
        this.mobileNetwork = mobileNetwork;
    }

    /**
     * Only checks whether the value is empty; the result is not used and no field is changed.
     *
     * @param mmsi value to check
     */
    public void validateImsi(String mmsi) {
        StringUtils2.isEmpty(mmsi);
    }

    public void setMd5HashedImsi(String md5HashedImsi) {
        this.md5HashedImsi = md5HashedImsi;
    }

    public String getHashedImsi() {
        return hashedImsi;
    }

    public void setHashedImsi(String hashedImsi) {
        // Input that StringUtils2.isEmpty reports as empty is replaced with "-1", the same value
        // as the field's default.
        if (StringUtils2.isEmpty(hashedImsi)) {
            this.hashedImsi = "-1";
        } else {
            this.hashedImsi = hashedImsi;
        }
    }
}
