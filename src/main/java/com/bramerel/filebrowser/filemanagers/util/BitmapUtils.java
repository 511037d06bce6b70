package com.bramerel.filebrowser.filemanagers.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Rotating and converting bitmaps.
 */
public final class BitmapUtils {

    private BitmapUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * The bitmap turned clockwise by the given degrees.
     *
     * @param recycle whether the source is recycled once a new bitmap was made
     */
    public static Bitmap rotate(Bitmap source, float degrees, boolean recycle) {
        if (degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (recycle && rotated != source) {
            source.recycle();
        }
        return rotated;
    }

    /**
     * The bitmap in the given pixel format; the same bitmap when it already has it.
     */
    public static Bitmap copyWithConfig(Bitmap source, Bitmap.Config config) {
        if (source.getConfig() == config) {
            return source;
        }
        Bitmap copy = source.copy(config, false);
        return copy != null ? copy : source;
    }
}
