/*
 * Shows one image, either as a pager page or on its own. onCreateView reads the uri and
 * single_image arguments and restarts loader 0 with that uri, and the callbacks build a JobLoader
 * that runs an ImageLoadJob. A result counts only when it carries both a bitmap and a description:
 * the bitmap is rotated by the rotation argument and shown in the PictureView, the progress bar is
 * hidden and the description is stored. Touches on the root view go to a gesture detector whose
 * single taps are forwarded to the viewer activity, and a failed load only shows a toast.
 */
package com.bramerel.filebrowser.filemanagers.tools.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.TouchGestureDetector;
import com.bramerel.filebrowser.filemanagers.util.BitmapUtils;

import unnamed.BaseSelectionFragment;
import unnamed.JobLoader;
import androidx.loader.content.Loader;
import unnamed.Logs;

public final class ImageFragment extends BaseSelectionFragment implements View.OnTouchListener,
    ImageItem {

  private final class LoaderCallbacks implements JobLoader.JobLoaderCallbacks<ImageLoadJob.Result> {

    @Override
    public JobLoader<ImageLoadJob.Result> onCreateLoader(int id, Bundle args) {
      // The uri comes from the bundle built in startLoader, not from the fragment arguments.
      Uri uri = args.getParcelable("uri");

      ImageLoadJob.Params params = new ImageLoadJob.Params(uri);
      JobLoader<ImageLoadJob.Result> loader = new JobLoader<>(getActivity(), params);
      loader.addUris(uri);
      return loader;
    }

    @Override
    public void onLoadFinished(Loader<Optional<ImageLoadJob.Result>> loader,
        Optional<ImageLoadJob.Result> data) {
      Logs.debug(this, "onLoadFinished");
      // All three parts must be present; otherwise the progress bar stays visible and description
      // stays null, so isReady keeps returning false.
      if (!(data.isPresent() && data.get().bitmap.isPresent()
          && data.get().description.isPresent())) {
        // nothing to see here
        Logs.error(this, "Couldn't load image");
        Toast.makeText(getActivity(), R.string.could_not_load_image, Toast.LENGTH_SHORT).show();
        return;
      }

      Logs.debug(this, "Image loaded successfully");
      // Rotation is read from the fragment arguments, so each finished load starts from the angle
      // given to newInstance, not from later rotate calls.
      showBitmap(data.get().bitmap.get(), getArguments().getFloat("rotation"));
      // Set after showBitmap; from here on isReady returns true.
      description = data.get().description.get();

      // Pager pages are built with singleImage false, so they never push the description; the
      // viewer has to read it through getDescription.
      if (singleImage) {
        viewerCallback.onDescriptionReady(description);
      }
    }

    @Override
    public void onLoaderReset(Loader<Optional<ImageLoadJob.Result>> loader) {
    }

  }

  final class TapListener extends TouchGestureDetector.SimpleListener {
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      // Propagate single tap up to the greater world
      viewerCallback.onSingleTap();
      return false;
    }
  }

  private PictureView imageView;
  private final TapListener tapListener = new TapListener();
  private TouchGestureDetector gestureDetector;
  private ViewerCallback viewerCallback;
  private ProgressBar progressBar;

  private Uri uri;
  private Bitmap bitmap;
  /**
   * Copied from the arguments in onCreateView; only decides whether onDescriptionReady fires.
   */
  private boolean singleImage = false;
  private String description;

  /**
   * Values go into the arguments bundle, so they survive the fragment being recreated by the
   * framework.
   */
  public static ImageFragment newInstance(Uri uri, float rotation, boolean singleImage) {
    ImageFragment frag = new ImageFragment();
    Bundle args = new Bundle();
    args.putParcelable("uri", uri);
    args.putFloat("rotation", rotation);
    args.putBoolean("single_image", singleImage);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public boolean isReady() {
    // uri is set in onCreateView and description only after a successful load, so both lifecycle
    // steps must have run.
    return uri != null && description != null;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logs.debug(this, "onCreate");
    // The cast ties this fragment to ImageViewerActivity; any other host throws ClassCastException
    // here.
    viewerCallback = (ImageViewerActivity) getActivity();

    gestureDetector = new TouchGestureDetector();
    gestureDetector.setListener(tapListener);
    setHasOptionsMenu(false);

    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logs.debug(this, "onCreateView");
    View v = inflater.inflate(R.layout.image_viewer, container, false);

    v.setOnTouchListener(this);
    imageView = (PictureView) v.findViewById(R.id.image_view);
    progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

    uri = (Uri) getArguments().getParcelable("uri");
    singleImage = getArguments().getBoolean("single_image");

    // restartLoader, unlike initLoader, drops any existing loader 0, so each new view triggers a
    // fresh load.
    startLoader();

    return v;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Touches are not consumed until onCreate has built the detector.
    return gestureDetector != null && gestureDetector.onTouchEvent(event);
  }

  @Override
  public Uri getUri() {
    return uri;
  }

  @Override
  public void rotate(float degrees) {
    // Calls made before the first load finishes are ignored.
    if (bitmap != null) {
      showBitmap(bitmap, degrees);
    }
  }

  /**
   * The rotated result replaces this.bitmap and rotate passes that bitmap back in, so each rotate
   * applies its degrees on top of the current orientation, e.g. rotate(90) twice ends at 180. If
   * the view does not exist yet, the bitmap is only stored.
   */
  private void showBitmap(Bitmap bitmap, float degrees) {
    if (bitmap != null) {
      this.bitmap = bitmap;
      if (imageView != null) {
        imageView.setVisibility(View.VISIBLE);
        // A recycled bitmap is still handed to the view, just without rotation.
        if (this.bitmap.isRecycled()) {
          Logs.info(this, "Bitmap is recycled! can't rotate :(");
        } else {
          this.bitmap = BitmapUtils.rotate(this.bitmap, degrees, false);
        }
        imageView.setImageBitmap(this.bitmap);
        if (progressBar != null) {
          progressBar.setVisibility(View.GONE);
        }
      }

    } else {
      Logs.info(this, "Image not set since bm is null");
    }
  }

  private void startLoader() {
    Bundle args = new Bundle();
    args.putParcelable("uri", uri);

    Logs.debug(this, "Initializing loader");
    LoaderManager.getInstance(this).restartLoader(0, args, new LoaderCallbacks());
  }
}
