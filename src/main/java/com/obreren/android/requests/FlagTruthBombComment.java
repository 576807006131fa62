/*
 * POSTs a flag for one comment on a truthbomb, choosing the gpi/2.2 or api/4.2 path by gender,
 * with authorization set and no body. modifyResponse stores the comment id as true in
 * "moderated_truthbombs". GetTruthBombCommentList consults that store to mask flagged comments
 * with placeholder text.
 */
package com.obreren.android.requests;

import android.content.SharedPreferences;

import com.android.volley.Response;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.network.JacksonRequest;

import javax.annotation.Nonnull;

import org.json.JSONException;

public class FlagTruthBombComment extends JacksonRequest<Void> {

    private static final String GIRL_URL = "https://api.app.example/api/4.2/truthbomb/%s/comment/%s/flag/";
    private static final String GUY_URL = "https://api.app.example/gpi/2.2/truthbomb/%s/comment/%s/flag/";
    private String commentId;

    public FlagTruthBombComment(BaseUserProfile.Gender gender,
            String truthbombID,
            String commentId,
            Class<Void> responseClass,
            Response.Listener<Void> listener,
            Response.ErrorListener errorListener)
            throws JSONException {

        super(Method.POST, generateUrl(gender, truthbombID, commentId), responseClass, listener, errorListener);
        this.commentId = commentId;
        setAuthorization();
    }

    public static String generateUrl(@Nonnull BaseUserProfile.Gender gender,
            @Nonnull String truthbombID,
            @Nonnull String commentId) {
        // Arguments fill the two %s slots in order, truthbomb id first and comment id second, so
        // "9" and "31" give .../truthbomb/9/comment/31/flag/.
        return String.format(((gender == BaseUserProfile.Gender.MALE) ? GUY_URL : GIRL_URL), truthbombID, commentId);
    }

    @Override
    protected void modifyResponse(Void response) {
        SharedPreferences moderatedStuff =
                LuluApplication.get().getSharedPreferences("moderated_truthbombs", 0);
        SharedPreferences.Editor editor = moderatedStuff.edit();
        editor.putBoolean(this.commentId, true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a list read afterwards already sees the flag.
        editor.apply();
    }
}
