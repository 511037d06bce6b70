// Replacement server for the Dropbox API v2 (api.dropboxapi.com and content.dropboxapi.com), which
// cannot be reached here. It serves one account from a real folder on 127.0.0.1: users/
// get_current_account, files/list_folder (+ /continue), get_metadata, download, upload,
// create_folder_v2, move_v2 (rename), delete_v2 and auth/token/revoke. The app reaches it with the
// system property "dropbox.base.url" (see DropboxEndpoints), e.g. http://127.0.0.1:PORT.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class DropboxStubServer implements AutoCloseable {
    private static final Gson GSON = new Gson();

    private final File root;
    private final String token;
    private final String displayName;
    private final HttpServer server;
    /** Whether auth/token/revoke was called */
    public volatile boolean revoked;

    /**
     * Serves the folder for the given access token; the account is named displayName.
     */
    public DropboxStubServer(File root, String token, String displayName) throws IOException {
        this.root = root;
        this.token = token;
        this.displayName = displayName;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/2/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}", null);
                return;
            }
            String route = ex.getRequestURI().getPath().substring("/2/".length());
            switch (route) {
                case "users/get_current_account":
                    send(ex, 200, GSON.toJson(account()), null);
                    break;
                case "auth/token/revoke":
                    // Setting this flag is all that revoke does here. The token is still accepted
                    // afterwards, whereas Dropbox invalidates it.
                    revoked = true;
                    send(ex, 200, "null", null);
                    break;
                case "files/list_folder":
                case "files/list_folder/continue":
                    // A cursor only names the folder, so continue lists the whole folder again.
                    // Dropbox's continue returns only the changes made since the cursor.
                    listFolder(ex, route.endsWith("continue") ? body(ex).get("cursor").getAsString().substring("cursor:".length()) : body(ex).get("path").getAsString());
                    break;
                case "files/get_metadata": {
                    File f = file(body(ex).get("path").getAsString());
                    if (f.exists()) send(ex, 200, GSON.toJson(metadata(f, true)), null);
                    else notFound(ex, "path");
                    break;
                }
                case "files/download":
                    download(ex);
                    break;
                case "files/upload":
                    upload(ex);
                    break;
                case "files/create_folder_v2": {
                    File f = file(body(ex).get("path").getAsString());
                    if (f.exists()) {
                        send(ex, 409, "{\"error_summary\":\"path/conflict/folder/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"folder\"}}}}", null);
                    } else {
                        f.mkdirs();
                        send(ex, 200, GSON.toJson(Map.of("metadata", metadata(f, false))), null);
                    }
                    break;
                }
                case "files/move_v2": {
                    JsonObject arg = body(ex);
                    File from = file(arg.get("from_path").getAsString());
                    File to = file(arg.get("to_path").getAsString());
                    if (!from.exists()) {
                        notFound(ex, "from_lookup");
                    } else if (to.exists()) {
                        send(ex, 409, "{\"error_summary\":\"to/conflict/file/\",\"error\":{\".tag\":\"to\",\"to\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"file\"}}}}", null);
                    } else {
                        Files.move(from.toPath(), to.toPath());
                        send(ex, 200, GSON.toJson(Map.of("metadata", metadata(to, true))), null);
                    }
                    break;
                }
                case "files/delete_v2": {
                    File f = file(body(ex).get("path").getAsString());
                    if (!f.exists()) {
                        notFound(ex, "path_lookup");
                    } else {
                        Map<String, Object> meta = metadata(f, true);
                        deleteTree(f);
                        send(ex, 200, GSON.toJson(Map.of("metadata", meta)), null);
                    }
                    break;
                }
                default:
                    send(ex, 404, "{\"error_summary\":\"unknown route\"}", null);
            }
        } catch (RuntimeException e) {
            send(ex, 400, String.valueOf(e), null);
        }
    }

    private Map<String, Object> account() {
        Map<String, Object> name = new LinkedHashMap<>();
        name.put("given_name", displayName);
        name.put("surname", "");
        name.put("familiar_name", displayName);
        name.put("display_name", displayName);
        name.put("abbreviated_name", displayName.substring(0, 1));
        Map<String, Object> a = new LinkedHashMap<>();
        // The account id, email, referral link and account type are fixed here, whereas Dropbox
        // returns the signed-in user's own values.
        a.put("account_id", "dbid:AAStubAccount0000000000000000000000");
        a.put("name", name);
        a.put("email", "stub@example.com");
        a.put("email_verified", true);
        a.put("disabled", false);
        a.put("locale", "en");
        a.put("referral_link", "https://db.tt/stub");
        a.put("is_paired", false);
        a.put("account_type", Map.of(".tag", "basic"));
        a.put("root_info", Map.of(".tag", "user", "root_namespace_id", "1", "home_namespace_id", "1"));
        return a;
    }

    private void listFolder(HttpExchange ex, String path) throws IOException {
        File dir = file(path);
        if (!dir.isDirectory()) {
            notFound(ex, "path");
            return;
        }
        // Only direct children are listed and all come in one page: "recursive" and "limit" are
        // ignored, unlike Dropbox.
        File[] children = dir.listFiles();
        Arrays.sort(children);
        Object[] entries = new Object[children.length];
        for (int i = 0; i < children.length; i++) {
            entries[i] = metadata(children[i], true);
        }
        send(ex, 200, GSON.toJson(Map.of("entries", entries, "cursor", "cursor:" + path, "has_more", false)), null);
    }

    private void download(HttpExchange ex) throws IOException {
        JsonObject arg = GSON.fromJson(ex.getRequestHeaders().getFirst("Dropbox-API-Arg"), JsonObject.class);
        File f = file(arg.get("path").getAsString());
        // A folder at the path also gets not_found here, where Dropbox answers not_file.
        if (!f.isFile()) {
            notFound(ex, "path");
            return;
        }
        ex.getResponseHeaders().add("Dropbox-API-Result", GSON.toJson(metadata(f, true)));
        ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        JsonObject arg = GSON.fromJson(ex.getRequestHeaders().getFirst("Dropbox-API-Arg"), JsonObject.class);
        File f = file(arg.get("path").getAsString());
        // Only "overwrite" replaces an existing file here. "update" conflicts even with a matching
        // rev, and autorename is ignored.
        String mode = arg.has("mode") ? (arg.get("mode").isJsonObject()
                ? arg.getAsJsonObject("mode").get(".tag").getAsString() : arg.get("mode").getAsString()) : "add";
        if (f.exists() && !"overwrite".equals(mode)) {
            send(ex, 409, "{\"error_summary\":\"path/conflict/file/\",\"error\":{\".tag\":\"path\",\"reason\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"file\"}},\"upload_session_id\":\"x\"}}", null);
            return;
        }
        f.getParentFile().mkdirs();
        try (InputStream in = ex.getRequestBody()) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Map<String, Object> meta = metadata(f, false);
        send(ex, 200, GSON.toJson(meta), null);
    }

    private Map<String, Object> metadata(File f, boolean tagged) {
        Map<String, Object> m = new LinkedHashMap<>();
        String path = path(f);
        if (tagged) m.put(".tag", f.isDirectory() ? "folder" : "file");
        m.put("name", f.getName());
        // The id is a hash of the lowercased path, so it changes on a move, unlike a Dropbox id.
        // The rev comes from the modification time, and client_modified repeats server_modified
        // instead of the client's value.
        m.put("id", "id:" + Integer.toHexString(path.toLowerCase(Locale.ROOT).hashCode()));
        m.put("path_lower", path.toLowerCase(Locale.ROOT));
        m.put("path_display", path);
        if (!f.isDirectory()) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = iso.format(new Date(f.lastModified()));
            m.put("client_modified", date);
            m.put("server_modified", date);
            m.put("rev", String.format("%09x", Math.abs(f.lastModified())));
            m.put("size", f.length());
        }
        return m;
    }

    private String path(File f) {
        String rel = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        return "/" + rel;
    }

    private File file(String path) {
        // Paths map straight onto the local disk, so letter case matters on case-sensitive file
        // systems, while Dropbox paths are case-insensitive.
        File f = new File(root, path.startsWith("/") ? path.substring(1) : path);
        if (!f.toPath().normalize().startsWith(root.toPath().normalize())) {
            throw new IllegalArgumentException("path outside the root: " + path);
        }
        return f;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    private static void notFound(HttpExchange ex, String tag) throws IOException {
        send(ex, 409, "{\"error_summary\":\"" + tag + "/not_found/\",\"error\":{\".tag\":\"" + tag + "\",\"" + tag
                + "\":{\".tag\":\"not_found\"}}}", null);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    static void send(HttpExchange ex, int status, String body, Map<String, String> headers) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        if (headers != null) for (Map.Entry<String, String> h : headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
