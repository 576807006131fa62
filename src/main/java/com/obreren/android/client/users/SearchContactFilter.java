package com.obreren.android.client.users;

/**
 * Filter by search term (both if contains the search term in name or number)
 * 
 * 
 */
public class SearchContactFilter extends ContactFilter {

    private String mSearchTerm;

    public SearchContactFilter(String searchTerm) {
        // Upper-cased once here so each filter call reuses it. A null term lets every contact
        // through.
        mSearchTerm = searchTerm != null ? searchTerm.toUpperCase() : null;

    }
    @Override
    protected boolean filter(ContactModel contact) {
        return mSearchTerm == null || contact.nameContains(mSearchTerm) || contact.getPhoneNumber().contains(mSearchTerm);
    }

}
