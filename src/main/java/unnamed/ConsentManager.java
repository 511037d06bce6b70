/*
 * Keeps the SDK's data-collection state in step with the stored consent. initialize saves the guid
 * to the default shared preferences. Once SettingsStore reports a change, it marks the manager
 * ready, applies the local consent and starts the consent sync job with the local and remote
 * values. It then runs and clears the callbacks queued by addCallback. registerObserver adds a
 * separate content observer whose onChange repeats the apply-and-sync step whenever the consent
 * data changes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorsatia.tbird.sdk.broadcastreceiver.TweetyBirdBroadcastReceiver;
import com.lorsatia.tbird.sdk.job.TweetyBirdConsentSyncJobService;

import java.util.ArrayList;
import java.util.List;

public abstract class ConsentManager {

    public static int timeoutMillis = 10000;
    /**
     * Filled by addCallback while not yet initialized and emptied after the first change callback
     * has run them.
     */
    private static final List<ConsentCallback> pendingCallbacks = new ArrayList<>();
    /**
     * Set only inside the change callback, so addCallback keeps queuing until SettingsStore has
     * reported a change.
     */
    private static boolean initialized;

    static void initialize(final Context context, final String guid) {
        // Does nothing when already initialized or when ConsentChecker reports consent handling as
        // disabled.
        if (!initialized && ConsentChecker.isEnabled(context)) {
            saveGuid(guid, context);
            // The callback runs on a handler bound to the context's main looper.
            SettingsStore.observe(context, new Handler(context.getMainLooper()), new OneShotContentObserver.UriCallback() {
                @Override
                public void onChanged(Uri uri) {
                    initialized = true;

                    //Sdk的数据采集开关的具体实现方法
                    ConsentData localData = loadConsent(context, "data_consent_local");
                    // The local consent is passed on even when it is null.
                    new com.lorsatia.tbird.sdk.controller.a(context).a(localData);
                    ConsentData remoteData = loadConsent(context, "data_consent_remote");
                    // c.c is called only when a local consent exists and ConsentRules grants it; a
                    // missing consent goes to c.d in the same way as a refusal.
                    if (localData != null && ConsentRules.isConsentGranted(localData)) {
                        com.lorsatia.tbird.sdk.controller.c.c(context);
                    } else {
                        com.lorsatia.tbird.sdk.controller.c.d(context);
                    }

                    TweetyBirdConsentSyncJobService.a(context, localData, remoteData);

                    // Each queued callback runs once and the list is then cleared; from here on
                    // addCallback runs callbacks at once because initialized is true.
                    for (final ConsentCallback callback : pendingCallbacks) {
                        callback.onConsentReady();
                    }
                    pendingCallbacks.clear();

                    // Outside production builds, a receiver for the debug-commands action is
                    // registered on the given context.
                    if (!SdkSettings.isProduction()) {
                        TweetyBirdBroadcastReceiver debugClient = new TweetyBirdBroadcastReceiver();
                        IntentFilter intentFilter = new IntentFilter("com.lorsatia.tbird.DEBUG_COMMANDS");
                        context.registerReceiver(debugClient, intentFilter);
                    }
                }
            });
        }
    }

    @SuppressLint("ApplySharedPref")
    private synchronized static void saveGuid(String guid, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, hence the lint suppression; the method is synchronized on
        // the class.
        preferences.edit().putString("guid", guid).commit();
    }

    /**
     * Adds a callback that's run once the consent data has been loaded;
     * runs it right away if that has already happened.
     *
     * @param callback Callback to be called
     */
    public static void addCallback(ConsentCallback callback) {
        if (callback != null) {
            if (initialized) {
                callback.onConsentReady();
            } else {
                pendingCallbacks.add(callback);
            }
        }
    }

    /**
     * Removes a callback that's still waiting for the consent data.
     *
     * @param callback Callback to be removed
     */
    public static void removeCallback(ConsentCallback callback) {
        if (callback != null) {
            pendingCallbacks.remove(callback);
        }
    }

    public static boolean supportsLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns true only when there is no callback and either a synchronous write changed at least
     * one row or the stored value already matches. With a callback, the outcome is reported
     * through it and the method returns false. For example, stored "x" and value "x" with a
     * callback gives onSuccess and a false return. A null key or value fails at once.
     */
    protected static boolean saveIfChanged(final Context context,
                                           final String key, final String value, final ResultCallback callback) {
        if (key == null || value == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return false;
        }

        if (!value.equals(SettingsStore.get(context, key))) {
            if (callback == null) {
                long rows = SettingsStore.putValue(context, key, value);
                return rows > 0;
            } else {
                // The wrapper forwards onFailure and onSuccess to the caller's callback unchanged.
                SettingsStore.putValueAsync(context, key, value, new ResultCallback() {
                    @Override
                    public void onFailure() {
                        callback.onFailure();
                    }

                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }
                });
            }
        } else {
            if (callback == null) {
                return true;
            }
            callback.onSuccess();
        }

        return false;
    }

    static void saveLocalConsent(Context context, ConsentData data, ResultCallback callback) {
        // Stores the string form of data, which loadConsent turns back into a ConsentData through
        // its string constructor.
        saveIfChanged(context, "data_consent_local", data.toString(), callback);
    }

    static ConsentData loadConsent(Context context, String key) {
        final String value = SettingsStore.get(context, key);
        // An absent key gives null, which callers treat as no consent.
        return value != null ? new ConsentData(value) : null;
    }

    static void registerObserver(Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        // notifyForDescendants is true, so changes to URIs below data_consent_path also trigger
        // the observer.
        Uri uri = Uri.withAppendedPath(SettingsStore.getBaseUri(context), "data_consent_path");
        // The application context is kept so the observer does not hold on to the caller's
        // context.
        ConsentObserver consentObserver = new ConsentObserver(handler, context
                .getApplicationContext());

        context.getContentResolver().registerContentObserver(uri, true, consentObserver);
    }

    protected static final class ConsentObserver extends ContentObserver {

        private Context context;

        ConsentObserver(Handler handler, Context context) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            String.format("--> onChange(%s)", uri.toString());

            // When no local consent is stored, nothing is switched or synced; unlike initialize, a
            // null here does not turn collection off.
            final ConsentData consentData = loadConsent(context, "data_consent_local");
            if (consentData != null) {
                //采集开关控制方法
                if (ConsentRules.isConsentGranted(consentData)) {
                    com.lorsatia.tbird.sdk.controller.c.c(context);
                } else {
                    com.lorsatia.tbird.sdk.controller.c.d(context);
                }

                ConsentData remoteData = loadConsent(context, "data_consent_remote");
                TweetyBirdConsentSyncJobService.a(context, consentData, remoteData);
            }

            String.format("<-- onChange(%s)", uri.toString());
        }
    }
}
