/*
 * Defines the menu actions that a file panel offers on its selection, each a shared instance with
 * execute and an isAvailable test. The default test only needs a non-empty selection. One-file
 * actions use single, which yields null unless exactly one file is selected, and the archive
 * actions add isZip. Extracting and zipping build a TransferJob and start it in a BackgroundTask
 * on the fragment's activity, while dialogs are shown through the parent fragment manager.
 * Bookmark is its own class so its title and icon can follow the current shortcut.
 */
package unnamed;

import android.net.Uri;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;
import com.bramerel.filebrowser.filemanagers.gui.filepanel.FileMenuFragment;
import com.bramerel.filebrowser.filemanagers.jobs.BackgroundTask;
import com.bramerel.filebrowser.filemanagers.jobs.JobFeedback;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions of a file panel on its selection. Each one says whether it can be offered for the
 * current selection.
 */
public abstract class FileAction implements ActionCondition<FileMenuFragment> {

    public abstract void execute(FileMenuFragment fragment);

    @Override
    public boolean isAvailable(FileMenuFragment fragment) {
        // Share and zip keep this rule, so any selection of at least one file offers them.
        return !fragment.getSelectedFiles().isEmpty();
    }

    /**
     * Zero files and two or more files both give null, so callers treat "not exactly one" as
     * nothing.
     */
    static FileInfo single(FileMenuFragment fragment) {
        List<FileInfo> files = fragment.getSelectedFiles();
        return files.size() == 1 ? files.get(0) : null;
    }

    /**
     * Both the "zip" and the "x-zip" subtypes count; a null file, a folder or a file with no
     * mimetype is never a zip.
     */
    static boolean isZip(FileInfo file) {
        return file != null && !file.isDir && file.mimetype != null
                && ("zip".equals(file.mimetype.subtype) || "x-zip".equals(file.mimetype.subtype));
    }

    /** Copies what the archive holds into the given folder. */
    static void extractTo(FileMenuFragment fragment, FileInfo zip, Uri folder) {
        Uri zipRoot = UriUtils.buildUri("", zip.uri(), "");
        // copyChildren takes what the archive root holds, not the root itself, so the entries land
        // directly in the folder.
        TransferJob job = new TransferJob.Builder().copyChildren(zipRoot, folder, false).build();
        new BackgroundTask<JobFeedback>(fragment.getActivity(), job).start();
    }

    public static final FileAction selectAll = new FileAction() {
        @Override
        public void execute(FileMenuFragment fragment) {
            fragment.setAllSelected(true);
        }

        @Override
        public boolean isAvailable(FileMenuFragment fragment) {
            // Offered even when nothing is selected.
            return true;
        }
    };

    /** Extracts into a new folder named after the archive. */
    public static final FileAction extract = new FileAction() {
        @Override
        public void execute(FileMenuFragment fragment) {
            FileInfo zip = single(fragment);
            // execute repeats the availability test, so a tap after the selection changed does
            // nothing instead of using a null zip.
            if (isAvailable(fragment)) {
                Uri parent = UriUtils.parentUri(zip.uri());
                // Example: "/a/photos.zip" is extracted into the new folder "/a/photos".
                extractTo(fragment, zip, parent.buildUpon().appendPath(FileUtils.removeExtension(zip.name)).build());
            }
        }

        @Override
        public boolean isAvailable(FileMenuFragment fragment) {
            return isZip(single(fragment));
        }
    };

    public static final FileAction extractHere = new FileAction() {
        @Override
        public void execute(FileMenuFragment fragment) {
            FileInfo zip = single(fragment);
            if (isAvailable(fragment)) {
                // Unlike extract, the entries go straight into the archive's own folder, beside
                // it.
                extractTo(fragment, zip, UriUtils.parentUri(zip.uri()));
            }
        }

        @Override
        public boolean isAvailable(FileMenuFragment fragment) {
            return isZip(single(fragment));
        }
    };

    public static final FileAction openAs = new FileAction() {
        @Override
        public void execute(FileMenuFragment fragment) {
            FileInfo file = single(fragment);
            // Same test as isAvailable: folders can't be opened as another type.
            if (file != null && !file.isDir) {
                OpenAsDialog.newInstance(file.uri()).show(fragment.getParentFragmentManager(), "OpenAs");
            }
        }

        @Override
        public boolean isAvailable(FileMenuFragment fragment) {
            FileInfo file = single(fragment);
            return file != null && !file.isDir;
        }
    };

    public static final FileAction properties = new FileAction() {
        @Override
        public void execute(FileMenuFragment fragment) {
            FileInfo file = single(fragment);
            // Folders get details too; only an empty selection or a multiple one is skipped.
            if (file != null) {
                FileDetailsDialog.newInstance(file.uri()).show(fragment.getParentFragmentManager(), "FileDetails");
            }
        }

        @Override
        public boolean isAvailable(FileMenuFragment fragment) {
            return single(fragment) != null;
        }
    };

    public static final FileAction share = new FileAction() {
        @Override
        public void execute(FileMenuFragment fragment) {
            ArrayList<FileInfo> files = new ArrayList<>();
            for (FileInfo file : fragment.getSelectedFiles()) {
                // Folders are dropped, so a selection of only folders shares nothing.
                if (!file.isDir) {
                    files.add(file);
                }
            }
            if (!files.isEmpty()) {
                // The cast requires the fragment's activity to be a BaseActivity, or a
                // ClassCastException is thrown.
                OpenUtils.shareFiles((BaseActivity) fragment.getActivity(), files);
            }
        }
    };

    /** Packs the selection into "name.zip" beside it. */
    public static final FileAction zip = new FileAction() {
        @Override
        public void execute(FileMenuFragment fragment) {
            List<FileInfo> files = fragment.getSelectedFiles();
            if (files.isEmpty()) {
                return;
            }
            FileInfo first = files.get(0);
            // Example: one file "notes.txt" gives "notes.zip"; several files in "/a/docs" give
            // "docs.zip", named after the first file's folder.
            String name = (files.size() == 1 ? FileUtils.removeExtension(first.name) : UriUtils.parentUri(first.uri()).getLastPathSegment()) + ".zip";
            // The archive is created in the first file's folder, even when the selected files come
            // from different folders.
            Uri zipFile = UriUtils.parentUri(first.uri()).buildUpon().appendPath(name).build();
            TransferJob job = new TransferJob.Builder()
                    .copy(UriUtils.toUris(files), UriUtils.buildUri("", zipFile, ""), false).build();
            new BackgroundTask<JobFeedback>(fragment.getActivity(), job).start();
        }
    };

    /**
     * Typed as Bookmark rather than FileAction so that callers can reach getTitle and getIcon.
     */
    public static final Bookmark bookmark = new Bookmark();

    /** Adds or removes the panel's location as a bookmark. */
    public static final class Bookmark extends FileAction {
        @Override
        public void execute(FileMenuFragment fragment) {
            fragment.toggleBookmark(fragment.getShortcut());
        }

        @Override
        public boolean isAvailable(FileMenuFragment fragment) {
            // getTitle and getIcon dereference the shortcut without a check, so they are only
            // meaningful while this returns true.
            return fragment.getShortcut() != null;
        }

        public int getTitle(FileMenuFragment fragment) {
            // The label offers removal when the location is already a bookmark, and adding it
            // otherwise.
            return fragment.getShortcut().isBookmark() ? R.string.delete_favorite : R.string.add_favorite;
        }

        public int getIcon(FileMenuFragment fragment) {
            return fragment.getShortcut().isBookmark() ? R.drawable.ic_menu_bookmarked : R.drawable.ic_menu_bookmark;
        }
    }
}
