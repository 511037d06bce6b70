/*
 * Adds retry with backoff to Google API client HTTP requests. When a request is initialized, an
 * optional delegate initializer runs first. Fresh backoff handlers for unsuccessful responses and
 * for IOExceptions are then built from the factory. Where the request already has a handler, the
 * new one is chained after it through the multi handlers. The initializer itself is the
 * BackOffRequired test, so the response handler backs off only on 5xx, 401 and rate-limited 403
 * responses.
 */
package unnamed;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpBackOffIOExceptionHandler;
import com.google.api.client.http.HttpBackOffUnsuccessfulResponseHandler;
import com.google.api.client.http.HttpIOExceptionHandler;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.google.api.client.util.BackOff;
import com.google.api.client.util.ExponentialBackOff;
import com.bramerel.filebrowser.filemanagers.module.google.drive.DriveUtil;

import java.io.IOException;

public class BackOffInitializer implements HttpRequestInitializer, HttpBackOffUnsuccessfulResponseHandler.BackOffRequired {

    /**
     * Only the reason of the first listed error is read: rateLimitExceeded or
     * userRateLimitExceeded gives true, and missing details or an empty error list give false.
     */
    private static boolean isRateLimited(GoogleJsonResponseException e) {
        boolean isRateLimit = false;
        GoogleJsonError error = e.getDetails();

        if (error == null || e.getDetails().getErrors() == null
                || e.getDetails().getErrors().size() <= 0) {
            return false;
        }

        String reason = e.getDetails().getErrors().get(0).getReason();
        if ("rateLimitExceeded".equals(reason)) {
            isRateLimit = true;
        } else if ("userRateLimitExceeded".equals(reason)) {
            isRateLimit = true;
        }

        if (isRateLimit) {
            Logs.error(BackOffInitializer.class, "Rate limit error");
        }

        return isRateLimit;
    }

    /**
     * Default schedule: the first wait is 500 ms give or take 50%, so 250 to 750 ms. Each later
     * wait is 1.5 times the last: nominal 500, 750, 1125 ms and so on. No single wait exceeds 60
     * s, and retries stop once 60 s have elapsed in total.
     */
    public static final BackOffFactory DEFAULT_BACKOFF = new BackOffFactory() {
        @Override
        public BackOff create() {
            ExponentialBackOff.Builder builder = new ExponentialBackOff.Builder();
            builder.setInitialIntervalMillis(500);
            builder.setRandomizationFactor(0.5);
            builder.setMultiplier(1.5);
            builder.setMaxIntervalMillis(60000);
            builder.setMaxElapsedTimeMillis(60000);

            return builder.build();
        }
    };

    public final HttpRequestInitializer delegate;

    /**
     * Called once per handler for every request, so each request gets its own BackOff state
     * instead of sharing one across requests.
     */
    final BackOffFactory backOffFactory;

    public BackOffInitializer() {
        this(null, null);
    }

    /**
     * Either argument may be null: a null delegate means nothing runs before the backoff setup,
     * and a null factory falls back to DEFAULT_BACKOFF.
     */
    public BackOffInitializer(BackOffFactory backOffFactory, HttpRequestInitializer delegate) {
        this.delegate = delegate;
        if (backOffFactory == null) {
            backOffFactory = DEFAULT_BACKOFF;
        }
        this.backOffFactory = backOffFactory;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        Logs.info(this, "Initializing request");
        // The delegate runs first so that any handlers it sets on the request are found below and
        // kept in front of the backoff ones.
        if (delegate != null) {
            delegate.initialize(request);
        }

        HttpBackOffUnsuccessfulResponseHandler unsucessfulHandler = new HttpBackOffUnsuccessfulResponseHandler(backOffFactory.create());
        unsucessfulHandler.setBackOffRequired(this);
        HttpUnsuccessfulResponseHandler linearHandler = unsucessfulHandler;
        // An existing handler is wrapped, not replaced; it is called first and the backoff handler
        // after it.
        if (request.getUnsuccessfulResponseHandler() != null) {
            Logs.verbose(this, "Request already has a unsuccessful response handler, using multi handler");
            linearHandler = new MultiResponseHandler(request.getUnsuccessfulResponseHandler(), unsucessfulHandler);
        }
        HttpIOExceptionHandler exceptionHandler = new HttpBackOffIOExceptionHandler(backOffFactory.create());
        if (request.getIOExceptionHandler() != null) {
            Logs.verbose(this, "Request already has an IOException handler, using multi handler");
            exceptionHandler = new MultiIoExceptionHandler(request.getIOExceptionHandler(), exceptionHandler);
        }

        request.setUnsuccessfulResponseHandler(linearHandler);
        request.setIOExceptionHandler(exceptionHandler);
    }

    @Override
    public boolean isRequired(HttpResponse response) {
        // Integer division catches the whole 5xx range, for example 503 / 100 == 5.
        boolean is500 = response.getStatusCode() / 100 == 5;
        boolean is401 = response.getStatusCode() == 401;
        boolean is403 = response.getStatusCode() == 403;

        boolean required = is500 || is401;
        // For a 403 the earlier result is overwritten; backoff is needed only when the parsed
        // error body names a rate-limit reason.
        if (is403) {
            GoogleJsonResponseException e = GoogleJsonResponseException.from(DriveUtil.GSON_FACTORY, response);
            required = isRateLimited(e);
        }
        Logs.verbose(this, "is backoff required: ", required);
        return required;
    }


    public static class MultiResponseHandler implements HttpUnsuccessfulResponseHandler {

        final HttpUnsuccessfulResponseHandler[] handlers;

        public MultiResponseHandler(HttpUnsuccessfulResponseHandler... handlers) {
            this.handlers = handlers;
        }

        @Override
        public boolean handleResponse(HttpRequest request, HttpResponse response, boolean supportsRetry) throws IOException {
            Logs.verbose(this, "Handle unsuccessful response status code: ", response.getStatusCode(), " status message: ", response.getStatusMessage(), " supportsRetry: ", supportsRetry);

            boolean changedRequest = false;
            // The |= operator does not short-circuit, so every handler runs even after one has
            // asked for a retry; the result is true when any handler returned true.
            for (HttpUnsuccessfulResponseHandler handler : handlers) {
                changedRequest |= handler.handleResponse(request, response, supportsRetry);
            }
            Logs.info(this, "has request changed i.e. retry request: ", changedRequest);
            return changedRequest;
        }
    }

    public static class MultiIoExceptionHandler implements HttpIOExceptionHandler {

        final HttpIOExceptionHandler[] handlers;

        public MultiIoExceptionHandler(HttpIOExceptionHandler... handlers) {
            this.handlers = handlers;
        }

        @Override
        public boolean handleIOException(HttpRequest request, boolean supportsRetry) throws IOException {
            boolean changedRequest = false;
            // As with responses, every handler is called in order and any true result means the
            // request is retried.
            for (HttpIOExceptionHandler handler : handlers) {
                changedRequest |= handler.handleIOException(request, supportsRetry);
            }
            return changedRequest;
        }

    }

    /**
     * Must return a new BackOff on each call, since each handler keeps its own retry state in it.
     */
    public interface BackOffFactory {

        public BackOff create();
    }

}
