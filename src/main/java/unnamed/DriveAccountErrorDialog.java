/*
 * Shows the error message carried by a Drive exception and offers two ways out: delete the failing
 * cloud shortcut and reopen the add-cloud dialog, or just delete the shortcut. newInstance packs
 * the exception and its uri into the arguments, and onCreate reads them back under the same keys.
 * onViewCreated puts the error text into the basic message layout. Both handled buttons remove the
 * shortcut, dismiss the dialog and pop the back stack; other button types go to the base class.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.module.google.drive.DriveNotFoundException;
import com.bramerel.filebrowser.filemanagers.preference.FileManagerSettings;
import com.bramerel.filebrowser.filemanagers.util.Preconditions2;

import java.util.List;

public class DriveAccountErrorDialog extends BaseDialogFragment {

	private DriveNotFoundException driveAccount;
	private Uri accountUri;

	/**
	 * The uri is stored apart from the exception under its own key; onCreate reads both back with
	 * these exact strings, so a key changed here must change there too.
	 */
	public static DriveAccountErrorDialog newInstance(DriveNotFoundException driveAccount) {
		Bundle args = new Bundle();
		args.putParcelable("com.filemanager.explorer..URI", driveAccount.uri);
		args.putParcelable("com.filemanager.explorer.EXCEPTION", driveAccount);
		DriveAccountErrorDialog result = new DriveAccountErrorDialog();
		result.setArguments(args);
		return result;
	}


	@Override
	public int getIconRes() {
		return R.drawable.google_drive_icon_color_small;
	}

	@Override
	public int[] getButtonLabels() {
		return new int[]{R.string.retry, R.string.delete};
	}

	@Override
	public String getDialogTag() {
		return "DriveAccountError";
	}

	@Override
	public int getTitleRes() {
		return R.string.google_drive;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.dialog_basic_message;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		Preconditions2.checkNotNull(args);
		driveAccount = args.getParcelable("com.filemanager.explorer.EXCEPTION");
		accountUri = args.getParcelable("com.filemanager.explorer..URI");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView errorText = (TextView) view.findViewById(R.id.tv_message);
		// driveAccount was filled in onCreate, which runs before onViewCreated, so the error is
		// available here.
		errorText.setText(driveAccount.error.message);
	}

	/**
	 * Looks the shortcut up by the stored uri, and does nothing if none matches. Otherwise it
	 * deletes the row, drops its uri from the default search targets, saves them and notifies
	 * shortcut listeners.
	 */
	private void removeAccount() {
		LocationShortcut t = ShortcutManager.getCloudShortcutByUri(getActivity(), accountUri);
		if (t != null) {
			ShortcutManager.deleteShortcut(t, DatabaseHelper.getInstance().getWritableDatabase());
			FileManagerSettings settings = FileManagerSettings.getInstance();
			settings.defaultSearchTargets.remove(t.getUri());
			settings.saveDefaultSearchTargets();
			ShortcutManager.notifyShortcutsChanged();
		}
	}

	/**
	 * Removal runs before the add-cloud dialog is shown, so the old shortcut is already gone from
	 * the database when that dialog opens.
	 */
	private void removeAndRetryAddCloud() {
		removeAccount();
		AddCloudDialog.newInstance().show(getActivity().getSupportFragmentManager(), "AddCloud");
	}

	/**
	 * Pops back to the first entry whose index also holds a HomeFragment in the fragment list
	 * (indexes past the end of that list hold none), otherwise to the first entry. Flag 0 keeps
	 * that entry on the stack. At least one back stack entry must exist.
	 */
	public void popBackStack() {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		List<Fragment> fragments = manager.getFragments();
		FragmentManager.BackStackEntry backStack = null;
		for (int i = 0; i < manager.getBackStackEntryCount() && i < fragments.size(); i++) {
			Fragment f = fragments.get(i);
			if (f instanceof HomeFragment) {
				backStack = manager.getBackStackEntryAt(i);
				break;
			}
		}

		if (backStack != null) manager.popBackStack(backStack.getId(), 0);
		else manager.popBackStack(manager.getBackStackEntryAt(0).getId(), 0);
	}

	@Override
	public void onButtonClicked(ButtonType type) {
		switch (type) {
			// Both handled branches remove the shortcut first, then dismiss, then pop the back
			// stack; the only difference is whether the add-cloud dialog is opened.
			case Positive:
				removeAndRetryAddCloud();
				dialog.dismiss();
				popBackStack();
				break;

			case Negative:
				removeAccount();
				dialog.dismiss();
				popBackStack();
				break;

			default:
				super.onButtonClicked(type);
		}
	}
}
