/*
 * Turns bytes written on the caller's thread into input for a subclass-defined runPipe that
 * consumes them on a background task through a connected pipe. The first write or flush lazily
 * creates a 4096-byte PipedInputStream connected to this stream and starts the piper task, and
 * later calls reuse it. close ends the pipe and then blocks until the task has finished,
 * rethrowing any error it recorded. A failed write cancels the task, waits for it and rethrows.
 */
package unnamed;

import com.google.common.base.Throwables;
import com.google.common.io.Closeables;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.CountDownLatch;

import lombok.SneakyThrows;

public abstract class ThreadedPipeOutputStream extends PipedOutputStream {
    /**
     * Null until the first write or flush and never cleared, so at most one piper runs per stream;
     * if close comes before any write or flush, runPipe is never called.
     */
    private InputStreamPiper piperTask;

    /**
     * Waits for the cancelled task before the write error propagates; if the task recorded a
     * non-interrupt IOException or another error, awaitPiper throws that instead of e.
     */
    @SneakyThrows
    protected final void handleWriteError(final IOException e) {
        Logs.info(this, "handleIOException");
        Logs.verbose(this, "Canceling input piper task");
        piperTask.cancel(true);
        try {
            awaitPiper();
        } catch (InterruptedIOException e2) {
            Logs.verbose(this, "The exception thrown by the input piper was just an interrupt, propagating original");
        } catch (InterruptedException e2) {
            Logs.verbose(ThreadedPipeOutputStream.class, e2, "Interrupted while waiting for piper to finish");
        }
        throw e;
    }

    @Override
    public void close() throws IOException {

        // Closing first signals end of stream to the reader, letting runPipe finish before the
        // wait below.
        super.close();

        //Wait for piper to finish
        try {
            awaitPiper();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    @Override
    public void flush() {
        startPiper();
        try {
            super.flush();
        } catch (final IOException e) {
            Logs.verbose(this, e, "IOException thrown in flush");
            handleWriteError(e);
        }
    }

    @SneakyThrows
    protected PipedInputStream createInputStream() {
        // The 4096-byte buffer bounds how far writes may run ahead; once it is full a write blocks
        // until runPipe reads.
        PipedInputStream stream = new PipedInputStream(4096);
        stream.connect(this);
        return stream;
    }

    /**
     * Subclasses may override; returning null leaves the background thread's priority unchanged.
     */
    protected ThreadPriority getPriority() {
        return ThreadPriority.BACKGROUND;
    }

    protected final void startPiper() {
        // Start input piper if necessary
        if (piperTask == null) {
            Logs.info(this, "Input piper not yet running. Creating now");
            piperTask = new InputStreamPiper(createInputStream());
            piperTask.execute();
        }
    }

    void awaitPiper() throws IOException, InterruptedException {
        //Wait for input piper to finish
        if(piperTask != null) {
            Logs.verbose(this, "Waiting for input piper");
            // Blocks until the task's finally block counts down; an IOException error is rethrown
            // as is, an unchecked one likewise, and any other checked error wrapped in
            // RuntimeException by Throwables.propagate.
            piperTask.finished.await();
            Logs.verbose(this, "Done waiting");
            if (piperTask.error != null) {
                Logs.verbose(this, "Input piper has an exception");
                Throwables.propagateIfInstanceOf(piperTask.error, IOException.class);
                throw Throwables.propagate(piperTask.error);
            }
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) {
        // Each write overload starts the piper first, so a reader exists before the pipe buffer
        // can fill and block with nobody draining it.
        startPiper();
        try {
            super.write(buffer, offset, count);
        } catch (final IOException e) {
            Logs.verbose(this, e, "IOException thrown in flush");
            handleWriteError(e);
        }
    }

    @Override
    public void write(byte[] buffer) {
        startPiper();
        try {
            super.write(buffer);
        } catch (final IOException e) {
            Logs.verbose(this, e, "IOException thrown in flush");
            handleWriteError(e);
        }
    }

    @Override
    public void write(int oneByte) {
        startPiper();
        try {
            super.write(oneByte);
        } catch (final IOException e) {
            Logs.verbose(this, e, "IOException thrown in flush");
            handleWriteError(e);
        }
    }

    protected abstract void runPipe(PipedInputStream source) throws IOException;

    private class InputStreamPiper extends AsyncTask2<Void, Void, Void> {

        final PipedInputStream source;

        /**
         * Counted down in the finally block after runPipe returns or throws; awaitPiper waits on
         * it.
         */
        final CountDownLatch finished = new CountDownLatch(1);

        /**
         * Holds the task's failure for the waiting thread; null after completion means runPipe
         * returned normally.
         */
        volatile Throwable error;

        InputStreamPiper(PipedInputStream source) {
            this.source = source;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logs.info(this, "Running InputStreamPiper");
            try {
                //Set thread priority
                final ThreadPriority priority = getPriority();
                if (priority != null) {
                    Logs.info(this, "Setting thread priority to ", priority);
                    priority.apply();
                }
                //Run the copy
                runPipe(source);
            } catch (IOException e) {
                Logs.verbose(this, e, "IOException thrown in input stream thread");
                error = e;
            } catch (Throwable e) {
                Logs.verbose(this, e, "Unknown error occurred during copy");
                error = e;
            } finally {
                Logs.info(this, "Closing PipedInputStream");
                // Closing the reading end even on failure makes later writes from the other thread
                // fail with an IOException instead of blocking.
                Closeables.closeQuietly(source);
                Logs.info(this, "Counting down latch");
                finished.countDown();
            }
            Logs.info(this, "Finished running InputStreamPiper");
            return null;
        }
    }
}
