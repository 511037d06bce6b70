package com.lorsatia.tbird.sdk.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.ConsentData;
import unnamed.DataUsageEngineTest;
import unnamed.DeviceIdentity;
import unnamed.TrackingService;

/**
 * Job 1: the consent given through DeviceIdentity (which ASTRO starts) reaches the controller,
 * which starts TrackingService; taking it back stops the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DataUsageEngineTest.TetheringShadow.class)
public class TrackingControllerTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @After
  public void tearDown() {
    c.d(context);
  }

  @Test
  public void consentStartsAndWithdrawalStopsTracking() {
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(TrackingService.getInstance().isRunning());

    DeviceIdentity.updateConsent(context, consent(2), null);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(TrackingService.getInstance().isRunning());
    assertTrue(c.isRunning());

    DeviceIdentity.updateConsent(context, consent(1), null);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(TrackingService.getInstance().isRunning());
  }

  private static ConsentData consent(int value) {
    ConsentData data = new ConsentData();
    data.setAppConsent(value);
    data.setIntelligenceConsent(value);
    return data;
  }
}
