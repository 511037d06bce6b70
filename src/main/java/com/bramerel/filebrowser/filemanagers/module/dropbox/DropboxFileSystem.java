/*
 * Serves dropbox URIs through one DbxClientV2 held in static fields and shared by every instance
 * and by DropboxAccountJob. ensureClient builds it lazily from the token that resolveToken finds.
 * resolveToken tries the manager cache under the base key first, then the token left by the
 * Dropbox Android Auth flow, and then an upgrade of a stored OAuth1 name/token pair; any token
 * found is cached under the base key. listDirectory and getMetadata get their client from
 * ensureClient. logOut clears the shared client and the cached token before revoking the token
 * with Dropbox.
 */
package com.bramerel.filebrowser.filemanagers.module.dropbox;

import android.net.Uri;

import com.dropbox.core.android.AuthActivity;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.AppKeys;
import com.bramerel.filebrowser.filemanagers.filesystem.AccountFileSystem;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import com.dropbox.core.DbxAppInfo;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxOAuth1AccessToken;
import com.dropbox.core.DbxOAuth1Upgrader;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.GetMetadataError;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.LookupError;
import com.dropbox.core.v2.files.Metadata;
import lombok.SneakyThrows;
import unnamed.CacheMissException;
import unnamed.CancelledException;
import unnamed.DocumentFileException;
import unnamed.FlagUtils;
import unnamed.Logs;
import unnamed.NoConnectionException;
import unnamed.ShortcutManager;

public class DropboxFileSystem extends AccountFileSystem {

  /**
   * Only getOrCreateClient assigns a built client; logOut sets it to null, which makes the next
   * ensureClient resolve a token again.
   */
  private static DbxClientV2 apiClient;
  /** The token that apiClient was built with */
  private static String clientToken;
  /**
   * Held while a new client and its clientToken are assigned together.
   */
  private static ReentrantLock clientLock = new ReentrantLock();

  /**
   * A null token builds nothing and returns the current client, which may be null; a token equal
   * to clientToken reuses the existing client.
   */
  public static DbxClientV2 getOrCreateClient(String accessToken) {
    // A new token (another sign-in) replaces the client built for the previous one.
    if(accessToken != null && (apiClient == null || !accessToken.equals(clientToken))) {
      clientLock.lock();

      try {
        DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder("Astro-Dropbox-v2");
        builder.withHttpRequestor(new OkHttp3Requestor(DropboxEndpoints.httpClient()));

        DbxRequestConfig config = builder.build();

        apiClient = new DbxClientV2(config, accessToken);
        clientToken = accessToken;
      } finally {
        clientLock.unlock();
      }

    }

    return apiClient;
  }

  public static final String appKey() {
    return FlagUtils.resolve(AppKeys.DROPBOX_APP_KEY);
  }

  public static final String appSecret() {
    return FlagUtils.resolve(AppKeys.DROPBOX_APP_SECRET);
  }



  private String resolveToken(Uri uri) throws DropboxAuthException, CacheMissException{
    String baseKey = baseKey(uri);
    Optional<String> tokenCache;
    try {
      tokenCache = manager.cache.get(baseKey);
    } catch(CacheMissException cme) {
      // No token stored yet: ask the sign-in below
      tokenCache = Optional.absent();
    }
    String accessToken;

    if(tokenCache.isPresent()) {
      accessToken = tokenCache.get();
    } else {
      // Set once the Dropbox Auth activity has returned a token in this process; null otherwise.
      accessToken = com.dropbox.core.android.Auth.getOAuth2Token();

      if(accessToken == null) {
        Optional<String> cachedName;
        Optional<String> cachedToken;

        // If we can't get the token from the API we refresh it from the manager
        try {
          // Either key missing means the stored OAuth1 pair is unusable: both keys are removed and
          // a sign-in is requested through DropboxAuthException.
          cachedName = loadCachedName(uri);
          cachedToken = loadCachedToken(uri);
        } catch(CacheMissException cme) {
          // We need to login again
          manager.cache.remove(nameKey(uri));
          manager.cache.remove(tokenKey(uri));

          throw new DropboxAuthException(uri);
        }

        if(cachedToken.isPresent() && cachedName.isPresent()) {
          // Converts the stored OAuth1 name/token pair into an OAuth2 token with this app's key
          // and secret.
          DbxAppInfo credentials = new DbxAppInfo(appKey(), appSecret());
          DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder("Astro-Dropbox-v2");

          builder.withHttpRequestor(new OkHttp3Requestor(DropboxEndpoints.httpClient()));

          DbxRequestConfig config = builder.build();

          DbxOAuth1Upgrader tokenFetcher = new DbxOAuth1Upgrader(config, credentials);

          DbxOAuth1AccessToken tokenRequest = new DbxOAuth1AccessToken(cachedName.get(), cachedToken.get());

          try {
            // On failure accessToken stays null, and ensureClient turns that into
            // DropboxAuthException.
            accessToken = tokenFetcher.createOAuth2AccessToken(tokenRequest);
          } catch (DbxException e) {
            // accessToken stays null
          }
        } else {
            throw new DropboxAuthException(uri);
        }

      }

      if(accessToken != null) {
        // Caching under the base key makes the next call for any path under this authority take
        // the first branch.
        manager.cache.put(baseKey, accessToken, true);
      }
    }

    return accessToken;
  }

  private Optional<String> loadCachedName(Uri uri) throws CacheMissException {
    String key = nameKey(uri);

    return manager.cache.get(key);
  }

  public static String nameKey(Uri uri) {
    return uri.getScheme() + "://" + uri.getAuthority() + "/name";
  }

  private Optional<String> loadCachedToken(Uri uri) throws CacheMissException {
    String key = tokenKey(uri);

    return manager.cache.get(key);
  }


  public static String tokenKey(Uri uri) {
    return uri.getScheme() + "://" + uri.getAuthority() + "/token";
  }

  public static String baseKey(Uri uri) {
    return uri.getScheme() + "://" + uri.getAuthority() + "";
  }

  @Override
  public ImmutableSet<String> getSchemes() {
    return ImmutableSet.of("dropbox");
  }

  @Override
  protected FileNode createNode(Uri uri) {
    return new DropboxFileNode(uri, this);
  }

  @Override
  public boolean logOut(Uri uri) {
    boolean result = true;

    try {
      // The placeholder Dropbox location is registered first, so it is in place even if the steps
      // below throw.
      ShortcutManager
          .registerLocation(DropboxLocationFactory.createLocationEntry(System.currentTimeMillis()), "dropbox:///");

      // If no token can be found this throws DropboxAuthException, a DocumentFileException caught
      // below, so logOut returns false and leaves the client and cache untouched.
      DbxClientV2 client = ensureClient(uri);
      // The local sign-in is dropped even when the revoke below fails.
      AuthActivity.result = null;
      // The local client keeps its reference, so the revoke below still has a client to call after
      // the shared one is cleared.
      apiClient = null;
      manager.cache.remove(baseKey(uri));
      client.auth().tokenRevoke();
    } catch(DocumentFileException dfe) {
      result = false;

      Logs.error("DropboxFileSystem", dfe.getMessage(), dfe);
    } catch(DbxException de) {
      result = false;

      Logs.error("DropboxFileSystem", de.getMessage(), de);
    }

    return result;
  }

  /**
   * SneakyThrows lets DropboxAuthException and CacheMissException escape undeclared. An existing
   * client is returned whatever uri is passed; a token is only resolved when none exists.
   */
  @SneakyThrows
  public DbxClientV2 ensureClient(Uri uri) {
    if(apiClient == null) {
      String token = resolveToken(uri);

      if(token == null) {
        throw new DropboxAuthException(uri);
      }

      getOrCreateClient(token);
    }

    return apiClient;
  }

  /**
   * Pages through the folder with its cursor until getHasMore is false, collecting every page in
   * memory before returning.
   */
  public List<Metadata> listDirectory(Uri uri) throws DbxException {
    DbxClientV2 client = ensureClient(uri);
    List<Metadata> entries = new ArrayList<Metadata>();
    // Dropbox names its root "", not "/"
    String path = "/".equals(uri.getPath()) ? "" : Strings.nullToEmpty(uri.getPath());
    ListFolderResult folder = client.files().listFolder(path);

    for(Metadata entry: folder.getEntries()) {
      entries.add(entry);
    }

    while(folder.getHasMore()) {
      folder = client.files().listFolderContinue(folder.getCursor());

      for (Metadata entry : folder.getEntries()) {
        entries.add(entry);
      }
    }

    return entries;
  }

  @SneakyThrows
  public Metadata getMetadata(Uri uri) throws CancelledException {
    Metadata entry;
    DbxClientV2 client = ensureClient(uri);

    try {
      // Metadata calls on the shared client are serialised by locking on the client object.
      synchronized(client) {
        entry = client.files().getMetadata(uri.getPath());
      }
    } catch(GetMetadataErrorException dae) {
      GetMetadataError error = dae.errorValue;

      if(LookupError.Tag.NOT_FOUND.equals(error.getPathValue().tag())) {
        throw new CancelledException(uri);
      } else {
        throw new NoConnectionException(uri);
      }
    } catch(DbxException de) {
      throw new NoConnectionException(uri);
    }

    return entry;
  }
}
