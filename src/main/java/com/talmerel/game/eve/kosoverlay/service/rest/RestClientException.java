package com.talmerel.game.eve.kosoverlay.service.rest;

/**
 * A REST call failed or answered with an error status.
 */
public class RestClientException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The cause is null when the server answered with an error status instead of the call failing.
     */
    public RestClientException(String p_message, Throwable p_cause) {
        super(p_message, p_cause);
    }
}
