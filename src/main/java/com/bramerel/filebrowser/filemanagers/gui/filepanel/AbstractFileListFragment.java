/*
 * Abstract file panel that shows FileInfo items in a RecyclerView, with the layout manager and
 * view type supplied by subclasses. onCreateView builds the list and wires the adapter, the touch
 * listener and a FileListWidget whose listener fills the adapter from search results on the UI
 * thread and records the current location in shortcut. Clicks and long clicks are routed by the
 * shortcut's panel mode: browsing opens files, and chooser modes hand a result back to the calling
 * activity. A long click that no chooser mode consumes starts a selection, which dragging across a
 * grid extends. The layout manager's scroll state is saved in viewState on pause, destroy and
 * save, and restored through initAdapter on resume and refresh.
 */
package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.DimensionUtils;
import com.bramerel.filebrowser.filemanagers.gui.FileIcons;
import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;
import com.bramerel.filebrowser.filemanagers.gui.Sort;
import com.bramerel.filebrowser.filemanagers.gui.widget.DataListener;
import com.bramerel.filebrowser.filemanagers.gui.widget.FileListWidget;
import com.bramerel.filebrowser.filemanagers.gui.widget.ViewTypeSelector;
import com.bramerel.filebrowser.filemanagers.preference.TransparentPanel;
import com.bramerel.filebrowser.filemanagers.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ArchiveDialog;
import unnamed.BaseActivity;
import unnamed.FileListAdapter;
import unnamed.FileViewHolder;
import unnamed.ItemClickListener;
import unnamed.Logs;
import unnamed.MimeType;
import unnamed.SearchJob;
import unnamed.TitledFragment;

@SuppressLint("NewApi")
public abstract class AbstractFileListFragment extends
        BaseFilePanelFragment implements ItemClickListener, TitledFragment {

    /**
     * Scroll and layout state of layoutManager, captured in onPause, onDestroyView and
     * onSaveInstanceState, or read from the saved bundle under "view_state"; initAdapter applies
     * it.
     */
    private Parcelable viewState;
    /**
     * Panel holding the chooser OK and Cancel buttons; it is made visible and wired only when
     * isFileChooser is set.
     */
    private TransparentPanel buttonPanel;
    /**
     * Read from the fragment arguments in onCreateView; it stays false when there are no
     * arguments.
     */
    private boolean isFileChooser;
    /**
     * Whether a directory may be returned: it decides if the OK button is shown, and whether a
     * long click in CHOOSE_FILE mode may choose a directory.
     */
    private boolean canChooseDir;
    /**
     * Layout resource passed to setPanelView; it must be set before onCreateView runs and must
     * contain recycler_view and file_chooser_buttons.
     */
    protected int layoutId;
    protected FileListAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected ViewGroup container;
    /**
     * Adapter position last reached during a drag selection; it is reset to NO_POSITION when the
     * drag ends.
     */
    private int lastDragPosition = RecyclerView.NO_POSITION;
    /**
     * Position where the long click began the drag; selectRange compares against it to decide
     * between selecting and deselecting.
     */
    private int dragStartPosition = RecyclerView.NO_POSITION;
    /**
     * Set by a long click that starts a selection and cleared on ACTION_UP or ACTION_CANCEL;
     * onTouch handles moves only while it is true.
     */
    private boolean dragSelecting = false;
    /**
     * Child view last seen under the finger, so repeated MOVE events over the same cell are
     * skipped.
     */
    private View lastDragView = null;

    @Override
    public void onDestroyView() {
        // Saves the scroll state before the view hierarchy goes away, so a recreated view can get
        // it back through initAdapter.
        if (layoutManager != null) {
            viewState = layoutManager.onSaveInstanceState();
        }
        super.onDestroyView();
    }

    @Override
    public List<FileInfo> getCurrentDisplayingResults() {
        Logs.verbose("AbsListViewFragment", "--> getCurrentDisplayingResults()");
        List<FileInfo> output;
        if (adapter != null) {
            output = new ArrayList<>(adapter.getItems());
        } else {
            output = new ArrayList<>();
        }

        Logs.verbose("AbsListViewFragment",
                String.format(Locale.CANADA, "<-- getCurrentDisplayingResults(oldResults: %d)",
                        output.size()));
        return output;
    }

    @Override
    public void onChooserTouched() {
        Logs.verbose(this, "NCC - handleTransparentPanel HIT");
        // buttonPanel is assigned in setupButtons during onCreateView, so this call needs the view
        // to exist.
        buttonPanel.toggle();
    }

    @Override
    public void initAdapter() {
        if (viewState != null && layoutManager != null) {
            layoutManager.onRestoreInstanceState(viewState);
        }
    }

    /**
     * Number of grid columns: screen width divided by the column width (72 dp for SMALL, 96 dp
     * otherwise), rounded up. Example: 1080 px at density 3 makes 96 dp equal 288 px; 1080 / 288 =
     * 3.75, so 4 columns.
     */
    protected int getSpanCount() {
        float spanCount;

        float screenWidth = getActivity()
                .getResources()
                .getDisplayMetrics()
                .widthPixels;

        float columnWidth;
        switch (shortcut.getViewOptions()
            .getViewSize()) {
            case SMALL:
                columnWidth = DimensionUtils.dpToPx(getResources(), 72);
                break;
            default:
                columnWidth = DimensionUtils.dpToPx(getResources(), 96);
                break;
        }

        spanCount = (float)Math.ceil(screenWidth / columnWidth);

        return (int)spanCount;
    }

    /**
     * Uses the adapter created in onCreate. Drag selection in onTouch runs only when this is true.
     */
    protected boolean isGridView() {
        return adapter.getViewType()
                == ViewTypeSelector.ViewType.GRID.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before any view, so the view lifecycle methods can rely on
        // it. The initial view type comes from the host activity, which must be a MainActivity2
        // for the cast to succeed.
        adapter = new FileListAdapter(this.getActivity(), shortcut.getViewOptions());
        adapter.setViewType(((MainActivity2) getActivity()).getViewMode().getValue());
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            isFileChooser = args.getBoolean("isFileChooser");
            canChooseDir = args.getBoolean("canChooseDir");
        }

        // setPanelView inflates layoutId; the returned view is searched for the recycler view and
        // the chooser buttons.
        this.container = (ViewGroup) setPanelView(layoutId, inflater);
        recyclerView = (RecyclerView) this.container.findViewById(
                R.id.recycler_view);
        this.layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        // Replaces the activity's view mode, set in onCreate, with the type that the subclass
        // reports.
        adapter.setViewType(getViewType().getValue());

        Logs.verbose(this, "FILE CHOOSER onCreateView");
        // setupButtons reads isFileChooser and canChooseDir, so the arguments above have to be
        // parsed first.
        setupButtons(this.container);

        adapter.setSearch(shortcut.isSearch());
        adapter.setItemClickListener(this);

        recyclerView.setAdapter(adapter);
        // onTouch drives drag selection on the list; in chooser mode the fragment also listens to
        // the button panel.
        recyclerView.setOnTouchListener(this);

        // State from a previous instance replaces viewState; initAdapter in onResume applies it
        // once the layout manager exists.
        if (savedInstanceState != null) {
            viewState = savedInstanceState.getParcelable("view_state");
        }

        // Installs the data listener that fills the adapter with search results.
        setListWidget(new FileListWidget(this));
        setSelection(adapter);
        setAnchorView(recyclerView);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the current scroll position so that onResume can restore it.
        if (layoutManager != null) {
            viewState = layoutManager.onSaveInstanceState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logs.verbose(this, "onResume");
        // Applies the scroll position saved in onPause or read from the bundle.
        initAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Takes fresh state from the layout manager if there is one; otherwise the value captured
        // earlier, for example in onDestroyView, is what gets written out.
        if (layoutManager != null) {
            viewState = layoutManager.onSaveInstanceState();
        }
        Logs.verbose(this, "onSaveInstanceState mViewState:", viewState);
        outState.putParcelable("view_state", viewState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the listed items when the fragment stops; after a restart the adapter stays empty
        // until the data listener delivers results again.
        adapter.clear();
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        boolean result = true;
        if (v.getId() == R.id.recycler_view && isGridView() && dragSelecting) {
            int action = me.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                int x = (int) me.getX();
                int y = (int) me.getY();

                RecyclerView recyclerView = (RecyclerView) v;
                View view = recyclerView.findChildViewUnder(x, y);
                // Moves that stay over the same child, or over a gap where no child lies, change
                // nothing.
                if (view != null && view != lastDragView) {
                    lastDragView = view;

                    int position = recyclerView.getChildAdapterPosition(view);
                    if (position != RecyclerView.NO_POSITION
                            && lastDragPosition != position) {
                        Logs.debug("AbsListViewFragment",
                                String.format(Locale.CANADA,
                                        "--- onTouch(ACTION_MOVE received on position %d)",
                                        position));

                        selectRange(recyclerView, dragStartPosition, position, lastDragPosition);
                        lastDragPosition = position;
                    }
                }
            }
            else if (action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_UP) {
                // Undoes the requestDisallowInterceptTouchEvent(true) from onItemLongClick, so
                // parents may intercept touches again.
                v.getParent().requestDisallowInterceptTouchEvent(false);

                Logs.debug("AbsListViewFragment", "<-- onTouch(ACTION_CANCEL received)");
                dragSelecting = false;
                lastDragView = null;
                lastDragPosition = RecyclerView.NO_POSITION;

                // Rebinds every row so the check marks set directly on holders during the drag
                // match the adapter's selection.
                adapter.notifyDataSetChanged();
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Applies one drag step between lastDragPosition and currentPosition: moving away from the
     * start selects, and moving back toward it deselects. Example: start 2, last 4, current 6 is
     * moving down with 6 > 2, so positions 4 to 6 are selected. Then, going back from 6 to 3 is
     * moving up with 3 < 2 false, so it deselects. The range 3..6 has its start equal to current,
     * so it becomes 4..6, and item 3 stays selected.
     */
    private void selectRange(RecyclerView recyclerView, int dragStartPosition,
            int currentPosition, int lastDragPosition) {

        boolean isMovingDownwards = currentPosition > lastDragPosition;
        boolean startSelected = false;
        if (isMovingDownwards) {
            startSelected = currentPosition > dragStartPosition;
        }
        else {
            startSelected = currentPosition < dragStartPosition;
        }

        int startPosition;
        int endPosition;
        if (isMovingDownwards) {
            startPosition = lastDragPosition;
            endPosition = currentPosition;
        }
        else {
            startPosition = currentPosition;
            endPosition = lastDragPosition;
        }

        // When deselecting, the item under the finger stays selected
        if (!startSelected) {
            if (startPosition == currentPosition) {
                startPosition++;
            } else {
                endPosition--;
            }
        }

        // For each position, the visible holder's check mark and the adapter's selection are
        // changed together, and the action mode title is refreshed.
        for (int i = startPosition; i <= endPosition; i++) {
            ((FileViewHolder)recyclerView.findViewHolderForAdapterPosition(i))
                    .setChecked(startSelected);

            if (startSelected) {
                adapter.add(adapter.getItem(i));
            }
            else {
                adapter.remove(adapter.getItem(i));
            }

            updateActionModeTitle();
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        Logs.verbose(this, "onItemLongClick position:", position);
        FileInfo file = adapter.getItem(position);

        // If this is some kind of erroneous fileinfo, pass
        if (file == null || file.uri() == null) {
            return false;
        }

        switch (shortcut.getPanelMode()) {
            case CREATE_SHORTCUT:
                ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
                setResultAndFinish(file, iv.getDrawable());
                return true;
            case CHOOSE_FILE:
                if (file.isDir && !canChooseDir) {
                    return false;
                }

                chooseFile(file, view, position);
                return true;
            case CHOOSE_LOCATION:
                if (file.isDir)
                {
                    Intent intent = new Intent();
                    intent.putExtra("key_string", file.name);
                    intent.setData(file.uri());

                    BaseActivity activity = (BaseActivity) getActivity();
                    if (activity != null) {
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                }

                break;
        }

        // Begins drag selection. Stopping the parent from intercepting keeps the following moves
        // flowing to onTouch.
        dragSelecting = true;
        view.getParent().requestDisallowInterceptTouchEvent(true);
        lastDragPosition = position;
        dragStartPosition = position;

        return adapter.startSelection(position);
    }

    /**
     * Called from onCreateView on each view creation; the result is set on the recycler view and
     * used to save and restore scroll state.
     */
    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * Applied to the adapter in onCreateView; isGridView compares the adapter's type with GRID to
     * allow drag selection.
     */
    protected abstract ViewTypeSelector.ViewType getViewType();

    @Override
    public void refresh(boolean isLoadingMore) {
        // After the base refresh, the saved scroll position is applied again.
        super.refresh(isLoadingMore);
        initAdapter();
    }

    @Override
    public void setListWidget(FileListWidget listWidget) {
        super.setListWidget(listWidget);

        listWidget.initialize();

        // Both data callbacks record the first old result's path and name in shortcut as the
        // current location. The background callback posts all adapter and view work to the UI
        // thread.
        listWidget.setListener(new DataListener<SearchJob.SearchResult>() {
            @Override
            public void onDataChanged(SearchJob.SearchResult searchResult) {
                Logs.verbose("AbsListViewFragment", "<--> onDataChanged()");

                // With no old results, the shortcut and the reported location stay unchanged.
                if (searchResult.oldResults.size() > 0) {
                    String path = searchResult.oldResults.get(0).path;
                    String name = searchResult.oldResults.get(0).name;

                    shortcut.putExtra("FILE_INFO_PATH",
                            path);
                    shortcut.putExtra("FILE_INFO_NAME", name);

                    shortcut.setLabelName(name);

                    Logs.verbose(this, "Set Search opt path:", searchResult.oldResults.get(0).path);
                    parentCallback.onLocationChanged(shortcut,
                            searchResult.oldResults.get(0).path);
                }
            }

            @Override public void onDataChangedBackground(SearchJob.SearchResult searchResult) {
                Logs.verbose("AbsListViewFragment", String.format(
                        Locale.CANADA,
                        "<--> onDataChangedBackground(Results: %s)",
                        searchResult.results.size()
                ));

                if (searchResult.oldResults.size() > 0) {
                    String path = searchResult.oldResults.get(0).path;
                    String name = searchResult.oldResults.get(0).name;

                    shortcut.putExtra("FILE_INFO_PATH",
                            path);
                    shortcut.putExtra("FILE_INFO_NAME", name);
                    shortcut.setLabelName(name);
                }

                // shortcut extras are set on the calling thread. Adapter and view changes must
                // run on the UI thread.
                ASTRO.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // here we are on the UI thread
                        if(!searchResult.oldResults.isEmpty()){
                            Logs.verbose("AbsListViewFragment", "Set Search opt path:",searchResult.oldResults.get(0).path);
                            parentCallback.onLocationChanged(shortcut, searchResult.oldResults.get(0).path);
                        }

                        // When hasChanges is set, the adapter is emptied first so the results
                        // replace the old list; otherwise they are appended to it.
                        if (searchResult.hasChanges) {
                            adapter.clear();
                            adapter.reset();
                        }

                        if (searchResult.results.size() > 0) {
                            adapter.addAll(searchResult.results);
                            // Sorting after each addition keeps old and new items together in the
                            // order set by the shortcut's view options.
                            adapter.sort(
                                    Sort.getFileComparator(shortcut.getViewOptions()));

                        }

                        Logs.verbose("AbsListViewFragment", String.format(Locale.CANADA,
                                "Adapter now contains %d items",
                                adapter.getItemCount()));

                        // An empty adapter shows the empty message once the search has finished,
                        // and the loading message while it is still running.
                        if (adapter.getItemCount() == 0) {
                            if (searchResult.finished) {
                                Logs.verbose("AbsListViewFragment",
                                        "Load finished without results, showing empty");
                                showEmptyState(R.string.empty, false);
                                selectionListener.setEditorEnabled(!isActionModeActive());
                            } else {
                                Logs.verbose("AbsListViewFragment",
                                        "Still loading but no results yet, showing loading");
                                showEmptyState(R.string.loading, false);
                            }
                        } else {
                            showRecyclerView();
                            // Once data is safely in adapter, do any selection stuff that's
                            // been asked of us.
                            selectionListener.setEditorEnabled(!isActionModeActive());
                            // Selections stored in shortcut are applied once the final batch is
                            // in, then cleared so a later load does not select them again.
                            if (searchResult.finished
                                    && !ArrayUtils.isEmpty(shortcut.getInflateSelected())) {
                                adapter.selectKeys(shortcut.getInflateSelected());
                                shortcut.clearInflateSelected();
                            }
                        }
                    }
                });
            }

            @Override
            public void onDataCleared() {
                // Empties the adapter and resets it, as a changed result set does.
                if (adapter != null) {
                    adapter.clear();
                    adapter.reset();
                }
            }
        });
    }

    /**
     * Handle a click event on a {@link FileInfo} item
     *
     * @param view     the {@link View} that was clicked
     * @param position the index of the position this is happening
     */
    @Override
    public void onItemClick(View view, int position) {

        // True means the click toggled a selection. In grid view the cell's check mark is updated
        // directly, unless the toggle's notifyDataSetChanged left no holder until the rebind sets it.
        if (adapter.handleSelectionClick(position)) {
            FileInfo file = adapter.getItem(position);
            if (isGridView()) {
                FileViewHolder listItem = (FileViewHolder) recyclerView
                        .findViewHolderForAdapterPosition(position);
                if (listItem != null) listItem.setChecked(adapter.isSelected(file));
            }
        } else {
            // The click did not toggle a selection, so the item is opened or returned according to
            // the panel mode.
            FileInfo file = adapter.getItem(position);
            if (file == null) {
                return;
            }

            switch (shortcut.getPanelMode()) {
                case CREATE_SHORTCUT:
                    // Directories are entered; a file becomes the result, together with the icon
                    // shown in its row.
                    if (file.isDir) {
                        OpenUtils.openFileInfo(
                                (BaseActivity) getActivity(), file, false,
                                shortcut.getPanelTitle(),
                                shortcut.getPanelMode());
                    } else {
                        ImageView iv = (ImageView)
                                view.findViewById(R.id.iv_icon);
                        setResultAndFinish(file, iv.getDrawable());
                    }
                    break;

                case CHOOSE_FILE:
                    // Directories are opened so the user can keep browsing; files are returned
                    // through chooseFile.
                    if (file.isDir) {
                        OpenUtils.openFileInfo(
                                (BaseActivity) getActivity(), file, false,
                                shortcut.getPanelTitle(),
                                shortcut.getPanelMode());
                        return;
                    }

                    chooseFile(file, view, position);
                    break;
                case CHOOSE_LOCATION:
                    // Only directories respond; a click on a file in this mode does nothing.
                    if (file.isDir) {
                        OpenUtils.openFileInfo(
                                (BaseActivity) getActivity(), adapter.getItem(position), false,
                                shortcut.getPanelTitle(), shortcut.getPanelMode());
                    }
                    break;
                case BROWSE:
                    // While action mode is active, plain clicks in browse mode do nothing.
                    if (!isActionModeActive()) {
                        String lastPathSegment = file.uri().getLastPathSegment();
                        // Matches a last path segment ending in "zip", case-sensitively. The
                        // archive dialog opens only when the panel shows a single folder.
                        if (lastPathSegment != null && lastPathSegment.endsWith("zip")) {
                            if (getSingleSelectedUri().isPresent()) {
                                ArchiveDialog.newInstance((Uri) getSingleSelectedUri().get(), file).show(getFragmentManager(),"EX");
                            }
                        } else if ("image".equals(file.mimetype.type)) {
                            // Images open through openImage with the shortcut; other files open
                            // through openFileInfo under their own name.
                            OpenUtils.openImage((BaseActivity) getActivity(), file, shortcut);
                        } else {
                            OpenUtils.openFileInfo(
                                    (BaseActivity) getActivity(), file, false,
                                    file.name, shortcut.getPanelMode());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * OK returns the shortcut's single target as a directory and does nothing when isSingleTarget
     * is false. CREATE_SHORTCUT builds a directory FileInfo named after the label, with the
     * directory icon, and passes it to setResultAndFinish. Other modes finish with RESULT_OK and
     * an intent whose data is the URI typed as a directory and whose "key_string" extra is the
     * label.
     */
    private void setupOkButton(Button okButton) {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.verbose(this, "FILE CHOOSER OK CLICKED");
                switch (shortcut.getPanelMode()) {
                    case CREATE_SHORTCUT:
                        if (shortcut.isSingleTarget()) {

                            Uri uri = shortcut.getSingleTarget();

                            FileInfo.FileInfoBuilder builder = FileInfo.builder();
                            builder.setUri(uri);
                            builder.mimetype = MimeType.DIRECTORY;
                            builder.isDir = true;
                            builder.name = shortcut.getLabelName();
                            BitmapDrawable icon = FileIcons.getIcon(
                                    AbstractFileListFragment.this.getActivity(),
                                    builder.mimetype);
                            setResultAndFinish(
                                    builder.build(),
                                    icon);
                        }

                        break;
                    default:
                        if (shortcut.isSingleTarget()) {

                            Uri uri = shortcut.getSingleTarget();
                            String name = shortcut.getLabelName();

                            Intent data = new Intent();
                            data.setDataAndType(uri, MimeType.DIRECTORY.toString());
                            data.putExtra("key_string", name);

                            getActivity().setResult(Activity.RESULT_OK, data);
                            getActivity().finish();
                        }

                        break;
                }
            }
        });
    }

    @Override
    public void onReset() {
        // Keeps the action mode title in step with the selection after a reset.
        updateActionModeTitle();
    }

    /**
     * The buttons are looked up in every mode, so each layout must contain them. Only in chooser
     * mode is the panel shown and wired, with OK wired only when directories may be chosen.
     */
    private void setupButtons(ViewGroup rootView) {
        buttonPanel = rootView.findViewById(R.id.file_chooser_buttons);

        Button cancelButton = buttonPanel.findViewById(R.id.file_chooser_cancel);
        Button okButton = buttonPanel.findViewById(R.id.file_chooser_ok);

        if (isFileChooser) {
            buttonPanel.setOnTouchListener(this);

            // INVISIBLE, not GONE, keeps the OK button's space in the layout.
            okButton.setVisibility(canChooseDir ? View.VISIBLE : View.INVISIBLE);
            if (canChooseDir) {
                setupOkButton(okButton);
            }

            setupCancelButton(cancelButton);
            buttonPanel.setVisibility(View.VISIBLE);
        }
    }

    private void setupCancelButton(Button cancelButton) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * The result intent carries the file name under "key_string" and the URI as its data. When the
     * caller's package equals the fixed name, a video file is shared to YouTube and the activity
     * finishes, while any other type shows a toast and leaves the chooser open. Any other caller
     * opens the adapter item at position through openFileInfo.
     */
    private void chooseFile(FileInfo file, View view, int position) {
        Intent intent = new Intent();
        intent.putExtra("key_string", file.name);
        intent.setData(file.uri());
        BaseActivity activity = (BaseActivity) getActivity();

        try {
            // Without a calling activity this throws and the file is returned as the result
            if (getActivity().getCallingActivity().getPackageName()
                    .equalsIgnoreCase("com.zalvarex.manager.youtube")) {

                ArrayList<FileInfo> ytList = new ArrayList<>();
                ytList.add(file);

                if (activity != null) {
                    if (file.mimetype.type.equals("video")) {
                        OpenUtils.shareToYouTube(activity, ytList);
                        activity.finish();
                    } else {
                        Toast.makeText(activity,
                                "Selected file must be of type VIDEO",
                                Toast.LENGTH_LONG).show();
                    }
                }

            } else {
                OpenUtils.openFileInfo(
                        activity,
                        adapter.getItem(position), false,
                        shortcut.getPanelTitle(), shortcut.getPanelMode());
            }
        }
        catch(NullPointerException e){

            if (activity != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

        }
    }
}
