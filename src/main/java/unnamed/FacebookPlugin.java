/*
 * Adds Facebook support to the app. It preloads facebook4j classes and offers one menu entry that
 * either starts a login or reports that the user is already logged in. It maps the "facebook"
 * scheme to FacebookFileSystem and registers one job handler for each of the three auth request
 * types. Each handler answers a request by attaching a FacebookAuthFragment to the calling
 * activity. Creating the plugin also creates a broadcast receiver that clears the stored
 * credential and cookies when a facebook shortcut is deleted.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileSystem;
import com.bramerel.filebrowser.filemanagers.jobs.JobHandler;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication.FacebookAuthFragment;
import com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication.FacebookAuthRequest;
import com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication.FacebookCredentialStore;
import com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication.FacebookLoginRequest;
import com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication.FacebookRenewRequest;

import java.util.Arrays;
import java.util.Collection;

public class FacebookPlugin extends PluginBase {

    public static final PluginId logger = new PluginId(FacebookPlugin.class);

    // load the facebook4j classes up front
    static {
        // A class that cannot be found is logged and otherwise ignored, so the preload never stops
        // the plugin class from initialising.
        try {
            Class.forName("facebook4j.conf.PropertyConfigurationFactory");
            Class.forName("facebook4j.FacebookImpl");
        } catch (ClassNotFoundException e) {
            Logs.error(FacebookPlugin.class, e);
        }
    }

    public FacebookPlugin() {
        // the receiver registers itself
        new FacebookDeletedReceiver(true);
    }

    @Override
    public PluginId getId() {
        return logger;
    }

    @Override
    public ImmutableSet<PluginMenuItem> getMenuItems() {
        return ImmutableSet.of(new PluginMenuItem(R.string.facebook, R.drawable.ic1_facebook, 3, false) {
            @Override
            public void onSelected(final BaseActivity activity) {
                CloudAccount account = FacebookAuthHelper.getAccount();

                // An account that already has the ACCOUNT search category counts as logged in, so
                // only a toast is shown and no login flow starts.
                if (account.hasCategory(SearchConfig.SearchType.ACCOUNT)) {
                    Toast.makeText(ASTRO.getAppContext(), R.string.already_logged_in, Toast.LENGTH_LONG).show();

                } else {
                    // save the account to the database first if it has no id yet
                    if (account.getDatabaseId() < 0) {
                        account.setDatabaseId(ShortcutManager.insertAndSetId(
                                account, DatabaseHelper.getInstance().getWritableDatabase(), true));
                    }
                    // By this point the account has a database id, because the block above assigns
                    // one whenever the id was negative.
                    account.follow(activity, null);
                }
            }
        });
    }

    @Override
    public ImmutableMap<String, Class<? extends FileSystem>> getFileSystems() {
        // Uris with the "facebook" scheme resolve to FacebookFileSystem; the deleted-shortcut
        // receiver filters on the same data scheme.
        return PluginBase.FileSystems.of("facebook", FacebookFileSystem.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ImmutableSet<JobHandler<?>> getJobHandlers() {
        // Each AuthJobSpec returns its own request class from getEventClass, so auth, login and
        // renew requests each reach a separate spec, but all three build the same fragment.
        return PluginBase.setOf(
                new AuthJobSpec(FacebookAuthRequest.class),
                new AuthJobSpec(FacebookLoginRequest.class),
                new AuthJobSpec(FacebookRenewRequest.class));
    }

    public static class AuthJobSpec<T extends FacebookAuthRequest> implements JobHandler<T> {
        private final Class<T> type;

        public AuthJobSpec(Class<T> type) {
            this.type = type;
        }

        @Override
        public Class<T> getEventClass() {
            return type;
        }

        @Override
        public void handleEvent(JobId id, T request, BaseActivity activity) {
            FacebookAuthFragment fragment = FacebookAuthFragment.newInstance(request, id);
            FragmentManager fm = activity.getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            tx.add(fragment, "com.filemanager.explorer.facebook.AUTH");
            // commitAllowingStateLoss lets the fragment be added even after the activity has saved
            // its state, where a plain commit would throw. The fragment is added with no container
            // and only the fixed tag.
            tx.commitAllowingStateLoss();
        }
    }

    static class FacebookDeletedReceiver extends BroadcastHelper {
        private static Collection<IntentFilter> buildFilters() {
            // An intent matches a filter only if every one of its categories is in the filter. For
            // that reason DEFAULT and the name of every SearchType are added alongside the action
            // and the "facebook" scheme.
            IntentFilter filter = new IntentFilter(ShortcutManager.deletedAction);
            filter.addDataScheme("facebook");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            for (SearchConfig.SearchType type : SearchConfig.SearchType.values()) {
                filter.addCategory(type.toString());
            }

            IntentFilter filterWithAnyType = new IntentFilter(filter);

            try {
                filterWithAnyType.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                Logs.wtf(FacebookDeletedReceiver.class, e);
                // The exception is rethrown as an Error, so a filter set missing the typed filter
                // is never registered.
                throw new Error(e);
            }

            return Arrays.asList(filter, filterWithAnyType);
        }

        public void register(Context context) {
            Logs.info(this, "Registering facebook deleted receiver");
            for (IntentFilter filter : buildFilters()) {
                registerReceiver(context, this, filter);
            }
        }

        public FacebookDeletedReceiver(boolean register) {
            if (register) {
                register(ASTRO.getAppContext());
            }
        }

        @Override
        protected void onBroadcast(PreferenceProvider context, Intent intent) {
            Logs.info(this, "onReceive - intent: ", intent);
            Logs.debug(this,
                    "Facebook shortcut deleted, removing credentials and clearing cookies");
            // The credential is cleared before the cookies. The PreferenceProvider is cast to
            // Context, so a provider that is not also a Context fails here with a
            // ClassCastException.
            FacebookCredentialStore.clearCredential();
            FacebookAuthHelper.clearCookies((Context) context);
        }

    }
}
