package unnamed;

import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import com.google.common.base.Strings;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.module.facebook.v2.authentication.FacebookLoginActivity;
import com.bramerel.filebrowser.filemanagers.util.ResourceStrings;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.util.List;

/**
 * The Facebook entries of the shortcut list: the sign-in template, the signed-in account, and the
 * cookies of the sign-in pages.
 */
public final class FacebookAuthHelper {

    /** Target of the sign-in template; an account's target names the user as authority. */
    public static final Uri rootUri = Uri.parse("facebook:///");

    private FacebookAuthHelper() {
        throw new UnsupportedOperationException();
    }

    /** The template that opens FacebookLoginActivity until an account is signed in. */
    public static LocationShortcut createAccountEntry() {
        LocationShortcut shortcut = new LocationShortcut(SearchConfig.SearchType.DEFAULT,
                SearchConfig.SearchType.NAV_LOCATIONS, SearchConfig.SearchType.CLOUD);
        shortcut.setComponent(FacebookLoginActivity.class);
        shortcut.setLabelName(ResourceStrings.getString(R.string.facebook));
        shortcut.setIconType(FileIcons.IconType.FACEBOOK);
        shortcut.setHomeScreenIconResId(FileIcons.IconType.IC_FACEBOOK);
        shortcut.setEditable(true);
        shortcut.setTimeStamp();
        shortcut.setType(MimeType.DIRECTORY.toString());
        shortcut.addTarget(rootUri);
        shortcut.getExtras().putBoolean("show_file_panel", true);
        shortcut.getExtras().putBoolean("signup", true);
        return shortcut;
    }

    /** The shortcut that replaces the account at logout: the sign-in template. */
    public static LocationShortcut getLocation() {
        return createAccountEntry();
    }

    /** The signed-in account of the given user (the user's name labels it). */
    public static LocationShortcut createAccount(String userName) {
        LocationShortcut shortcut = new LocationShortcut(SearchConfig.SearchType.NAV_LOCATIONS,
                SearchConfig.SearchType.CLOUD, SearchConfig.SearchType.ACCOUNT);
        shortcut.setLabelName(Strings.isNullOrEmpty(userName) ? ResourceStrings.getString(R.string.facebook) : userName);
        shortcut.setIconType(FileIcons.IconType.FACEBOOK);
        shortcut.setHomeScreenIconResId(FileIcons.IconType.IC_FACEBOOK);
        shortcut.setEditable(false);
        shortcut.setTimeStamp();
        shortcut.setType(MimeType.DIRECTORY.toString());
        shortcut.addTarget(Strings.isNullOrEmpty(userName) ? rootUri
                : new Uri.Builder().scheme("facebook").authority(userName).path("/").build());
        return shortcut;
    }

    /** The stored Facebook entry (account or template), or a new template when none is stored. */
    public static CloudAccount getAccount() {
        List<CloudAccount> accounts = ShortcutManager.getShortcutsFrom(
                DatabaseHelper.getInstance().getReadableDatabase(), SearchConfig.SearchType.CLOUD);
        for (CloudAccount account : accounts) {
            Uri target = account.getSingleTarget();
            if (target != null && UriUtils.isFacebookUri(target)) {
                return account;
            }
        }
        return createAccountEntry();
    }

    /** Forgets the session of the sign-in pages. */
    public static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
