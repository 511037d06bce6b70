/*
 * Pairs each out-of-date app with every backed-up entry of the same package (case-insensitive) and
 * replaces that backup. For each pair, moveToAvailableUri makes or reuses a "-old" folder beside
 * the backup. The old backup is copied into that folder, and then the installed APK is copied into
 * the configured backup folder. Each copy runs as a CopyTask sub-job, and the job thread blocks on
 * that task's latch until onResult or onCancel releases it. setRequest must run before runJob, and
 * the copiedToOld field carries state from moveToAvailableUri back to runJob.
 */
package com.bramerel.filebrowser.filemanagers.tools.app_manager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.module.one_drive.AuthRequiredException;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.io.File;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import unnamed.AccessDeniedException;
import unnamed.AlreadyExistsException;
import unnamed.AuthException;
import unnamed.CannotWriteException;
import unnamed.TransferJob;
import unnamed.Logs;
import unnamed.NotSupportedException;
import unnamed.OperationFailedException;
import unnamed.NoConnectionException;

/**
 * For every backed-up copy of an out-of-date app, copies the old backup into an "-old" folder
 * next to it and copies the current version into the backup folder.
 */
public class AppRestoreJob extends BackgroundJob<AppRestoreJob.JobResult> implements AppManagerMarker {

    /**
     * Created fresh in setRequest; moveToAvailableUri fills its map only for "-old" folders it
     * newly creates.
     */
    private AppRestoreJob.JobResult result;

    private ArrayList<AppInfo> outOfDateApps;
    private ArrayList<AppInfo> backedUpApps; // Saved apps.
    /**
     * Recreated at the start of each runJob; moveToAvailableUri appends the file uri of each
     * "-old" folder it creates, with the matching backup path at the same index in sourceUris.
     */
    private ArrayList<Uri> movedUris;
    private ArrayList<Uri> sourceUris;
    /**
     * Reset to false at the top of every moveToAvailableUri call, so it describes only the most
     * recent pair.
     */
    private boolean copiedToOld; // Set when moveToAvailableUri already copied the backup.

    /**
     * Stores the two lists as given in AppMoveParams; nothing is copied.
     */
    public static JobRequest createParams(ArrayList<AppInfo> outOfDateApps, ArrayList<AppInfo> backedUpApps) {
        return new AppMoveParams(outOfDateApps, backedUpApps);
    }

    /**
     * Throws ClassCastException if params is not an AppMoveParams; runJob relies on the lists and
     * result set here.
     */
    @Override
    public void setRequest(JobRequest params) {
        result = new JobResult();
        AppMoveParams p = (AppMoveParams) params;
        outOfDateApps = p.getOutOfDateList();
        backedUpApps = p.getBackedUpAppList();
    }

    /**
     * Nested loop: a backed-up list holding two entries for one package gives two rounds for that
     * outdated app. Returns null if any wait is interrupted, which also skips all remaining pairs;
     * otherwise returns result.
     */
    @Override
    protected JobResult runJob() throws AuthRequiredException, AccessDeniedException, AuthException, NoConnectionException, NotSupportedException, OperationFailedException, CannotWriteException {

        movedUris = new ArrayList<>();
        sourceUris = new ArrayList<>();
        for (AppInfo outdated : outOfDateApps) {
            for (AppInfo app : backedUpApps) {
                if (app.getPackageName().equalsIgnoreCase(outdated.getPackageName())) {
                    String restoreLabel = app.getLabel();
                    // For example, label "Maps" gives the folder name "Maps-old", placed in the
                    // parent of the backup APK.
                    String targetName = restoreLabel.concat("-old");
                    Uri targetUri = moveToAvailableUri(UriUtils.parentUri(Uri.parse(app.getPath())), targetName, app);
                        // targetName always has at least the "-old" suffix, so null comes only
                        // from an interrupted copy inside moveToAvailableUri; the pair is then
                        // skipped and the loops go on.
                        if ( targetUri != null) {
                            Logs.verbose(this, "NCC - MOVING: " + app.getPath() + " TO " + targetUri);


                            Uri sourceUri = Uri.parse(app.getPath());
                            // Copy the old backup into the "-old" folder

                            CopyTask task;
                            // When moveToAvailableUri created the folder, or found the parent
                            // missing, the backup has not been copied yet, so it is copied here
                            // under its own name; when the folder already existed it was copied
                            // there under a numbered name.
                            if (!copiedToOld) {
                                task = new CopyTask(ASTRO.getContext(), sourceUri, targetUri);
                                task.start();

                                // Blocks until the sub-job counts the latch down; on interrupt the
                                // sub-job is cancelled and the whole job ends with null.
                                try {
                                    task.doneLatch.await();
                                } catch (InterruptedException e) {
                                    task.cancel();
                                    return null;
                                }
                            }

                            // Copy new
                            String backupPath = FileManagerSettings.getPreferences().getString("app_manager_backup_key", FileManagerSettings.backupsUri);
                            Uri restoreUri = Uri.parse(backupPath);

                            // Copies the installed APK at outdated.getPath() into the backup
                            // folder, named by outdated.getApkName().
                            task = new CopyTask(ASTRO.getContext(), Uri.parse(outdated.getPath()), restoreUri, outdated.getApkName());
                            task.start();

                            try {
                                task.doneLatch.await();
                            } catch (InterruptedException e) {
                                task.cancel();
                                return null;
                            }
                        }


                    }
                }
            }

        return result;
    }

    /**
     * Three outcomes: a missing parent returns the parent's own uri without creating anything; a
     * newly created folder is recorded in movedUris, sourceUris and the result map and returned;
     * an existing folder gets the backup copied in under a numbered name, sets copiedToOld and is
     * returned. Exceptions other than AlreadyExistsException propagate out of runJob.
     */
    private Uri moveToAvailableUri(Uri sourceParent, String preferredName, AppInfo appInfo) throws AuthRequiredException, AccessDeniedException, AuthException, NoConnectionException, NotSupportedException, OperationFailedException, CannotWriteException {

        copiedToOld = false;
        if (preferredName == null || preferredName.length() <= 0) {
            return null;
        }

        FileNode parentFolder = fileSystemResolver.getNode(sourceParent);
        if (!parentFolder.getFileInfo().exists) {
            return parentFolder.getFileInfo().uri();
        }

        FileInfo.FileInfoBuilder builder = FileInfo.builder();
        builder.isDir = true;
        builder.name = preferredName;
        FileInfo fileToMove = builder.build();

        try {
            // Asks for a directory child named preferredName; if one exists,
            // AlreadyExistsException sends control to the numbered-copy path below.
            FileInfo movedFile = parentFolder.createChild(fileToMove, false);
            File moved = new File(movedFile.path);
            movedUris.add(Uri.fromFile(moved));
            sourceUris.add(Uri.parse(appInfo.getPath()));
            result.getAppMap().put(movedFile.uri().toString(), appInfo);
            return movedFile.uri();
        } catch (AlreadyExistsException anException) {
            Logs.verbose(this, "File already exists.");
        }

            // The folder already exists: rename the backup with the next free number
            Uri targetUri = parentFolder.getFileInfo().uri().buildUpon().appendPath(preferredName).build();
            parentFolder = fileSystemResolver.getNode(targetUri);

            // The number of entries already in the "-old" folder picks the suffix: with 2 entries
            // the next copy gets "-3".
            List<FileInfo> oldFiles = parentFolder.listFiles();
            int oldFileCount = oldFiles.size();

            String apkPath = appInfo.getPath();
            apkPath.substring(0, apkPath.lastIndexOf(".apk"));

            // Keeps just the file name, for example "Maps-12.apk".
            apkPath = Uri.parse(apkPath).getLastPathSegment();

            // The name must contain ".apk"; otherwise lastIndexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException. Traced: "Maps-12.apk" with 2 existing entries
            // becomes "Maps-12-3", then "Maps-12-3.apk".
            String apkParentPath = apkPath.substring(0, apkPath.lastIndexOf(".apk"));
            apkParentPath = apkParentPath + "-" + Integer.toString(oldFileCount + 1);


            apkPath = apkParentPath + ".apk";
            UriUtils.parentUri(Uri.parse(appInfo.getPath())).buildUpon().appendPath(apkPath).build();
            // The numbered name is stored on the caller's backed-up AppInfo, so that entry carries
            // it after the job.
            appInfo.setFileName(apkPath);

        // Copies the backup at appInfo.getPath() into the existing "-old" folder under the
        // numbered name.
        CopyTask task = new CopyTask(ASTRO.getContext().getApplicationContext(), Uri.parse(appInfo.getPath()), targetUri, apkPath);
        task.start();

        try {
            task.doneLatch.await();
        } catch (InterruptedException e) {
            task.cancel();
            return null;
        }

            // Set only after the copy has finished, telling runJob not to copy this backup a
            // second time.
            copiedToOld = true;
            return targetUri;
    }

    /**
     * Job request for AppRestoreJob; the two app lists travel through the parcel, and uriLocation
     * is not written to it.
     */
    public static class AppMoveParams extends JobRequest {

        protected Uri uriLocation;
        protected ArrayList<AppInfo> outOfDateApps;
        protected ArrayList<AppInfo> backedUpApps;

        protected AppMoveParams(ArrayList<AppInfo> outOfDateApps, ArrayList<AppInfo> backedUpApps) {
            super(new JobOwner(AppRestoreJob.class), false);
            this.outOfDateApps = outOfDateApps;
            this.backedUpApps = backedUpApps;
        }

        public ArrayList<AppInfo> getBackedUpAppList() {
            return backedUpApps;
        }

        public ArrayList<AppInfo> getOutOfDateList() {return outOfDateApps;}

        public Uri getUriLocation() { return uriLocation;}

        /**
         * Layout: both counts first, then one Bundle per outdated app, then one per backed-up app,
         * each holding AppInfo bytes under "BYTE_ARRAY". CREATOR reads in exactly this order.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(outOfDateApps.size());
            parcel.writeInt(backedUpApps.size());
            Bundle bundle;
            for (AppInfo app : outOfDateApps) {
                bundle = new Bundle();
                byte[] bytes = app.toBytes();
                // Decodes the bytes once so a stream AppInfo.fromBytes cannot read is logged; the
                // bytes are written either way.
                try {
                    AppInfo appCheck = AppInfo.fromBytes(bytes);
                } catch (StreamCorruptedException e) {
                    Logs.error(AppMoveParams.class, e);
                } catch (IOException e) {
                    Logs.error(AppMoveParams.class, e);
                }
                bundle.putByteArray("BYTE_ARRAY", bytes);
                parcel.writeBundle(bundle);
            }
            for (AppInfo app : backedUpApps) {
                bundle = new Bundle();
                bundle.putByteArray("BYTE_ARRAY", app.toBytes());
                parcel.writeBundle(bundle);
            }
        }

        /**
         * readBundle runs before fromBytes, so an entry that fails to decode is still consumed,
         * logged and dropped; later entries stay aligned, but the lists can end up shorter than
         * the counts.
         */
        public static final Parcelable.Creator<AppMoveParams> CREATOR = new ParcelUtils.ParcelCreator<AppMoveParams>(AppMoveParams.class) {
            @Override
            protected AppMoveParams createFromParcel(final Parcel in, final ClassLoader loader) {
                ArrayList<AppInfo> outdatedApps = new ArrayList<>();
                ArrayList<AppInfo> backedUpApps = new ArrayList<>();
                int outdatedCount = in.readInt();
                int backedupCount = in.readInt();
                for (int i = 0; i < outdatedCount; i++) {
                    try {
                        outdatedApps.add(AppInfo.fromBytes(in.readBundle().getByteArray("BYTE_ARRAY")));
                    } catch (StreamCorruptedException e) {
                        Logs.error(AppRestoreJob.class, e);
                    } catch (IOException e) {
                        Logs.error(AppRestoreJob.class, e);
                    }
                }
                for (int i = 0; i < backedupCount; i++) {
                    try {
                        backedUpApps.add(AppInfo.fromBytes(in.readBundle().getByteArray("BYTE_ARRAY")));
                    } catch (StreamCorruptedException e) {
                        Logs.error(AppRestoreJob.class, e);
                    } catch (IOException e) {
                        Logs.error(AppRestoreJob.class, e);
                    }
                }
                return new AppMoveParams(outdatedApps, backedUpApps);
            }
        };

    }

    /**
     * Maps the uri string of each newly created "-old" folder to the backed-up AppInfo whose
     * backup it will receive.
     */
    public static class JobResult implements JobFeedback {

        HashMap<String, AppInfo> appMap = new HashMap<>();


        public HashMap<String, AppInfo> getAppMap() {
            return appMap;
        }
    }



    /**
     * Wraps one TransferJob copy as a sub-job; runJob starts it and then waits on doneLatch to
     * make the copy synchronous.
     */
    public class CopyTask extends BackgroundJob<AppRestoreJob.JobResult>.SubJob<TransferJob.Result> {

        /**
         * A count of one: await returns once either onResult or onCancel calls release.
         */
        final CountDownLatch doneLatch = new CountDownLatch(1);

        /**
         * Copy.
         * @param context      Operation context.
         * @param sourceFile   Source file to copy.
         * @param targetFolder Target folder to copy into.
         */
        public CopyTask(Context context, Uri sourceFile, Uri targetFolder) {
            super(context);
            TransferJob.Builder builder = new TransferJob.Builder();
            builder.copy(sourceFile, targetFolder, null, true);
            setRequest(builder.build());
        }

        /**
         * Copy.
         * @param context      Operation context.
         * @param sourceFile   Source file to copy.
         * @param targetName   Target name of the copy.
         */
        public CopyTask(Context context, Uri sourceFile, String targetName) {
            super(context);
            TransferJob.Builder builder = new TransferJob.Builder();
            // Copies into the source's own parent folder under targetName, with false as the last
            // builder flag where the other constructors pass true.
            builder.copy(sourceFile, UriUtils.parentUri(sourceFile), targetName, false);
            setRequest(builder.build());
        }

        /**
         * Copies sourceFile into targetFolder under targetName.
         */
        public CopyTask(Context context, Uri sourceFile, Uri targetFolder, String targetName) {
            super(context);
            TransferJob.Builder builder = new TransferJob.Builder();
            builder.copy(sourceFile, targetFolder, targetName, true);
            setRequest(builder.build());
        }

        private void release() {
            doneLatch.countDown();
        }

        @Override
        protected void onCancel() {
            Logs.warn(this, "Copy job was canceled");
            release();
        }

        @Override
        protected void onResult(TransferJob.Result result) {
            Logs.info(this, "Copy job finished");
            Collection<Uri> newFiles = result.newFiles;
            release();
        }

    }
}
