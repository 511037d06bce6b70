/*
 * Checks that a BackgroundTask built around a small job delivers its three outcomes to the task's
 * hooks. A returned value goes to onResult on the main looper's thread. A thrown exception goes to
 * the job callback with the id that start returned. A cancel goes to onCancel. EchoRequest carries
 * the text and EchoJob turns it into an Echo, with null text or "wait" steering it into the
 * failing and blocking paths, while Recorder stores what arrives. The static await helper runs the
 * main looper so posted hooks fire while the test polls.
 */
package com.bramerel.filebrowser.filemanagers.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** Results, errors and cancels of a job reach the task's hooks on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackgroundTaskTest {

    public static class Echo implements JobFeedback {
        final String text;

        Echo(String text) {
            this.text = text;
        }
    }

    /**
     * No code here counts this latch down, so a job that awaits it blocks until its thread is
     * interrupted; that is how the cancel test keeps the job running.
     */
    static final CountDownLatch NEVER = new CountDownLatch(1);

    public static class EchoJob extends BackgroundJob<Echo> {
        String text;

        @Override
        public void setRequest(JobRequest request) {
            // The cast assumes every request handed to this job is an EchoRequest.
            text = ((EchoRequest) request).text;
        }

        @Override
        protected Echo runJob() throws Exception {
            // A null text is the failure case: the exception leaves runJob and, in the error test,
            // reaches the job callback instead of onResult.
            if (text == null) {
                throw new IOException("no text");
            }
            if (text.equals("wait")) {
                NEVER.await();
            }
            return new Echo(text);
        }
    }

    static class EchoRequest extends JobRequest {
        final String text;

        EchoRequest(String text) {
            super(new JobOwner(EchoJob.class), true);
            this.text = text;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the text is written into the parcel.
            dest.writeString(text);
        }
    }

    static class Recorder extends BackgroundTask<Echo> {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        Thread thread;

        Recorder(String text) {
            super(RuntimeEnvironment.getApplication(), new EchoRequest(text));
        }

        @Override
        protected void onResult(Echo result) {
            // Kept so the first test can compare it with the main looper's thread.
            thread = Thread.currentThread();
            outcome.set(result.text);
        }

        @Override
        protected void onCancel() {
            outcome.set("canceled");
        }
    }

    private static void await(AtomicReference<?> ref) throws InterruptedException {
        // Polls at most 500 times, about five seconds of sleeps, and returns quietly on timeout,
        // leaving the caller's assertion to fail. Each round idles the main looper so hooks posted
        // there are delivered.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultReachesOnResultOnMainThread() throws Exception {
        Recorder task = new Recorder("hello");
        task.start();
        await(task.outcome);
        assertEquals("hello", task.outcome.get());
        assertSame(Looper.getMainLooper().getThread(), task.thread);
    }

    @Test
    public void unhandledErrorReachesCallback() throws Exception {
        final AtomicReference<JobId> failed = new AtomicReference<>();
        Recorder task = new Recorder(null);
        task.setJobCallback((jobId, request) -> failed.set(jobId));
        JobId id = task.start();
        await(failed);
        assertEquals(id, failed.get());
        // onResult never ran, so outcome is still null.
        assertNull(task.outcome.get());
    }

    @Test
    public void cancelInterruptsAndReachesOnCancel() throws Exception {
        Recorder task = new Recorder("wait");
        task.start();
        // The job is blocked on NEVER, so it must still be running when cancel is called.
        assertTrue(task.isRunning());
        task.cancel();
        await(task.outcome);
        assertEquals("canceled", task.outcome.get());
    }
}
