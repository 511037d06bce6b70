package com.bramerel.filebrowser.filemanagers.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bramerel.filebrowser.filemanagers.R;
import com.lorsatia.appsupport.feedback.CategoryProvider;
import com.lorsatia.appsupport.feedback.FeedbackLauncher;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens the feedback screen (a new support request) with this app's settings: the help desk is
 * https://support.example/ unless the system property appsupport.zendesk.url names another, whose
 * app and client ids come from appsupport.zendesk.app_id / appsupport.zendesk.oauth_id (default:
 * the package name).
 */
public class SupportRequestLauncher {
    public static final String URL_PROPERTY = "appsupport.zendesk.url";
    public static final String DEFAULT_URL = "https://support.example/";

    private final Activity activity;

    public SupportRequestLauncher(Activity activity) {
        this.activity = activity;
    }

    public void launch() {
        String packageName = activity.getPackageName();
        FeedbackLauncher.INSTANCE.launch(activity,
                activity.getString(R.string.app_name) + " feedback",
                packageName,
                appVersion(),
                System.getProperty(URL_PROPERTY, DEFAULT_URL),
                System.getProperty("appsupport.zendesk.app_id", packageName),
                System.getProperty("appsupport.zendesk.oauth_id", packageName),
                com.lorsatia.appsupport.R.style.Feedback_Default_Theme,
                new Categories(),
                null,
                null);
    }

    /** The version name; the version code when the package has none. */
    private String appVersion() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return info.versionName != null ? info.versionName : String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** Ticket categories: the key goes into the ticket's subject tag, the label into the spinner. */
    static final class Categories extends CategoryProvider {
        @Override
        public Map<String, String> getCategories() {
            Map<String, String> categories = new LinkedHashMap<>();
            categories.put("bug", "Report a problem");
            categories.put("feature", "Suggest a feature");
            categories.put("question", "Ask a question");
            categories.put("other", "Something else");
            return categories;
        }

        @Override
        public String getEmptyLabel() {
            return "Choose a category";
        }
    }
}
