/*
 * Lets the user pick the folder for app backups. The chosen Uri is held in dirUri and shown
 * through pathText. It is saved to the app_manager_backup_key preference when the positive button
 * is pressed.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.util.UriUtils;

public class SetAppBackupDirDialog extends BasePathDialog {

	public static SetAppBackupDirDialog newInstance() {
		return new SetAppBackupDirDialog();
	}

	@Override
	public int getTitleRes() {
		return R.string.backup_directory;
	}

	@Override
	public void onButtonClicked(DialogCallback.ButtonType buttonType) {
		switch (buttonType) {
			case Positive:
				// Cloud and local locations are logged as different analytics events before the
				// choice is saved and the dialog closes.
				if (UriUtils.isCloudUri(dirUri)) {
					Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_BACKUP_LOCATION_CLOUD);
				} else {
					Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_APP_MANAGER_BACKUP_LOCATION);
				}
				FileManagerSettings.getPreferences().edit().putString(
						"app_manager_backup_key", dirUri.toString()).apply();
				dialog.dismiss();
				break;
			case Negative:
				// The negative button resets the choice to the default backups Uri without saving
				// it or closing the dialog.
				dirUri = Uri.parse(FileManagerSettings.backupsUri);
				dirName = dirUri.getPath();
				pathText.setText(dirName);
				break;
			default:
				super.onButtonClicked(buttonType);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state is used only when both keys are present; otherwise the stored preference, or
		// the default backups Uri, is loaded.
		if (savedInstanceState != null && savedInstanceState.containsKey("dir.name")
				&& savedInstanceState.containsKey("dir.uri")) {
			dirName = savedInstanceState.getString("dir.name");
			dirUri = savedInstanceState.getParcelable("dir.uri");
		} else {
			dirUri = Uri.parse(FileManagerSettings.getPreferences().getString(
					"app_manager_backup_key", FileManagerSettings.backupsUri));
			dirName = dirUri.getPath();
		}
	}

	@Override
	protected void updatePathText() {
		pathText.setText(dirUri.getPath());
	}

	@Override
	public String getDialogTag() {
		return "SetAppBackupDir";
	}
}
