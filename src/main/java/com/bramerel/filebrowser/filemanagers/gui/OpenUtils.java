/*
 * Static helpers that open folders, files and shares from the file manager's screens. Folder
 * targets flow from openTarget or openTargetDirectly through openPanelForTarget, which applies
 * stored view options, picks a panel fragment and hands it to the activity's showFragment through
 * dispatchFragment. File opens from openFileInfo, openImage, openUri, openUriWithType and
 * openLocation all meet in openResolvedUri. That method picks one outcome: a file-chooser result,
 * a folder panel, a zip panel, the text editor, the image viewer or an OpenAsTask. Sharing runs
 * shareUris into shareFiles, which resolves URIs in a ShareJob and then shows showActivityChooser.
 * Several paths cast the activity to MainActivity2 or FileChooserActivity, so callers must pass
 * those types.
 */
package com.bramerel.filebrowser.filemanagers.gui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.google.common.base.Optional;
import com.bramerel.filebrowser.filemanagers.ASTRO;
import com.bramerel.filebrowser.filemanagers.FileChooserActivity;
import com.bramerel.filebrowser.filemanagers.MainActivity2;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.DirOptions;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.BaseFilePanelFragment2;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelContract.Mode;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelFragment;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FileMenuFragment;
import com.bramerel.filebrowser.filemanagers.gui.widget.ViewTypeSelector;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobRequest;
import com.bramerel.filebrowser.filemanagers.json.JsonException;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings.ViewType;
import com.bramerel.filebrowser.filemanagers.provider.FileContentProvider;
import com.bramerel.filebrowser.filemanagers.tools.app_manager.LoadFileInfoJob;
import com.bramerel.filebrowser.filemanagers.tools.editor.TextEditorActivity;
import com.bramerel.filebrowser.filemanagers.tools.image.ImageViewerActivity;
import com.bramerel.filebrowser.filemanagers.util.ApiLevel;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ActivityChooser;
import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.BaseActivity;
import unnamed.CloudAccount;
import unnamed.DirOptionsProvider;
import unnamed.LocationShortcut;
import unnamed.Logs;
import unnamed.MimeType;
import unnamed.OpenAsDialog;
import unnamed.OpenAsTask;
import unnamed.OpenResults;
import unnamed.RecentShortcut;
import unnamed.SearchConfig;
import unnamed.SearchPanels;
import unnamed.SearchQuery;
import unnamed.ShareJob;
import unnamed.ShortcutManager;
import unnamed.TitledFragment;

@SuppressLint("NewApi")
public class OpenUtils {

	/**
	 * Class handed to every Logs call here and used as the tag of the open-as dialog.
	 */
	static final Class<OpenUtils> LOG_CLASS = OpenUtils.class;

	/**
	 * Only static members, so no instance is ever made.
	 */
	private OpenUtils() {
	}

	/**
	 * Returns at once for a null shortcut and leaves user-search shortcuts untouched. For any
	 * other shortcut, the stored directory options from DirOptionsProvider replace its view
	 * options, but only when the preference allows it and stored options exist. The declared
	 * JsonException is caught and logged by openPanelForTarget, so a failure here never stops the
	 * panel from opening.
	 */
	public static void validateShortcut(final CloudAccount shortcut) throws JsonException {

			if (shortcut == null) {
				return;
			}
			if (! shortcut.hasCategory(SearchConfig.SearchType.USER_SEARCH)) {
				final DirOptions options = DirOptionsProvider.getInstance().getOptions(shortcut);
				final SharedPreferences prefs=  FileManagerSettings.getPreferences();
				// Defaults to true, so a preference that was never written still lets stored
				// options win.
				final boolean bForceTargetAllSame = prefs.getBoolean("dir_settings_key", true);
				if(bForceTargetAllSame){
					Logs.debug(LOG_CLASS, "validateShortcut USING LOGIC 1");
					if (options != null) {
						shortcut.setViewOptions(options);
					}
				}
			}

	}

	/**
	 * Same path as openTargetDirectly except that the activity is told the fragment needs
	 * validation.
	 */
	public static void openTarget(final BaseActivity activity, final CloudAccount target) {
		openPanelForTarget(activity, target, true);
	}

	/**
	 * Opens the folder that contains the target's single URI. It works on a copy of the shortcut
	 * whose only target is that parent, so the caller's shortcut keeps its targets. If UriUtils
	 * finds no parent, nothing opens.
	 */
	public static void openResolvedTarget(final BaseActivity activity, final CloudAccount target) {
		Optional<Uri> parent = UriUtils.findParent(target.getSingleTarget());
		if (!parent.isPresent()) {
			return;
		}

		final CloudAccount shortcut = new CloudAccount(target);
		shortcut.clearTargets();
		shortcut.addTarget(parent.get());
		openTargetDirectly(activity, shortcut);
	}

	public static void openTargetDirectly(final BaseActivity activity, final CloudAccount target) {
		openPanelForTarget(activity, target, false);
	}

	/**
	 * Both branches run validateShortcut first. The flag only decides between
	 * showPanelWithArgs(needsValidation true) and showPanel, which reaches showPanelWithArgs with
	 * needsValidation false; both set the title from the name.
	 */
	private static void openPanelForTarget(final BaseActivity activity, final CloudAccount target, boolean validateViewoptions) {

		try{
			validateShortcut(target);

		}catch(JsonException e){
			Logs.error(LOG_CLASS, e);
		}

		if(validateViewoptions){
		showPanelWithArgs(activity, target, true, validateViewoptions);
		}else{
		showPanel(activity,target);
		}

	}

	static void showPanel(final BaseActivity activity, final CloudAccount target) {
		showPanelWithFlag(activity, target, true);
	}


    /**
     * Adds one MediaStore video row per file and then sends the returned content URIs to one fixed
     * upload activity. A single file goes as ACTION_SEND; two or more switch the intent to
     * ACTION_SEND_MULTIPLE with a URI list.
     */
    public static void shareToYouTube(BaseActivity activity, ArrayList<FileInfo> fileInfo) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        ArrayList<Uri> streams = new ArrayList<Uri>();
		for(FileInfo info : fileInfo){
		ContentValues values = new ContentValues(4);
        values.put(MediaStore.Video.Media.TITLE, info.name);
        // MediaStore expects seconds, so the millisecond clock is divided by 1000; for example
        // 5,500 ms is stored as 5.
        values.put(MediaStore.Video.Media.DATE_ADDED, (long) (System.currentTimeMillis() / 1000));
        values.put(MediaStore.Video.Media.MIME_TYPE, info.mimetype.toString());
        String path=info.uri().getPath();
		Logs.verbose(LOG_CLASS, "NCC - GOT PATH: "+path);

        // The row points at the file's own path, so the file is referenced where it is, not
        // copied.
        values.put(MediaStore.Video.Media.DATA, info.uri().getPath());
        Context context= ASTRO.get().getBaseContext();
        Uri uri_one =context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        shareIntent.setType("video/*");
        streams.add(uri_one);
		}
        // One video goes as the stream, several as a list.
        if (streams.size() == 1) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
        } else {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        }
        // With an explicit component no chooser appears, and the send goes only to that activity.
        shareIntent.setComponent(new ComponentName("com.zalvarex.manager.youtube", "com.zalvarex.manager.youtube.UploadIntentHandlingActivity"));
        activity.startActivity(shareIntent);
    }

	/**
	 * Plain panel display: the activity is never asked to validate the fragment.
	 */
	static void showPanelWithFlag(final BaseActivity activity, final CloudAccount target, final boolean setTitleFromName) {
		showPanelWithArgs(activity, target, setTitleFromName, false);
	}


	/**
	 * Builds the panel fragment for a shortcut, stores the shortcut in its arguments under
	 * "attributes", marks file-chooser mode when the activity is a chooser, and passes it to
	 * dispatchFragment.
	 */
	static void showPanelWithArgs(final BaseActivity activity, final CloudAccount target, final boolean setTitleFromName, final boolean needsValidation
	) {
		List<Uri> targets = new ArrayList<Uri>(target.getTargets());

		FileMenuFragment fragment = null;

		// Only a single search: URI with authority "pictures" or "videos" gets a search panel;
		// every other shortcut falls through to a file panel.
		if (targets.size() == 1) {
			Uri target1 = targets.get(0);
			if ("search".equals(target1.getScheme())) {

				final String authority = target1.getAuthority();
				Logs.verbose(OpenUtils.class, "showSearch scheme is search.  authority:", authority);

				if ("pictures".equals(authority)) {
					fragment = SearchPanels.forUri(target1);
				}
				if ("videos".equals(authority)) {
					fragment = SearchPanels.forUri(target1);
				}
			}

		}

		if (fragment == null) {

			// First fetch the view params
			final ViewType viewType = target.getViewOptions().getViewType();

			if (viewType == ViewType.GROUPS) {
				fragment = FilePanelFragment.newInstance(ViewTypeSelector.ViewType.GRID);
			} else {
				// The cast means this branch only works when the activity is a MainActivity2.
				final MainActivity2 fileManagerActivity = (MainActivity2)activity;
				final ViewTypeSelector.ViewType viewMode = fileManagerActivity.getViewMode();
				// A view mode other than NONE on the activity overrides the shortcut. Under NONE,
				// a LIST shortcut stays LIST and any other type becomes GRID. For example,
				// activity NONE with shortcut LIST gives LIST, while activity GRID gives GRID
				// whatever the shortcut says.
				final ViewTypeSelector.ViewType layout = (viewMode == ViewTypeSelector.ViewType.NONE) ? (viewType == ViewType.LIST) ? ViewTypeSelector.ViewType.LIST : ViewTypeSelector.ViewType.GRID : viewMode;
				fragment = FilePanelFragment.newInstance(layout);
			}
		}
		// Any arguments the fragment already carries from its factory are kept, and "attributes"
		// is added beside them.
		Bundle args = fragment.getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putParcelable("attributes", target);
		final MainActivity2 fileManagerActivity = (MainActivity2)activity;


	      // In chooser mode both the bundle and the shortcut carry the chooser flags, so the panel
	      // can read them from either. An untitled SearchQuery first gets its resolved name as its
	      // panel title.
	      if(MainActivity2.isFileChooser(activity)) {
	    	  if (target instanceof SearchQuery && Strings.isNullOrEmpty(target.getPanelTitle())) {
	    		  target.setPanelTitle(target.resolveName(activity));
	    	  }

	          args.putBoolean("isFileChooser", true);
	          args.putBoolean("canChooseDir", FileChooserActivity.canChooseDir(activity));
	          target.setFileChooser(true);
	          target.putExtra("canChooseDir", FileChooserActivity.canChooseDir(activity));
	       }

	      fragment.setArguments(args);

	      dispatchFragment(activity, target, setTitleFromName, needsValidation, fragment);

	}

	/**
	 * Public entry for callers that already have a fragment; it never requests validation.
	 */
	public static void showFragment(
		final BaseActivity activity,
		final SearchConfig target,
			final boolean setTitleFromName,
			final BaseFilePanelFragment2 fragment)
	{
		dispatchFragment(activity, target, setTitleFromName, false, fragment);
	}

	/**
	 * Picks one tag for the fragment. A TitledFragment's title wins; otherwise a FileMenuFragment
	 * shown for a CloudAccount uses the account's token. If neither applies, the tag stays null.
	 */
	private static void dispatchFragment(final BaseActivity activity, final SearchConfig target,
										 final boolean setTitleFromName, boolean needsValidation, final BaseFilePanelFragment2 fragment) {

		String title = null;
		if (fragment instanceof TitledFragment) {
			title = ((TitledFragment) fragment).getTitle();
		}
		String tag = null;

		if (title == null && fragment instanceof FileMenuFragment && target instanceof CloudAccount) {
			final CloudAccount sc = (CloudAccount)target;
			tag = sc.getToken();
		}
		tag = (title != null) ? title : tag;
		// The resolved tag is used as both the title and the tag
		activity.showFragment(fragment, setTitleFromName, tag, tag, needsValidation);

	}

	/**
	 * A FileInfo with a "usb.device" extra gets the USB_LOCATION category, so its shortcut is
	 * marked as a USB location.
	 */
	public static void openFileInfo(final BaseActivity activity, final FileInfo fileInfo, final boolean isFileChooser,
			final String name, final Mode mode) {
		List<String> categories = new ArrayList<String>();
		if (fileInfo.getStringExtra("usb.device").isPresent()) {
			categories.add(SearchConfig.SearchType.USB_LOCATION.name());
		}
		openResolvedUri(activity, fileInfo.uri(), fileInfo.isDir, fileInfo.mimetype, isFileChooser, name, mode, categories, null);
	}

	/**
	 * Passes the panel's shortcut so openResolvedUri can reach the image viewer branch. The
	 * shortcut must not be null, because its panel mode is read here.
	 */
	public static void openImage(final BaseActivity activity, final FileInfo fileInfo, final CloudAccount panelShortcut) {
		Logs.info(LOG_CLASS, "Opening image file in the ImageViewer");
		openResolvedUri(activity, fileInfo.uri(), false, fileInfo.mimetype, false, fileInfo.name, panelShortcut.getPanelMode(), null, panelShortcut);
	}

	/**
	 * Loads the FileInfo for the URI in the background and then opens it with its real directory
	 * flag and mime type. The result map is looked up by the same URI that was requested.
	 */
	public static void openUri(final BaseActivity activity, final Uri uri, final boolean isFileChooser, final String path, final Mode mode) {
		JobRequest params = LoadFileInfoJob.newRequest(new Uri[]{uri});
		new BackgroundTask<LoadFileInfoJob.LoadFileInfoResult>(activity, params) {
			@Override
			protected void onResult(final LoadFileInfoJob.LoadFileInfoResult result) {
				FileInfo fileInfo = result.fileInfos.get(uri);
					openUriWithType(activity, fileInfo.uri(), fileInfo.isDir, fileInfo.mimetype, isFileChooser, path, mode);
			}

			@Override
			protected boolean onError(final Exception e) {
				Logs.error(LOG_CLASS, e, "Error getting file info for ", uri);
				// On a lookup error the open is dropped after logging and the method returns true.
				return true;
			}

		}.start();
	}

	public static void openUriWithType(final BaseActivity activity, final Uri uri, final boolean isDir, final MimeType mimetype, final boolean isFileChooser, final String path, final Mode mode) {
		openResolvedUri(activity, uri, isDir, mimetype, isFileChooser, path, mode, null, null);
	}

	/**
	 * The directory flag comes from the location's mime type rather than from a file lookup.
	 */
	public static void openLocation(final BaseActivity activity, final LocationShortcut location, final Mode mode) {
		openResolvedUri(activity, location.getUri(), location.getMimeType().isDirectory(), location.getMimeType(), false, null, mode, location.getCategories(), null);
	}

	/**
	 * The checks run in a fixed order, and the first match wins: null URI, chooser result,
	 * directory, zip, the non-file-scheme viewer or editor, image viewer, and finally OpenAsTask.
	 * Moving a check changes which outcome a file gets; for example, a directory in chooser mode
	 * only becomes a result when the chooser allows picking directories.
	 */
	@SuppressLint("NewApi")
	private static void openResolvedUri(
			final BaseActivity activity,
			final Uri uri,
			final boolean isDir,
			final MimeType mimetype,
			final boolean isFileChooser,
			final String name,
			final Mode mode,
			final List<String> categories, final CloudAccount panelShortcut) {

		LocationShortcut shortcut = new LocationShortcut(uri);
		shortcut.setPanelMode(mode);
		shortcut.setType(mimetype);
		if (categories != null) {
			shortcut.addCategories(categories);
		}

		// True when the activity is a file chooser. It blocks the zip, editor and first viewer
		// branches, and it is passed on to OpenAsTask.
		final boolean openWith = FileChooserActivity.isFileChooser(activity);

        if (uri == null) {
            return;
        }
		// All three conditions must hold. A chooser that cannot pick directories falls through, so
		// a directory still opens as a panel.
		if (openWith && isFileChooser && FileChooserActivity.canChooseDir(activity)) {
			handleFileChooserResult(activity, uri, mimetype, isDir);
			return;
		}

		// Directories open without view-option validation, through openTargetDirectly.
		if (isDir) {
			openTargetDirectly(activity, shortcut);
			return;
		}

		// Zip files outside chooser mode open as a browsable panel. The new shortcut drops the
		// mode and categories set above and gets the name as label, the title "ZIP", the COMPRESS
		// type and no recursion.
		if ((mimetype.subtype.equals("zip") || mimetype.subtype.equals("x-zip")) && !openWith) {

				Uri zipUri = UriUtils.buildUri("", uri, "");

				Logs.verbose(zipUri, "ZIP URI ", zipUri);

				shortcut = new LocationShortcut(zipUri);
				shortcut.setLabelName(name);
				shortcut.setPanelTitle("ZIP");
				shortcut.setType(MimeType.COMPRESS);
				shortcut.setRecursive(false);
				openTargetDirectly(activity, shortcut);
				return;
		}

		// Counted only for files that get past the folder, chooser and zip branches; the mime type
		// and URI scheme are recorded.
		Analytics.getInstance().trackEvent(AnalyticsEvent.EVENT_FILE_MANAGER_OPEN, mimetype.toString(), uri.getScheme());
		// Special URIs are kept out of the recent list by every branch below.
		boolean addToRecents = !UriUtils.isSpecialUri(uri);

		// Only non-file schemes outside chooser mode reach the built-in editor. A file: text file
		// skips this block and goes to OpenAsTask instead.
		if (!openWith && !"file".equals(uri.getScheme())) {
			if ("image".equals(mimetype.type) && panelShortcut != null) {
				openImageViewer(activity, uri, name, mimetype, panelShortcut, addToRecents);
				return;
			}
			if ("text".equals(mimetype.type)) {
				Logs.info(LOG_CLASS, "Opening text file in TextEditor");
				Intent intent = new Intent(ASTRO.get(), TextEditorActivity.class);
				intent.setData(uri);
				activity.startActivity(intent);
				if (addToRecents) {
					addRecentItem(name, mimetype, uri);
		        }
				return;
			}
		}

		// Images with a panel shortcut open in the viewer for file: URIs and in chooser mode too.
		if ("image".equals(mimetype.type) && panelShortcut != null) {
			openImageViewer(activity, uri, name, mimetype, panelShortcut, addToRecents);
			return;
		}
		// Everything else is resolved by OpenAsTask, with the chooser flag passed on in the
		// request.
		BackgroundTask<OpenResults.Result> task = new OpenAsTask(activity, null);
		task.setRequest(OpenResults.newRequest(uri, openWith, true));
		task.start();
		return;
	}

	/**
	 * Packs the panel's context into the viewer intent: the pictures and directory category
	 * checks, the recent and bookmark categories, the title, the recents flag, the mime string and
	 * the shortcut's name-include list as "search.query".
	 */
	private static void openImageViewer(
			final BaseActivity activity, final Uri uri, final String imageTitle, final MimeType mimetype, final CloudAccount panelShortcut, final boolean addToRecents) {

        Logs.info(LOG_CLASS, "Opening image file in ImageViewerFragment");

        Intent imageViewer = new Intent(ASTRO.get(), ImageViewerActivity.class);
        imageViewer.setData(uri);
        imageViewer.putExtra("search.pictures", panelShortcut.getPanelCategory() == PanelCategory.PICTURES);
        imageViewer.putExtra("search.directory", panelShortcut.getPanelCategory() == PanelCategory.DIRECTORY);
        imageViewer.putExtra("recent", panelShortcut.getCategories().contains(SearchConfig.SearchType.RECENT.name()));
        imageViewer.putExtra("favourite", panelShortcut.getCategories().contains(SearchConfig.SearchType.NAV_BOOKMARK.name()));
        imageViewer.putExtra("image.title", imageTitle);
        imageViewer.putExtra("add.to.recents", addToRecents);
        imageViewer.putExtra("image.mimetype", mimetype.toString());
        imageViewer.putStringArrayListExtra("search.query", panelShortcut.getNameInclude());
        activity.startActivity(imageViewer);
	}

	/**
	 * Records a file in the recent list with the current timestamp and the icon type for its mime
	 * type, always passing true to updateRecent.
	 */
	@SuppressWarnings("boxing")
	public static void addRecentItem(String name, MimeType mimetype, Uri uri) {
		RecentShortcut shortcut = new RecentShortcut();
		shortcut.setLabelName(name);
		shortcut.setIconType( FileIcons.getIconType(mimetype));
		shortcut.addTarget(uri);
		shortcut.setType(mimetype);
		shortcut.setTimeStamp();
		ShortcutManager.updateRecent(shortcut, true);

	}

	/**
	 * Ends a chooser session with the picked URI. The activity must be a FileChooserActivity; if
	 * it has no request intent, nothing is returned and the activity stays open.
	 */
	public static void handleFileChooserResult(final BaseActivity activity, Uri uri,
			final MimeType mimetype, final Boolean isDir) {

		Logs.verbose(LOG_CLASS, "handleFileChooserOpenJobFinished uri:", uri, "  mimetype:", mimetype);

			Intent request = ((FileChooserActivity)activity).getRequestIntent();
			Intent response = new Intent();

			if (request != null) {
				// For a wallpaper request, the request's extras go to the crop activity. The
				// chooser then finishes without setting any result.
				if (request.getBooleanExtra("setWallpaper", false)) {
					Intent wallpaperIntent = new Intent("com.android.camera.action.CROP");
					wallpaperIntent.setClassName("com.android.camera", "com.android.camera.CropImage");
					wallpaperIntent.setData(uri);

					wallpaperIntent.putExtras(request);
					activity.startActivity(wallpaperIntent);
					activity.finish();
					return;
				} else if ("true".equals(request.getStringExtra("crop"))) {
					if (ApiLevel.useGallery3dCrop()) {
						Intent cropIntent = new Intent("com.android.camera.action.CROP");
						cropIntent.setClassName("com.zalvarex.manager.gallery3d", "com.android.gallery3d.app.CropImage");
						cropIntent.setData(uri);
						cropIntent.putExtras(request);
						activity.startActivityForResult(cropIntent,9);
						return;
					} else {
						Intent cropIntent = new Intent("com.android.camera.action.CROP");
						cropIntent.setData(uri);
						cropIntent.putExtras(request);
						activity.startActivityForResult(cropIntent,9);
						return;
					}
				} else if(Intent.ACTION_CREATE_SHORTCUT.equalsIgnoreCase(request.getAction())){
					Logs.verbose(LOG_CLASS,"NCC - ACTION CREATE SHORTCUT!");
					response.setClass(activity, MainActivity2.class);
					response.setAction(Intent.ACTION_VIEW);
					response.setData(uri);
					response.putExtra("com.metago.net.fm.extra_file_path", uri.toString());
					response.putExtra("mime_type_key", mimetype.toString());
					response.putExtra("is_dir_key", isDir);

					String title = FileMenuFragment.findPanel(activity)
								.getShortcut().getPanelTitle();

					Optional<Uri> dataStr=FileMenuFragment.findPanel(activity).getSingleSelectedUri();
					if (dataStr.isPresent()){
						Uri data= dataStr.get();
						// When the panel's single selected URI has a scheme containing either
						// cloud substring, it replaces the picked URI as the shortcut's data. Any
						// other selected URI keeps the picked one.
						if(data.getScheme().contains("googledrive")||data.getScheme().contains("dropbox"))
					response.setData(dataStr.get());
						else
							response.setData(uri);
					}

							// The label is the panel title, or the URI's last path segment when
							// the title is empty.
							Intent result = FileUtils.createShortcutIntent(activity,
							Strings.isNullOrEmpty(title) ? uri.getLastPathSegment() : title,
							response, FileIcons.getIcon(activity, mimetype));

	            activity.setResult(android.app.Activity.RESULT_OK, result);
	            activity.finish();
	            return;
				}

				  Logs.verbose("OpenUtils", "Version: " + Build.VERSION.SDK_INT);
		            // On API 23 and above, a file: URI is swapped for a FileContentProvider
		            // content URI, so the caller receives a provider URI rather than a raw path.
		            if (ApiLevel.isAtLeast(23) && "file".equals(uri.getScheme())) {
		                // We have an Intent and are dealing with a file
		                Logs.verbose("OpenUtils", "Creating content uri");
		                uri = FileContentProvider.uriForPath(uri.getPath());
		            }

				response.setData(uri);
				// The read grant lets the calling app open the returned URI.
				response.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				Logs.verbose("OpenUtils", "handleFileChooserOpenJobFinished response:", response);

		    activity.setResult(android.app.Activity.RESULT_OK, response);
			activity.finish();

			}
	}

	/**
	 * Wraps each bare URI in a FileInfo built only from the URI, then shares them like any other
	 * file list.
	 */
	public static void shareUris(BaseActivity activity, Uri... uris) {
		List<Uri> uriList = Arrays.asList(uris);
		ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
		for (Uri uri : uriList) {
			fileInfos.add(FileInfo.builder(uri).build());
		}
		shareFiles(activity, fileInfos);
	}

	/**
	 * Resolves the files to shareable URIs and one mime type in a ShareJob, then builds the send
	 * intent and shows the chooser on the result. The request is attached before start().
	 */
	public static void shareFiles(BaseActivity activity, final ArrayList<FileInfo> files) {

		  Analytics.getInstance().trackEvent(AnalyticsEvent.EVENT_SHARE_ATTEMPT);
		  ArrayList<Uri> uriList = new ArrayList<Uri>();
		  for (FileInfo info : files) {
		    uriList.add(info.uri());
		  }

		  ShareJob.ShareParams jobRequest = ShareJob.newParams(uriList);

		  BackgroundTask<ShareJob.ShareResult> task = new BackgroundTask<ShareJob.ShareResult>(activity) {
		    @Override
		    protected void onResult(ShareJob.ShareResult result) {
		      Intent shareIntent;

		    ArrayList<Uri> uris = result.uris;
              // Computed over the input files, not the job's URIs. For example, one .mp4 and one
              // .jpg give false, and the upload app is then left out of the chooser.
              boolean hasOnlyVideo = true;
              for (FileInfo info : files) {
                  if (!MimeType.isVideo(info.mimetype)) {
                      hasOnlyVideo = false;
                  }
              }

		      // Expects the job to return at least one URI: two or more go as
		      // ACTION_SEND_MULTIPLE, otherwise the first URI is sent alone.
		      if (uris.size() > 1) {
		        Logs.info(this, "Creating send multiple intent");
		        shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		      } else {
		        Logs.info(this, "Creating send single intent");
		        shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		      }

              // The job's single mime type covers every shared URI.
              shareIntent.setType(result.mimeType.toString());
		      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		      showActivityChooser(activity, shareIntent, files, hasOnlyVideo);
		    }

		  };
		  task.setRequest(jobRequest);
		  task.start();
	}

	/**
	 * Lists the activities that can handle the intent and shows them in an ActivityChooser dialog
	 * along with the files. The context must be a BaseActivity, because its fragment manager shows
	 * the dialog.
	 */
	public static void showActivityChooser(Context activity, Intent intent, final ArrayList<FileInfo> fileInfo, boolean hasOnlyVideo) {

	      // Query for activities based on the intent
	      List<ResolveInfo> list ;
	      final ArrayList<ResolveInfo> activitiesForIntent = new ArrayList<ResolveInfo>();
	      final PackageManager pm = ASTRO.get().getPackageManager();
	      list = pm.queryIntentActivities(intent,
	          PackageManager.MATCH_DEFAULT_ONLY);

	      // Copies the query result into a list that the filter below can change.
	      for (int i=0; i<list.size(); i++) {
	        activitiesForIntent.add(list.get(i));
	      }
	      // Leave out YouTube unless only videos are shared
	      for (int i = activitiesForIntent.size() - 1; i >= 0; i--) {
	    	  // When only videos are shared nothing is removed. Otherwise entries from the upload
	    	  // package are dropped, matched case-insensitively. The loop runs backwards so a
	    	  // removal never shifts an index still to be visited.
	    	  if(hasOnlyVideo)
	    		  break;
			  ResolveInfo  resolveInfo = activitiesForIntent.get(i);

					if (resolveInfo.activityInfo.packageName.equalsIgnoreCase("com.zalvarex.manager.youtube")) {
					    activitiesForIntent.remove(i);
					}

		  }
	      final ActivityChooser chooser = ActivityChooser.newInstance();
	      chooser.setActivities(activitiesForIntent);
	      chooser.setIntent(intent);
	      chooser.setFiles(fileInfo);
	      // Showing the dialog after the activity has saved its state throws
	      // IllegalStateException; the share is then dropped after logging.
	      try {
	          chooser.build().show(((BaseActivity) activity).getSupportFragmentManager(), "ActivitiesForIntent");
	      } catch (IllegalStateException e) {
	        Logs.verbose(LOG_CLASS, e, "Couldn't show the available activities since the activity already saved its state");
	      }
	  }

	/**
	 * Launches the intent chosen for an OpenAsTask result. Drive documents are sent to
	 * openGoogleDoc instead. ACTION_SEND puts the URI in EXTRA_STREAM; any other action with a
	 * mime type sets data and type and grants read and write access. With no mime type, only the
	 * data is set.
	 */
	public static void sendIntent(final BaseActivity activity, String action, final OpenResults.Result result, final MimeType mimeType) {

		Intent intent = new Intent(action);
		Logs.verbose(LOG_CLASS, "Sending intent uri:", result.uri, "  fileInfo.type:", result.fileInfo.mimetype, " isDriveDoc:", result.isDriveDoc);
		Logs.verbose(LOG_CLASS, "Sending intent results.type:", mimeType);
		Uri uri = result.uri;

		if (result.isDriveDoc) {
			openGoogleDoc(activity, result, mimeType);
			return;
		}
		if (Intent.ACTION_SEND.equals(action)) {
			if (mimeType != null) {
			intent.setType(mimeType.toString());
			}
			intent.putExtra(Intent.EXTRA_STREAM, uri);

		} else if (mimeType != null) {
			intent.setDataAndType(uri, mimeType.toString());
			// Passes the file's own URI as "local.uri" next to the resolved URI, which can differ.
			intent.putExtra("local.uri", result.fileInfo.uri().toString());
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			intent.setData(uri);
		}
		// A successful start is recorded in recents. The asRecent flag is false when
		// UriUtils.isFacebookUri matches.
		try {
			activity.startActivity(intent);
			addToRecents(result.fileInfo, !UriUtils.isFacebookUri(result.fileInfo.uri()));
		} catch (final ActivityNotFoundException e) {
			// With no matching app, a toast is shown and the open-as dialog lets the user choose
			// another type. Recents are not updated in that case.
			Logs.error(LOG_CLASS, e);
			Toast.makeText(ASTRO.get(), activity.getString(R.string.file_type_not_supported), Toast.LENGTH_LONG).show();
			OpenAsDialog.newInstance(result.fileInfo.uri()).show(activity.getSupportFragmentManager(), LOG_CLASS.toString());
		}
	}

	/**
	 * Same recent entry as addRecentItem, built from a FileInfo, with the caller choosing the flag
	 * passed to updateRecent.
	 */
	protected static void addToRecents(final FileInfo fileInfo, boolean asRecent) {
		RecentShortcut shortcut = new RecentShortcut();
		shortcut.setLabelName(fileInfo.name);
		shortcut.setIconType(FileIcons.getIconType(fileInfo.mimetype));
		shortcut.addTarget(fileInfo.uri());
		shortcut.setType(fileInfo.mimetype);
		shortcut.setTimeStamp();

		ShortcutManager.updateRecent(shortcut, asRecent);
	}

	/**
	 * Opens the URI in the documents app's URL activity. It is started from the application
	 * context, which Android only allows with FLAG_ACTIVITY_NEW_TASK. The mimeType argument is
	 * only logged.
	 */
	public static void openGoogleDoc(final BaseActivity activity, final OpenResults.Result result, final MimeType mimeType) {
		Logs.verbose(LOG_CLASS, "openGoogleFile uri:", result.uri, "  mimetype:", mimeType);
		Intent wrapper = new Intent(Intent.ACTION_VIEW);
		Logs.verbose(LOG_CLASS, "openGoogleFile intent:", wrapper);
			wrapper.setData(result.uri);
			wrapper.setClassName("com.zalvarex.manager.apps.docs", "com.zalvarex.manager.apps.docs.openurl.OpenUrlActivity");
		wrapper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ASTRO.get().getApplicationContext().startActivity(wrapper);
		addToRecents(result.fileInfo, true);
	}

	}
