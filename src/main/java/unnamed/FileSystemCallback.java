/*
 * Contract for a named component that is opened with, and checked against, a FileSystemManager,
 * and then closed.
 */
package unnamed;

import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;

public interface FileSystemCallback {

    String getName();

    void open(FileSystemManager fileSystemManager);

    void close();

    boolean isAvailable(FileSystemManager fileSystemManager);
}
