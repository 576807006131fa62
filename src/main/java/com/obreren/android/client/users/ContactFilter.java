package com.obreren.android.client.users;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to filter a list of {@link ContactModel}
 *
 */
public abstract class ContactFilter<T extends ContactModel> {

    /**
     * Determines whether this contact's data shall be included in the filtered
     * list
     *
     * @return True if the contact should be selected, false otherwise
     */
    protected boolean filter(@SuppressWarnings("unused") T contact) {
        // By default every contact is kept. Subclasses override this to narrow the list.
        return true;
    }

    public List<T> filterList(List<T> unFilteredList) {
        // Always returns a new list in the input's order. The input list is left unchanged.
        List<T> filteredList = new ArrayList<T>();
        for (T t : unFilteredList) {
            if (filter(t)) {
                filteredList.add(t);
            }
        }
        return filteredList;
    }

}
