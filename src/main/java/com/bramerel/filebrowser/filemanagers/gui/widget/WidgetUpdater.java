package com.bramerel.filebrowser.filemanagers.gui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.bramerel.filebrowser.filemanagers.ASTRO;

/**
 * Asks the app's home screen widgets to redraw, for example after the shortcuts changed.
 */
public final class WidgetUpdater {

    private WidgetUpdater() {
    }

    public static void update(Context context) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void updateAll() {
        update(ASTRO.getInstance());
    }
}
