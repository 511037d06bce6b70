/*
 * Shows the consent page for an existing user and passes the choice to the hosting activity. The
 * switch starts from the host's stored consent. The continue button calls setCancelable(true),
 * then setIndeterminate with the switch state, then dismiss on the host. Both steps do nothing
 * when the activity is not a TaskCallback.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bramerel.filebrowser.filemanagers.R;

/**
 * Consent for an existing user: one page whose switch starts at the stored intelligence consent.
 * Accepting grants the app consent, sets the intelligence consent from the switch and dismisses
 * the host.
 */
public class ExistingUserConsentFragment extends Fragment {

    public static ExistingUserConsentFragment newInstance() {
        return new ExistingUserConsentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.consent_title)).setText(R.string.consent_existing_user_title);
        ((TextView) view.findViewById(R.id.consent_message)).setText(R.string.consent_data_message);
        // Final so that the click listener reads the switch state as it is at click time.
        final CompoundButton intelSwitch = view.findViewById(R.id.consent_intel_switch);
        if (getActivity() instanceof TaskCallback) {
            ConsentData consent = ((TaskCallback) getActivity()).getController();
            // Checked only when the stored value is exactly 2. A null controller or any other
            // value leaves the switch off.
            intelSwitch.setChecked(consent != null && consent.getIntelligenceConsent() == 2);
        }
        view.findViewById(R.id.consent_continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is checked again at click time, since getActivity may differ or be null
                // by then. Without a TaskCallback host the click is ignored.
                if (getActivity() instanceof TaskCallback) {
                    TaskCallback host = (TaskCallback) getActivity();
                    host.setCancelable(true);
                    host.setIndeterminate(intelSwitch.isChecked());
                    host.dismiss();
                }
            }
        });
    }
}
