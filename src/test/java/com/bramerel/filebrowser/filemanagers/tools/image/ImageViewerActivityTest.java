package com.bramerel.filebrowser.filemanagers.tools.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import unnamed.ConfirmDeleteDialog;
import unnamed.DialogCallback;
import unnamed.HomeFragment;
import unnamed.ShortcutAdapter;
import unnamed.StorageManager;

/** A folder of images pages in ImageViewerActivity; an image rotates (kept per image), is deleted, is bookmarked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ASTRO.class)
public class ImageViewerActivityTest {

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static File png(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void pagesRotatesAndDeletes() throws Exception {
        // A folder on the device's (mounted) storage volume, as the panel shows it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StorageManager keeps the volumes it read for 2 s of SystemClock; statics outlive a test in
        // Robolectric while its clock starts again, so a list read by an earlier test is dropped.
        Field volumes = StorageManager.class.getDeclaredField("volumes");
        volumes.setAccessible(true);
        volumes.set(StorageManager.getInstance(), null);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/trip");
        dir.mkdirs();
        png(dir, "a.png", Color.RED);
        File b = png(dir, "b.png", Color.GREEN);
        png(dir, "c.png", Color.BLUE);

        Intent intent = new Intent(ASTRO.getInstance(), ImageViewerActivity.class)
                .setData(Uri.fromFile(b))
                .putExtra("image.title", "b.png")
                .putExtra("image.mimetype", "image/png");
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        await(() -> pager.getAdapter().getCount() == 3 && current(activity) != null && current(activity).isReady()
                && current(activity).getUri().equals(Uri.fromFile(b)));

        // Paging to another image makes it the current one.
        int next = (pager.getCurrentItem() + 1) % 3;
        pager.setCurrentItem(next, false);
        await(() -> current(activity) != null && current(activity).isReady()
                && !current(activity).getUri().equals(Uri.fromFile(b)));

        // Rotate: saved for this image only.
        Uri shown = current(activity).getUri();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_rotate));
        assertEquals(-90f, ImageViewerActivity.ImageFileOptions.getOptions(shown).rotation, 0f);
        assertEquals(0f, ImageViewerActivity.ImageFileOptions.getOptions(Uri.fromFile(b)).rotation, 0f);

        // Delete, confirmed: the file goes and the pager keeps the other two.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_delete));
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDeleteDialog dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDeleteDialog) {
                dialog = (ConfirmDeleteDialog) f;
            }
        }
        dialog.onButtonClicked(DialogCallback.ButtonType.Positive);
        File deleted = new File(shown.getPath());
        await(() -> !deleted.exists() && pager.getAdapter().getCount() == 2);
        assertTrue(new File(dir, "b.png").exists());
    }

    @Test
    public void bookmarkInTheViewerShowsInHomeBookmarks() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/marks");
        dir.mkdirs();
        File a = png(dir, "a.png", Color.RED);
        Intent intent = new Intent(ASTRO.getInstance(), ImageViewerActivity.class)
                .setData(Uri.fromFile(a)).putExtra("image.title", "a.png").putExtra("image.mimetype", "image/png");
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        await(() -> current(activity) != null && current(activity).isReady());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_bookmark));

        // Home's bookmarks (Favourites) list it.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, new Intent(Intent.ACTION_MAIN)
                .setClassName(ASTRO.getInstance(), MainActivity2.class.getName())).setup().get();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
        View home = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        RecyclerView list = home.findViewById(R.id.favorites).findViewById(R.id.list_shortcuts);
        await(() -> list.getAdapter() != null && ((ShortcutAdapter) list.getAdapter()).getItems().size() > 0);
        assertEquals("a.png", ((ShortcutAdapter) list.getAdapter()).getItems().get(0).getLabelName());
    }

    static ImageFragment current(ImageViewerActivity activity) {
        Fragment primary = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageFragment && f.isVisible() && f.getUserVisibleHint()) {
                primary = f;
            }
        }
        return (ImageFragment) primary;
    }
}
