/*
 * GETs a shareable link for a truthbomb on a named transport, decoded into a ShareItem. Gender is
 * not a parameter: getShareUrl reads the saved API key gender from AuthenticationManager and picks
 * gpi/2.2 for MALE and api/4.2 otherwise. Authorization is set and the body is an empty JSON
 * object.
 */
package com.obreren.android.requests;

import android.text.TextUtils;

import com.android.volley.Response;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request a url to share a truthbomb.
 */
public class TruthbombShareRequest extends JacksonRequest<ShareItem> {

    private static final String GIRL_URL = "https://api.app.example/api/4.2/truthbomb/^1/share/^2/";
    private static final String GUY_URL = "https://api.app.example/gpi/2.2/truthbomb/^1/share/^2/";

    public TruthbombShareRequest(String truthbombId, String transport,
            Response.Listener<ShareItem> listener, Response.ErrorListener errorListener) throws JSONException {

        super(Method.GET, getShareUrl(truthbombId, transport), ShareItem.class, listener, errorListener);

        // Add authorization headers.
        setAuthorization();

        JSONObject json = new JSONObject();

        setBody(json.toString());
    }

    private static String getShareUrl(String truthbombId, String transport){
        BaseUserProfile.Gender gender = AuthenticationManager.get().getSavedApiKeyGender();

        // expandTemplate replaces ^1 with the truthbomb id and ^2 with the transport, so "9" and
        // "sms" give .../truthbomb/9/share/sms/.
        return TextUtils.expandTemplate(
                (gender == BaseUserProfile.Gender.MALE) ? GUY_URL : GIRL_URL, truthbombId, transport).toString();
    }
}
