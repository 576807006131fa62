package com.obreren.android.api.rest.exceptions;

import com.obreren.android.api.model.LuluError;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

import org.apache.http.HttpException;

/**
 * Generic exception for a failed Lulu request.
 * If the HTTP response contains the correct payload these Lulu Errors will be
 * accessible by {@link #getErrors()}.<br>
 * Similarly, the HTTP Status Message, if present, can be retrieved with
 * {@link #getStatusMessage()}, and the Status Code
 * with {@link #getStatusCode()}.
 */
@NotThreadSafe
public class FailedLuluRequestException extends HttpException {

    /**
     * Fixed so serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 625690300393220021L;

    /**
     * Status code used when no status code is known.
     */
    public static final int UNKNOWN_STATUS_CODE = -1;

    private final int mStatusCode;

    private final String mStatusMessage;

    private final LuluError mErrors;

    private final boolean mIsAuthRelated;

    /**
     * Unknown status code (-1), with no status message and no errors.
     */
    public FailedLuluRequestException() {
        this(UNKNOWN_STATUS_CODE, null, null);
    }

    /**
     * Never auth related; use the four-argument form to flag an authentication failure.
     */
    public FailedLuluRequestException(final int statusCode,
            @Nullable final String statusMessage,
            @Nullable final LuluError errors) {
        this(statusCode, statusMessage, errors, false);
    }

    public FailedLuluRequestException(final int statusCode,
            @Nullable final String statusMessage,
            @Nullable final LuluError errors,
            final boolean isAuthRelated) {
        // The superclass is built without a message, so getMessage() returns null for exceptions
        // created this way.
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
        mErrors = errors;
        mIsAuthRelated = isAuthRelated;
    }

    /**
     * Wraps another failure as the cause, keeping its status code and errors while taking the auth
     * flag from the argument.
     */
    public FailedLuluRequestException(
            @Nonnull final FailedLuluRequestException cause,
            final boolean isAuthRelated) {
        // httpcore 4.4's HttpException(String, Throwable) rejects the null message these
        // exceptions carry, so the cause is set on its own
        initCause(cause);
        mStatusCode = cause.getStatusCode();
        mStatusMessage = cause.getStatusMessage();
        mErrors = cause.getErrors();
        mIsAuthRelated = isAuthRelated;
    }

    public boolean isAuthRelated() {
        return mIsAuthRelated;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @CheckForNull
    public String getStatusMessage() {
        return mStatusMessage;
    }

    @CheckForNull
    public LuluError getErrors() {
        return mErrors;
    }

    @CheckForNull
    public String[] getErrorsStrings() {
        // Null when no error payload was supplied.
        return (mErrors != null) ? mErrors.getErrors() : null;
    }

    @Override
    public String toString() {
        // Any absent part is printed as "null".
        return getClass().getName() + ": " + getMessage() + "; "
                + "Status code: " + getStatusCode() + ", "
                + "status msg: " + getStatusMessage() + ", "
                + "errors: " + getErrors();
    }

}
