/*
 * Wraps drive operations on the Graph endpoints as static calls. Each call builds a URL from its
 * request object, opens an HttpURLConnection through a method-specific helper, attaches the
 * library and bearer headers, and then either writes a body or just connects. Every JSON-returning
 * path goes through readJsonResponse, which connects via connectAndCheck, reads the whole body as
 * one string and closes the stream and disconnects in a finally block. Results are parsed with
 * JsonMapper by type name. downloadFile instead leaves its connection open on success, and
 * openUploadStream hands the session URL to OneDriveUploadStream for chunked writes.
 */
package com.bramerel.filebrowser.filemanagers.module.one_drive.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.common.io.Closeables;
import com.bramerel.filebrowser.filemanagers.json.JsonArray;
import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.json.JsonMapper;
import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.module.one_drive.OneDriveEndpoints;
import com.bramerel.filebrowser.filemanagers.module.one_drive.OneDriveFileSystem;
import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import unnamed.Logs;

/**
 * Static helpers for Microsoft Graph drive calls. Each call opens its own HttpURLConnection. A 401
 * surfaces as AuthRequiredException, and other non-200 statuses are only logged.
 */
public final class OneDriveApi {
    /**
     * Used as the tag for every log line in this class.
     */
    private static final Class<OneDriveApi> selfClass = OneDriveApi.class;

    /**
     * Built once at class load from the OS release string plus a fixed suffix, and sent on every
     * request by addRequestHeaders.
     */
    private static final String userAgent = "android/" + Build.VERSION.RELEASE + "_1.0";

    /**
     * Template for the new-folder body; createFolder copies it per request so this shared object
     * keeps its empty name.
     */
    private static final JsonObject newFolderBody = JsonObject.parse("{\"name\": \"\", \"folder\": {}, \"@microsoft.graph.conflictBehavior\": \"rename\"}");

    /**
     * Throws so that even reflective construction fails; all members are static.
     */
    private OneDriveApi() {
        throw new UnsupportedOperationException();
    }



    /**
     * Produces a header such as "bearer abc" from the raw token; the token is inserted unchanged.
     */
    private static void addAuthHeader(URLConnection connection, String auth) {
        connection.addRequestProperty("Authorization", String.format("bearer %s", new Object[]{auth}));
    }

    /**
     * Request properties can only be set before the connection connects, so callers must run this
     * before connect or getOutputStream.
     */
    static void addRequestHeaders(URLConnection conn, String accessToken) {
        conn.addRequestProperty("X-HTTP-Live-Library", userAgent);
        addAuthHeader(conn, accessToken);
    }

    /**
     * doOutput is required for getOutputStream to work; package-visible so OneDriveUploadStream
     * can reuse it.
     */
    static HttpURLConnection patchConnection(URL url) throws IOException {
        HttpURLConnection conn = openConnection(url, "PATCH");
        conn.setDoOutput(true);
        return conn;
    }

    private static HttpURLConnection postConnection(URL url) throws IOException {
        HttpURLConnection conn = openConnection(url, "POST");
        conn.setDoOutput(true);
        return conn;
    }

    static HttpURLConnection putConnection(URL url) throws IOException {
        HttpURLConnection conn = openConnection(url, "PUT");
        conn.setDoOutput(true);
        return conn;
    }

    /**
     * DELETE sends no body, so doOutput stays off.
     */
    private static HttpURLConnection deleteConnection(URL url) throws IOException {
        HttpURLConnection conn = openConnection(url, "DELETE");
        conn.setRequestProperty("Content-Type", "");
        return conn;
    }

    private static HttpURLConnection getConnection(URL url) throws IOException {
        HttpURLConnection conn = openConnection(url, "GET");
        return conn;
    }

    /**
     * All five connection helpers pass through here, so the method fallback and redirect settings
     * apply to every request.
     */
    private static HttpURLConnection openConnection(URL url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod(method);
        } catch (java.net.ProtocolException e) {
            // Connections that know no PATCH send POST and name the method in the override header.
            conn.setRequestMethod("POST");
            conn.setRequestProperty("X-HTTP-Method-Override", method);
        }
        conn.setInstanceFollowRedirects(true);
        // This static setter changes the default for every HttpURLConnection later created in the
        // process, not just this one.
        HttpURLConnection.setFollowRedirects(true);
        return conn;
    }

    /**
     * Opens a POST to the given address and sends the body through writeJson, returning the
     * response text.
     */
    static String postJson(String uri, String accessToken, String jsonBody) throws AuthRequiredException, IOException {
        HttpURLConnection conn = postConnection(new URL(uri));
        return writeJson(conn, accessToken, jsonBody);
    }

    /**
     * Consumes the connection: on return or exception it has been disconnected and cannot be
     * reused.
     */
    static String readJsonResponse(HttpURLConnection conn) throws AuthRequiredException, IOException {
        Logs.info(selfClass, "getJson stack: " + Arrays.toString(Thread.currentThread().getStackTrace()));

        InputStream is = null;
        String json = null;

        try {
            // Only 401 throws here; for status codes of 400 and above, getInputStream itself
            // throws an IOException, so error bodies are never returned as JSON.
            connectAndCheck(conn);

            Logs.info(selfClass, "Getting input stream");
            is = conn.getInputStream();
            is = new BufferedInputStream(is);

            Logs.info(selfClass, "Reading json from input stream");
            json = FileUtils.readStreamToString(is);
            Logs.verbose(selfClass, "got JSON: "+json);
        } finally {
            // is is still null if the failure came before getInputStream; closeQuietly accepts
            // null, so the disconnect still runs.
            Closeables.closeQuietly(is);
            conn.disconnect();
        }

        return json;
    }

    /**
     * Only 401 throws here, as AuthRequiredException holding the request URL. Every other status returns
     * normally, and only non-200 statuses are logged.
     */
    static void connectAndCheck(HttpURLConnection conn) throws AuthRequiredException, IOException {
        Logs.info(selfClass, "Connecting HttpURLConnection to: " + conn.getURL());
        conn.connect();
        Logs.info(selfClass, "Finished connecting HttpURLConnection");
        int status = conn.getResponseCode();
        if (status == 401) {
            Logs.info(selfClass, "Received 401 response code");
            throw new AuthRequiredException(Uri.parse(conn.getURL().toString()));
        } else {
            if (status != 200) {
                Logs.info(selfClass, "Received " + status + " response code.  " + conn.getResponseMessage());
            }
        }
    }

    /**
     * Plain authorized GET whose full body is returned as a string.
     */
    private static String getJson(String url, String accessToken) throws AuthRequiredException, IOException {
        HttpURLConnection conn = getConnection(new URL(url));

        addRequestHeaders(conn, accessToken);

        return readJsonResponse(conn);
    }

    static String patchJson(String uri, String accessToken, String jsonBody) throws AuthRequiredException, IOException {
        HttpURLConnection conn = patchConnection(new URL(uri));
        return writeJson(conn, accessToken, jsonBody);
    }

    /**
     * Opens a PUT and sends the raw bytes as the body; createFile passes an empty array here.
     */
    private static String putBytes(String uri, String accessToken, byte[] bytes) throws AuthRequiredException, IOException {
        HttpURLConnection conn = putConnection(new URL(uri));
        return writeBytes(conn, accessToken, bytes);
    }

    private static String writeBytes(HttpURLConnection conn, String accessToken, byte[] bytes) throws AuthRequiredException, IOException {
        addRequestHeaders(conn, accessToken);
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        // Fixed-length mode must be set before getOutputStream; a zero-length array is valid and
        // sends an empty body.
        conn.setFixedLengthStreamingMode(bytes.length);

        OutputStream os = conn.getOutputStream();
        try {
            os.write(bytes);
        } finally {
            os.close();
        }

        String json = readJsonResponse(conn);
        return json;
    }

    static String writeJson(HttpURLConnection conn, String accessToken, String jsonBody) throws AuthRequiredException, IOException {
        addRequestHeaders(conn, accessToken);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Encoded before the length is set because the length counts bytes, not chars: "é" is one
        // char but two UTF-8 bytes.
        byte[] data = jsonBody.getBytes("UTF-8");
        conn.setFixedLengthStreamingMode(data.length);

        OutputStream os = conn.getOutputStream();

        try {
            os.write(data);
        } finally {
            os.close();
        }
        return readJsonResponse(conn);
    }

    /**
     * The /me/ response is mapped as a MeResponse.
     */
    public static MeResponse getMe(MeRequest request) throws JsonException, AuthRequiredException, IOException {
        return (MeResponse) JsonMapper.fromJson(getJson(OneDriveEndpoints.graph() + "/me/", request.accessToken), "MeResponse");
    }

    /**
     * Makes two requests: first the thumbnails listing as JSON, then the image at the medium-size
     * URL it names. Returns null when any step finds nothing.
     */
    public static Bitmap getThumbnail(ThumbnailRequest request) throws AuthRequiredException, IOException, InterruptedException {
        Logs.info(selfClass, "thumbnailRequest");

        Bitmap bitmap = null;

        InputStream stream = null;
        try {
            String chiUrl = String.format(OneDriveEndpoints.graph() + "/me/drive/items/%s/thumbnails/", request.itemId);
            HttpURLConnection conn = getConnection(new URL(chiUrl));
            addRequestHeaders(conn, request.accessToken);
            String json = readJsonResponse(conn);

            // A missing "value" array becomes empty, so optObject(0) yields null and the method
            // returns a null bitmap without a second request.
            JsonArray responseValue = (JsonObject.parse(json)).optArray("value", new JsonArray());
            JsonObject thumb = responseValue.optObject(0, (JsonObject) null);
            if (thumb != null) {
                JsonObject medium = thumb.optObject("medium", new JsonObject());
                String picUrl = medium.optString("url", (String) null);

                if (!TextUtils.isEmpty(picUrl)) {
                    // A cancelled thumbnail load stops before the image download.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    conn = getConnection(new URL(picUrl));
                    addRequestHeaders(conn, request.accessToken);

                    try {
                        connectAndCheck(conn);
                        stream = conn.getInputStream();
                        stream = new BufferedInputStream(stream);
                        // decodeStream returns null for data it cannot decode; that null is logged
                        // and returned to the caller.
                        bitmap = BitmapFactory.decodeStream(stream);
                        if (bitmap == null) {
                            Logs.verbose(selfClass, "Bitmap could not be decoded!");
                        } else {
                            Logs.info(selfClass, "Finished creating thumbnail");
                        }
                    } finally {
                        Closeables.closeQuietly(stream);
                        conn.disconnect();
                    }
                }
            }
        } finally{
            Logs.info(selfClass, "done with thumbnail request");
        }

        return bitmap;
    }

    public static FileInfoResponse getFileInfo(FileInfoRequest fileInfoRequest) throws JsonException, AuthRequiredException, IOException {
        // A null or empty itemId selects the drive root; otherwise the ID is placed into the items
        // path unchanged.
        String url = TextUtils.isEmpty(fileInfoRequest.itemId) ? OneDriveEndpoints.graph() + "/me/drive/root/" : String.format(OneDriveEndpoints.graph() + "/me/drive/items/%s/", new Object[]{fileInfoRequest.itemId});
        String json = getJson(url, fileInfoRequest.accessToken);
        return (FileInfoResponse) JsonMapper.fromJson(json, "FileInfoResponse");
    }

    public static ChildInfoResponse listChildren(ChildrenRequest childrenRequest) throws JsonException, AuthRequiredException, IOException {
        // Same root-or-item choice as getFileInfo, but against the children listing.
        String url = TextUtils.isEmpty(childrenRequest.itemId) ? OneDriveEndpoints.graph() + "/me/drive/root/children/" : String.format(OneDriveEndpoints.graph() + "/me/drive/items/%s/children/", new Object[]{childrenRequest.itemId});
        String json = getJson(url, childrenRequest.accessToken);
        return (ChildInfoResponse) JsonMapper.fromJson(json, "ChildInfoResponse");
    }

    /**
     * The caller owns the returned stream and the open connection behind it; nothing here
     * disconnects on success.
     */
    public static DownloadResponse downloadFile(DownloadRequest downloadRequest) throws AuthRequiredException, IOException {
        String url = String.format(OneDriveEndpoints.graph() + "/me/drive/items/%s/content/", new Object[]{downloadRequest.itemId});
        HttpURLConnection conn = getConnection(new URL(url));
        addRequestHeaders(conn, downloadRequest.accessToken);

        InputStream in;
        try {
            connectAndCheck(conn);
            in = conn.getInputStream();
        } catch (IOException e) {
            conn.disconnect();
            throw e;
        } catch (AuthRequiredException e) {
            conn.disconnect();
            throw e;
        }
        Logs.verbose(OneDriveApi.class, "InputStream  ",downloadRequest.itemId);
        return new DownloadResponse(in);
    }

    /**
     * Any status other than 401 yields a DeleteResponse, because connectAndCheck only throws for
     * 401.
     */
    public static DeleteResponse deleteItem(ItemRequest fileInfoRequest) throws AuthRequiredException, IOException {
        String url = String.format(OneDriveEndpoints.graph() + "/me/drive/items/%s/", new Object[]{fileInfoRequest.itemId});
        HttpURLConnection conn = deleteConnection(new URL(url));
        addRequestHeaders(conn, fileInfoRequest.accessToken);
        try {
            connectAndCheck(conn);
            return new DeleteResponse();
        } finally {
            conn.disconnect();
        }
    }

    public static FolderCreateResponse createFolder(FolderCreateRequest folderCreateRequest) throws JsonException, AuthRequiredException, IOException {
        String url = android.text.TextUtils.isEmpty(folderCreateRequest.parentId) ? OneDriveEndpoints.graph() + "/me/drive/root/children/" : String.format(OneDriveEndpoints.graph() + "/me/drive/items/%s/children/", new Object[]{folderCreateRequest.parentId});
        // A fresh parse of the template's text gives a separate object, so put below never touches
        // the static template.
        JsonObject folderBody = JsonObject.parse(newFolderBody.toString());
        folderBody.put("name", folderCreateRequest.name);
        String json = postJson(url, folderCreateRequest.accessToken, folderBody.toString());

        Logs.verbose(OneDriveFileSystem.class, " NEW FOLDER RESPONSE ", json);
        FolderCreateResponse fileInfoResponse = new FolderCreateResponse();
        fileInfoResponse.item = (FileInfoResponse) JsonMapper.fromJson(json, "FileInfoResponse");
        return fileInfoResponse;
    }

    /**
     * Creates an empty file by PUTting zero bytes to a path built from the parent and the name.
     */
    public static FileCreateResponse createFile(FileCreateRequest request) throws JsonException, AuthRequiredException, IOException {
        Logs.info(selfClass, "newFile");
        String url;
        if(TextUtils.isEmpty(request.parentId)) {
            // Uri.encode escapes every reserved character in the name, including "/", so "a b.txt"
            // becomes "a%20b.txt" and a slash cannot add a path level.
            url = String.format(OneDriveEndpoints.graph() + "/me/drive/root:/%s:/content", Uri.encode(request.name));
        } else {
            url = String.format(OneDriveEndpoints.graph() + "/me/drive/items/%s:/%s:/content", request.parentId, Uri.encode(request.name));
        }

        Logs.info(selfClass, "Creating PUT connection to ", url);
        HttpURLConnection conn = putConnection(new URL(url));
        addRequestHeaders(conn, request.accessToken);

        Logs.info(selfClass, "Getting json for new file");
        // putBytes opens its own PUT connection to the same URL and returns the created item's
        // JSON.
        String json = putBytes(url, request.accessToken, "".getBytes());

        Logs.verbose(OneDriveFileSystem.class, " NEW FILE RESPONSE ", json);
        FileCreateResponse fileCreateResponse = new FileCreateResponse();
        fileCreateResponse.item = (FileInfoResponse) JsonMapper.fromJson(json, "FileInfoResponse");
        return fileCreateResponse;
    }

    public static OutputStream openUploadStream(UploadStreamRequest request) throws AuthRequiredException, IOException {
        //	POST /drive/root:/folder/filename.jpg:/createUploadSession
        Logs.info(selfClass, "updateFileStream");
        // Unlike createFile, "/" is kept unescaped so the path stays hierarchical: "docs/my
        // file.txt" becomes "docs/my%20file.txt".
        String url = String.format(OneDriveEndpoints.graph() + "/me/drive/root:/%s:/createUploadSession/", Uri.encode(request.fileInfo.path, "/"));
        Logs.verbose(selfClass, "OPEN STREAM URI ", url);
        HttpURLConnection conn = postConnection(new URL(url));
        addRequestHeaders(conn, request.accessToken);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

        // No body is written; readJsonResponse connects and sends the POST, then returns the
        // session JSON.
        String json = readJsonResponse(conn);
        JsonObject responseObj = JsonObject.parse(json);
        // uploadUrl is the session address that every chunk PUT in OneDriveUploadStream is sent
        // to.
        String uploadUrl = responseObj.optString("uploadUrl", (String) null);

        Logs.info(selfClass, "Creating OneOutputStream");
        OneDriveUploadStream os = new OneDriveUploadStream(uploadUrl, request.accessToken, request.fileSize);
        Logs.info(selfClass, "Returning OneOutputStream");
        return os;
    }

    /**
     * Sends a PATCH whose body holds only the new name; the service's response is logged.
     */
    public static RenameResponse renameFile(RenameRequest renameRequest) throws AuthRequiredException, IOException {
        String url = String.format(OneDriveEndpoints.graph() + "/me/drive/items/%s/", new Object[]{renameRequest.itemId});
        JsonObject requestJson = new JsonObject();
        requestJson.put("name", renameRequest.newName);
        String json = patchJson(url, renameRequest.accessToken, requestJson.toString());
        Logs.verbose(OneDriveFileSystem.class, " NEW FILE RENAME RESPONSE ", json);

        return null;
    }
}
