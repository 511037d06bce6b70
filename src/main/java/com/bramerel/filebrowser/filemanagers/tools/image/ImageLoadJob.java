/*
 * Loads the image at a request's Uri as a Bitmap in two passes over the file. The first pass reads
 * only its dimensions. The second decodes it with a power-of-two sample size, so its longer side
 * stays at or above the screen's longer side. setRequest must be given a Params before runJob
 * runs. The Result carries the bitmap and the file's name, and either may be absent.
 */
package com.bramerel.filebrowser.filemanagers.tools.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.google.common.base.Optional;
import com.google.common.io.Closeables;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundJob;
import com.bramerel.filebrowser.filemanagers.jobs.InvalidJobRequestException;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobOwner;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.ParcelUtils;

import java.io.InputStream;

import unnamed.Logs;

/**
 * Decodes one image, scaled down to about the size of the screen, and names it by its file name.
 */
public class ImageLoadJob extends BackgroundJob<ImageLoadJob.Result> {
  static final JobOwner LOG = new JobOwner(ImageLoadJob.class);
  Params params;

  static final class Params extends JobRequest {

    public static final Parcelable.Creator<Params> CREATOR =
        new ParcelUtils.ParcelCreator<Params>(Params.class) {
          @Override
          protected Params createFromParcel(Parcel source, ClassLoader loader) {
            Uri uri = source.readParcelable(loader);
            return new Params(uri);
          }
        };

    final Uri uri;

    Params(Uri uri) {
      // Every Params carries LOG as its owner.
      super(LOG, true);
      this.uri = uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(uri, flags);
    }
  }

  static final class Result implements JobFeedback {
    final Optional<Bitmap> bitmap;
    final Optional<String> description;

    Result(Bitmap bitmap, String description) {
      // BitmapFactory returns null for data it cannot decode. The bitmap is then absent instead of
      // null.
      this.bitmap = Optional.fromNullable(bitmap);
      this.description = Optional.fromNullable(description);
    }
  }

  @Override
  public void setRequest(JobRequest request) {
    // Any request type other than Params is rejected here, so runJob can cast without checking.
    if (!(request instanceof Params)) {
      throw new IllegalArgumentException(new InvalidJobRequestException());
    }
    this.params = (Params) request;
  }

  @Override
  protected Result runJob() throws Exception {
    FileNode node = fileSystemResolver.getNode(params.uri);
    FileInfo info = node.getFileInfo();

    // First pass reads only the size, to pick a power-of-two sample size for the screen.
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
    // outHeight. This consumes the stream, so the second pass opens a new one.
    InputStream in = node.openInputStream();
    try {
      BitmapFactory.decodeStream(in, null, options);
    } finally {
      Closeables.closeQuietly(in);
    }
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // The longer screen side, kept at 1 or more so the loop below never divides against a zero
    // target.
    int target = Math.max(Math.max(metrics.widthPixels, metrics.heightPixels), 1);
    int sample = 1;
    // For example, with a 4000x3000 image and a 1080x1920 screen, the target is 1920. 4000/2=2000
    // is at least 1920, so sample becomes 2. 4000/4=1000 is below it, so the loop stops, and the
    // decoded bitmap is 2000x1500. If the bounds pass failed, the sizes are -1 and sample stays 1.
    while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= target) {
      sample *= 2;
    }

    // A new Options object clears inJustDecodeBounds, so this pass returns pixels.
    options = new BitmapFactory.Options();
    options.inSampleSize = sample;
    in = node.openInputStream();
    Bitmap bitmap;
    try {
      bitmap = BitmapFactory.decodeStream(in, null, options);
    } finally {
      Closeables.closeQuietly(in);
    }
    Logs.info(this, "Loaded image ", params.uri, " sample size ", sample, " bitmap ", bitmap);
    return new Result(bitmap, info.name);
  }
}
