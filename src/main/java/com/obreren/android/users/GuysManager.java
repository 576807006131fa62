package com.obreren.android.users;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.google.common.collect.ImmutableList;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.CardSorting;
import com.obreren.android.api.model.wikidate.GuysList;
import com.obreren.android.api.rest.params.GuysListParams;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.ui.tasks.LuluGuysLoaderTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Manager for loading and processing lists of guys.
 * 
 * <p>
 * This manager handles tasks for loading and manipulating the lists of guys
 * based on different criteria. A wrapper is provided to be notified about
 * actions done by the manager.
 * 
 */
public class GuysManager {

    protected final GuysManagerWrapper mGuysManagerWrapper;

    private final GuysProxy mGuysProxy;
    private GuysListLoaderTask mGuysListLoaderTask;
    /**
     * Guys already delivered since the last first page. A new empty set is made each time page 1
     * is processed, and later pages add to it.
     */
    private Set<GuyProfile> mNotDuplicatedGuysSet;

    public GuysManager(@Nonnull GuysManagerWrapper guysManagerWraper,
            @Nonnull GuysProxy guysProxy) {
        mGuysManagerWrapper = guysManagerWraper;
        mGuysProxy = guysProxy;
    }

    /**
     * Execute a task to load a list of guys.
     * 
     * @param guyListParams the guys list parameters
     * @param activity the current activity
     */
    public void execGuysListLoaderTask(GuysListParams guyListParams, LuluActivity activity) {
        // Cancelling first leaves at most one loader task referenced, so a new request replaces
        // any pending one.
        cancelTasks();
        mGuysListLoaderTask = new GuysListLoaderTask(mGuysProxy, guyListParams, activity);
        mGuysListLoaderTask.setAction(ContentProxy.ActionType.NORMAL);
        mGuysListLoaderTask.luluExec(activity);

    }

    /**
     * Cancel all the tasks currently running
     */
    public void cancelTasks() {
        if (mGuysListLoaderTask != null) {
            mGuysListLoaderTask.cancel(true);
        }
    }

    /**
     * Processes a loaded list of guys and notifies the wrapper.
     * 
     * <p>
     * The first page resets the set of already seen guys.
     * 
     * @param guysList the list of guys loaded
     * @param guysListParams the list parameters
     * @param activity the current activity
     */
    protected void onGuyListLoaded(@Nonnull GuysList guysList,
            @Nonnull GuysListParams guysListParams, LuluActivity activity) {
        // Copied into a list owned by this method, so the filtering and shuffling below never
        // touch the list held by guysList.
        final List<GuyProfile> guys = new ArrayList<GuyProfile>(guysList.getList());
        final CardSorting cardSorting = guysListParams.cardSorting;

        // Page 1 resets the seen set before filtering, so duplicate detection spans only the chain
        // of pages that started at page 1.
        if (guysListParams.getPage() == 1) {
            mNotDuplicatedGuysSet = new HashSet<GuyProfile>();

            if (guys.size() > 0) {
                // hasMore depends only on the response having a next reference, not on how many
                // guys survive filtering.
                final boolean hasMoreGuys = guysList.getNext() == null ? false : true;
                mGuysManagerWrapper.showNewGuysList(
                        filterResults(guys, cardSorting),
                        cardSorting,
                        hasMoreGuys);
            } else {
                // Show "No results" dialog
                mGuysManagerWrapper.showDialogEmptyList(cardSorting);
            }
        } else {
            if (guys.size() > 0) {
                final boolean hasMoreGuys = guysList.getNext() == null ? false : true;
                // The page number is taken from the response, not from the request params.
                // parseInt throws NumberFormatException if it is not a decimal integer.
                final int page = Integer.parseInt(guysList.getPage());
                mGuysManagerWrapper.addMoreGuys(
                        filterResults(guys, cardSorting),
                        cardSorting,
                        hasMoreGuys,
                        page);
            } else {
                // No more guys to get
                mGuysManagerWrapper.addEmptyList();
            }

        }
    }

    // TODO change name
    private boolean needToCheckDuplicates(CardSorting cardSorting) {
        // Only TRENDING and LATEST_CLOSE drop guys already seen. Every other sorting keeps
        // repeats.
        switch (cardSorting) {
            case TRENDING:
            case LATEST_CLOSE:
                return true;
            default:
                return false;
        }
    }

    private boolean needToShuffle(CardSorting cardSorting) {
        switch (cardSorting) {
            case DISTANCE_CLOSE:
                return true;
            default:
                return false;
        }
    }

    @Nonnull
    private List<GuyProfile> shuffleList(@Nonnull List<GuyProfile> guys) {
        final List<GuyProfile> copiedList;
        // ImmutableList does not support the element replacement that Collections.shuffle relies
        // on, so it is shuffled as a copy. Any other list is shuffled in place and returned
        // itself.
        if (guys instanceof ImmutableList<?>) {
            copiedList = new ArrayList<GuyProfile>(guys);
            Collections.shuffle(copiedList);
        } else {
            Collections.shuffle(guys);
            copiedList = guys;
        }
        return copiedList;
    }

    /**
     * Records every guy as seen and, when the card sorting requires it, leaves
     * out guys that were already seen.
     * 
     * @param guys the guys to process
     * @param cardSorting the current card sorting
     * @return a new list of guys
     */
    @Nonnull
    private List<GuyProfile> duplicatesLogic(List<GuyProfile> guys, CardSorting cardSorting) {
        final List<GuyProfile> newGuysList = new ArrayList<GuyProfile>();
        if (needToCheckDuplicates(cardSorting)) {
            for (GuyProfile guy : guys) {
                // Set.add returns false for a guy already present by GuyProfile equality. This
                // drops repeats within one page as well as across pages.
                if (mNotDuplicatedGuysSet.add(guy)) {
                    newGuysList.add(guy);
                }
            }
        } else {
            for (GuyProfile guy : guys) {
                // Guys are recorded even when repeats are kept, so the set always holds everyone
                // delivered since page 1.
                mNotDuplicatedGuysSet.add(guy);
                newGuysList.add(guy);
            }
        }
        return newGuysList;
    }

    @Nonnull
    private List<GuyProfile> shuffleLogic(@Nonnull List<GuyProfile> guys,
            @Nonnull CardSorting cardSorting) {
        if (needToShuffle(cardSorting)) {
            return shuffleList(guys);
        }
        return guys;
    }

    @Nonnull
    private List<GuyProfile> filterResults(@Nonnull List<GuyProfile> guys,
            @Nonnull CardSorting cardSorting) {
        // Duplicates are removed before shuffling, so the first occurrence in server order is the
        // one kept. Shuffling (DISTANCE_CLOSE) only reorders the survivors.
        return
                shuffleLogic(
                        duplicatesLogic(
                                guys,
                                cardSorting),
                        cardSorting);
    }

    /**
     * Task for loading guys.
     * 
     */
    private class GuysListLoaderTask extends LuluGuysLoaderTask {

        private final LuluActivity mActivity;

        public GuysListLoaderTask(GuysProxy guysProxy, GuysListParams guysListParams,
                LuluActivity activity) {
            super(guysProxy, guysListParams);
            mActivity = activity;
        }

        @Override
        protected void onPostExecute(GuysList result) {
            // A null result or a null list counts as an error. An empty list is not an error and
            // goes through onGuyListLoaded.
            if (result != null && result.getList() != null) {
                onGuyListLoaded(result, mGuysListParams, mActivity);
            } else {
                // A failure on page 1 reports refreshRequested as true, and a failure on any later
                // page reports false.
                if (mGuysListParams.getPage() == 1) {
                    mGuysManagerWrapper.onErrorLoading(true);
                } else {
                    // TODO write log "error loading more guys"
                    // TODO handle exceptions differently, review this
                    mGuysManagerWrapper.onErrorLoading(false);
                }
            }
        }
    }

    /**
     * Wrapper to receive actions done by this manager.
     */
    public interface GuysManagerWrapper {

        /**
         * Called when the first page of a {@link GuysList} is loaded
         * successfully and it has some elements.
         * 
         * @param guys the list of filtered guys
         * @param cardSorting the current card sorting
         * @param hasMore whether there is a next page to load
         */
        void showNewGuysList(
                @Nonnull List<GuyProfile> guys,
                @Nonnull CardSorting cardSorting,
                boolean hasMore);

        /**
         * Called when the first page of a {@link GuysList} is loaded
         * successfully but it has no elements.
         * 
         * @param cardSorting the current card sorting
         */
        void showDialogEmptyList(@Nonnull CardSorting cardSorting);

        /**
         * Called when a next page of a {@link GuysList} is loaded successfully
         * and it has some elements.
         * 
         * @param guys the list of filtered guys
         * @param cardSorting the current card sorting
         * @param hasMore whether there is a next page to load
         * @param pageLoaded the number of the new page loaded
         */
        void addMoreGuys(
                @Nonnull List<GuyProfile> guys,
                CardSorting cardSorting,
                boolean hasMore,
                int pageLoaded);

        /**
         * Called when a next page of guys is loaded but it has no elements.
         */
        void addEmptyList();

        /**
         * Called when an error occurs during fetching of guys list.
         * 
         * @param refreshRequested true if the guys list fetched was a refresh
         *        request
         */
        void onErrorLoading(boolean refreshRequested);

    }

}
