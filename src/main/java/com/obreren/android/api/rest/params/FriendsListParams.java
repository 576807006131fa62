/*
 * Builds the query string for a paged friends list request. Limit and page are always present,
 * while q, order and filter are added only when non-null, joined in that order. The page counter
 * is the only mutable state: incrementPage advances it so one object can fetch successive pages,
 * and toQueryString reads its current value.
 */
package com.obreren.android.api.rest.params;

import com.google.common.base.Joiner;
import com.google.common.net.UrlEscapers;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class FriendsListParams implements GetParameters {
    /**
     * The query string uses getFilterText(), not the constant name, so MEMBER is sent as
     * filter=members.
     */
    public static enum FriendsFilter {
        INVITED("invited"),
        MEMBER("members");
        
        private final String mFilter;
        
        private FriendsFilter(@Nonnull String filter) {
            mFilter = filter;
        }
        
        @Nonnull public String getFilterText() {
            return mFilter;
        }
    }
    
    /**
     * Volatile so the unsynchronized toQueryString sees the latest value written by incrementPage.
     */
    private volatile int page;
    
    // Not changing
    public final int limit;
    public final String query;
    public final String order;
    public final FriendsFilter filter;

    
    public FriendsListParams(int limit, int page) {
        // Null query, order and filter leave those parameters out of the query string.
        this(limit, page, null, null, null);
    }
    
    public FriendsListParams(int limit, int page, @CheckForNull String query,
                @CheckForNull String order, @CheckForNull FriendsFilter filter) {
        this.limit = limit;
        this.page = page;
        this.query = query;
        this.order = order;
        this.filter = filter;
    }

    @Nonnull
    public synchronized int getPage() {
        return page;
    }
    
    @Nonnull
    public synchronized int incrementPage() {
        // Pre-increment returns the new value, e.g. page 1 becomes and returns 2.
        return ++page;
    }
    
    @Override
    public String toString() {
        return toQueryString();
    }
    
    @Override
    public String toQueryString() {
        StringBuilder builder = new StringBuilder();
        // skipNulls drops absent parameters, e.g. limit 20, page 2, query "a b" gives
        // limit=20&page=2&q=a+b.
        Joiner joiner = Joiner.on("&").skipNulls();
        
        String filterParam = null;
        if (filter != null) {
            String filterWord = filter.getFilterText();
            filterParam = "filter=" + filterWord;
        }
        String limitParam = "limit=" + this.limit;
        String pageParam = "page=" + this.page;
        String queryParam = null;
        if (query != null) {
            queryParam = "q=" + UrlEscapers.urlFormParameterEscaper().escape(query);
        }
        String orderParam = null;
        if (order != null) {
            // Only the query is escaped; order is appended as given.
            orderParam = "order=" + order;
        }
        
        joiner.appendTo(builder, limitParam, pageParam, queryParam,
                                 orderParam, filterParam);
        
        return builder.toString();
    }
}
