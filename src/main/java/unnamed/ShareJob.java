/*
 * A background job that prepares files for sharing. For each requested uri it reads the file info,
 * downloads the file to the cache while reporting progress, and turns the cached path into a
 * shareable uri. The result pairs those uris, in request order, with one MIME type that covers
 * every file. ShareParams carries the uri list through a Parcel as a typed Uri list. setRequest
 * must store a ShareParams before runJob is called, because runJob reads params.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Lists;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.InvalidJobRequestException;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.provider.FileContentProvider;
import com.bramerel.filebrowser.filemanagers.util.ApiLevel;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;
import com.bramerel.filebrowser.filemanagers.util.ResourceStrings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ShareJob extends BackgroundJob<ShareJob.ShareResult> {

    static final JobOwner tag = new JobOwner(ShareJob.class);

    ShareParams params;

    static final MimeType commonMimeType(Collection<FileInfo> infos) {
        MimeType commonType = null;
        for (FileInfo info : infos) {
            if (commonType == null) {
                commonType = FileUtils.getMimeType(info);
            } else if (!info.mimetype.type.equals(commonType.type)) {
                return MimeType.WILDCARD;
            } else if (!"*".equals(commonType.subtype) && !commonType.subtype.equals(info.mimetype.subtype)) {
                /* Wildcard the subtype if needed */
                commonType = new MimeType(commonType.type, "*");
            }
        }
        return commonType;
    }

    public static final ShareParams newParams(Collection<Uri> uris) {
        return new ShareParams(uris);
    }

    @Override
    public void setRequest(JobRequest request) {
        // Any other request type is rejected with InvalidJobRequestException and never stored.
        if (!(request instanceof ShareParams)) {
            throw new InvalidJobRequestException();
        }
        params = (ShareParams) request;
    }

    static final Uri toContentUri(String path) {
        // From API level 23 the path goes through FileContentProvider. Earlier levels get a plain
        // "file" uri with an empty authority, built from the same path.
        if (ApiLevel.isAtLeast(23)) {
            return FileContentProvider.uriForPath(path);
        } else {
            return new Uri.Builder()
                    .scheme("file")
                    .authority("")
                    .path(path).build();
        }
    }

    @Override
    protected ShareResult runJob() {

        Logs.info(this, "doInBackground");

        final String title = context.getString(R.string.openjob_title);
        final String downloading = ResourceStrings.getString(R.string.downloading);

        final List<FileInfo> files = Lists.newLinkedList();
        final ArrayList<Uri> uris = Lists.newArrayList();

        // The first notice is sent before any download starts; it has empty detail text and -1 as
        // the progress value.
        notifyProgress(title, "",
                0, "",
                "", -1, R.drawable.ic_share);

        for (int i = 0, count = params.uris.size(); i < count; ++i) {
            // overall is the share of files finished before this one, computed by
            // FileUtils.percent(i, count); for example, the second of four files uses percent(1,
            // 4).
            int overall = FileUtils.percent(i, count);
            Uri uri = params.uris.get(i);
            final FileInfo info = fileSystemResolver.getNode(uri).getFileInfo();
            files.add(info);
            // downloadToCache returns a cache path, which toContentUri wraps. Each callback
            // reports the current file's own percent together with the overall value and the
            // file's name.
            uris.add(toContentUri(fileSystemResolver.settings.downloadToCache(uri, fileSystemResolver, new ProgressListener() {
                @Override
                public void onProgress(long t, long total) {
                    int percent = FileUtils.percent(t, total);
                    ShareJob.this.notifyProgress(title, downloading,
                            overall, info.name,
                            "", percent, R.drawable.ic_share);
                }
            })));
        }

        // files and uris are filled in the same loop, so the MIME type is computed over exactly
        // the files whose uris are returned.
        return new ShareResult(commonMimeType(files), uris);
    }

    public static class ShareResult implements JobFeedback {
        public final ArrayList<Uri> uris;
        public final MimeType mimeType;

        ShareResult(MimeType mimeType, ArrayList<Uri> uris) {
            this.uris = uris;
            this.mimeType = mimeType;
        }
    }

    public static class ShareParams extends JobRequest {
        final ArrayList<Uri> uris;

        protected ShareParams(Uri... uris) {
            super(tag, false);
            this.uris = Lists.newArrayList(uris);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as a typed list and read back in CREATOR with createTypedArray and
            // Uri.CREATOR; the two calls must keep the same format.
            dest.writeTypedList(uris);
        }

        protected ShareParams(Collection<Uri> uris) {
            super(tag, false);
            this.uris = Lists.newArrayList(uris);
        }

        public static final Parcelable.Creator<ShareParams> CREATOR
                = new ParcelUtils.ParcelCreator<ShareParams>(ShareParams.class) {
            @Override
            protected ShareParams createFromParcel(Parcel in, ClassLoader classLoader) {
                Uri[] uris = in.createTypedArray(Uri.CREATOR);
                return new ShareParams(uris);
            }
        };
    }

}
