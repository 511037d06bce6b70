/*
 * Runs a periodic background job that asks a Retrofit endpoint whether a newer build of this app
 * exists and, if so, posts a notification that opens its install link. scheduleVersionCheck packs
 * the server address, device id and notification resource names into the job extras. The system
 * later calls onStartJob, which unpacks them, builds the API through VersionCheckApiFactory and
 * enqueues the request. The response callback saves the advertised version and install URI in a
 * private SharedPreferences file. promoteUpdateIfNeeded then compares them with the installed
 * version and the last promotion before notifying.
 */
package com.lorsatia.appsupport.versionCheck;

import android.Manifest;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ResourceUtils;
import unnamed.StringUtils2;
import unnamed.FlagUtils;

/**
 * A lightweight service to check for client's version.
 * see {@link ClientVersionCheckService#requestVersionCheck()} for details.
 */
public class ClientVersionCheckService extends JobService {
    /**
     * Keys for the job extras; scheduleVersionCheck writes under them and onStartJob reads them
     * back, so both sides depend on these same constants.
     */
    static final String EXTRA_KEY_ANGELFISH_SERVER = "angelfish_server";
    static final String EXTRA_KEY_ANGELFISH_SERVER_PROTOCOL = "angelfish_server_protocol";
    static final String EXTRA_KEY_ANGELFISH_SERVER_PORT = "angelfish_server_port";
    static final String EXTRA_KEY_VERSION_CHECK_INTERVAL = "version_check_interval";
    static final String EXTRA_KEY_NOTIFICATION_DESCRIPTOR = "notification_descriptor";
    static final String EXTRA_KEY_GUID = "guid";

    /**
     * Built in onStartJob only after the extras pass isRequestReady, then used by
     * requestVersionCheck.
     */
    private VersionCheckApi apiService;
    /**
     * Kept so the asynchronous Retrofit callbacks can hand it to jobFinished.
     */
    private JobParameters jobParameters;

    private String guid;
    private NotificationDescriptor notificationDescriptor;
    private String angelfishServer;
    private String angelfishServerProtocol;
    private int angelfishServerPort;
    /**
     * Static and reassigned at the start of each onStartJob; handleUpdateResponse,
     * promoteUpdateIfNeeded and buildInstallIntent all go through it, and it holds the state that
     * carries over between runs.
     */
    private static SharedPreferences preferences;

    /**
     * Alternating off and on durations in milliseconds, starting with a 100 ms wait; the eight
     * values add up to 1,200 ms.
     */
    private static final long[] notificationVibratePattern
            = { 100L, 80L, 120L, 50L, 150L, 50L, 350L, 300L };

    /**
     * Created lazily by getNotificationManager.
     */
    private NotificationManagerCompat notificationManagerCompat;

    /**
     * @param context The Context to use
     * @param title Resource name of the title to be displayed
     * @param description Resource name of the version description to be displayed
     * @param backgroundColor Resource name of the notification's background color
     * @param icon          The notification's icon name
     * @param guid Device's GUID
     * @param angelfishServer          Hostname of Angelfish endpoint
     * @param angelfishServerProtocol  HTTP protocol to connect to angelfish server
     * @param angelfishServerPort      Port number of angelfish server
     * @param versionCheckInterval     Version check interval in milliseconds
     */
    public static void scheduleVersionCheck(Context context, String title, String description,
                                     String backgroundColor,
                                     String icon,
                                     String guid,
                                     String angelfishServer,
                                     String angelfishServerProtocol,
                                     int angelfishServerPort,
                                     long versionCheckInterval) {
        // The four strings are resource names, not display text; they travel inside the extras as
        // a nested bundle and are resolved only when a notification is shown.
        NotificationDescriptor notificationDescriptor =
                new NotificationDescriptor(title, description, backgroundColor, icon);

        // A PersistableBundle holds only simple values, which is why the descriptor is flattened
        // with toBundle.
        PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putString(EXTRA_KEY_GUID, guid);
        persistableBundle.putPersistableBundle(EXTRA_KEY_NOTIFICATION_DESCRIPTOR,
                notificationDescriptor.toBundle());
        persistableBundle.putString(EXTRA_KEY_ANGELFISH_SERVER, angelfishServer);
        persistableBundle.putString(EXTRA_KEY_ANGELFISH_SERVER_PROTOCOL, angelfishServerProtocol);
        persistableBundle.putInt(EXTRA_KEY_ANGELFISH_SERVER_PORT, angelfishServerPort);
        persistableBundle.putLong(EXTRA_KEY_VERSION_CHECK_INTERVAL, versionCheckInterval);

        JobScheduler jobScheduler =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // With no scheduler returned, nothing is scheduled and no error is reported.
        if (jobScheduler != null) {
            ComponentName componentName =
                    new ComponentName(context, ClientVersionCheckService.class);

            // isJobScheduled searches for this same fixed id, so the two have to stay equal, and
            // scheduling again with it replaces a job already pending under that id. The job
            // survives reboots only when hasBootPermission reports the boot-completed permission,
            // since setPersisted(true) requires it.
            JobInfo jobInfo = new JobInfo.Builder(1746125867, componentName)
                    .setExtras(persistableBundle)
                    .setOverrideDeadline(0L)
                    .setPeriodic(versionCheckInterval)
                    .setPersisted(hasBootPermission(context))
                    .build();

            jobScheduler.schedule(jobInfo);
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Set first so that the preference-based methods reached later from the response callback
        // find it initialised.
        preferences = getSharedPreferences("app_version_preference", Context.MODE_PRIVATE);

        if (jobParameters != null) {
            this.jobParameters = jobParameters;

            // A missing string extra comes back null, which isRequestReady then rejects.
            PersistableBundle parameters = jobParameters.getExtras();

            this.guid = parameters.getString(ClientVersionCheckService.EXTRA_KEY_GUID);

            notificationDescriptor = new NotificationDescriptor(parameters.getPersistableBundle(
                    ClientVersionCheckService.EXTRA_KEY_NOTIFICATION_DESCRIPTOR
            ));
            angelfishServer = parameters.getString(
                    ClientVersionCheckService.EXTRA_KEY_ANGELFISH_SERVER
            );

            angelfishServerProtocol = parameters.getString(
                    EXTRA_KEY_ANGELFISH_SERVER_PROTOCOL
            );

            // The port falls back to 443 when absent, which is why isRequestReady does not check
            // it.
            angelfishServerPort = parameters.getInt(
                    EXTRA_KEY_ANGELFISH_SERVER_PORT,
                    443
            );

            long versionCheckInterval = parameters.getLong(EXTRA_KEY_VERSION_CHECK_INTERVAL,
                    300000L
            );

            // Returning true tells the scheduler the work goes on after this method returns, and
            // the Retrofit callbacks end it with jobFinished. Returning false when a required
            // extra is missing ends the job at once.
            if (isRequestReady()) {
                apiService = new VersionCheckApiFactory(
                        angelfishServer, angelfishServerProtocol, angelfishServerPort
                        ).createApi();
                requestVersionCheck();
            } else {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Returning false asks the scheduler not to reschedule a run that is stopped early; the
     * enqueued call is not cancelled here.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // no op
        return false;
    }

    /**
     * Only the strings and the descriptor are required, because the port has a default.
     */
    private boolean isRequestReady() {
        return (guid != null)
                && (notificationDescriptor != null)
                && (angelfishServer != null)
                && (angelfishServerProtocol != null);
    }

    /**
     * Relies on apiService from onStartJob; every field of the built UpdateRequest goes to
     * checkForUpdate as its own argument, and enqueue runs the call asynchronously.
     */
    private void requestVersionCheck() {
        UpdateRequest updateRequest = buildCheckForUpdateRequest2(guid);

        apiService.checkForUpdate(
                updateRequest.getDefaultInstallerPackage(),
                updateRequest.getMdmVersion(),
                updateRequest.getOsVersion(),
                updateRequest.getMdmPackage(),
                updateRequest.getInstallerPackage(),
                updateRequest.getSimMcc(),
                updateRequest.getSimMnc(),
                updateRequest.getOperatorMcc(),
                updateRequest.getOperatorMnc(),
                updateRequest.getGuid(),
                updateRequest.isInstallerPackagePresent()
        ).enqueue(new Callback<UpdateResponse>() {
            @Override
            public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                try {
                    // A status outside the mapped list becomes Unknown, which skips promotion
                    // below but still lets a body be saved.
                    ResponseCode responseCode = ResponseCode.fromCode(response.code());

                    String msg = String.format(Locale.CANADA, "<--> onResponse(%s)", responseCode.name());

                    // The body is stored first, so promotion reads the version of this response.
                    if (response.body() != null) {
                        handleUpdateResponse(response.body());
                    }

                    // Only a 200 leads to promotion; any other code ends the job after any body
                    // has been saved.
                    if (responseCode == ResponseCode.Ok) {
                        promoteUpdateIfNeeded();
                    }
                } catch (IllegalArgumentException ex) {
                    String msg = "Parser error. " + ex.getMessage();
                }

                // Reached after both success and a caught parse error; false requests no backoff
                // retry, and the periodic schedule runs the next check.
                jobFinished(jobParameters, false);
            }

            // Network or conversion failures only end the job and leave stored preferences
            // unchanged, so this run shows no notification.
            @Override
            public void onFailure(Call<UpdateResponse> call, Throwable t) {
                jobFinished(jobParameters, false);
            }
        });
    }

    /**
     * Reuses one manager per service instance.
     */
    private NotificationManagerCompat getNotificationManager() {
        if (notificationManagerCompat == null) {
            notificationManagerCompat = NotificationManagerCompat.from(this);
        }

        return notificationManagerCompat;
    }

    /**
     * Decides whether the scheduled job may be persisted across a reboot.
     */
    private static boolean hasBootPermission(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the install URI saved by handleUpdateResponse; when none was saved, the empty default
     * string is parsed instead.
     */
    private PendingIntent buildInstallIntent(Context context) {
        String uriString = preferences.getString("latest_mdm_install_uri", "");

        Uri uri = Uri.parse(uriString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists only from API 23, so older releases pass no flags.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_IMMUTABLE : 0;

        try {
            // Throws when no installed activity can view the URI, sending control to the catch,
            // which builds a store-page view intent for this app's package instead.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                throw new ActivityNotFoundException();
            }
            pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        } catch (ActivityNotFoundException e) {
            // Open app in play store instead if no such app.
            pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + context.getPackageName())), flags);
        }

        return pendingIntent;
    }

    /**
     * @param guid The device's id
     */
    private UpdateRequest buildCheckForUpdateRequest2(String guid) {
        String msg = String.format(Locale.CANADA, "--> buildCheckForUpdateRequest(GUID: %s)", guid);

        // Fills the request from device and package state; the SIM and operator fields are never
        // set here and stay null.
        UpdateRequest updateRequest = new UpdateRequest();

        // The release string is prefixed with "Android OS ".
        String osVersion = "Android OS " + Build.VERSION.RELEASE;

        updateRequest.setOsVersion(osVersion);

        String mdmVersion = "";

        // If the package lookup fails, the version stays an empty string rather than null.
        try {
            mdmVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            String exception = e.getMessage();
        }

        updateRequest.setMdmVersion(mdmVersion);

        updateRequest.setMdmPackage(getPackageName());

        String inst = FlagUtils.getInstallerPackageName(this, getPackageName());

        updateRequest.setInstallerPackage(inst);

        // The default installer is looked up only for a non-empty installer name; otherwise that
        // field stays null.
        if (!StringUtils2.isEmpty(inst)) {
            String defInst = FlagUtils.getDefaultInstallerPackage(this, inst);
            updateRequest.setDefaultInstallerPackage(defInst);
        }

        boolean instPresent = FlagUtils.isInstallerPackagePresent(this);

        updateRequest.setInstallerPackagePresent(instPresent);

        updateRequest.setGuid(guid);

        return updateRequest;
    }

    /**
     * Accepts a response only when both the display string and the install URI are non-empty;
     * otherwise no preference changes.
     */
    protected void handleUpdateResponse(UpdateResponse response) {
        String latestVersionDisplayString = response.getLatestVersionDisplayString();
        String installUri = response.getInstallUri();

        if (StringUtils2.isEmpty(latestVersionDisplayString)
                || StringUtils2.isEmpty(installUri)) {
            String msg = "Ignore this update response due to missing fields. response: " + response;
        } else {
            // Saved here because promoteUpdateIfNeeded reads the latest version back from
            // preferences, not from the response.
            preferences.edit().putString(
                    "latest_mdm_version_display_name",
                    latestVersionDisplayString).apply();

            String lastPromoted = preferences.getString(
                    "last_promoted_version", "");

            // A version different from the last promoted one clears the ignore flag, so
            // promoteUpdateIfNeeded no longer stops at its first check, and the stored app
            // notification time goes back to 0.
            if (!lastPromoted.equals(latestVersionDisplayString)) {
                // we reset the indicator of the time we last notified the user
                preferences.edit().putLong(
                        "last_app_update_app_notification_time", 0L).apply();

                preferences.edit().putBoolean(
                        "ignore_version_update",
                        false
                ).apply();
            }

            // The URI is saved even when the version matches the last promoted one, so
            // buildInstallIntent uses the most recent link received.
            preferences.edit().putString("latest_mdm_install_uri",
                    installUri).apply();
        }
    }

    /**
     * Decides from stored preferences alone, using the version saved by handleUpdateResponse,
     * whether to post a notification.
     */
    private void promoteUpdateIfNeeded() {
        boolean ignore = preferences.getBoolean("ignore_version_update",
                false);

        if (ignore) {
            return;
        }

        // If the package lookup fails, the installed version is an empty string and is passed as
        // such to isNewerVersion.
        String appVersion = "";

        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            String exception = e.getMessage();
        }

        String latestMDMVersion = preferences.getString(
                "latest_mdm_version_display_name", ""
        );

        String lastPromoted = preferences.getString(
                "last_promoted_version", ""
        );

        long lastNotificationTime = preferences.getLong(
                "last_app_update_system_notification_time", 0L
        );

        // diff is the time since the last system notification; with none recorded, the stored 0
        // makes diff the whole current epoch time, far past the interval.
        long timeNow = System.currentTimeMillis();

        long diff = timeNow - lastNotificationTime;

        boolean showed = false;

        // we show once every 7 days.
        long interval = 24 * 3600 * 1000 * 7;

        // The interval is 604,800,000 ms (seven days). A notification 3 days ago gives diff
        // 259,200,000 and counts as recent. A negative diff, from a clock moved backwards, does
        // not count, so a notification can follow.
        if ((diff < interval) && (diff >= 0)) {
            showed = true;
        }

        // The same version is offered again only after the seven-day window; a different version
        // skips this wait and goes on to the version comparison.
        if (lastPromoted.equalsIgnoreCase(latestMDMVersion) && showed) {
            return;
        }

        // The stored latest version is the first argument and the installed one the second;
        // nothing is recorded or shown unless this returns true.
        boolean promote = FlagUtils.isNewerVersion(latestMDMVersion, appVersion);

        // The three preferences are written before the notification is posted, so the seven-day
        // window starts at timeNow.
        if (promote) {
            preferences.edit().putString(
                    "last_promoted_version",
                    latestMDMVersion
            ).apply();

            preferences.edit().putBoolean(
                    "app_update_available",
                    true
            ).apply();

            // we remember the time we notified.
            preferences.edit().putLong(
                    "last_app_update_system_notification_time",
                    timeNow
            ).apply();

            showUpdateNotification();
        }
    }

    /**
     * Resolves the descriptor's names through ResourceUtils as string, drawable and color
     * resources before building the notification.
     */
    protected void showUpdateNotification() {
        String title = ResourceUtils.getString(this, notificationDescriptor.getTitle());
        int iconId = ResourceUtils.getResourceId(this,
                notificationDescriptor.getIcon(), "drawable");
        int colorId = ResourceUtils.getColor(this, notificationDescriptor.getBackgroundColor());

        String description = ResourceUtils.getString(this,
                notificationDescriptor.getDescription());

        NotificationCompat.Builder builder = buildNotificationBuilder(this);

        builder.setTicker(title);
        builder.setSmallIcon(iconId);
        builder.setColor(colorId);

        NotificationCompat.BigTextStyle textBuilder = new NotificationCompat.BigTextStyle();

        textBuilder.bigText(description);
        builder.setStyle(textBuilder);

        // Tapping the notification fires the install intent or its store-page fallback.
        PendingIntent installIntent = buildInstallIntent(this);

        builder.setContentTitle(title);
        builder.setContentText((CharSequence) description);

        builder.setContentIntent(installIntent);

        // Posting under a fixed id makes a later update notification replace one still on screen
        // instead of stacking.
        getNotificationManager().notify(13376,
                builder.build());
    }

    /**
     * On API 26 and up the channel is created before the builder is given its channel id, since
     * notifications there post to a channel.
     */
    protected NotificationCompat.Builder buildNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FlagUtils.createNotificationChannel(context);
        }

        NotificationCompat.Builder builder;

        builder = new NotificationCompat.Builder(context, "version.notification.channel.id");

        builder.setSmallIcon(ResourceUtils.getResourceId(context,
                notificationDescriptor.getIcon(), "drawable"));
        builder.setWhen(System.currentTimeMillis());
        // Vibration, auto-cancel and the timestamp are set here; showUpdateNotification adds the
        // title, text, colour and tap intent.
        builder.setVibrate(ClientVersionCheckService.notificationVibratePattern);
        builder.setAutoCancel(true);
        builder.setDefaults(5);
        builder.setVisibility(1);
        builder.setPriority(2);

        return builder;
    }

    /**
     * Returns true only when a pending job carries the id used in scheduleVersionCheck; a missing
     * scheduler yields false.
     */
    public static boolean isJobScheduled(Context context) {
        JobScheduler js =
                (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (js != null) {
            for (JobInfo jobInfo : js.getAllPendingJobs()) {
                if (jobInfo.getId() == 1746125867) {
                    return true;
                }
            }
        }

        return false;
    }
}
