package com.obreren.android.api.facebook.rest;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This allows to abstract over the factory creation of requests.
 */
public interface FacebookRequestFactory {
    
    /**
     * Builds a predefined request.
     * 
     * @return  a {@link Request}
     */
    @Nonnull
    Request buildRequest();
    
    /**
     * Builds a custom request.
     * 
     * @param graphPath     the FB graph or FQL path to the resource, not null
     * @param parameters    nullable bag of parameters to add to the request
     * @param method        the HTTP method to apply to the request
     * @param callback      callback to notify in case of success or error
     * 
     * @return  a {@link Request}
     */
    @Nonnull
    Request buildRequest(@Nonnull String graphPath, @Nullable Bundle parameters,
            @Nonnull HttpMethod method, @Nullable Request.Callback callback);

}
