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
 * Consent for a new user in two pages: the welcome page, then the data page with the intelligence
 * switch. Accepting grants the app consent, sets the intelligence consent from the switch and
 * dismisses the host.
 */
public class NewUserConsentFragment extends Fragment {

    private int page;
    private TextView title;
    private TextView message;
    private CompoundButton intelSwitch;

    public static NewUserConsentFragment newInstance() {
        return new NewUserConsentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = view.findViewById(R.id.consent_title);
        message = view.findViewById(R.id.consent_message);
        intelSwitch = view.findViewById(R.id.consent_intel_switch);
        view.findViewById(R.id.consent_continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page == 0) {
                    showPage(1);
                } else if (getActivity() instanceof TaskCallback) {
                    TaskCallback host = (TaskCallback) getActivity();
                    host.setCancelable(true);
                    host.setIndeterminate(intelSwitch.isChecked());
                    host.dismiss();
                }
            }
        });
        showPage(page);
    }

    private void showPage(int page) {
        this.page = page;
        title.setText(page == 0 ? R.string.consent_new_user_title : R.string.consent_data_title);
        message.setText(page == 0 ? R.string.consent_new_user_message : R.string.consent_data_message);
        intelSwitch.setVisibility(page == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * On the data page, back goes to the welcome page and is consumed.
     */
    public boolean handleBackPressed() {
        if (page == 1) {
            showPage(0);
            return true;
        }
        return false;
    }
}
