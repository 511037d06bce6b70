/*
 * Each WorkManager run builds its own NotificationHelper from the application context when the
 * worker is constructed. startWork returns a future at once and completes it from a separate
 * thread after the status request finishes. Whether anything is marked or shown is decided only by
 * the helper; the worker only turns the fetched state into a ready flag and a work result.
 */
package com.lorsatia.appsupport.dataexport.ready;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import unnamed.ExportDataSource;
import unnamed.ExportProgress;

/**
 * Runs as the daily "export_status_check" work: asks the export server for the status and lets
 * the helper mark a ready export and notify; a failed request is retried later.
 */
public final class StatusCheckWorker extends ListenableWorker {
    private final Context context;
    private final NotificationHelper helper;

    public StatusCheckWorker(Context context, WorkerParameters workerParameters) {
        // The application context is passed up and kept, so the worker holds no shorter-lived
        // context.
        super(context.getApplicationContext(), workerParameters);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(workerParameters, "workerParameters");
        this.context = context.getApplicationContext();
        Context context2 = this.context;
        Intrinsics.checkNotNullExpressionValue(context2, "this.context");
        this.helper = new NotificationHelper(context2);
    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        ListenableFuture future = CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<ListenableWorker.Result>() {
            @Override
            public Object attachCompleter(final CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
                // startWork runs on the main thread, so the request goes on a thread of its own.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ExportProgress progress = new ExportDataSource(context).fetchStatus();
                            // Only state 2 is passed as ready; any other state reaches the helper
                            // as false and changes nothing.
                            helper.handleStatusUpdate(progress.getState() == 2, "status_update_worker");
                            // Success is reported even when the export is not ready yet; the
                            // periodic schedule runs the check again next day.
                            completer.set(ListenableWorker.Result.success());
                        } catch (IOException e) {
                            // Retry makes WorkManager rerun this attempt after a backoff instead
                            // of waiting for the next period.
                            completer.set(ListenableWorker.Result.retry());
                        }
                    }
                }).start();
                // The returned value only labels the future in its toString output.
                return "StatusCheckWorker";
            }
        });
        Intrinsics.checkNotNullExpressionValue(future, "CallbackToFutureAdapter.\u2026text, callback)\n        }");
        return future;
    }
}
