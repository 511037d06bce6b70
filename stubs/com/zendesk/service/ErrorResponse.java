// Stand-in for the ticket SDK's ErrorResponse (Zendesk SDK v1, not served): why a call failed.
package com.zendesk.service;

/**
 * The reason and HTTP status of a failed call; status 0 means no response arrived.
 */
public class ErrorResponse {
    private final String reason;
    private final int status;

    public ErrorResponse(String reason, int status) {
        this.reason = reason;
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }

    public boolean isNetworkError() {
        return status == 0;
    }
}
