/*
 * Edits a text file either whole or one 100000-offset page at a time, reading through a JobLoader
 * and writing through background TextFileJob tasks. Each load result sets offset to the page end:
 * 0 or less means whole-file mode, while a positive value turns on the paging menu, the page
 * counter and a change log holding the encoded bytes of each edited page, keyed by its end offset.
 * The TextWatcher callbacks track edits, gated by textReady so that text set by code is not
 * counted. The host's fab, shown while hasChanged is true, calls saveFile, which writes either the
 * logged pages as patches or the whole editor text.
 */
package com.bramerel.filebrowser.filemanagers.tools.editor;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.gui.widget.EditorHost;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.util.ResourceStrings;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import unnamed.BaseSelectionFragment;
import unnamed.BaseActivity;
import unnamed.JobLoader;
import androidx.loader.content.Loader;
import unnamed.Logs;
import unnamed.MessageDialogs;

public class TextEditorFragment extends BaseSelectionFragment implements TextWatcher, JobLoader.JobLoaderCallbacks<TextFileJob.TextResult>, View.OnClickListener {
    private ProgressBar loadingBar = null;
    private EditText editText = null;
    private Uri fileUri = null;
    private boolean hasLoaded = false;
    private boolean hasChanged = false;
    private boolean logPending = false;
    private LoaderManager loaderManager = null;
    /**
     * Null until a paged edit is logged, and set back to null after a successful save.
     */
    private Map<Long, byte[]> changeLog;
    private String pageCharset;
    /**
     * Taken from the last result's start offset; it is used only to compute the page count.
     */
    private long totalLength;
    /**
     * End offset of the shown page as reported by the last load.
     */
    private long offset;
    private String previousText;
    /**
     * False while text is replaced by code or a patch save runs, so afterTextChanged ignores those
     * changes.
     */
    private boolean textReady;

    private boolean endOfFile;
    /**
     * Menu counter in the form "selected/total"; it stays empty until a load computes it.
     */
    private String pagingText = "";

    /**
     * Inner task that writes to the fragment's fields: a successful result clears the change log
     * and calls setChanged(false), which hides the fab.
     */
    final class SaveTask extends BackgroundTask<TextFileJob.TextResult> {
        SaveTask(Context context, Uri fileUri, CharSequence text) {
            super(context, TextFileJob.forText(fileUri, text));
        }

        SaveTask(Context context, Uri fileUri, Map<Long, byte[]> changeLog) {
            super(context, TextFileJob.forPatches(fileUri, changeLog));
            // Edit tracking pauses while the patch save runs; onError and onCancel turn it back
            // on.
            textReady = false;
        }

        @Override
        protected boolean onError(Exception e) {
            Toast.makeText(super.context, R.string.file_could_not_be_saved, Toast.LENGTH_SHORT).show();
            textReady = true;
            return true;
        }

        @Override
        protected void onCancel() {
            textReady = true;
        }

        @Override
        protected void onResult(TextFileJob.TextResult result) {
            Toast.makeText(super.context, R.string.save_complete, Toast.LENGTH_SHORT).show();
            if(changeLog != null) {
                changeLog.clear();
                logPending = false;
            }
            // With the log gone, the next save writes the whole text unless new page edits
            // recreate the log.
            changeLog = null;
            setChanged(false);
        }
    }

    @Override  // android.text.TextWatcher
    public void afterTextChanged(Editable s) {
        Logs.info(this, "afterTextChanged");
        if(textReady) {
            if(offset > 0L) {
                // A page counts as changed unless its text equals the bytes already logged for
                // this offset, encoded in the charset the page was read in.
                boolean changed = changeLog == null || (changeLog.get(offset) == null) || !Arrays.equals(changeLog.get(offset), encodePage(s.toString())) ? true : false;
                logPending = changed;
                setChanged(changed);
                return;
            }
            // Whole-file mode compares against the text that beforeTextChanged captured just
            // before this edit.
            setChanged(!s.toString().equals(previousText));
        }
    }

    @Override  // android.text.TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if(offset <= 0L) {
            previousText = s.toString();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof EditorHost) {
            // onResume and setChanged use selectionListener without a null check, so the host must
            // implement EditorHost.
            selectionListener = ((EditorHost)context);
            selectionListener.setFabClickListener(this);
        }
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View v) {
        saveFile();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        loaderManager = LoaderManager.getInstance(this);
        fileUri = (Uri)this.getArguments().getParcelable("file_uri");
        // The toolbar title is the last segment of the URI path, so "/docs/a.txt" gives "a.txt".
        String[] paths = fileUri.getPath().split("/");
        this.getSelectionHost().setToolbarTitle(paths[paths.length - 1]);
        if(savedInstanceState != null) {
            hasChanged = savedInstanceState.getBoolean("hasChanged");
            hasLoaded = savedInstanceState.getBoolean("hasLoaded");
            offset = savedInstanceState.getLong("offset");
            endOfFile = savedInstanceState.getBoolean("end.of.file");
            pagingText = savedInstanceState.getString("paging.text");
            Bundle log = savedInstanceState.getBundle("change.log");
            // An absent or empty saved log is restored as null, so saving falls back to writing
            // the whole editor text.
            changeLog = log == null || log.isEmpty() ? null : TextFileJob.fromBundle(log);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.text_editor_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.texteditor, container, false);
        editText = (EditText)rootView.findViewById(R.id.file_data);
        loadingBar = (ProgressBar)rootView.findViewById(R.id.loading_bar);
        // The editor stays disabled, with the loading bar shown, until a load has finished; this
        // also holds after the view is recreated.
        setEditorEnabled(hasLoaded);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        Logs.info(this, "onDestroyView");
        super.onDestroyView();
        editText = null;
        loadingBar = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.next_page: {
                changePage(2);
                return true;
            }

            case  R.id.previous_page: {
                changePage(1);
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        updatePagingMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fab visibility follows hasChanged, including the value restored from saved state.
        selectionListener.setFabVisible(hasChanged);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("hasChanged", hasChanged);
        outState.putBoolean("hasLoaded", hasLoaded);
        outState.putLong("offset", offset);
        outState.putBoolean("end.of.file", endOfFile);
        outState.putString("paging.text", pagingText);
        outState.putBundle("change.log", TextFileJob.toBundle(changeLog));
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!hasLoaded) {
            this.loadText();
        }
    }

    /**
     * The activity reads this on back press to decide whether to ask before discarding.
     */
    public boolean hasChanged() {
        return hasChanged;
    }

    private void setEditorEnabled(boolean enable) {
        if(editText == null) {
            return;
        }
        editText.setEnabled(enable);
        if(enable) {
            loadingBar.setVisibility(View.GONE);
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public JobLoader<TextFileJob.TextResult> onCreateLoader(int id, Bundle args) {
        JobRequest req;
        // No args means the first whole-file load from loadText; changePage passes the current
        // offset and the direction for a ranged read.
        if(args == null) {
            req = TextFileJob.forUri(fileUri);
        } else {
            req = TextFileJob.forRange(fileUri, args.getInt("button.clicked"), args.getLong("offset"));
        }
        // Detaching the watcher and clearing textReady keep the incoming text from counting as an
        // edit; setEditorText reattaches the watcher.
        textReady = false;
        editText.removeTextChangedListener(this);
        JobLoader loader = new JobLoader(this.getActivity(), req);
        loader.addUris(fileUri);
        return loader;
    }

    private void refreshText(CharSequence text) {
        // Text of 100000 or more characters invalidates the options menu before being set; shorter
        // text is set directly.
        if(text != null && text.length() >= 100000) {
            getSelectionHost().supportInvalidateOptionsMenu();
            setEditorText(text);
            return;
        }
        setEditorText(text);
    }

    public static TextEditorFragment newInstance(Uri fileUri) {
        Bundle args = new Bundle();
        Preconditions.checkNotNull(fileUri);
        args.putParcelable("file_uri", fileUri);
        TextEditorFragment fragment = new TextEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setChanged(boolean changed) {
        selectionListener.setFabVisible(changed);
        Logs.verbose(this, "Setting text has changed");
        hasChanged = changed;
        getSelectionHost().supportInvalidateOptionsMenu();
        // In paged mode a pending edit is copied into the change log at once, so it survives
        // switching pages.
        if(offset > 0L && logPending) {
            saveToChangeLog();
        }
    }

    @Override  // android.text.TextWatcher
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    }

    private void saveFile() {
        // Logged page edits take priority and are saved as patches; otherwise the full editor text
        // is written, but only while the view exists.
        if(changeLog != null) {
            new SaveTask(this.getSelectionHost(), fileUri, (Map)changeLog).start();
            return;
        }
        if(editText != null) {
            Logs.info(this, "Saving text");
            new SaveTask(this.getActivity(), fileUri, editText.getText()).start();
        }
    }

    private void setActionBarTitle(String title) {
        // Despite its name, this shows the given text in a message dialog on the host activity.
        MessageDialogs.show(((BaseActivity)this.getActivity()), title);
    }

    private void saveToChangeLog() {
        if(changeLog == null) {
            changeLog = new TreeMap();
        }
        changeLog.put(offset, encodePage(editText.getText().toString()));
    }

    private byte[] encodePage(String text) {
        // Without a charset from the loaded result, the platform default encoding is used;
        // afterTextChanged compares pages with this same encoding.
        return pageCharset == null ? text.getBytes() : text.getBytes(Charset.forName(pageCharset));
    }

    /**
     *
     * @param direction 1 -> previous, 2 -> next
     */
    private void changePage(int direction) {
        long newOffset;
        // An offset that is not a page multiple, such as 250000 after a short last page, resolves
        // to 200000 in either direction; otherwise next adds 100000 and previous subtracts it, so
        // 200000 becomes 300000 or 100000.
        if(offset % 100000L != 0L) {
            newOffset = offset - offset % 100000L;
        } else {
            newOffset = direction == 2 ? offset + 100000L : offset - 100000L;
        }

        // A page already in the change log is decoded from its logged bytes instead of being
        // reread, with textReady off so the setText is not seen as an edit.
        if(changeLog != null && changeLog.containsKey(newOffset)) {
            TextFileJob.CharsetDetector detector = new TextFileJob.CharsetDetector(changeLog.get(newOffset));
            try {
                textReady = false;
                editText.setText(detector.decode());
                offset = newOffset;
                // Going back means a later page exists, so endOfFile is cleared.
                if(direction == 1) {
                    endOfFile = false;
                }
                updatePagingText(totalLength);
                textReady = true;
                return;
            }
            catch(UnsupportedEncodingException e) {
                Logs.error("TextEditor", "Loading from log failed, try to read from file again");
            }
        }

        // restartLoader builds the new loader through onCreateLoader, which detaches the watcher,
        // so clearing the editor below is not counted as an edit.
        Bundle bundle = new Bundle();
        bundle.putLong("offset", offset);
        bundle.putInt("button.clicked", direction);
        loaderManager.restartLoader(0, bundle, this);
        hasLoaded = false;
        editText.setText("");
    }

    private void updatePagingMenu(Menu menu) {
        // Whole-file mode hides the next, previous and counter items.
        if(offset <= 0L) {
            MenuItem nextItem = menu.findItem(R.id.next_page);
            nextItem.setVisible(false);
            MenuItem previousItem = menu.findItem(R.id.previous_page);
            previousItem.setVisible(false);
            MenuItem pagingItem = menu.findItem(R.id.txt_paging);
            pagingItem.setVisible(false);
        } else {
            // Previous needs an offset past the first page; disabled icons are dimmed to alpha 130
            // of 255.
            boolean showNext = offset > 0L && !endOfFile;
            boolean showPrevious = offset > 100000L;

            MenuItem nextItem = menu.findItem(R.id.next_page);
            nextItem.setEnabled(showNext);
            nextItem.getIcon().setAlpha((showNext ? 255 : 130));
            MenuItem previousItem = menu.findItem(R.id.previous_page);
            previousItem.setEnabled(showPrevious);
            previousItem.getIcon().setAlpha(showPrevious ? 255 : 130);
            if(!pagingText.isEmpty()) {
                MenuItem pagingItem = menu.findItem(R.id.txt_paging);
                pagingItem.setTitle(pagingText);
            }
        }
    }

    private void loadText() {
        Logs.info(this, "Loading text");
        // initLoader reuses an existing loader with id 0, so calling it again after recreation
        // delivers that loader's result rather than starting a new one.
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public void onLoaderReset(Loader<Optional<TextFileJob.TextResult>> loaderManager) {
    }

    @Override
    public void onLoadFinished(Loader<Optional<TextFileJob.TextResult>> loaderManager, Optional<TextFileJob.TextResult> results) {
        // A result that arrives after onDestroyView is dropped; hasLoaded stays false, so onStart
        // requests it again.
        if(editText == null) {
            return;
        }
        hasLoaded = true;
        if(results.isPresent()) {
            final TextFileJob.TextResult result = results.get();
            offset = result.getEndOffset();
            endOfFile = result.isReachedEnd();
            pageCharset = result.charset;
            // Paging fields are set at once, but the page count and the editor text are applied in
            // a Runnable posted through ASTRO.getInstance().
            ASTRO.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    totalLength = result.getStartOffset();
                    updatePagingText(totalLength);
                    refreshText(result.text);
                }
            });
        } else {
            // An absent result shows an error message ending in the URI, and the editor stays
            // disabled.
            this.setActionBarTitle(ResourceStrings.getString(R.string.error_loading_file) + fileUri);
        }
    }

    public void setEditorText(CharSequence text) {
        // Null text leaves the editor disabled with the loading bar shown, and the watcher is not
        // attached.
        if(text == null) {
            this.setEditorEnabled(false);
            return;
        }
        editText.setText(text);
        editText.addTextChangedListener(this);
        textReady = true;
        this.setEditorEnabled(true);
    }

    private void updatePagingText(long totalLength) {
        // Both values round up to whole pages: a total of 250000 gives 3 and an offset of 200000
        // gives 2, so the counter reads "2/3".
        int total = ((int)(totalLength / 100000L)) + (totalLength % 100000L > 0L ? 1 : 0);
        int selected = ((int)(offset / 100000L)) + (offset % 100000L > 0L ? 1 : 0);
        pagingText = String.format(Locale.getDefault(), "%d/%d", new Object[]{selected, total});
        this.getActivity().supportInvalidateOptionsMenu();
    }
}
