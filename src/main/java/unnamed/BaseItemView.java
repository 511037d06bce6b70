package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.IPanelViewOptions;
import com.bramerel.filebrowser.filemanagers.thumbnails.ThumbnailView;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

/**
 * A file row or cell that fills its views from a FileInfo as the panel's view options say.
 * Subclasses adjust the name and thumbnail in setupName and setupThumbnail.
 */
public class BaseItemView extends FileViewHolder {
	protected final Context context;
	private final IPanelViewOptions panelViewOptions;

	public BaseItemView(final Context context, final View view, final IPanelViewOptions panelViewOptions, final SelectableAdapter adapter) {
		super(view, adapter);
		this.context = context;
		this.panelViewOptions = panelViewOptions;
	}

	/** The panel's view options, or null when there are none. */
	public IPanelViewOptions getPanelViewOptions() {
		return panelViewOptions;
	}

	/**
	 * Shows the file. A highlighted item gets the selected icon size; checked and isSelected
	 * (selection mode) are left to subclasses.
	 */
	public void bind(final FileInfo fileInfo, final boolean highlighted, final boolean checked, final boolean isSelected) {
		itemView.setActivated(highlighted);
		if (nameView != null) {
			setupName(nameView, fileInfo);
		}
		if (modifiedView != null) {
			modifiedView.setText(fileInfo.lastModified > 0 ? FileUtils.formatDate(fileInfo.lastModified) : "");
		}
		if (sizesView != null) {
			sizesView.setText(fileInfo.isDir ? "" : FileUtils.formatSize(fileInfo.size));
		}
		if (iconView != null) {
			setupThumbnail(iconView, fileInfo, highlighted);
		}
	}

	/** Shows the name, without its extension when the options hide extensions. */
	protected TextView setupName(final TextView textView, final FileInfo fileInfo) {
		final boolean showExtension = panelViewOptions == null || panelViewOptions.getShowFileExtensions();
		textView.setText(showExtension || fileInfo.isDir ? fileInfo.name : FileUtils.removeExtension(fileInfo.name));
		return textView;
	}

	/** Shows the file's thumbnail, or its type's icon for folders or when thumbnails are off. */
	protected ThumbnailView setupThumbnail(final ThumbnailView thumbnailView, final FileInfo fileInfo, final boolean selected) {
		final boolean thumbs = panelViewOptions == null || panelViewOptions.getShowThumbnails();
		if (thumbs && !fileInfo.isDir) {
			thumbnailView.setThumbnailForUri(fileInfo.uri(), fileInfo.mimetype);
		} else {
			thumbnailView.setThumbnailForMimeType(fileInfo.mimetype);
		}
		return thumbnailView;
	}
}
