package com.bramerel.filebrowser.filemanagers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.work.Configuration;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.preference.EnumPreferences;

import java.lang.ref.WeakReference;

import unnamed.BaseActivity2;
import unnamed.DeviceIdentity;

/**
 * The application. Holds the process-wide instance, a main-thread handler and the activity in the
 * foreground, which it follows through the activity lifecycle callbacks. It hands WorkManager its
 * configuration, so that WorkManager initialises itself on its first use.
 */
public class ASTRO extends Application implements Application.ActivityLifecycleCallbacks, Configuration.Provider {

    private static ASTRO instance;

    /**
     * Main screens created and not yet destroyed.
     */
    private static int mainScreens;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<BaseActivity2> currentActivity = new WeakReference<>(null);

    public ASTRO() {
        instance = this;
    }

    public static ASTRO getInstance() {
        return instance;
    }

    public static ASTRO j() {
        return instance;
    }

    public static ASTRO get() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * True while a main screen is alive behind the caller: LauncherActivity then leaves its intent
     * in the "firststart" preferences for MainActivity2.getLaunchIntent instead of starting another.
     */
    public static boolean isStartupPending() {
        return mainScreens > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        // Starts the consent loading that LauncherActivity and the consent job wait for.
        DeviceIdentity.initialize(this);
    }

    /**
     * The resumed BaseActivity2, absent while none is in the foreground.
     */
    public Optional<BaseActivity2> getCurrentActivity() {
        return Optional.fromNullable(currentActivity.get());
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @Override
    public EnumPreferences getSharedPreferences(String name, int mode) {
        return new EnumPreferences(super.getSharedPreferences(name, mode));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof MainActivity2) {
            mainScreens++;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof BaseActivity2) {
            currentActivity = new WeakReference<>((BaseActivity2) activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof MainActivity2) {
            mainScreens--;
        }
    }
}
