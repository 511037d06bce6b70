/*
 * Helpers that turn a cloud account or shortcut into the breadcrumb list shown above a file
 * listing, open the folder behind a tapped breadcrumb, and pick a storage icon for a URI scheme.
 * getBreadcrumbItems2 builds a title crumb and one crumb per path segment, then marks the first
 * crumb with an icon. Each segment crumb's URI comes from cutPath, which shortens the account's
 * target to end at that segment. Icons are resolved through getStorageIconResId against two
 * parallel resource arrays.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;

import com.google.common.base.Strings;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BreadcrumbUtils {
    private static final String TAG = "BreadcrumbUtils";

    /*
    * Get an icon resource for a mounted storage
    * */
    public static int getStorageIconResId(Context context, String scheme) {
        // A null scheme and "file" both map straight to the SD card icon, without reading the
        // resources.
        if (scheme == null || "file".equals(scheme)) {
            return R.drawable.ic_sd_card;
        }

        final String[] schemes =
                context.getResources().getStringArray(R.array.storage_schemes);
        TypedArray resIds =
                context.getResources().obtainTypedArray(R.array.storage_icons);
        int resId = R.drawable.ic_sd_card;
        try {
            int size = schemes.length;
            // The schemes array and the icons typed array are parallel, so index i in one matches
            // index i in the other. Every entry is checked, so when a scheme appears twice the
            // last match wins. With no match, the SD card default is returned.
            for (int i = 0; i < size; i++) {
                if (scheme.equals(schemes[i])) {
                    resId = resIds.getResourceId(i, R.drawable.ic_sd_card);
                }
            }
        } finally {
            // The typed array is recycled in the finally block, so it is released even if a lookup
            // throws.
            resIds.recycle();
        }
        return resId;
    }


    /*
    * Get a list of breadcrumbs for the given shortcut
    * */
    public static List<Breadcrumb> getBreadcrumbItems2(CloudAccount account, String optPath) {
        Logs.v(TAG, String.format(Locale.CANADA, "--> getBreadcrumbItems(Shortcut: %s, optPath: %s)",
                (account == null) ? "" : account.toString(), optPath));
        List<Breadcrumb> breadcrumbs = new ArrayList<>();
        if (account == null) {
            // With no account, the list holds a single crumb that has only the SD card icon and no
            // label or URI.
            breadcrumbs.add(new Breadcrumb(R.drawable.ic_sd_card));
        } else {
            String panelTitle = Strings.nullToEmpty(account.getPanelTitle());
            Uri target = account.getSingleTarget();
            if (account.hasCategory(SearchConfig.SearchType.LOCATION) && target != null) {
                if (target.getScheme().equals("dropbox") || target.getScheme().equals("onedrive")) {
                    // String.replace swaps every occurrence of the first letter. Each of these two
                    // schemes contains that letter once, so "dropbox" becomes "Dropbox" and
                    // "onedrive" becomes "Onedrive".
                    panelTitle = target.getScheme().replace(target.getScheme().charAt(0), Character.toTitleCase(target.getScheme().charAt(0)));
                } else {
                    if (!Strings.isNullOrEmpty(target.getAuthority()) && !panelTitle.contains(target.getAuthority())) {
                        // When the title does not mention the target's authority, the "account"
                        // query parameter is used as the title instead. If that parameter is
                        // missing, the title becomes null and no title crumb is added.
                        panelTitle = target.getQueryParameter("account");
                    }
                }
            }

            if (!Strings.isNullOrEmpty(panelTitle)) {
                breadcrumbs.add(new Breadcrumb(panelTitle, target));
            }

            if (account.hasCategory(SearchConfig.SearchType.LOCATION)) {
                List<String> pathSegments = new ArrayList<>();

                if (optPath != null) {
                    // Splitting a path that starts with "/" gives an empty first element. For
                    // example, "/a/b" becomes ["", "a", "b"]. The empty element is skipped below,
                    // but it still counts toward the indexes and the size passed to cutPath.
                    String[] parts = optPath.split("/");
                    pathSegments = Arrays.asList(parts);
                } else if (account.getSingleTarget() != null) {
                    pathSegments = account.getSingleTarget().getPathSegments();
                }

                for (int i = 0; i < pathSegments.size(); i++) {
                    String label;
                    if (!Strings.isNullOrEmpty(pathSegments.get(i))) {
                        label = pathSegments.get(i);
                        Breadcrumb breadcrumb =
                                new Breadcrumb(label, target == null ? null : cutPath(target, i, pathSegments.size())
                                );

                        Logs.v(TAG, String.format(Locale.CANADA, "--- Adding breadcrumb: %s", breadcrumb.toString()));
                        breadcrumbs.add(breadcrumb);
                    }
                }

                if (breadcrumbs.size() > 0) {
                    SharedPreferences prefs = ASTRO.getAppContext().getSharedPreferences("firststart", Context.MODE_PRIVATE);
                    String usbDevicePath;
                    usbDevicePath = prefs.getString("usb.device.path", "");
                    int resId;

                    // Sets the first crumb's icon: the USB icon when the account URI contains the
                    // USB device path saved in the "firststart" preferences, and otherwise the
                    // icon for the target's scheme.
                    if (!usbDevicePath.isEmpty() && account.getUri().toString().contains(usbDevicePath)) {
                        resId = getStorageIconResId(ASTRO.getAppContext(), "usb");
                    } else {
                        resId = getStorageIconResId(ASTRO.getAppContext(), target == null ? null : target.getScheme());
                    }
                    breadcrumbs.get(0).setIconResId(resId);
                } else {
                    // When neither a title nor any segment produced a crumb, a single icon-only
                    // crumb is added that points at the target.
                    breadcrumbs.add(new Breadcrumb(getStorageIconResId(ASTRO.getAppContext(), target == null ? null : target.getScheme()), target));

                }
            } else { // not search type location
                // Outside a location, the account's label is used only when no title crumb was
                // added and a target exists. If there is still no crumb, the list is returned
                // empty.
                if (breadcrumbs.size() == 0) {
                    String label = account.getLabelName();
                    if (target != null && !Strings.isNullOrEmpty(label)) {
                        breadcrumbs.add(new Breadcrumb(label, target));
                    }
                }

                if (breadcrumbs.size() > 0) {
                    Breadcrumb icon = breadcrumbs.get(0);

                    icon.setIconResId(R.drawable.ic_search);
                }
            }
        }
        Logs.v(TAG, String.format(Locale.CANADA, "<-- getBreadcrumbItems(Breadcrumbs size: %d", breadcrumbs.size()));
        return breadcrumbs;
    }


    /**
     * Open a folder represented by the given breadcrumb
     * @param crumb The crumb to follow
     */
    public static void openBreadcrumb(BaseActivity activity, Breadcrumb crumb, int position) {
        final Uri uri = crumb.getUri();

        // The crumb's URI becomes the only target of a read-only directory shortcut, which is
        // timestamped and then followed from the given activity.
        final LocationShortcut location = new LocationShortcut();

        location.addTarget(uri);

        location.setType(MimeType.DIRECTORY.toString());
        location.setEditable(false);

        location.setTimeStamp();
        location.follow(activity,null);
    }

    private static Uri cutPath(Uri uri, int position, int pathLength) {
        Logs.v(TAG, String.format(Locale.CANADA, "--> cut(crumb: %s, position: %d, path length: %d", uri, position, pathLength));
        Uri.Builder builder = uri.buildUpon();
        // The path is reset to the root before segments are appended, so a negative position
        // returns the URI with path "/".
        builder.path("/");
        if (position >= 0) {
            List<String> pathSegments = uri.getPathSegments();
            // Keeps the target's segments minus the trailing ones after this crumb. For example, a
            // target /a/b/c with pathLength 3 and position 0 gives count 3 - (3 - 1) = 1, which
            // yields /a. The loop also stops at the number of segments the target has.
            int count = pathSegments.size() - (pathLength - (position + 1));

            int i = 0;
            while (i < count && i < pathSegments.size()) {
                builder.appendPath(pathSegments.get(i));
                ++i;
            }
        }
        Uri result = builder.build();
        Logs.v(TAG, String.format(Locale.CANADA, "<-- cut(%s)", result));
        return result;
    }

}
