/*
 * Uploads a list of screenshot attachments one by one over HTTP on a new background thread and
 * collects the token the server returns for each. startUpload clears any earlier tokens and starts
 * a worker that calls uploadSingle for every file, appending each token to the shared list. When
 * the loop ends, the worker runs either the success callback with that list or the failure
 * callback. Both callbacks run on the worker thread. Callbacks must be set before startUpload;
 * until then the defaults are EmptyTokensCallback and NoOpCallback, which do nothing.
 */
package com.lorsatia.appsupport.feedback;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AttachmentUploader {


    /**
     * Runs only when every file uploaded, and receives the token list itself rather than a
     * separate list.
     */
    private Function1<? super ArrayList<String>, Unit> onUploadSuccess;


    private Function0<Unit> onFailure;

    /**
     * Filled by uploadSingle in file order, so tokens line up with files only when all uploads
     * succeed. The same list object is handed to the success callback, and startUpload clears it.
     */
    private ArrayList<String> tokens;

    private final List<ScreenshotAttachment> files;


    private final UploadApi uploadApi;

    public final Function1<ArrayList<String>, Unit> getOnUploadSuccess() {
        return (Function1<ArrayList<String>, Unit>) (Function1) onUploadSuccess;
    }

    public final ArrayList<String> getTokens() {
        return tokens;
    }

    public final void startUpload() {

        // Clearing first keeps tokens from an earlier run out of this run's result.
        this.tokens.clear();
        final class UploadAll extends Lambda implements Function0 {
            public void uploadAll() {
                // Every file is attempted, even after an earlier one failed.
                boolean allUploaded = true;
                // Each call blocks on the network in turn, so the total time is the sum of all
                // uploads. With three files where the second fails, the first and third tokens are
                // still added, but the result is failure.
                for (ScreenshotAttachment file : AttachmentUploader.this.files) {
                    if (!AttachmentUploader.this.uploadSingle(file)) {
                        allUploaded = false;
                    }
                }

                if (allUploaded) {
                    AttachmentUploader.this.getOnUploadSuccess().invoke(AttachmentUploader.this.getTokens());
                } else {
                    AttachmentUploader.this.getOnFailure().invoke();
                }

            }

            @Override
            public Object invoke() {
                this.uploadAll();
                return Unit.INSTANCE;
            }

            UploadAll() {
                super(0);
            }
        }

        UploadAll uploadAll = new UploadAll();
        // The arguments map to start=true, isDaemon=false, no context class loader, no name and
        // priority -1, which keeps the default priority. The thread starts at once and does not
        // stop the process from exiting early.
        ThreadsKt.thread(true, false, (ClassLoader) null, (String) null, -1, uploadAll);
    }


    public final void setOnUploadSuccess(Function1<? super ArrayList<String>, Unit> onUploadSuccess) {
        Intrinsics.checkNotNullParameter(onUploadSuccess, "<set-?>");
        this.onUploadSuccess = onUploadSuccess;
    }


    public final Function0<Unit> getOnFailure() {
        return onFailure;
    }

    public final void setOnFailure(Function0<Unit> onFailure) {
        Intrinsics.checkNotNullParameter(onFailure, "<set-?>");
        this.onFailure = onFailure;
    }


    /**
     * Returns true only when the server answers 201 and the body parses as JSON holding
     * upload.token. Example: a body of {"upload":{"token":"t1"}} adds "t1" to tokens. Any other
     * status, a network IOException, a missing body (parsed as "", which JSONObject rejects) or a
     * missing key gives false and adds no token.
     */
    private boolean uploadSingle(ScreenshotAttachment screenshotAttachment) {
        try {
            // Retrofit encodes the query value itself, so the name is passed as it is.
            String encodeFileName = screenshotAttachment.getFilename();
            RequestBody requestBody = RequestBody.create(MediaType.parse(screenshotAttachment.getMimeType()), screenshotAttachment.getData());

            // execute() is synchronous and blocks the thread, which is why startUpload runs this
            // loop off the caller's thread.
            Response<ResponseBody> response = uploadApi.uploadFile(encodeFileName, requestBody).execute();

            boolean uploaded = false;
            // Only 201 counts as success. A 200 is treated the same as an error status.
            if (response.code() == 201) {
                try {
                    ResponseBody responseBody = response.body();
                    String json = null;
                    if (responseBody != null) {
                        json = responseBody.string();
                    }

                    if (json == null) {
                        json = "";
                    }

                    JSONObject jsonObject = new JSONObject(json);

                    String token = jsonObject.getJSONObject("upload").getString("token");
                    tokens.add(token);
                    uploaded = true;

                } catch (Exception e) {
                    // An unreadable response counts as a failed upload.
                }
            }
            return uploaded;
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Builds the Retrofit client once per uploader. Retrofit.Builder.baseUrl throws
     * IllegalArgumentException for a URL it cannot parse, or when the base URL's path does not end
     * in "/". The relative path in UploadApi is resolved against this base.
     */
    public AttachmentUploader(List<ScreenshotAttachment> files, String zendeskUrl) {
        Intrinsics.checkNotNullParameter(files, "files");
        Intrinsics.checkNotNullParameter(zendeskUrl, "zendeskUrl");
        this.files = files;
        this.onUploadSuccess = EmptyTokensCallback.INSTANCE;
        this.onFailure = NoOpCallback.INSTANCE;

        tokens = new ArrayList<>();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(zendeskUrl).build();
        uploadApi = retrofit.create(UploadApi.class);
    }

}
