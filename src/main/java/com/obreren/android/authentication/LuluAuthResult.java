/*
 * Holds the fixed outcome of one authentication attempt: a result type, plus an optional API key
 * and an optional failed-request exception whose errors getLuluError exposes. Instances are made
 * only through the package-private Builder, which demands a result type before build;
 * NO_CONN_RESULT is one shared prebuilt instance for the no-connection case.
 */
package com.obreren.android.authentication;

import com.google.common.base.Preconditions;
import com.obreren.android.api.model.LuluError;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Used store result of an authentication call. Contains also additional
 * information that can help in handling the result.
 */
@Immutable
public class LuluAuthResult implements Serializable {

    private static final long serialVersionUID = 6144644181969127432L;

    public enum ResultType {
        SUCCESS,
        NO_CONNECTION,
        LULU_ERROR,
        FACEBOOK_ERROR,
        CANCELLED
    }

    /**
     * Never null in a built instance, because build rejects a builder whose type was never set.
     */
    private final ResultType mResult;
    private final ApiKey mApiKey;
    private final FailedLuluRequestException mLuluException;

    /** Pre-built pre-cached result for No Connection error */
    public static final LuluAuthResult NO_CONN_RESULT =
            new Builder().setResultType(ResultType.NO_CONNECTION).build();

    /**
     * Copies the builder's fields once, so later builder setter calls do not change a result
     * already built.
     */
    private LuluAuthResult(@Nonnull final Builder builder) {
        mResult = builder.mResult;
        mApiKey = builder.mApiKey;
        mLuluException = builder.mLuluException;
    }

    @Nonnull
    public ResultType getResultType() {
        return mResult;
    }

    @CheckForNull
    public ApiKey getApiKey() {
        return mApiKey;
    }

    @CheckForNull
    public FailedLuluRequestException getLuluException() {
        return mLuluException;
    }

    @CheckForNull
    public LuluError getLuluError() {
        // Null when no exception was set; otherwise it is whatever the exception's getErrors
        // returns.
        return mLuluException != null ? mLuluException.getErrors() : null;
    }

    /**
     * Used to create instance of {@link LuluAuthResult}
     */
    @ThreadSafe
    static class Builder {

        private volatile ResultType mResult;
        private ApiKey mApiKey;
        private FailedLuluRequestException mLuluException;

        /**
         * checkNotNull throws NullPointerException on null, so mResult can stay null only if this
         * setter is never called.
         */
        Builder setResultType(@Nonnull ResultType resultType) {
            Preconditions.checkNotNull(resultType);
            mResult = resultType;
            return this;
        }

        ResultType getResultType() {
            return mResult;
        }

        /**
         * Neither the key nor the exception is checked against the result type, so a SUCCESS
         * result may still lack a key.
         */
        Builder setApiKey(ApiKey apiKey) {
            mApiKey = apiKey;
            return this;
        }

        Builder setLuluException(@Nullable FailedLuluRequestException e) {
            mLuluException = e;
            return this;
        }

        /**
         * @return a new {@link LuluAuthResult} instance
         */
        synchronized LuluAuthResult build() {
            // Reached when setResultType was never called, e.g. a fresh Builder().build().
            if (mResult == null) {
                throw new IllegalStateException("ResultType not set");
            }
            return new LuluAuthResult(this);
        }
    }

}
