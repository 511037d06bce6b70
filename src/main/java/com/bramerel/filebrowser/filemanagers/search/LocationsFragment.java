/*
 * Lists the places a search can cover and keeps track of which ones are chosen. The list holds the
 * optional current-folder placeholder, then local shortcuts, then filtered location shortcuts. The
 * selection comes from saved state, else from the last in-memory snapshot, else from the stored
 * uris. onPause snapshots and stores the chosen targets, and SearchFragment pulls them into a
 * query through applyTargets.
 */
package com.bramerel.filebrowser.filemanagers.search;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.CloudAccount;
import unnamed.Logs;
import unnamed.SearchConfig;
import unnamed.SearchQuery;
import unnamed.ShortcutManager;
import unnamed.BaseSelectionFragment;

public class LocationsFragment extends BaseSelectionFragment 
{	
	
	/**
	 * Sentinel uri for the current-folder row. LocationsAdapter recognises it by reference, so
	 * this exact instance must be used for that row.
	 */
	protected final static Uri localUri=UriUtils.parseUriSafe("local_uri"); 
	
	private LocationsAdapter adapter2;
	private Uri targetUri;
	/**
	 * Selection snapshot taken in onPause. It outlives the view, so a rebuilt view can reselect it
	 * even without saved state.
	 */
	private ArrayList<CloudAccount> selectedItems;

	
	private void loadLocations(){
		ArrayList<CloudAccount> shortcuts = new ArrayList<CloudAccount>();
		// The placeholder goes first so it lands at position 0. That is where LocationsAdapter
		// expects it whenever its root uri, the same targetUri, is set.
		if(targetUri!=null)
		{
			CloudAccount shortcut=new CloudAccount(localUri);
			shortcut.setLabelName( getActivity().getString(R.string.this_location_only));
			shortcuts.add(shortcut);
		}
		shortcuts.addAll(ShortcutManager.getSortedLocalShortcuts(getActivity()));
		for(CloudAccount shortcut: ShortcutManager.getLocationShortcuts())
		{
			if(shortcut.hasCategories(SearchConfig.SearchType.DEFAULT))
				continue;
			// only directory bookmarks can be searched
			if(shortcut.hasCategory(SearchConfig.SearchType.NAV_BOOKMARK)&&shortcut.getIconType(FileIcons.IconType.FILE)!=FileIcons.IconType.DIR)
				continue;
			shortcuts.add(shortcut);
		}		
		adapter2.addAll(shortcuts);				
	}
	
	/**
	 * Clears the targets already on the query before adding, so calling this again on a reused
	 * query does not pile up uris.
	 */
	public void applyTargets(SearchQuery searchSpec){

		searchSpec.clearTargets();
		searchSpec.addTargets(adapter2.getTargetUris());
	 		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logs.verbose(this,"onCreate savedInstanceState: ",savedInstanceState);
		super.onCreate(savedInstanceState);
		
		Bundle arguments=getArguments();
		if(arguments!=null)
			targetUri=arguments.getParcelable("localUri");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		View rootView=inflater.inflate(R.layout.search_tab_locations, container, false);
		
		// Built before loadLocations and with the same targetUri, so the placeholder row and the
		// adapter's row-0 handling agree.
		adapter2 = new LocationsAdapter(targetUri);
        RecyclerView listView=(RecyclerView) rootView.findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
    	listView.setLayoutManager(layoutManager);
    	listView.setAdapter(adapter2);    	 
    	loadLocations();
    	
    	
    	// Saved state takes priority over the in-memory snapshot. With neither, the uris stored by
    	// the last onPause are selected.
    	if(savedInstanceState!=null)
		{
			selectedItems=savedInstanceState.getParcelableArrayList("selected_items");
		}
    	if(selectedItems!=null)
    	{
    		adapter2.selectItems(selectedItems);
    	}
    	else
    		loadDefaultTargets();
    	
    	return rootView;	
	}  

	
	@Override
	public void onPause() {
		super.onPause();		
		selectedItems = new ArrayList<CloudAccount>(adapter2.getSelectedItems());		
		// The stored list holds the real folder in place of the placeholder, because getTargetUris
		// swaps it. loadDefaultTargets and SearchFragment.addDefaultTargets read this list back.
		FileUtils.saveUris(adapter2.getTargetUris());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState); 
		// Writes the snapshot taken in onPause, which runs before this call.
		outState.putParcelableArrayList("selected_items",selectedItems);
	}
	
	public void loadDefaultTargets()
	{
		Logs.verbose(this,"loadDefaultSearchTargets");
		Uri[] uris=FileUtils.getStoredUris();
		adapter2.clearSelection();
		adapter2.addUris(Arrays.asList(uris));
	}
	
	
}
