/*
 * Base class for requests whose retry policy allows at most one retry, and only after a 401
 * response. On that response it drops the cached API key and fetches a fresh one before letting
 * Volley retry. Every attempt uses the same 10-second timeout. Subclasses supply the parsing and
 * delivery that Volley's Request requires.
 */
package com.obreren.android.network;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.api.client.http.HttpStatusCodes;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.authentication.AuthenticationManager;

public abstract class LuluRequest<T> extends Request<T> {

    public LuluRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
        setRetryPolicy(new RetryPolicy() {

            // Counts calls to retry; each request gets its own anonymous policy, so the count is
            // per request.
            private int retries = 0;

            @Override
            public int getCurrentTimeout() {
                // The timeout stays the same on every attempt.
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return retries;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Incremented before the check, so the first 401 sees 1 and may retry, and a
                // second failure sees 2 and stops.
                retries++;
                // If there's any error other than a 401
                // or second authentication failure stop now
                if (retries > 1 || error.networkResponse == null || error.networkResponse.statusCode != HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
                    throw error;
                }
                // Invalidate current key and get a new one; if that fails
                // the request is dead, otherwise it is retried
                AuthenticationManager.get().invalidateKey();
                try {
                    // Called only to force a new key to be fetched now; the returned value is
                    // discarded.
                    AuthenticationManager.get().getApiKey().getKey();
                } catch (FailedLuluRequestException e) {
                    Log.e("Authentication", "Couldn't refresh the auth key", e);
                   // Rethrows the original 401 error rather than the key failure, so listeners see
                   // the server's response.
                   throw error;
                }
            }
        });
    }

}
