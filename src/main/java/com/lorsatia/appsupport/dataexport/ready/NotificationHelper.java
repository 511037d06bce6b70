/*
 * Tracks one data export until it is ready and shows that to the user. startStatusTracking calls
 * resetExport with the current time and schedules a daily, network-bound status check. A push or
 * that check calls handleStatusUpdate, which, for an export still neither ready nor seen, flags it
 * exported, stops the check and posts a notification that opens DataExportActivity. The UI side
 * then asks isPendingExport, records its dialog with clearStatus and dismisses with
 * acknowledgeExport, all keyed by the latest export id in ExportStore. Notification id, channel
 * and icons come from optional manifest meta-data, with built-in defaults.
 */
package com.lorsatia.appsupport.dataexport.ready;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.lorsatia.appsupport.R;
import com.lorsatia.appsupport.dataexport.DataExportActivity;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.ExportStore;
import kotlin.jvm.internal.Intrinsics;
import unnamed.PersistedExportState;
import unnamed.SingletonHolder;

public final class NotificationHelper {
    private final Context context;
    private final String defaultChannelDescription;
    private final String defaultChannelId;
    private final String defaultChannelName;
    private final NotificationManager notificationManager;
    /**
     * Resolved once in the constructor; its id is used both to post and to cancel, so both address
     * the same notification.
     */
    private final NotificationData notificationData;
    private final ExportStore statusStore;

    static {
        new Companion(null);
    }

    /**
     * Resolved notification settings: id and channel id are real values, while the two icons stay
     * drawable resource ids.
     */
    private static final class NotificationData {
        private final int id;
        private final String channelId;
        private final int smallIcon;
        private final int largeIcon;

        public NotificationData(int id, String channelId, int smallIcon, int largeIcon) {
            Intrinsics.checkNotNullParameter(channelId, "channelId");
            this.id = id;
            this.channelId = channelId;
            this.smallIcon = smallIcon;
            this.largeIcon = largeIcon;
        }

        public final String getChannelId() {
            return this.channelId;
        }

        public final int getId() {
            return this.id;
        }

        public final int getLargeIcon() {
            return this.largeIcon;
        }

        public final int getSmallIcon() {
            return this.smallIcon;
        }

        /**
         * Expects four resource ids in order: an integer id, a channel-id string, then small and
         * large icon drawables; only the first two are resolved here.
         */
        public NotificationData(Resources resources, int[] array) {
            this(resources.getInteger(array[0]), resources.getString(array[1]), array[2], array[3]);
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof NotificationData) {
                    NotificationData notificationData = (NotificationData) obj;
                    if (this.id != notificationData.id || !Intrinsics.areEqual(this.channelId, notificationData.channelId) || this.smallIcon != notificationData.smallIcon || this.largeIcon != notificationData.largeIcon) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int i = Integer.hashCode(this.id) * 31;
            String str = this.channelId;
            return ((i + (str != null ? str.hashCode() : 0)) * 31 + Integer.hashCode(this.smallIcon)) * 31 + Integer.hashCode(this.largeIcon);
        }

        @Override
        public String toString() {
            return "NotificationData(id=" + this.id + ", channelId=" + this.channelId + ", smallIcon=" + this.smallIcon + ", largeIcon=" + this.largeIcon + ")";
        }
    }

    /**
     * The application context is kept, so the helper can outlive the receiver or worker that
     * created it.
     */
    public NotificationHelper(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SingletonHolder singletonHolder = ExportStore.Companion;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        this.statusStore = (ExportStore) singletonHolder.getInstance(applicationContext);
        this.notificationManager = ContextCompat.getSystemService(context.getApplicationContext(), NotificationManager.class);
        this.context = context.getApplicationContext();
        Context context2 = this.context;
        Intrinsics.checkNotNullExpressionValue(context2, "this.context");
        Resources resources = context2.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "this.context.resources");
        Context context3 = this.context;
        Intrinsics.checkNotNullExpressionValue(context3, "this.context");
        PackageManager packageManager = context3.getPackageManager();
        Context context4 = this.context;
        Intrinsics.checkNotNullExpressionValue(context4, "this.context");
        Bundle bundle;
        try {
            // 128 is PackageManager.GET_META_DATA; without it metaData is not filled and the
            // defaults would always be used.
            bundle = packageManager.getApplicationInfo(context4.getPackageName(), 128).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is rethrown unchecked, so construction fails instead of going
            // on without settings.
            throw sneakyThrow(e);
        }
        int[] resourceIds = null;
        if (bundle != null) {
            Integer valueOf = Integer.valueOf(bundle.getInt("com.lorsatia.appsupport.dataexport.NOTIFICATION"));
            // getInt returns 0 for an absent key, and 0 is never a valid resource id, so zero
            // means no override.
            if (valueOf.intValue() == 0) {
                valueOf = null;
            }
            if (valueOf != null) {
                int intValue = valueOf.intValue();
                Context context5 = this.context;
                Intrinsics.checkNotNullExpressionValue(context5, "this.context");
                TypedArray obtainTypedArray = context5.getResources().obtainTypedArray(intValue);
                if (obtainTypedArray != null) {
                    try {
                        // Each slot falls back to its own default, so a configured array with only
                        // two entries still gets the default icons for slots 2 and 3.
                        resourceIds = new int[]{obtainTypedArray.getResourceId(0, R.integer.as_de_notification_default_id), obtainTypedArray.getResourceId(1, R.string.as_de_notification_default_channel_id), obtainTypedArray.getResourceId(2, R.drawable.ic_storage_black_24dp), obtainTypedArray.getResourceId(3, R.drawable.ic_storage_black_24dp)};
                    } finally {
                        // recycle runs in finally, so the TypedArray is released even if reading
                        // it throws.
                        obtainTypedArray.recycle();
                    }
                }
            }
        }
        // Reached when there is no meta-data, no key, or obtainTypedArray returned null.
        if (resourceIds == null) {
            resourceIds = new int[]{R.integer.as_de_notification_default_id, R.string.as_de_notification_default_channel_id, R.drawable.ic_storage_black_24dp, R.drawable.ic_storage_black_24dp};
        }
        this.notificationData = new NotificationData(resources, resourceIds);
        // The default channel is kept apart because it is the one created when the configured
        // channel does not exist.
        this.defaultChannelId = context.getString(R.string.as_de_notification_default_channel_id);
        this.defaultChannelName = context.getString(R.string.as_de_notification_default_channel_name);
        this.defaultChannelDescription = context.getString(R.string.as_de_notification_default_channel_description);
    }

    private final void cancelNotification() {
        NotificationManagerCompat.from(this.context).cancel(this.notificationData.getId());
    }

    /**
     * On API 26+ the configured channel is used only if it already exists; otherwise the default
     * channel is created and its id returned. Below 26 the default id is only handed to the
     * builder. With a null manager the default id is still returned, though no channel was
     * created.
     */
    private final String ensureNotificationChannel() {
        String str;
        if (Build.VERSION.SDK_INT >= 26) {
            str = this.notificationData.getChannelId();
            if (!channelExists(str)) {
                // 3 is NotificationManager.IMPORTANCE_DEFAULT.
                NotificationChannel notificationChannel = new NotificationChannel(this.defaultChannelId, this.defaultChannelName, 3);
                notificationChannel.setDescription(this.defaultChannelDescription);
                NotificationManager notificationManager = this.notificationManager;
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                str = this.defaultChannelId;
            }
        } else {
            str = this.defaultChannelId;
        }
        return str;
    }

    private final Long getStoredTimestamp() {
        return this.statusStore.latestExportId();
    }

    /**
     * Returns the latest export id only while that export is ready and not yet seen; otherwise
     * null.
     */
    private final Long getActiveTimestamp() {
        Long storedTimestamp = getStoredTimestamp();
        if (storedTimestamp == null) {
            return null;
        }
        long longValue = storedTimestamp.longValue();
        PersistedExportState loadExport = this.statusStore.loadExport(longValue);
        boolean isReady = loadExport.isReady();
        boolean isSeen = loadExport.isSeen();
        if (isReady && !isSeen) {
            return Long.valueOf(longValue);
        }
        return null;
    }

    /**
     * Acts only when a latest export exists and is neither ready nor seen; it then records it as
     * exported, cancels the daily check and posts the notification, in that order.
     */
    private final void onExportReady() {
        Long storedTimestamp = getStoredTimestamp();
        if (storedTimestamp != null) {
            long longValue = storedTimestamp.longValue();
            PersistedExportState loadExport = this.statusStore.loadExport(longValue);
            if (!loadExport.isReady()) {
                if (!loadExport.isSeen()) {
                    this.statusStore.setExported(longValue, true);
                    cancelStatusCheck();
                    showNotification();
                }
            }
        }
    }

    private final void showNotification() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this.context);
        int id = this.notificationData.getId();
        String ensureNotificationChannel = ensureNotificationChannel();
        Intrinsics.checkNotNullExpressionValue(ensureNotificationChannel, "ensureNotificationChannel()");
        notificationManagerCompat.notify(id, buildNotification(ensureNotificationChannel));
    }

    /**
     * Enqueued under a unique name with KEEP, so calling again while a check is scheduled leaves
     * the existing schedule and its timing as they are; each run needs a connected network.
     */
    private final void schedulePeriodicCheck() {
        Constraints build = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        Intrinsics.checkNotNullExpressionValue(build, "Constraints.Builder()\n  \u2026TED)\n            .build()");
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(StatusCheckWorker.class, 1L, TimeUnit.DAYS).setConstraints(build).build();
        Intrinsics.checkNotNullExpressionValue(request, "PeriodicWorkRequestBuild\u2026ints(constraints).build()");
        WorkManager.getInstance(this.context).enqueueUniquePeriodicWork("export_status_check", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * A false flag does nothing, so only a positive report changes any state.
     */
    public final void handleStatusUpdate(boolean ready, String origin) {
        Intrinsics.checkNotNullParameter(origin, "origin");
        if (ready) {
            onExportReady();
        }
    }

    /**
     * Records that the ready dialog was shown for the latest export, which makes isPendingExport
     * return false for it.
     */
    public final void clearStatus() {
        Long storedTimestamp = getStoredTimestamp();
        if (storedTimestamp != null) {
            this.statusStore.markReadyDialogShown(storedTimestamp.longValue());
        }
    }

    /**
     * The current time in milliseconds becomes the id passed to resetExport; only then is the
     * daily check scheduled.
     */
    public final void startStatusTracking() {
        storeTimestamp(System.currentTimeMillis());
        schedulePeriodicCheck();
    }

    /**
     * True only when the latest export is ready, unseen and its ready dialog has not been shown;
     * false when no export is stored.
     */
    public final boolean isPendingExport() {
        boolean z = false;
        Long activeTimestamp = getActiveTimestamp();
        if (activeTimestamp != null) {
            z = true ^ this.statusStore.isReadyDialogShown(activeTimestamp.longValue());
        }
        return z;
    }

    /**
     * Uses the same unique name as schedulePeriodicCheck; when nothing is scheduled this has no
     * effect.
     */
    public final void cancelStatusCheck() {
        WorkManager.getInstance(this.context).cancelUniqueWork("export_status_check");
    }

    /**
     * Marks the latest export hidden and removes its notification; with no stored export it does
     * neither.
     */
    public final void acknowledgeExport() {
        Long storedTimestamp = getStoredTimestamp();
        if (storedTimestamp != null) {
            this.statusStore.setHidden(storedTimestamp.longValue(), true);
            cancelNotification();
        }
    }

    /**
     * Any exception from the lookup, or a null manager, yields false, which sends the caller to
     * the default channel.
     */
    private final boolean channelExists(String channelId) {
        try {
            NotificationManager notificationManager = this.notificationManager;
            if ((notificationManager != null ? notificationManager.getNotificationChannel(channelId) : null) != null) {
                return true;
            }
        } catch (Exception unused) {
            // a failed lookup counts as a missing channel
        }
        return false;
    }

    private final void storeTimestamp(long timestamp) {
        this.statusStore.resetExport(timestamp);
    }

    private final Notification buildNotification(String channelId) {
        // FLAG_IMMUTABLE exists only from API 23 (M), so older versions pass no flags.
        PendingIntent activity = PendingIntent.getActivity(this.context, 0, new Intent(this.context, DataExportActivity.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Context context = this.context;
        Intrinsics.checkNotNullExpressionValue(context, "context");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
        builder.setSmallIcon(this.notificationData.getSmallIcon());
        Context context2 = this.context;
        Intrinsics.checkNotNullExpressionValue(context2, "context");
        builder.setLargeIcon(BitmapFactory.decodeResource(context2.getResources(), this.notificationData.getLargeIcon()));
        builder.setContentTitle(this.context.getString(R.string.as_de_notification_title));
        CharSequence string = this.context.getString(R.string.as_de_notification_content);
        builder.setContentText(string);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        // The same text in BigTextStyle lets the expanded notification show the full message the
        // collapsed line may cut off.
        style.bigText(this.context.getString(R.string.as_de_notification_content));
        builder.setStyle(style);
        // 0 is NotificationCompat.PRIORITY_DEFAULT, which stands in for channel importance before
        // API 26.
        builder.setPriority(0);
        builder.setContentIntent(activity);
        // Auto-cancel removes the notification when the user taps it.
        builder.setAutoCancel(true);
        return builder.build();
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original checked exception propagates as
        // is; the RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
