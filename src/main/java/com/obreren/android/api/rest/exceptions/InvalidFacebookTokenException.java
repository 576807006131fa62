package com.obreren.android.api.rest.exceptions;

import com.obreren.android.api.model.LuluError;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * An exception that indicates a HTTP 400 error caused by invalid facebook token
 */
@NotThreadSafe
public class InvalidFacebookTokenException extends FailedLuluRequestException {

    private static final long serialVersionUID = 5361251138250278543L;


    /**
     * Leaves both the status message and the errors null; the status is still fixed at 400.
     */
    public InvalidFacebookTokenException() {
        this(null, null);
    }

    /**
     * Always reports status 400, whatever message or errors are given.
     */
    public InvalidFacebookTokenException(final String statusMessage, final LuluError errors) {
        super(400, statusMessage, errors, true);
    }
}
