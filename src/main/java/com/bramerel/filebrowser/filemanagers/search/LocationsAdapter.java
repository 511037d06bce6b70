/*
 * Backs the search locations list, where each row is a CloudAccount keyed by its Uri and tapping a
 * row changes its selection. When a root uri is given, row 0 is the placeholder that
 * LocationsFragment inserts for the current folder. Selecting that row drops every other
 * selection, and selecting any other row drops it. getTargetUris and getTargetPaths turn the
 * selection into search targets, swapping the placeholder for the root uri.
 */
package com.bramerel.filebrowser.filemanagers.search;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import unnamed.CloudAccount;
import unnamed.SelectableAdapter;

public class LocationsAdapter extends SelectableAdapter<Uri, CloudAccount, LocationsAdapter.LocationViewHolder>
{
	
	/**
	 * The folder the search was opened from. When it is null, row 0 is an ordinary location row
	 * with no special handling in binding.
	 */
	private Uri rootUri;

	protected LocationsAdapter(Uri rootUri) {
		this.rootUri = rootUri;
	}
	
	/**
	 * Wraps each uri in a new CloudAccount and adds it. LocationsFragment calls this right after
	 * clearSelection to bring back the stored targets.
	 */
	public void addUris(Collection<Uri> uris){
		for(Uri uri : uris){
	 		add(new CloudAccount(uri));
		}
	}
	
	/**
	 * The placeholder entry is recognised by reference, not equals(). It must carry the very
	 * LocationsFragment.localUri instance. Result order follows getSelectedItems().
	 */
	ArrayList<Uri> getTargetUris(){

		Collection<CloudAccount> targets = getSelectedItems();
		ArrayList<Uri> uris = new ArrayList<Uri>(targets.size());
		for(CloudAccount target : targets){
			// the placeholder entry stands for the current location
			if(target.getUri()== LocationsFragment.localUri)
				uris.add(rootUri);
			else
				uris.add(target.getUri());
		}
		
		return uris;
	}
	
	/**
	 * Uses the same placeholder mapping as getTargetUris, but collects strings in a HashSet.
	 * Duplicates therefore collapse and order is lost: the placeholder plus a shortcut to the same
	 * folder give one path.
	 */
	Set<String> getTargetPaths(){
		Collection<CloudAccount> targets = getSelectedItems();
		Set<String> paths = new HashSet<String>();
		for( CloudAccount target : targets){
			if(target.getUri()==LocationsFragment.localUri)
				paths.add(rootUri.toString());
			else
				paths.add(target.getUri().toString());
		}
		return paths;
	}
	
	

	@Override
	public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView =  LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_locations_item_layout, parent, false);
		LocationViewHolder itemHolder=new LocationViewHolder(itemView);
		return itemHolder;
	}

	
	public class LocationViewHolder extends RecyclerView.ViewHolder{
		private TextView labelView;
		private TextView subtitleView;
		private CheckBox checkBox;
		private View itemView;
		private ImageView iconView;
		private LocationViewHolder(View itemView){
			super(itemView);
			this.itemView=itemView;
			labelView=(TextView) itemView.findViewById(R.id.tv_name);
			checkBox=(CheckBox)itemView.findViewById(R.id.checkbox);
			iconView=(ImageView)itemView.findViewById(R.id.iv_icon);
			subtitleView=(TextView)itemView.findViewById(R.id.tv_subtitle);
		}
		
		
	}

	@Override
	public void onBindViewHolder(LocationViewHolder holder, final int pos) {

		final CloudAccount item = getItem(pos);

		// Row 0 is drawn as the placeholder only while rootUri is set. This matches
		// LocationsFragment, which adds that row first only when its target uri is non-null. The
		// row shows the folder path as subtitle and hides the icon.
		if(pos==0&&rootUri!=null)
		{
			holder.labelView.setText(R.string.this_location_only);
			holder.iconView.setVisibility(View.GONE);
			holder.subtitleView.setText(rootUri.getPath());
			holder.subtitleView.setVisibility(View.VISIBLE);
		}
		else 
		{			
			holder.labelView.setText(item.getLabelName());
			FileIcons.IconType iconType = item.getIconType(FileIcons.IconType.SEARCH);
			
			holder.iconView.setImageResource(iconType.resourceId);
			// Rows are recycled, so the subtitle and icon visibility must be set in both branches,
			// or a reused row would keep the placeholder look.
			holder.subtitleView.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
		}
		

		boolean selected = isSelected(item);	
		holder.checkBox.setChecked(selected);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {				
				// Reads the position at click time, because the pos captured at bind can be stale
				// once rows move.
				final int clickPos = holder.getAdapterPosition();
				toggleItem(item, clickPos);				
			}
		});
	}

	@Override
	public Uri getKey(CloudAccount item) {		
		return item.getUri();
	}
	
	private void toggleItem(CloudAccount item, int pos){
		boolean selected = isSelected(item);	
		// Row 0 toggles. With a root uri, selecting it first clears every other choice. A full
		// refresh follows because clearSelection can change many checkboxes.
		if(pos==0)
		{
			if(selected)
				remove(item);
			else
			{
				if(rootUri!=null)
					clearSelection();
				add(item);
			}
			notifyDataSetChanged();
		}
		else
		{
			// With a root uri, picking any other row first unselects the placeholder, so the two
			// kinds of choice stay exclusive. Only rows 0 and pos then need redrawing.
			if(rootUri!=null){
				remove(getItem(0));
				notifyItemChanged(0);
			}
			selectItem(item);
			notifyItemChanged(pos);
		}
	}
}
