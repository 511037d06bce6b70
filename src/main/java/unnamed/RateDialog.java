/*
 * Shows one step of the rate flow per dialog instance, with the step kept in the arguments so it
 * survives recreation of the fragment. Tag, buttons and message all switch on that step; a smiley
 * answer opens a new instance for the next step while the current one is dismissed, and the later
 * steps save the choice through saveRatingChoice.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.util.FileUtils;

/**
 * Rate-the-app flow in three steps: "RateTheAppSmiley" asks whether the user enjoys the app; yes
 * leads to "RateTheAppStore" (rate now, never, later), no to "RateTheAppFeedback" (send feedback).
 * Every answer is saved through RateAppDialog so that RateCheck knows when to ask again.
 */
public class RateDialog extends RateAppDialog {

    private static final String ARG_STEP = "rate.step";
    private static final int STEP_SMILEY = 0;
    private static final int STEP_STORE = 1;
    private static final int STEP_FEEDBACK = 2;

    public static RateDialog newInstance() {
        return newInstance(STEP_SMILEY);
    }

    private static RateDialog newInstance(int step) {
        Bundle args = new Bundle();
        args.putInt(ARG_STEP, step);
        RateDialog dialog = new RateDialog();
        dialog.setArguments(args);
        return dialog;
    }

    private int step() {
        // Missing arguments or a missing key mean the first step.
        return getArguments() == null ? STEP_SMILEY : getArguments().getInt(ARG_STEP, STEP_SMILEY);
    }

    @Override
    public String getDialogTag() {
        // Each step has its own tag, so the next step's dialog is shown under a tag different from
        // the current one.
        switch (step()) {
            case STEP_STORE:
                return "RateTheAppStore";
            case STEP_FEEDBACK:
                return "RateTheAppFeedback";
            default:
                return "RateTheAppSmiley";
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public int getTitleRes() {
        return R.string.rate_title;
    }

    @Override
    public int[] getButtonLabels() {
        switch (step()) {
            case STEP_STORE:
                return new int[] { R.string.ok, R.string.never, R.string.not_now };
            case STEP_FEEDBACK:
                return new int[] { R.string.ok, R.string.cancel };
            default:
                return new int[] { android.R.string.yes, android.R.string.no };
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView message = view.findViewById(R.id.tv_message);
        switch (step()) {
            case STEP_STORE:
                message.setText(R.string.rate_store_message);
                break;
            case STEP_FEEDBACK:
                message.setText(R.string.rate_feedback_message);
                break;
            default:
                message.setText(R.string.rate_enjoy_message);
        }
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType button) {
        switch (step()) {
            case STEP_SMILEY:
                // Only the two answer buttons move on; any other button just closes the dialog
                // without saving a choice.
                if (button == DialogCallback.ButtonType.Positive || button == DialogCallback.ButtonType.Negative) {
                    int next = button == DialogCallback.ButtonType.Positive ? STEP_STORE : STEP_FEEDBACK;
                    RateDialog dialog = newInstance(next);
                    // The next step is shown through the parent fragment manager, as a sibling of
                    // this dialog, before this one is dismissed below.
                    dialog.show(getParentFragmentManager(), dialog.getDialogTag());
                }
                break;
            case STEP_STORE:
                if (button == DialogCallback.ButtonType.Positive) {
                    saveRatingChoice(FileUtils.RatingState.OK);
                    openStore();
                } else if (button == DialogCallback.ButtonType.Negative) {
                    saveRatingChoice(FileUtils.RatingState.NEVER);
                } else {
                    saveRatingChoice(FileUtils.RatingState.LATER);
                }
                break;
            default:
                // Either button of the feedback step records that the user does not enjoy the app,
                // so RateCheck never asks again; only OK goes on to the feedback dialog.
                saveRatingChoice(FileUtils.RatingState.DONTENJOYAPP);
                if (button == DialogCallback.ButtonType.Positive) {
                    showFeedbackDialog();
                }
        }
        // Reached after every step and button, so the current step always closes.
        dialog.dismiss();
    }

    private void openStore() {
        String packageName = requireContext().getPackageName();
        try {
            // The store app's own scheme is tried first; without an app to handle it, the store's
            // web page opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
