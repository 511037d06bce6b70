/*
 * Declares a Retrofit interface for one POST to api/v2/uploads.json, relative to the client's base
 * URL. The file name goes in the "filename" query parameter and the raw bytes go in the body.
 */
package com.lorsatia.appsupport.feedback;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UploadApi {

    @POST("api/v2/uploads.json")
    Call<ResponseBody> uploadFile(@Query("filename") String fileName, @Body RequestBody body);
}
