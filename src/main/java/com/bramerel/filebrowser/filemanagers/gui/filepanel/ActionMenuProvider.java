/*
 * Action provider with no action view and no submenu entries: it clears any submenu it is given,
 * reports itself enabled, leaves the default action to the base class and consumes no item clicks.
 */
package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import unnamed.BaseActionProvider;
import unnamed.Logs;

public class ActionMenuProvider extends BaseActionProvider implements MenuItem.OnMenuItemClickListener
{
    /**
     * Creates a new instance.
     */
    public ActionMenuProvider(Context context, FileMenuFragment fpf)
    {
        super(context);
        Logs.verbose(this, "constructor");
    }

    @Override
    public void prepareSubMenu(SubMenu subMenu)
    {
        Logs.verbose(this, "onPrepareSubMenu");
        subMenu.clear();
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @Override
    public View createActionView()
    {
        Logs.verbose(this, "onCreateActionView");
        // Returning null supplies no custom action view.
        return null;
    }

    @Override
    public boolean performDefaultAction()
    {
        Logs.verbose(this, "onPerfromDefaultAction");

        return super.performDefaultAction();

    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        Logs.verbose(this, "onMenuItemClick item:", item.getTitle());
        // Returning false leaves the click for other handlers.
        return false;
    }
}
