// Replacement server for Microsoft Graph's OneDrive calls and the Microsoft sign-in endpoints, which
// cannot be reached here. On 127.0.0.1 it serves one account from a real folder: /oauth/authorize
// (a stand-in sign-in that redirects straight back with a code), /oauth/token, /v1.0/me, drive items
// (metadata, children, content, create folder, create file, rename by PATCH or by POST with
// X-HTTP-Method-Override, delete, thumbnails), upload sessions and /oauth20_logout.srf. The app
// reaches it through the system properties "onedrive.api.url" (apiUrl()), "onedrive.login.url"
// (loginUrl()) and "onedrive.live.url" (baseUrl()), see OneDriveEndpoints.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Routes each request by its path through one handler. Ids live in a map that is filled the first
 * time each file is seen, so, unlike Graph, an id lasts only as long as this server and its map.
 */
public final class OneDriveStubServer implements AutoCloseable {
    private static final Gson GSON = new Gson();

    private final File root;
    private final String token;
    private final String userName;
    private final HttpServer server;
    private final Map<String, File> items = new ConcurrentHashMap<>();
    private final Map<String, File> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    /** Serves the folder as the drive of user "stub-user" (display name userName) for the given token. */
    public OneDriveStubServer(File root, String token, String userName) throws IOException {
        this.root = root.getCanonicalFile();
        this.token = token;
        this.userName = userName;
        items.put("root", this.root);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String apiUrl() {
        return baseUrl() + "/v1.0";
    }

    public String loginUrl() {
        return baseUrl() + "/oauth";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The id under which the file is served (ids are handed out on first sight). */
    public String idOf(File f) throws IOException {
        File c = f.getCanonicalFile();
        if (c.equals(root)) return "root";
        for (Map.Entry<String, File> e : items.entrySet()) {
            if (e.getValue().equals(c)) return e.getKey();
        }
        String id = "i" + nextId.getAndIncrement();
        items.put(id, c);
        return id;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.endsWith("/") && path.length() > 1) path = path.substring(0, path.length() - 1);
            String method = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (method == null) method = ex.getRequestMethod();
            if (path.equals("/oauth/authorize")) {
                String redirect = query(ex).get("redirect_uri");
                // Redirects with a fixed code and leaves out any state parameter, while OAuth 2.0
                // requires the authorization server to send state back when the request carried
                // one.
                ex.getResponseHeaders().set("Location", redirect + "?code=stub-code");
                send(ex, 302, "");
            } else if (path.equals("/oauth/token")) {
                // Issues the same token for every call, without checking the code, grant type or
                // refresh token as the Microsoft endpoint does.
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("access_token", token);
                t.put("refresh_token", "stub-refresh");
                t.put("expires_in", 3600);
                t.put("token_type", "bearer");
                t.put("scope", "openid offline_access Files.ReadWrite User.Read profile");
                send(ex, 200, GSON.toJson(t));
            } else if (path.equals("/oauth20_logout.srf")) {
                send(ex, 200, "<html></html>");
            } else if (!("bearer " + token).equalsIgnoreCase(ex.getRequestHeaders().getFirst("Authorization"))) {
                send(ex, 401, "{\"error\":{\"code\":\"InvalidAuthenticationToken\"}}");
            } else if (path.startsWith("/upload/")) {
                upload(ex, path.substring("/upload/".length()));
            } else if (path.startsWith("/thumb/")) {
                File f = items.get(path.substring("/thumb/".length()));
                sendBytes(ex, Files.readAllBytes(f.toPath()));
            } else if (path.equals("/v1.0/me")) {
                send(ex, 200, GSON.toJson(Map.of("id", "stub-user", "displayName", userName)));
            } else if (path.startsWith("/v1.0/me/drive/")) {
                drive(ex, method, path.substring("/v1.0/me/drive/".length()));
            } else {
                send(ex, 404, "{\"error\":{\"code\":\"itemNotFound\"}}");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "{\"error\":{\"code\":\"" + e + "\"}}");
        } finally {
            ex.close();
        }
    }

    /** route: root[/children], items/{id}[/children|/content|/thumbnails], root:/{path}:/..., items/{id}:/{name}:/content */
    private void drive(HttpExchange ex, String method, String route) throws IOException {
        if (route.contains(":/")) {
            // Path addressing: "<base>:/<relative path>:/<action>"
            int a = route.indexOf(":/");
            int b = route.lastIndexOf(":/");
            File base = route.startsWith("root") ? root : items.get(route.substring("items/".length(), a));
            File target = new File(base, URLDecoder.decode(route.substring(a + 2, b), "UTF-8"));
            String action = route.substring(b + 2);
            if (action.equals("content") && method.equals("PUT")) {
                try (InputStream in = ex.getRequestBody()) {
                    Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
                send(ex, 201, GSON.toJson(item(target)));
            } else if (action.equals("createUploadSession")) {
                String session = "s" + nextId.getAndIncrement();
                uploads.put(session, target);
                new FileOutputStream(target).close();
                send(ex, 200, GSON.toJson(Map.of("uploadUrl", baseUrl() + "/upload/" + session)));
            } else {
                send(ex, 400, "{}");
            }
            return;
        }
        String[] parts = route.split("/");
        File f = parts[0].equals("root") ? root : items.get(parts[1]);
        String action = parts[0].equals("root") ? (parts.length > 1 ? parts[1] : "") : (parts.length > 2 ? parts[2] : "");
        if (f == null || !f.exists()) {
            send(ex, 404, "{\"error\":{\"code\":\"itemNotFound\"}}");
        } else if (action.equals("children") && method.equals("POST")) {
            JsonObject body = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            String name = body.get("name").getAsString();
            File dir = new File(f, name);
            // conflictBehavior "rename": a taken name gets a number
            for (int i = 1; dir.exists(); i++) dir = new File(f, name + " " + i);
            dir.mkdir();
            send(ex, 201, GSON.toJson(item(dir)));
        } else if (action.equals("children")) {
            // All children come back in one response, with no @odata.nextLink paging as Graph uses
            // for long lists.
            List<Object> value = new java.util.ArrayList<>();
            File[] children = f.listFiles();
            if (children != null) for (File c : children) value.add(item(c));
            send(ex, 200, GSON.toJson(Map.of("value", value)));
        } else if (action.equals("content")) {
            sendBytes(ex, Files.readAllBytes(f.toPath()));
        } else if (action.equals("thumbnails")) {
            // Offers only a medium thumbnail, and its url serves the unscaled file bytes, unlike
            // Graph, which serves resized small, medium and large images.
            Map<String, Object> set = Map.of("medium", Map.of("url", baseUrl() + "/thumb/" + idOf(f)));
            send(ex, 200, GSON.toJson(Map.of("value", List.of(set))));
        } else if (method.equals("DELETE")) {
            deleteTree(f);
            send(ex, 204, "");
        } else if (method.equals("PATCH")) {
            JsonObject body = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            // Only the name is read, so a parentReference in the body does not move the item, as
            // it would in Graph.
            File to = new File(f.getParentFile(), body.get("name").getAsString());
            if (!f.renameTo(to)) throw new IllegalStateException("rename failed");
            items.put(idOf(f), to.getCanonicalFile());
            send(ex, 200, GSON.toJson(item(to)));
        } else {
            send(ex, 200, GSON.toJson(item(f)));
        }
    }

    /** Appends one chunk ("Content-Range: bytes a-b/total"); the last chunk answers with the item. */
    private void upload(HttpExchange ex, String session) throws IOException {
        File target = uploads.get(session);
        // The start of the range is never checked, and each chunk is appended as it arrives, while
        // Graph checks every chunk against the bytes it already holds.
        String[] range = ex.getRequestHeaders().getFirst("Content-Range").replace("bytes ", "").split("[-/]");
        try (InputStream in = ex.getRequestBody(); OutputStream out = new FileOutputStream(target, true)) {
            in.transferTo(out);
        }
        long end = Long.parseLong(range[1]);
        long total = Long.parseLong(range[2]);
        if (end + 1 >= total) {
            uploads.remove(session);
            send(ex, 201, GSON.toJson(item(target)));
        } else {
            send(ex, 202, GSON.toJson(Map.of("nextExpectedRanges", List.of((end + 1) + "-"))));
        }
    }

    private Map<String, Object> item(File f) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", idOf(f));
        m.put("name", f.getCanonicalFile().equals(root) ? "root" : f.getName());
        m.put("size", f.isFile() ? f.length() : 0);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        m.put("lastModifiedDateTime", iso.format(new Date(f.lastModified())));
        if (f.isDirectory()) {
            String[] names = f.list();
            m.put("folder", Map.of("childCount", names == null ? 0 : names.length));
        } else {
            String type = Files.probeContentType(f.toPath());
            m.put("file", Map.of("mimeType", type == null ? "application/octet-stream" : type));
        }
        if (!f.getCanonicalFile().equals(root)) {
            File parent = f.getCanonicalFile().getParentFile();
            String rel = root.toPath().relativize(parent.toPath()).toString();
            m.put("parentReference", Map.of("id", idOf(parent), "path", "/drive/root:" + (rel.isEmpty() ? "" : "/" + rel)));
        }
        return m;
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, status == 204 || bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0 && status != 204) ex.getResponseBody().write(bytes);
    }

    private static void sendBytes(HttpExchange ex, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
