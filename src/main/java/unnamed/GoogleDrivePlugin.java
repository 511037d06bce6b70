/*
 * Registers the Google Drive plugin. It exposes DriveFileSystem under one key, adds a menu item
 * that opens the new-location screen, and supplies three job handlers that turn job failures into
 * UI. Each handler names the exception class it reacts to in getEventClass, and handleEvent
 * receives the job id, the exception and the current activity. Drive request field selections and
 * a page size are kept as public static values.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystem;
import com.bramerel.filebrowser.filemanagers.jobs.JobHandler;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.module.google.drive.DriveAuthException;
import com.bramerel.filebrowser.filemanagers.module.google.drive.DriveNotFoundException;
import com.bramerel.filebrowser.filemanagers.module.google.drive.DriveFileSystem;
import com.bramerel.filebrowser.filemanagers.module.google.drive.NewDriveLocationActivity;

import java.util.Arrays;
import java.util.List;

public class GoogleDrivePlugin extends PluginBase {
    public static final PluginId PLUGIN_ID = new PluginId(GoogleDrivePlugin.class);
    /**
     * Requests the full Drive scope plus "profile".
     */
    public static final List<String> SCOPES = Arrays.asList("https://www.googleapis.com/auth/drive", "profile");

    /**
     * FULL adds modifiedByMeDate and every link field to the metadata in BASIC, while LINK_FIELDS
     * carries only id, mimeType and the links.
     */
    public static String FULL_FILE_FIELDS = "id,title,mimeType,modifiedDate,modifiedByMeDate,lastViewedByMeDate,sharedWithMeDate,parents,labels,fileSize,shared,md5Checksum,thumbnailLink,webContentLink,exportLinks,webViewLink,downloadUrl,selfLink,alternateLink,embedLink,openWithLinks,defaultOpenWithLink";
    public static String BASIC_FILE_FIELDS = "id,title,mimeType,modifiedDate,lastViewedByMeDate,sharedWithMeDate,parents,labels,fileSize,shared,md5Checksum";
    public static String LINK_FIELDS = "id,mimeType,thumbnailLink,webContentLink,exportLinks,webViewLink,downloadUrl,selfLink,alternateLink,embedLink,openWithLinks,defaultOpenWithLink";
    /**
     * List selections wrap the per-item fields in items(...) next to nextPageToken and nextLink
     * for paging; the WITH_PARENTS variant adds parents.
     */
    public static String LIST_FIELDS = "nextPageToken, nextLink, items(id, title, mimeType, modifiedDate,modifiedByMeDate, lastViewedByMeDate, fileSize,labels, md5Checksum, shared, sharedWithMeDate)";
    public static String LIST_FIELDS_WITH_PARENTS = "nextPageToken, nextLink, items(id,title,mimeType,modifiedDate,modifiedByMeDate, lastViewedByMeDate, parents,labels,fileSize,shared,md5Checksum, shared, sharedWithMeDate)";

    public static int PAGE_SIZE = 1000;

    @Override
    public PluginId getId() {
        return PLUGIN_ID;
    }

    @Override
    public ImmutableMap<String, Class<? extends FileSystem>> getFileSystems() {
        // Maps the "googledrive" key to the DriveFileSystem class.
        return PluginBase.FileSystems.of("googledrive", DriveFileSystem.class);
    }

    @Override
    public ImmutableSet<PluginMenuItem> getMenuItems() {
        // The menu item passes true to NewDriveLocationActivity.launch, whereas
        // DriveLocationHandler passes false for auth failures.
        return ImmutableSet.of(new PluginMenuItem(R.string.google_drive_account, R.drawable.ic1_drive, 4, true) {

            @Override
            public void onSelected(BaseActivity activity) {
                NewDriveLocationActivity.launch(activity, true);
            }
        });
    }

    @Override
    public ImmutableSet<JobHandler<?>> getJobHandlers() {
        return PluginBase.setOf(
                new DriveFileDoesntExistHandler(),
                new DriveLocationHandler(),
                new FileEventHandler());
    }

    public class DriveFileDoesntExistHandler implements JobHandler<DriveNotFoundException> {

        @Override
        public Class<DriveNotFoundException> getEventClass() {
            return DriveNotFoundException.class;
        }

        @Override
        public void handleEvent(JobId jobId, DriveNotFoundException driveFileNotFound, BaseActivity activity) {
            Logs.verbose(this, "DriveFileDoesntExistHandler handler");
            try {
                // Show the dialog only if it is not already on screen
                if(activity.getSupportFragmentManager().findFragmentByTag("DriveFileDoesntExistHandler") == null) {

                    // A missing account gets an account dialog built without the job id, and every
                    // other not-found error gets a dialog tied to jobId. Both share one tag, so
                    // the check above blocks either from stacking on the other.
                    if (driveFileNotFound.error == DriveNotFoundException.DriveErrorType.AccountDoesntExist) {
                        DriveAccountErrorDialog.newInstance(driveFileNotFound).show(activity.getSupportFragmentManager(), "DriveFileDoesntExistHandler");
                    } else {
                        DriveFileNotFoundDialog.newInstance(jobId, driveFileNotFound).show(activity.getSupportFragmentManager(), "DriveFileDoesntExistHandler");

                    }
                }
            } catch (Exception e) {
                // Any exception while showing the dialog is printed and not rethrown, so
                // handleEvent always returns normally.
                e.printStackTrace();
            }
        }
    }

    public class DriveLocationHandler implements JobHandler<DriveAuthException> {

        @Override
        public Class<DriveAuthException> getEventClass() {
            return DriveAuthException.class;
        }

        @Override
        public void handleEvent(JobId jobId, DriveAuthException driveAuthException, BaseActivity activity) {
            // No dialog is shown and jobId is unused; an auth failure only reopens the location
            // screen with false.
            NewDriveLocationActivity.launch(activity, false);
        }
    }

    /**
     * Despite its name, this handles the general AuthException rather than a Drive-specific one.
     */
    public class FileEventHandler implements JobHandler<AuthException> {
        public FileEventHandler() {
        }

        @Override
        public Class<AuthException> getEventClass() {
            return AuthException.class;
        }

        @Override
        public void handleEvent(JobId jobId, AuthException authException, BaseActivity activity) {
            Logs.verbose(this, "handleEvent event:", authException);
            AuthErrorFragment fragment = AuthErrorFragment.newInstance(authException, jobId);

            // The error fragment is added without a UI container, through a transaction on the
            // activity's support fragment manager.
            androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // With a null tag and no lookup first, each event adds a new AuthErrorFragment, unlike
            // the tag check in the not-found handler.
            transaction.add(fragment, null);
            transaction.commit();
        }
    }
}
