/*
 * Produces a 96×96 thumbnail Drawable for a URI as an asynchronous future, checking several
 * sources in turn. start answers at once from the in-memory cache, or with a null result for URIs
 * recorded in failedUris; otherwise it calls the superclass start, with computeResult supplying
 * the work and getExecutor the shared pool. computeResult tries the disk cache in ThumbnailCache
 * first. It then asks the file system node for a thumbnail, crops it, writes it to disk and
 * memory, and clears any failure mark. The static load helper is separate: it decodes an image
 * from a FileNode with power-of-two subsampling.
 */
package com.bramerel.filebrowser.filemanagers.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.io.Closeables;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.filesystem.FileNode;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemManager;
import com.bramerel.filebrowser.filemanagers.futures.AsyncFuture;
import com.bramerel.filebrowser.filemanagers.futures.ThreadPools;
import com.bramerel.filebrowser.filemanagers.util.BitmapUtils;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.DocumentFileException;
import unnamed.Logs;
import unnamed.MimeType;
import unnamed.NotSupportedException;
import unnamed.UnsupportedUriException;

public class ThumbnailLoader extends AsyncFuture<Drawable> {
    /**
     * Shared by every loader and static across instances. It holds at most 100 drawables, and
     * older entries are evicted once that limit is passed.
     */
    public final static Cache<Uri, Drawable> memoryCache = CacheBuilder.newBuilder().maximumSize(100).build();

    /* A set of URIs which have failed thumbnail loads and therefore
     * should not be enqueued */
    public final static Set<Uri> failedUris =
            // Evict URIs if there are more than 1000 unique failures.
            Collections.synchronizedSet(Collections.newSetFromMap(new LinkedHashMap<Uri, Boolean>() {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Uri, Boolean> eldest) {
                    // Order is by insertion, so after 1000 URIs are recorded the earliest-added
                    // one is dropped on the next add, letting it be tried again. The synchronized
                    // wrapper covers access from pool threads.
                    return size() > 1000;
                }
            }));

    final Uri uri;
    MimeType mimeType;

    private static final ThreadPoolExecutor executor =
            ThreadPools.newThreadPool(6, 19);

    public ThumbnailLoader(Uri uri, MimeType mimeType) {
        this(uri, mimeType, 96, 96);

    }

    public ThumbnailLoader(Uri uri, MimeType mimeType, int widthPx, int heightPx) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    /**
     * Decodes the image of a node, sampled down by powers of two while it stays at least the
     * given size. Absent when the data is not an image.
     *
     * @param options decoding options, or null for the defaults
     */
    public static Optional<Bitmap> load(FileNode node, int width, int height, BitmapFactory.Options options) {
        // The caller's options object is changed in place: inJustDecodeBounds and inSampleSize are
        // overwritten.
        final BitmapFactory.Options opts = options != null ? options : new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The first pass reads only the dimensions and consumes the stream, so a second stream is
        // opened below for the real decode.
        InputStream in = node.openInputStream();
        try {
            BitmapFactory.decodeStream(in, null, opts);
        } finally {
            Closeables.closeQuietly(in);
        }

        int sample = 1;
        // Halves while the next halving still meets both targets. For example, 1000×800 for 96×96:
        // 500×400, 250×200 and 125×100 pass, then 62×50 fails, so sample is 8 and the decode comes
        // out near 125×100.
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        in = node.openInputStream();
        try {
            return Optional.fromNullable(BitmapFactory.decodeStream(in, null, opts));
        } finally {
            Closeables.closeQuietly(in);
        }
    }

    @Override
    protected void onError(Exception err) {
    }

    @Override
    protected void computeResult() {
        final Optional<Drawable> maybeDrawable = ThumbnailCache.loadCached(uri);

        // A disk hit is promoted into memory and clears any failure mark, so later starts for this
        // URI answer synchronously.
        if(maybeDrawable.isPresent()) {
            final Drawable drawable = maybeDrawable.get();
            memoryCache.put(uri, drawable);
            failedUris.remove(uri);
            setResult(drawable);
            return;
        }

        final FileSystemManager fs = FileSystemManager.getInstance();

        try {
            final Optional<Bitmap> maybeBitmap = fs.getNode(uri).getThumbnail(96, 96);
            if(maybeBitmap.isPresent()) {
                Bitmap b = maybeBitmap.get();

                MimeType mimeType = this.mimeType;
                // APK icons are converted to ARGB_8888, everything else to RGB_565.
                if(MimeType.APK.equals(mimeType)) {
                    b = BitmapUtils.copyWithConfig(b, Bitmap.Config.ARGB_8888);
                } else {
                    b = BitmapUtils.copyWithConfig(b, Bitmap.Config.RGB_565);
                }

                // extractThumbnail yields exactly 96×96. The byte size of this bitmap is what
                // ThumbnailCache.decodeBitmap later uses to choose between its two configs.
                final Bitmap thumbBitmap =
                        ThumbnailUtils.extractThumbnail(b, 96, 96);

                ThumbnailCache.saveCached(uri, thumbBitmap);

                final BitmapDrawable drawable = new BitmapDrawable(
                        ASTRO.getInstance().getResources(), thumbBitmap);
                memoryCache.put(uri, drawable);
                failedUris.remove(uri);
                setResult(drawable);
                return;
            } else {
                // An absent thumbnail marks the URI as failed so start skips it. The exceptions
                // caught below are only logged and do not mark it.
                failedUris.add(uri);
            }

        } catch (UnsupportedUriException err) {
            Logs.error(ThumbnailLoader.class, err);
        } catch (NotSupportedException err) {
            Logs.error(ThumbnailLoader.class, err);
        } catch (DocumentFileException err) {
            Logs.error(ThumbnailLoader.class, err);
        }

        // Reached after an absent thumbnail or any caught exception; the result is null in both
        // cases.
        setResult((Drawable)null);
    }

    @Override
    protected ThreadPoolExecutor getExecutor() {
        return executor;
    }

    @Override
    protected void onFinished() {
    }

    @Override
    public void start() {
        // Memory hits and known failures complete synchronously and never reach the executor,
        // which is why complete is called here directly.
        final Drawable cached = memoryCache.getIfPresent(uri);
        if(cached != null) {
            setResult(cached);
            complete();
        } else if(failedUris.contains(uri)) {
            // Produce a null result
            setResult((Drawable)null);
            complete();

        } else {
            super.start();
        }
    }
}
