package com.bramerel.filebrowser.filemanagers.module.google.drive;

import android.net.Uri;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.util.Throwables;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.MapMaker;
import com.bramerel.filebrowser.filemanagers.filesystem.AccountFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import lombok.SneakyThrows;
import unnamed.AuthException;
import unnamed.GoogleDrivePlugin;
import unnamed.Logs;
import unnamed.MimeType;
import unnamed.NoConnectionException;
import unnamed.ShortcutManager;

/**
 * File system for the "googledrive" scheme. Drive clients are cached per account name, and child
 * URIs are built from Drive file ids.
 */
public class DriveFileSystem extends AccountFileSystem {
    public static final MimeType FOLDER_MIME_TYPE = MimeType.parse("application/vnd.google-apps.folder");
    public static final MimeType ALBUM_MIME_TYPE = MimeType.parse("application/vnd.facebook.album");
    /**
     * Key read from the Drive "about" response to find the id of the account's root folder.
     */
    private static String rootFolderIdKey = "rootFolderId";

    private ConcurrentMap<String, Drive> driveCache;
    /**
     * Keyed by the Google-native MIME type string. It is only filled in the static block;
     * createFile also uses it to map a requested type to its export type.
     */
    public static final Map<String, ExportFormat> EXPORT_FORMATS = new HashMap();
    public static final Uri ROOT = Uri.parse("googledrive:///");

    static {
        // Google document types are exported to these formats
        EXPORT_FORMATS.put("application/vnd.google-apps.document", new ExportFormat("application/pdf", "pdf"));
        EXPORT_FORMATS.put("application/vnd.google-apps.spreadsheet", new ExportFormat("application/pdf", "pdf"));
        EXPORT_FORMATS.put("application/vnd.google-apps.presentation", new ExportFormat("application/pdf", "pdf"));
        EXPORT_FORMATS.put("application/vnd.google-apps.drawing", new ExportFormat("image/jpeg", "jpg"));
    }

    public enum DriveRootType {
        MY_DRIVE,
        STARRED,
        RECENTS,
        TRASH,
        SHARED_BY_ME,
        SHARED_WITH_ME,
    }

    public static final class ExportFormat {
        public ExportFormat(String mimeType, String extension) {
            this.mimeType = mimeType;
            this.extension = extension;
        }

        public String mimeType;
        public String extension;
    }

    public DriveFileSystem() {
        // With weak values, an unreferenced Drive can be collected, so getDrive must handle a miss
        // by rebuilding. A concurrency level of 1 is enough because getDrive, the only writer, is
        // synchronized.
        this.driveCache = new MapMaker().weakValues().concurrencyLevel(1).makeMap();
    }

    /**
     * Lists files (and folders) in given parent folder
     */
    @SneakyThrows
    public List<com.bramerel.filebrowser.filemanagers.filesystem.FileNode> listChildren(DriveFile parent) {
        Drive svc = getDrive(parent.getUri());
        String folderId = parent.getFolderId();
        // A null or "/" folder id stands for the root, and the children query needs the real root
        // id, which costs an extra "about" request.
        if (folderId == null || folderId.equals("/")) {
            // The root folder is looked up by its id
            folderId = getRootFolderId(parent.getUri());
        }

        try {
            // Save the list of files/folders we find
            ArrayList<com.bramerel.filebrowser.filemanagers.filesystem.FileNode> result = new ArrayList<>();

            // Build request
            Drive.Files.List request = svc.files().list();
            request.setFields(GoogleDrivePlugin.LIST_FIELDS_WITH_PARENTS);
            request.setMaxResults(GoogleDrivePlugin.PAGE_SIZE);
            request.setQ(DriveQuery.buildChildrenQuery(folderId));

            // Request resources page by page
            String pageToken;
            // Pages are fetched until Drive returns a null or empty next-page token. A Drive error
            // goes to the 404/auth mapping below, any other IOException is a lost connection; an
            // IllegalArgumentException is logged, not thrown, and ends the paging with the pages
            // fetched so far.
            do {
                try {
                    FileList files = request.execute();
                    for (File drivefile : files.getItems()) {
                        // Each child URI is the parent URI plus the child's Drive id, so path
                        // segments are ids, not titles.
                        Uri fileUri = parent.getUri().buildUpon().appendPath(drivefile.getId()).build();
                        result.add(new DriveFile(fileUri, this, drivefile));
                    }
                    request.setPageToken(files.getNextPageToken());
                } catch (UserRecoverableAuthIOException e) {
                    Logs.debug(this, "UserRecoverableAuthIOException intent:", e.getIntent());
                    // The intent is kept so the UI can ask the user to grant access.
                    throw new AuthException(e.getIntent());
                } catch (GoogleJsonResponseException e) {
                    throw e;
                } catch (IOException e) {
                    Logs.warn(this, e);
                    throw new NoConnectionException(parent.getUri());
                } catch (IllegalArgumentException argEx) {
                    Logs.warn(this, argEx);
                    request.setPageToken(null);
                }
                pageToken = request.getPageToken();
            } while (pageToken != null && pageToken.length() > 0);
            return result;
        } catch (GoogleJsonResponseException e) {
            // A 404 becomes DriveNotFoundException; any other Drive JSON error is reported as an
            // auth failure.
            if (e.getStatusCode() == 404) {
                throw new DriveNotFoundException();
            }
            throw new DriveAuthException(e);
        } catch (Exception e) {
            Logs.warn(this, e);
            // AuthException and unchecked exceptions are rethrown unchanged; any other exception
            // becomes DriveAuthException.
            Throwables.propagateIfPossible(e, AuthException.class);
            throw new DriveAuthException();
        }
    }

    @Override
    public ImmutableSet<String> getSchemes() {
        return ImmutableSet.of("googledrive");
    }

    @Override
    protected com.bramerel.filebrowser.filemanagers.filesystem.FileNode createNode(Uri uri) {
        return new DriveFile(uri, this);
    }

    @Override
    public boolean logOut(Uri uri) {
        ShortcutManager.registerLocation(DriveUtil.createDriveLocation(System.currentTimeMillis()),
                "googledrive:///",
                uri);
        return true;
    }

    /**
     * Returns account name parsed from given URI.
     */
    public Optional<String> getAccountName(Uri uri) {
        if (uri != null) {
            String name = AccountFileSystem.getAccount(uri);
            // A null URI or an empty account name both yield absent.
            if (!Strings.isNullOrEmpty(name)) {
                return Optional.of(name);
            }
        }
        // No account found in the uri
        return Optional.absent();
    }

    /**
     * Returns a Drive instance authorized by the account found in the uri.
     *
     * @return google drive instance
     */
    @SneakyThrows
    public synchronized Drive getDrive(Uri uri) {
        // Look up the cached drive instance using the uri's account.
        Optional<String> accountName = getAccountName(uri);
        // Without an account no client can be built, so this fails before the cache is touched.
        if (!accountName.isPresent()) {
            throw new DriveAuthException();
        }
        Logs.debug(this, "GDRIVE getDrive accountName ", accountName.get());
        // The method is synchronized so that two callers missing on the same account do not both
        // build a client.
        Drive drive = driveCache.get(accountName.get());
        if (drive != null) {
            Logs.info(this, "Drive service cache hit");
            return drive;
        }
        Logs.info(this, "Drive service cache miss");
        drive = DriveUtil.buildDriveService(accountName.get());
        driveCache.put(accountName.get(), drive);
        return drive;
    }

    /**
     * Obtain root folder id based on given Uri
     */
    String getRootFolderId(Uri uri) throws DriveAuthException, DriveNotFoundException, AuthException, NoConnectionException {
        Drive svc = getDrive(uri);
        String rootFolderId;
        try {
            // This request is only built for the log line; the next line builds and executes a
            // second one.
            Logs.debug(this, "GDRIVE ABOUT REQ ", svc.about().get().toString());
            // The result is null if the response has no such key.
            rootFolderId = (String) svc.about().get().execute().get(rootFolderIdKey);
        } catch (GoogleJsonResponseException e) {
            if (e.getStatusCode() == 404) {
                throw new DriveNotFoundException();
            }
            // Any other status is treated as an authentication error
            throw new DriveAuthException();
        } catch (UserRecoverableAuthIOException e) {
            Logs.debug(this, "UserRecoverableAuthIOException intent:", e.getIntent());
            throw new AuthException(e.getIntent());
        } catch (IOException e) {
            e.printStackTrace();
            throw new NoConnectionException(uri);
        }
        return rootFolderId;
    }

    /**
     * Obtain file information from Drive for given Uri
     *
     * @param uri    The file to obtain
     * @param fileId The requested file's Id
     * @param fields The fields to request
     * @return File information
     * @throws DriveAuthException if not authenticated, user not confirmed access, etc
     */
    public File getFile(Uri uri, String fileId, String fields) throws DriveAuthException, DriveNotFoundException, AuthException, NoConnectionException {
        Drive svc = getDrive(uri);
        // "/" returns a stub with title and id "/" and makes no network call. The Drive client is
        // still fetched first, so a missing account fails here too.
        if (fileId.equals("/")) {
            // The root folder is represented by a stub File
            File root = new File();
            root.setTitle(fileId);
            root.setId(fileId);
            return root;
        }
        File drivefile;
        try {
            Drive.Files.Get request = svc.files().get(fileId);
            request.setFields(fields);
            drivefile = request.execute();
        } catch (NullPointerException e1) {
            throw new DriveNotFoundException(DriveNotFoundException.DriveErrorType.Generic);
        } catch (GoogleJsonResponseException e) {
            // A 404 maps to FileDoesntExist and a 403 to ConnectionError; every other status is
            // reported as an auth failure.
            if (e.getStatusCode() == 404) {
                throw new DriveNotFoundException(DriveNotFoundException.DriveErrorType.FileDoesntExist);
            } else if (e.getStatusCode() == 403) {
                throw new DriveNotFoundException(DriveNotFoundException.DriveErrorType.ConnectionError);
            }
            Logs.info(this, e);
            throw new DriveAuthException(e);
        } catch (UserRecoverableAuthIOException e) {
            Logs.debug(this, "UserRecoverableAuthIOException intent:", e.getIntent());
            throw new AuthException(e.getIntent());
        } catch (IOException e) {
            Logs.info(this, e);
            throw new NoConnectionException(uri);
        } catch (IllegalArgumentException e) {
            throw new DriveNotFoundException(DriveNotFoundException.DriveErrorType.AccountDoesntExist, uri);
        }
        return drivefile;
    }

    /**
     * Obtain input stream for given download link, using account credentials given by the uri
     *
     * @param uri     The file to obtain
     * @param fileUrl Download link URL
     * @return Input stream tied to the file on google drive
     * @throws DriveAuthException
     * @throws AuthException
     */
    public InputStream openInputStream(Uri uri, String fileUrl) throws DriveAuthException, DriveNotFoundException, AuthException, NoConnectionException {
        // The Drive client's request factory is used so that its credential initializer authorizes
        // the download request.
        AbstractGoogleClient svc = getDrive(uri);
        Logs.debug(this, "getFileInputStream ", fileUrl);
        try {
            // Do the request
            HttpResponse resp = svc.getRequestFactory()
                    .buildGetRequest(new GenericUrl(fileUrl))
                    .execute();
            // The caller owns the returned stream and must close it.
            return resp.getContent();
        } catch (GoogleJsonResponseException e) {
            if (e.getStatusCode() == 404) {
                throw new DriveNotFoundException();
            }
            // Any other status is treated as an authentication error
            throw new DriveAuthException(e);
        } catch (HttpResponseException e) {
            if (e.getStatusCode() == 404) {
                throw new DriveNotFoundException();
            }
            // Any other status is treated as an authentication error
            throw new DriveAuthException();
        } catch (UserRecoverableAuthIOException e) {
            Logs.debug(this, "UserRecoverableAuthIOException intent:", e.getIntent());
            throw new AuthException(e.getIntent());
        } catch (IOException e) {
            e.printStackTrace();
            throw new NoConnectionException(uri);
        }
    }

    @Override
    public boolean requiresAccount() {
        return true;
    }
}
