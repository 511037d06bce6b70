/*
 * Contract for a panel's display settings: file-detail, extension, hidden-file and thumbnail
 * flags, icon size and layout type, together with the sort settings from ISort and a JSON form.
 */
package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import com.bramerel.filebrowser.filemanagers.gui.ISort;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings.IconSize;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings.ViewType;

public interface IPanelViewOptions extends ISort {
	boolean getShowFileDetails();

	boolean getShowFileExtensions();

	boolean getShowHiddenFiles();

	boolean getShowThumbnails();

	String getViewOptionsAsJSON();

	IconSize getViewSize();

	ViewType getViewType();

	/**
	 * Setters return the options object, which lets callers chain several changes.
	 */
	IPanelViewOptions setShowFileDetails(boolean showDetails);

	IPanelViewOptions setShowFileExtensions(boolean show);

	IPanelViewOptions setShowHiddenFiles(boolean show);

	IPanelViewOptions setShowThumbnails(boolean showThumbs);

	IPanelViewOptions setViewSize(IconSize size);

	IPanelViewOptions setViewType(ViewType type);
}
