/*
 * Makes the data-export calls with OkHttp and hands the results to LiveData observers.
 * Asynchronous callbacks post from OkHttp threads. Request outcomes and stop notices are wrapped
 * in Event so that each is consumed once, while status holds the latest ExportProgress, or null
 * after a failure. refreshStatus starts a polling loop on the main looper that repeats while the
 * server reports state 1. stopPolling and stopExport end that loop through the shared polling
 * flag.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.lorsatia.appsupport.dataexport.ExportStatusMapper;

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
 * Talks to the export server: request (POST api/v1/export), status (GET api/v1/export/status,
 * polled while the export runs) and stop (DELETE api/v1/export). The server is
 * https://dataexport.example/ unless the system property appsupport.export.url names another.
 */
public class ExportDataSource {
    public static final String BASE_URL_PROPERTY = "appsupport.export.url";
    public static final String DEFAULT_BASE_URL = "https://dataexport.example/";
    private static final long POLL_MILLIS = 5000L;
    /**
     * Shared by every instance, so all sources use one OkHttp client.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Gson gson = new Gson();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final MutableLiveData<ExportProgress> status = new MutableLiveData<>();
    private final MutableLiveData<Event<Integer>> requestResults = new MutableLiveData<>();
    private final MutableLiveData<Event<ExportNotice>> notices = new MutableLiveData<>();
    /**
     * Set by refreshStatus and cleared by stopPolling. It is checked before each delayed poll is
     * scheduled.
     */
    private boolean polling;

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            refreshStatus();
        }
    };

    public ExportDataSource(Context context) {
        this.packageName = context.getPackageName();
    }

    public static HttpUrl baseUrl() {
        // The property is read on every call, so a change affects the next request. A malformed
        // value makes HttpUrl.get throw IllegalArgumentException.
        return HttpUrl.get(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL));
    }

    /** Where the ready export is downloaded. */
    public static Uri downloadUri() {
        return Uri.parse(baseUrl().resolve("api/v1/export/download").toString());
    }

    public LiveData<ExportProgress> getStatus() {
        return status;
    }

    /** Request outcomes as ExportStatusMapper gives them: 0 failed, 1 started, 2 already running. */
    public LiveData<Event<Integer>> getRequestResults() {
        return requestResults;
    }

    public LiveData<Event<ExportNotice>> getNotices() {
        return notices;
    }

    private Request.Builder request(String path) {
        // resolve follows relative-reference rules, so the base needs its trailing slash. With a
        // base path of /svc, the path api/v1/export replaces svc instead of going below it.
        return new Request.Builder().url(baseUrl().resolve(path)).header("X-Package-Name", packageName);
    }

    public void requestExport() {
        RequestBody empty = RequestBody.create(MediaType.parse("application/json"), "{}");
        CLIENT.newCall(request("api/v1/export").post(empty).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requestResults.postValue(new Event<>(0));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ExportResponse answer = read(response, ExportResponse.class);
                // An unsuccessful answer or an unreadable body is reported as 0, the same as a
                // network failure.
                requestResults.postValue(new Event<>(answer != null ? ExportStatusMapper.mapStatus(answer) : 0));
            }
        });
    }

    /** Asks for the status now; while the export is in progress it asks again every 5 s. */
    public void refreshStatus() {
        polling = true;
        // Drops a poll that is already waiting, so calling this during polling does not start a
        // second loop.
        handler.removeCallbacks(pollRunnable);
        CLIENT.newCall(request("api/v1/export/status").get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                status.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ExportProgress progress = read(response, ExportProgress.class);
                status.postValue(progress);
                // Only state 1 schedules another poll. Any other state, a null result or a failure
                // ends the loop.
                if (progress != null && progress.getState() == 1) {
                    // Posted to the main handler so that the flag check and the delayed post
                    // happen on the handler's thread. If stopPolling ran while this request was in
                    // flight, the flag is false and nothing is scheduled.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (polling) {
                                handler.postDelayed(pollRunnable, POLL_MILLIS);
                            }
                        }
                    });
                }
            }
        });
    }

    public void stopPolling() {
        polling = false;
        handler.removeCallbacks(pollRunnable);
    }

    public void stopExport() {
        // Stopped first so that no pending poll reads the status during the delete.
        stopPolling();
        CLIENT.newCall(request("api/v1/export").delete().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                status.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ExportNotice notice = read(response, ExportNotice.class);
                if (notice != null) {
                    notices.postValue(new Event<>(notice));
                } else {
                    status.postValue(null);
                }
            }
        });
    }

    /** The status, read on the calling thread (for the background check). */
    public ExportProgress fetchStatus() throws IOException {
        Response response = CLIENT.newCall(request("api/v1/export/status").get().build()).execute();
        ExportProgress progress = read(response, ExportProgress.class);
        if (progress == null) {
            // Reached for an unsuccessful answer or an unreadable body. For example, a 404 gives
            // "no export status: HTTP 404".
            throw new IOException("no export status: HTTP " + response.code());
        }
        return progress;
    }

    /** The body as type, or null for an unsuccessful answer or an unreadable body. */
    private <T> T read(Response response, Class<T> type) throws IOException {
        try {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return gson.fromJson(response.body().string(), type);
        } catch (RuntimeException e) {
            // Gson parse errors are unchecked and land here. An IOException from reading the body
            // still reaches the caller.
            return null;
        } finally {
            response.close();
        }
    }
}
