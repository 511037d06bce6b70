/*
 * Holds the search filters: size bounds with units, a newer/older date window, and the case,
 * subfolder and include-folders checkboxes. onCreateView sets defaults, then restores values from
 * a saved query string found in the arguments. Tapping a date field opens a SetDateDialog with
 * this fragment as its listener; chosen dates arrive through onDateSet. applySearchOptions copies
 * the widgets and dates into a SearchQuery, and size or date filters left blank are not set.
 */
package com.bramerel.filebrowser.filemanagers.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.util.SizeUnit;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.BaseSelectionFragment;
import unnamed.Logs;
import unnamed.MimeType;
import unnamed.SearchQuery;
import unnamed.SetDateDialog;
import unnamed.ShortcutParser;

public class OptionsFragment extends BaseSelectionFragment implements SetDateDialog.OnDateSetListener, View.OnClickListener{
	
	private Spinner minSizeUnitSpinner;
	private Spinner maxSizeUnitSpinner;
	private EditText maxSizeEdit;
	private EditText minSizeEdit;
	private EditText olderThanEdit;
	private EditText newerThanEdit;
	private CheckBox caseSensitiveBox;
	private CheckBox recursiveBox;
	private CheckBox includeDirsBox;
	// Picked dates in milliseconds, 0 while unset.
	private long olderThan;
	private long newerThan;
	
	/**
	 * Fills the widgets from a serialized query. A null string, or one that parses to null, leaves
	 * the defaults from onCreateView in place.
	 */
	private void restoreSearchState(String searchStr){
		
		 	
			Logs.verbose(this,"restoreSearchState  searchStr:",searchStr);
			
			if(searchStr==null) return;
						
			
			SearchQuery savedSearch=(SearchQuery) ShortcutParser.parse(searchStr);
			
			if(savedSearch==null) return;
			
			caseSensitiveBox.setChecked(savedSearch.isCaseInsensitive());
			recursiveBox.setChecked(savedSearch.isRecursive());
			ArrayList<MimeType> mimeExclude=savedSearch.getMimeExclude();
			// Folders count as included unless the query excludes the directory mime type, the
			// inverse of what applySearchOptions writes.
			includeDirsBox.setChecked(!mimeExclude.contains(MimeType.DIRECTORY));
			long[] sizeInclude=savedSearch.getSizeInclude();
			if(sizeInclude!=null)
			{
				// The size range is [min, max]. A min of 0, or a max of 0 or Long.MAX_VALUE, means
				// no bound, so that field stays empty.
				long minSize=sizeInclude[0];
				long maxSize=sizeInclude[1];
				if(minSize!=0)
				{
					// SizeUnit supplies the number shown in the field and its unit. Spinner
					// positions are one less than the unit's ordinal, so a unit with ordinal 2
					// selects position 1.
					SizeUnit unit=new SizeUnit(minSize,false);
					minSizeEdit.setText(String.valueOf(unit.getValue()));
					minSizeUnitSpinner.setSelection(unit.getUnit().ordinal()-1);
				}
				if(maxSize!=0&&maxSize!=Long.MAX_VALUE)
				{
					SizeUnit unit=new SizeUnit(maxSize,false);
					maxSizeEdit.setText(String.valueOf(unit.getValue()));
					maxSizeUnitSpinner.setSelection(unit.getUnit().ordinal()-1);
				}
				
			}
			long[] dateInclude=savedSearch.getDateInclude();
			if(dateInclude!=null)
			{
				// Dates go through onDateSet so the text and the newerThan/olderThan fields are
				// set exactly as for a picked date: id 1 for newer, id 0 for older.
				long newer=dateInclude[0];
				long older=dateInclude[1];
				Calendar calendar;
				if(newer!=0)
				{
					calendar=Calendar.getInstance();
					calendar.setTimeInMillis(newer);
					onDateSet(1,calendar);
				}				
				if(older!=0&&older!=Long.MAX_VALUE)
				{
					calendar=Calendar.getInstance();
					calendar.setTimeInMillis(older);
					onDateSet(0,calendar);
				}
				
			}			
			
	    }
	private void setNewerThanText(String text){
		this.newerThanEdit.setText(text);
	}
	
	private void setOlderThanText(String text){
		this.olderThanEdit.setText(text);
	}

	// id 0 sets the "older than" date, id 1 the "newer than" date
	@Override
	public void onDateSet(int id, Calendar calendar) {
		
		// Formats in the default locale's date style. Only the millisecond values reach the query;
		// the text is just for display.
		DateFormat formatter = DateFormat.getDateInstance();

		// Any id other than 0 or 1 is ignored.
		switch (id) {
		case 0:
			olderThan = calendar.getTimeInMillis();
			setOlderThanText(formatter.format(calendar.getTime()));
			break;
		case 1:
			newerThan = calendar.getTimeInMillis();
			setNewerThanText(formatter.format(calendar.getTime()));
			break;
		}			
	}
	@Override
	public void onClick(View v) {
		Logs.verbose(this,"onClick id:",v.getId());
		// Clears the chosen date before opening the picker, so that bound stays unset until a new
		// date comes in. The id given to newInstance is the one onDateSet switches on.
		switch (v.getId()) {
			case R.id.et_older_than_text:
				olderThan = 0;
				setOlderThanText(null);
				SetDateDialog dialog0=SetDateDialog.newInstance(0);
				dialog0.setListener(this);
				dialog0.show(getChildFragmentManager(),"SearchOptionsFragment");			
				break;
			case R.id.et_newer_than_text:
				newerThan = 0;
				setNewerThanText(null);
				SetDateDialog dialog1=SetDateDialog.newInstance(1);
				dialog1.setListener(this);
				dialog1.show(getChildFragmentManager(),"SearchOptionsFragment");			
				break;
		}
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		View rootView=inflater.inflate(R.layout.search_tab_options, container, false);
    
    
    // Creates the basic components for options tab.
		minSizeEdit = (EditText)rootView.findViewById(R.id.search_size_at_least);
		maxSizeEdit = (EditText)rootView.findViewById(R.id.search_size_at_most);
 		
 		caseSensitiveBox = (CheckBox)rootView.findViewById(R.id.cb_case_sensitive);
 		recursiveBox = (CheckBox)rootView.findViewById(R.id.cb_search_sub_dirs);
 		includeDirsBox = (CheckBox)rootView.findViewById(R.id.cb_search_check_include_dir);

 		minSizeUnitSpinner = (Spinner)rootView.findViewById(R.id.sp_search_size_chosen);
 		maxSizeUnitSpinner = (Spinner)rootView.findViewById(R.id.sp_search_size_less_than_chosen);
 		
 		olderThanEdit = (EditText)rootView.findViewById(R.id.et_older_than_text);
 		newerThanEdit = (EditText)rootView.findViewById(R.id.et_newer_than_text);
 		
 		// Defaults are applied before restoring: all three boxes checked and both unit spinners on
 		// their first entry.
 		caseSensitiveBox.setChecked(true);
 		recursiveBox.setChecked(true);
 		includeDirsBox.setChecked(true);
 		
 		olderThanEdit.setOnClickListener(this);
 		newerThanEdit.setOnClickListener(this);
 		
 		minSizeUnitSpinner.setSelection(0);
 		maxSizeUnitSpinner.setSelection(0);
 		
		// Restoring comes after the views are bound and defaults are set, so any saved values
		// override the defaults.
		Bundle arguments = getArguments();
		if(arguments!=null)
			 restoreSearchState(arguments.getString("current_search"));	
 		
		return rootView;
	}  
	
	 public void applySearchOptions(SearchQuery searchSpec)
	{
		Logs.verbose(this,"prepareSearch");
		
		// There are three cases, by which size fields are filled. Only min gives [min,
		// Long.MAX_VALUE]; only max gives [0, max]; both give [min, max]. With both empty, no size
		// range is set.
		if(minSizeEdit.getText().length()!=0&&maxSizeEdit.getText().length()==0)
		{
			long multiplier = 0;
			// The spinner text picks the multiplier, and any entry other than kb, mb or gb is
			// taken as plain bytes. The field is parsed as a float and the product cast to long,
			// which truncates: 1.5 bytes becomes 1. Text that is not a number makes
			// Float.parseFloat throw.
			String minUnit=(String) minSizeUnitSpinner.getSelectedItem();
			
			if(minUnit.equalsIgnoreCase("kb")){
				multiplier = SizeUnit.Unit.KB.multiplier;
				multiplier = (long) (Float.parseFloat(minSizeEdit.getText().toString()) * multiplier);
			}
			else if(minUnit.equalsIgnoreCase("mb")){
				multiplier = SizeUnit.Unit.MB.multiplier;
				multiplier = (long) (Float.parseFloat(minSizeEdit.getText().toString()) * multiplier);
			}
			else if(minUnit.equalsIgnoreCase("gb")){
				multiplier=SizeUnit.Unit.GB.multiplier;
				multiplier = (long) (Float.parseFloat(minSizeEdit.getText().toString()) * multiplier);
			}else{
				multiplier = (long) Float.parseFloat(minSizeEdit.getText().toString());
			}
			searchSpec.setSizeInclude(multiplier,Long.MAX_VALUE);

		}
		// Same conversion as above, using the max field and its own spinner.
		if(maxSizeEdit.getText().length()!=0&&minSizeEdit.getText().length()==0)
		{
			long multiplier = 0;
			String minUnit=(String) maxSizeUnitSpinner.getSelectedItem();
			
			if(minUnit.equalsIgnoreCase("kb")){
				multiplier = SizeUnit.Unit.KB.multiplier;
				multiplier = (long) (Float.parseFloat(maxSizeEdit.getText().toString()) * multiplier);
			}
			else if(minUnit.equalsIgnoreCase("mb")){
				multiplier = SizeUnit.Unit.MB.multiplier;
				multiplier = (long) (Float.parseFloat(maxSizeEdit.getText().toString()) * multiplier);
			}
			else if(minUnit.equalsIgnoreCase("gb")){
				multiplier=SizeUnit.Unit.GB.multiplier;
				multiplier = (long) (Float.parseFloat(maxSizeEdit.getText().toString()) * multiplier);
			}else{
				multiplier = (long) Float.parseFloat(maxSizeEdit.getText().toString());
			}
			searchSpec.setSizeInclude(0,multiplier);

		}
		// When both fields are filled, each side is converted with its own unit, so a range like
		// 500 kb to 2 mb mixes units.
		if(maxSizeEdit.getText().length()!=0&&minSizeEdit.getText().length()!=0)
		{
			long minMultiplier = 0;
			String minUnit=(String) minSizeUnitSpinner.getSelectedItem();
			
			if(minUnit.equalsIgnoreCase("kb")){
				minMultiplier = SizeUnit.Unit.KB.multiplier;
				minMultiplier = (long) (Float.parseFloat(minSizeEdit.getText().toString()) * minMultiplier);
			}
			else if(minUnit.equalsIgnoreCase("mb")){
				minMultiplier = SizeUnit.Unit.MB.multiplier;
				minMultiplier = (long) (Float.parseFloat(minSizeEdit.getText().toString()) * minMultiplier);
			}
			else if(minUnit.equalsIgnoreCase("gb")){
				minMultiplier=SizeUnit.Unit.GB.multiplier;
				minMultiplier = (long) (Float.parseFloat(minSizeEdit.getText().toString()) * minMultiplier);
			}else{
				minMultiplier = (long) Float.parseFloat(minSizeEdit.getText().toString());
			}
			
			long maxMultiplier = 0;
			String maxUnit=(String) maxSizeUnitSpinner.getSelectedItem();
			
			if(maxUnit.equalsIgnoreCase("kb")){
				maxMultiplier = SizeUnit.Unit.KB.multiplier;
				maxMultiplier = (long) (Float.parseFloat(maxSizeEdit.getText().toString()) * maxMultiplier);
			}
			else if(maxUnit.equalsIgnoreCase("mb")){
				maxMultiplier = SizeUnit.Unit.MB.multiplier;
				maxMultiplier = (long) (Float.parseFloat(maxSizeEdit.getText().toString()) * maxMultiplier);
			}
			else if(maxUnit.equalsIgnoreCase("gb")){
				maxMultiplier=SizeUnit.Unit.GB.multiplier;
				maxMultiplier = (long) (Float.parseFloat(maxSizeEdit.getText().toString()) * maxMultiplier);
			}else{
				maxMultiplier = (long) Float.parseFloat(maxSizeEdit.getText().toString());
			}			
			
			searchSpec.setSizeInclude(minMultiplier,maxMultiplier);

		}
	
		// Same ranges as for sizes: [newer, older], an unset bound left open.
		if(newerThan!=0||olderThan!=0)
			searchSpec.setDateInclude(newerThan,olderThan!=0?olderThan:Long.MAX_VALUE);

		searchSpec.setRecursive(recursiveBox.isChecked());
		searchSpec.setCaseInsensitive(caseSensitiveBox.isChecked());
		
		// Only an unchecked box adds the exclusion. A checked box leaves any exclusions already on
		// the query in place.
		if(!includeDirsBox.isChecked())
			searchSpec.setMimeExclude(MimeType.DIRECTORY);
	 	 		
	}
	
}
