/*
 * Holds the host and the opt-out switch shared by the consent screens. The host is taken from the
 * activity in onResume when it implements TaskCallback and dropped in onPause. Subclasses assign
 * optOutSwitch in onViewCreated and supply the change listener. lockSwitch, unlockSwitch and
 * restoreSwitch show progress and enable the switch around a pending task.
 */
package com.bramerel.filebrowser.filemanagers.preference;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import unnamed.TaskCallback;

/**
 * Abstract class that holds logic common to the consent fragments.
 */

public abstract class ConsentFragment extends Fragment {
    protected TaskCallback host;
    protected Switch optOutSwitch;

    private boolean previousChecked;

    void restoreSwitch() {
        // Assumes a non-null host, so this is only valid while the fragment is resumed.
        host.setShowProgress(false);
        optOutSwitch.setEnabled(true);
        // The listener is detached so that setChecked does not fire it and start another change.
        optOutSwitch.setOnCheckedChangeListener(null);
        optOutSwitch.setChecked(previousChecked);
        optOutSwitch.setOnCheckedChangeListener(createCheckedListener());
    }

    abstract CompoundButton.OnCheckedChangeListener createCheckedListener();

    @Override
    public void onPause() {
        host = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof TaskCallback) {
            host = (TaskCallback) getActivity();
        }

        // A subclass must have assigned optOutSwitch by the time of onResume, or this throws.
        optOutSwitch.setOnCheckedChangeListener(createCheckedListener());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    void lockSwitch() {
        host.setShowProgress(true);
        // Stores the opposite of the current state; restoreSwitch later sets the switch to this
        // value.
        previousChecked = !optOutSwitch.isChecked();
        optOutSwitch.setEnabled(false);
    }

    void unlockSwitch() {
        host.setShowProgress(false);
        optOutSwitch.setEnabled(true);
    }
}
