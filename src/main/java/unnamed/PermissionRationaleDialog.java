/*
 * Dialog that explains why permissions are needed and, on its single button, either opens the
 * app's permission settings or asks for the permissions. The showSettings argument sets both the
 * message and the button action. With it set, the message names the permissions and settings
 * screens in italics and the button reads Settings. Without it, an HTML explanation is shown and
 * the button asks for the given permissions, or for all of them when none were given.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.Permissions;
import com.bramerel.filebrowser.filemanagers.R;
import com.bramerel.filebrowser.filemanagers.util.StringHelper;

public class PermissionRationaleDialog extends BaseDialogFragment {

    /**
     * Filled from the arguments in onViewCreated; null when none were passed, in which case the
     * button asks for all permissions.
     */
    private String[] permissions;

    /**
     * Delegates to withArguments, which already builds this type, so the cast always succeeds.
     */
    public static PermissionRationaleDialog newInstance(boolean showSettings, String[] permissions) {
        Bundle args = new Bundle();
        args.putBoolean("showSettings", showSettings);
        args.putStringArray("permissions", permissions);
        return (PermissionRationaleDialog) PermissionRationaleDialog.withArguments(args);
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.ok};
    }

    @Override
    public int getDialogStyle() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public String getDialogTag() {
        return "PermissionRational";
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView message = (TextView) view.findViewById(R.id.tv_message);
        boolean showSettings = getArguments().getBoolean("showSettings");

        permissions = getArguments().getStringArray("permissions");

        // show permission settings
        if (showSettings) {
            String insertString = getResources().getString(R.string.permission_required);
            // Italic styling is tried only when the localized template has exactly two format
            // arguments; any other count shows the template as is.
            int n = StringHelper.countFormatArgs(insertString, "");
            if (n == 2) {
                String permissionStr = getResources().getString(R.string.permissions);
                String settings = getResources().getString(R.string.permission_required_settings_apps);
                String permissionMessage = String.format(insertString, permissionStr, settings);
                // Finds where each inserted word landed so it can be italicized; for example, if
                // permissionStr has 11 characters and starts at index 6, its span covers 6 to 17.
                int i1 = permissionMessage.indexOf(permissionStr);
                int i2 = permissionMessage.indexOf(settings);

                SpannableStringBuilder cs = new SpannableStringBuilder(permissionMessage);
                cs.setSpan(new StyleSpan(Typeface.ITALIC), i1,
                        i1 + permissionStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                cs.setSpan(new StyleSpan(Typeface.ITALIC), i2,
                        i2 + settings.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                message.setText(cs);
            } else {
                message.setText(insertString);
            }

        } else {
            message.setText(Html.fromHtml(getString(R.string.permission_explanation)));
        }

        // The label matches the action onButtonClicked takes for the same flag.
        if (showSettings) {
            dialog.setButtonText(DialogCallback.ButtonType.Positive,
                    getString(R.string.settings));
        } else {
            dialog.setButtonText(DialogCallback.ButtonType.Positive,
                    getString(R.string.ok));
        }

    }


    /**
     * Public factory behind newInstance; a caller building its own Bundle must use the keys
     * showSettings and permissions.
     */
    public static PermissionRationaleDialog withArguments(Bundle args) {
        PermissionRationaleDialog dialog = new PermissionRationaleDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onButtonClicked(DialogCallback.ButtonType buttonType) {
        switch (buttonType) {
            case Positive:
                // Reads the flag from the arguments again, so the action matches the message
                // onViewCreated chose.
                if (getArguments().getBoolean("showSettings")) {
                    Permissions.showPermissionSettings((Activity) getActivity());
                } else {
                    // permissions is set in onViewCreated, so a null here falls back to asking for
                    // every permission.
                    if (permissions != null) {
                        Permissions.requestPermissions(getActivity(), permissions);
                    } else {
                        Permissions.requestAllPermisssions(getActivity());
                    }
                }
                // Dismissed after either action so the dialog does not stay over the settings
                // screen or the system prompt.
                dialog.dismiss();
                break;
            default:
                super.onButtonClicked(buttonType);
                break;
        }
    }
}
