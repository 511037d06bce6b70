/*
 * Declares one GET call that sends device, SIM, operator and installer details as query parameters
 * and returns an UpdateResponse wrapped in a Retrofit Call.
 */
package com.lorsatia.appsupport.versionCheck;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The version-check endpoint; the query keys are those of UpdateRequest, null values are left out.
 */
interface VersionCheckApi {

    /**
     * The path is relative, so it resolves against the base URL of the Retrofit instance that
     * builds this interface.
     */
    @GET("api/v1/version/check")
    Call<UpdateResponse> checkForUpdate(
            @Query("default_installer_package") String defaultInstallerPackage,
            @Query("mdm_version") String mdmVersion,
            @Query("os_version") String osVersion,
            @Query("mdm_package") String mdmPackage,
            @Query("installer_package") String installerPackage,
            @Query("sim_mcc") String simMcc,
            @Query("sim_mnc") String simMnc,
            @Query("operator_mcc") String operatorMcc,
            @Query("operator_mnc") String operatorMnc,
            @Query("guid") String guid,
            @Query("is_installer_package_present") boolean installerPackagePresent);
}
