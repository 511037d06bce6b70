package com.bramerel.filebrowser.filemanagers.module.dropbox;

import android.net.Uri;

import com.dropbox.core.android.AuthActivity;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.AppKeys;
import com.bramerel.filebrowser.filemanagers.filesystem.AccountFileSystem;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import lombok.SneakyThrows;
import unnamed.ApiClient;
import unnamed.CacheMissException;
import unnamed.AppCredentials;
import unnamed.CancelledException;
import unnamed.ClientConfig;
import unnamed.DocumentFileException;
import unnamed.DropboxApiException;
import unnamed.DropboxClient;
import unnamed.DropboxException;
import unnamed.ErrorDetail;
import unnamed.ErrorTags;
import unnamed.FileEntry;
import unnamed.FlagUtils;
import unnamed.FolderPage;
import unnamed.HttpRequestor;
import unnamed.Logs;
import unnamed.QuotaException;
import unnamed.ShortcutManager;
import unnamed.TokenFetcher;
import unnamed.TokenRequest;

public class DropboxFileSystem extends AccountFileSystem {

  private static ApiClient apiClient;
  private static ReentrantLock clientLock = new ReentrantLock();

  public static ApiClient getOrCreateClient(String accessToken) {
    if(apiClient == null && accessToken != null) {
      clientLock.lock();

      try {
        ClientConfig.Builder builder = ClientConfig.newBuilder("Astro-Dropbox-v2");
        builder.setRequestor(new HttpRequestor(HttpRequestor.defaultRequestor()));

        ClientConfig config = builder.build();

        apiClient = new ApiClient(config, accessToken);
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
    Optional<String> tokenCache = manager.cache.get(baseKey);
    String accessToken;

    if(tokenCache.isPresent()) {
      accessToken = tokenCache.get();
    } else {
      accessToken = com.dropbox.core.android.a.a();

      if(accessToken == null) {
        Optional<String> cachedName;
        Optional<String> cachedToken;

        // If we can't get the token from the API we refresh it from the manager
        try {
          cachedName = loadCachedName(uri);
          cachedToken = loadCachedToken(uri);
        } catch(CacheMissException cme) {
          // We need to login again
          manager.cache.remove(nameKey(uri));
          manager.cache.remove(tokenKey(uri));

          throw new DropboxAuthException(uri);
        }

        if(cachedToken.isPresent() && cachedName.isPresent()) {
          AppCredentials credentials = new AppCredentials(appKey(), appSecret());
          ClientConfig.Builder builder = ClientConfig.newBuilder("Astro-Dropbox-v2");

          builder.setRequestor(new HttpRequestor(HttpRequestor.defaultRequestor()));

          ClientConfig config = builder.build();

          TokenFetcher tokenFetcher = new TokenFetcher(config, credentials);

          TokenRequest tokenRequest = new TokenRequest(cachedName.get(), cachedToken.get());

          try {
            accessToken = tokenFetcher.fetchToken(tokenRequest);
          } catch (DropboxException e) {
            // accessToken stays null
          }
        } else {
            throw new DropboxAuthException(uri);
        }

      }

      if(accessToken != null) {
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
  public boolean isAccountUri(Uri uri) {
    boolean result = true;

    try {
      ShortcutManager
          .registerLocation(DropboxLocationFactory.createLocationEntry(System.currentTimeMillis()), "dropbox:///");

      ensureClient(uri).getAuthorizer().revokeToken();
      AuthActivity.r = null;
      apiClient = null;
    } catch(DocumentFileException dfe) {
      result = false;

      Logs.error("DropboxFileSystem", dfe.getMessage(), dfe);
    } catch(DropboxException de) {
      result = false;

      Logs.error("DropboxFileSystem", de.getMessage(), de);
    }

    return result;
  }

  @SneakyThrows
  public ApiClient ensureClient(Uri uri) {
    if(apiClient == null) {
      String token = resolveToken(uri);

      if(token == null) {
        throw new DropboxAuthException(uri);
      }

      getOrCreateClient(token);
    }

    return apiClient;
  }

  public List<FileEntry> listDirectory(Uri uri) throws DropboxException {
    DropboxClient client = ensureClient(uri);
    List<FileEntry> entries = new ArrayList<FileEntry>();
    String path = "".equals(uri.getPath()) ? "" : uri.getPath();
    FolderPage folder = client.files().listFolder(path);

    for(FileEntry entry: folder.getEntries()) {
      entries.add(entry);
    }

    while(folder.hasMore()) {
      folder = client.files().listFolderContinue(folder.getCursor());

      for (FileEntry entry : folder.getEntries()) {
        entries.add(entry);
      }
    }

    return entries;
  }

  @SneakyThrows
  public FileEntry getMetadata(Uri uri) throws CancelledException {
    FileEntry entry;
    DropboxClient client = ensureClient(uri);

    try {
      synchronized(client) {
        entry = client.files().getMetadata(uri.getPath());
      }
    } catch(DropboxApiException dae) {
      ErrorDetail error = dae.error;

      if(ErrorTags.NOT_FOUND.equals(error.getTag())) {
        throw new CancelledException(uri);
      } else {
        throw new QuotaException(uri);
      }
    } catch(DropboxException de) {
      throw new QuotaException(uri);
    }

    return entry;
  }
}
