/*
 * GETs one page of comments on a truthbomb, then rewrites the comments this device has flagged.
 * generateUrl builds the path from gender, id, order, start and an optional limit. modifyResponse
 * checks each comment id in the response against the shared "moderated_truthbombs" preferences
 * that FlagTruthBombComment fills.
 */
package com.obreren.android.requests;

import android.content.SharedPreferences;

import com.android.volley.Response;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.truthbombs.TruthbombComment;
import com.obreren.android.api.model.truthbombs.TruthbombCommentList;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.network.JacksonRequest;

import java.util.List;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTruthBombCommentList extends JacksonRequest<TruthbombCommentList> {

    private static final String GIRL_URL = "https://api.app.example/api/4.2/truthbomb/%s/comment/?order=%s&start=%s";
    private static final String GUY_URL = "https://api.app.example/gpi/2.2/truthbomb/%s/comment/?order=%s&start=%s";

    public static final String LIMIT = "&limit=%s";
    public static final int COMMENTS_PER_PAGE = 40;

    public GetTruthBombCommentList(BaseUserProfile.Gender gender, String tbombID, String order, String start,
            String limit,
            Class<TruthbombCommentList> responseClass,
            Response.Listener<TruthbombCommentList> listener,
            Response.ErrorListener errorListener)
            throws JSONException {

        // The URL is complete before super runs; the empty JSON object set as the body afterwards
        // adds no parameters.
        super(Method.GET, generateUrl(gender, tbombID, order, start, limit), responseClass, listener, errorListener);

        JSONObject json = new JSONObject();
        setAuthorization();

        setBody(json.toString());
    }

    public static String generateUrl(@Nonnull BaseUserProfile.Gender gender, @Nonnull String tbombID,
            String order, String start, String limit) {

        // order and start are always present in the query, as empty values when null, while limit
        // is appended only when given. Example: FEMALE, "9", null, "0", "40" gives
        // .../api/4.2/truthbomb/9/comment/?order=&start=0&limit=40.
        String url = String.format(((gender == BaseUserProfile.Gender.MALE) ? GUY_URL : GIRL_URL),
                tbombID,
                order == null ? "" : order, //$NON-NLS-1$ //$NON-NLS-2$
                start == null ? "" : start); //$NON-NLS-1$
        if (limit != null) {
            url += String.format(LIMIT, limit);
        }
        return url;
    }

    @Override
    protected void modifyResponse(TruthbombCommentList response) {
        SharedPreferences moderatedStuff =
                LuluApplication.get().getSharedPreferences("moderated_truthbombs", 0);
        List<TruthbombComment> fullList = response.getResults();
        // Flagged comments stay in place, but each is marked censored and its text is replaced
        // with the tb_comment_moderated string, so positions and counts do not change. Ids never
        // flagged default to false.
        for(TruthbombComment comment : fullList) {
            if(moderatedStuff.getBoolean(comment.getId(), false)) {
                comment.setIsCensored(true);
                comment.setText(LuluApplication.get().getString(R.string.tb_comment_moderated));
            }
        }
    }
}
