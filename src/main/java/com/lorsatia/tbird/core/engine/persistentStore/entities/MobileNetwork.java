/*
 * Database row for a mobile network, identified by mcc and mnc (both required columns), a CDMA
 * flag and an optional ISO country code. equals uses the ids once both sides have one, and
 * otherwise falls back to the field-by-field test in sameAs.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

import unnamed.Column;
import unnamed.DbTable;

@DbTable(tableName = "mobile_network")
public class MobileNetwork {

    @Column(columnName = "id", generatedId = true)
    private int id;

    @Column(columnName = "iso_country_code", canBeNull = true)
    private String isoCountryCode;

    @Column(columnName = "mcc", canBeNull = false)
    private String mcc;

    @Column(columnName = "mnc", canBeNull = false)
    private String mnc;

    /**
     * This class has no setter for the flag, so a newly constructed object holds false.
     */
    @Column(columnName = "is_cdma", canBeNull = false)
    private boolean cdma;

    public MobileNetwork() {
    }

    public int getId() {
        return id;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getIsoCountryCode() {
        return isoCountryCode;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    @Override
    public boolean equals(Object o) {
        // Example: a stored network with id 5 equals any object with id 5, even when their mcc
        // values differ. If either id is 0, the fields decide.
        return (o != null && o instanceof MobileNetwork) && (id == 0 || ((MobileNetwork) o).getId() == 0 ? sameAs((MobileNetwork) o) : id == ((MobileNetwork) o).getId());
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isCdma() {
        return cdma;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setIsoCountryCode(String isoCountryCode) {
        this.isoCountryCode = isoCountryCode;
    }

    // Same network: equal mcc, mnc, CDMA flag and ISO country code.
    public boolean sameAs(MobileNetwork mobielNetwork) {
        // The ISO code is compared null-safely, so two null codes match. mcc and mnc are called on
        // this object directly, so they must be set before this runs.
        return mcc.equals(mobielNetwork.getMcc()) && mnc.equals(mobielNetwork.getMnc()) &&
                cdma == mobielNetwork.isCdma() &&
                (isoCountryCode == null ? mobielNetwork.getIsoCountryCode() == null : isoCountryCode
                        .equals(mobielNetwork.getIsoCountryCode()));
    }
}
