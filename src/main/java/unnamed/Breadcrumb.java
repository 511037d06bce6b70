package unnamed;

import android.net.Uri;

/**
 * One step of the breadcrumb bar: a label or an icon (or both) and the location it opens.
 */
public class Breadcrumb {

    private final String label;
    private final Uri uri;
    private int iconResId;

    public Breadcrumb(int iconResId) {
        this(iconResId, null);
    }

    public Breadcrumb(int iconResId, Uri uri) {
        this.label = null;
        this.uri = uri;
        this.iconResId = iconResId;
    }

    public Breadcrumb(String label, Uri uri) {
        this.label = label;
        this.uri = uri;
    }

    public String getLabel() {
        return label;
    }

    public Uri getUri() {
        return uri;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    @Override
    public String toString() {
        return "Breadcrumb[" + label + ", " + uri + ", icon " + iconResId + "]";
    }
}
