/*
 * Zoomable, pannable image view that keeps every transform in imageMatrix and applies it with
 * setImageMatrix under the MATRIX scale type. Layout changes and new drawables refit the image
 * into the view and set fitted. Pinch zoom, double-tap zoom and scrolling change the matrix, and
 * constrainTranslation then pulls the image back until it covers the view center, clearing fitted.
 * Flings pan through a Scroller stepped on the app Handler and are also reported to the swipe
 * listener. While a MatrixAnimation runs, touch events are ignored.
 */
package com.bramerel.filebrowser.filemanagers.tools.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatImageView;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.gui.MatrixTransformAnimation;
import com.bramerel.filebrowser.filemanagers.gui.TouchGestureDetector;

import unnamed.Logs;

/**
 * Image view which allows scrolling and zooming.
 */
public class PictureView extends AppCompatImageView {
  
  /**
   * Called only from onFling, whether or not the image is zoomed; its result is OR-ed with the
   * fling's own handling.
   */
  public interface SwipeListener {
    /**
     * Notify this listener of a swipe gesture by the user
     * 
     * @param view
     *          the view that is swiped
     * @param velocityX
     *          horizontal velocity of swipe
     * @param velocityY
     *          vertical velocity of swipe
     * @return true if event handled, false to continue passing event
     */

    boolean onSwipe(PictureView view, float velocityX, float velocityY);
  }

  /**
   * Animates the image matrix towards a target matrix.
   * 
   */
  class MatrixAnimation extends MatrixTransformAnimation implements Runnable {
    final Handler handler;

    Transformation transformation;

    public MatrixAnimation(Matrix fromMatrix, Matrix toMatrix) {
      super(fromMatrix, toMatrix);
      this.handler = ASTRO.getInstance().getHandler();
      this.transformation = new Transformation();
      transformation.setTransformationType(Transformation.TYPE_MATRIX);
    }

    @Override
    public void run() {
      // Each frame shows the interpolated matrix and reposts itself until getTransformation
      // reports the end; imageMatrix already holds the target, so only the drawn matrix changes.
      if (getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation)) {
        setImageMatrix(transformation.getMatrix());
        handler.post(this);
      } else {
        Logs.debug(this, "Finished animating");
        // Clearing this lets onTouchEvent accept touches again.
        animating = false;
      }
    }

    @Override
    public void start() {
      super.startNow();
      animating = true;
      Logs.debug(this, "Starting animation");
      handler.post(this);
    }
  }

  class FlingRunnable implements Runnable {
    final Handler handler;
    final Scroller scroller;

    int lastX, lastY;

    public FlingRunnable() {
      this.handler = ASTRO.getInstance().getHandler();
      this.scroller = new Scroller(getContext());
    }

    public void fling(float velocityX, float velocityY) {
      Logs.verbose(this, "fling - velocityX: ", velocityX, " velocityY: ", velocityY);
      // Fills drawableBounds with the image's on-screen rect and shrinks viewBounds to the single
      // center point.
      computeDrawableBounds(drawableBounds);
      computeCenter(viewBounds);
      final int startX = (int) drawableBounds.left;
      final int startY = (int) drawableBounds.top;
      Logs.info(this, "drawable bounds: ", drawableBounds);
      Logs.info(this, "scroll bounds: ", viewBounds);
      // Limits keep the image covering the center: with center x 500 and image width 2000, the
      // left edge may range from -1500 to 500.
      final int minX = (int) (viewBounds.right - (drawableBounds.right - drawableBounds.left));
      final int maxX = (int) (viewBounds.left);
      final int minY = (int) (viewBounds.bottom - (drawableBounds.bottom - drawableBounds.top));
      final int maxY = (int) (viewBounds.top);
      // Velocity is quartered to shorten fling travel.
      scroller.fling(startX, startY, (int) (velocityX / 4), (int) (velocityY / 4), minX, maxX,
          minY, maxY);
      // step applies only the change since the last frame, so the zoom part of imageMatrix is
      // untouched.
      lastX = startX;
      lastY = startY;
      handler.post(this);
    }

    public void stop() {
      scroller.forceFinished(true);
    }

    @Override
    public void run() {
      step();
    }

    void step() {
      // Returns false once the fling ends or stop forces it finished, which ends the repost loop.
      if (scroller.computeScrollOffset()) {
        int newX = scroller.getCurrX();
        int newY = scroller.getCurrY();
        int deltaX = newX - lastX;
        int deltaY = newY - lastY;
        imageMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(imageMatrix);
        lastX = newX;
        lastY = newY;
        handler.post(this);
      }
    }
  }

  class GestureListener extends TouchGestureDetector.SimpleListener {
    /**
     * True only when the gesture began inside a zoomed image; gates onScroll.
     */
    boolean scrolling;

    @Override
    public boolean onDown(MotionEvent e) {
      Logs.debug(this, "onDown");
      // Any new touch halts a running fling.
      flinger.stop();
      if (!fitted && isPointInImage(e.getX(), e.getY())) {
        Logs.info(this, "Down even is in picture, setting down event");
        scrolling = true;
        return true;
      }
      scrolling = false;
      return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      if (fitted) {
        float[] point = mapPoint(e.getX(), e.getY(), true);
        // Example: a fitted scale of 0.4 becomes 2.0; the zoom pivots on the tapped image point,
        // then the view animates to the new matrix.
        scale *= 5.0f;
        imageMatrix.preScale(5.0f, 5.0f, point[0], point[1]);
        constrainTranslation();
        animateToFit();
      } else {
        // When already zoomed, a double tap animates back to the fitted view.
        fitImage(true);
      }
      return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      // A pinch starts only when its focus lies on the image.
      return isPointInImage(detector.getFocusX(), detector.getFocusY());
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      if (getDrawable() == null) {
        return true;
      }

      float factor = detector.getScaleFactor();
      // Factors of 0.1 or less are rejected. Otherwise the clamp works like this: scale 8 times
      // factor 1.5 gives 12, clamped to 10, and the factor is recomputed as 10/8 = 1.25 so the
      // matrix matches the tracked scale.
      if (factor > 0.1f) {
        float newScale = Math.max(0.5f, Math.min(scale * factor, 10f));
        if (newScale != scale) {
          factor = newScale / scale;
          scale = newScale;
          // The focus is mapped into image coordinates so preScale pivots there and the point
          // under the fingers stays put before constraining.
          float[] point = mapPoint(detector.getFocusX(), detector.getFocusY(), true);
          imageMatrix.preScale(factor, factor, point[0], point[1]);
          constrainTranslation();
          setImageMatrix(imageMatrix);
        }
        return true;
      }
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if (scrolling) {
        // Scroll distances are previous minus current, hence the negation.
        imageMatrix.postTranslate(-distanceX, -distanceY);
        constrainTranslation();
        setImageMatrix(imageMatrix);
        return true;
      }
      return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      boolean handled = false;

      // A fitted image is not panned by a fling, but the swipe listener still hears it.
      if (!fitted) {
        flinger.fling(velocityX, velocityY);
        handled = true;
      }

      if (swipeListener != null) {
        handled |= swipeListener.onSwipe(PictureView.this, velocityX, velocityY);
      }

      return handled;
    }
  }

  static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();

  final GestureListener gestureListener;
  final TouchGestureDetector gestureDetector;
  final Matrix imageMatrix;
  final Matrix inverseMatrix;
  /**
   * Shared buffer returned by mapPoint; read it before the next mapPoint call.
   */
  final float[] pointBuffer;
  final float[] matrixValues;
  final FlingRunnable flinger;

  /**
   * Reused as a scratch rect by fitting, constraining and flinging.
   */
  final RectF drawableBounds; // used for computing fit image
  final RectF viewBounds;

  SwipeListener swipeListener;

  /**
   * Set for the life of a MatrixAnimation; blocks touch handling.
   */
  boolean animating = false;
  /**
   * Until the first setFrame, fitImage and constrainTranslation do nothing.
   */
  boolean laidOut = false;
  boolean fitted = false;

  /**
   * Absolute matrix scale, not relative to the fit: fitImage resets it to the fit factor and
   * onScale clamps it to 0.5–10.
   */
  float scale;

  public PictureView(Context context) {
    super(context);
    this.gestureListener = new GestureListener();
    this.gestureDetector = new TouchGestureDetector();
    this.imageMatrix = new Matrix();
    this.inverseMatrix = new Matrix();
    this.pointBuffer = new float[2];
    this.matrixValues = new float[9];
    this.flinger = new FlingRunnable();
    this.drawableBounds = new RectF();
    this.viewBounds = new RectF();

    scale = 1f;

    // MATRIX makes the view draw the drawable through the matrix given to setImageMatrix.
    setScaleType(ScaleType.MATRIX);
    gestureDetector.setListener(gestureListener);
  }

  public PictureView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.gestureListener = new GestureListener();
    this.gestureDetector = new TouchGestureDetector();
    this.imageMatrix = new Matrix();
    this.inverseMatrix = new Matrix();
    this.pointBuffer = new float[2];
    this.matrixValues = new float[9];
    this.flinger = new FlingRunnable();
    this.drawableBounds = new RectF();
    this.viewBounds = new RectF();

    scale = 1f;

    setScaleType(ScaleType.MATRIX);
    gestureDetector.setListener(gestureListener);
  }

  public PictureView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.gestureListener = new GestureListener();
    this.gestureDetector = new TouchGestureDetector();
    this.imageMatrix = new Matrix();
    this.inverseMatrix = new Matrix();
    this.pointBuffer = new float[2];
    this.matrixValues = new float[9];
    this.flinger = new FlingRunnable();
    this.drawableBounds = new RectF();
    this.viewBounds = new RectF();

    scale = 1f;

    setScaleType(ScaleType.MATRIX);
    gestureDetector.setListener(gestureListener);
  }

  /**
   * Maps the intrinsic rect through imageMatrix into drawableBounds; without a drawable it returns
   * and leaves the old value.
   */
  void computeDrawableBounds(RectF r) {
    Drawable d = getDrawable();
    if (d == null) {
      return;
    }

    int intrinsicWidth = d.getIntrinsicWidth();
    int intrinsicHeight = d.getIntrinsicHeight();

    drawableBounds.set(0, 0, intrinsicWidth, intrinsicHeight);
    imageMatrix.mapRect(drawableBounds);
  }

  /**
   * Produces a zero-size rect at the center of the padded content area; a 1080x1920 view without
   * padding gives 540,960 for all edges.
   */
  void computeCenter(RectF r) {
    int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
    int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

    float cx = viewWidth / 2.f;
    float cy = viewHeight / 2.f;

    r.left = cx;
    r.right = cx;
    r.top = cy;
    r.bottom = cy;
  }

  void animateToFit() {
    Logs.debug(this, "Animating...");
    MatrixAnimation anim = new MatrixAnimation(getImageMatrix(), imageMatrix);
    anim.setDuration(500);
    anim.setInterpolator(INTERPOLATOR);
    anim.start();
  }

  /**
   * Moves the image into view.
   */
  void constrainTranslation() {
    // Cleared first, so any call marks the image as no longer fitted even if it returns early.
    fitted = false;

    if (getDrawable() == null || !laidOut) {
      return;
    }

    computeDrawableBounds(drawableBounds);
    computeCenter(viewBounds);

    float dx = 0f, dy = 0f;
    // Edges are checked against the center point: if the left edge is at 600 and the center at
    // 540, dx is -60, so the image always covers the center.
    if (drawableBounds.left > viewBounds.left) {
      dx = viewBounds.left - drawableBounds.left;
    } else if (drawableBounds.right < viewBounds.right) {
      dx = viewBounds.right - drawableBounds.right;
    }
    if (drawableBounds.top > viewBounds.top) {
      dy = viewBounds.top - drawableBounds.top;
    } else if (drawableBounds.bottom < viewBounds.bottom) {
      dy = viewBounds.bottom - drawableBounds.bottom;
    }
    if (dx != 0f || dy != 0f) {
      imageMatrix.postTranslate(dx, dy);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (animating) {
      return false;
    }
    return gestureDetector.onTouchEvent(event);
  }

  @Override
  protected boolean setFrame(int l, int t, int r, int b) {
    // laidOut turns true on the first frame; the image is refit only when the frame actually
    // changed.
    final boolean changed = super.setFrame(l, t, r, b);
    laidOut = true;
    if (changed) {
      fitImage(false);
    }
    return changed;
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    // Every new drawable is refit; before layout this returns early and setFrame fits it later.
    fitImage(false);
  }

  public void setSwipeListener(SwipeListener swipeListener) {
    this.swipeListener = swipeListener;
  }

  /**
   * Scale image to fit exactly into view
   * 
   * @param animate
   *          whether to animate
   */
  void fitImage(boolean animate) {

    final Drawable d = getDrawable();
    if (d == null) {
      return;
    }
    if (!laidOut) {
      return;
    }

    final int intrinsicWidth = d.getIntrinsicWidth();
    final int intrinsicHeight = d.getIntrinsicHeight();
    final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
    final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

    drawableBounds.set(0, 0, intrinsicWidth, intrinsicHeight);
    viewBounds.set(0, 0, viewWidth, viewHeight);

    // CENTER keeps the aspect ratio, fits the whole image inside and centers it: a 4000x3000 image
    // in a 1000x1000 view scales by 0.25 to 1000x750, offset 125 from the top.
    imageMatrix.setRectToRect(drawableBounds, viewBounds, Matrix.ScaleToFit.CENTER);

    imageMatrix.getValues(matrixValues);
    scale = matrixValues[Matrix.MSCALE_X];

    if (animate) {
      animateToFit();
    } else {
      setImageMatrix(imageMatrix);
    }

    // Set even while an animated fit is still running.
    fitted = true;
  }

  /**
   * Checks whether point is inside image.
   * @param x
   *          x in view coordinates
   * @param y
   *          y in view coordinates
   * @return true if point is inside image
   */
  boolean isPointInImage(float x, float y) {
    final Drawable drawable = getDrawable();
    if (drawable == null) {
      return false;
    }

    final int intrinsicWidth = drawable.getIntrinsicWidth();
    final int intrinsicHeight = drawable.getIntrinsicHeight();

    float[] point = mapPoint(x, y, true);
    float pointX = point[0];
    float pointY = point[1];

    // Strict comparisons, so points exactly on the image edge count as outside.
    if (pointX > 0 && pointY > 0 && pointX < intrinsicWidth && pointY < intrinsicHeight) {
      return true;
    }
    return false;
  }

  /**
   * While pointBuffer and point are mapped as a float[], just think of it as a PointF as used for
   * Canvas.drawPoint() etc.
   * 
   * @param x
   *          x
   * @param y
   *          y
   * @param invert
   *          true if this is a point transformed from screen to image coordinates, or false if
   *          tranformed from image onto screen
   * @return the mapped point, held in a shared buffer
   */
  float[] mapPoint(float x, float y, boolean invert) {
    pointBuffer[0] = x;
    pointBuffer[1] = y;
    if (invert) {
      // The inverse is rebuilt on each call from imageMatrix, which during an animation is the
      // target rather than the drawn matrix.
      imageMatrix.invert(inverseMatrix);
      inverseMatrix.mapPoints(pointBuffer);
    } else {
      imageMatrix.mapPoints(pointBuffer);
    }
    return pointBuffer;
  }
}
