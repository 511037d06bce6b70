/*
 * Holds one panel's view settings (layout type, icon size, visibility toggles and sort order)
 * behind IPanelViewOptions. PACKER converts them to and from a JsonObject under fixed keys. The
 * constructor seeds layout, icon size and several flags from global preferences, and unpack uses a
 * freshly constructed instance's values as fallbacks. getDefaultDirOptions additionally applies
 * the preference-based directory-first flag, the view type for locations or shortcuts, and the
 * sort chosen in settings. Setters return the same instance so calls can be chained.
 */
package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import com.bramerel.filebrowser.filemanagers.gui.ISort;
import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.json.JsonMapper;
import com.bramerel.filebrowser.filemanagers.json.JsonObject;
import com.bramerel.filebrowser.filemanagers.json.JsonPacker;
import com.bramerel.filebrowser.filemanagers.json.JsonSerializable;
import com.bramerel.filebrowser.filemanagers.preference.EnumPreferences;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings.IconSize;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings.ViewType;

/**
 * <p>
 * Directory options serializer.
 * </p>
 */
public class DirOptions implements IPanelViewOptions, JsonSerializable {

	/**
	 * pack and unpack use the same ten keys. showSelectionBar is stored here even though no getter
	 * exposes it.
	 */
	public static final JsonPacker<DirOptions> PACKER = new JsonPacker<DirOptions>() {

		@Override
		public JsonObject pack(final DirOptions value) {
			final JsonObject json = new JsonObject();
			json.putEnum("view", value.getViewType());
			json.putEnum("viewSize", value.getViewSize());
			json.put("showThumbnails", Boolean.valueOf(value.showThumbnails));
			json.put("showDirFirst", Boolean.valueOf(value.showDirFirst));
			json.put("showFileDetails", Boolean.valueOf(value.showFileDetails));
			json.put("showFileExtensions", Boolean.valueOf(value.showFileExtensions));
			json.put("showHiddenFiles", Boolean.valueOf(value.showHiddenFiles));
			json.put("showSelectionBar", Boolean.valueOf(value.showSelectionBar));
			json.putEnum("sortType", value.getSortType());
			json.putEnum("sortDir", value.getSortDirection());
			return json;
		}

		@Override
		public DirOptions unpack(final JsonObject json) {
			final DirOptions dirOptions = new DirOptions();
			// Every read falls back to the value the constructor set, so JSON lacking a key keeps
			// the preference-based or field default.
			dirOptions.view = (ViewType) json.getEnum("view", dirOptions.view);
			dirOptions.viewSize = (IconSize) json.getEnum("viewSize", dirOptions.viewSize);
			dirOptions.showThumbnails = json.getBoolean("showThumbnails", dirOptions.showThumbnails);
			dirOptions.showDirFirst = json.getBoolean("showDirFirst", dirOptions.showDirFirst);
			dirOptions.showFileDetails = json.getBoolean("showFileDetails", dirOptions.showFileDetails);
			dirOptions.showFileExtensions = json.getBoolean("showFileExtensions", dirOptions.showFileExtensions);
			dirOptions.showHiddenFiles = json.getBoolean("showHiddenFiles", dirOptions.showHiddenFiles);
			dirOptions.showSelectionBar = json.getBoolean("showSelectionBar", dirOptions.showSelectionBar);
			dirOptions.sortType = (SortType) json.getEnum("sortType", dirOptions.sortType);
			dirOptions.sortDirection = (SortDirection) json.getEnum("sortDir", dirOptions.sortDirection);
			return dirOptions;
		}
	};

	public static IPanelViewOptions createFromJSON(final String jsonStr) throws JsonException {
		// A null string yields null instead of a parse error. A malformed string raises
		// JsonException, and the result is cast to DirOptions.
		if (jsonStr == null) {
			return null;
		}

		return (DirOptions) JsonMapper.fromJson(jsonStr);
	}

	// return the default directory options
	public static DirOptions getDefaultDirOptions(final EnumPreferences prefs, final boolean usingLocations) {
		// The constructor has already read global preferences; the lines below re-read them and
		// also set the directory-first flag, which the constructor leaves false.
		final DirOptions options = new DirOptions();

		options.showFileDetails = prefs.getBoolean("file_details_pref", true);
		options.showFileExtensions = prefs.getBoolean("file_extensions_pref", true);
		options.showHiddenFiles = prefs.getBoolean("hidden_files_pref", false);
		options.showThumbnails = prefs.getBoolean("thumbnails_pref", true);
		options.showDirFirst = prefs.getBoolean("list_directories_first_key", true);
		options.viewSize = prefs.getEnum("view_size", FileManagerSettings.viewSize);

		// usingLocations chooses which preference supplies the view type, each with its own
		// FileManagerSettings fallback.
		if (usingLocations) {
			options.view = prefs.getEnum("locations_view_type", FileManagerSettings.locationsViewType);
		} else {
			options.view = prefs.getEnum("shortcuts_view_type", FileManagerSettings.shortcutsViewType);
		}
		// The sort chosen in settings for the view (NAME, DATE, SIZE) keeps its place in SortType.
		options.sortType = SortType.values()[(options.view == ViewType.LIST
				? prefs.getEnum("list_sort", FileManagerSettings.SearchSortType.NAME)
				: prefs.getEnum("grid_sort", FileManagerSettings.AppSortType.NAME)).ordinal()];

		return options;

	}

	/**
	 * These initializers run before the constructor body, which then replaces view and viewSize
	 * with preference values. sortType and sortDirection keep NAME and ASCENDING unless set later.
	 */
	ViewType view = ViewType.GRID;
	IconSize viewSize = IconSize.MEDIUM;
	boolean showThumbnails;
	boolean showDirFirst;
	boolean showFileDetails;
	boolean showFileExtensions;
	boolean showHiddenFiles;
	boolean showSelectionBar;
	SortDirection sortDirection = SortDirection.ASCENDING;
	SortType sortType = SortType.NAME;

	public DirOptions() {
		final EnumPreferences prefs = FileManagerSettings.getPreferences();

		// The constructor always reads the locations view type; only getDefaultDirOptions can
		// switch to the shortcuts preference. showDirFirst and showSelectionBar stay false here.
		view = prefs.getEnum("locations_view_type", FileManagerSettings.locationsViewType);
		viewSize = prefs.getEnum("view_size", FileManagerSettings.viewSize);
		showThumbnails = prefs.getBoolean("thumbnails_pref", true);
		showFileDetails = prefs.getBoolean("file_details_pref", true);
		showFileExtensions = prefs.getBoolean("file_extensions_pref", true);
		showHiddenFiles = prefs.getBoolean("hidden_files_pref", false);
	}

	@Override
	public boolean getShowDirFirst() {
		return showDirFirst;
	}

	@Override
	public boolean getShowFileDetails() {
		return showFileDetails;
	}

	@Override
	public boolean getShowFileExtensions() {
		return showFileExtensions;
	}

	@Override
	public boolean getShowHiddenFiles() {
		return showHiddenFiles;
	}

	@Override
	public boolean getShowThumbnails() {
		return showThumbnails;
	}

	@Override
	public SortDirection getSortDirection() {
		return sortDirection;
	}

	@Override
	public SortType getSortType() {
		return sortType;
	}

	@Override
	public String getTag() {
		// A fixed tag, the same for every instance.
		return "DirOptions";
	}

	@Override
	public String getViewOptionsAsJSON() {
		// The whole object is serialized through JsonMapper; createFromJSON takes the reverse path
		// from a string.
		return JsonMapper.toJson(this).toString();
	}

	@Override
	public IconSize getViewSize() {
		return viewSize;
	}

	@Override
	public ViewType getViewType() {
		return view;
	}

	@Override
	public IPanelViewOptions setShowDirFirst(final boolean dirFirst) {
		showDirFirst = dirFirst;
		return this;
	}

	@Override
	public IPanelViewOptions setShowFileDetails(final boolean showDetails) {
		showFileDetails = showDetails;
		return this;
	}

	@Override
	public IPanelViewOptions setShowFileExtensions(final boolean show) {
		showFileExtensions = show;
		return this;
	}

	@Override
	public IPanelViewOptions setShowHiddenFiles(final boolean show) {
		showHiddenFiles = show;
		return this;
	}

	@Override
	public IPanelViewOptions setShowThumbnails(final boolean showThumbs) {
		showThumbnails = showThumbs;
		return this;
	}

	@Override
	public IPanelViewOptions setSortDirection(final SortDirection dir) {
		sortDirection = dir;
		return this;
	}

	@Override
	public IPanelViewOptions setSortType(final SortType sort) {
		sortType = sort;
		return this;
	}

	@Override
	public IPanelViewOptions setViewSize(final IconSize size) {
		viewSize = size;
		return this;
	}

	@Override
	public IPanelViewOptions setViewType(final ViewType type) {
		view = type;
		return this;
	}

}
