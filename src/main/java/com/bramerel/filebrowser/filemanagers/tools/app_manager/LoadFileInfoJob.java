/*
 * Runs as a background job that looks up file info for a set of URIs and returns it as an
 * immutable map from each URI to its FileInfo. A LoadFileInfoRequest carries the URIs and crosses
 * process or parcel boundaries through writeToParcel and its CREATOR, which write and read the
 * same typed Uri array. setRequest must receive that request type before runJob, which resolves
 * each URI in turn through fileSystemResolver. Any exception while resolving ends the whole job
 * without a partial result.
 */
package com.bramerel.filebrowser.filemanagers.tools.app_manager;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.InvalidJobRequestException;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

import java.util.Collection;

import unnamed.Logs;

public class LoadFileInfoJob extends BackgroundJob<LoadFileInfoJob.LoadFileInfoResult> {

    /**
     * Passed to every request's constructor, linking LoadFileInfoRequest instances to this job
     * class.
     */
    public static final JobOwner TYPE = new JobOwner(LoadFileInfoJob.class);

    public static JobRequest newRequest(Uri... uris) {
        return new LoadFileInfoRequest(uris);
    }

    public static class LoadFileInfoResult implements JobFeedback {

        public final ImmutableMap<Uri, FileInfo> fileInfos;

        LoadFileInfoResult(ImmutableMap<Uri, FileInfo> fileInfos) {
            this.fileInfos = fileInfos;
        }
    }

    public static class LoadFileInfoRequest extends JobRequest {

        public static final Parcelable.Creator<LoadFileInfoRequest> CREATOR =
                new ParcelUtils.ParcelCreator<LoadFileInfoRequest>(LoadFileInfoRequest.class) {
                    @Override
                    protected LoadFileInfoRequest createFromParcel(Parcel in, ClassLoader cl) {
                        // Reads the typed array in the same form writeToParcel writes it, then
                        // builds a new request from it.
                        Uri[] uris = in.createTypedArray(Uri.CREATOR);
                        return new LoadFileInfoRequest(uris);
                    }
                };

        final ImmutableSet<Uri> uris;

        public LoadFileInfoRequest(Uri... uris) {
            super(TYPE, true);
            // ImmutableSet.copyOf drops duplicate URIs, keeps first-seen order and rejects null
            // elements with a NullPointerException.
            this.uris = ImmutableSet.copyOf(uris);
        }

        public LoadFileInfoRequest(Collection<Uri> uris) {
            super(TYPE, true);
            this.uris = ImmutableSet.copyOf(uris);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeTypedArray needs an array, so the set is copied into one of exactly its size.
            Uri[] uriArray = new Uri[uris.size()];
            uris.toArray(uriArray);
            dest.writeTypedArray(uriArray, flags);
        }
    }

    LoadFileInfoRequest request;

    @Override
    public void setRequest(JobRequest request) {
        // A request of any other type raises InvalidJobRequestException, rethrown through
        // sneakyThrow so it escapes without a throws clause.
        try {
            if (request instanceof LoadFileInfoRequest) {
                this.request = (LoadFileInfoRequest) request;
            } else {
                throw new InvalidJobRequestException();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    protected LoadFileInfoResult runJob() {
        Logs.info(this, "Getting file info for uris ");
        ImmutableMap.Builder<Uri, FileInfo> builder = ImmutableMap.builder();
        // Because the URIs form a set, the map builder never sees a duplicate key; runJob
        // dereferences request, so setRequest must have been called first.
        for (Uri uri : request.uris) {
            builder.put(uri, fileSystemResolver.getNode(uri).getFileInfo());
        }
        Logs.info(this, "Finished getting file info");
        return new LoadFileInfoResult(builder.build());
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Since T is erased, the cast does nothing at runtime and the original throwable is thrown
        // unchanged; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(t)", and the method never returns normally.
        throw (T) thrown;
    }
}
