package com.bramerel.filebrowser.filemanagers.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CompoundButton;

import com.bramerel.filebrowser.filemanagers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DeviceIdentity;

/**
 * The privacy screen: its switch is labelled as the opt-out it is; opting out on its page is stored
 * as the app consent, then the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencePrivacyActivityTest {

  @Test
  public void optingOutIsSavedAndClosesTheScreen() {
    Context context = RuntimeEnvironment.getApplication();
    PreferencePrivacyActivity activity =
        Robolectric.buildActivity(PreferencePrivacyActivity.class).setup().get();
    CompoundButton optOut = activity.findViewById(R.id.opt_out_switch);
    assertEquals("Stop sharing usage data", optOut.getText().toString());
    optOut.setChecked(true);
    ShadowLooper.idleMainLooper();
    assertEquals(1, DeviceIdentity.getConsent(context).getAppConsent());
    assertTrue(activity.isFinishing());
  }
}
