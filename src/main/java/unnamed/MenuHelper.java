/*
 * Static wrappers for menu item action settings: show-as-action and the action view go straight to
 * the platform MenuItem, while a support-library ActionProvider is attached through
 * MenuItemCompat.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;

import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;

/**
 * Menu item settings that go through the support library.
 */
public final class MenuHelper {

    private MenuHelper() {
    }

    public static void setShowAsAction(MenuItem item, int actionEnum) {
        item.setShowAsAction(actionEnum);
    }

    public static void setActionProvider(MenuItem item, ActionProvider provider) {
        MenuItemCompat.setActionProvider(item, provider);
    }

    public static void setActionView(MenuItem item, View view) {
        item.setActionView(view);
    }
}
