/*
 * Builds the side menu in code and holds back the chosen action until the drawer has closed. A tap
 * while the drawer is open is stored in pendingItem and closing is requested; onDrawerClosed then
 * takes the item and posts open to a main-thread handler, and pause drops both. For onDrawerClosed
 * to run, this view has to be registered as the DrawerLayout's listener. open handles the four
 * fixed ids itself and passes the manage entries to the activity's options-menu handler.
 */
package com.bramerel.filebrowser.filemanagers.gui.drawer;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.activities.FAQWebViewActivity;
import com.bramerel.filebrowser.filemanagers.preference.PreferencesActivity;
import com.bramerel.filebrowser.filemanagers.tools.app_manager.AppManagerFragment;

import unnamed.BaseActivity;
import unnamed.HomeFragment;
import unnamed.Logs;

/**
 * The main screen's side menu: home, app manager, the manage screens, settings and help. A chosen
 * entry runs once the drawer has closed. The primary indicator tells of an app update, the
 * secondary one of missing storage permissions.
 */
public class NavigationDrawer extends NavigationView implements DrawerLayout.DrawerListener,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Small fixed ids for the built-in entries; the manage entries use resource ids and go through
     * the default branch of open.
     */
    private static final int ITEM_HOME = 1;
    private static final int ITEM_APP_MANAGER = 2;
    private static final int ITEM_SETTINGS = 3;
    private static final int ITEM_HELP = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MenuItem pendingItem;

    public NavigationDrawer(Context context) {
        this(context, null);
    }

    public NavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The first argument groups the entries (0 main, 1 manage, 2 settings and help), and the
        // third sets their order, from 0 to 6.
        Menu menu = getMenu();
        menu.add(0, ITEM_HOME, 0, R.string.home).setIcon(R.drawable.ic_home);
        menu.add(0, ITEM_APP_MANAGER, 1, R.string.app_manager_label).setIcon(R.drawable.ic_apps);
        menu.add(1, R.id.menu_manage_bookmarks, 2, R.string.manage_bookmarks).setIcon(R.drawable.ic_menu_bookmark);
        menu.add(1, R.id.menu_manage_locations, 3, R.string.manage_locations).setIcon(R.drawable.ic_storage_black_24dp);
        menu.add(1, R.id.menu_manage_searches, 4, R.string.manage_searches).setIcon(R.drawable.ic_search);
        menu.add(2, ITEM_SETTINGS, 5, R.string.settings).setIcon(R.drawable.ic_properties);
        menu.add(2, ITEM_HELP, 6, R.string.pref_help).setIcon(R.drawable.ic_document);
        setNavigationItemSelectedListener(this);
    }

    /**
     * Clears the back stack and shows fragment as its only entry, so that back from it asks to
     * exit.
     */
    public static void navigateTo(BaseActivity activity, Fragment fragment) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Popping the back stack after the state is saved would throw an IllegalStateException, so
        // the navigation is logged and skipped.
        if (manager.isStateSaved()) {
            Logs.debug(NavigationDrawer.class, "navigateTo after state saved, skipped");
            return;
        }
        // A null name with INCLUSIVE pops every entry, so the new fragment becomes the only one on
        // the stack.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        activity.openFragment(fragment);
    }

    /**
     * The context must be a BaseActivity, or the cast throws a ClassCastException.
     */
    public void openAppManager(Context context) {
        ((BaseActivity) context).showFragment(new AppManagerFragment(), true, null,
                "com.filemanager.explorer.AppManagerFragment", true);
    }

    /**
     * True while an app update is offered and not ignored.
     */
    public boolean hasPrimaryIndicator() {
        SharedPreferences sp = getContext().getSharedPreferences("app_version_preference", Context.MODE_PRIVATE);
        // Both flags default to false, so with nothing saved no indicator is shown.
        return sp.getBoolean("app_update_available", false) && !sp.getBoolean("ignore_version_update", false);
    }

    /**
     * True while the storage permissions are missing.
     */
    public boolean hasSecondaryIndicator() {
        // Returns true at the first missing permission, and false when all are held or the list is
        // empty.
        for (String permission : Permissions.STORAGE_PERMISSIONS) {
            if (!Permissions.hasPermission(getContext(), permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops an entry that waits for the drawer to close.
     */
    public void pause() {
        pendingItem = null;
        // Removes every post of this handler, so an item that onDrawerClosed has already posted is
        // dropped as well.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        MainActivity2 activity = activity();
        // The item waits for onDrawerClosed so that the new screen does not start while the drawer
        // is still sliding shut.
        if (activity.isDrawerOpen()) {
            pendingItem = item;
            activity.closeDrawer();
        } else {
            open(item);
        }
        // False tells NavigationView not to mark the item as selected.
        return false;
    }

    /**
     * The hosting activity, under any theme wrapper of the view's context.
     */
    private MainActivity2 activity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until it reaches the activity or a context that is not a
        // wrapper; if no MainActivity2 is found, the cast throws.
        while (!(context instanceof MainActivity2) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (MainActivity2) context;
    }

    private void open(MenuItem item) {
        MainActivity2 activity = activity();
        switch (item.getItemId()) {
            case ITEM_HOME:
                navigateTo(activity, HomeFragment.newInstance());
                break;
            case ITEM_APP_MANAGER:
                openAppManager(activity);
                break;
            case ITEM_SETTINGS:
                activity.startActivity(new Intent(activity, PreferencesActivity.class));
                break;
            case ITEM_HELP:
                activity.startActivity(new Intent(activity, FAQWebViewActivity.class));
                break;
            default:
                // The manage entries carry R.id menu ids and are handled as if they had been
                // chosen from the activity's options menu.
                activity.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        final MenuItem item = pendingItem;
        // Cleared before posting so that a second close event cannot run the same item again.
        pendingItem = null;
        if (item != null) {
            // Posting runs open after this close callback has returned, not inside it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    open(item);
                }
            });
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
