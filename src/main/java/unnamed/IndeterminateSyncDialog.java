/*
 * Shows a progress dialog on top of BaseDialogFragment. The title travels in the arguments Bundle,
 * so it is still there when the fragment is recreated. No buttons are requested, and an
 * indeterminate ProgressBar is added to the base layout once the view exists.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A titled spinner without buttons, shown while a job runs; the job's owner dismisses it.
 */
public class IndeterminateSyncDialog extends BaseDialogFragment {

    public static IndeterminateSyncDialog newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        IndeterminateSyncDialog dialog = new IndeterminateSyncDialog();
        dialog.setArguments(args);
        // With cancelation off, back presses and outside taps do not close it, so only an explicit
        // dismiss ends it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public String getDialogTag() {
        return "IndeterminateSync";
    }

    @Override
    public int[] getButtonLabels() {
        // An empty array asks the base class for no button labels at all.
        return new int[0];
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dialog.setTitle(requireArguments().getString("title"));
        ProgressBar spinner = new ProgressBar(view.getContext());
        spinner.setIndeterminate(true);
        // Between the title row and the (empty) button bar.
        ((ViewGroup) view).addView(spinner, 1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
