/*
 * Presents the user's Facebook photo albums as a folder. loadAlbums requires the photo permission
 * and then fetches the albums. createFileForAlbum builds one child node per album, each under this
 * folder's URI.
 */
package unnamed;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;

import facebook4j.Album;
import facebook4j.ResponseList;
import lombok.SneakyThrows;

public class FacebookAlbumsFolder
  extends FacebookListFolder<Album>
{
  public FacebookAlbumsFolder(Uri uri, FacebookFileSystem sys)
  {
    super(uri, sys, R.string.facebook_root_albums);
  }
  
  @SneakyThrows
  @Override
  protected ResponseList<Album> loadAlbums()
  {
    // The permission check runs before the album request. Lombok's @SneakyThrows lets checked
    // exceptions from either call escape without being declared.
    getApi().requirePermission("user_photos");
    return getApi().albums().getAlbums();
  }
  
  @Override
  protected FileNode createFileForAlbum(Album rec)
  {
    // The album id is appended as one path segment, so a folder at .../albums with album 123
    // yields .../albums/123.
    Uri newUri = Uri.withAppendedPath(this.uri, rec.getId());
    return new FacebookAlbumFile(newUri, getFacebookAccount(), rec);
  }
}
