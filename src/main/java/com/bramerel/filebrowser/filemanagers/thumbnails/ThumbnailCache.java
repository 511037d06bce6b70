/*
 * Stores 96×96 thumbnails as raw pixel files in a thumbnails folder under the app's external cache
 * directory, one file per URI, named from an MD5 digest of the URI string. saveCached writes a
 * bitmap's pixels with no header. loadCached reads a file back, and decodeBitmap rebuilds the
 * bitmap by inferring its pixel config from the byte count alone. remove deletes one entry and
 * clearCache empties the folder. Each entry point first checks for an external cache directory, so
 * without one they do nothing or report absence.
 */
package com.bramerel.filebrowser.filemanagers.thumbnails;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.Logs;

public class ThumbnailCache {
    /**
     * Returns null both when the external cache directory is unavailable and when MD5 cannot be
     * obtained, and callers treat null as "no cache". The same URI string always maps to the same
     * file name.
     */
    private static File cacheFile(Uri uri) {
        try {
            MessageDigest mdEnc = MessageDigest.getInstance("MD5");
            mdEnc.update(uri.toString().getBytes());


            final byte[] digest = mdEnc.digest();
            String fileName = new String(Base64.encode(digest, 10));
            if(ASTRO.getInstance().getExternalCacheDir() != null) {
                final String cacheDir = ASTRO.getInstance().getExternalCacheDir().getAbsolutePath()
                        + "/thumbnails/" + fileName;
                return new File(cacheDir);
            } else {
                return null;
            }
        } catch (NoSuchAlgorithmException e) {
            Logs.error(ThumbnailCache.class, e);
        }

        return null;
    }

    public static Optional<Drawable> loadCached(Uri uri) {
        File file = cacheFile(uri);

        if(file != null && file.exists()) {
            BitmapDrawable d = null;
            try {
                Logs.verbose(ThumbnailCache.class, "newThumb getThumbnail size: ", file.length());
                // The buffer is sized from the file length so one read can take the whole file.
                // The flip below sets the limit to the bytes actually read before decoding.
                ByteBuffer buffer =
                        ByteBuffer.allocateDirect((int)file.length());

                FileInputStream stream = new FileInputStream(file);
                try {
                    FileChannel channel = stream.getChannel();

                    channel.read(buffer);
                    channel.close();
                } finally {
                    stream.close();
                }

                ((Buffer) buffer).flip();

                d = decodeBitmap(buffer);
            } catch(IOException e) {
                e.printStackTrace();
            }
            return Optional.fromNullable((Drawable) d);
        } else
            return Optional.absent();
    }

    public static void clearCache() {
        final File file = ASTRO.getInstance().getExternalCacheDir();
        if(file == null)
            return;

        final String cacheDirPath = file.getAbsolutePath()
                + "/thumbnails/";
        final File cacheDir = new File(cacheDirPath);
        // Deleting and then recreating the folder leaves an empty thumbnails directory ready for
        // the next save.
        FileUtils.delete(cacheDir);
        cacheDir.mkdirs();
    }

    /**
     * Drops the cached thumbnail of a uri whose content changed.
     */
    public static boolean remove(Uri uri) {
        File file = cacheFile(uri);
        // True only when a cache path exists and the delete succeeds; false also when nothing was
        // cached for this URI.
        return file != null && file.delete();
    }

    public static void saveCached(Uri uri, Bitmap bitmap) {
        File file = cacheFile(uri);

        if(file != null) {
            file.getParentFile().mkdirs();
            try {
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    // The size is row stride times height. For example, 96 rows of 192 bytes for a
                    // 96×96 RGB_565 bitmap gives 18432 bytes.
                    ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());

                    bitmap.copyPixelsToBuffer(buffer);
                    ((Buffer) buffer).flip();

                    FileChannel channel = stream.getChannel();
                    channel.write(buffer);

                    channel.close();
                } finally {
                    stream.close();
                }
            } catch (Exception e) {
                Logs.debug(ThumbnailCache.class, "Error saving cache file ", file.getName());
                // On any failure the partly written file is deleted, so a truncated file is not
                // left behind as a cache entry.
                file.delete();
            }
        }
    }

    public static BitmapDrawable decodeBitmap(ByteBuffer buffer) {
        final int WIDTH = 96;
        final int HEIGHT = 96;

        // Choose the most likely config for this buffer.
        final int stateWidth = WIDTH;
        final int stateHeight = HEIGHT;

        // 2·96·96 = 18432 is the byte count of a 96×96 RGB_565 image, while a 96×96 ARGB_8888 file
        // holds 36864 bytes. So a buffer larger than 18432 is read as ARGB_8888, and one of 18432
        // bytes or fewer is read as RGB_565. Capacity equals the file length allocated in
        // loadCached.
        final Bitmap.Config config =
                (2 * stateWidth * stateHeight < buffer.capacity()) ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(
                stateWidth, stateHeight, config);

        bitmap.copyPixelsFromBuffer(buffer);
        BitmapDrawable d = new BitmapDrawable(ASTRO.getInstance().getResources(), bitmap);
        return d;
    }
}
