/*
 * Serves file: URIs from local storage. getFileFromUri turns the URI path into a java.io.File and
 * createFileInfo wraps it in a LocalFile. checkAccess rejects paths that no storage volume
 * contains. The static helpers send change notifications for the paths of a file URI and,
 * optionally, for their parents.
 */
package unnamed;

import android.net.Uri;

import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.io.File;
import java.util.Locale;

public class LocalFileSystem
  extends FileProvider2<File>
{
  @Override
  public ImmutableSet<String> getSchemes()
  {
    return ImmutableSet.of("file");
  }
  
  @Override
  protected File getFileFromUri(Uri uri)
  {
    return new File(uri.getPath());
  }
  
  @Override
  protected LocalFile createFileInfo(Uri uri, File file)
  {
    return new LocalFile(uri, file, this);
  }
  
  @Override
  public void checkAccess(Uri path)
    throws UriAccessException
  {
    // An empty result from findVolume means no volume holds this path; that is logged and raised
    // as UriAccessException.
    if (!StorageManager.getInstance().findVolume(path.getPath(), true).isPresent())
    {
      Logs.error("LocalFileSystem", String.format(Locale.CANADA, "--- Volumne %s is not available", new Object[] { path.getPath() }));
      throw new UriAccessException(path);
    }
  }
  
  public static boolean isFileUri(Uri uri)
  {
    String scheme = uri.getScheme();
    return "file".equals(scheme);
  }
  
  public static void notifyChanged(Uri uri, boolean notifyParents)
  {
    if (isFileUri(uri))
    {
      // One builder is reused: path() replaces only the path and keeps scheme and authority, so
      // each FileSystemNotifier path yields its own URI.
      Uri.Builder uriBuilder = uri.buildUpon();
      for (String path : FileSystemNotifier.getPaths(uri.getPath()))
      {
        uriBuilder.path(path);
        Uri pathUri = uriBuilder.build();
        Logs.info(LocalFileSystem.class, new Object[] { "Notifying uri: ", pathUri });
        UriUtils.notifyUriChanged(pathUri);
        // With notifyParents set, each path's parent URI is notified as well as the path itself.
        if (notifyParents)
        {
          Uri parent = UriUtils.parentUri(pathUri);
          Logs.info(LocalFileSystem.class, new Object[] { "Notifying parent: ", parent });
          UriUtils.notifyUriChanged(parent);
        }
      }
    }
  }
}
