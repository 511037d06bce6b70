package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;

/**
 * Tells the user that a storage volume without a name cannot be picked and has to be given a
 * label first.
 */
public class VolumeLabelDialog extends BaseDialogFragment {

    public static VolumeLabelDialog newInstance() {
        return new VolumeLabelDialog();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_message;
    }

    @Override
    public int getTitleRes() {
        return R.string.volume_label_missing_title;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.ok };
    }

    @Override
    public String getDialogTag() {
        return "VolumeLabel";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_message)).setText(R.string.volume_label_missing_message);
    }
}
