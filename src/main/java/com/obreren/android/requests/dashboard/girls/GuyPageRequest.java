package com.obreren.android.requests.dashboard.girls;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.PaginatedContentList;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.network.JacksonRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuyPageRequest extends JacksonRequest<GuyPageRequest.GuyPage> {

    /**
     * The six age filters, youngest range first, in the same order as AGE_RANGE_1 to AGE_RANGE_6.
     */
    public static GuyPageFilter[] AGE_FILTER_OPTIONS = {GuyPageFilter.AGE_RANGE_1, GuyPageFilter.AGE_RANGE_2,
            GuyPageFilter.AGE_RANGE_3, GuyPageFilter.AGE_RANGE_4, GuyPageFilter.AGE_RANGE_5, GuyPageFilter.AGE_RANGE_6};

    /**
     * page is sent as decimal text with no range check, and filter must not be null.
     */
    public GuyPageRequest(int page, GuyPageFilter filter,
            Response.Listener<GuyPage> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, buildUrl("https://api.service.example/api/4.2/guy/",
                getUrlParams(page, filter)), GuyPageRequest.GuyPage.class, listener, errorListener);
        setAuthorization();
        // Volley caches by URL, so each page, filter and image width is cached separately.
        setShouldCache(true);
    }

    private static Map<String, String> getUrlParams(int page, GuyPageFilter filter) {
        Map<String, String> params = new HashMap<String, String>();
        // The page size is fixed at 40 results.
        params.put("limit", "40");
        params.put("page", "" + page);
        params.put("image_dimensions", Integer.toString(getImageWidthPx()));
        // DISCOVER has a null key and so adds no filter parameter.
        if (filter.key != null) {
            params.put(filter.key, filter.value);
        }
        return params;
    }
    
    /**
     * Reads the display's current size on every call, so rotation changes the width and the
     * request URL. Integer halving means 1080 px gives 540, and so does 1081.
     */
    public static int getImageWidthPx() {
        WindowManager wm = (WindowManager) LuluApplication.get().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        // let's hit the api to give us the image with the correct width we expect
        int imageWidth = screenWidth / 2;
        return imageWidth;
    }
    
    /**
     * 
     * the key and value must be passed as url parameters to the request.
     *
     */
    public enum GuyPageFilter {
        DISCOVER (null, null),
        GUYS_I_KNOW ("connection", "friend"),
        FAVORITES ("connection", "favorite"),
        NEARBY ("order", "distance"),
        /**
         * Age values are two comma-separated bounds; AGE_RANGE_6 leaves the upper one empty, as
         * "31,".
         */
        AGE_RANGE_1 ("age", "17,18"),
        AGE_RANGE_2 ("age", "19,21"),
        AGE_RANGE_3 ("age", "22,24"),
        AGE_RANGE_4 ("age", "25,27"),
        AGE_RANGE_5 ("age", "28,30"),
        AGE_RANGE_6 ("age", "31,"),
        /**
         * Order values are sent verbatim, leading minus included.
         */
        SEXUAL_PANTHERS ("order", "-sex"),
        HIGHEST_SCORE ("order", "-overall");
        
        public String key;
        public String value;
        
        /**
         * constructor for the enum
         * @param key        the key of the parameter
         * @param value      the value of the parameter
         */
        GuyPageFilter(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
    
    /**
     * The sprinkle object comes as part of the GuyPage response, this object
     * has values that describe some features of the payload.
     *
     */
    public static class GuyPage extends PaginatedContentList<GuyProfile> {

        @Key("sprinkle")
        public Sprinkle sprinkle;
        
        /**
         * Constructor
         * @param sprinkle                the response sprinkle object
         * @param per_page             how many objects to return per page
         * @param next                 next results' url
         * @param page                 current page
         * @param prev                 previous results' url
         * @param total                the total amount of objects of this type
         * @param pages                the total amount of pages of this type
         * @param results              object list
         */
        public GuyPage(@JsonProperty("sprinkle") Sprinkle sprinkle,
                @JsonProperty("per_page") int per_page,
                @JsonProperty("next") String next,
                @JsonProperty("page") String page,
                @JsonProperty("previous") String prev,
                @JsonProperty("total") String total,
                @JsonProperty("pages") String pages,
                @JsonProperty("results") List<GuyProfile> results) {
            // The JSON "previous" property arrives as prev, and the argument order must match the
            // PaginatedContentList constructor.
            super(per_page, next, page, prev, total, pages, results);
            this.sprinkle = sprinkle;
        }
        
        /**
         * Maps the single-letter JSON keys "e" and "m"; a missing key leaves false or 0.
         */
        public static class Sprinkle {
            
            @Key("e")
            public boolean e;
            
            @Key("m")
            public int m;
            
        }
    }
}
