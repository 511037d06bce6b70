/*
 * A dialog that offers to browse a zip file or extract it into its folder. newInstance puts the
 * folder, the zip's uri, name and mimetype into the arguments, and later steps read them back from
 * there. onViewCreated shows the name. The Positive button opens the archive in browse mode. The
 * Negative button starts a TransferJob that copies the archive's contents into the folder. Every
 * button then dismisses the dialog.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;
import com.bramerel.filebrowser.filemanagers.gui.CopyJobFeedback;
import com.bramerel.filebrowser.filemanagers.gui.OpenUtils;

/**
 * Asks whether to browse a zip file or to extract it into the folder that holds it.
 */
public class ArchiveDialog extends BaseDialogFragment {

    public static ArchiveDialog newInstance(Uri folder, FileInfo zip) {
        ArchiveDialog dialog = new ArchiveDialog();
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);
        args.putParcelable("uri", zip.uri());
        args.putString("name", zip.name);
        // The mimetype is stored as a string and turned back into a MimeType with MimeType.parse
        // when the archive is opened.
        args.putString("mimetype", zip.mimetype.toString());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_message;
    }

    @Override
    public int getTitleRes() {
        return R.string.zip;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_compress;
    }

    /** Positive opens, Negative extracts here, Neutral cancels. */
    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.open, R.string.extract_here, R.string.cancel };
    }

    @Override
    public String getDialogTag() {
        return "EX";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_message)).setText(getArguments().getString("name"));
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType button) {
        Bundle args = getArguments();
        Uri uri = args.getParcelable("uri");
        switch (button) {
            case Positive:
                OpenUtils.openUriWithType((BaseActivity) getActivity(), uri, false,
                        MimeType.parse(args.getString("mimetype")), false, args.getString("name"),
                        com.bramerel.filebrowser.filemanagers.gui.filepanel.FilePanelContract.Mode.BROWSE);
                break;
            case Negative:
                // Extracting is done as a copy of the archive's children, taken from a uri built
                // from the zip uri, into the stored folder. CopyJobFeedback starts the job.
                TransferJob job = new TransferJob.Builder()
                        .copyChildren(com.bramerel.filebrowser.filemanagers.util.UriUtils.buildUri("", uri, ""),
                                (Uri) args.getParcelable("folder"), false).build();
                new CopyJobFeedback(getActivity(), job).start();
                break;
            default:
                break;
        }
        // This runs for all three buttons, so Neutral only closes the dialog.
        dismiss();
    }
}
