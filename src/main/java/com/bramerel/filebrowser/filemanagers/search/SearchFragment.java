/*
 * Screen for building and running a file search: a SearchView in the action bar plus a pager with
 * Locations and Options tabs. prepareSearch turns the query text and the two child fragments'
 * state into a SearchQuery. Typing feeds that query to the in-process SearchContentProvider, and
 * submitting attaches it to the SearchView's app search data. The query is saved under
 * "current_search" in preferences on onStop and read back in onCreate. It is applied to the
 * SearchView once the menu creates it.
 */
package com.bramerel.filebrowser.filemanagers.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.gui.ISort;
import com.bramerel.filebrowser.filemanagers.gui.PanelCategory;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.BaseSelectionFragment;
import unnamed.Logs;
import unnamed.MenuHelper;
import unnamed.SearchConfig;
import unnamed.SearchQuery;
import unnamed.ShortcutManager;
import unnamed.ShortcutParser;
import unnamed.TitledFragment;

public class SearchFragment extends BaseSelectionFragment implements TitledFragment {
	
	private SearchContentProvider contentProvider;
	/**
	 * Query string read in onCreate. It is applied only in onCreateOptionsMenu, because restoring
	 * needs searchView to exist.
	 */
	private String savedSearchString = null;
	private SearchView searchView;
	/**
	 * Live query reused across keystrokes. It is created on first use with a date-descending sort
	 * and a limit of 100 results; after that only name, targets and options are refreshed on each
	 * change.
	 */
	private SearchQuery searchSpec;
	
	public static void clearSavedSearch() {
    	// commit() writes synchronously, so the removal reaches storage before this returns.
    	FileManagerSettings.preferences.edit().remove("current_search").commit();
    }
	
	private void saveSearchState() {
		
		if(searchView==null) return;

		String queryString=searchView.getQuery().toString();
		
		// Builds a fresh query rather than reusing searchSpec. The saved string thus holds the
		// current text and tab state, without the sort, limit and excludes set on the live query.
		SearchQuery ss=new SearchQuery(SearchConfig.SearchType.USER_SEARCH);
		
		prepareSearch(ss,queryString);		
		
		Logs.verbose(this,"saveSearchState ss:",ss.toString());
		
		FileManagerSettings.preferences.edit().putString("current_search", ss.toString()).commit();

		 
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		if(getActivity() instanceof MainActivity2)
			 ((MainActivity2)getActivity()).onReady(false);
		 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logs.verbose(this,"onCreate savedInstanceState: ",savedInstanceState);
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		savedSearchString = FileManagerSettings.preferences.getString("current_search",null );
		
		Logs.verbose(this,"onCreate savedSeearchString:",savedSearchString);
	}
	
	private void updateContentProviderSearch(String nameInclude) 
	{			

	    if(contentProvider==null)
		{	    	
	    	// Looked up once, by the package name plus ".index". getLocalContentProvider returns
	    	// the object only when the provider runs in this process and null otherwise; in that
	    	// case the live search is skipped and the next call tries again.
	    	String name=getActivity().getPackageName()+".index";
			Logs.verbose(this,"updateContentProviderSearch name: "+name);
			ContentProviderClient client=getActivity().getContentResolver().acquireContentProviderClient(name);
			contentProvider=(SearchContentProvider)client.getLocalContentProvider();
			client.release();
		}

	    if(contentProvider!=null)
	    {
	    	if(searchSpec == null)
	    	{
	    		searchSpec=new SearchQuery(SearchConfig.SearchType.USER_SEARCH);
	    		
    			searchSpec.getViewOptions().setShowDirFirst(false);
    			searchSpec.getViewOptions().setSortType(ISort.SortType.DATE);
    			searchSpec.getViewOptions().setSortDirection(ISort.SortDirection.DESCENDING);
    			searchSpec.getViewOptions().setShowHiddenFiles(false);
    		
	    		searchSpec.setLimit(100);
	    		ShortcutManager.addDefaultExcludes(searchSpec);
	    	}
	    	
	    	// prepareSearch overwrites the name, title and targets on each change, so the reused
	    	// query follows the latest text.
	    	prepareSearch(searchSpec,nameInclude);	    	
			contentProvider.setShortcut(searchSpec);		
	    }
	    
		 
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		
		Logs.verbose(this,"onCreateOptionsMenu");
		inflater.inflate(R.menu.search_menu, menu);
        
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		searchView=new SearchView(getActivity());
        // Assumes current activity is the searchable activity
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo=searchManager.getSearchableInfo(getActivity().getComponentName());
        searchView.setSearchableInfo(searchableInfo);

        searchView.setIconifiedByDefault(false);
        MenuHelper.setActionView(searchItem, searchView);
        // 2 = show as action always
        MenuHelper.setShowAsAction(searchItem, 2);
        
        searchView.setSubmitButtonEnabled(true);
        
        searchView.setQueryHint(getString(R.string.enter_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				Logs.verbose(this,"onQueryTextChange query:" ,newText);
				updateContentProviderSearch(newText);				
				// Returning false lets the SearchView keep its default handling of the text
				// change.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				Logs.verbose(this,"onQueryTextSubmit query:",query);
				// Submit builds a separate query, with the search icon, so the live searchSpec is
				// not altered. Its extras ride on the SearchView's app search data, and returning
				// false leaves the submit itself to the SearchView.
				SearchQuery searchSpec=new SearchQuery(SearchConfig.SearchType.USER_SEARCH);
				searchSpec.setIconType(FileIcons.IconType.SEARCH);

				prepareSearch(searchSpec,query);

				searchView.setAppSearchData(searchSpec.getExtras());
				 
				return false;
				
			}
        	
        });
        
        // These ids belong to the SearchView's own layout; here the submit icon and its background
        // are replaced.
        ImageView submitButton = (ImageView) searchView.findViewById(R.id.search_go_btn);
        submitButton.setImageResource(R.drawable.ic_search);
        
        LinearLayout submitBar=(LinearLayout) searchView.findViewById(R.id.submit_area);
        submitBar.setBackgroundResource(R.drawable.nothing_1x1);
     
        // drop the search icon in front of the edit field
        LinearLayout searchBar=(LinearLayout) searchView.findViewById(R.id.search_edit_frame);
        searchBar.removeViewAt(0);
        
        // Runs last because restoreSearchState calls setQuery on the SearchView created above.
        if(savedSearchString!=null)
        {
        	restoreSearchFromString(savedSearchString); 
        }
       
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Logs.verbose(this,"onPrepareOptionsMenu savedSearch:",savedSearchString);
		
		// Refreshes the live search with "*", which prepareSearch wraps into the pattern "***".
		updateContentProviderSearch("*");
        
	
	}

	 private void restoreSearchFromString(String searchStr){
			
		 	
			Logs.verbose(this,"restoreSearchState  searchStr:",searchStr);
			
			if(searchStr==null) return;
			
			SearchQuery savedSearch=(SearchQuery) ShortcutParser.parse(searchStr);
			
			restoreSearchState(savedSearch);
			
	    }
		

 private void restoreSearchState(SearchQuery searchSpec){
		
	 	
		Logs.verbose(this,"restoreSearchState  ss:", searchSpec.toString());
		
		// Puts the saved string into this fragment's arguments, the bundle handed to
		// SearchPagerAdapter, under the key OptionsFragment restores from.
		if(getArguments()!=null) 
			getArguments().putString("current_search",searchSpec.toString());	

		String query=null;
		// Only the first name term is shown. A null list leaves the search field as it is.
		ArrayList<String> terms=searchSpec.getNameInclude();
		
		if(terms==null)query=null;
		else
		query=terms.get(0);
		
		if(query!=null)
		{
			// strip the wildcards added by prepareSearch
			query=FileUtils.removePrefix(query,"*");
			query=FileUtils.removeSuffix(query,"*");
			searchView.setQuery(query,false);
		}

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		
		ViewGroup parentView=(ViewGroup)inflater.inflate(R.layout.search_view,container,false);
	
        ViewPager viewPager = (ViewPager) parentView.findViewById(R.id.pager);
        
        // The pager adapter receives this fragment's arguments, which carry the localUri from
        // openSearch and any restored query string.
        SearchPagerAdapter adapter = new SearchPagerAdapter(getChildFragmentManager(), getContext(),getArguments());
        viewPager.setAdapter(adapter);
       
        
        TabLayout tabLayout = (TabLayout) parentView.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(1);
        // The tabs made by setupWithViewPager are dropped, and two tabs are added with the
        // Locations and Options labels.
        tabLayout.removeAllTabs();
        
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(R.string.locations);
        tabLayout.addTab(tab);
       
        tab =  tabLayout.newTab();
        tab.setText(R.string.options);
        tabLayout.addTab(tab);
        
    	ActionBar actionBar= getSelectionHost().getSupportActionBar();
       
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        Logs.verbose(this,"onCreateView saved:",savedInstanceState);
		
        return parentView;
	}
    
    @Override
	public void onStop() {
    	
    	super.onStop();
    	
		Logs.verbose(this,"onStop");
		// Saving on each stop keeps the preference in step with the last query text and tab state.
		saveSearchState();
		
	}

	public static void openSearch(BaseActivity activity, Uri uri)
	{
		SearchFragment searchFragment=new SearchFragment();
		// With no uri the fragment gets no arguments, so no localUri is available to the tabs.
		if( uri != null ) {
			Bundle	arguments 	= new Bundle();
			arguments.putParcelable("localUri", uri);	
			searchFragment.setArguments(arguments);
		}
		activity.showFragment(searchFragment);		
	}

	@Override
	public String getTitle() {
		return "SearchFragment";
	}
    
    private void prepareSearch(SearchQuery searchSpec,String searchStr)
    { 	
    	
    	// Name terms get "*" on both sides, so "cat" becomes "*cat*"; restoreSearchState strips
    	// them again.
    	searchSpec.setNameInclude("*"+searchStr+"*");
    	
    	searchSpec.setPanelCategory(PanelCategory.DIRECTORY);
    	
    	searchSpec.setPanelTitle(searchStr);
    	searchSpec.setLabelName(searchStr);
    	searchSpec.getViewOptions().setViewType(FileManagerSettings.ViewType.GROUPS);
    	 
        OptionsFragment optFrag=null;
        LocationsFragment locFrag=null;
        
        // Either tab fragment can be absent, for example before the pager has created it. The loop
        // keeps the last fragment of each type it finds.
        List<Fragment> frags=getChildFragmentManager().getFragments();
        if(frags!=null)
        	for(Fragment frag : frags)
        	{       		 	
        		if(frag instanceof LocationsFragment)
        			locFrag=(LocationsFragment)frag;
        		if(frag instanceof OptionsFragment)
        			optFrag=(OptionsFragment)frag;
        	}

    		
		if(locFrag!=null)
		{
			locFrag.applyTargets(searchSpec);
		}
		else
		{
			Logs.verbose(this,"prepareSearch locFrag is null");
			// Without the locations tab, targets come from the uris that LocationsFragment stored
			// on its last pause.
			addDefaultTargets(searchSpec);
		}
		
		if(optFrag!=null)
		{
			optFrag.applySearchOptions(searchSpec);
		}
		else
		{
			// Without the options tab, the query keeps whatever options it already has.
			Logs.verbose(this,"prepareSearch optFrag is null");	
		}
		      
    }
    
    
    private void addDefaultTargets(SearchQuery searchSpec)
    {
    	// Adds to the existing targets without clearing them first, unlike applyTargets.
    	Uri[] uris=FileUtils.getStoredUris();
		
 		for(Uri stored : uris)
 			searchSpec.addTarget(stored);
    }
    
}
