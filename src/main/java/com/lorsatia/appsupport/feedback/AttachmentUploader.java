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

import unnamed.ar0;
import unnamed.es0;
import unnamed.fs0;
import unnamed.pp0;
import unnamed.rs0;
import unnamed.ss0;

/**
 * Uploads each file with a blocking call, collects one token per success, and then reports once
 * through either onUploadSuccess or onFailure.
 */
public final class AttachmentUploader {


    private fs0<? super ArrayList<String>, pp0> onUploadSuccess;


    private es0<pp0> onFailure;

    private ArrayList<String> tokens;

    private final List<ScreenshotAttachment> files;


    private final UploadApi uploadApi;

    public final fs0<ArrayList<String>, pp0> getOnUploadSuccess() {
        return (fs0<ArrayList<String>, pp0>) (fs0) onUploadSuccess;
    }

    public final ArrayList<String> getTokens() {
        return tokens;
    }

    public final void startUpload() {

        // Tokens are cleared first so a repeated start does not keep earlier tokens.
        this.tokens.clear();
        final class UploadAll extends ss0 implements es0 {
            public void invoke() {
                // Every file is attempted, even after an earlier one failed.
                boolean allUploaded = true;
                for (ScreenshotAttachment file : AttachmentUploader.this.files) {
                    if (!AttachmentUploader.this.uploadSingle(file)) {
                        allUploaded = false;
                    }
                }

                // Success needs every file to upload. On failure, tokens already collected are not
                // passed to onFailure.
                if (allUploaded) {
                    AttachmentUploader.this.getOnUploadSuccess().a(AttachmentUploader.this.getTokens());
                } else {
                    AttachmentUploader.this.getOnFailure().c();
                }

            }

            @Override
            public Object c() {
                this.invoke();
                return pp0.a;
            }

            UploadAll() {
                super(0);
            }
        }

        UploadAll uploadAll = new UploadAll();
        ar0.a(false, false, (ClassLoader) null, (String) null, 0, uploadAll, 31, (Object) null);
    }


    public final void setOnUploadSuccess(fs0<? super ArrayList<String>, pp0> onUploadSuccess) {
        rs0.b(onUploadSuccess, "<set-?>");
        this.onUploadSuccess = onUploadSuccess;
    }


    public final es0<pp0> getOnFailure() {
        return onFailure;
    }

    public final void setOnFailure(es0<pp0> onFailure) {
        rs0.b(onFailure, "<set-?>");
        this.onFailure = onFailure;
    }


    private boolean uploadSingle(ScreenshotAttachment screenshotAttachment) {
        try {
            // The name is URL-encoded as UTF-8, so "my shot.png" becomes "my+shot.png".
            String encodeFileName = URLEncoder.encode(screenshotAttachment.getFilename(), "utf-8");
            RequestBody requestBody = RequestBody.create(MediaType.parse(screenshotAttachment.getMimeType()), screenshotAttachment.getData());

            Response<ResponseBody> response = uploadApi.uploadFile(encodeFileName, requestBody).execute();

            boolean uploaded = false;
            // Only HTTP 201 counts as uploaded. Any other code, 200 included, fails this file.
            if (response.code() == 201) {
                try {
                    ResponseBody responseBody = response.body();
                    String json = null;
                    if (responseBody != null) {
                        json = responseBody.string();
                    }

                    // A missing body becomes "", which JSONObject rejects, so the file counts as
                    // failed.
                    if (json == null) {
                        json = "";
                    }

                    JSONObject jsonObject = new JSONObject(json);

                    // The response must have the shape {"upload":{"token":"..."}}.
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


    public AttachmentUploader(List<ScreenshotAttachment> files, String zendeskUrl) {
        rs0.b(files, "files");
        rs0.b(zendeskUrl, "zendeskUrl");
        this.files = files;
        // The default callbacks do nothing, so starting before the setters are called reports to
        // no one.
        this.onUploadSuccess = EmptyTokensCallback.INSTANCE;
        this.onFailure = NoOpCallback.INSTANCE;

        tokens = new ArrayList<>();

        // Retrofit rejects a base URL that does not end in "/", so zendeskUrl must end with one.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(zendeskUrl).build();
        uploadApi = retrofit.create(UploadApi.class);
    }

}
