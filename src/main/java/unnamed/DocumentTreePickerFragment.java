/*
 * Shows a dialog that asks the user to pick, in the system document-tree picker, the root folder
 * of the storage volume that holds a file, so that a pending job can go on. newInstance stores the
 * file URI and JobId as arguments. onCreate resolves the volume into the shared volume field; it
 * cancels the job if no volume is found, or hands off to the label dialog if the volume has no
 * label. OK launches the picker, and onActivityResult passes the result to onTreeSelected. That
 * method either shows an error and stays open, or resumes the job and dismisses. Cancel, or
 * backing out of the picker, cancels the job through dismissWithCancel.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;
import com.bramerel.filebrowser.filemanagers.util.ResourceStrings;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DocumentTreePickerFragment extends BaseDialogFragment
{
    /**
     * Marks the picker launch so onActivityResult reacts only to this result; other request codes
     * get nothing here beyond the super call.
     */
    private static final int REQUEST_CODE_CHOOSE_DEVICES = 125;

    /**
     * The keys written here must match the ones read back in onCreate and handleJob; arguments
     * stay with the fragment when it is recreated.
     */
    public static DocumentTreePickerFragment newInstance(Uri uri, JobId jobId)
    {
        DocumentTreePickerFragment fragment = new DocumentTreePickerFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("com.filemanager.explorer.FILE_URI", uri);
        bundle.putParcelable("com.filemanager.explorer.JOB_ID", jobId);
        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * Set only in onCreate when the file's path maps to a volume; while null, the view has no
     * title and no video, and onTreeSelected skips the root check.
     */
    private StorageVolume volume;
    private TextView messageView;
    private VideoView videoView;

    /**
     * The common path for every abandon case: Cancel button, a canceled picker, no volume found,
     * or a missing label.
     */
    private void dismissWithCancel()
    {
        cancelJob();

        dialog.dismiss();
    }

    protected void setMessage(String msg)
    {
        messageView.setText(msg);
    }

    @Override
    public int[] getButtonLabels()
    {
        return new int[]{R.string.ok, R.string.cancel};
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CHOOSE_DEVICES)
        {
            Logs.verbose(this, "Received open document tree result");
            // Backing out of the picker counts as a cancel, so the job is canceled rather than
            // left pending.
            if (resultCode != Activity.RESULT_OK)
            {
                Logs.verbose(this, "Document activity was canceled");
                dismissWithCancel();
            }
            else
            {
                Logs.verbose(this, "Getting a tree uri was successful");
                Uri uri = data.getData();

                Logs.verbose(this, "Document tree chosen uri: ", uri);

                onTreeSelected(uri);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logs.info(this, "onCreate savedInstanceState: ", savedInstanceState);
        super.onCreate(savedInstanceState);


        // A null file URI leaves volume null, so the dialog still shows, but with no title, video
        // or root check.
        Uri fileUri = getArguments().getParcelable("com.filemanager.explorer.FILE_URI");
        if (fileUri != null)
        {
            StorageManager storageManager = StorageManager.getInstance();
            Optional<StorageVolume> volumeOpt = storageManager.getVolumeForPath(fileUri.getPath(), true);

            if (volumeOpt.isPresent())
            {
                volume = volumeOpt.get();

                // Example: a secondary card that is neither primary nor emulated and has an empty
                // label triggers the label dialog; primary storage with no label does not.
                if (Strings.isNullOrEmpty(volume.getUserLabel()) && !volume.isPrimary() && !volume.isEmulated())
                {
                    Logs.debug(this, "Volume is missing a label. Informing user they need to add a label");

                    // Cancels the job and dismisses this dialog before the label dialog opens.
                    showMissingLabelDialog();
                }
            }
            else
            {

                Logs.warn(this, "Couldn't find a root volume for file uri ", fileUri);

                // Runs during onCreate, so the job is canceled before any view is built.
                dismissWithCancel();
            }
        }
    }

    @Override
    public void onPause()
    {
        Logs.info(this, "onPause");
        super.onPause();

        // videoView is null whenever there is no volume, so each lifecycle hook checks it first.
        if (videoView != null)
        {
            videoView.pause();
        }
    }

    @Override
    public void onResume()
    {
        Logs.info(this, "onResume");
        super.onResume();

        if (videoView != null)
        {
            videoView.resume();
        }
    }

    @Override
    public void onStart()
    {
        Logs.info(this, "onStart");
        super.onStart();

        if (videoView != null)
        {
            videoView.start();
        }
    }

    @Override
    public void onStop()
    {
        Logs.info(this, "onStop");
        super.onStop();

        if (videoView != null)
        {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        messageView = (TextView) view.findViewById(R.id.tv_message);


        if (volume != null)
        {
            String volumeName = volume.getUserLabel();

            // A blank or whitespace-only label is shown as "(" plus the empty string resource plus
            // ")" in both the title and the message.
            if (volumeName == null || volumeName.trim().length() == 0)
            {
                volumeName = "(" + getString(R.string.empty) + ")";
            }

            volumeName = volumeName.trim();

            final String title = getResources().getString(R.string.select_document_location_title, volumeName);
            dialog.setTitle(title);

            // The initial message is set only on a fresh creation, so a recreated dialog does not
            // reset it here.
            if (savedInstanceState == null)
            {
                final String message = getResources().getString(R.string.choose_sd_card_device, volumeName);
                messageView.setText(message);
            }
        }

        videoView = (VideoView) view.findViewById(R.id.video);

        // The instructional video plays only when a volume is known; otherwise it is hidden and
        // the field nulled so the lifecycle hooks skip it.
        if (volume != null)
        {
            Uri videoUri = ResourceStrings.getRawResourceUri(R.raw.document_picker);
            videoView.setVideoURI(videoUri);

            videoView.setOnPreparedListener(new LoopingPreparedListener());

            // Places the video surface above the window so it is drawn over the dialog background.
            videoView.setZOrderOnTop(true);
        }
        else
        {
            videoView.setVisibility(View.GONE);
            videoView = null;
        }

    }

    protected void cancelJob()
    {
        handleJob(true);
    }

    protected void showMissingLabelDialog()
    {
        Logs.info(this, "onMissingLabel");

        dismissWithCancel();

        VolumeLabelDialog.newInstance().show(getFragmentManager(), "VolumeLabel");
    }

    /**
     * The result comes back to onActivityResult under REQUEST_CODE_CHOOSE_DEVICES;
     * EXTRA_LOCAL_ONLY limits the picker to data on the device.
     */
    public void launchDocumentTree()
    {
        Logs.info(this, "Starting document activity");

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        startActivityForResult(intent, REQUEST_CODE_CHOOSE_DEVICES);
    }


    protected void resumeJob()
    {
        handleJob(false);
    }

    /**
     * Reads the JobId from the arguments each time; when it is absent, neither cancel nor resume
     * does anything.
     */
    protected void handleJob(boolean cancel)
    {
        JobId jobId = getArguments().getParcelable("com.filemanager.explorer.JOB_ID");

        if (jobId != null)
        {
            if (cancel)
            {
                Logs.info(this, "Canceling job");
                JobManager.cancel(getActivity(), jobId);
            }
            else
            {
                Logs.verbose(this, "Resuming job");
                JobManager.resume(getActivity(), jobId);
            }
        }
    }

    /**
     * The persistable read and write grant is taken before the root check, so the grant is kept
     * even when the wrong folder is rejected.
     */
    protected void onTreeSelected(final Uri treeUri)
    {
        Logs.info(this, "Taking persistent permissions on uri ", treeUri);

        getActivity().getContentResolver().takePersistableUriPermission
                (treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        if (volume != null)
        {
            Uri expectedTreeUri = StorageManager.getInstance().getTreeUri(volume);

            // Requires an exact URI match with the volume's tree URI, so a subfolder of the right
            // volume, or another volume, is rejected.
            if (!expectedTreeUri.equals(treeUri))
            {
                Logs.debug(this, "Incorrect directory selected, must select root of volume ", volume);
                Logs.verbose(this, "tree uri received: ", treeUri, " expected tree uri: ", expectedTreeUri);
                Logs.verbose(this, "incorrect device was selected. Using incorrect device string");

                // Replaces the message and leaves the dialog open, so the user can press OK and
                // pick again.
                String invalidVolumeStr = getResources().getString(R.string.incorrect_device_selected, volume.getUserLabel());
                setMessage(invalidVolumeStr);

                return;
            }
            else
            {
                Logs.verbose(this, "User selected correct root from documents activity");
            }
        }

        // Reached when the root matches or no volume is known; the job resumes before the dialog
        // closes.
        resumeJob();

        dialog.dismiss();
    }

    @Override
    public int getBackgroundResId()
    {
        return R.drawable.card_dark;
    }

    @Override
    public String getDialogTag()
    {
        return "DocumentTree";
    }

    @Override
    public int getDialogStyle()
    {
        return 0;
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.document_chooser_dialog;
    }

    /**
     * OK launches the picker without closing the dialog, which stays open to show a
     * wrong-selection message; Cancel cancels the job.
     */
    @Override
    public void onButtonClicked(ButtonType type)
    {
        switch (type)
        {
            case Positive:
                launchDocumentTree();
                break;

            case Negative:
                dismissWithCancel();
                break;

            default:
                super.onButtonClicked(type);
                break;
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it loops the clip and stops playback from
     * keeping the screen on.
     */
    private static class LoopingPreparedListener implements MediaPlayer.OnPreparedListener
    {
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            Logs.info(this, "onPrepared");
            mp.setLooping(true);
            mp.setScreenOnWhilePlaying(false);
        }
    }
}
