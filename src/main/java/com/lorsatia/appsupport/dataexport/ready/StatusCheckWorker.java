package com.lorsatia.appsupport.dataexport.ready;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import unnamed.Intrinsics;

/**
 * Runs as the daily "export_status_check" work. It performs no check itself and always reports
 * success.
 */
public final class StatusCheckWorker extends ListenableWorker {
    private final Context context;

    public StatusCheckWorker(Context context, WorkerParameters workerParameters) {
        super(context.getApplicationContext(), workerParameters);
        Intrinsics.b(context, "context");
        Intrinsics.b(workerParameters, "workerParameters");
        this.context = context.getApplicationContext();
        Context context2 = this.context;
        Intrinsics.a(context2, "this.context");
        new NotificationHelper(context2);
    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        ListenableFuture future = CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<ListenableWorker.Result>() {
            @Override
            public Object attachCompleter(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
                // Setting the result inside attachCompleter resolves the future before startWork
                // returns.
                completer.set(ListenableWorker.Result.success());
                // The returned string serves only as a debug label for the future.
                return "StatusCheckWorker";
            }
        });
        Intrinsics.a(future, "CallbackToFutureAdapter.\u2026text, callback)\n        }");
        return future;
    }
}
