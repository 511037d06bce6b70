// Stand-in for the ticket SDK's ZendeskCallback (Zendesk SDK v1, not served).
package com.zendesk.service;

/**
 * Receives the result of a call, on the main thread.
 */
public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
