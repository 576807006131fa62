package com.obreren.android.client.users;

import com.obreren.android.api.model.user.UserModel;

import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Useful {@link Comparator}s for users.
 * 
 */
public final class UserComparators {

    // Non-instantiable
    private UserComparators() {
    }

    /**
     * Compares a pair of {@link UserModel}s. Compares their first names, and if
     * they are equal (or neither user has one) compares their last names.
     * If the first user has a name and the second one has not, the first user
     * is ordered after the second one.
     * 
     * @param lhs
     *            first user
     * @param rhs
     *            second user
     * @return
     *         <p>
     *         a negative integer, zero, or a positive integer as the first
     *         argument is less than, equal to, or greater than the second
     * 
     */
    private static int compareUserModel(@Nonnull UserModel lhs, @Nonnull UserModel rhs) {
      
        // Compare First Names
        String lFirstName = lhs.getFirstName(); // Can be null
        String rFirstName = rhs.getFirstName();
        int comparation = 0;

        // When neither user has a first name, only last names are compared.
        if (lFirstName != null) {
            if (rFirstName == null) {
                // A user with a first name sorts after one without.
                return 1;
            }
            comparation = lFirstName.compareToIgnoreCase(rFirstName);
            // If different -> get order, otherwise continue
            // with second comparison
            if (comparation != 0) {
                return comparation;
            }
        } else if (rFirstName != null) {
            // A user without a first name sorts before one with it.
            return -1;
        }

        // Compare Last Names
        String lLastName = lhs.getLastName();
        String rLastName = rhs.getLastName();

        // A missing left last name counts as equal only when the right one is missing too.
        if (lLastName == null) {
            comparation = rLastName == null ? 0 : -1;
        }
        else if (rLastName == null) // lLastName not null
        {
            // As with first names, a present last name sorts after a missing one.
            comparation = 1;
        }
        else { // None null
            comparation = lLastName.compareToIgnoreCase(rLastName);
        }

        return comparation;
    }

    /**
     * A comparator for users, based on the name. Users are ordered by first
     * name, then by last name. If first AND last names are the same, uses the
     * user IDs to distinguish them.
     */
    @Immutable
    public static class UserModelComparator implements Comparator<UserModel> {

        /**
         * Compares two users. Compares their first name, then their last name,
         * then their IDs.
         */
        @Override
        public int compare(UserModel lhs, UserModel rhs) {

            // Check nulls
            if (lhs == null || rhs == null) {
                // A null user compares equal to anything.
                return 0;
            }

            int comparison = compareUserModel(lhs, rhs);
            
            if (comparison == 0)
            {
            	String lid = lhs.getId();
            	String rid = rhs.getId();
            	// IDs break ties, so users with identical names still get a distinct order. The
            	// comparison is case-sensitive.
            	comparison = lid.compareTo(rid);
            }

            return comparison;
        }

    }
    
    /**
     * A comparator for contacts. Contacts with a thumbnail come first, then
     * they are ordered by last time contacted and times contacted.
     */
    public static class GuysListComparator implements Comparator<ContactModel> {

        /**
         * Compares two contacts checking first if they have a thumbnail. Who
         * has one is first; if both or neither have one, they are sorted by
         * last time contacted and then by times contacted, most recent and
         * most contacted first.
         */
        @Override
        public int compare(ContactModel contact1, ContactModel contact2) {

            final int comparison;

            // Check nulls
            if (contact1 == null || contact2 == null) {
                return 0;
            }

            String contact1Image = contact1.getThumbnailUri();
            String contact2Image = contact2.getThumbnailUri();

            // If both contacts have an image String or both have not: it
            // sorts out by TimesContacted and LastTimeContacted
            if (contact1Image != null && contact2Image != null
                    || contact1Image == null && contact2Image == null) {

                // Compare last time contacted DESC
                final long lastTimeContacted1 = contact1.getLastTimeContacted();
                // A larger timestamp means more recent contact and sorts first.
                final long lastTimeContacted2 = contact2.getLastTimeContacted();
                // Same last time -> compare times contacted
                if (lastTimeContacted1 == lastTimeContacted2) {
                    // Descending by times contacted: 3 against 5 gives 2, which puts the second
                    // contact first.
                    comparison = contact2.getTimesContacted() - contact1.getTimesContacted();
                }
                else {
                    // Last time contacted 1 > Last time contacted 2 ->
                    // 1 must be shown before 2
                    comparison = lastTimeContacted1 < lastTimeContacted2 ? 1 : -1;
                }
            } else {
                // One between them has an imageUrl
                // and one has not
                if (contact1Image != null) {
                    // A contact with a thumbnail comes first, regardless of contact history.
                    return -1;
                } else {
                    return 1;
                }
            }

            return comparison;
        }

    }

    /**
     * A comparator for contacts. Contacts with a thumbnail come first, then
     * they are ordered by first name and last name.
     */
    public static class ImageUserComparator implements Comparator<ContactModel> {

        /**
         * Compares two contacts checking first if they have a thumbnail. Who
         * has one is first; if both or neither have one, they are sorted by
         * name.
         */
        @Override
        public int compare(ContactModel lhs, ContactModel rhs) {

            int comparation;

            // Check nulls
            if (lhs == null || rhs == null) {
                return 0;
            }

            String lImage = lhs.getThumbnailUri();
            String rImage = rhs.getThumbnailUri();

            // If both contacts have an image String or both have not: it
            // sorts
            // out by name
            if (lImage != null && rImage != null
                    || lImage == null && rImage == null) {
                // Both or neither have a thumbnail, so the order falls back to names, with each
                // ContactModel passed as a UserModel.
                comparation = compareUserModel(lhs, rhs);
            } else {
                // One between them has an imageUrl
                // and one has not
                if (lImage == null) {
                    // The contact without a thumbnail sorts after the one with it.
                    return 1;
                } else {
                    return -1;
                }
            }

            return comparation;
        }

    }
}
