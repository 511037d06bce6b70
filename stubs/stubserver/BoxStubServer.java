// Replacement server for the Box REST api v2.0 (api.box.com/2.0 and upload.box.com/api/2.0), which
// cannot be reached here. It serves one account from a real folder on 127.0.0.1: users/me,
// folders/{id} (info, create, rename, delete), folders/{id}/items, files/{id} (info, rename,
// delete), files/{id}/content, files/{id}/thumbnail.png and the multipart upload files/content.
// Folder "0" is the root; other ids are handed out as items are first seen. The app reaches it with
// the system properties "box.api.url" = apiUrl() and "box.upload.url" = uploadUrl() (see BoxUrls).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * Ids live only in this object's map and restart at 1000 for each new server, unlike Box's
 * permanent ids. Because handle is synchronized, requests are answered one at a time.
 */
public final class BoxStubServer implements AutoCloseable {
    private static final Gson GSON = new Gson();

    private final File root;
    private final String token;
    private final String userName;
    private final HttpServer server;
    private final Map<String, File> byId = new HashMap<>();
    private int nextId = 1000;

    /**
     * Serves the folder for the given access token; the account is named userName.
     */
    public BoxStubServer(File root, String token, String userName) throws IOException {
        this.root = root;
        this.token = token;
        this.userName = userName;
        byId.put("0", root);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/2.0/", this::handle);
        server.createContext("/api/2.0/", this::handle);
        server.start();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/2.0";
    }

    public String uploadUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/2.0";
    }

    /** The id the server gives the file or folder (handing one out if it has none yet) */
    public synchronized String idOf(File f) {
        for (Map.Entry<String, File> e : byId.entrySet()) {
            if (e.getValue().equals(f)) return e.getKey();
        }
        String id = String.valueOf(nextId++);
        byId.put(id, f);
        return id;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                error(ex, 401, "unauthorized");
                return;
            }
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String[] p = (path.startsWith("/api/") ? path.substring("/api/2.0/".length()) : path.substring("/2.0/".length())).split("/");
            if (p.length == 2 && p[0].equals("users") && p[1].equals("me")) {
                // Login, quota (10 GiB) and usage (0) are fixed values, not the account's own as
                // Box reports them.
                send(ex, 200, GSON.toJson(Map.of("type", "user", "id", "1", "name", userName, "login", "stub@example.com",
                        "space_amount", 10L << 30, "space_used", 0)));
            } else if (p.length == 2 && p[0].equals("files") && p[1].equals("content") && method.equals("POST")) {
                upload(ex);
            } else if (p.length == 1 && p[0].equals("folders") && method.equals("POST")) {
                JsonObject body = body(ex);
                File parent = item(body.getAsJsonObject("parent").get("id").getAsString(), true);
                File f = parent == null ? null : new File(parent, body.get("name").getAsString());
                if (f == null) error(ex, 404, "not_found");
                else if (f.exists()) error(ex, 409, "item_name_in_use");
                else {
                    f.mkdir();
                    send(ex, 201, GSON.toJson(info(f)));
                }
            } else if ((p.length == 2 || p.length == 3) && (p[0].equals("files") || p[0].equals("folders"))) {
                File f = item(p[1], p[0].equals("folders"));
                if (f == null) {
                    error(ex, 404, "not_found");
                } else if (p.length == 3 && p[0].equals("folders") && p[2].equals("items")) {
                    List<Object> entries = new ArrayList<>();
                    File[] children = f.listFiles();
                    Arrays.sort(children);
                    for (File c : children) entries.add(info(c));
                    // The offset and limit query parameters are ignored: every child is sent in
                    // one page, while Box pages folder items.
                    send(ex, 200, GSON.toJson(Map.of("total_count", entries.size(), "entries", entries, "offset", 0, "limit", 1000)));
                } else if (p.length == 3 && p[0].equals("files") && p[2].equals("content")) {
                    // The bytes are sent directly with 200, whereas Box answers files/{id}/content
                    // with a redirect to a download URL.
                    download(ex, f);
                } else if (p.length == 3 && p[0].equals("files") && p[2].equals("thumbnail.png")) {
                    thumbnail(ex, f);
                } else if (p.length == 3) {
                    error(ex, 404, "not_found");
                } else if (method.equals("GET")) {
                    send(ex, 200, GSON.toJson(info(f)));
                } else if (method.equals("PUT")) {
                    // Only the name is read, so a parent in the body does not move the item,
                    // unlike Box, where PUT with a new parent.id moves it.
                    File to = new File(f.getParentFile(), body(ex).get("name").getAsString());
                    if (to.exists()) {
                        error(ex, 409, "item_name_in_use");
                    } else {
                        Files.move(f.toPath(), to.toPath());
                        byId.put(p[1], to);
                        send(ex, 200, GSON.toJson(info(to)));
                    }
                } else if (method.equals("DELETE")) {
                    String[] children = f.list();
                    if (children != null && children.length > 0 && !String.valueOf(ex.getRequestURI().getQuery()).contains("recursive=true")) {
                        error(ex, 400, "folder_not_empty");
                    } else {
                        // The file or tree is deleted from disk for good, whereas Box moves
                        // deleted items to the trash.
                        deleteTree(f);
                        byId.remove(p[1]);
                        ex.sendResponseHeaders(204, -1);
                        ex.close();
                    }
                } else {
                    error(ex, 405, "method_not_allowed");
                }
            } else {
                error(ex, 404, "not_found");
            }
        } catch (RuntimeException e) {
            // Any malformed request, such as a missing field or a bad number, ends as 400 with the
            // exception text as the error code, rather than Box's own error codes.
            error(ex, 400, String.valueOf(e));
        }
    }

    /** The file (folder = false) or folder (folder = true) of the id, or null */
    private File item(String id, boolean folder) {
        File f = byId.get(id);
        return f != null && f.exists() && f.isDirectory() == folder ? f : null;
    }

    private Map<String, Object> info(File f) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("GMT-08:00"));
        String date = iso.format(new Date(f.lastModified()));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", f.isDirectory() ? "folder" : "file");
        m.put("id", idOf(f));
        m.put("name", f.equals(root) ? "All Files" : f.getName());
        m.put("size", f.isDirectory() ? 0 : f.length());
        m.put("created_at", date);
        m.put("modified_at", date);
        if (!f.equals(root)) m.put("parent", Map.of("type", "folder", "id", idOf(f.getParentFile())));
        return m;
    }

    private void download(HttpExchange ex, File f) throws IOException {
        ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }

    /** A PNG of the image scaled to at least min_width x min_height; 404 for what is not an image */
    private void thumbnail(HttpExchange ex, File f) throws IOException {
        BufferedImage image = ImageIO.read(f);
        if (image == null) {
            error(ex, 404, "not_found");
            return;
        }
        int w = Math.max(1, query(ex, "min_width", 32)), h = Math.max(1, query(ex, "min_height", 32));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // The image is stretched to exactly min_width x min_height (32 x 32 when absent) without
        // keeping its aspect ratio. Box only offers thumbnails in a few fixed sizes.
        thumb.createGraphics().drawImage(image, 0, 0, w, h, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", png);
        ex.getResponseHeaders().add("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** The multipart upload: an "attributes" part ({name, parent: {id}}) before the "file" part */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        JsonObject attributes = null;
        byte[] content = null;
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) break;
            byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int headerEnd = indexOf(body, sep, start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            if (headers.contains("name=\"attributes\"")) {
                attributes = GSON.fromJson(new String(data, StandardCharsets.UTF_8), JsonObject.class);
            } else if (headers.contains("name=\"file\"") && attributes != null) {
                content = data;
            }
            at = next;
        }
        if (attributes == null || content == null) {
            error(ex, 400, "bad_request");
            return;
        }
        File parent = item(attributes.getAsJsonObject("parent").get("id").getAsString(), true);
        File f = parent == null ? null : new File(parent, attributes.get("name").getAsString());
        if (f == null) {
            error(ex, 404, "not_found");
        } else if (f.exists()) {
            error(ex, 409, "item_name_in_use");
        } else {
            Files.write(f.toPath(), content);
            send(ex, 201, GSON.toJson(Map.of("total_count", 1, "entries", List.of(info(f)))));
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static int query(HttpExchange ex, String key, int defaultValue) {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            String[] pair = kv.split("=", 2);
            if (pair.length == 2 && URLDecoder.decode(pair[0], StandardCharsets.UTF_8).equals(key)) {
                return Integer.parseInt(URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
        }
        return defaultValue;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    private static void error(HttpExchange ex, int status, String code) throws IOException {
        send(ex, status, GSON.toJson(Map.of("type", "error", "status", status, "code", code)));
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
