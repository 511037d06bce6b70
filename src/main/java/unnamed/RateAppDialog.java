/*
 * Base dialog that stores the user's rating choice in the "firststart" preferences and can open a
 * support request. saveRatingChoice is meant for subclasses and records the choice together with
 * the time it was made.
 */
package unnamed;

import android.content.SharedPreferences;

import com.bramerel.filebrowser.filemanagers.util.FileUtils;
import com.bramerel.filebrowser.filemanagers.util.SupportRequestLauncher;

public abstract class RateAppDialog extends BaseDialogFragment {
	/**
	 * Save the user's rating choice.
	 *
	 * @param choice Choice of the user.
	 */
	protected void saveRatingChoice(FileUtils.RatingState choice) {
		SharedPreferences.Editor settings = getContext().getSharedPreferences("firststart", 0).edit();
		switch (choice) {
			case OK:
				// Choices are stored as enum ordinals, so reordering RatingState would change the
				// meaning of saved values.
				settings.putInt("rate_app_user_preference", FileUtils.RatingState.OK.ordinal());
				break;
			case LATER:
				settings.putInt("rate_app_user_preference", FileUtils.RatingState.LATER.ordinal());
				break;
			case NEVER:
				settings.putInt("rate_app_user_preference", FileUtils.RatingState.NEVER.ordinal());
				// Only NEVER also records the version string and the time it was chosen.
				settings.putString("rate_app_last_never_selected_version", "7.5.0");
				settings.putLong("rate_app_last_never_selected_timestamp", System.currentTimeMillis());
				break;
			case DONTENJOYAPP:
				settings.putInt("rate_app_user_preference", FileUtils.RatingState.DONTENJOYAPP.ordinal());
				break;
			default:
				settings.putInt("rate_app_user_preference", FileUtils.RatingState.UNKNOWN.ordinal());
				break;
		}
		// Written for every choice, including the default UNKNOWN.
		settings.putLong("rate_app_epoch_time", System.currentTimeMillis());
		// apply commits the edits asynchronously, without blocking the caller.
		settings.apply();
	}

	protected void showFeedbackDialog() {
		new SupportRequestLauncher(requireActivity()).launch();
	}
}
