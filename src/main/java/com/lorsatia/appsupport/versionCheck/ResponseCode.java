/*
 * Maps HTTP status codes to named constants and writes them to and reads them from a Parcel by
 * ordinal.
 */
package com.lorsatia.appsupport.versionCheck;

import android.os.Parcel;
import android.os.Parcelable;

public enum ResponseCode implements Parcelable {
    Unknown(-1),
    Ok(200),
    NoResponse(204),
    NotModified(304),
    BadRequest(400),
    Unauthorized(401),
    Forbidden(403),
    NotFound(404),
    Gone(410),
    InternalError(500),
    NotImplemented(501),

    // Self-defined codes, not HTTP status codes
    DataIsRoamingOnly(10001),

    PendingServerResponse(10002);

    ResponseCode(int code) {
        this.code = code;
    }

    private final int code;

    /**
     * Only the ten listed HTTP codes map to their constants; any other code, including -1, 10001
     * and 10002, returns Unknown, so DataIsRoamingOnly and PendingServerResponse never come from
     * here.
     */
    public static ResponseCode fromCode(int code) {
        switch (code) {
            case 200:
                return Ok;
            case 204:
                return NoResponse;
            case 304:
                return NotModified;
            case 400:
                return BadRequest;
            case 401:
                return Unauthorized;
            case 403:
                return Forbidden;
            case 404:
                return NotFound;
            case 410:
                return Gone;
            case 500:
                return InternalError;
            case 501:
                return NotImplemented;

            default:
                return Unknown;
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Reads back the ordinal written by writeToParcel, so reordering or inserting constants
     * changes what a parceled value turns into; an ordinal outside the range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final Creator<ResponseCode> CREATOR = new Creator<ResponseCode>() {
        @Override
        public ResponseCode createFromParcel(Parcel source) {
            int id = source.readInt();
            return ResponseCode.values()[id];
        }

        @Override
        public ResponseCode[] newArray(int size) {
            return new ResponseCode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int id = this.ordinal();
        dest.writeInt(id);
    }
}
