/*
 * Robolectric tests reach ImageViewerActivity the way a user would: FilePanelTest's helpers start
 * the main activity and open a storage folder from home, the test taps the file's row, and the
 * viewer is built from the intent that tap started. png writes small solid-colour images, tap runs
 * a toolbar item and drains the main looper, and current finds the page the ViewPager shows. The
 * tests check paging, per-image rotation, sharing through the chooser, slideshow timing across a
 * pause and a recreate, deletion, bookmarks in home's list, and the error dialog for a file
 * removed from disk.
 */
package com.bramerel.filebrowser.filemanagers.tools.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelFragment;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelTest;
import com.bramerel.filebrowser.filemanagers.provider.FileContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import unnamed.ActivityChooser;
import unnamed.ConfirmDeleteDialog;
import unnamed.DialogCallback;
import unnamed.HomeFragment;
import unnamed.MessageDialogs;
import unnamed.ShortcutAdapter;

/**
 * A picture tapped in a folder opens ImageViewerActivity, whose bar runs its items: the folder pages, an image rotates (kept
 * per image), is shared, slides on, is deleted, is bookmarked and unbookmarked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ASTRO.class)
public class ImageViewerActivityTest {

    /**
     * Polls up to 3000 times with 10 ms sleeps, running main-looper messages between checks; it
     * fails after about 30 s.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * An 8×6 bitmap filled with one colour and written as PNG; the colours differ so each file in
     * a folder holds different bytes.
     */
    static File png(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Before
    public void grant() throws Exception {
        // Runs FilePanelTest's grant setup before each test, since every test opens storage
        // folders through the file panel.
        new FilePanelTest().grant();
    }

    /** Home, Internal storage, the folder, then a tap on the picture: the viewer that the tap starts, its bar shown. */
    static ImageViewerActivity open(File dir, String name) throws Exception {
        return open(dir, name, () -> { });
    }

    static ImageViewerActivity open(File dir, String name, Runnable beforeTap) throws Exception {
        return viewer(dir, name, beforeTap).get();
    }

    static ActivityController<ImageViewerActivity> viewer(File dir, String name, Runnable beforeTap) throws Exception {
        ActivityController<MainActivity2> main = FilePanelTest.startMain();
        FilePanelFragment panel = FilePanelTest.openFromHome(main, dir.getName());
        // Re-reads the panel's current results on each call, because the folder is listed
        // asynchronously.
        Supplier<List<String>> names = () -> panel.getCurrentDisplayingResults().stream().map(i -> i.name).collect(Collectors.toList());
        await(() -> names.get().contains(name));
        int position = names.get().indexOf(name);
        RecyclerView list = panel.getView().findViewById(R.id.recycler_view);
        // The row must be bound to a view holder before its view can be clicked.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        // Runs after the row is shown but before the tap, so a test can change the disk between
        // listing and opening.
        beforeTap.run();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric records the intent started by the tap instead of launching it; building the
        // viewer from it reproduces the real launch.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<ImageViewerActivity> viewer = Robolectric.buildActivity(ImageViewerActivity.class, started).setup();
        assertTrue(viewer.get().getSupportActionBar().isShowing());
        return viewer;
    }

    /** Taps the item of the viewer's bar (on the bar or in its overflow). */
    static void tap(ImageViewerActivity activity, int id) {
        Menu bar = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The item must be visible on the bar or in its overflow; performIdentifierAction returns
        // true only when the item's action was handled.
        assertTrue(bar.findItem(id).isVisible());
        assertTrue(bar.performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesRotatesSharesRunsSlideshowAndDeletes() throws Exception {
        File dir = FilePanelTest.storageFolder("trip");
        png(dir, "a.png", Color.RED);
        File b = png(dir, "b.png", Color.GREEN);
        png(dir, "c.png", Color.BLUE);

        ImageViewerActivity activity = open(dir, "b.png");
        ViewPager pager = activity.findViewById(R.id.pager);
        // The viewer pages the whole folder, all three images, and opens on the tapped b.png.
        await(() -> pager.getAdapter().getCount() == 3 && current(activity) != null && current(activity).isReady()
                && current(activity).getUri().equals(Uri.fromFile(b)));

        // Paging to another image makes it the current one.
        int next = (pager.getCurrentItem() + 1) % 3;
        pager.setCurrentItem(next, false);
        await(() -> current(activity) != null && current(activity).isReady()
                && !current(activity).getUri().equals(Uri.fromFile(b)));

        // Rotate: saved for this image only.
        Uri shown = current(activity).getUri();
        tap(activity, R.id.menu_rotate);
        // Rotation is stored per image URI: the shown image is at -90 and b.png stays at 0.
        assertEquals(-90f, ImageViewerActivity.ImageFileOptions.getOptions(shown).rotation, 0f);
        assertEquals(0f, ImageViewerActivity.ImageFileOptions.getOptions(Uri.fromFile(b)).rotation, 0f);

        // Share offers the shown image to the chosen app.
        tap(activity, R.id.menu_share);
        ActivityChooser.ChooserDialog chooser = FilePanelTest.await(() -> (ActivityChooser.ChooserDialog)
                activity.getSupportFragmentManager().findFragmentByTag("ActivitiesForIntent"));
        Intent send = chooser.getArguments().getParcelable("intent");
        // The shared stream is a FileContentProvider content URI for the shown file's path, not
        // its file: URI.
        assertEquals(FileContentProvider.uriForPath(shown.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The slideshow turns to the next page after 3 s.
        int page = pager.getCurrentItem();
        tap(activity, R.id.menu_slideshow);
        // idleFor advances the main looper's clock by 3 s and runs the delayed page turn; the
        // second tap stops the slideshow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals((page + 1) % 3, pager.getCurrentItem());
        tap(activity, R.id.menu_slideshow);

        // Delete, confirmed: the file goes and the pager keeps the other two.
        Uri deleting = current(activity).getUri();
        tap(activity, R.id.menu_delete);
        // Scans the fragments for the confirmation dialog; if there were several, the last one
        // found would be used.
        ConfirmDeleteDialog dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDeleteDialog) {
                dialog = (ConfirmDeleteDialog) f;
            }
        }
        // Confirming deletes the current file; the test then waits until it is gone and the pager
        // shows two pages, and b.png must still exist.
        dialog.onButtonClicked(DialogCallback.ButtonType.Positive);
        File deleted = new File(deleting.getPath());
        await(() -> !deleted.exists() && pager.getAdapter().getCount() == 2);
        assertTrue(new File(dir, "b.png").exists());
    }

    @Test
    public void slideshowGoesOnAfterAPauseAndARecreateKeepsOnePagePerImage() throws Exception {
        File dir = FilePanelTest.storageFolder("show");
        png(dir, "a.png", Color.RED);
        png(dir, "b.png", Color.GREEN);
        png(dir, "c.png", Color.BLUE);
        // Opening on a.png starts the pager at index 0, so the slideshow's turns are expected at 1
        // and then 2.
        ActivityController<ImageViewerActivity> viewer = viewer(dir, "a.png", () -> { });
        ViewPager pager = viewer.get().findViewById(R.id.pager);
        await(() -> pager.getAdapter().getCount() == 3 && current(viewer.get()) != null && current(viewer.get()).isReady());

        // A running slideshow, paused and back (another app was in front), goes on turning pages.
        tap(viewer.get(), R.id.menu_slideshow);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, pager.getCurrentItem());
        // After the pause and resume, another 3 s must still turn the page, so the slideshow keeps
        // running across the pause.
        viewer.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, pager.getCurrentItem());
        tap(viewer.get(), R.id.menu_slideshow);

        // Recreated (device turned): once the folder is listed again, still one page per image.
        viewer.recreate();
        // Waits until loader 1 is no longer registered; the pager must then hold exactly three
        // pages, one per image.
        await(() -> LoaderManager.getInstance(viewer.get()).getLoader(1) == null);
        assertEquals(3, ((ViewPager) viewer.get().findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void bookmarkInTheViewerShowsInHomeBookmarks() throws Exception {
        File dir = FilePanelTest.storageFolder("marks");
        png(dir, "a.png", Color.RED);
        ImageViewerActivity activity = open(dir, "a.png");
        await(() -> current(activity) != null && current(activity).isReady());

        // Adds the shown image to the bookmarks; a freshly started main activity must then list it
        // in home's favourites.
        tap(activity, R.id.menu_bookmark);

        // Home's bookmarks (Favourites) list it, and the bar's item now removes it.
        MainActivity2 main = FilePanelTest.startMain().get();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
        View home = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        RecyclerView list = home.findViewById(R.id.favorites).findViewById(R.id.list_shortcuts);
        await(() -> list.getAdapter() != null && ((ShortcutAdapter) list.getAdapter()).getItems().size() > 0);
        assertEquals("a.png", ((ShortcutAdapter) list.getAdapter()).getItems().get(0).getLabelName());
        Menu bar = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The same bar item now reads as remove, and a second tap takes the bookmark out and turns
        // the title back to add.
        assertEquals(activity.getString(R.string.delete_favorite), bar.findItem(R.id.menu_bookmark).getTitle());

        // Remove bookmark takes it out of home's list.
        tap(activity, R.id.menu_bookmark);
        await(() -> ((ShortcutAdapter) list.getAdapter()).getItems().isEmpty());
        assertEquals(activity.getString(R.string.add_favorite), bar.findItem(R.id.menu_bookmark).getTitle());
    }

    @Test
    public void aPictureGoneFromDiskShowsAnErrorThatClosesTheViewer() throws Exception {
        File dir = FilePanelTest.storageFolder("gone");
        png(dir, "c.png", Color.RED);
        File d = png(dir, "d.png", Color.BLUE);
        // d.png is deleted after it is listed but before the tap, so the viewer receives a URI to
        // a missing file.
        ImageViewerActivity activity = open(dir, "d.png", () -> assertTrue(d.delete()));

        MessageDialogs message = FilePanelTest.await(() -> (MessageDialogs)
                activity.getSupportFragmentManager().findFragmentByTag("Message"));
        await(() -> message.getView() != null);
        String text = ((TextView) message.getView().findViewById(R.id.tv_message)).getText().toString();
        // The message is the intent's data URI, a space, and the error text; the positive button
        // must then finish the viewer.
        assertEquals(activity.getIntent().getData() + " " + activity.getString(R.string.error_or_incompatible_file_type), text);
        message.onButtonClicked(DialogCallback.ButtonType.Positive);
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the last ImageFragment that is visible and has the user-visible hint, which
     * ViewPager sets on its primary page; null while no page qualifies yet.
     */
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
