package com.obreren.android.api;

import com.github.obreren.droid_utils.json.rest.ModelResponseCallback;
import com.obreren.android.api.model.LuluError;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.Nullable;

/**
 * Custom Lulu callback that take into account non-200 responses
 */
public interface LuluResponseCallback<E extends LuluModel> extends ModelResponseCallback<E>{

    /**
     * Method called whenever the authentication fails.
     * @param url
     * @param error
     */
    public void onAuthFailed(@Nullable String url, @Nullable LuluError error);
    
    /**
     * Whenever the server returns a specific Lulu error, possibly describing in details some error 
     * fields, this method gets called.
     * @param code: the exit code
     * @param url
     * @param error: the error object, if any
     */
    public void onLuluError(int code, @Nullable String url, @Nullable LuluError error);
}
