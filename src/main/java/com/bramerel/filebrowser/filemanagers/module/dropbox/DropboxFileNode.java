/*
 * Maps one Dropbox entry onto the browser's file-node interface through the Dropbox v2 client. The
 * uri's path is passed straight to the API as the Dropbox path, and fillInfo turns each returned
 * Metadata into a FileInfo. Listing, creation, renaming, deletion and streaming each get a client
 * from the file system's ensureClient. They map a DbxException to NoConnectionException, so
 * callers see one failure type. Changes that succeed call notifyChange, and writes only reach
 * Dropbox when the returned stream is closed.
 */
package com.bramerel.filebrowser.filemanagers.module.dropbox;

import android.net.Uri;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.RelocationErrorException;
import com.dropbox.core.v2.files.UploadUploader;
import com.dropbox.core.v2.files.WriteMode;
import com.bramerel.filebrowser.filemanagers.filesystem.AbstractFileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;

import java.io.ByteArrayInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.AlreadyExistsException;
import unnamed.FileOutput;
import unnamed.MimeType;
import unnamed.NotSupportedException;
import unnamed.NoConnectionException;

/**
 * A file or folder of a Dropbox account. The uri's path is the Dropbox path, e.g.
 * dropbox://account/Photos/a.jpg is "/Photos/a.jpg"; the root is "/".
 */
public class DropboxFileNode extends AbstractFileNode {
  /**
   * The same object the superclass holds as its file system, kept with its Dropbox type so
   * metadata, listing and client calls need no cast.
   */
  private final DropboxFileSystem dropbox;

  public DropboxFileNode(Uri uri, DropboxFileSystem fileSystem) {
    super(uri, fileSystem);
    this.dropbox = fileSystem;
  }

  static boolean isRoot(Uri uri) {
    String path = uri.getPath();
    return path == null || path.isEmpty() || "/".equals(path);
  }

  /**
   * Builds the Dropbox path of a child without doubling the slash at the root: root plus "a.jpg"
   * gives "/a.jpg", while "/Photos" plus "a.jpg" gives "/Photos/a.jpg".
   */
  static String childPath(Uri parent, String name) {
    return isRoot(parent) ? "/" + name : parent.getPath() + "/" + name;
  }

  /**
   * appendPath adds the name as one encoded segment, so the child uri's path matches the Dropbox
   * path that childPath builds.
   */
  static Uri childUri(Uri parent, String name) {
    return parent.buildUpon().appendPath(name).build();
  }

  /**
   * Fills the builder from a Dropbox entry.
   */
  static FileInfo.FileInfoBuilder fillInfo(FileInfo.FileInfoBuilder builder, Metadata entry) {
    builder.name = entry.getName();
    builder.path = entry.getPathDisplay();
    builder.exists = true;
    // Names that start with a dot, such as ".config", are marked hidden.
    builder.hidden = entry.getName().startsWith(".");
    // Anything that is not a FolderMetadata is cast to FileMetadata; folders get size 0 and no
    // lastModified.
    if(entry instanceof FolderMetadata) {
      builder.isDir = true;
      builder.isFile = false;
      builder.mimetype = MimeType.DIRECTORY;
      builder.size = 0;
    } else {
      FileMetadata file = (FileMetadata) entry;
      builder.isDir = false;
      builder.isFile = true;
      builder.mimetype = MimeType.getMimeType(entry.getName());
      builder.size = file.getSize();
      builder.lastModified = file.getServerModified().getTime();
      // The content hash is recorded under the checksum name "dropbox" only when Dropbox returned
      // one.
      if(file.getContentHash() != null) {
        builder.addChecksum("dropbox", file.getContentHash());
      }
    }
    return builder;
  }

  @Override
  public FileInfo.FileInfoBuilder buildInfo(FileInfo.FileInfoBuilder builder) {
    // The root has no Dropbox metadata to fetch, so its info is made up here with the fixed name
    // "Dropbox".
    if(isRoot(uri)) {
      builder.name = "Dropbox";
      builder.path = "/";
      builder.exists = true;
      builder.isDir = true;
      builder.isFile = false;
      builder.mimetype = MimeType.DIRECTORY;
      return builder;
    }
    return fillInfo(builder, dropbox.getMetadata(uri));
  }

  /**
   * Shared by listFiles and getChildren; a failed listing surfaces as NoConnectionException for
   * this uri.
   */
  private List<Metadata> list() {
    try {
      return dropbox.listDirectory(uri);
    } catch(DbxException e) {
      throw new NoConnectionException(uri);
    }
  }

  @Override
  public List<FileInfo> listFiles() {
    List<FileInfo> result = new ArrayList<>();
    for(Metadata entry : list()) {
      // Each child's info is built from the listing entry itself, so no per-entry metadata request
      // is made.
      FileInfo.FileInfoBuilder builder = FileInfo.builder(childUri(uri, entry.getName()));
      result.add(fillInfo(builder, entry).build());
    }
    indexFiles(result);
    return result;
  }

  @Override
  public List<FileNode> getChildren() {
    List<FileNode> result = new ArrayList<>();
    for(Metadata entry : list()) {
      // Only nodes are built here; each child fetches its own metadata when its info is later
      // asked for.
      result.add(new DropboxFileNode(childUri(uri, entry.getName()), dropbox));
    }
    return result;
  }

  @Override
  public FileInfo createFolder(Uri uri, String folderName, boolean safe) throws NotSupportedException {
    // Creation goes through createChild; this form is refused.
    throw new NotSupportedException();
  }

  @Override
  public FileInfo createFile(Uri uri, String mimeType, boolean safe) throws NotSupportedException {
    throw new NotSupportedException();
  }

  /**
   * Creates a folder, or an empty file, named after the metadata. With {@code safe} an existing
   * folder is taken as it is.
   */
  @Override
  public FileInfo createChild(FileInfo metadata, boolean safe) {
    DbxClientV2 client = dropbox.ensureClient(uri);
    String path = childPath(uri, metadata.name);
    Uri child = childUri(uri, metadata.name);
    try {
      Metadata created;
      if(metadata.isDir) {
        try {
          created = client.files().createFolderV2(path).getMetadata();
        } catch(CreateFolderErrorException e) {
          // On a name conflict, folder creation throws AlreadyExistsException unless safe is set;
          // with safe, the existing entry's metadata is fetched and returned. Any other folder
          // error is rethrown and ends as NoConnectionException.
          if(e.errorValue.isPath() && e.errorValue.getPathValue().isConflict()) {
            if(!safe) {
              throw new AlreadyExistsException(child);
            }
            created = client.files().getMetadata(path);
          } else {
            throw e;
          }
        }
      } else {
        // A file is created by uploading zero bytes without autorename. With safe, an existing
        // file at the path is replaced; without it, WriteMode.ADD makes a clash fail, which
        // surfaces as NoConnectionException.
        created = client.files().uploadBuilder(path)
            .withMode(safe ? WriteMode.OVERWRITE : WriteMode.ADD)
            .withAutorename(false)
            .uploadAndFinish(new ByteArrayInputStream(new byte[0]));
      }
      notifyChange(false);
      return fillInfo(FileInfo.builder(child), created).build();
    } catch(DbxException | IOException e) {
      throw new NoConnectionException(uri);
    }
  }

  /**
   * Renames this entry to the given name in the same folder.
   */
  @Override
  public FileInfo createPath(String name, boolean overwrite) {
    DbxClientV2 client = dropbox.ensureClient(uri);
    // The parent is this uri with its last segment cut off: "/Photos/a.jpg" gives "/Photos", and
    // "/a.jpg" gives an empty path, which isRoot treats as root so childPath yields "/b.jpg".
    Uri parent = uri.buildUpon().path(uri.getPath().substring(0, uri.getPath().lastIndexOf('/'))).build();
    Uri target = childUri(parent, name);
    try {
      // Source and target share a folder, so the move is a rename; the returned metadata describes
      // the entry at its new path.
      Metadata moved = client.files().moveV2(uri.getPath(), childPath(parent, name)).getMetadata();
      notifyChange(true);
      return fillInfo(FileInfo.builder(target), moved).build();
    } catch(RelocationErrorException e) {
      // An error about the destination is reported as an existing target; any other relocation
      // error counts as a lost connection.
      if(e.errorValue.isTo()) {
        throw new AlreadyExistsException(target);
      }
      throw new NoConnectionException(uri);
    } catch(DbxException e) {
      throw new NoConnectionException(uri);
    }
  }

  /**
   * Deletes this entry.
   */
  @Override
  public boolean delete() {
    DbxClientV2 client = dropbox.ensureClient(uri);
    try {
      client.files().deleteV2(uri.getPath());
      notifyChange(true);
      return true;
    } catch(DbxException e) {
      throw new NoConnectionException(uri);
    }
  }

  @Override
  public InputStream openInputStream() {
    DbxClientV2 client = dropbox.ensureClient(uri);
    try {
      // The returned stream reads the download directly, and the caller is responsible for closing
      // it.
      return client.files().download(uri.getPath()).getInputStream();
    } catch(DbxException e) {
      throw new NoConnectionException(uri);
    }
  }

  /**
   * Uploads what is written, replacing the file, once the stream is closed.
   */
  @Override
  public OutputStream openOutputStream(long size) {
    DbxClientV2 client = dropbox.ensureClient(uri);
    final UploadUploader uploader;
    try {
      // The upload is started before the stream is handed out, so a failing client shows up here
      // and not on the first write.
      uploader = client.files().uploadBuilder(uri.getPath()).withMode(WriteMode.OVERWRITE).start();
    } catch(DbxException e) {
      throw new NoConnectionException(uri);
    }
    // Bytes go to the uploader's stream; nothing is committed in Dropbox until close calls finish.
    OutputStream upload = new FilterOutputStream(uploader.getOutputStream()) {
      @Override
      public void write(byte[] buffer, int offset, int count) throws IOException {
        // FilterOutputStream's own array write sends one byte at a time; this override passes each
        // block through whole.
        out.write(buffer, offset, count);
      }

      @Override
      public void close() throws IOException {
        try {
          // finish commits the upload and replaces the file; a Dropbox failure becomes an
          // IOException, and the uploader is closed either way.
          uploader.finish();
        } catch(DbxException e) {
          throw new IOException(e);
        } finally {
          uploader.close();
        }
      }
    };
    return createWriter(upload);
  }
}
