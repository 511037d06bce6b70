package com.bramerel.filebrowser.filemanagers.preference;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bramerel.filebrowser.filemanagers.R;

import unnamed.BaseActivity;
import unnamed.ConsentData;
import unnamed.ConsentRules;
import unnamed.DeviceIdentity;
import unnamed.ResultCallback;
import unnamed.TaskCallback;

/**
 * Privacy settings: the explicit consent page where the rules require consent for this network,
 * else the basic one. The page reports the choice through TaskCallback; closing saves it.
 */
public class PreferencePrivacyActivity extends BaseActivity implements TaskCallback {

    private ProgressBar progress;
    private ConsentData consent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progress.setVisibility(View.GONE);
        root.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        setTitle(R.string.privacy_title);

        consent = DeviceIdentity.getConsent(this);
        if (savedInstanceState == null) {
            int mcc;
            try {
                mcc = Integer.parseInt(DeviceIdentity.getMcc(this));
            } catch (NumberFormatException e) {
                mcc = -1;
            }
            Fragment page = ConsentRules.requiresConsent(consent, mcc)
                    ? ExplicitConsentFragment.newInstance(consent)
                    : BasicConsentFragment.newInstance(consent);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, page).commit();
        }
    }

    /**
     * Stores the choice, as ConsentActivity does, and closes once it is saved.
     */
    @Override
    public void dismiss() {
        setShowProgress(true);
        DeviceIdentity.updateConsent(this, consent, new ResultCallback() {
            @Override
            public void onFailure() {
                setShowProgress(false);
                Toast.makeText(PreferencePrivacyActivity.this, R.string.consent_state_update_failed_toast, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess() {
                finish();
            }
        });
    }

    // App consent: true gives 2 (granted), false gives 1.
    @Override
    public void setCancelable(boolean cancelable) {
        consent.setAppConsent(cancelable ? 2 : 1);
    }

    // Intelligence consent, with the same mapping.
    @Override
    public void setIndeterminate(boolean indeterminate) {
        consent.setIntelligenceConsent(indeterminate ? 2 : 1);
    }

    @Override
    public void setShowProgress(boolean showProgress) {
        progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    @Override
    public ConsentData getController() {
        return consent;
    }
}
