package com.bramerel.filebrowser.filemanagers.gui.widget;

import android.view.View;

import unnamed.Breadcrumb;

/**
 * A host that shows the breadcrumb bar and the list/grid switch above its file panels.
 */
public interface PanelHost {

    /**
     * The layout of the shown panel; NONE hides the switch.
     */
    void setViewMode(ViewTypeSelector.ViewType mode);

    void setViewSettingsClickListener(View.OnClickListener listener);

    void setBreadcrumbsVisible(boolean visible);

    boolean hasBreadcrumbs();

    void onBreadcrumbClicked(Breadcrumb crumb, int position);
}
