/*
 * Serves a temporary folder through HttpStubServer and reads it back in two ways. The first is as
 * a FileNode that FileSystemManager resolves from the server's http URL, checking its name, size,
 * type, date and contents. The second is through HttpTask, whose callback results are turned into
 * strings. Each server is closed by try-with-resources at the end of its test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.google.common.io.ByteStreams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.HttpStubServer;

/** A file read from a URL through the http file system. */
@RunWith(RobolectricTestRunner.class)
public class HttpFileSystemTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsFileAndHeadersFromUrl() throws Exception {
        File root = tmp.newFolder("web");
        new File(root, "docs").mkdir();
        Files.write(new File(root, "docs/a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        try (HttpStubServer server = new HttpStubServer(root)) {
            // The node is looked up from the stub server's URL for the file.
            FileNode node = FileSystemManager.getInstance().getNode(Uri.parse(server.url("docs/a.txt")));
            FileInfo info = node.getFileInfo();
            assertEquals("a.txt", info.name);
            // Five bytes, the UTF-8 length of hello.
            assertEquals(5, info.size);
            assertEquals(MimeType.parse("text/plain"), info.mimetype);
            assertTrue(info.isFile && info.lastModified > 0);
            try (InputStream in = node.openInputStream()) {
                assertEquals("hello", new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
            }
            try {
                // A missing file must fail with UriLoadException when its stream is opened;
                // reaching the next line fails the test.
                FileSystemManager.getInstance().getNode(Uri.parse(server.url("docs/none.txt"))).openInputStream();
                fail("a missing file opened");
            } catch (UriLoadException expected) {
            }
        }
    }

    @Test
    public void httpTaskGetsTheBodyOrReportsTheStatus() throws Exception {
        File root = tmp.newFolder("web");
        Files.write(new File(root, "b.txt").toPath(), "body".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "lines.txt").toPath(), "line1\nline2".getBytes(StandardCharsets.UTF_8));
        try (HttpStubServer server = new HttpStubServer(root)) {
            // server.url with an empty path yields the base URL, from which only the port is taken
            // for HttpTask.
            int port = Uri.parse(server.url("")).getPort();
            assertEquals("200 body", get(port, "b.txt"));
            // The body reaches the callback with its line breaks.
            assertEquals("200 line1\nline2", get(port, "lines.txt"));
            // A missing file goes to onError, so only its status appears.
            assertEquals("error 404", get(port, "none.txt"));
        }
    }

    private static String get(int port, String path) throws Exception {
        // The future carries the callback's outcome back to the test thread, whichever of
        // onSuccess or onError runs.
        final java.util.concurrent.CompletableFuture<String> outcome = new java.util.concurrent.CompletableFuture<>();
        HttpTask task = new HttpTask(HttpTask.PROTOCOL_HTTP, port, port + 1);
        task.setEndpoint("127.0.0.1", path, "");
        task.setTimeout(5000);
        task.get(new HttpCallback() {
            public void onRequestStart() {
            }

            public void onSuccess(int status, byte[] body) {
                outcome.complete(status + " " + new String(body, StandardCharsets.UTF_8));
            }

            public void onError(int status, byte[] body) {
                outcome.complete("error " + status);
            }
        });
        // Waits at most ten seconds; if neither callback runs, get throws a TimeoutException and
        // the test fails.
        return outcome.get(10, java.util.concurrent.TimeUnit.SECONDS);
    }
}
