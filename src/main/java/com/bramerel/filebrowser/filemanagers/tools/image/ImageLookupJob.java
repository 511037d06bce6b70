/*
 * Resolves a uri through the file system resolver and sorts it into image and parent folder. An
 * existing file yields itself as the image, plus its parent if that is an existing directory. An
 * existing directory yields only the parent, and anything else yields neither. setRequest must
 * receive a LookupParams before runJob reads param. A failing parent lookup is logged and leaves
 * the parent absent, while any other failure cancels the job and returns null.
 */
package com.bramerel.filebrowser.filemanagers.tools.image;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.InvalidJobRequestException;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

import unnamed.Logs;

public class ImageLookupJob extends BackgroundJob<ImageLookupJob.LookupResult> {
  /**
   * Owner handed to every LookupParams this job builds.
   */
  final static JobOwner LOG = new JobOwner(ImageLookupJob.class);
  LookupParams param;

  final static class LookupParams extends JobRequest {

    /**
     * Reads back only the uri, mirroring writeToParcel.
     */
    public static final Parcelable.Creator<LookupParams> CREATOR =
        new ParcelUtils.ParcelCreator<LookupParams>(LookupParams.class) {

      @Override
      protected LookupParams createFromParcel(Parcel source, ClassLoader loader) {
        Uri uri = source.readParcelable(loader);
        return new LookupParams(uri);
      }

    };

    final Uri uri;

    LookupParams(Uri uri) {
      super(LOG, false);
      this.uri = uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(uri, flags);
    }
  }

  static final class LookupResult implements JobFeedback {
    /**
     * Absent when the matching constructor argument was null.
     */
    final Optional<Uri> image;
    final Optional<Uri> parent;

    LookupResult(Uri image, Uri parent) {
      this.image = Optional.fromNullable(image);
      this.parent = Optional.fromNullable(parent);
    }

  }

  @Override
  public void setRequest(JobRequest request) {
    // Any request other than LookupParams is rejected with InvalidJobRequestException, thrown
    // unchecked.
    try {
      if (request instanceof LookupParams) {
        this.param = (LookupParams) request;
      } else {
        throw new InvalidJobRequestException();
      }
    } catch (Throwable t) {
      // sneakyThrow itself throws, so this throw never runs; it only lets the compiler see that
      // the branch ends.
      throw sneakyThrow(t);
    }
  }

  @Override
  protected LookupResult runJob() {
    Uri image = null;
    Uri parent = null;
    try {
      // Starting point
      FileInfo root = fileSystemResolver.getNode(param.uri).getFileInfo();
      if (root.exists) {
        if (root.isFile) {
          // We probably have a file (an image)
          image = root.uri();
          // Try to load the parent as well
          try {
            // Wrapped in its own try so a bad parent still returns the image found above.
            FileInfo parentInfo = fileSystemResolver.getNode(root.getParent()).getFileInfo();
            if (parentInfo.exists && parentInfo.isDir) {
              parent = parentInfo.uri();
            }
          } catch (Exception e) {
            Logs.error(this, e, "Error loading parent");
          }

        } else if (root.isDir) {
          // We have been given a folder
          parent = root.uri();
        }
      }

      Logs.info(this, "Finished. image: ", image, " parent: ", parent);

      return new LookupResult(image, parent);
    } catch (Exception e) {
      Logs.error(this, e);
      cancel();
      // On failure the result is null, not a LookupResult with both fields absent.
      return null;
    }
  }

  /**
   * Rethrows a checked exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site and the cast is erased, so a checked
    // exception passes through without being declared.
    throw (T) thrown;
  }
}
