/*
 * Shows the explicit-consent screen. It has links to the principles, privacy policy and terms
 * pages, an entry that opens the data export screen, and an opt-out switch. onCreate takes the
 * ConsentData from the arguments, and onViewCreated wires the rows and sets the switch. The
 * listener is attached later by ConsentFragment.onResume. Unchecking the switch asks for
 * confirmation in a dialog. Stop logs an opt-out event, sets the host to non-indeterminate and
 * dismisses it. Cancel re-checks the switch. Checking sets the host to indeterminate and dismisses
 * it. The export and principles rows appear only when their flags allow.
 */
package com.bramerel.filebrowser.filemanagers.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.lorsatia.appsupport.dataexport.DataExportActivity;
import com.bramerel.filebrowser.filemanagers.R;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.ConsentData;
import unnamed.ExportStore;
import unnamed.TaskCallback;

public class ExplicitConsentFragment extends ConsentFragment {
    private ConsentData consentState;

    private void openUrl(String url) {
        // startActivity throws ActivityNotFoundException if no installed app can handle the view
        // intent.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void updatePrinciplesVisibility(View view) {
        // GONE removes the row and its divider from the layout together, so no stray divider
        // remains.
        int visibility = isPrinciplesEnabled() ? View.VISIBLE : View.GONE;

        View collectionPrinciples = view.findViewById(R.id.collection_principles_view);
        collectionPrinciples.setVisibility(visibility);

        View collectionPrinciplesDivider = view.findViewById(R.id.collection_principles_divider);
        collectionPrinciplesDivider.setVisibility(visibility);
    }

    private boolean isDataExportEnabled() {
        // An existing export keeps the row visible even when the remote flag is off.
        boolean hasValidLatestExport =
                ExportStore.Companion.getInstance(requireContext()).latestExportId() != null;
        if (hasValidLatestExport) {
            return true;
        }

        Analytics analytics = Analytics.getInstance();
        // Remote flag read through the Firebase provider, which is off when no value is available.
        return analytics.getBoolean(Analytics.Provider.Firebase,
                "data_export_enabled", false);
    }

    private boolean isPrinciplesEnabled() {
        Analytics analytics = Analytics.getInstance();
        return analytics.getBoolean(Analytics.Provider.Firebase,
                "data_principles_enabled", false);
    }

    private void showStopCollectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Consent_Stop_Collection_Title);
        builder.setMessage(R.string.Consent_Stop_Collection_Body);

        builder.setPositiveButton(R.string.Consent_Stop_Collection_Stop,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Host is null while paused, so Stop only closes the dialog in that case.
                        if (host != null) {
                            Analytics.getInstance()
                                    .logEvent(AnalyticsEvent.EVENT_SETTINGS_PRIVACY_OPT_OUT);

                            host.setIndeterminate(false);
                            host.dismiss();
                        }
                    }
                });

        builder.setNegativeButton(R.string.Consent_Stop_Collection_Cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is still attached here, so re-checking also runs its
                        // checked branch: the host is set to indeterminate and dismissed.
                        optOutSwitch.setChecked(true);
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    /* Stop data collection */
                    showStopCollectionDialog();
                } else {
                    // The field is copied once so that the null check and both calls use the same
                    // reference.
                    TaskCallback localHost = host;

                    if (localHost != null) {
                        localHost.setIndeterminate(true);
                        localHost.dismiss();
                    }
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
                R.layout.preference_privacy_explicit_fragment,
                container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View collectionPrinciples = view.findViewById(R.id.collection_principles_view);
        collectionPrinciples.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl("https://help.example/hc/en-us/articles/data-collection-principles");
            }
        });

        View privacyPolicy = view.findViewById(R.id.privacy_policy_view);
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl("https://www.google.com");
            }
        });

        View termsOfUse = view.findViewById(R.id.terms_of_use_view);
        termsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl("https://www.google.com");
            }
        });

        View dataExport = view.findViewById(R.id.data_export);
        dataExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(requireContext(), DataExportActivity.class));
            }
        });

        // Visibility is decided once, when the view is created; a later flag change shows only
        // after the view is rebuilt.
        updateDataExportVisibility(view);
        updatePrinciplesVisibility(view);

        optOutSwitch = view.findViewById(R.id.opt_out_switch);
        // The switch is set before onResume attaches the listener, so this initial state fires no
        // dialog. It is checked only when the intelligence consent is exactly 2, and consentState
        // must come from newInstance.
        optOutSwitch.setChecked(consentState.getIntelligenceConsent() == 2);
    }

    public static ExplicitConsentFragment newInstance(ConsentData consentState) {
        Bundle arguments = new Bundle();
        // The key must match the one onCreate reads.
        arguments.putParcelable("arg.data.consent.state", consentState);

        ExplicitConsentFragment fragment = new ExplicitConsentFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    private void updateDataExportVisibility(View view) {
        int visibility = isDataExportEnabled() ? View.VISIBLE : View.GONE;

        View dataExport = view.findViewById(R.id.data_export);
        dataExport.setVisibility(visibility);

        View dataExportDivider = view.findViewById(R.id.data_export_divider);
        dataExportDivider.setVisibility(visibility);
    }
}
