/*
 * Gson fills the two fields from the JSON keys named in @SerializedName. A key missing from the
 * response leaves its field null, and handleUpdateResponse treats that as an incomplete response.
 */
package com.lorsatia.appsupport.versionCheck;

import com.google.gson.annotations.SerializedName;

public class UpdateResponse {
    @SerializedName("latest_version_display_string")
    private String latestVersionDisplayString;
    @SerializedName("install_uri")
    private String installUri;

    public String getInstallUri() {
        return installUri;
    }

    public String getLatestVersionDisplayString() {
        return latestVersionDisplayString;
    }

    @Override
    public String toString() {
        return "UpdateResponse{" +
                "mLatestVersionDisplayString='" + latestVersionDisplayString + '\'' +
                ", mInstallUri='" + installUri + '\'' +
                '}';
    }
}
