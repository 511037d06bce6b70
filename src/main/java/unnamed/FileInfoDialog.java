/*
 * Dialog for renaming a file. newInstance keeps the file's uri and current name in the fragment
 * arguments, and getInitialName reads the name back from them. onName ignores an unchanged name;
 * any other name starts a rename TransferJob run through CopyJobFeedback.
 */
package unnamed;

import android.os.Bundle;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.CopyJobFeedback;

/**
 * Shows a file's name for editing; a changed name renames the file.
 */
public class FileInfoDialog extends NameInputDialog {

    public static FileInfoDialog newInstance(FileInfo file) {
        FileInfoDialog dialog = new FileInfoDialog();
        Bundle args = new Bundle();
        // Kept in the arguments rather than in fields because Android restores fragment arguments
        // when it recreates the dialog.
        args.putParcelable("uri", file.uri());
        args.putString("name", file.name);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int getTitleRes() {
        return R.string.rename;
    }

    @Override
    public String getDialogTag() {
        return "FileInfo";
    }

    @Override
    protected String getInitialName() {
        return getArguments().getString("name");
    }

    @Override
    protected void onName(String name) {
        // An unchanged name starts no job.
        if (name.equals(getInitialName())) {
            return;
        }
        TransferJob job = new TransferJob.Builder().rename(getArguments().getParcelable("uri"), name, false).build();
        new CopyJobFeedback(getActivity(), job).start();
    }
}
