/*
 * Builds a Retrofit implementation of the version-check API from a protocol, host and port.
 */
package com.lorsatia.appsupport.versionCheck;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class VersionCheckApiFactory {
    private String host;
    private String protocol;
    private int port;
    private String baseUrl;

    VersionCheckApiFactory(String host, String protocol, int port) {
        this.host = host;
        this.protocol = protocol;
        this.port = port;
        this.baseUrl = this.protocol + "://" + this.host + ":" + this.port + "/";
    }

    /**
     * Each call builds a new OkHttpClient with a 30 s connect timeout, an 8 s read timeout and no
     * retry on connection failure, so a failed attempt reaches onFailure at once.
     */
    VersionCheckApi createApi() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

        Retrofit instance = retrofitBuilder.baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return instance.create(VersionCheckApi.class);
    }
}
