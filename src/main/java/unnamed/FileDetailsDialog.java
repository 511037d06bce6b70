/*
 * Shows a file's details in a dialog. newInstance stores the file Uri in the arguments, and
 * onStart hands them to a loader that runs a FileDetailsJob for that Uri. The loader's results
 * fill a RecyclerView list and set the dialog title. onViewCreated must run before any loader
 * callback, because onLoadFinished and onLoaderReset use the list, adapter and progress bar it
 * sets up. The progress bar stays visible until a result marked complete arrives or the job yields
 * nothing.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;

public class FileDetailsDialog extends BaseDialogFragment implements JobLoader.JobLoaderCallbacks<FileDetailsJob.FileDetailsResult> {

	public static FileDetailsDialog newInstance(Uri uri) {
		Bundle args = new Bundle();
		// checkNotNull throws on a null Uri here, so onCreateLoader can read the argument back
		// without a null check.
		args.putParcelable("com.filemanager.explorer.FILE_URI", Preconditions.checkNotNull(uri));

		FileDetailsDialog dialog = new FileDetailsDialog();
		dialog.setArguments(args);
		return dialog;
	}

	private RecyclerView detailsList;
	private ProgressBar progressBar;
	private DetailsAdapter<Pair<String, String>> detailsAdapter;

	@Override
	public void onLoaderReset(Loader<Optional<FileDetailsJob.FileDetailsResult>> loader) {
		detailsAdapter.clear();
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Uses loader id 0 with the fragment's arguments. initLoader reuses an existing loader
		// with that id instead of starting a new job.
		LoaderManager.getInstance(this).initLoader(0, getArguments(),
				this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		detailsList = view.findViewById(R.id.lv_details);
		progressBar = view.findViewById(R.id.progress_bar);
		detailsAdapter = new DetailsAdapter<>(getContext());
		detailsList.setAdapter(detailsAdapter);
		detailsList.setClickable(false);
		detailsList.setLongClickable(false);
		detailsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
	}

		@Override
		public JobLoader<FileDetailsJob.FileDetailsResult> onCreateLoader(int id, Bundle args) {
			Uri uri = args.getParcelable("com.filemanager.explorer.FILE_URI");
			JobRequest request = FileDetailsJob.createRequest(uri);
			JobLoader<FileDetailsJob.FileDetailsResult> loader = new JobLoader<>(getActivity(), request);
			loader.addUris(uri);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Optional<FileDetailsJob.FileDetailsResult>> loader,
								   Optional<FileDetailsJob.FileDetailsResult> detailsResult) {
			// Each result replaces the whole list rather than appending to it, so a later result
			// does not duplicate rows from an earlier one.
			if (detailsResult.isPresent()) {
				FileDetailsJob.FileDetailsResult result = detailsResult.get();
				dialog.setTitle(result.header);
				detailsAdapter.clear();
				detailsAdapter.addAll(result.details);
				progressBar.setVisibility(result.complete ? View.GONE : View.VISIBLE);
			} else {
				Logs.debug("FileDetails", "DetailsJob either canceled or had an error");
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public int getDialogStyle() {
			return 0;
		}

		@Override
		public void onButtonClicked(DialogCallback.ButtonType buttonType) {
			switch (buttonType) {
				// Only the positive button is handled here; every other button goes to the base
				// dialog.
				case Positive:
					dialog.dismiss();
					break;
				default:
					super.onButtonClicked(buttonType);
			}
		}

		@Override
		public int[] getButtonLabels() {
			return new int[]{R.string.ok};
		}

		@Override
		public String getDialogTag() {
			return "FileDetails";
		}

		@Override
		public int getTitleRes() {
			return R.string.properties;
		}

		@Override
		public int getLayoutRes() {
			return R.layout.dialog_basic_details;
		}
	}
