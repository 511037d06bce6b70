package com.bramerel.filebrowser.filemanagers.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.activities.ConsentActivity;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import unnamed.Analytics;
import unnamed.AnalyticsPlatform;
import unnamed.ConsentData;
import unnamed.ConsentRules;
import unnamed.FirebasePlatform;
import unnamed.Logs;

/**
 * Decides, from remote config and consent state, when to post the consent notification and when to
 * stop the periodic job. Its persistent state lives in the "firststart" preferences.
 */
public class ConsentNotificationHelper {

    private Context context;
    private ConsentData consentInfo;
    private int version;
    private String guid;

    /**
     * Constructor
     *
     * @param context          The application context
     * @param guid             device guid
     * @param consentInfo      the consent data
     * @param versionToReceive the consent version of the application
     */
    ConsentNotificationHelper(Context context, String guid, ConsentData consentInfo, int versionToReceive) {
        this.context = context;
        this.consentInfo = consentInfo;
        this.version = versionToReceive;
        this.guid = guid;
    }

    /**
     * Checks if the notification is required to be displayed
     *
     * @return if the notification should be displayed
     */
    private boolean isNotificationDue() {
        // Interval in days from remote config, with a default of 2. days*24*60*60 is computed in
        // int and only then widened by 1000L. With 2 days the threshold is 172,800,000 ms.
        int days = Analytics.getInstance().getInt(Analytics.Provider.Firebase, "gdpr_consent_notification_interval", 2);

        // value to save the info that the Consent Notification is shown and to check if is already displayed
        SharedPreferences prefs = context.getSharedPreferences("firststart", Context.MODE_PRIVATE);

        long lastShowTime = prefs.getLong("last_consent_notification_show_time", 0L);
        // A stored time of zero or less means the notification was never shown, so it is due at
        // once.
        return lastShowTime <= 0 || ((System.currentTimeMillis() - lastShowTime) > days * 24 * 60 * 60 * 1000L);
    }

    /**
     * Shows the notification
     */
    private void showNotification() {
        String title = context.getString(R.string.Consent_Notification_Title);
        String message = context.getString(R.string.Consent_Notification_Body);

        Intent intent = new Intent(context, ConsentActivity.class);
        //By default is not a new user
        intent.putExtra("is.new.user", false);
        // Request code 1122 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras.
        PendingIntent pi = PendingIntent.getActivity(context, 1122, intent, PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a notification posts only to an existing channel, so the
            // channel has to be created first.
            FileUtils.ensureNotificationChannel(context);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notification.channel.id");

        builder.setSmallIcon(R.drawable.astro_logo_notification)
                .setContentTitle(title)
                .setContentText((CharSequence) message)
                .setAutoCancel(true)
                .setContentIntent(pi);

        // Notification ID 1122 replaces any earlier consent notification instead of stacking
        // another one.
        NotificationManagerCompat.from(context).notify(1122, builder.build());
    }

    /**
     * Inits the remote configuration
     *
     * @param callback The callback for the final initialization
     */
    public void initRemoteConfig(AnalyticsPlatform.Callback callback) {
        Logs.verbose("ConsentNotifHelper", "<--> initRemoteConfigurationManager()");
        if (!Analytics.getInstance().isInitialized()) {
            // On first use the callback fires after the remote sync. When analytics is already
            // initialized, the callback is invoked synchronously with a new FirebasePlatform, so
            // callers must be ready before calling.
            Analytics.getInstance().initialize(context, guid, version, consentInfo, callback);
        } else {
            callback.onVariableSyncCompleted(new FirebasePlatform());
        }
    }

    /**
     * Uses Firebase to decide whether the notification should be shows or not.
     */
    public void showNotificationIfNecessary() {
        Logs.verbose("ConsentNotifHelper", "<--> showNotificationIfNecessary()");

        //check if the consent notification should be displayed to the user
        if (isConsentRequired(consentInfo, version) && isNotificationDue()) {
            //Shows the notification

            SharedPreferences prefs = context.getSharedPreferences("firststart", Context.MODE_PRIVATE);
            // The show time is saved before posting, so the next interval counts from this
            // attempt.
            prefs.edit().putLong("last_consent_notification_show_time", System.currentTimeMillis()).apply();
            showNotification();
        }
    }

    /**
     * Cancels the notification job if the notification should not appear anymore
     */
    public void disableNotificationIfNotNeeded() {
        // When ConsentRules.isConsentValid is false, this clears the flag the receiver reads, so
        // the job is neither rescheduled after boot or update nor left running.
        if (!ConsentRules.isConsentValid(consentInfo, version)) {
            SharedPreferences prefs = context.getSharedPreferences("firststart", Context.MODE_PRIVATE);
            prefs.edit()
                    .putBoolean("should_display_consent_notification", false)
                    .apply();
            ConsentNotificationReceiver.cancelConsentJob(context);
        }
    }

    /**
     * Checks if a consent notification is required for an existing user
     *
     * @param consentInfo The consent data
     * @param version     The consent version of the application
     * @return The result of the check
     */
    private boolean isConsentRequired(ConsentData consentInfo, int version) {
        // Both conditions must hold. The remote flag defaults to false, so nothing is shown until
        // remote config sets it.
        return Analytics.getInstance()
                .getBoolean(Analytics.Provider.Firebase, "gdpr_existing_user",
                        false)
                && ConsentRules.isConsentValid(consentInfo, version);
    }
}
