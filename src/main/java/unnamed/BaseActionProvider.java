/*
 * Maps the callbacks of ActionProvider onto abstract methods. onCreateActionView goes to
 * createActionView, onPrepareSubMenu to prepareSubMenu, and isVisible to isEnabled. hasSubMenu is
 * always true.
 */
package unnamed;

import android.content.Context;
import android.view.SubMenu;
import android.view.View;

import androidx.core.view.ActionProvider;

/**
 * An action provider with a submenu; subclasses fill it in {@link #prepareSubMenu}.
 */
public abstract class BaseActionProvider extends ActionProvider {

    public BaseActionProvider(Context context) {
        super(context);
    }

    public abstract void prepareSubMenu(SubMenu subMenu);

    public abstract boolean isEnabled();

    public abstract View createActionView();

    public boolean performDefaultAction() {
        // This calls the superclass directly, because this class's onPerformDefaultAction calls
        // back into performDefaultAction. Calling that override here would loop.
        return super.onPerformDefaultAction();
    }

    @Override
    public View onCreateActionView() {
        return createActionView();
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        prepareSubMenu(subMenu);
    }

    @Override
    public boolean isVisible() {
        return isEnabled();
    }

    @Override
    public boolean onPerformDefaultAction() {
        return performDefaultAction();
    }
}
