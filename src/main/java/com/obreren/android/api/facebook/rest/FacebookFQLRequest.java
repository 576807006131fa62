package com.obreren.android.api.facebook.rest;

import android.os.Bundle;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.github.obreren.droid_utils.http.HttpConnectionManagerInterface;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.json.rest.AbstractModelRequest;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.obreren.android.api.facebook.model.FacebookModel;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;
import javax.annotation.concurrent.ThreadSafe;

import org.json.JSONException;

/**
 * FQL is a SQL-like query language for executing advanced read-only API calls.
 * This class represents an abstract request for all the queries whose call 
 * uses the FQL API specs.
 * 
 * The "data" section of the response is parsed from json, so this
 * class is able to create and return java POJOs.
 * 
 */
@ThreadSafe
public abstract class FacebookFQLRequest<E extends FacebookModel>
        extends AbstractModelRequest<E> {
    
    /**
     * A response error with this code is rethrown as FacebookAuthorizationException even when the
     * SDK attached another exception type.
     */
    public static final int OAUTH_ERROR_CODE = 190;
    
    protected static final String FB_FQL_PATH = "/fql";
    
    protected final Request mRequest;
    protected final Class<E> mModelClass;
    protected final Class<E[]> mModelArrayClass;
    
    /**
     * @param fbRequest the Facebook request to execute
     * @param fqlQuery  the whole query, must be compliant with the FQL specs
     * @param modelClass    the returned json model is automatically parsed to
     *                      this java POJO class
     */
    public FacebookFQLRequest(
            @Nonnull Request fbRequest, @Nonnull String fqlQuery,
            @Nonnull Class<E> modelClass) {
        this(fbRequest, fqlQuery, modelClass, null);
    }
    
    /**
     * See {@link #FacebookFQLRequest(Request, String, Class)}, this allows to
     * indicate the additional construct type to be able to deserialize FQL
     * queries returning a single object
     * 
     * @param fbRequest the Facebook request to execute
     * @param fqlQuery  the whole query, must be compliant with the FQL specs
     * @param modelClass    the returned json model is automatically parsed to
     *                      this java POJO class
     * @param modelArrayClass   an array of POJOs; only the first json object
     *                          in the "data" section is returned
     */
    public FacebookFQLRequest(
            @Nonnull Request fbRequest, @Nonnull String fqlQuery,
            @Nonnull Class<E> modelClass, @Nullable Class<E[]> modelArrayClass) {
        // The FQL text is stored as the base request URL; getQueryBundle reads it back into the
        // "q" parameter.
        super(HttpMethod.GET.toString(), fqlQuery);
        this.mRequest = fbRequest;
        this.mModelClass = modelClass;
        this.mModelArrayClass = modelArrayClass;
    }

    /**
     * Not supported.
     */
    @Override
    public final void setHttpUnsuccessfulResponseHandler(HttpUnsuccessfulResponseHandler handler) {
        // Final and unsupported because requests run through the Facebook Request, never through
        // the HTTP client that would use a handler.
        throw new UnsupportedOperationException();
    }
    
    /**
     * Not supported.
     */
    @Override
    public final HttpUnsuccessfulResponseHandler getHttpUnsuccessfulResponseHandler() {
        throw new UnsupportedOperationException();
    }

    /**
     * Executes the request to the FB server and it returns the parsed response.
     * This uses the underlying {@link Request} stored.
     * 
     * @throws FacebookAuthorizationException if the retrieved Session is null
     *          or if the Session is not opened, or if the request failed
     *          with an authorization or OAuth error
     * 
     * It returns null if the Response retrieved is null, or has no data or returned
     * in case of generic error.
     */
    @Override
    @CheckForNull
    public E execute() throws Exception {
        E model = null;
        // Firstly check the session of the Request
        Session s = mRequest.getSession();
        // Checked before any network call, so a missing session surfaces as an authorization
        // failure rather than a null result.
        if (s == null) {
            throw new FacebookAuthorizationException("Null session for the Request");
        }
        // OPENED_TOKEN_UPDATED counts as open: the session stays usable after a token refresh.
        if (s.getState() != SessionState.OPENED && 
                s.getState() != SessionState.OPENED_TOKEN_UPDATED) {
            throw new FacebookAuthorizationException("Request session not opened");
        }
        // Set the values to override the parameters
        mRequest.setGraphPath(FB_FQL_PATH);
        // Any graph path, parameters or method the supplied Request carried are replaced here. The
        // Request object itself is modified on every call.
        mRequest.setParameters(getQueryBundle());
        mRequest.setHttpMethod(HttpMethod.GET);
        // Execute the request and wait
        Response fbResponse;
        try {
            // Blocks the calling thread until the server answers.
            fbResponse = mRequest.executeAndWait();
        } catch (FacebookException e) {
            // Do not catch the FacebookAuthorizationException exceptions
            if (e instanceof FacebookAuthorizationException) {
                // throw it up, the exception indicates the need of LOGIN
                throw e;
            }
            // Any other SDK failure is only logged, and the caller sees null.
            LogUtils.logException(getTag(), "Exception in Facebook FQL request", e);
            return null;
        }
        // At this point there can be success or error
        if (fbResponse == null) {
            // There was not a success, not an error either, give up here
            return null;
        }
        // Success is signalled by a graph object; error responses come without one.
        if (fbResponse.getGraphObject() != null) {
            // There is the graph object so it's a success!
            model = parseResponse(fbResponse);
        } else {
            // Check the error
            FacebookRequestError error = fbResponse.getError();
            // Errors that are neither an authorization exception nor the OAuth code fall through
            // and return null, as does a response with no error at all.
            if (error != null) {
                // Managed error
                FacebookException exc = error.getException();
                if (exc instanceof FacebookAuthorizationException) {
                    // Throw the FacebookAuthorizationException since it's already managed
                    throw exc;
                } else if (error.getErrorCode() == OAUTH_ERROR_CODE) {
                    // OAuth errors are reported as authorization failures
                    throw new FacebookAuthorizationException("OAUTH error");
                }
            }
        }
        // Null on every failure path that does not throw.
        return model;
    }

    /**
     * Not supported, will throw {@link UnsupportedOperationException}.
     */
    @Override
    public final E execute(HttpConnectionManagerInterface connManager) throws Exception {
        // Final, so subclasses cannot bypass the session checks in execute().
        throw new UnsupportedOperationException();
    }
    
    /**
     * @return  the {@link Bundle} containing the parameters of the FQL query.
     *          At least this makes the query adding the "q" property to the Bundle,
     *          However subclasses can override this method to insert more parameters
     */
    @Nonnull
    @OverridingMethodsMustInvokeSuper
    protected Bundle getQueryBundle() {
        Bundle parameters = new Bundle();
        // "q" carries the FQL text. Overrides must call super, or the query is lost.
        parameters.putString("q", getRequestUrl());
        return parameters;
    }
    
    /**
     * Does nothing.
     */
    @Override
    protected final void configRequest(HttpRequest request) { }

    /**
     * Parses the Facebook FQL response, then tries to cast the "data" fields to 
     * the specified class POJO, using Jackson json parsing.
     * 
     * The Facebook {@link Response} cannot be parsed this way since it may
     * contain more json data, in case of logs, sync info and so on.
     * The "data" section contains the real json object.
     */
    @CheckForNull
    protected E parseResponse(@Nonnull Response fbResponse) {
        GraphObject graphObj = fbResponse.getGraphObject();
        // Finally get the data
        if (graphObj != null) {
            try {
                // The response may hold keys besides "data", and only "data" holds the rows. A
                // missing key throws JSONException, which is logged and gives null.
                String jsonData = graphObj.getInnerJSONObject().getString("data");
                // Do the POJO parsing, FB Response is deserialized
                if (mModelArrayClass == null) {
                    // Without an array class the whole "data" array is parsed into E, such as a
                    // list model.
                    return JsonModel.parseFromStringOrThrow(jsonData, mModelClass);
                }
                E[] array = JsonModel.parseFromStringOrThrow(jsonData, mModelArrayClass);
                // An empty array gives null, and rows after the first are dropped.
                if (array != null && array.length >= 1) {
                    return array[0];
                }
            } catch (JSONException e) {
                LogUtils.logException(getTag(), "Exception while retrieving the JSON object", e);
            } catch (IOException e) {
                LogUtils.logException(getTag(), "Exception while parsing string to model", e);
            }
        }
        return null;
    }

    /**
     * Unsupported action.
     * 
     * @see {@link #parseResponse(Response)}.
     */
    @Override
    protected final E parseResponse(HttpResponse response) throws IOException, IllegalArgumentException {
        // Final: HTTP-client responses never reach this class.
        throw new UnsupportedOperationException();
    }

}
