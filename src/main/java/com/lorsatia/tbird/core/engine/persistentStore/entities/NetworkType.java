/*
 * A fixed set of network types, each with an index from 0 to 15 that matches its place in this
 * list, plus a second telephony code. fromIndex maps an index back to the shared instance and
 * falls back to UNKNOWN for anything outside 0 to 15. The class has no equals override, and
 * fromIndex returns the same constant objects, so == comparisons work. The two codes follow
 * different orders, so one must never be used in place of the other.
 */
package com.lorsatia.tbird.core.engine.persistentStore.entities;

/**
 * Network types, each with its index and a second type code.
 */
public class NetworkType {
    public static NetworkType UNKNOWN =
            new NetworkType(0, "unknown", 0);
    public static NetworkType GPRS =
            new NetworkType(1, "GPRS", 2);
    public static NetworkType EDGE =
            new NetworkType(2, "EDGE", 3);
    public static NetworkType UMTS =
            new NetworkType(3, "UMTS", 4);
    public static NetworkType CDMA =
            new NetworkType(4, "CDMA", 5);
    public static NetworkType EVDO_0 =
            new NetworkType(5, "EVDO_0", 7);
    public static NetworkType EVDO_A =
            new NetworkType(6, "EVDO_A", 8);
    public static NetworkType ONE_X_RTT =
            new NetworkType(7, "1xRTT", 6);
    public static NetworkType HSDPA =
            new NetworkType(8, "HSDPA", 10);
    public static NetworkType HSUPA =
            new NetworkType(9, "HSUPA", 11);
    public static NetworkType HSPA =
            new NetworkType(10, "HSPA", 12);
    public static NetworkType IDEN =
            new NetworkType(11, "IDEN", 1);
    public static NetworkType EVDO_B =
            new NetworkType(12, "EVDO_B", 9);
    public static NetworkType LTE =
            new NetworkType(13, "LTE", 15);
    public static NetworkType EHRPD =
            new NetworkType(14, "EHRPD", 14);
    public static NetworkType HSPA_PLUS =
            new NetworkType(15, "HSPA+", 13);

    /**
     * Matches the case value that fromIndex uses to return this instance.
     */
    private int index;

    /**
     * Covers 0 to 15 exactly once, but in a different order from index. For example, ONE_X_RTT has
     * index 7 and code 6, IDEN has index 11 and code 1, and HSPA_PLUS has index 15 and code 13.
     */
    private int telephonyType;

    /**
     * Package-private, so only code in this package can create further instances.
     */
    NetworkType(int index, String localName, int telephonyType) {
        this.index = index;
        this.telephonyType = telephonyType;
    }

    /**
     * Returns NetworkType object for it's index<br />
     * If index is not exist, will be returned UNKNOWN
     *
     * @param index unsigned integer index of NetworkType
     * @return NetworkType object for this index, UNKNOWN otherwise
     */
    public static NetworkType fromIndex(int index) {
        // Example: fromIndex(13) returns LTE, whose telephony code is 15.
        NetworkType networkType;
        switch (index) {
            case 0:
                networkType = UNKNOWN;
                break;
            case 1:
                networkType = GPRS;
                break;
            case 2:
                networkType = EDGE;
                break;
            case 3:
                networkType = UMTS;
                break;
            case 4:
                networkType = CDMA;
                break;
            case 5:
                networkType = EVDO_0;
                break;
            case 6:
                networkType = EVDO_A;
                break;
            case 7:
                networkType = ONE_X_RTT;
                break;
            case 8:
                networkType = HSDPA;
                break;
            case 9:
                networkType = HSUPA;
                break;
            case 10:
                networkType = HSPA;
                break;
            case 11:
                networkType = IDEN;
                break;
            case 12:
                networkType = EVDO_B;
                break;
            case 13:
                networkType = LTE;
                break;
            case 14:
                networkType = EHRPD;
                break;
            case 15:
                networkType = HSPA_PLUS;
                break;
            // Negative indexes and indexes above 15 land here; fromIndex(-1) and fromIndex(16)
            // both return UNKNOWN.
            default:
                networkType = UNKNOWN;
                break;
        }
        return networkType;
    }

    public final int getIndex() {
        return index;
    }

    public final int getTelephonyType() {
        return telephonyType;
    }
}
