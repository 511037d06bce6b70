/*
 * Shows a one-button message saying the external SD card cannot be written, and cancels the job
 * that hit that failure. The job id and file Uri travel in the fragment arguments set by
 * newInstance, so they survive fragment recreation. The base dialog class takes its layout, title,
 * tag and button labels from the overridden getters.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.google.common.collect.Maps;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.jobs.JobId;
import com.bramerel.filebrowser.filemanagers.jobs.JobManager;

import java.util.Map;

public class ExternalSdCardDialog extends BaseDialogFragment {

    /**
     * Build the dialog through this factory, because onCreate reads both argument keys and fails
     * on a dialog created without them.
     */
    public static ExternalSdCardDialog newInstance( JobId id, Uri file ) {
        final Bundle args = new Bundle( );
        args.putParcelable( "com.filemanager.explorer.JobId", id );
        args.putParcelable( "com.filemanager.explorer.Uri", file );
        final ExternalSdCardDialog dialog = new ExternalSdCardDialog( );
        dialog.setArguments( args );
        return dialog;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The job is cancelled only on first creation. After a configuration change the bundle is
        // non-null and the job was already cancelled.
        if (savedInstanceState == null) {
            final JobId task = this.getArguments( ).getParcelable( "com.filemanager.explorer.JobId" );
            JobManager.cancel( this.getActivity( ), task );
            final Uri uri = this.getArguments( ).getParcelable( "com.filemanager.explorer.Uri" );

            final Map<String, String> map = Maps.newHashMapWithExpectedSize( 1 );
            map.put( "File", uri.toString( ) );
        }
    }

    @Override
    public int getLayoutRes( ) {
        return R.layout.dialog_basic_message;
    }

    @Override
    public int getIconRes( ) {
        return 0;
    }

    @Override
    public String getDialogTag( ) {
        return "ExternalSDCard";
    }

    @Override
    public int getTitleRes( ) {
        return R.string.cannot_write_to_external_sdcard_title;
    }

    @Override
    public int[] getButtonLabels( ) {
        return new int[]{R.string.ok};
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        TextView textView = view.findViewById( R.id.tv_message );
        textView.setText( R.string.cannot_write_to_external_sdcard_message );
        // Lets any links in the message text respond to taps instead of showing as plain text.
        textView.setMovementMethod( LinkMovementMethod.getInstance( ) );
    }

    @Override
    public void onButtonClicked( DialogCallback.ButtonType buttonType ) {
        // The single OK label is the positive button and only closes the dialog. Any other button
        // type falls through to the base class behaviour.
        switch (buttonType) {
            case Positive:
                this.dialog.dismiss( );
                break;
            default:
                super.onButtonClicked(buttonType);
                break;
        }
    }
}
