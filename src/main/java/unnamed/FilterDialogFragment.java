/*
 * Shows a filter dialog where the user picks file-type buttons and, unless the filter has a single
 * target, storage locations. The choices are written into the CloudAccount passed through the
 * arguments, which is then handed to a FilterListener. onCreate restores that object.
 * onViewCreated wires the six type buttons and either hides the location tab or builds checkbox
 * rows for cloud and local locations, then reflects the stored include list in the buttons. The
 * positive button runs applyFilter: it collects the checked locations' schemes, rebuilds the
 * include and exclude sets from the button selection states, calls the listener and dismisses.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.gui.PanelCategory;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FileMenuFragment.FilterListener;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FilterDialogFragment extends BaseDialogFragment {

    /**
     * Set through setCallback; if it is still null when the filter is applied, an error is logged
     * and the dialog dismisses anyway.
     */
    private FilterListener callback;
    /**
     * The filter state read to build the UI and changed on apply; it is kept in instance state
     * under "attributes".
     */
    private CloudAccount  attributes;
    /**
     * Filled by loadStorageUris before any location row is built; it is read only when the
     * attributes have no targets.
     */
    private Uri[]         localUris;
    
    private RelativeLayout mimeBtnAll;
    private RelativeLayout mimeBtnUnknown;
    private RelativeLayout mimeBtnOne;
    private RelativeLayout mimeBtnTwo;
    private RelativeLayout mimeBtnThree;
    private RelativeLayout mimeBtnFour;
    private LinearLayout   cloudAccountsContainer;
    private LinearLayout   localStorageContainer;
    private LinearLayout   filterLocationView;
    private LinearLayout   filterTypeView;
    private LinearLayout   typeTab;
    private LinearLayout   locationTab;
    /**
     * Both sets are rebuilt on each apply, so hasFilters reports false until the first apply after
     * the view is created.
     */
    private HashSet<MimeType> includedMimeTypes;
    private HashSet<MimeType> excludedMimeTypes;
    /**
     * Kept from onCreateView because the location rows are inflated later, inside onViewCreated.
     */
    private LayoutInflater inflater;
    
    public void dismiss() {
        dialog.dismiss();
    }
    
    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.ok, R.string.cancel };
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the arguments, so after recreation the attributes held
        // at save time are restored.
        if (savedInstanceState != null) {
            attributes = savedInstanceState.getParcelable("attributes");
        } else if (getArguments() != null) {
            attributes = getArguments().getParcelable("attributes");
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("attributes", attributes);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before the base class builds the view, so it is available when onViewCreated
        // runs.
        this.inflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        includedMimeTypes = new HashSet<>();
        excludedMimeTypes = new HashSet<>();

        LinearLayout     tabContainer     = view.findViewById(R.id.ll_tab_container);
        typeTab     = view.findViewById(R.id.tab_1);
        locationTab = view.findViewById(R.id.tab_2);

        // Each tab layout holds its label under androidx.core.R.id.text.
        TextView tabName1 = typeTab.findViewById(androidx.core.R.id.text);
        tabName1.setText(R.string.type);

        TextView tabName2 = locationTab.findViewById(androidx.core.R.id.text);
        tabName2.setText(R.string.locations);

        filterTypeView     = view.findViewById(R.id.filter_type_view);
        filterLocationView = view.findViewById(R.id.filter_location_view);

        mimeBtnOne     = view.findViewById(R.id.rl_mimetype_btn_one);
        mimeBtnTwo     = view.findViewById(R.id.rl_mimetype_btn_two);
        mimeBtnThree   = view.findViewById(R.id.rl_mimetype_btn_three);
        mimeBtnFour    = view.findViewById(R.id.rl_mimetype_btn_four);
        // The layout id "five" is the Unknown button and "six" is the All button.
        mimeBtnUnknown = view.findViewById(R.id.rl_mimetype_btn_five);
        mimeBtnAll     = view.findViewById(R.id.rl_mimetype_btn_six);

        localStorageContainer   = view.findViewById(R.id.ll_local_storage);
        cloudAccountsContainer = view.findViewById(R.id.ll_cloud_accounts);

        // Indices: One=0, Two=1, Four=2, Three=3, Unknown=4, All=5. onMimeButtonClicked treats 0
        // to 3 the same way, so only 4 and 5 depend on this mapping.
        mimeBtnOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMimeButtonClicked(0, view);
            }
        });
        mimeBtnTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMimeButtonClicked(1, view);
            }
        });
        mimeBtnFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMimeButtonClicked(2, view);
            }
        });
        mimeBtnThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMimeButtonClicked(3, view);
            }
        });
        mimeBtnUnknown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMimeButtonClicked(4, view);
            }
        });
        mimeBtnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMimeButtonClicked(5, view);
            }
        });

        // With a single target, the location containers are never populated, and applyFilter also
        // skips collecting schemes.
        if (attributes.isSingleTarget()) {
            tabContainer.setVisibility(View.GONE);
            filterLocationView.setVisibility(View.GONE);
            filterTypeView.setVisibility(View.VISIBLE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
            populateContainers();
            setupTabListeners();
            showTypeTab();
        }

        // Runs in both branches, so the type buttons always reflect the stored include list.
        restoreMimeSelection();
    }
    
    
    /**
     * True when the last updateMimeFilters left either set non-empty; both are empty when All or
     * nothing was selected.
     */
    public boolean hasFilters() {
        return includedMimeTypes.size() > 0 || excludedMimeTypes.size() > 0;
    }
    
    public boolean isFilterShown() {
        return isVisible();
    }
    
    /**
     * The attributes travel in the arguments Bundle, so onCreate can read them even after
     * recreation.
     */
    public static FilterDialogFragment newInstance(CloudAccount attributes) {
        FilterDialogFragment fragment    = new FilterDialogFragment();
        Bundle           arguments = new Bundle();
        
        arguments.putParcelable("attributes", attributes);
        fragment.setArguments(arguments);
        
        return fragment;
    }
    
    
    /**
     * Loop through available cloudAccounts to initialize their views.
     *
     * @param container The layout to hold the views
     */
    private void addCloudAccounts(LinearLayout container) {
        // Accounts that have the DEFAULT search category are left out of the list.
        for (CloudAccount cloudAccount : ShortcutManager.getLocationShortcuts()) {
            if (cloudAccount.hasCategories(SearchConfig.SearchType.DEFAULT)) {
                continue;
            }
            View view = inflater.inflate(R.layout.search_locations_item_layout, null);
            
            final TextView  name     = view.findViewById(R.id.tv_name);
            final ImageView icon     = view.findViewById(R.id.iv_icon);
            final CheckBox  checkBox = view.findViewById(com.bramerel.filebrowser.filemanagers.R.id.checkbox);
            
            name.setText(cloudAccount.getLabelName());
            
            icon.setImageResource(FileIcons.forScheme(cloudAccount.getUri().getScheme()).resourceId);
            
            // A row whose label is blank after trimming is inflated but never added, so it cannot
            // be checked or collected.
            if (cloudAccount.getLabelName()
                            .trim()
                            .length() > 0) {
                // The tag holds the URI string that collectSchemes parses back to read the scheme.
                view.setTag(cloudAccount.getUri()
                                        .toString());
                cloudAccountsContainer.addView(view);
                
                
                // With targets present, a row is checked only on an exact match with its URI. Otherwise it is checked if any stored local URI matches ignoring case.
                // localUris must already be loaded, which populateContainers ensures.
                final HashSet targets = attributes.getTargets();
                
                if (targets.size() > 0) {
                    if (targets.contains(cloudAccount.getUri())) {
                        checkBox.setChecked(true);
                    }
                } else {
                    // With no stored URIs the loop does not run, and the checkbox keeps its layout
                    // default.
                    for (int i = 0; i < localUris.length; i++) {
                        if (localUris[i].toString()
                                        .equalsIgnoreCase(cloudAccount.getUri()
                                                                      .toString())) {
                            checkBox.setChecked(true);
                            break;
                        } else {
                            checkBox.setChecked(false);
                        }
                    }
                }
            }
        }
        // Also runs when every account was skipped or had a blank label.
        if (cloudAccountsContainer != null && cloudAccountsContainer.getChildCount() == 0) {
            // if there are no cloud accounts, display connect button to redirect them to the main drawer cloud section
            View noAccountConnectedLayout = inflater.inflate(R.layout.no_account_connected_simple_layout, null);
            cloudAccountsContainer.addView(noAccountConnectedLayout);
        }
    }
    
    /**
     * Define click listeners for the tabs. Tapping each tab will show the
     * corresponding view and reset/select the tabs accordingly.
     */
    private void setupTabListeners() {
        // Each tab selects itself, deselects the other and shows only its own panel.
        typeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);
                locationTab.setSelected(false);
    
                filterLocationView.setVisibility(View.GONE);
                filterTypeView.setVisibility(View.VISIBLE);
            }
        });
        
        locationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(true);
                typeTab.setSelected(false);
    
                filterLocationView.setVisibility(View.VISIBLE);
                filterTypeView.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Fill the local and cloud locations containers with their views.
     */
    private void populateContainers() {
        // localUris must be loaded first because both row builders read it when the attributes
        // have no targets.
        loadStorageUris();
        addCloudAccounts(cloudAccountsContainer);
        addLocalLocations(localStorageContainer);
    }
    
    /**
     * Select the file type buttons that match the included mime types.
     */
    private void restoreMimeSelection() {
        // hasFilter becomes true only when the include list is non-empty; an empty include list
        // selects All.
        boolean hasFilter   = false;
        List    mimeInclude = attributes.getMimeInclude();
        List    mimeExclude = attributes.getMimeExclude();
        
        if (mimeInclude    .size() > 0) {
            hasFilter = true;
            
            for (MimeType mimeType : (List<MimeType>) mimeInclude) {
                Logs.verbose(this, "NCC - GOT MIMETYPE: " + mimeType.toString());
                // A mime type may appear in several category lists and then selects several
                // buttons.
                for (MimeType type : PanelCategory.BUTTON_ONE_TYPES) {
                    if (mimeType.equals(type)) {
                        mimeBtnOne.setSelected(true);
                    }
                }
                for (MimeType type : PanelCategory.BUTTON_TWO_TYPES) {
                    if (mimeType.equals(type)) {
                        mimeBtnTwo.setSelected(true);
                    }
                }
                for (MimeType type : PanelCategory.BUTTON_FOUR_TYPES) {
                    if (mimeType.equals(type)) {
                        mimeBtnFour.setSelected(true);
                    }
                }
                for (MimeType type : PanelCategory.BUTTON_THREE_TYPES) {
                    if (mimeType.equals(type)) {
                        mimeBtnThree.setSelected(true);
                    }
                }
                if (mimeType.equals(MimeType.UNKNOWN)) {
                    Logs.verbose(this, "NCC - HAS UNKNOWN MIMETYPE: " + mimeType);
                    mimeBtnUnknown.setSelected(true);
                }
            }
            
            // All four category buttons selected are collapsed into Unknown alone, which is how
            // updateMimeFilters expresses including every list. For example, an include list saved
            // from an earlier Unknown apply holds all four lists plus UNKNOWN, so this branch
            // restores Unknown by itself.
            if (mimeBtnOne.isSelected()
                    && mimeBtnTwo  .isSelected()
                    && mimeBtnFour .isSelected()
                    && mimeBtnThree.isSelected()) {
                
                mimeBtnOne    .setSelected(false);
                mimeBtnTwo    .setSelected(false);
                mimeBtnFour   .setSelected(false);
                mimeBtnThree  .setSelected(false);
                mimeBtnUnknown.setSelected(true);
            }
        }
        
        if (hasFilter == false){
            mimeBtnAll.setSelected(true);
        }
    }
    
    private void applyFilter() {
        // With a single target there are no location rows, so the scheme include is left
        // unchanged.
        if (!attributes.isSingleTarget()) {
            collectSchemes();
        }

        // Runs before the callback, so the listener receives attributes with both scheme and mime
        // filters updated.
        updateMimeFilters();
        
        if (callback != null) {
            callback.onFilterApplied(attributes);
        } else {
            Logs.error("AstroFilter", "Error - No callback found.");
        }
        
        // Dismisses even when there is no callback, so in that case the changes made to the
        // attributes are not delivered.
        dismiss();
    }
    
    /**
     * Collect the schemes of the checked cloud and local locations.
     */
    private void collectSchemes() {
        ArrayList<String> allowedSchemes = new ArrayList<>();
        ArrayList<String> allowedUris = new ArrayList<>();
        
        // Add remote cloudAccounts
        for (int i = 0, j = cloudAccountsContainer.getChildCount(); i < j; i++) {
            View checkbox = cloudAccountsContainer.getChildAt(i);
            CheckBox ckb = checkbox.findViewById(com.bramerel.filebrowser.filemanagers.R.id.checkbox);
            // Children whose layout has no checkbox, such as a placeholder row, are skipped
            // instead of failing.
            if (ckb != null && ckb.isChecked()) {
                Uri uri = Uri.parse(checkbox.getTag().toString());
                allowedSchemes.add(uri.getScheme());
                allowedUris.add(uri.toString());
            }
        }
        
        // Add local locations
        for (int i = 0, j = localStorageContainer.getChildCount(); i < j; i++) {
            View checkbox = localStorageContainer.getChildAt(i);
            CheckBox ckb = checkbox.findViewById(com.bramerel.filebrowser.filemanagers.R.id.checkbox);
            // Unlike the cloud loop, this loop does not check for a missing checkbox; every local
            // row comes from the same item layout.
            if (ckb.isChecked()) {
                Uri path = Uri.parse(checkbox.getTag().toString());
                allowedSchemes.add(path.getScheme());
                allowedUris.add(path.toString());
            }
        }
        
        // Each checked row adds its scheme, so two checked "file" locations give ["file", "file"].
        attributes.setSchemeInclude(allowedSchemes);
    }
    
    /**
     * Set the types of files we're filtering for.
     */
    private void updateMimeFilters() {
        // Cleared first so each apply starts from the current button states only.
        includedMimeTypes.clear();
        excludedMimeTypes.clear();
        
        // Unknown includes every category list, OTHER_TYPES and UNKNOWN, and excludes nothing.
        // Any other choice excludes directories.
        if (mimeBtnUnknown.isSelected()) {
            includedMimeTypes.addAll(PanelCategory.BUTTON_FOUR_TYPES);
            includedMimeTypes.addAll(PanelCategory.BUTTON_ONE_TYPES);
            includedMimeTypes.addAll(PanelCategory.BUTTON_TWO_TYPES);
            includedMimeTypes.addAll(PanelCategory.BUTTON_THREE_TYPES);
            includedMimeTypes.addAll(PanelCategory.OTHER_TYPES);
            includedMimeTypes.add(MimeType.UNKNOWN);
        } else if (!mimeBtnUnknown.isSelected()) {
            excludedMimeTypes.add(MimeType.DIRECTORY);
        }
        
        // Trace with only One selected: excluded gets DIRECTORY plus the Four, Two and Three
        // lists, and included gets the One list. With Unknown selected, nothing is excluded and
        // included holds every list plus OTHER_TYPES and UNKNOWN.
        if ((!mimeBtnFour.isSelected()) && (!mimeBtnUnknown.isSelected())) {
            excludedMimeTypes.addAll(PanelCategory.BUTTON_FOUR_TYPES);
        } else if (mimeBtnFour.isSelected()) {
            includedMimeTypes.addAll(PanelCategory.BUTTON_FOUR_TYPES);
        }
        
        if ((!mimeBtnOne.isSelected()) && (!mimeBtnUnknown.isSelected())) {
            excludedMimeTypes.addAll(PanelCategory.BUTTON_ONE_TYPES);
        } else if (mimeBtnOne.isSelected()){
            includedMimeTypes.addAll(PanelCategory.BUTTON_ONE_TYPES);
        }
        
        if ((!mimeBtnTwo.isSelected()) && (!mimeBtnUnknown.isSelected())) {
            excludedMimeTypes.addAll(PanelCategory.BUTTON_TWO_TYPES);
        } else if (mimeBtnTwo.isSelected()) {
            includedMimeTypes.addAll(PanelCategory.BUTTON_TWO_TYPES);
        }
        
        if ((!mimeBtnThree.isSelected()) && (!mimeBtnUnknown.isSelected())) {
            excludedMimeTypes.addAll(PanelCategory.BUTTON_THREE_TYPES);
        } else if (mimeBtnThree.isSelected()) {
            includedMimeTypes.addAll(PanelCategory.BUTTON_THREE_TYPES);
        }
        
        // All overrides everything above by clearing both sets, which means no type filtering.
        if (mimeBtnAll.isSelected()) {
            includedMimeTypes.clear();
            excludedMimeTypes.clear();
        }
        
        // Nothing selected is treated the same as All, because onMimeButtonClicked lets every
        // button end up off.
        if (!mimeBtnUnknown.isSelected() && !mimeBtnFour.isSelected() && !mimeBtnOne.isSelected() && !mimeBtnTwo.isSelected() && !mimeBtnThree.isSelected() && !mimeBtnAll.isSelected()) {
            includedMimeTypes.clear();
            excludedMimeTypes.clear();
        }
        
        // Both sets replace the attributes' mime filters even when they are empty.
        attributes.setMimeInclude(includedMimeTypes);
        attributes.setMimeExclude(excludedMimeTypes);
    }
    
    /**
     * Select the type tab and show its view.
     */
    private void showTypeTab() {
        // Only the type tab is selected here; the location tab starts unselected.
        typeTab.setSelected(true);
    
        filterLocationView.setVisibility(View.GONE);
        filterTypeView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Loop through available local shortcuts to initialize their views.
     *
     * @param container The layout to hold the views
     */
    private void addLocalLocations(LinearLayout container) {
        // Local rows are always added, with no blank-label check.
        for (LocationShortcut locationShortcut : ShortcutManager.getSortedLocalShortcuts(container.getContext())) {
            View view = inflater.inflate(R.layout.search_locations_item_layout, null);
            
            final TextView  name  = view.findViewById(R.id.tv_name);
            final ImageView icon  = view.findViewById(R.id.iv_icon);
            final CheckBox  check = view.findViewById(com.bramerel.filebrowser.filemanagers.R.id.checkbox);
            
            name.setText(locationShortcut.getLabelName());
            
            Logs.verbose(this, "initLocalLocationsContainer name:", locationShortcut.getLabelName());
            
            icon.setImageResource(FileIcons.forScheme(locationShortcut.getUri().getScheme()).resourceId);
        
            view.setTag(locationShortcut.getUri().toString());
            localStorageContainer.addView(view);
            //if attributes.getTargets() contains locationShortcut.getUri().toString() then check this checkbox
        
            final HashSet targets = attributes.getTargets();
            // Uses the same rule as the cloud rows: match the targets exactly, or else match
            // stored URIs ignoring case.
            if (targets.size() > 0) {
                if (targets.contains(locationShortcut.getUri())) {
                    check.setChecked(true);
                }
            } else {
                for (int i = 0; i < localUris.length; i++) {
                    if (localUris[i].toString().equalsIgnoreCase(locationShortcut.getUri().toString())) {
                        check.setChecked(true);
                        break;
                    } else {
                        check.setChecked(false);
                    }
                }
            }
        }
    }

    /**
     * Perform UI updates when the file type buttons are clicked.
     */
    void onMimeButtonClicked(int index, View view) {

        // Each tap toggles the pressed button; the switch then clears the buttons that conflict
        // with it.
        if (view.isSelected()) {
            view.setSelected(false);
        } else {
            view.setSelected(true);
        }
        // Category buttons 0 to 3 clear All and Unknown when turned on. Unknown clears the four
        // categories and All, and All clears the other five. Turning a button off changes nothing
        // else.
        switch (index) {
            case 0:
                if (view.isSelected()) {
                    mimeBtnAll     .setSelected(false);
                    mimeBtnUnknown .setSelected(false);
                }
                break;
            case 1:
                if (view.isSelected()) {
                    mimeBtnAll     .setSelected(false);
                    mimeBtnUnknown .setSelected(false);
                }
                break;
            case 2:
                if (view.isSelected()) {
                    mimeBtnAll     .setSelected(false);
                    mimeBtnUnknown .setSelected(false);
                }
                break;
            case 3:
                if (view.isSelected()) {
                    mimeBtnAll     .setSelected(false);
                    mimeBtnUnknown .setSelected(false);
                }
                break;
            case 4:
                if (view.isSelected()) {
                    mimeBtnAll     .setSelected(false);
                    mimeBtnOne     .setSelected(false);
                    mimeBtnTwo     .setSelected(false);
                    mimeBtnThree   .setSelected(false);
                    mimeBtnFour    .setSelected(false);
                }
                break;
            case 5:
                if (view.isSelected()) {
                    mimeBtnOne     .setSelected(false);
                    mimeBtnTwo     .setSelected(false);
                    mimeBtnThree   .setSelected(false);
                    mimeBtnFour    .setSelected(false);
                    mimeBtnUnknown .setSelected(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Retrieve users local folder paths
     */
    private void loadStorageUris() {
        localUris = FileUtils.getStoredUris();
    }

    public void setCallback(FilterListener callback) {
        this.callback = callback;
    }
    
    
    /**
     * Handle input for built-in OK/CANCEL buttons of the dialog
     *
     */
    @Override
    public void onButtonClicked(DialogCallback.ButtonType type) {
        // Only the positive button changes the attributes; cancel just closes the dialog, and any
        // other button is handled by the base class.
        switch (type) {
            case Positive: applyFilter();   return;
            case Negative: dismiss(); return;
            default:       super.onButtonClicked(type);
        }
    }
    
    
    @Override
    public int getLayoutRes() {
        return R.layout.filter_popup_layout;
    }
    
    @Override
    public int getTitleRes() {
        return R.string.filter;
    }

    @Override
    public String getDialogTag() { return "AstroFilter"; }
    
    @Override
    public int getIconRes() {
        return 0;
    }
}
