// Replacement server for the app-support services that can't be reached here: the help desk
// (uploads and tickets, Zendesk API v2 paths), the version check and the data-export server.
// It listens on 127.0.0.1; point the app at url() through the settings appsupport.zendesk.url,
// appsupport.export.url (system properties) and "version_check_server" (app_version_preference).
package com.lorsatia.appsupport.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records every request in received before answering, so requests(path) can read them back, and
 * answers a fixed set of paths; any other path gets 404 with "{}". Unlike Zendesk, it checks no
 * credentials.
 */
public class SupportServer {
    /** One received request: method, path with query, and body. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    /** What the version check answers. */
    public volatile String latestVersion = "99.0";
    public volatile String installUri = "market://details?id=com.bramerel.filebrowser.filemanagers";
    /** Export state: 0 none, 1 in progress, 2 ready. */
    public volatile int exportState;

    private final HttpServer server;
    private int uploads;

    public SupportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Received requests whose path is path. */
    public List<Received> requests(String path) {
        List<Received> result = new CopyOnWriteArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                result.add(r);
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        received.add(new Received(method, path, query == null ? "" : URLDecoder.decode(query, "UTF-8"), body));
        if (path.equals("/api/v2/uploads.json") && method.equals("POST")) {
            // The file name and the uploaded bytes are ignored, and tokens simply count up:
            // token-1, token-2, and so on.
            send(exchange, 201, "{\"upload\":{\"token\":\"token-" + (++uploads) + "\"}}");
        } else if (path.equals("/api/v2/requests.json") && method.equals("POST")) {
            // The id is the count of all requests received so far, uploads and other calls
            // included, sent as a JSON string. After one upload, for example, the ticket gets "2";
            // Zendesk answers with a numeric ticket id.
            send(exchange, 201, "{\"request\":{\"id\":\"" + received.size() + "\"}}");
        } else if (path.equals("/api/v1/version/check")) {
            send(exchange, 200, "{\"latest_version_display_string\":\"" + latestVersion
                    + "\",\"install_uri\":\"" + installUri + "\"}");
        } else if (path.equals("/api/v1/export") && method.equals("POST")) {
            int code = exportState == 0 ? 0 : 1;
            exportState = 1;
            send(exchange, 200, "{\"code\":" + code + "}");
        } else if (path.equals("/api/v1/export") && method.equals("DELETE")) {
            exportState = 0;
            send(exchange, 200, "{\"state\":0,\"progress\":0,\"message\":\"Export stopped\"}");
        } else if (path.equals("/api/v1/export/status")) {
            long expires = System.currentTimeMillis() + 7L * 24 * 60 * 60 * 1000;
            int progress = exportState == 2 ? 3 : exportState == 1 ? 50 : 0;
            send(exchange, 200, "{\"state\":" + exportState + ",\"progress\":" + progress
                    + ",\"message\":\"\",\"timestamp\":" + (exportState == 2 ? expires : 0) + "}");
        } else {
            send(exchange, 404, "{}");
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
