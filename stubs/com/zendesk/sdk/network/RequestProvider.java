// Stand-in for the ticket SDK's RequestProvider (Zendesk SDK v1, not served): creates a ticket
// by POST {url}api/v2/requests.json at the URL of ZendeskConfig.
package com.zendesk.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts each ticket with OkHttp on the client's own thread. Every outcome, including a body that
 * could not be built, reaches the callback through a main-looper Handler, never on the network
 * thread.
 */
public class RequestProvider {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final ZendeskConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestProvider(ZendeskConfig config) {
        this.config = config;
    }

    /**
     * Sends the ticket with the config's identity as requester. A 2xx answer gives the request
     * back with the id the server assigned; the callback runs on the main thread.
     */
    public void createRequest(final CreateRequest request, final ZendeskCallback<CreateRequest> callback) {
        AnonymousIdentity identity = config.getIdentity();
        String body;
        try {
            body = request.toJson(identity != null ? identity.getName() : null,
                    identity != null ? identity.getEmail() : null).toString();
        } catch (JSONException e) {
            // A failure to build the JSON is reported with status 0, so isNetworkError() is true
            // even though nothing was sent.
            deliverError(callback, new ErrorResponse(e.getMessage(), 0));
            return;
        }
        HttpUrl url = HttpUrl.get(config.getZendeskUrl()).resolve("api/v2/requests.json");
        Request httpRequest = new Request.Builder()
                .url(url)
                .header("Client-Identifier", String.valueOf(config.getOauthClientId()))
                .header("Mobile-Sdk-Identity", String.valueOf(config.getApplicationId()))
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
        CLIENT.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, new ErrorResponse(e.getMessage(), 0));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String text = response.body() != null ? response.body().string() : "";
                    if (!response.isSuccessful()) {
                        deliverError(callback, new ErrorResponse(response.message(), response.code()));
                        return;
                    }
                    try {
                        JSONObject created = new JSONObject(text).optJSONObject("request");
                        if (created != null) {
                            // An answer such as {"request":{"id":"2"}} sets the id to "2". A body
                            // without a request object leaves the id as it was.
                            request.setId(created.optString("id", null));
                        }
                    } catch (JSONException ignored) {
                        // a body without JSON still means the ticket was created
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(request);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError(final ZendeskCallback<CreateRequest> callback, final ErrorResponse error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }
}
