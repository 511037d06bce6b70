/*
 * A screen that asks for usage access, created through newInstance, whose arguments onCreate reads
 * back. Both buttons report an analytics event, chosen by the onboarding flag, and the pressed
 * button to the inherited listener; the settings button also opens the system usage access
 * settings. loadData sets the visibility of the not-now button from the gate status and runs again
 * after a return from the settings.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramerel.filebrowser.filemanagers.R;

/**
 * Asks for usage access: a button to the system settings and, unless the gate is "hard", a "not
 * now" button. The host is told of each press.
 */
public class UsageAccessFragment extends LazyLoadFragment {

    private boolean onBoarding;
    private String gateStatus;
    private boolean active = true;
    private View notNowButton;
    private TextView message;

    public static UsageAccessFragment newInstance(boolean onBoarding, String gateStatus) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("arg.on.boarding", onBoarding);
        arguments.putString("arg.gate.status", gateStatus);
        UsageAccessFragment fragment = new UsageAccessFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requireArguments throws when the fragment was made without newInstance; the keys must
        // match the ones written there.
        onBoarding = requireArguments().getBoolean("arg.on.boarding");
        gateStatus = requireArguments().getString("arg.gate.status");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_usage_access, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        message = view.findViewById(R.id.uap_message);
        notNowButton = view.findViewById(R.id.uap_not_now_button);
        view.findViewById(R.id.uap_settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses are dropped while the fragment is inactive or no listener is attached,
                // so no event is tracked and the settings do not open.
                if (active && listener != null) {
                    listener.trackEvent(onBoarding ? AnalyticsEvent.EVENT_UAP_DIALOG_CONTINUE
                            : AnalyticsEvent.EVENT_APP_MANAGER_UAP_DIALOG_CONTINUE);
                    listener.onButtonClicked(FragmentHost.Button.UapSettingsButton);
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                }
            }
        });
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (active && listener != null) {
                    listener.trackEvent(onBoarding ? AnalyticsEvent.EVENT_UAP_DIALOG_CANCEL
                            : AnalyticsEvent.EVENT_APP_MANAGER_UAP_DIALOG_CANCEL);
                    listener.onButtonClicked(FragmentHost.Button.NotNowButton);
                }
            }
        });
        // Runs after notNowButton has been found, so the first call already applies the gate
        // status.
        loadData();
    }

    /**
     * Shows "not now" unless the gate is "hard".
     */
    @Override
    public void loadData() {
        // The button is null until the view is created, so an early call from outside does
        // nothing.
        if (notNowButton != null) {
            // The literal comes first, so a null gate status shows the button.
            notNowButton.setVisibility("hard".equals(gateStatus) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * An inactive fragment ignores its buttons.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Called when the user came back from the settings without granting access: says that access
     * is still needed.
     */
    public void onSettingsReturned() {
        // Guarded like loadData, since the view may not exist yet.
        if (message != null) {
            message.setText(R.string.uap_still_needed);
        }
        loadData();
    }
}
