/*
 * Runs BoxApi calls against a BoxStubServer that serves a temporary folder tree, so each call can
 * be checked against the files on disk. The test lists the top folder and then Docs, turns the
 * entries into FileInfo through fillFileInfo, and downloads a.txt. It then uploads b.txt with
 * BoxUploadTask, renames it and deletes it. The server URLs are passed as system properties, which
 * tearDown clears so they do not reach later tests.
 */
package com.bramerel.filebrowser.filemanagers.module.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.module.box.filesystem.BoxApi;
import com.bramerel.filebrowser.filemanagers.module.box.filesystem.BoxUploadTask;
import com.bramerel.filebrowser.filemanagers.module.box.filesystem.ChildInfoResponse;
import com.bramerel.filebrowser.filemanagers.module.box.filesystem.FileInfoResponse;
import com.bramerel.filebrowser.filemanagers.module.box.filesystem.FolderItemsRequest;
import com.google.common.io.ByteStreams;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.time.Duration;
import java.util.List;

import stubserver.BoxStubServer;
import unnamed.MimeType;

/** A Box folder listed, a file read, one uploaded, renamed and deleted through BoxApi. */
@RunWith(RobolectricTestRunner.class)
public class BoxApiTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void tearDown() {
    System.clearProperty("box.api.url");
    System.clearProperty("box.upload.url");
  }

  @Test
  public void listReadUploadRenameDelete() throws Exception {
    File root = tmp.newFolder("box");
    File docs = new File(root, "Docs");
    docs.mkdir();
    File a = new File(docs, "a.txt");
    Files.write(a.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
    // A whole number of seconds in milliseconds, since the modified time the server sends back
    // carries no milliseconds and must match exactly below.
    a.setLastModified(1_700_000_000_000L);
    // Every call below passes "tok-1", the token this server is built with.
    try (BoxStubServer server = new BoxStubServer(root, "tok-1", "Ada")) {
      // BoxUrls reads these once, when it loads: first here.
      System.setProperty("box.api.url", server.apiUrl());
      System.setProperty("box.upload.url", server.uploadUrl());

      // Folder id "0" lists the top of the tree, whose single entry here is Docs.
      ChildInfoResponse top = BoxApi.listFolderItems(new FolderItemsRequest("tok-1", "0"));
      assertEquals(1, top.entries.size());
      FileInfo folder = BoxApi.fillFileInfo(FileInfo.builder(Uri.parse("box:///Docs")), top.entries.get(0)).build();
      assertEquals("Docs", folder.name);
      assertTrue(folder.isDir);
      // Folder ids come from the server, so later calls take Docs's id from this listing.
      String docsId = top.entries.get(0).id;

      FileInfoResponse item = BoxApi.listFolderItems(new FolderItemsRequest("tok-1", docsId)).entries.get(0);
      FileInfo file = BoxApi.fillFileInfo(FileInfo.builder(Uri.parse("box:///Docs/a.txt")), item).build();
      assertEquals("a.txt", file.name);
      assertFalse(file.isDir);
      // 5 is the byte length of "hello" in UTF-8.
      assertEquals(5, file.size);
      // modified_at comes as "2023-11-14T14:13:20-08:00"
      assertEquals(1_700_000_000_000L, file.lastModified);
      try (InputStream in = BoxApi.downloadFile("tok-1", item.id)) {
        assertEquals("hello", new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
      }

      byte[] data = "uploaded".getBytes(StandardCharsets.UTF_8);
      // The declared length, 8 bytes for "uploaded", is passed before writing; closing the task at
      // the end of the try block completes it.
      try (BoxUploadTask out = new BoxUploadTask(Uri.parse("box:///Docs/b.txt"), "tok-1", docsId, "b.txt",
          MimeType.getMimeType("b.txt"), data.length)) {
        out.write(data);
      }
      // close posts the thumbnail cache removal a second later
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      // The server stores the upload in Docs, so the file on disk shows the bytes arrived.
      assertEquals("uploaded", new String(Files.readAllBytes(new File(docs, "b.txt").toPath()), StandardCharsets.UTF_8));

      // b.txt's id is asked of the server by file; the same id still names the file after the
      // rename, so the delete uses it too.
      String bId = server.idOf(new File(docs, "b.txt"));
      assertEquals("c.txt", BoxApi.renameFile("tok-1", bId, "c.txt").name);
      assertTrue(new File(docs, "c.txt").isFile());
      assertFalse(new File(docs, "b.txt").exists());
      assertTrue(BoxApi.deleteFile("tok-1", bId));
      List<String> names = new ArrayList<>();
      for (FileInfoResponse r : BoxApi.listFolderItems(new FolderItemsRequest("tok-1", docsId)).entries) {
        names.add(r.name);
      }
      // Only a.txt is left, so the listing reflects both the rename and the delete.
      assertEquals(List.of("a.txt"), names);
    }
  }
}
