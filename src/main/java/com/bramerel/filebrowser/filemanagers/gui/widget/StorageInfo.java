/*
 * Runs a background total-storage job over the storage root uris and broadcasts ACTION when it
 * ends; receivers register with the filter from createFilter. On success the intent carries the
 * total and available amounts as extras, and on failure it carries neither.
 */
package com.bramerel.filebrowser.filemanagers.gui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import unnamed.BroadcastHelper;
import unnamed.TotalStorageJob;

/**
 * Measures the storage again and broadcasts the totals when done.
 */
public final class StorageInfo {

    public static final String ACTION = "com.bramerel.filebrowser.filemanagers.STORAGE_INFO";

    private StorageInfo() {
    }

    public static void show(final Context context) {
        new BackgroundTask<TotalStorageJob.StorageResult>(context, TotalStorageJob.paramsFor(FileUtils.getStorageRootUris())) {
            @Override
            protected void onResult(TotalStorageJob.StorageResult result) {
                Intent intent = new Intent(ACTION);
                intent.putExtra("storage.total", result.getTotal());
                intent.putExtra("storage.available", result.getAvailable());
                BroadcastHelper.sendBroadcast(context, intent);
            }

            @Override
            protected boolean onError(Exception e) {
                // An intent without the storage extras tells receivers that the measurement
                // failed; returning true marks the error as handled, so no plugin handler or job
                // callback gets it.
                BroadcastHelper.sendBroadcast(context, new Intent(ACTION));
                return true;
            }
        }.start();
    }

    public static IntentFilter createFilter() {
        return new IntentFilter(ACTION);
    }
}
