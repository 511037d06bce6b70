/*
 * Shows images full screen: the intent's URI is resolved, and that image is shown at once in a
 * standalone fragment while sibling images load in the background. The siblings come from one of
 * three sources: a directory or picture search, the recents list or the favourites list. They go
 * into a ViewPager, and the display switches to the pager once its primary fragment is ready.
 * Loader ids divide the work: 0 looks up the image and its parent, 1 searches a directory, 2
 * fetches bookmarks and 3 fetches recents or favourites. The callbacks share uriList, imageUri,
 * parentUri, bookmarks and currentBookmark. Menu actions act on whichever fragment is current, and
 * per-image rotation is kept in a cache keyed by URI string.
 */
package com.bramerel.filebrowser.filemanagers.tools.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystemFlags;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.gui.PanelCategory;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelContract;
import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;
import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.json.JsonPacker;
import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.util.ArrayUtils;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import unnamed.SearchQuery;
import unnamed.JobLoader;
import unnamed.SearchConfig;
import unnamed.BaseDialogFragment;
import unnamed.ShortcutManager;
import androidx.loader.content.Loader;
import unnamed.DatabaseHelper;
import unnamed.ShortcutListJob;
import unnamed.ConfirmDeleteDialog;
import unnamed.DialogCallback;
import unnamed.SearchJob;
import unnamed.DirOptionsCache;
import unnamed.Logs;
import unnamed.BaseActivity;
import unnamed.MimeType;
import unnamed.LocationShortcut;
import unnamed.MessageDialogs;
import unnamed.CloudAccount;

/**
 * The activity is its own slideshow Runnable: run advances the pager and reschedules itself
 * through scheduleSlideShow on the shared handler.
 */
public class ImageViewerActivity extends BaseActivity
            implements ViewerCallback, Runnable {

    /**
     * Toggled from the menu, saved across recreation and reapplied in onResume, so a running
     * slideshow continues after a pause or rotation.
     */
    private boolean slideShow = false;
    private boolean checkerboardEnabled = false;
    /**
     * Flipped on every single tap; it tracks whether the action bar was last shown or hidden.
     */
    private boolean controlsVisible = true;
    /**
     * The image being displayed. It starts as the resolved intent URI, may be replaced by the
     * lookup result, and then follows the pager's current page.
     */
    private Uri imageUri;
    private String mimeType;
    /**
     * The URI the viewer was opened with. onBackPressed records it in recents, and deleting it
     * cancels that recording.
     */
    private Uri initialUri;
    private String imageTitle;
    /**
     * Together with searchDirectory, this makes buildSearchQuery run a recursive picture search
     * instead of listing the parent directory.
     */
    private boolean searchPictures = false;
    private boolean searchDirectory = false;
    /**
     * Optional name patterns from the intent, applied case-insensitively to the directory search.
     */
    private ArrayList<String> searchQuery;
    private boolean recentsOnly = false;
    private boolean favouritesOnly = false;
    private boolean addToRecents = false;
    /**
     * Stays null until the lookup loader reports a parent or saved state restores one;
     * loadParentImages only starts a fresh load when this is set and uriList is empty.
     */
    private Uri parentUri;  // we derive it from a single selected image uri
    /**
     * Backs the pager. addImages appends to it without duplicates, a confirmed delete removes from
     * it, and it is restored from saved state.
     */
    private ArrayList<Uri> uriList = new ArrayList<Uri>();
    /**
     * Null until loader 2 delivers, and the bookmark menu item stays hidden while it is null;
     * toggleBookmark and delete keep it in step with the database.
     */
    private ArrayList<CloudAccount> bookmarks;
    private MenuItem bookmarkMenuItem;
    /**
     * Rebuilt for the current image in onPrimaryFragment and onDescriptionReady;
     * updateBookmarkMenu fills in its bookmark flag and database id from the bookmarks list.
     */
    private LocationShortcut currentBookmark;
    private ViewPager pager;
    private ImagePagerAdapter pagerAdapter;
    private FrameLayout imageHolder;
    private RelativeLayout rootLayout;
    private ProgressBar progressBar;

    private LoaderManager loaderManager;

    /**
     * The fragment menu actions act on: first the standalone fragment, then the pager's primary
     * one. While it is null, onOptionsItemSelected ignores every item.
     */
    private ImageItem imageFragment;
    /**
     * Non-null only from showSingleImage until the pager takes over in onPrimaryFragment, which
     * removes it from the holder.
     */
    private ImageFragment singleImageFragment;

    /**
     * Shared application handler; this activity removes its own pending callbacks in onPause and
     * scheduleSlideShow.
     */
    final Handler handler = ASTRO.getInstance().getHandler();

    public ImageViewerActivity() {
    }

    /**
     * Clears any pending advance first so at most one run of this activity is queued, then posts
     * the next advance 3000 ms later when the slideshow is on.
     */
    private void scheduleSlideShow(boolean slideShow) {
        handler.removeCallbacks(this);
        if (slideShow) {
            handler.postDelayed(this, 3000);
        } else {
            handler.removeCallbacks(this);
        }
    }

    /**
     * Fills the pager with sibling images. With a known parent and an empty list, the matching
     * loader is restarted: 3 for recents or favourites, 1 otherwise. If a list already exists
     * (restored state), the directory loader is only attached, and the pager is shown at once at
     * the current image's index.
     */
    private void loadParentImages() {
        final Bundle args = new Bundle();
        args.putParcelable("parent uri", parentUri);
        args.putBoolean("search.pictures", searchPictures);
        // The directory loader's onCreateLoader reads these three keys; the shortcut loader only
        // needs "shortcut.type".
        args.putBoolean("search.directory", searchDirectory);

        // Fresh load: restartLoader drops any earlier loader with the same id so the query runs
        // again with these arguments.
        if (this.parentUri != null && uriList.size() == 0) {
            Logs.info(this, "Loading parent");
            if (recentsOnly) {
                args.putString("shortcut.type", ShortcutListJob.Type.RECENTS.name());
                loaderManager.restartLoader(3, args, new ShortcutLoaderCallbacks());
            } else if (favouritesOnly) {
                args.putString("shortcut.type", ShortcutListJob.Type.BOOKMARKS.name());
                loaderManager.restartLoader(3, args, new ShortcutLoaderCallbacks());
            } else {
                loaderManager.restartLoader(1, args, new DirectoryLoaderCallbacks());
            }
        } else {
            // initLoader reuses a loader that survived recreation under id 1 instead of starting a
            // new search; recents and favourites need nothing more, since their list is already in
            // uriList.
            if (!recentsOnly && !favouritesOnly) {
                loaderManager.initLoader(1, args, new DirectoryLoaderCallbacks());
            }

            final int index = UriUtils.indexOfUri(uriList, imageUri);
            pagerAdapter.notifyDataSetChanged();
            pager.setCurrentItem(index, false);
            pager.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the standalone fragment with the rotation saved for this URI, so a previously rotated
     * image opens rotated. It then adds the fragment to the holder and makes it the menu target
     * before any pager page exists.
     */
    private void showSingleImage() {
        final ImageFileOptions options = ImageFileOptions.getOptions(this.imageUri);
        singleImageFragment = ImageFragment.newInstance(imageUri, options.rotation, true);
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.single_image_holder, singleImageFragment);
        ft.commit();

        progressBar.setVisibility(View.GONE);
        imageHolder.setVisibility(View.VISIBLE);

        imageFragment = singleImageFragment;
    }

    /**
     * If only the image URI is known, loader 0 looks up the actual image and its parent first, and
     * its callback continues the load. With a parent already known (restored state), the image is
     * shown and siblings are loaded directly.
     */
    private void loadImageSource() {
        Logs.info(this, "Loading uris");
        if (this.imageUri != null && this.parentUri == null) {
            final Bundle args = new Bundle();
            args.putParcelable("uri", this.imageUri);
            loaderManager.initLoader(0, args, new ImageInfoLoaderCallbacks());
        } else {
            showSingleImage();
            loadParentImages();
        }
    }

    /**
     * Compares decoded, reparsed URIs so differently encoded forms of one path match. Only the
     * first match is removed, and the break also stops the for-each loop before it can continue
     * over the modified list.
     */
    private void removeBookmarkFromList() {
        Uri uri = UriUtils.reparseDecoded(currentBookmark.getUri());
        for (CloudAccount file : bookmarks) {
            Uri fileUri = UriUtils.reparseDecoded(file.getUri());
            if (fileUri.equals(uri)) {
                bookmarks.remove(file);
                break;
            }
        }
    }

    /**
     * Runs from onPrepareOptionsMenu. Finding the current image in the bookmarks marks
     * currentBookmark and copies the stored database id; finding nothing leaves the flag as it
     * was. The icon and title then follow the flag.
     */
    private void updateBookmarkMenu() {
        if (currentBookmark == null || bookmarks == null) {
            return;
        }
        Uri uri = UriUtils.reparseDecoded(currentBookmark.getUri());
        for (CloudAccount file : bookmarks) {
            final Uri fileUri = UriUtils.reparseDecoded(file.getUri());

            if (fileUri.equals(uri)) {
                currentBookmark.setBookmark(true);
                currentBookmark.setDatabaseId(file.getDatabaseId());
                break;
            }
        }

        // bookmarkMenuItem is set in onCreateOptionsMenu, which runs before the prepare step that
        // calls this method.
        if (currentBookmark.isBookmark()) {
            bookmarkMenuItem.setIcon(R.drawable.ic_menu_bookmarked);
            bookmarkMenuItem.setTitle(R.string.delete_favorite);
        } else {
            bookmarkMenuItem.setIcon(R.drawable.ic_menu_bookmark);
            bookmarkMenuItem.setTitle(R.string.add_favorite);
        }
    }

    /**
     * Deleting removes the shortcut from the database by URI and from the local list. Adding
     * stamps the current time, inserts the shortcut into the writable database and appends it to
     * the list. invalidateOptionsMenu then re-runs onPrepareOptionsMenu so the icon matches the
     * new state.
     */
    private void toggleBookmark() {
        int messageId;

        if (currentBookmark.isBookmark()) {
            // delete bookmark.
            ShortcutManager.deleteByUri(currentBookmark.getUri());
            removeBookmarkFromList();
            currentBookmark.setBookmark(false);
            messageId = R.string.favorite_removed;
        } else {
            // add bookmark
            currentBookmark.setBookmark(true);
            currentBookmark.setTimeStamp(System.currentTimeMillis());
            ShortcutManager.insertShortcut(currentBookmark, DatabaseHelper.getInstance().getWritableDatabase(), false);
            bookmarks.add(currentBookmark);
            messageId = R.string.favorite_saved;
        }

        invalidateOptionsMenu();
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fades the toolbar container to transparent over 500 ms before hiding the action bar; without
     * a container it hides at once.
     */
    protected void hideActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && actionBar.isShowing()) {
            if (toolbarContainer != null) {
                // withEndAction needs API 16, so older releases get an animator listener. The
                // listener is cleared afterwards because the view's animator is reused, and a
                // later fade-in would otherwise hide the bar again.
                if (Build.VERSION.SDK_INT < 16) {
                    toolbarContainer.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator unused) {
                            actionBar.hide();
                            toolbarContainer.animate().setListener(null);
                        }
                    });
                } else {
                    toolbarContainer.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            actionBar.hide();
                        }
                    }).start();
                }
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * Shows the bar first, then fades the container back to full alpha, undoing the alpha 0 left
     * by hideActionBar.
     */
    protected void showActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !actionBar.isShowing()) {
            actionBar.show();
            if (toolbarContainer != null) {
                toolbarContainer.animate().alpha(1).setDuration(500).start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Records the opened image, not the one currently displayed, using the title and MIME type
        // from the intent or saved state.
        if (addToRecents) {
            OpenUtils.addRecentItem(imageTitle,
                    MimeType.parse(mimeType), initialUri);
        }

        super.onBackPressed();
    }

    /**
     * Reads the intent before super.onCreate, because the null-URI exit must still call
     * super.onCreate before finish. Window feature and fullscreen flags are set before
     * setContentView, and saved state then overrides the intent values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logs.info(this, "onCreate");

        loaderManager = LoaderManager.getInstance(this);

        final Intent intent = getIntent();
        // A bare path without a scheme becomes a file URI in resolveUri; a missing intent URI ends
        // the activity just below.
        imageUri = intent.getData() == null ? null : resolveUri(intent.getData());
        initialUri = imageUri;
        imageTitle = intent.getStringExtra("image.title");
        searchPictures = intent.getBooleanExtra("search.pictures", false);
        searchDirectory = intent.getBooleanExtra("search.directory", false);
        recentsOnly = intent.getBooleanExtra("recent", false);
        favouritesOnly = intent.getBooleanExtra("favourite", false);
        addToRecents = intent.getBooleanExtra("add.to.recents", false);
        mimeType = intent.getStringExtra("image.mimetype");
        searchQuery = intent.getStringArrayListExtra("search.query");

        if (imageUri == null) {
            Logs.warn(this, "No uri received");
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        setUseDefaultTheme(false);

        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewer);
        setupToolbar(0, false);

        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        rootLayout = (RelativeLayout)findViewById(R.id.layout);
        imageHolder = (FrameLayout)findViewById(R.id.single_image_holder);
        pager = (ViewPager)findViewById(R.id.pager);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }

        // Every key here matches one written in onSaveInstanceState; a key missing from either
        // method would lose that value on rotation.
        final Bundle savedState = savedInstanceState;
        if (savedState != null) {
            imageUri = savedState.getParcelable("image uri");
            initialUri = savedState.getParcelable("initial.uri");
            imageTitle = savedState.getString("image.title");;
            recentsOnly = savedState.getBoolean("recent");
            favouritesOnly = savedState.getBoolean("favourite");
            addToRecents = savedState.getBoolean("add.to.recents");
            parentUri = savedState.getParcelable("parent uri");
            slideShow = savedState.getBoolean("slide show");
            checkerboardEnabled = savedState.getBoolean("key_checkerboard_enabled");
            uriList = savedState.getParcelableArrayList("uri_list");
            mimeType = savedState.getString("image.mimetype");
            searchQuery = savedState.getStringArrayList("search.query");

            Logs.verbose(this, "onCreate slideShow:", slideShow);
        }
        // getParcelableArrayList returns null when the key is absent, so the pager always gets a
        // list.
        if (uriList == null) {
            uriList = new ArrayList<Uri>();
        }
        pagerAdapter = new ImagePagerAdapter(this.getSupportFragmentManager(), this);
        pagerAdapter.setUris(uriList);
        pager.setAdapter(pagerAdapter);

        // Content URIs only get the standalone image: there is no lookup, no sibling list and no
        // bookmarks loader, so bookmarks stays null and the bookmark item stays hidden.
        if ("content".equals(this.imageUri.getScheme())) {
            showSingleImage();
        } else {
            loadImageSource();
            Bundle arg = new Bundle();
            arg.putString("shortcut.type", ShortcutListJob.Type.BOOKMARKS.name());
            // Loader 2 fetches the saved bookmarks so the menu can show whether the current image
            // is one.
            loaderManager.initLoader(2, arg, new ShortcutLoaderCallbacks());
        }
    }

    /**
     * The bookmark item is cached for updateBookmarkMenu, which changes its icon and title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        super.onCreateOptionsMenu(menu);
        inflater.inflate(R.menu.image_viewer_menu, menu);
        bookmarkMenuItem = menu.findItem(R.id.menu_bookmark);
        return true;
    }

    /**
     * Actions target imageFragment, the displayed image. While it is null, even Home returns
     * false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (imageFragment == null) {
            return false;
        }

        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;
        case R.id.menu_share:
            OpenUtils.shareUris(this, imageFragment.getUri());
            return true;
        case R.id.menu_rotate:
            // The view turns at once and the same -90 degrees is added to the stored rotation, so
            // reopening the image shows the same orientation.
            imageFragment.rotate(-90);
            rotateImage(imageFragment.getUri());
            return true;
        case R.id.menu_delete:
            showDeleteDialog(imageFragment.getUri());
            // Menu actions stay disabled until the pager reports its next primary fragment.
            imageFragment = null;
            return true;
        case R.id.menu_enable_checkerboard:
            checkerboardEnabled = !checkerboardEnabled;
            setCheckerboardBackground(checkerboardEnabled);
            return true;
        case R.id.menu_slideshow:
            slideShow = !slideShow;
            scheduleSlideShow(slideShow);
            return true;
        case R.id.menu_bookmark:
            toggleBookmark();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Drops the pending advance so the pager does not change while paused; onResume reschedules
     * from the saved flag.
     */
    @Override
    public void onPause() {
        Logs.info(this, "onPause");
        super.onPause();

        handler.removeCallbacks(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleSlideShow(slideShow);
    }

    /**
     * Until a current image and its bookmark item exist, the menu keeps its inflated visibility.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (imageUri == null || currentBookmark == null) {
            return true;
        }

        final FileSystemFlags flags = new FileSystemFlags(imageUri);
        // Delete is offered only when the file system flags for the current URI include flag 2.
        menu.findItem(R.id.menu_delete).setVisible(flags.hasFlag(2));
        // The slideshow item appears only when there are at least two images to cycle through.
        menu.findItem(R.id.menu_slideshow).setVisible(uriList.size() > 1);
        bookmarkMenuItem.setVisible((bookmarks != null) &&
                ! "content".equals(imageUri.getScheme()) &&
                ! UriUtils.isSpecialUri(currentBookmark.getUri()));
        updateBookmarkMenu();
        return true;
    }

    /**
     * Saves every field onCreate restores, including the full sibling list, so recreation does not
     * re-run the search.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable("image uri", imageUri);
        savedInstanceState.putParcelable("parent uri", parentUri);
        savedInstanceState.putBoolean("slide show", slideShow);
        savedInstanceState.putBoolean("key_checkerboard_enabled", checkerboardEnabled);
        savedInstanceState.putParcelableArrayList("uri_list", uriList);
        savedInstanceState.putParcelable("initial.uri", initialUri);
        savedInstanceState.putString("image.title", imageTitle);
        savedInstanceState.putBoolean("recent", recentsOnly);
        savedInstanceState.putBoolean("favourite", favouritesOnly);
        savedInstanceState.putBoolean("add.to.recents", addToRecents);
        savedInstanceState.putString("image.mimetype", mimeType);
        savedInstanceState.putStringArrayList("search.query", searchQuery);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Advances one page with animation and wraps to the first page without animation. With 5
     * images at index 4, next is 5, which is at least 5, so page 0 is shown. It then reschedules,
     * and a switched-off slideshow simply posts nothing.
     */
    @Override
    public void run() {
        int nextPosition = pager.getCurrentItem() + 1;
        if (nextPosition >= uriList.size()) {
            pager.setCurrentItem(0, false);
        } else {
            pager.setCurrentItem(nextPosition, true);
        }
        scheduleSlideShow(slideShow);
    }

    /**
     * Rotation accumulates without wrapping: 0 becomes -90, then -180, then -270. It is stored in
     * the options cache under the URI string.
     */
    private void rotateImage(Uri uri) {
        final ImageFileOptions options = ImageFileOptions.getOptions(uri);
        options.rotation += -90;
        options.save(uri);
    }

    /**
     * Switches the root background between the checkerboard drawable and the platform's dark
     * colour; nothing happens before the layout is bound.
     */
    private void setCheckerboardBackground(boolean enabled) {
        if (rootLayout == null) {
            return;
        }

        int resId = enabled ? R.drawable.checkerboard_background : android.R.color.background_dark;
        rootLayout.setBackgroundResource(resId);
    }

    /**
     * Each tap alternates between hiding and showing the action bar.
     */
    @Override
    public void onSingleTap() {
        controlsVisible = !controlsVisible;
        if (controlsVisible) {
            showActionBar();
        } else {
            hideActionBar();
        }
    }

    /**
     * The tag is mapped to a result code; only a positive answer to "ConfirmDelete" has any effect
     * here, and every other tag leaves the code at -1.
     */
    @Override
    public void onDialogAction(String tag, DialogCallback.ButtonType button) {
        int resultCode = -1;

        switch (tag.hashCode()) {
        case 0x2403786b:
            // The equals check guards the hash match, since different strings can share a hash
            // code.
            if (tag.equals("ConfirmDelete")) {
                resultCode = 0;
            } else {
                resultCode =  -1;
            }
            break;
        }

        switch (resultCode) {
        case 0:
            if (button.equals(DialogCallback.ButtonType.Positive)) {
                // Deleting the image the viewer was opened with cancels adding it to recents on
                // back.
                if (UriUtils.equalsNormalized(this.initialUri, this.imageUri)) {
                    addToRecents = false;
                }
                pager.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // The deleted image leaves the pager list and, when bookmark data is loaded, the
                // bookmarks list; an empty list closes the viewer.
                int currentIndex = UriUtils.indexOfUri(uriList, imageUri);
                if (currentIndex >= 0) uriList.remove(currentIndex);
                if (bookmarks != null && currentBookmark != null) removeBookmarkFromList();

                int size = uriList.size();
                if (size <= 0) {
                    Logs.verbose(this, "No more images found.  Closing viewer");
                    finish();
                    return;
                }
                // Deleting the last page moves back one. With 3 images, deleting index 2 leaves
                // size 2, which equals 2, so index 1 is shown. Deleting index 0 keeps index 0,
                // which now holds the former second image.
                if (size == currentIndex) {
                    currentIndex--;
                }

                pagerAdapter.refresh();
                pager.setCurrentItem(currentIndex, false);
                pager.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
            break;
        default:
        }
    }

    /**
     * A null URI shows no dialog. The confirmation returns through onDialogAction because the
     * activity is the dialog's listener.
     */
    private void showDeleteDialog(Uri uri) {
        if (uri != null) {
            BaseDialogFragment confirmDelete = ConfirmDeleteDialog.newInstance(Lists.newArrayList(uri));
            confirmDelete.setListener(this);
            confirmDelete.show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Called with the pager's current page. Once that page is ready while the standalone holder is
     * still showing, the pager takes over and the standalone fragment is removed. After that, the
     * current URI, title, bookmark item, background and menu follow the new page. A page that is
     * not ready changes nothing yet.
     */
    @Override
    public void onPrimaryFragment(Fragment fragment) {
        this.imageFragment = (ImageFragment)fragment;

        if (this.imageFragment != null && this.imageFragment.isReady()) {
            if (this.imageHolder.getVisibility() == View.VISIBLE) {
                this.pager.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                final FragmentManager fm = getSupportFragmentManager();
                final FragmentTransaction ft = fm.beginTransaction();
                ft.remove(singleImageFragment);
                ft.commit();
                this.imageHolder.setVisibility(View.GONE);
                this.singleImageFragment = null;
            }

            this.imageUri = this.imageFragment.getUri();
            final String title = this.imageFragment.getDescription();
            setToolbarTitle(title);
            this.currentBookmark = createBookmarkItem(this.imageUri, title);
            setCheckerboardBackground(checkerboardEnabled);
            invalidateOptionsMenu();
        }
    }

    /**
     * Called when the title becomes known later; it refreshes the toolbar and rebuilds the
     * bookmark item, which carries the title as its label.
     */
    @Override
    public void onDescriptionReady(String title) {
        setToolbarTitle(title);
        this.currentBookmark = createBookmarkItem(this.imageUri, title);
        invalidateOptionsMenu();
    }

    private Uri resolveUri(Uri uri) {
        final Uri uri2 = UriUtils.resolveFileUri(this, uri);
        if (uri2.getScheme() == null) {
            return UriUtils.parseUriSafe("" + "file://" + uri2.toString());
        }
        return uri;
    }

    private void showMessage(String string, boolean flag) {
        MessageDialogs.show(this, string, true, flag);
    }

    /**
     * Builds the bookmark candidate for the current image. A null or empty title falls back to the
     * file name, and the MIME subtype comes from the title's extension, defaulting to jpeg:
     * "cat.png" gives image/png, a title without an extension gives image/jpeg.
     */
    private LocationShortcut createBookmarkItem(Uri uri, String title) {
        if (uri == null) {
            return null;
        }

        final FileInfo info = FileInfo.builder(uri).build();
        final LocationShortcut shortcut = new LocationShortcut(info.uri());

        if (title == null || title.equals("")) {
            title = info.name;
        }

        String extension = FileUtils.getFileExtension(title);
        shortcut.setIconType(FileIcons.IconType.IMAGE);
        shortcut.setType(new MimeType("image", (extension == null) ? "jpeg" : extension));
        shortcut.setPanelMode(FilePanelContract.Mode.BROWSE);
        shortcut.setLabelName(title);
        return shortcut;
    }

    /**
     * Callbacks for loader 0, which resolves the intent URI into an image URI and, where one
     * exists, a parent to list siblings from.
     */
    final class ImageInfoLoaderCallbacks implements JobLoader.JobLoaderCallbacks<ImageLookupJob.LookupResult> {

        ImageInfoLoaderCallbacks() {
        }

        @Override
        public void onLoadFinished(Loader<Optional<com.bramerel.filebrowser.filemanagers.tools.image.ImageLookupJob.LookupResult>> loader,
                Optional<com.bramerel.filebrowser.filemanagers.tools.image.ImageLookupJob.LookupResult> optionalResult) {
            // An image result shows that image at once. A parent result continues to
            // loadParentImages. With neither, an error message names the intent URI, and with only
            // an image no siblings are loaded.
            if (optionalResult.isPresent()) {
                final ImageLookupJob.LookupResult result = optionalResult.get();
                if (result.image.isPresent()) {
                    final Uri uri = result.image.get();
                    Logs.verbose(this, "Got an image uri: ", uri);
                    imageUri = uri;
                    showSingleImage();
                }
                if (result.parent.isPresent()) {
                    parentUri = result.parent.get();
                    Logs.verbose(this, "Got a parent uri: ", parentUri);
                }
                if (!result.image.isPresent() && !result.parent.isPresent()) {
                    final Uri uri2 = getIntent().getData();
                    Logs.warn(this, "Couldn't get an image uri nor a parent uri for uri ", uri2);
                    String message = (uri2 != null ? uri2.toString() : "") + " "
                            + getString(R.string.error_or_incompatible_file_type);
                    showMessage(message, true);
                } else if (parentUri != null) {
                    loadParentImages();
                }
            }
        }

        @Override
        public JobLoader<com.bramerel.filebrowser.filemanagers.tools.image.ImageLookupJob.LookupResult> onCreateLoader(int arg0, Bundle args) {
            final Uri uri = (Uri)args.getParcelable("uri");
            ImageLookupJob.LookupParams imagesQ = new ImageLookupJob.LookupParams(uri);
            return new JobLoader<ImageLookupJob.LookupResult>(ImageViewerActivity.this, imagesQ);
        }

        @Override
        public void onLoaderReset(Loader<Optional<com.bramerel.filebrowser.filemanagers.tools.image.ImageLookupJob.LookupResult>> jobLoader) {
        }

    }

    /**
     * Callbacks for loader 1, which finds the sibling pictures, either in the parent directory or
     * across a wider picture search.
     */
    final class DirectoryLoaderCallbacks implements JobLoader.JobLoaderCallbacks<SearchJob.SearchResult> {

        DirectoryLoaderCallbacks() {
        }

        /**
         * Every query keeps only picture MIME types. A plain call lists the given directory
         * without recursion. Picture or directory mode instead searches recursively over fixed
         * categories, skipping directories matching the thumbnail and cache patterns. Directory
         * mode also adds the targets saved in the "search_uri_set" preference.
         */
        private SearchQuery buildSearchQuery(Uri uri, boolean searchPictures, boolean searchDirectory) {
            final SearchQuery query = new SearchQuery();

            if (ImageViewerActivity.this.searchQuery != null) {
                query.setNameInclude(ImageViewerActivity.this.searchQuery);
                query.setCaseInsensitive(true);
            }

            if (searchPictures || searchDirectory) {
                if (searchDirectory) {
                    List<Uri> uriList = new ArrayList<Uri>();
                    for (String uriString : FileManagerSettings.preferences.getStringSet("search_uri_set", new HashSet<String>())) {
                        uriList.add(Uri.parse(uriString));
                    }
                    query.addTargets(uriList);
                }
                query.addCategories(SearchConfig.SearchType.NAV_SEARCHES, SearchConfig.SearchType.DEFAULT, SearchConfig.SearchType.HOME_FILE_TYPE);
                query.setRecursive(true);
                query.setDirExclude(ArrayUtils.newArrayList("*.thumbnails*", "*cache*"));
                query.setPanelCategory(PanelCategory.PICTURES);
            } else {
                query.addTarget(uri);
                query.setRecursive(false);
            }

            query.setMimeInclude(PanelCategory.PICTURE_MIME_TYPES);
            return query;
        }

        @Override
        public JobLoader<SearchJob.SearchResult> onCreateLoader(int id, Bundle args) {
            Logs.debug(this, "<-> DirectoryLoader.onCreateLoader id: ", id);
            final Uri uri = (Uri)args.getParcelable("parent uri");
            final boolean pictures = args.getBoolean("search.pictures");
            final boolean directory = args.getBoolean("search.directory");

            // The query's targets are also registered with the loader itself.
            final SearchQuery query2 = buildSearchQuery(uri, pictures, directory);
            final SearchJob.SearchArgs filesQ = SearchJob.createArgs(query2);
            final JobLoader<SearchJob.SearchResult> loader = new JobLoader<SearchJob.SearchResult>(ImageViewerActivity.this, filesQ);

            loader.addUris(query2.getTargets());
            return loader;
        }

        private ArrayList<Uri> toUriList(List<FileInfo> data) {
            final ArrayList<Uri> list = Lists.newArrayList();
            for (FileInfo file : data) {
                list.add(file.uri());
            }
            return list;
        }

        @Override
        public void onLoadFinished(Loader<Optional<SearchJob.SearchResult>> loader, Optional<SearchJob.SearchResult> optionalResult) {
            Logs.debug(this, "--> DirectoryLoader.onLoadFinished");
            if (optionalResult.isPresent()) {
                // Results can come in several deliveries. Each batch is sorted on its own and
                // merged by addImages, so a later batch only appends URIs not yet present.
                Collections.sort(optionalResult.get().results, new FileInfo.FileComparator(false, true));
                final ArrayList<Uri> list = toUriList(optionalResult.get().results);
                Logs.debug(this, "--- results size: ", list.size());
                addImages(list);

                // On the final delivery the slideshow is scheduled, and loader 1 is destroyed so
                // no further results arrive.
                if (optionalResult.get().finished) {
                    Logs.debug(this, "<-- DirectoryLoader finished");
                    scheduleSlideShow(slideShow);
                    loaderManager.destroyLoader(1);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Optional<SearchJob.SearchResult>> jobLoader) {
        }

    }

    /**
     * Callbacks shared by loader 2 (bookmarks for the menu) and loader 3 (recents or favourites as
     * the image list), with the list type passed by name in the arguments.
     */
    final class ShortcutLoaderCallbacks implements JobLoader.JobLoaderCallbacks<ShortcutListJob.Result> {

        ShortcutLoaderCallbacks() {
        }

        /**
         * Keeps only shortcuts whose MIME type is "image". Each shortcut is cast to CloudAccount
         * for its URI.
         */
        private ArrayList<Uri> toImageUris(ImmutableList<? extends SearchConfig> configs) {
            final ArrayList<Uri> list = Lists.newArrayList();
            for (SearchConfig config : configs) {
                if (config.getMimeType().getType().equals("image")) {
                    list.add(((CloudAccount)config).getUri());
                }
            }
            return list;
        }

        @Override
        public JobLoader<ShortcutListJob.Result> onCreateLoader(int id, Bundle args) {
            final ShortcutListJob.Type type = ShortcutListJob.Type.valueOf(args.getString("shortcut.type"));
            final JobLoader<ShortcutListJob.Result> shortcuts = new JobLoader<ShortcutListJob.Result>(ImageViewerActivity.this, ShortcutListJob.createArgs(type));
            // The loader is also handed the shortcuts URI.
            shortcuts.addUris(ShortcutManager.shortcutsUri);
            return shortcuts;
        }

        @Override
        public void onLoadFinished(Loader<Optional<ShortcutListJob.Result>> loader, Optional<ShortcutListJob.Result> optionalResult) {
            if (optionalResult.isPresent()) {
                final int id = loader.getId();

                // Each loader is destroyed after its first result, so later changes to the
                // shortcut list are not delivered to this activity.
                switch (id) {
                case 2:
                    bookmarks = new ArrayList<CloudAccount>(optionalResult.get().shortcuts);
                    invalidateOptionsMenu();
                    loaderManager.destroyLoader(2);
                    break;
                case 3:
                    final ArrayList<Uri> list = toImageUris(optionalResult.get().shortcuts);
                    addImages(list);
                    scheduleSlideShow(slideShow);
                    loaderManager.destroyLoader(3);
                    break;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Optional<ShortcutListJob.Result>> loader) {
        }
    }

    /**
     * Merges without duplicates: a list [a, b] with incoming [b, c, c] becomes [a, b, c]. If the
     * standalone image is showing and its URI is in the list, the pager is revealed at that index.
     * When the image is not in the list, the switch waits for onPrimaryFragment.
     */
    private void addImages(ArrayList<Uri> uris) {
        if (uris.size() > 0) {
            HashSet<Uri> present = new HashSet<>(uriList);
            for (Uri uri : uris) {
                if (present.add(uri)) {
                    uriList.add(uri);
                }
            }
            pagerAdapter.notifyDataSetChanged();
        }
        int index = UriUtils.indexOfUri(uriList, imageUri);

        // We already have the current image loaded but we need to load the viewpager
        if (imageHolder.getVisibility() == View.VISIBLE && index >= 0) {
            pager.setCurrentItem(index, false);
            pager.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Per-image view options, currently just the rotation in degrees, kept in the directory
     * options cache under the image URI's string form. PACKER writes the rotation under "rotation"
     * and reads it back as 0 when absent.
     */
    public static final class ImageFileOptions implements JsonSerializable {
        public static final JsonPacker<ImageFileOptions> PACKER = new JsonPacker<ImageFileOptions>() {

            @Override
            public JsonObject pack(ImageFileOptions option) {
                JsonObject object = new JsonObject();
                object.put("rotation", option.rotation);
                return object;
            }

            @Override
            public ImageFileOptions unpack(JsonObject object) {
                ImageFileOptions option = new ImageFileOptions();
                option.rotation = object.get("rotation", (double)0).floatValue();
                return option;
            }
        };

        public float rotation;

        /**
         * An image with no cached entry gets fresh options with rotation 0; a cached entry is cast
         * back to this type.
         */
        public static ImageFileOptions getOptions(Uri uri) {
            Object options = DirOptionsCache.get(uri.toString());
            return options == null ? new ImageFileOptions() : (ImageFileOptions)options;
        }

        /**
         * Stores this instance under the URI string, replacing any earlier options for that image.
         */
        public void save(Uri uri) {
            DirOptionsCache.put(uri.toString(), this);
        }

        @Override
        public String getTag() {
            return "ImageFileOptions";
        }
    }
}
