/*
 * Extends the shared list-row binding so that each file row also reflects selection mode and the
 * panel's current view size. bind() runs the base binding first and then sets the checkbox and row
 * background. The two setup overrides adjust the name text and thumbnail after the base setup,
 * using the IconSize from the panel options; when no panel options are present they leave the base
 * result untouched.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.DimensionUtils;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.IPanelViewOptions;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.thumbnails.ThumbnailView;

public class FileListItemView extends BaseItemView {

	public FileListItemView(final Context context, final View view, final IPanelViewOptions panelViewOptions, final SelectableAdapter adapter) {
		super(context, view, panelViewOptions, adapter);
	}

	@Override
	public void bind(final FileInfo fileInfo, final boolean highlighted, final boolean checked, final boolean isSelected) {
		super.bind(fileInfo, highlighted, checked, isSelected);
		// The checkbox is shown only while the list is in selection mode, and the checked flag
		// chooses the row tint.
		final CheckBox checkBox = itemView.findViewById(R.id.cb_selected);
		// This local shadows the itemView field, so the lookup has to go through this.itemView to
		// reach the holder's root view.
		final View itemView = this.itemView.findViewById(R.id.item);
		if (isSelected) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(checked);
			if (checked) {
				itemView.setBackgroundColor(this.context.getResources()
						.getColor(com.bramerel.filebrowser.filemanagers.R.color.selected_item_background));
			} else {
				itemView.setBackgroundColor(this.context.getResources().getColor(com.lorsatia.appsupport.R.color.white));
			}
		} else {
			// Rows are recycled, so leaving selection mode must clear the check state and reset
			// the background, or a reused row would keep its old state.
			checkBox.setChecked(false);
			checkBox.setVisibility(View.GONE);
			itemView.setBackgroundColor(this.context.getResources().getColor(com.lorsatia.appsupport.R.color.white));
		}
	}

	@Override
	protected TextView setupName(final TextView textView, final FileInfo fileInfo) {
		super.setupName(textView, fileInfo);
		if (getPanelViewOptions() != null) {
			final FileManagerSettings.IconSize iconSize = getPanelViewOptions().getViewSize();
			textView.setSingleLine(iconSize.getSingleLine());
			// With a null truncation mode the ellipsize setting stays as the base setup or an
			// earlier bind left it.
			if (iconSize.getTruncateAt() != null) {
				textView.setEllipsize(iconSize.getTruncateAt());
			}
		}
		return textView;
	}

	@Override
	protected ThumbnailView setupThumbnail(final ThumbnailView thumbnailView, final FileInfo fileInfo, final boolean selected) {
		super.setupThumbnail(thumbnailView, fileInfo, selected);
		if (getPanelViewOptions() != null) {
			// The thumbnail is kept square: a selected size of 48 dp becomes width and height of
			// dpToPx(48), which is 96 px at density 2.
			final float iconSize = selected ? getPanelViewOptions().getViewSize().getIconSelectedSize() : getPanelViewOptions().getViewSize().getIconSize();
			final int size = DimensionUtils.dpToPx(this.context.getResources(), iconSize);
			// The cast needs the thumbnail's parent to be a RelativeLayout; any other parent gives
			// a ClassCastException here.
			final RelativeLayout.LayoutParams layoutParams =
					(RelativeLayout.LayoutParams) thumbnailView.getLayoutParams();
			layoutParams.width = size;
			layoutParams.height = size;
			thumbnailView.setLayoutParams(layoutParams);
		}
		return thumbnailView;
	}
}
