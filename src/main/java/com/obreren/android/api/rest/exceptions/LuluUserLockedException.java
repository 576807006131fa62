/*
 * Signals that the API refused a request because the user is locked, with HTTP status 423, as a
 * kind of authentication failure.
 */
package com.obreren.android.api.rest.exceptions;

import com.obreren.android.api.model.LuluError;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Exception for locked users.<p>
 * The API answers with a HTTP_LOCKED (423) status code.
 */
@NotThreadSafe
public class LuluUserLockedException extends LuluAuthenticationException {

    private static final long serialVersionUID = 5753397835206532457L;


    public LuluUserLockedException() {
        // Passes null for both the status message and the error body, so the superclass gets no
        // details beyond the 423 code.
        this(null, null /*errors*/);
    }
    
    public LuluUserLockedException(final @Nullable String statusMessage, 
                                                final @Nullable LuluError errors) {
        super(423, statusMessage, errors);
    }
    
    /**
     * Builds the lock exception around an existing failed-request exception given as its cause,
     * without passing the 423 code itself.
     */
    public LuluUserLockedException(@Nonnull final FailedLuluRequestException cause) {
        super(cause);
    }
}
