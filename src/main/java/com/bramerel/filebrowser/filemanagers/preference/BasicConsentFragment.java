/*
 * Shows the basic privacy screen, whose one control is an opt-out switch. The ConsentData passed
 * to newInstance travels in the fragment arguments, onCreate reads it back, and onViewCreated sets
 * the switch from it before attaching the listener. Checking the switch logs an opt-out event,
 * makes the host non-cancelable and dismisses it. Unchecking makes the host cancelable and
 * dismisses it. The host is supplied and cleared by ConsentFragment's resume and pause.
 */
package com.bramerel.filebrowser.filemanagers.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.bramerel.filebrowser.filemanagers.R;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.ConsentData;

public class BasicConsentFragment extends ConsentFragment {
    private ConsentData consentState;

    /**
     * The argument key must match the one onCreate reads, or consentState stays null and
     * onViewCreated fails on it.
     */
    public static BasicConsentFragment newInstance(ConsentData consentState) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("arg.data.consent.state", consentState);

        BasicConsentFragment fragment = new BasicConsentFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Host is null between onPause and onResume, so a toggle in that window does
                // nothing.
                if (host != null) {
                    if (isChecked) {
                        Analytics.getInstance()
                                .logEvent(AnalyticsEvent.EVENT_SETTINGS_PRIVACY_OPT_OUT);
                    }

                    // The host becomes cancelable only when the switch is unchecked.
                    host.setCancelable(!isChecked);
                    host.dismiss();
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Extract consent state from arguments */
        Bundle arguments = getArguments();

        if (arguments != null && arguments.containsKey("arg.data.consent.state")) {
            consentState = arguments.getParcelable("arg.data.consent.state");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.preference_privacy_fragment,
                container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        optOutSwitch = view.findViewById(R.id.opt_out_switch);
        // An app consent of exactly 1 shows the switch as checked; any other value leaves it
        // unchecked.
        optOutSwitch.setChecked(consentState.getAppConsent() == 1);
        optOutSwitch.setOnCheckedChangeListener(createCheckedListener());
    }
}
