package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base of the screens that show fragments in R.id.content, own a toolbar and show the dialogs of
 * jobs. Dialog buttons that a screen does not handle are ignored.
 */
public class BaseActivity extends BaseActivity2 implements DialogListener {
    private boolean useDefaultTheme = true;
    private Intent pendingIntent;
    /** The view of the toolbar that setupToolbar found; null when the layout has none. */
    protected View toolbarContainer;
    /**
     * The title that a fragment was shown with or set while it was being created; the toolbar shows
     * it again each time the fragment has started, after the "Home" that BaseSelectionFragment sets.
     */
    private final Map<Fragment, String> fragmentTitles = new WeakHashMap<>();
    private Fragment creatingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!useDefaultTheme) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentPreCreated(FragmentManager fm, Fragment f, Bundle state) {
                creatingFragment = f;
            }

            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                creatingFragment = null;
            }

            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                if (fragmentTitles.get(f) != null) {
                    setToolbarTitle(fragmentTitles.get(f));
                }
            }
        }, false);
    }

    /**
     * The toolbar shows the title too: the title that MainActivity2 gives its toolbar before it
     * becomes the action bar would otherwise keep the window title off it.
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        setToolbarTitle(titleId);
    }

    /**
     * With finishRelaunch, a launcher start on top of a running task finishes this instance, so
     * the task comes back as it was.
     */
    protected void setupActivity(boolean finishRelaunch) {
        Intent intent = getIntent();
        if (finishRelaunch && !isTaskRoot() && intent != null
                && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            finish();
        }
    }

    /**
     * Must be called before onCreate; false switches to a theme without a window action bar.
     */
    public void setUseDefaultTheme(boolean useDefaultTheme) {
        this.useDefaultTheme = useDefaultTheme;
    }

    /**
     * Makes the first Toolbar of the layout the action bar.
     */
    public void setupToolbar(int titleRes, boolean showUp) {
        Toolbar toolbar = findView(findViewById(android.R.id.content), Toolbar.class);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbarContainer = toolbar;
        }
        setToolbarTitle(titleRes, showUp);
    }

    /**
     * A titleRes of 0 keeps the current title.
     */
    public void setToolbarTitle(int titleRes, boolean showUp) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (titleRes != 0) {
                actionBar.setTitle(titleRes);
            }
            actionBar.setDisplayHomeAsUpEnabled(showUp);
        }
    }

    public void setToolbarTitle(int titleRes) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleRes);
        }
    }

    public void setToolbarTitle(String title) {
        if (creatingFragment != null) {
            fragmentTitles.put(creatingFragment, title);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Locks the navigation drawer of the layout closed, or unlocks it.
     */
    public void setDrawerEnabled(boolean enabled) {
        DrawerLayout drawer = findView(findViewById(android.R.id.content), DrawerLayout.class);
        if (drawer != null) {
            drawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(Intent intent) {
        pendingIntent = intent;
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    public BaseSelectionFragment getSelectionFragment() {
        Fragment fragment = getCurrentFragment();
        return fragment instanceof BaseSelectionFragment ? (BaseSelectionFragment) fragment : null;
    }

    /**
     * Shows the fragment under the name it gives as a TitledFragment.
     */
    public void showFragment(Fragment fragment) {
        showFragment(fragment, false, null, fragment instanceof TitledFragment ? ((TitledFragment) fragment).getTitle() : null, false);
    }

    public void openFragment(Fragment fragment) {
        showFragment(fragment);
    }

    /**
     * Replaces the content with fragment on the back stack under tag. With needsValidation nothing
     * changes when a fragment with that tag is already shown; with setTitleFromName a non-null
     * title goes to the toolbar: the name of a panel's location (its label or panel title, else the
     * last segment of its single target), else the title.
     */
    public void showFragment(Fragment fragment, boolean setTitleFromName, String title, String tag, boolean needsValidation) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment current = getCurrentFragment();
        if (needsValidation && tag != null && current != null && tag.equals(current.getTag())) {
            return;
        }
        manager.beginTransaction()
                .replace(R.id.content, fragment, tag)
                .addToBackStack(tag)
                .commit();
        if (setTitleFromName && title != null) {
            CloudAccount target = fragment.getArguments() == null ? null : fragment.getArguments().getParcelable("attributes");
            String name = target == null ? title : target.resolveName(this);
            if (name == null && target.isSingleTarget()) {
                name = target.getSingleTarget().getLastPathSegment();
            }
            fragmentTitles.put(fragment, name);
            setToolbarTitle(name);
        }
    }

    /**
     * Replaces the content without a back stack entry; clearBackStack first pops every entry.
     */
    public void replaceContent(Fragment fragment, boolean clearBackStack) {
        FragmentManager manager = getSupportFragmentManager();
        if (clearBackStack) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        manager.beginTransaction()
                .replace(R.id.content, fragment, fragment instanceof TitledFragment ? ((TitledFragment) fragment).getTitle() : null)
                .commit();
    }

    /**
     * Called when a fragment's action mode has ended; the options menu comes back.
     */
    public void onActionModeDismissed() {
        supportInvalidateOptionsMenu();
    }

    public void showJobError(JobId jobId, Exception error) {
        String message = error == null ? null : error.getLocalizedMessage();
        MessageDialogs.create(message != null ? message : String.valueOf(error))
                .show(getSupportFragmentManager(), "JobError");
    }

    @Override
    public void onDialogAction(String tag, DialogCallback.ButtonType button) {
    }

    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
