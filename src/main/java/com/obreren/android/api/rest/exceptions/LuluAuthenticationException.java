/*
 * Marks a failed request as authentication related: each constructor passes true to the parent's
 * auth flag, so isAuthRelated() always returns true. The constructors differ only in where the
 * status code comes from.
 */
package com.obreren.android.api.rest.exceptions;

import com.google.api.client.http.HttpStatusCodes;
import com.obreren.android.api.model.LuluError;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Authentication related failure of a Lulu request. Defaults to the 401
 * HTTP status code (i.e. unauthorized).
 *
 */
@NotThreadSafe
public class LuluAuthenticationException extends FailedLuluRequestException {


    private static final long serialVersionUID = -4801702354232761174L;

    public LuluAuthenticationException() {
        this(null, null);
    }

    public LuluAuthenticationException(@Nullable final String statusMessage,
            @Nullable LuluError errors) {
        // Without an explicit code the status is 401; e.g. new LuluAuthenticationException() gives
        // code 401 with a null message and null errors.
        super(HttpStatusCodes.STATUS_CODE_UNAUTHORIZED, statusMessage, errors, true);
    }

    public LuluAuthenticationException(final int statusCode,
            @Nullable String statusMessage,
            @Nullable LuluError errors) {
        super(statusCode, statusMessage, errors, true);
    }

    public LuluAuthenticationException(
            @Nonnull final FailedLuluRequestException cause) {
        // Copies code, message and errors from the wrapped failure and keeps it as the cause.
        super(cause, true);
    }

}
