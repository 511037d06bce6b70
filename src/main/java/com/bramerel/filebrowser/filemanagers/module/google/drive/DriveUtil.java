/*
 * Static helpers behind the Drive file system: they build an authorized Drive service for an
 * account, refresh its credential, create and trash files, and turn Drive File metadata into
 * FileInfo builders. buildDriveService wraps the credential from getCredentials in a
 * BackOffInitializer, and DriveFileSystem.getDrive caches the service per account.
 * refreshCredentials later unwraps that initializer to reach the credential. fillFileInfo records
 * Drive flags as string extras keyed by DriveRootType names, so views such as starred, trash or
 * recents can filter on them. The user agent is computed once, when the class loads, and every
 * service built here shares it.
 */
package com.bramerel.filebrowser.filemanagers.module.google.drive;

import android.Manifest;
import android.accounts.Account;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;
import com.google.common.base.Strings;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GoogleApiAvailability;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.PermissionDialog;
import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.util.ApiLevel;
import com.bramerel.filebrowser.filemanagers.util.HttpHolder;
import com.bramerel.filebrowser.filemanagers.util.ResourceStrings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AuthException;
import unnamed.BackOffInitializer;
import unnamed.CannotWriteException;
import unnamed.GoogleDrivePlugin;
import unnamed.LocationShortcut;
import unnamed.Logs;
import unnamed.MimeType;
import unnamed.SearchConfig;

public class DriveUtil {
    /**
     * Set once by the static initializer below and passed as the application name of every Drive
     * service built by buildDriveService.
     */
    private static String userAgent = null;
    public final static GsonFactory GSON_FACTORY = new GsonFactory();

    static {
        // Any exception while reading the version name, including a missing application instance,
        // falls back to the fixed agent string.
        try {
            userAgent = "ASTROFileManager/" + ((String) ApiLevel.getVersionInfo(ASTRO.getInstance().getApplicationContext()).get("version name")) + " (gzip)";
        } catch (Exception e) {
            Logs.info(DriveUtil.class, e);
            // If we fail to build dynamically, fallback to hardcoded value
            userAgent = "ASTROFileManager/4.0 (gzip)";
        }
    }

    /**
     * Builds the editable navigation shortcut for the Drive root. logOut passes the current
     * time as the time stamp.
     */
    public static LocationShortcut createDriveLocation(long timeStamp) {
        SearchConfig.SearchType activitySrcs = SearchConfig.SearchType.DEFAULT;
        SearchConfig.SearchType filterBarLoc = SearchConfig.SearchType.NAV_LOCATIONS;
        SearchConfig.SearchType additionalSources = SearchConfig.SearchType.CLOUD;
        LocationShortcut driveLocation = new LocationShortcut(activitySrcs, filterBarLoc, additionalSources);
        driveLocation.setComponent(NewDriveLocationActivity.class);
        driveLocation.setLabelName(ResourceStrings.getString(R.string.google_drive));
        driveLocation.setIconType(FileIcons.IconType.DRIVE);
        driveLocation.setEditable(true);
        driveLocation.setTimeStamp(timeStamp);
        driveLocation.setType(MimeType.DIRECTORY.toString());
        driveLocation.addTarget(DriveFileSystem.ROOT);
        driveLocation.getExtras().putBoolean("show_file_panel", true);
        driveLocation.getExtras().putBoolean("signup", true);
        return driveLocation;
    }

    /**
     * Builds a drive service object.
     *
     * @param accountName the name of the account for which the drive will be built.
     * @return the drive service associated with the authed account.
     * @throws DriveAuthException when the account name is empty or Play services are unavailable.
     */
    static Drive buildDriveService(String accountName) throws DriveAuthException {
        // A null or empty name fails here, before Play services is queried, so a bad account never
        // produces a credential.
        if (Strings.isNullOrEmpty(accountName)) {
            throw new DriveAuthException();
        }

        // The credential is wrapped in a BackOffInitializer; refreshCredentialToken relies on this
        // to unwrap its delegate.
        Drive.Builder driveBuilder = new Drive.Builder(HttpHolder.transport, GSON_FACTORY,
                new BackOffInitializer(BackOffInitializer.DEFAULT_BACKOFF, getCredentials(accountName)));
        driveBuilder.setApplicationName(userAgent);
        // The system property "drive.base.url" points the client at another server.
        driveBuilder.setRootUrl(System.getProperty("drive.base.url", Drive.DEFAULT_ROOT_URL));
        return driveBuilder.build();
    }

    /**
     * True only for API levels 23 (M) through 25 (N_MR1), inclusive. For example, 24 gives true,
     * while 22 or 26 give false.
     */
    public static boolean isLegacyAndroid() {
        final int apiLevel = Build.VERSION.SDK_INT;
        if (Build.VERSION_CODES.M <= apiLevel && apiLevel <= Build.VERSION_CODES.N_MR1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Init new GoogleAccountCredential
     *
     * @return credential
     */
    private static GoogleAccountCredential createCredential() {
        // The credential is built from the application context with the plugin's scopes and no
        // selected account; getCredentials selects the account afterwards.
        GoogleAccountCredential result = GoogleAccountCredential.usingOAuth2(ASTRO.getInstance().getApplicationContext(),
                GoogleDrivePlugin.SCOPES);
        /* Use the same backoff as the initializer that wraps the credential. */
        result.setBackOff(BackOffInitializer.DEFAULT_BACKOFF.create());
        return result;

    }

    /**
     * Refreshes the token of the credential used by the given drive.
     */
    static void refreshCredentials(Drive drive) throws DriveAuthException, IOException, AuthException {
        // For services from buildDriveService this is the BackOffInitializer, not the credential
        // itself.
        HttpRequestInitializer requestInitializer = drive.getRequestFactory().getInitializer();
        refreshCredentialToken(requestInitializer);
    }


    /**
     * Invalidates or refreshes the token held by the given credential.
     *
     * @param credential credential
     */
    private static void refreshCredentialToken(HttpRequestInitializer credential) throws DriveAuthException, IOException, AuthException {
        HttpRequestInitializer requestInitializer = credential;
        // Only one level of wrapping is removed; any other wrapper falls through to the
        // unknown-type branch.
        if (requestInitializer instanceof BackOffInitializer) {
            requestInitializer = ((BackOffInitializer) requestInitializer).delegate;
        }
        Logs.info(DriveUtil.class, "refreshToken");
        if (requestInitializer instanceof GoogleAccountCredential) {

            GoogleAccountCredential gCredential = (GoogleAccountCredential) requestInitializer;
            // For account credentials, refreshing means clearing the current token from the system
            // cache instead of fetching a replacement here.
            try {
                String token = gCredential.getToken();
                Logs.debug(DriveUtil.class, "Invalidating token from GoogleAccountCredential");
                GoogleAuthUtil.clearToken(ASTRO.getInstance(), token);
            } catch (UserRecoverableAuthException e) {
                throw new AuthException(e.getIntent());
            } catch (GoogleAuthException e) {
                throw new DriveAuthException(e);
            }
        } else if (requestInitializer instanceof GoogleCredential) {
            Logs.debug(DriveUtil.class, "Refreshing token on GoogleCredential");
            GoogleCredential cred = (GoogleCredential) requestInitializer;
            // A plain GoogleCredential fetches a new token directly; an IOException from that
            // request propagates to the caller.
            cred.refreshToken();
        } else {
            // Unknown credential type, nothing to refresh
            Logs.error(DriveUtil.class,
                    "Invalid credential ", requestInitializer);
            // An unknown initializer type is only logged, so the caller carries on with whatever
            // token it already has.
            return;
        }
    }

    private static HttpRequestInitializer getCredentials(String accountName) throws DriveAuthException {
        Logs.info(DriveUtil.class, "getCredentials userId: ", accountName);
        HttpRequestInitializer credential;
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ASTRO.getInstance());
        // 0 is the Play services success code, and 1 and 9 mean missing and invalid. Every nonzero
        // code throws with the library's error text, so only the success case yields a credential.
        switch (result) {
            case 0: // success
                // has GooglePlayService
                Logs.debug(DriveUtil.class, "Play services is available, using GoogleAccountCredential");
                Account account = null;
                // A throwaway credential lists the device's accounts. The first account whose name
                // equals accountName is selected on a second, fresh credential.
                Account[] accounts = DriveUtil.createCredential().getAllAccounts();
                for (Account acnt : accounts) {
                    if (accountName.equals(acnt.name)) {
                        account = acnt;
                        break;
                    }
                }

                GoogleAccountCredential aCredential = DriveUtil.createCredential();
                aCredential.setSelectedAccount(account);
                credential = aCredential;
                break;

            case 1: // service missing
            case 9: // service invalid
                Logs.debug(DriveUtil.class, "Play services isn't available.");
                // has not GooglePlayService
                throw new DriveAuthException(GoogleApiAvailability.getInstance().getErrorString(result));

            default:
                // has not GooglePlayService
                throw new DriveAuthException(GoogleApiAvailability.getInstance().getErrorString(result));
        }
        return credential;
    }

    /**
     * Moves the file to trash, or deletes it if it's already trashed
     *
     * @return boolean whether the operation was a success
     */
    static boolean trashOrDelete(Uri uri, DriveFileSystem drive, File file) {
        Drive svc = drive.getDrive(uri);
        try {
            // A file not yet in the trash is trashed. A file already trashed is deleted
            // permanently, so two calls remove it for good. Any IOException results in false.
            if (!file.getLabels().getTrashed()) {
                svc.files().trash(file.getId()).execute();
            } else {
                svc.files().delete(file.getId()).execute();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    public static FileInfo createFile(Uri uri, DriveFileSystem drive, FileInfo newFileInfo, DriveFile parentFolder) throws AuthException, CannotWriteException {
        Drive svc = drive.getDrive(uri);
        File file;
        Logs.debug(DriveUtil.class,
                "DriveUtil createFile uri:", newFileInfo.uri());
        try {

            // File's metadata.
            File body = new File();
            body.setTitle(newFileInfo.name);
            // Google document types are swapped for their export MIME type. For example, a new
            // file of type application/vnd.google-apps.spreadsheet is inserted as application/pdf.
            // Other types are passed through unchanged.
            if (newFileInfo.isDir) {
                body.setMimeType(DriveFileSystem.FOLDER_MIME_TYPE.toString());
            } else {
                Logs.debug(drive, "MIME TYPE DRIVE FILE ", newFileInfo.mimetype, " ", DriveFileSystem.EXPORT_FORMATS.containsKey(newFileInfo.mimetype.toString()));
                if (DriveFileSystem.EXPORT_FORMATS.containsKey(newFileInfo.mimetype.toString())) {
                    body.setMimeType(DriveFileSystem.EXPORT_FORMATS.get(newFileInfo.mimetype.toString()).mimeType);
                } else {
                    body.setMimeType(newFileInfo.mimetype.toString());
                }
            }

            // Set the parent folder.
            List<ParentReference> parents = new ArrayList<>();
            // The root ("/") is named by its Drive id, as in listChildren.
            String parentId = parentFolder.getFolderId();
            // The root path "/" is not a Drive id, so it is resolved to the real root id through
            // the about request.
            parents.add(new ParentReference().setId("/".equals(parentId) ? drive.getRootFolderId(uri) : parentId));
            body.setParents(parents);

            file = svc.files().insert(body).execute();
            // If the insert returns no id, the method falls through and returns an empty FileInfo,
            // not an error.
            if (file.getId() != null) {
                FileInfo.FileInfoBuilder fi = FileInfo.builder();
                // The new URI is the parent folder's uri plus the new file's id, as in listings.
                fi.setUri(parentFolder.getUri().buildUpon().appendPath(file.getId()).build());
                fi.name = file.getTitle();
                return fi.build();
            }
        } catch (IOException e) {
            Logs.debug(DriveUtil.class,
                    e, "IOException while trying to get file info for uri ", uri);
            throw new CannotWriteException(uri, e);
        } catch (AuthException e) {
            // The AuthException is rethrown as a new instance that carries the same recovery
            // intent.
            throw new AuthException(e.getIntent());
        }
        return FileInfo.builder().build();
    }

    static FileInfo.FileInfoBuilder fillFileInfo(Uri fileUri, File drivefile, FileInfo.FileInfoBuilder builder) {
        builder.name = drivefile.getTitle();
        // The path is only "/" plus the title, not the file's full folder path. For example, the
        // title "notes.txt" gives "/notes.txt".
        builder.path = "/" + drivefile.getTitle();
        builder.setUri(fileUri);
        builder.mimetype = MimeType.parse(drivefile.getMimeType());
        builder.size = drivefile.getFileSize() != null ? drivefile.getFileSize() : 0;
        // Any MIME type other than the folder type marks a file. A missing MIME type or the folder
        // type marks a directory.
        if (drivefile.getMimeType() != null && !builder.mimetype.equals(DriveFileSystem.FOLDER_MIME_TYPE)) {
            builder.isFile = true;
            builder.isDir = false;
        } else {
            builder.isFile = false;
            builder.isDir = true;
        }
        builder.exists = true;
        // lastModified is left at the builder's existing value when Drive sends no date.
        if (drivefile.getModifiedDate() != null) {
            builder.lastModified = drivefile.getModifiedDate().getValue();
        }

        // SHARED_BY_ME holds "true" or "false" whenever Drive reports the flag. SHARED_WITH_ME is
        // added only when a shared-with-me date exists.
        if (drivefile.getShared() != null) {
            builder.extras.put(DriveFileSystem.DriveRootType.SHARED_BY_ME.name(), drivefile.getShared().toString());
        }

        if (drivefile.getSharedWithMeDate() != null) {
            builder.extras.put(DriveFileSystem.DriveRootType.SHARED_WITH_ME.name(), "true");
        }

        // only files modified by me within the last week count as recent
        DateTime modifiedByMeDate = drivefile.getModifiedByMeDate();
        if (modifiedByMeDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            // For example, an edit made 3 days ago is later than the point 7 days back, so the
            // file gets RECENTS; an edit made 10 days ago does not.
            if (calendar.getTimeInMillis() < modifiedByMeDate.getValue()) {
                builder.extras.put(DriveFileSystem.DriveRootType.RECENTS.name(), "true");
            }
        }

        File.Labels labels = drivefile.getLabels();
        builder.hidden = false;
        // Starred and trashed are stored as "true" or "false" strings. They are omitted entirely
        // when Drive sends no labels.
        if (labels != null) {
            if (labels.getStarred() != null) {
                builder.extras.put(DriveFileSystem.DriveRootType.STARRED.name(), labels.getStarred().toString());
            }
            if (labels.getTrashed() != null) {
                builder.extras.put(DriveFileSystem.DriveRootType.TRASH.name(), labels.getTrashed().toString());
            }
        }

        Logs.debug(DriveUtil.class,
                "Drive File Info Extras: ", builder.extras);

        // The checksum is added only when Drive returns one.
        final String md5 = drivefile.getMd5Checksum();
        if (md5 != null) {
            builder.addChecksum("md5sum", md5);
        }

        return builder;
    }

    /**
     * Without Drive metadata, any URI is described as an existing folder named after its last path
     * segment.
     */
    static void fillInfoFromUri(Uri fileUri, FileInfo.FileInfoBuilder builder) {
        builder.name = fileUri.getLastPathSegment();
        builder.path = fileUri.getPath();
        builder.setUri(fileUri);
        builder.mimetype = DriveFileSystem.FOLDER_MIME_TYPE;
        builder.isFile = false;
        builder.isDir = true;
        builder.exists = true;
    }

    public static boolean isDriveDir(SearchConfig srcLocation) {
        // DIR is the fallback icon type, so this is true only when the location's icon type is
        // exactly DRIVE.
        return (srcLocation.getIconType(FileIcons.IconType.DIR).compareTo(FileIcons.IconType.DRIVE) == 0);
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it opens the permission
     * dialog and returns false whatever the user then chooses, so the caller must check again
     * later.
     */
    public static boolean checkAccountPermission(FragmentActivity ctx) {
        if (Permissions.hasPermission(ctx, Manifest.permission.GET_ACCOUNTS))
            return true;

        PermissionDialog pd = new PermissionDialog(ctx);
        pd.setRequireRestart(false);
        pd.setExitOnDialogCancel(true);
        pd.checkPermissions(new String[]{
                Manifest.permission.GET_ACCOUNTS,
        });
        return false;
    }

}
