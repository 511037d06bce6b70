/*
 * Checks that the feedback form sends nothing while the e-mail is empty, then uploads two picked
 * screenshots and files a ticket that carries the category tag, the platform, both upload tokens
 * and the e-mail. A local SupportServer records every request, and its URL reaches the code
 * through a system property. SupportTestUtil.waitFor polls for up to ten seconds, idling the main
 * looper, while background HTTP calls finish.
 */
package com.lorsatia.appsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.bramerel.filebrowser.filemanagers.util.SupportRequestLauncher;
import com.lorsatia.appsupport.feedback.FeedbackActivity;
import com.lorsatia.appsupport.server.SupportServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Feedback: the form refuses an empty e-mail, then sends two screenshots and a tagged ticket. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
  private final SupportServer server = new SupportServer();

  /**
   * Declares Exception because Java requires every constructor to declare the checked exceptions
   * that an instance field initializer such as new SupportServer() may throw.
   */
  public FeedbackTest() throws Exception {
  }

  @After
  public void tearDown() {
    server.stop();
    // Clearing the property keeps the URL of this run's server from leaking into later tests in
    // the same JVM.
    System.clearProperty(SupportRequestLauncher.URL_PROPERTY);
  }

  @Test
  public void feedbackReachesTheHelpDesk() throws Exception {
    // The property must be set before the launcher runs, or the launcher would not see the local
    // server's URL.
    System.setProperty(SupportRequestLauncher.URL_PROPERTY, server.url());
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    new SupportRequestLauncher(host).launch();
    // Robolectric records the intent the launcher starts instead of running it, so the feedback
    // screen is built here directly.
    ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
    FeedbackActivity activity = controller.get();

    activity.findViewById(R.id.submitButton).performClick();
    // The e-mail is still empty, so the click must not reach the server.
    assertEquals(0, server.received.size());

    File dir = RuntimeEnvironment.getApplication().getCacheDir();
    for (String name : new String[] {"one.png", "two.png"}) {
      File shot = new File(dir, name);
      Files.write(shot.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
      activity.findViewById(R.id.addScreenshotButton).performClick();
      // The click starts a picker for a result; its intent is taken back and answered with the
      // file's uri, as if the user had chosen that file.
      Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
      shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
    }
    ((EditText) activity.findViewById(R.id.email)).setText("user@example.com");
    ((EditText) activity.findViewById(R.id.description)).setText("The list does not refresh.");
    ((androidx.appcompat.widget.AppCompatSpinner) activity.findViewById(R.id.category)).setSelection(1);
    // The condition is already true, so the loop never runs and this only idles the main looper
    // once, letting the spinner selection settle before the submit click.
    SupportTestUtil.waitFor(() -> true);
    ((Button) activity.findViewById(R.id.submitButton)).performClick();

    // Finishing the activity marks the end of the whole upload-then-ticket sequence, so the
    // requests can be counted after this.
    SupportTestUtil.waitFor(() -> activity.isFinishing());
    assertEquals(2, server.requests("/api/v2/uploads.json").size());
    String ticket = server.requests("/api/v2/requests.json").get(0).body;
    // Category position 1 must come out as the subject:bug tag, and each upload token must be
    // linked in the ticket.
    assertTrue(ticket, ticket.contains("\"subject:bug\"") && ticket.contains("platform:Android")
        && ticket.contains("token-1") && ticket.contains("token-2") && ticket.contains("user@example.com"));
    assertTrue(activity.isFinishing());
  }
}
