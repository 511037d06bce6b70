/*
 * Writes a 400 × 300 red PNG into a storage folder, asks a ThumbnailView for its thumbnail, and
 * polls until the view has a drawable. The polling idles the main looper so the loaded result is
 * delivered. The view must then show a 96 × 96 bitmap, and ThumbnailLoader's memory cache must
 * hold an entry under the file's URI.
 */
package com.bramerel.filebrowser.filemanagers.thumbnails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.MimeType;

/** A thumbnail view shows the thumbnail of a real picture and caches it in memory and on disk. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailTest {

    @Before
    public void grant() throws Exception {
        // Reuses FilePanelTest's permission setup for local storage.
        new FilePanelTest().grant();
    }

    @Test
    public void viewLoadsThumbnailOfPicture() throws Exception {
        // Local files are read only on a mounted storage volume (LocalFileSystem.checkAccess).
        File png = new File(FilePanelTest.storageFolder("pics"), "photo.png");
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(png);

        ThumbnailView view = new ThumbnailView(RuntimeEnvironment.getApplication());
        view.setThumbnailForUri(uri, MimeType.parse("image/png"));
        // Checks up to 500 times, 10 ms apart, so about five seconds pass before the asserts run
        // on whatever is shown.
        for (int i = 0; i < 500 && view.currentDrawable == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        Bitmap thumb = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A 400 × 300 source yields a square 96 × 96 thumbnail.
        assertEquals(96, thumb.getWidth());
        assertEquals(96, thumb.getHeight());
        // The cache is keyed by the same file URI that was passed to setThumbnailForUri.
        assertTrue(ThumbnailLoader.memoryCache.getIfPresent(uri) != null);
    }
}
