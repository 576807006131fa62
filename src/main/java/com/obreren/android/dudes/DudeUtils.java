package com.obreren.android.dudes;

import android.util.Pair;

import com.obreren.android.api.model.dudes.DudeViews;
import com.obreren.android.api.model.dudes.DudeViewsList;
import com.obreren.android.api.model.user.GuyProfile;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class DudeUtils {

    /**
     * @param dudeViews the dude views list
     * @param minNumber the number to reach
     * @return a {@link Pair}, and the first is the number of days, and the second is the
     *  number of views summed over those days, counting back from the last day, until at least
     *  <code>minNumber</code> views are reached (or the list ends).
     */
    public static Pair<Integer, Integer> getMinDaysAndViewsToReachNumber(
            @CheckForNull DudeViewsList dudeViews, int minNumber) {
        // A null or empty list returns (0, 0).
        int views = 0;
        int days = 0;

        if (dudeViews != null) {
            List<DudeViews> list = dudeViews.getList();
            if (list != null && !list.isEmpty()) {
                int size = list.size();

                // start from the last day
                for (int i = size-1; i >= 0; i--) {
                    views += list.get(i).getNumOfViews();
                    days++;
                    if (views >= minNumber) {
                        // stop the loop
                        break;
                    }
                }
            }
        }

        return new Pair<Integer, Integer>(days, views);
    }

    /**
     * @return true if the given {@link GuyProfile} can be edited
     */
    public static boolean isGuyEditable(GuyProfile guyProfile) {
        // Editable only when the profile is not active and is a friend. The argument must not be
        // null.
        return !guyProfile.isActive() && guyProfile.isFriend();
    }


}
