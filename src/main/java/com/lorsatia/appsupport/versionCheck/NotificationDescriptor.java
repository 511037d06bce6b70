/*
 * Carries the resource names for a version notification's title, description, colour and icon, and
 * converts them to and from a PersistableBundle. This lets them travel in job extras from
 * scheduleVersionCheck to onStartJob.
 */
package com.lorsatia.appsupport.versionCheck;

import android.os.PersistableBundle;

public class NotificationDescriptor {
    private String title;
    private String description;
    private String backgroundColor;
    private String icon;

    public NotificationDescriptor(String title, String description,
                                  String backgroundColor, String icon) {
        this.title = title;
        this.description = description;
        this.backgroundColor = backgroundColor;
        this.icon = icon;
    }

    String getBackgroundColor() {
        return backgroundColor;
    }

    String getIcon() {
        return icon;
    }

    String getDescription() {
        return description;
    }

    String getTitle() {
        return title;
    }

    /**
     * These keys must match those read by the bundle constructor, or the fields come back null.
     */
    public PersistableBundle toBundle() {
        PersistableBundle bundle = new PersistableBundle();

        bundle.putString("new_version_title_name", title);
        bundle.putString("new_version_description_name", description);
        bundle.putString("background_color_name", backgroundColor);
        bundle.putString("default_notification_icon_name", icon);

        return bundle;
    }

    /**
     * A null bundle leaves all four fields null instead of failing, and a missing key likewise
     * gives null.
     */
    public NotificationDescriptor(PersistableBundle parameters) {
        if (parameters != null) {
            this.title = parameters.getString("new_version_title_name");
            this.description = parameters.getString("new_version_description_name");
            this.backgroundColor = parameters.getString("background_color_name");
            this.icon = parameters.getString("default_notification_icon_name");
        }
    }
}
