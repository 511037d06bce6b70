/*
 * Holds the device and package details sent with a version check. The service fills it through
 * setters and reads each field back with a getter to pass to the API call, and each
 * @SerializedName gives the JSON key Gson uses for that field.
 */
package com.lorsatia.appsupport.versionCheck;

import com.google.gson.annotations.SerializedName;

public class UpdateRequest {
    /**
     * The snake_case keys are fixed by the annotations, so renaming a Java field leaves its JSON
     * key unchanged.
     */
    @SerializedName("default_installer_package")
    private String defaultInstallerPackage;
    @SerializedName("os_version")
    private String osVersion;
    @SerializedName("mdm_version")
    private String mdmVersion;
    @SerializedName("mdm_package")
    private String mdmPackage;
    @SerializedName("installer_package")
    private String installerPackage;
    /**
     * The SIM and operator codes have getters but no setters, so they keep their null default.
     */
    @SerializedName("sim_mcc")
    private String simMcc;
    @SerializedName("sim_mnc")
    private String simMnc;
    @SerializedName("operator_mcc")
    private String operatorMcc;
    @SerializedName("operator_mnc")
    private String operatorMnc;
    @SerializedName("guid")
    private String guid;
    /**
     * A primitive, so it reads false until setInstallerPackagePresent is called.
     */
    @SerializedName("is_installer_package_present")
    private boolean installerPackagePresent;

    public String getDefaultInstallerPackage() {
        return defaultInstallerPackage;
    }

    public String getGuid() {
        return guid;
    }

    public String getInstallerPackage() {
        return installerPackage;
    }

    public boolean isInstallerPackagePresent() {
        return installerPackagePresent;
    }

    public void setMdmVersion(String mdmVersion) {
        this.mdmVersion = mdmVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOperatorMcc() {
        return operatorMcc;
    }

    public String getOperatorMnc() {
        return operatorMnc;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getSimMcc() {
        return simMcc;
    }

    public String getSimMnc() {
        return simMnc;
    }

    /**
     * The labels carry an m prefix that the field names do not have.
     */
    @Override
    public String toString() {
        return "UpdateRequest{" +
                "mDefaultInstallerPackage='" + defaultInstallerPackage + '\'' +
                ", mOsVersion='" + osVersion + '\'' +
                ", mMdmVersion='" + mdmVersion + '\'' +
                ", mMdmPackage='" + mdmPackage + '\'' +
                ", mInstallerPackage='" + installerPackage + '\'' +
                ", mSimMcc='" + simMcc + '\'' +
                ", mSimMnc='" + simMnc + '\'' +
                ", mOperatorMcc='" + operatorMcc + '\'' +
                ", mOperatorMnc='" + operatorMnc + '\'' +
                ", mGuid='" + guid + '\'' +
                ", mIsInstallerPackagePresent=" + installerPackagePresent +
                '}';
    }

    public void setDefaultInstallerPackage(String defInst) {
        defaultInstallerPackage = defInst;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setInstallerPackage(String installerPackage) {
        this.installerPackage = installerPackage;
    }

    public void setMdmPackage(String mdmPackage) {
        this.mdmPackage = mdmPackage;
    }

    public String getMdmPackage() {
        return mdmPackage;
    }

    public String getMdmVersion() {
        return mdmVersion;
    }

    public void setInstallerPackagePresent(boolean installerPackagePresent) {
        this.installerPackagePresent = installerPackagePresent;
    }
}
