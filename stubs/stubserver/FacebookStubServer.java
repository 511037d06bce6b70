// Replacement server for the Facebook Graph api calls of facebook4j, which cannot be reached here.
// On 127.0.0.1 it serves one user for one token: me (name), me/permissions (user_photos and
// user_videos granted), me/albums (one album per subfolder of a real folder), {album}/photos,
// {album}, {photo} (with its images), the bytes of each photo file (image/{photo}, without a token),
// me/photos/uploaded and me/videos/uploaded (empty). The app reaches it through the system
// property "facebook.rest.url" (restUrl()), see FacebookFileSystem.buildConfiguration.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Answers every Graph request from one handler on a loopback port that the system picks. It works
 * out the albums and the ids again from the folder on each call, so, unlike Graph, the ids shift
 * when folders are added or removed. It also returns every list in one response, without paging
 * cursors.
 */
public final class FacebookStubServer implements AutoCloseable {
    private static final Gson GSON = new Gson();

    private final File root;
    private final String token;
    private final String userName;
    private final HttpServer server;

    /** Serves the subfolders of root as the albums of user userName for the given token. */
    public FacebookStubServer(File root, String token, String userName) throws IOException {
        this.root = root;
        this.token = token;
        this.userName = userName;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The REST base url, with its trailing slash. */
    public String restUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** An album's id: the position of its folder among the sorted subfolders, plus 100. */
    public String albumId(String folderName) {
        return String.valueOf(100 + albums().indexOf(folderName));
    }

    private List<String> albums() {
        List<String> names = new ArrayList<>();
        File[] dirs = root.listFiles(File::isDirectory);
        if (dirs != null) for (File d : dirs) names.add(d.getName());
        names.sort(null);
        return names;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String query = ex.getRequestURI().getRawQuery();
            if (ex.getRequestURI().getPath().matches("/image/\\d+")) {
                File file = photo(ex.getRequestURI().getPath().substring(7));
                byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                return;
            }
            if (query == null || !query.contains("access_token=" + token)) {
                send(ex, 400, "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}");
                return;
            }
            String path = ex.getRequestURI().getPath().substring(1);
            String time = iso(new Date(root.lastModified()));
            if (path.equals("me")) {
                send(ex, 200, GSON.toJson(Map.of("id", "1", "name", userName)));
            } else if (path.equals("me/permissions")) {
                // Answers success but revokes nothing, so the same token keeps working afterwards,
                // unlike Graph, where deleting me/permissions removes the app's grants.
                if (ex.getRequestMethod().equals("DELETE")) {
                    send(ex, 200, "{\"success\":true}");
                    return;
                }
                List<Object> data = List.of(Map.of("permission", "user_photos", "status", "granted"),
                        Map.of("permission", "user_videos", "status", "granted"));
                send(ex, 200, GSON.toJson(Map.of("data", data)));
            } else if (path.equals("me/albums")) {
                List<Object> data = new ArrayList<>();
                for (String name : albums()) {
                    data.add(albumJson(name));
                }
                send(ex, 200, GSON.toJson(Map.of("data", data)));
            } else if (path.matches("\\d+/photos")) {
                List<String> names = albums();
                int i = Integer.parseInt(path.substring(0, path.indexOf('/'))) - 100;
                List<Object> data = new ArrayList<>();
                File[] files = i >= 0 && i < names.size() ? new File(root, names.get(i)).listFiles(File::isFile) : null;
                if (files != null) for (int k = 0; k < files.length; k++) {
                    data.add(photoJson(String.valueOf((i + 1) * 1000 + k), time));
                }
                send(ex, 200, GSON.toJson(Map.of("data", data)));
            } else if (path.matches("\\d+")) {
                int n = Integer.parseInt(path);
                send(ex, 200, GSON.toJson(n < 1000 ? albumJson(albums().get(n - 100)) : photoJson(path, time)));
            } else if (path.startsWith("me/photos") || path.startsWith("me/videos")) {
                send(ex, 200, "{\"data\":[]}");
            } else {
                send(ex, 404, "{\"error\":{\"message\":\"Unknown path\",\"type\":\"GraphMethodException\",\"code\":100}}");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "{\"error\":{\"message\":\"" + e + "\",\"type\":\"Exception\",\"code\":1}}");
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> albumJson(String name) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", albumId(name));
        a.put("name", name);
        a.put("updated_time", iso(new Date(new File(root, name).lastModified())));
        a.put("can_upload", false);
        a.put("count", count(new File(root, name)));
        return a;
    }

    /** Photo k of album i has the id (i + 1) * 1000 + k. */
    private File photo(String id) {
        int n = Integer.parseInt(id);
        return new File(root, albums().get(n / 1000 - 1)).listFiles(File::isFile)[n % 1000];
    }

    private Map<String, Object> photoJson(String id, String time) {
        String source = restUrl() + "image/" + id;
        // Each photo gets one image with a fixed size of 1 by 1 and uses the root folder's
        // modification time as both of its times, while Graph reports the image's real dimensions
        // and each photo's own times.
        return Map.of("id", id, "name", photo(id).getName(), "created_time", time, "updated_time", time,
                "images", List.of(Map.of("source", source, "width", 1, "height", 1)));
    }

    private static int count(File dir) {
        File[] files = dir.listFiles(File::isFile);
        return files == null ? 0 : files.length;
    }

    private static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
