package com.bramerel.filebrowser.filemanagers.thumbnails;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.futures.FutureListener;
import com.bramerel.filebrowser.filemanagers.futures.ObservableFuture;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;

import unnamed.Logs;
import unnamed.MimeType;

/**
 * An ImageView which behaves slightly differently to a standard one;
 * it can present you with a preset drawable (which is shown immediately
 * when loading) and will attempt to obtain a thumbnail in the background.
 * When the thumbnail becomes ready, the supplied drawable will
 * fade into the thumbnail.
 *
 */
public class ThumbnailView extends ImageView {
    ThumbnailLoader loader;

    /* The drawable which is presented before any thumbnail.
     * This can be the MIME-specific drawable, or the file's
     * default icon. */
    private static final Drawable PLACEHOLDER_DRAWABLE =
            new ColorDrawable(Color.TRANSPARENT);

    Drawable defaultDrawable = PLACEHOLDER_DRAWABLE;

    /*
     * The URI which this view will present.
     */
    Uri uri;

    /*
     * A recently-received MIME-type. This hints the type of media
     * being looked for and the behavior of this class when it is triggered
     * to load a thumbnail
     */
    MimeType mimeType;

    /*
     * The currently-displayed thumbnail drawable, taken from the memory
     * cache or from a finished load.
     */
    Drawable currentDrawable;
    final FadeCallback fadeCallback = new FadeCallback();

    /**
     * Runs when the loader finishes. A present result cross-fades from the placeholder to the
     * thumbnail over 150 ms. An absent result leaves the placeholder showing.
     */
    class FadeCallback extends FutureListener<Boolean> {
        @Override
        protected void onResult() {
            ObservableFuture loader = ThumbnailView.this.loader;
            // Reads the field, not a captured loader, so a result that arrives after cancelLoad
            // nulled it is ignored.
            if(loader != null && loader.getResult().isPresent()) {
                currentDrawable = (Drawable) ThumbnailView.this.loader.getResult().get();

                final TransitionDrawable transitionDrawable = new TransitionDrawable(
                        new Drawable[]{
                                defaultDrawable,
                                currentDrawable});
                transitionDrawable.setCrossFadeEnabled(true);
                setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(150);
            }
        }
    }

    public ThumbnailView(Context context) {
        super(context);
        initDefaultDrawable();
    }

    /**
     * Uses super.getDrawable() because the override below would return defaultDrawable. A drawable
     * set by the super constructor, for example from XML attributes, becomes the blank.
     */
    private void initDefaultDrawable() {
        if(super.getDrawable() != null) {
            Logs.info(this, "Passed a default drawable, using this for the blank");
            defaultDrawable = super.getDrawable();
        }
    }

    void loadThumbnail() {
        // A load already in flight is never restarted; setThumbnail calls cancelLoad first when
        // the URI changes.
        if(loader != null)
            return;

        // A memory-cache hit is shown at once, with no fade and no background load.
        final Drawable maybeDrawable = ThumbnailLoader.memoryCache.getIfPresent(uri);

        if(maybeDrawable != null) {
            currentDrawable = maybeDrawable;
            setImageDrawable(maybeDrawable);
            return;
        }

        if(defaultDrawable != null)
            setImageDrawable(defaultDrawable);

        loader = new ThumbnailLoader(uri, mimeType);
        loader.addListener(fadeCallback);
        loader.start();
    }

    void cancelLoad() {
        if(loader != null) {
            loader.cancel();
            loader.removeListener(fadeCallback);
            loader = null;
        }

        // Clearing the thumbnail makes getDrawable fall back to defaultDrawable until a new load
        // finishes.
        currentDrawable= null;
        fadeCallback.reset();
    }

    @Override
    public Drawable getDrawable() {
        // Reports the logical image, not the TransitionDrawable that may actually be set.
        return currentDrawable == null ? defaultDrawable : currentDrawable;
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultDrawable();
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaultDrawable();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels so a finished load cannot update a view that is no longer attached.
        cancelLoad();
    }

    public void setThumbnailForMimeType(MimeType mimeType) {
        // Cancels any load but keeps uri, so a later setThumbnail with the same URI does nothing.
        cancelLoad();

        this.mimeType = mimeType;
        defaultDrawable = FileIcons.getIcon(ASTRO.getInstance(), mimeType, FileIcons.IconSize.MEDIUM);
        setImageDrawable(defaultDrawable);
    }

    /**
     * Sets the URI for this view. Any currently-loaded thumbnails for the previous
     * URI will be cancelled, and a load for the thumbnail for the new URI
     * will be started in the background.
     * @param uri The URI for the desired thumbnail
     * @param mimeType The MIME type of the desired thumbnail
     */
    public void setThumbnailForUri(Uri uri, MimeType mimeType) {

        final BitmapDrawable fallback = FileIcons.getIcon(ASTRO.getInstance(), mimeType, FileIcons.IconSize.MEDIUM);
        this.mimeType = mimeType;
        setThumbnail(uri, fallback);
    }

    public void setThumbnail(Uri uri, Drawable fallback) {
        // The same URI is a no-op: the fallback is not applied and nothing reloads.
        if(this.uri == null || !this.uri.equals(uri)) {
            cancelLoad();
            this.uri = uri;
            // A null fallback keeps the previous default drawable.
            if(fallback != null)
                this.defaultDrawable = fallback;

            loadThumbnail();
        }
    }
}
