/*
 * Abstract base for file-panel fragments that host a FileListWidget, which must be injected
 * through setListWidget before the lifecycle methods use it. onCreateView records whether state
 * was restored. onStart configures the panel's shortcut once, loads the widget with that restore
 * flag and then clears the flag; onStop stops the widget. Scroll states toggle the widget's idle
 * flag, and refresh calls are dropped while the fragment is detached. onPanelAttached turns the
 * clipboard into a copy or move TransferJob aimed at this panel's single target and runs it in
 * JobFeedbackTask. setResultAndFinish returns a shortcut intent to the caller.
 */
package com.bramerel.filebrowser.filemanagers.gui.filepanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.FragmentManager;

import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.Clipboard;
import com.bramerel.filebrowser.filemanagers.gui.widget.FileListWidget;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import unnamed.CloudAccount;
import unnamed.CopyFeedbackDisplay;
import unnamed.JobProgressDialog;
import unnamed.Logs;
import unnamed.TransferJob;
import unnamed.WeakRefs;

abstract public class BaseFilePanelFragment extends FileMenuFragment implements View.OnKeyListener, View.OnClickListener, AbsListView.OnScrollListener,
		View.OnTouchListener {

	/**
	 * Runs a job in the background, shows a progress dialog for it and reports the job's feedback
	 * when done.
	 */
	static final class JobFeedbackTask extends BackgroundTask<JobFeedback> {

		/**
		 * Held weakly, so a pending task does not keep the fragment manager reachable;
		 * showProgress skips the dialog once it has been collected.
		 */
		final WeakReference<FragmentManager> fragmentManagerRef;

		public JobFeedbackTask(final Context context, final FragmentManager fm) {
			super(context);
			fragmentManagerRef = WeakRefs.of(fm);
		}

		@Override
		protected void onResult(final JobFeedback result) {
			// The progress display is dismissed before the copy feedback is shown.
			com.bramerel.filebrowser.filemanagers.gui.widget.ProgressHelper.dismiss(context);
			CopyFeedbackDisplay.DisplayCopyJobFeedback(context, result);
		}

		@Override
		protected void showProgress(final JobId jobId) {
			final FragmentManager fm = fragmentManagerRef.get();
			if (fm != null) {
				JobProgressDialog.newInstance(jobId).show(fm, null);
			}
		}
	}

	private FileListWidget fileListWidget;
	boolean isRestored;

	public abstract void initAdapter();

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// A finger-driven scroll marks the widget busy, and idle (the default branch) marks it
		// idle again. A fling leaves the flag as it was.
		switch (scrollState) {
		case SCROLL_STATE_TOUCH_SCROLL:
			fileListWidget.setScrollIdle(false);
			break;
		case SCROLL_STATE_FLING:
			break;
		default:
			fileListWidget.setScrollIdle(true);
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		String searchPath = null;

		// Only a shortcut with exactly one cloud target gets a non-null search path; every other
		// shortcut passes null.
		if (shortcut.isSingleTarget() && UriUtils.isCloudUri(shortcut.getSingleTarget())) {
			searchPath = "";
		}

		Logs.verbose("FileMenuFragment", String.format(Locale.CANADA, "Set Search Opt Path: %s", searchPath));

		// configure runs only on the first start; later starts reuse the configured shortcut.
		if (!shortcut.isConfigured()) {
			shortcut.configure(shortcut, searchPath);
		}

		fileListWidget.load(shortcut, true, isRestored);

		// Cleared after the first load, so only the start right after recreation is treated as a
		// restore.
		isRestored = false;
	}

	@Override
	public void onStop() {
		fileListWidget.stop();
		super.onStop();
	}

	void onChooserTouched() {
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent me) {
		// Returns false so the touch is never consumed and normal list handling continues.
		if (shortcut.isFileChooser())
			onChooserTouched();
		return false;
	}

	@Override
	public Optional<Uri> getSingleSelectedUri() {
		Optional<CloudAccount> cloudAccount = fileListWidget.getSelection();
		// A Uri comes back only when exactly one item is selected; no selection or several items
		// give absent.
		if (cloudAccount.isPresent() && cloudAccount.get().isSingleTarget()) {
			return Optional.fromNullable((Uri) cloudAccount.get().getTargets().iterator().next());
		}

		return Optional.absent();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// A non-null bundle means the fragment is being recreated; onStart passes this on to the
		// widget's first load.
		isRestored = savedInstanceState != null;

		final View rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void refresh(final boolean now) {

		// While the fragment is detached there is nothing to refresh. Widget failures are logged
		// rather than rethrown.
		if (getActivity() == null) {
			return;
		}

		try {
			Logs.verbose(this, "refresh force:", now);
			fileListWidget.refresh(now, isRestored);
		} catch (final Exception e) {
			Logs.error(BaseFilePanelFragment.class, e);
			logMessage(new Object[] { "ERROR REFRESHING DIRECTORY ", e });
		}
	}

	@Override
	public void refreshList() {
		if (getActivity() == null) {
			return;
		}

		try {
			fileListWidget.reload();
		} catch (final Exception e) {
			Logs.error(BaseFilePanelFragment.class, e);
			logMessage(new Object[] { "ERROR REFRESHING DIRECTORY ", e });
		}
	}

	/** The filter dialog changed the criteria of this panel's shortcut: load the list again. */
	@Override
	public void onFilterChanged() {
		refreshList();
	}

	@Override
	public void onPanelAttached(FileMenuFragment fragment) {

		Clipboard clipboard = Clipboard.getInstance();

		if (clipboard == null) {
			return;
		}

		final CloudAccount currentSearch = shortcut;

		// Pasting needs exactly one destination, so a missing shortcut or one with several targets
		// ends the paste.
		if (currentSearch == null || !currentSearch.isSingleTarget()) {
			return;
		}

		final Uri currentUri = currentSearch.getSingleTarget();

		final List<Uri> uriList = UriUtils.toUris(clipboard.items);

		Logs.verbose(this, "uriList:", uriList);
		Logs.verbose(this, "currentSearch:", currentSearch);
		Logs.verbose(this, "currentUri: ", currentUri);

		TransferJob job = null;
		// COPY builds a copy job, while MOVE and RENAME both build a move job. Any other operation
		// leaves job null and the method returns below.
		switch (clipboard.operation) {
		case COPY: {
			final TransferJob.Builder builder = new TransferJob.Builder();
			builder.copy(uriList, currentUri, false);
			job = builder.build();

			break;
		}
		case MOVE:
		case RENAME: {
			final TransferJob.Builder builder = new TransferJob.Builder();
			builder.move(uriList, currentUri, false);
			job = builder.build();

			break;
		}
		}

		Logs.warn(this, "Unknown Operation: " + clipboard.operation);

		if (job == null) {
			return;
		}

		// The clipboard is cleared only once a job exists, so a paste uses it up.
		Clipboard.setInstance((Clipboard) null);

		// The task uses the activity and fragment manager of the fragment argument, not of this
		// panel.
		BackgroundTask<JobFeedback> feedbackTask = new JobFeedbackTask(fragment.getActivity(), fragment.getActivity().getSupportFragmentManager());
		feedbackTask.setRequest(job);
		feedbackTask.start();
	}

	public List<FileInfo> getCurrentDisplayingResults() {
		return null;
	}

	@Override
	public Optional<CloudAccount> getSelectedOptions() {
		return fileListWidget.getSelection();
	}

	public FileListWidget getListWidget() {
		return fileListWidget;
	}

	public void setListWidget(final FileListWidget widget) {
		fileListWidget = widget;
	}

	public void setResultAndFinish(final FileInfo fileInfo, final Drawable appIcon) {

		// Assumes the host activity is MainActivity2. The built intent reopens that activity with
		// ACTION_VIEW and carries the file's path, MIME type and directory flag as extras.
		final MainActivity2 mainActivity = (MainActivity2) getActivity();

		Logs.verbose(BaseFilePanelFragment.class, "NCC - FILEINFO: ", fileInfo.toString());

		final Intent intent = new Intent();
		intent.setClass(mainActivity, MainActivity2.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("com.metago.net.fm.extra_file_path", fileInfo.uri().toString());
		intent.putExtra("mime_type_key", fileInfo.mimetype.toString());
		intent.putExtra("is_dir_key", fileInfo.isDir);
		// The view intent is wrapped by FileUtils together with the file name and icon; the
		// resulting intent is sent back with RESULT_OK before the activity finishes.
		final Intent result = FileUtils.createShortcutIntent(mainActivity, fileInfo.name, intent, appIcon);

		mainActivity.setResult(Activity.RESULT_OK, result);
		mainActivity.finish();
	}

	@Override
	public void updateViewOptions() {
		// Pushes the shortcut's current view options into the list widget.
		fileListWidget.setViewOptions(shortcut.getViewOptions(), true);
	}
}
