/*
 * Static helpers that call the Box REST API over the shared HttpHolder transport, each adding a
 * bearer Authorization header built from the caller's access token. Operation methods build a URL
 * from the BoxUrls bases and pass it to sendGet, delete, put or post. They map the JSON reply
 * through JsonMapper, by tag, into FileInfoResponse or ChildInfoResponse. Methods that read a body
 * disconnect the response when done, while openStream and downloadFile return the open body stream
 * for the caller to close. fillFileInfo copies a parsed FileInfoResponse into a FileInfo builder.
 */
package com.bramerel.filebrowser.filemanagers.module.box.filesystem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.EmptyContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.InputStreamContent;
import com.google.common.io.Closeables;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.json.JsonMapper;
import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.module.box.auth.BoxUrls;
import com.bramerel.filebrowser.filemanagers.util.HttpHolder;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import lombok.SneakyThrows;

import unnamed.JsonParams;
import unnamed.Logs;
import unnamed.MimeType;
import unnamed.StreamWrapper;

public class BoxApi {

    /**
     * Joins the parts with a single space, so a token "abc" yields "Bearer abc".
     */
    public static String authorizationHeader(String accessToken) {
        return TextUtils.join(" ", new String[] {"Bearer", accessToken});
    }

    /**
     * Lombok's SneakyThrows lets the IOException from execute escape without a throws clause. The
     * response is returned still connected, so whoever takes it must read it and then disconnect
     * or close it.
     */
    @SneakyThrows
    public static HttpResponse sendGet(Uri url, String accessToken) {
        HttpRequestFactory requestFactory = HttpHolder.transport.createRequestFactory();
        HttpRequest request = requestFactory.buildGetRequest(new GenericUrl(url.toString()));
        request.getHeaders().setAuthorization(authorizationHeader(accessToken));
        return request.execute();
    }

    /**
     * Returns the response body stream without disconnecting; closing it is left to the caller, as
     * getThumbnail does in its finally block.
     */
    @SneakyThrows
    public static InputStream openStream(Uri url, String accessToken) {
        return sendGet(url, accessToken).getContent();
    }

    /**
     * Reads the whole body as a string; the finally block disconnects even if parsing throws.
     */
    public static String getString(Uri url, String accessToken) throws IOException {
        HttpResponse response = sendGet(url, accessToken);
        try {
            return response.parseAsString();
        } finally {
            response.disconnect();
        }
    }

    /**
     * The HTTP client's execute throws for non-success statuses by default, and SneakyThrows lets
     * that through unchecked. Among successful replies only 204 No Content counts as true, so a
     * 200 reply returns false.
     */
    @SneakyThrows
    public static boolean delete(Uri url, String accessToken) {
        HttpRequestFactory requestFactory = HttpHolder.transport.createRequestFactory();
        HttpRequest request = requestFactory.buildDeleteRequest(new GenericUrl(url.toString()));
        request.getHeaders().setAuthorization(authorizationHeader(accessToken));
        HttpResponse response = request.execute();
        try {
            return response.getStatusCode() == 204;
        } finally {
            response.disconnect();
        }
    }

    /**
     * Sends a PUT to FOLDERS_URL/<folderId> with a JSON body holding only the new name, e.g.
     * {"name":"Reports"}, and parses the updated item from the reply.
     */
    public static FileInfoResponse renameFolder(String accessToken, String folderId, String name) throws JsonException, IOException {
        Uri url = BoxUrls.FOLDERS_URL.buildUpon().appendPath(folderId).build();
        JsonObject params = new JsonObject();
        params.put("name", name);
        String result = putJson(url, accessToken, params.toString());
        return (FileInfoResponse) JsonMapper.fromJson(result, FileInfoResponse.TAG);
    }

    /**
     * Wraps the string as UTF-8 JSON content and delegates to put, which returns the raw reply
     * body.
     */
    public static String putJson(Uri url, String accessToken, String content) throws IOException {
        HttpContent content2 = ByteArrayContent.fromString("application/json; charset=UTF-8", content);
        return put(url, accessToken, content2);
    }

    public static String put(Uri url, String accessToken, HttpContent content) throws IOException {
        HttpRequestFactory factory = HttpHolder.transport.createRequestFactory();
        HttpRequest request = factory.buildPutRequest(new GenericUrl(url.toString()), content);
        request.getHeaders().setAuthorization(authorizationHeader(accessToken));
        HttpResponse response = request.execute();
        try {
            return response.parseAsString();
        } finally {
            response.disconnect();
        }
    }

    /**
     * Same wrapping as putJson, sent as a POST.
     */
    public static String postJson(Uri url, String accessToken, String content) throws IOException {
        HttpContent content2 = ByteArrayContent.fromString("application/json; charset=UTF-8", content);
        return post(url, accessToken, content2);
    }

    /**
     * The request is executed in its own try so that a failing status, which the library raises as
     * HttpResponseException, has its error body logged before it is rethrown unchanged.
     */
    public static String post(Uri url, String accessToken, HttpContent content) throws IOException {
        HttpRequestFactory factory = HttpHolder.transport.createRequestFactory();
        HttpRequest request = factory.buildPostRequest(new GenericUrl(url.toString()), content);
        request.getHeaders().setAuthorization(authorizationHeader(accessToken));
        HttpResponse response;
        try {
            response = request.execute();
        } catch (HttpResponseException e) {
            Logs.debug(BoxApi.class, e, "Error executing request: ", e.getContent());
            throw e;
        }
        try {
            return response.parseAsString();
        } finally {
            response.disconnect();
        }
    }

    /**
     * Same as renameFolder, but against FILES_URL, so a file ID must be passed.
     */
    public static FileInfoResponse renameFile(String accessToken, String fileId, String name) throws JsonException, IOException {
        Uri url = BoxUrls.FILES_URL.buildUpon().appendPath(fileId).build();
        JsonObject params = new JsonObject();
        params.put("name", name);
        String result = putJson(url, accessToken, params.toString());
        return (FileInfoResponse) JsonMapper.fromJson(result, FileInfoResponse.TAG);
    }

    /**
     * GETs the item's metadata at FILES_URL/<fileId> and maps it by FileInfoResponse.TAG.
     */
    public static FileInfoResponse getFileInfo(FileRequest request) throws JsonException, IOException {
        Uri url = BoxUrls.FILES_URL.buildUpon().appendPath(request.fileId).build();
        String content = getString(url, request.accessToken);
        return (FileInfoResponse) JsonMapper.fromJson(content, FileInfoResponse.TAG);
    }

    /**
     * Targets FILES_URL/<fileId>/content; the returned stream is still open and the caller must
     * close it.
     */
    public static InputStream downloadFile(String accessToken, String fileId) {
        Uri url = BoxUrls.FILES_URL.buildUpon().appendPath(fileId).appendPath("content").build();
        return openStream(url, accessToken);
    }

    /**
     * Parses the folder reply with FileInfoResponse, the same type used for files.
     */
    public static FileInfoResponse getFolderInfo(FolderRequest request) throws JsonException, IOException {
        Uri url = BoxUrls.FOLDERS_URL.buildUpon().appendPath(request.folderId).build();
        String content = getString(url, request.accessToken);
        return (FileInfoResponse) JsonMapper.fromJson(content, FileInfoResponse.TAG);
    }

    /**
     * Requests only the fields that FileInfoResponse reads and caps the listing at 1000 entries in
     * this single request; no further pages are fetched here.
     */
    public static ChildInfoResponse listFolderItems(FolderItemsRequest request) throws JsonException, IOException {
        Uri url = BoxUrls.FOLDERS_URL.buildUpon()
                .appendPath(request.folderId)
                .appendPath("items")
                .appendQueryParameter("fields", "type,id,sha1,name,size,created_at,modified_at")
                .appendQueryParameter("limit", "1000").build();
        String content = getString(url, request.accessToken);
        return (ChildInfoResponse) JsonMapper.fromJson(content, ChildInfoResponse.TAG);
    }

    /**
     * Any type other than "file" is treated as a directory and given MimeType.DIRECTORY, which
     * replaces the mime type guessed from the name. An unparseable modified_at is logged and
     * leaves lastModified unchanged. The size is copied as it came from the response.
     */
    public static FileInfo.FileInfoBuilder fillFileInfo(FileInfo.FileInfoBuilder builder, FileInfoResponse item) {
        builder.name = item.name;
        builder.name = item.name;
        builder.mimetype = MimeType.getMimeType(item.name);
        if (item.type.equals("file")) {
            builder.isDir = false;
            builder.isFile = true;
        } else {
            builder.isDir = true;
            builder.isFile = false;
            builder.mimetype = MimeType.DIRECTORY;
        }
        try {
            if (item.modifiedAt != null) {
                // The pattern's XXX accepts an offset such as -08:00 or a Z suffix, and the parsed
                // Date becomes epoch milliseconds. A new SimpleDateFormat is made per call because
                // instances are not thread-safe.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
                Date date = simpleDateFormat.parse(item.modifiedAt);
                builder.lastModified = date.getTime();
            }
        } catch (ParseException e) {
            Logs.error(BoxApi.class, e);
        }
        // Whatever the builder held before, the result is readable and not writable, because READ
        // is added and WRITE is then removed.
        builder.addPermission(com.bramerel.filebrowser.filemanagers.filesystem.Permission.READ);
        builder.permissions.remove(com.bramerel.filebrowser.filemanagers.filesystem.Permission.WRITE);
        builder.size = item.size;
        return builder;
    }

    /**
     * Deletes FILES_URL/<fileId>; as in delete, it returns true only on a 204 reply.
     */
    public static boolean deleteFile(String accessToken, String fileId) {
        Uri url = BoxUrls.FILES_URL.buildUpon().appendPath(fileId).build();
        return delete(url, accessToken);
    }

    public static boolean deleteFolder(String accessToken, String folderId, boolean recursive) {
        // recursive + "" turns the flag into the text "true" or "false" for the query string.
        Uri url = BoxUrls.FOLDERS_URL.buildUpon().appendPath(folderId)
                .appendQueryParameter("recursive", recursive + "").build();
        return delete(url, accessToken);
    }

    /**
     * POSTs {"name":folderName,"parent":{"id":parentId}} to the folders base URL and parses the
     * created folder from the reply.
     */
    public static FileInfoResponse createFolder(String accessToken, String folderName, String parentId) throws JsonException, IOException {
        Uri url = BoxUrls.FOLDERS_URL;
        JsonObject params = new JsonObject();
        params.put("name", folderName);
        JsonObject parent = new JsonObject();
        parent.put("id", parentId);
        params.put("parent", parent);
        String result = postJson(url, accessToken, params.toString());
        return (FileInfoResponse) JsonMapper.fromJson(result, FileInfoResponse.TAG);
    }

    public static ChildInfoResponse uploadFile(String accessToken, String parentId, String fileName,
            InputStream inputStream, MimeType mimeType, long fileSize) throws JsonException, IOException {
        // A null mimeType falls back to MimeType.STREAM. The request is a multipart POST to
        // UPLOAD_URL/content, with the JSON "attributes" part added before the "file" part that
        // carries the stream. The reply is parsed as a ChildInfoResponse list, not as a single
        // item.
        if (mimeType == null) {
            mimeType = MimeType.STREAM;
        }
        Uri url = BoxUrls.UPLOAD_URL.buildUpon().appendPath("content").build();
        InputStreamContent content = new InputStreamContent(mimeType.toString(), inputStream);
        // Closing the stream is left to the caller.
        content.setCloseInputStream(false);
        // Zero is kept as a real length; only a negative value leaves the length unknown.
        if (fileSize >= 0)
            content.setLength(fileSize);
        // The "attributes" part names the file and its parent folder, as in createFile.
        JsonParams params = new JsonParams();
        params.put("name", fileName);
        HashMap parent = new JsonParams();
        parent.put("id", parentId);
        params.put("parent", parent);
        MultipartContent multipart = new MultipartContent();
        MultipartContent.Part headerPart = new MultipartContent.Part();
        headerPart.setContent(ByteArrayContent.fromString("application/json; charset=UTF-8", params.toString()));
        headerPart.setName("attributes");
        multipart.addPart(headerPart);
        MultipartContent.Part part = new MultipartContent.Part();
        part.setContent(content);
        part.setName("file");
        part.setFilename(fileName);
        multipart.addPart(part);
        // post logs and rethrows error replies, so a failed upload surfaces here as
        // HttpResponseException.
        String result = post(url, accessToken, multipart);
        Logs.verbose(BoxApi.class, "BOX UPLOAD " + result);
        return (ChildInfoResponse) JsonMapper.fromJson(result, ChildInfoResponse.TAG);
    }

    /**
     * Sends the same multipart shape as uploadFile, but the file part is EmptyContent, so the
     * created file has no bytes.
     */
    public static ChildInfoResponse createFile(String accessToken, String parentId, String fileName, String encoding) throws JsonException, IOException {
        Uri url = BoxUrls.UPLOAD_URL.buildUpon().appendPath("content").build();
        JsonParams params = new JsonParams();
        params.put("name", fileName);
        HashMap parent = new JsonParams();
        parent.put("id", parentId);
        params.put("parent", parent);
        MultipartContent multipart = new MultipartContent();
        MultipartContent.Part headerPart = new MultipartContent.Part();
        headerPart.setContent(ByteArrayContent.fromString("application/json; charset=UTF-8", params.toString()));
        headerPart.setName("attributes");
        multipart.addPart(headerPart);
        MultipartContent.Part bodyPart = new MultipartContent.Part();
        bodyPart.setContent(new EmptyContent());
        bodyPart.setName("file");
        bodyPart.setFilename(fileName);
        multipart.addPart(bodyPart);
        String responseBody = post(url, accessToken, multipart);
        Logs.verbose(BoxApi.class, "BOX CREATE RESPONSE ", responseBody);
        return (ChildInfoResponse) JsonMapper.fromJson(responseBody, ChildInfoResponse.TAG);
    }

    /**
     * Downloads a file's thumbnail from the Box REST api.
     */
    public static Bitmap getThumbnail(String accessToken, String fileId, int width, int height) {
        Logs.info(BoxApi.class, "getThumbnail");
        // The size hints travel as query parameters, e.g. width 128 and height 96 give
        // min_width=128&min_height=96.
        Uri url = BoxUrls.FILES_URL.buildUpon().appendPath(fileId).appendPath("thumbnail.png")
                .appendQueryParameter("min_width", String.valueOf(width))
                .appendQueryParameter("min_height", String.valueOf(height))
                .build();
        InputStream webStream = openStream(url, accessToken);
        try {
            // webStream is reassigned to the wrapper so the finally block closes the wrapper; if
            // wrap throws, the variable still holds the raw stream and that stream is closed
            // instead.
            webStream = StreamWrapper.wrap(webStream);
            Logs.info(BoxApi.class, "Decoding thumbnail");
            // BitmapFactory returns null when the bytes cannot be decoded, so callers must handle
            // a null bitmap.
            return BitmapFactory.decodeStream(webStream);
        } finally {
            // closeQuietly swallows close errors, so they never replace the decoded result or an
            // exception already in flight.
            Closeables.closeQuietly(webStream);
            Logs.info(BoxApi.class, "Finished getting thumbnail");
        }
    }
}
