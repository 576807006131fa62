package com.obreren.android.client.users;

import com.github.obreren.droid_utils.lib.JavaUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.obreren.android.R;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.dudes.CurrentDudeUserPayload;
import com.obreren.android.api.model.dudes.CurrentDudeUserPayload.CurrentDudeUserPayloadBuilder;
import com.obreren.android.api.model.dudes.HashtagsChoices.HashtagType;
import com.obreren.android.api.model.user.AbstractGuyProfile;
import com.obreren.android.api.model.user.GuyProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Utility to create and manipulate strings formatted as hashtags.
 * 
 */
public final class HashtagUtils {

    // Non-instantiable
    private HashtagUtils() {
    }

    /**
     * Gets a map of random hashtags with their color resource.
     * 
     * @param yourGuy
     * @param numHashtags
     * @return
     */
    @Nonnull
    public static Map<String, Integer> getRandomValuesColors(@Nonnull GuyProfile yourGuy, int numHashtags) {
        // Fails fast with a NullPointerException, since every getter below is called on yourGuy
        // directly.
        Preconditions.checkNotNull(yourGuy);

        // Create data structure of all the hashtags and
        // the respective color-resources
        ListMultimap<String, Integer> allGuyHashTags = LinkedListMultimap.create();

        // Populate map with all the hashtags:
        // Good and bad qualities (get just keySet)
        populateAllHashtags(allGuyHashTags, yourGuy.getBestQualities().keySet(), R.color.pink);
        // Qualities are pink; things, turn-ons and turn-offs are blue. A hashtag found in several
        // fields keeps one entry per field, so it can carry both colors and one is picked at
        // random later.
        populateAllHashtags(allGuyHashTags, yourGuy.getWorstQualities().keySet(), R.color.pink);
        // Best and worst things
        populateAllHashtags(allGuyHashTags, yourGuy.getBestThings() != null ?
                Arrays.asList(yourGuy.getBestThings()) : null, R.color.blue);
        // Array fields may be null. Null is passed on as is and populateAllHashtags skips it.
        populateAllHashtags(allGuyHashTags, yourGuy.getWorstThings() != null ?
                Arrays.asList(yourGuy.getWorstThings()) : null, R.color.blue);
        // And turn ons and turn offs
        populateAllHashtags(allGuyHashTags, yourGuy.getTurnOns() != null ?
                Arrays.asList(yourGuy.getTurnOns()) : null, R.color.blue);
        populateAllHashtags(allGuyHashTags, yourGuy.getTurnOffs() != null ?
                Arrays.asList(yourGuy.getTurnOffs()) : null, R.color.blue);

        // With numHashtags 3 and 5 distinct hashtags, 3 are returned. With only 2 distinct
        // hashtags, both are returned.
        Map<String, Integer> randomHashtags = getRandomElementsColor(allGuyHashTags, numHashtags);

        return randomHashtags;

    }

    /**
     * Gets a map of random hashtags with their color resource, taken from the
     * dude's best and worst qualities and best and worst things. If no more
     * than numHashtags hashtags exist, returns all the hashtags.
     * 
     * @param yourGuy
     * @param numHashtags
     * @return
     */
    public static Map<String, Integer> getGuyHashtagsValuesColors(@Nonnull GuyProfile yourGuy, int numHashtags) {

        // Create data structure of all the hashtags and
        // the respective color-resources
        ListMultimap<String, Integer> allGuyHashTags = LinkedListMultimap.create();

        // Populate map with all the hashtags:
        // Good and bad qualities (get just keySet)
        populateAllHashtags(allGuyHashTags, yourGuy.getBestQualities().keySet(), R.color.pink);
        // Unlike getRandomValuesColors, turn-ons and turn-offs are left out here.
        populateAllHashtags(allGuyHashTags, yourGuy.getWorstQualities().keySet(), R.color.pink);
        // Best and worst things
        populateAllHashtags(allGuyHashTags, yourGuy.getBestThings() != null ?
                Arrays.asList(yourGuy.getBestThings()) : null, R.color.blue);
        populateAllHashtags(allGuyHashTags, yourGuy.getWorstThings() != null ?
                Arrays.asList(yourGuy.getWorstThings()) : null, R.color.blue);

        Map<String, Integer> randomHashtags = getRandomElementsColor(allGuyHashTags, numHashtags);

        return randomHashtags;
    }

    @Nonnull
    public static String getHeSaysHashtags(@Nonnull GuyProfile guy) {
        // Null arrays are skipped and the order is shuffled on every call, so two calls can return
        // different strings.
        ImmutableList<String> hashtags = mergeHashtagsArrays(true, guy.getBestThings(), guy.getWorstThings());
        // Example: best {"a"} and worst {"b"} give "#a, #b" or "#b, #a".
        return convertCollectionToHashtagsString(hashtags);
    }

    /**
     * Gets a string with the first hashtags up to the limit, comma-separated
     * and with "#" in front of each of them.
     * 
     * @param stringsArray
     * @param limitOfHashtags
     * @return
     */
    public static String getLimitedHashtags(String[] stringsArray, int limitOfHashtags) {

        String stringToBuild;
        String[] limitedHashtags = new String[limitOfHashtags];

        if (stringsArray == null) {
            stringToBuild = ""; // No hashtags
        }
        // More hashtags than the limit -> crop the array and return only the
        // specified limit
        else if (stringsArray.length > limitOfHashtags) {
            // Only reached when the array is longer than the limit, so all limitOfHashtags slots
            // are filled and none stays null. E.g. 5 items with a limit of 3 keep the first 3.
            System.arraycopy(stringsArray, 0, limitedHashtags, 0, limitOfHashtags);
            stringToBuild = fromStringArrayToHashtagsString(limitedHashtags);
        } else {
            // Arrays within the limit are used as they are, in their own order.
            stringToBuild = fromStringArrayToHashtagsString(stringsArray);
        }

        return stringToBuild;

    }

    /**
     * Gets the number of remaining items that exceed the specified limit.
     * 
     * @param stringsArray
     * @param limit
     */
    public static int getMoreNumber(String[] stringsArray, int limit) {

        int result = 0;

        if (stringsArray != null) {
            // Example: 7 hashtags with a limit of 3 give 4. A null array gives 0.
            result = stringsArray.length - limit;
            // Result <= 0
            if (result <= 0) {
                // Clamped so callers never see a negative count when the array fits within the
                // limit.
                result = 0;
            }
        }

        return result;

    }

    @Nonnull
    public static String fromStringArrayToHashtagsString(String[] stringArray) {
        if (stringArray == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (stringArray.length > 0) {
            // The first "#" is added here because the joiner only writes "#" after each separator.
            // {"a","b"} becomes "#a, #b" and an empty array becomes "".
            builder.append("#");
        }

        // skipNulls drops null entries instead of writing "null".
        Joiner joiner = Joiner.on(", #").skipNulls();
        joiner.appendTo(builder, stringArray);
        return builder.toString();
    }

    @Nonnull
    public static ImmutableList<String> mergeHashtagsArrays(boolean shuffle, @Nonnull String[]... hashtagsArrays) {
        Preconditions.checkNotNull(hashtagsArrays);
        ImmutableList.Builder<String> listBuilder = ImmutableList.builder();
        for (String[] hashtagArray : hashtagsArrays) {
            if (hashtagArray != null) {
                // Null arrays are skipped, but the builder throws a NullPointerException on a null
                // element inside an array.
                listBuilder.add(hashtagArray);
            }
        }
        ImmutableList<String> hashtagsList = listBuilder.build();
        if (shuffle && hashtagsList.size() > 0) {
            // ImmutableList cannot be shuffled in place, so a mutable copy is shuffled and then
            // copied back.
            ArrayList<String> shuffled = new ArrayList<String>(hashtagsList);
            Collections.shuffle(shuffled);
            hashtagsList = ImmutableList.copyOf(shuffled);
        }
        return hashtagsList;
    }

    @Nonnull
    public static String convertCollectionToHashtagsString(@Nonnull Collection<String> collection) {
        Preconditions.checkNotNull(collection);
        StringBuilder builder = new StringBuilder();
        if (collection.size() > 0) {
            // Same format as fromStringArrayToHashtagsString: "#a, #b", and "" for an empty
            // collection.
            builder.append("#");
        }

        Joiner joiner = Joiner.on(", #").skipNulls();
        joiner.appendTo(builder, collection.iterator());
        return builder.toString();
    }

    /**
     * Gets a hashtag at random from any (non-null) field that can contain it.
     * 
     * @return the hashtag with a # in front or null if no hashtag exists
     */
    @CheckForNull
    public static String getQualityRandomHashtag(@Nonnull GuyProfile luluGuy) {
        // A hashtag present in several fields is added once per field, which raises its chance of
        // being picked.
        ArrayList<String> allQualities = new ArrayList<String>();
        allQualities.addAll(luluGuy.getBestQualities().keySet());
        allQualities.addAll(luluGuy.getWorstQualities().keySet());
        String[] bestThings = luluGuy.getBestThings();
        if (bestThings != null) {
            allQualities.addAll(Arrays.asList(bestThings));
        }
        String[] worstThings = luluGuy.getWorstThings();
        if (worstThings != null) {
            allQualities.addAll(Arrays.asList(worstThings));
        }
        // Returns null, not "", when the guy has no qualities and no things.
        return !allQualities.isEmpty() ? "#" + JavaUtils.getRandom(allQualities) : null;
    }

    /**
     * Gets a Map representing the hashtags already present for the user in the
     * specified fields.
     * 
     * @param hashtagsType
     * @return a Map where the key is the hashtag string and the value is its
     *         type
     */
    @Nonnull
    public static Map<String, HashtagType> getDudeDefaultSelectedHashtags(@Nonnull Set<HashtagType> hashtagsType,
            @Nonnull CurrentDudeUser dude) {
        // Keyed by hashtag, so a hashtag listed under several types keeps only the type added
        // last. Which one that is depends on the set's iteration order.
        Map<String, HashtagType> dudeHashtags = new HashMap<String, HashtagType>();

        // Add the dude's hashtags of each requested type

        for (HashtagType hashtagType : hashtagsType) {
            // Types not listed in this switch add nothing.
            switch (hashtagType) {

                case BEST_THINGS:
                    addHashtagsPairs(dudeHashtags, hashtagType, dude.getBestThings());
                    break;

                case WORST_THINGS:
                    addHashtagsPairs(dudeHashtags, hashtagType, dude.getWorstThings());
                    break;

                case TURN_ONS:
                    addHashtagsPairs(dudeHashtags, hashtagType, dude.getTurnOns());
                    break;

                case TURN_OFFS:
                    addHashtagsPairs(dudeHashtags, hashtagType, dude.getTurnOffs());
                    break;
            }
        }

        return dudeHashtags;
    }

    /**
     * add the list of hashtags and their types to the map.
     * 
     * @param dudeHashtags
     * @param hashtagType
     * @param hashtags
     */
    private static void addHashtagsPairs(@Nonnull Map<String, HashtagType> dudeHashtags,
            @Nonnull HashtagType hashtagType, @CheckForNull String[] hashtags) {
        if (hashtags != null) {
            for (int i = 0; i < hashtags.length; i++) {
                // A repeated hashtag overwrites the type stored earlier for it.
                dudeHashtags.put(hashtags[i], hashtagType);
            }
        }
    }

    /**
     * Creates a valid object to be sent to the backend for updating the
     * hashtags for the current LULU dude.
     * 
     * @param selectedHashtags
     * @param hashtagsTypeSet
     * @return
     */
    @Nonnull
    public static CurrentDudeUserPayload createDudePayload(@Nonnull Map<String, HashtagType> selectedHashtags,
            @Nonnull Set<HashtagType> hashtagsTypeSet) {
        EnumMap<HashtagType, List<String>> hashtagsMap = new EnumMap<HashtagType, List<String>>(HashtagType.class);
        // Initialize all types with an empty list
        for (HashtagType hashtagType : hashtagsTypeSet) {
            // Every requested type gets a list, so a type with no selected hashtags is sent as an
            // empty list rather than left unset.
            hashtagsMap.put(hashtagType, new ArrayList<String>());
        }

        // Iterate the map and add the hashtags to the relative hashtag Type
        for (Map.Entry<String, HashtagType> entry : selectedHashtags.entrySet()) {
            String itemHashtag = entry.getKey();
            HashtagType itemType = entry.getValue();
            // Get the list of hashtags for the hashtagType
            List<String> hashtagsTypeList = hashtagsMap.get(itemType);
            // Add the current hashtag to the corresponding list
            if (hashtagsTypeList != null) {
                // Hashtags whose type is not in hashtagsTypeSet have no list here and are left out
                // of the payload.
                hashtagsTypeList.add(itemHashtag);
            }
        }
        CurrentDudeUserPayloadBuilder builder = new CurrentDudeUserPayloadBuilder();
        // EnumMap iterates in enum declaration order, so the builder calls always follow that
        // order.
        for (Entry<HashtagType, List<String>> entry : hashtagsMap.entrySet()) {
            HashtagType hashtagTypeKey = entry.getKey();
            List<String> hashtagsList = entry.getValue();
            switch (hashtagTypeKey) {

                case BEST_THINGS:
                    builder.bestThings(hashtagsList);
                    break;
                case WORST_THINGS:
                    builder.worstThings(hashtagsList);
                    break;
                case TURN_ONS:
                    builder.turnOns(hashtagsList);
                    break;
                case TURN_OFFS:
                    builder.turnOffs(hashtagsList);
                    break;
            }

        }

        return builder.build();
    }

    /**
     * Merges a List of Lists of Elements, preserving the order, by getting the
     * first one of the first list, the first one of the second list ecc... then
     * the second one of the first list, the second one of the second list ecc..
     * 
     * @param listsOfElements
     * @return
     */
    @Nonnull
    public static <T> List<T> mergeListsOfElementsConsecutively(@Nonnull List<List<T>> listsOfElements) {
        List<T> mixedHashtags;
        if (listsOfElements.size() == 1) {
            // A single list is returned as the same instance, not a copy, so later changes to
            // either one show in the other.
            mixedHashtags = listsOfElements.get(0);
        }
        else {
            // First pass to get the max size of the sub-lists
            int maxSizeList = 0;
            // The first pass finds the longest list, so the second pass knows how many rounds to
            // run.
            for (List<T> hashtagList : listsOfElements) {
                int currentListSize = hashtagList.size();
                if (currentListSize > maxSizeList) {
                    maxSizeList = currentListSize;
                }
            }
            // Create a mixed list
            mixedHashtags = new ArrayList<T>(maxSizeList);

            // Populate item by item of each list
            for (int i = 0; i < maxSizeList; i++) {
                // Example: [a, b, c] and [x] give [a, x, b, c]. Shorter lists simply stop
                // contributing, and an empty outer list gives an empty list.
                for (List<T> hashtagList : listsOfElements) {
                    if (hashtagList.size() > i) {
                        mixedHashtags.add(hashtagList.get(i));
                    }
                }
            }
        }

        return mixedHashtags;
    }

    // ~ Private methods
    // -------------------------------------------------------------------------------------

    private static void populateAllHashtags(@Nonnull ListMultimap<String, Integer> allGuyHashTags,
            @CheckForNull Collection<String> hashtags, int colorId) {
        Preconditions.checkNotNull(allGuyHashTags);

        if (hashtags != null && hashtags.size() > 0) {
            for (String hashtag : hashtags) {
                // A ListMultimap keeps duplicate pairs, so the same hashtag and color added twice
                // is stored twice. For example, [pink, pink, blue] picks pink two times in three.
                allGuyHashTags.put(hashtag, colorId);
            }
        }
    }

    /**
     * From a given data structure (MultiMap) containing hashtags and the
     * different colors for each of them, it returns a Map [#HashTag<->Color]
     * with numOfRandomElements random entries.
     * The Colors are chosen randomly from the available colors for each hashtag
     * 
     * @param allHashTagsEntries
     * @param numOfRandomElements
     * @return
     */
    @Nonnull
    private static Map<String, Integer> getRandomElementsColor(@Nonnull ListMultimap<String, Integer> allHashTagsEntries, int numOfRandomElements) {
        Preconditions.checkNotNull(allHashTagsEntries);
        // List of all the distinct hashtags
        List<String> allHashtagsStrings = new ArrayList<String>(allHashTagsEntries.keySet());
        // Output Map (the chosen elements)
        Map<String, Integer> randomEntries = new HashMap<String, Integer>();

        // Fill the "random hashtags" map with numOfRandomElements random
        // elements
        // coming from the All hashtags map but with a random color-resource

        // If the total number of hashtags is greater than the requested
        // elements
        if (allHashtagsStrings.size() > numOfRandomElements) {
            // Get a random sub-list of Hashtags
            Collections.shuffle(allHashtagsStrings);
            // Shuffling and then taking the first numOfRandomElements picks distinct hashtags with
            // no repeats. A count of zero or less gives an empty map.
            for (int i = 0; i < numOfRandomElements; i++) {
                String hashtag = allHashtagsStrings.get(i);
                // Get available colors for the hashtag
                List<Integer> colors = allHashTagsEntries.get(hashtag);
                // Shuffle the colors and get one randomly
                Collections.shuffle(colors);
                // Add the hashtag to the result map, with a random color
                // but keeping "#" in front of hashtag
                randomEntries.put("#" + hashtag, colors.get(0));
            }
        }
        // If the total number of Hashtags is smaller or equal than the
        // number of requested elements
        else {
            // Get all the hashtags with a random color
            // if there is more than one
            for (Entry<String, Integer> hashtagEntry : allHashTagsEntries.entries()) {
                // entries() yields a hashtag once per color, so it is put again and its color
                // re-picked each time. The map still ends up with one entry per hashtag.
                String hashtag = hashtagEntry.getKey();
                // Get available colors for the hashtag
                List<Integer> colors = allHashTagsEntries.get(hashtag);
                // Shuffle the colors and get one randomly
                Collections.shuffle(colors);
                randomEntries.put("#" + hashtag, colors.get(0));
            }
        }

        return randomEntries;
    }

    /**
     * Unlike the other getters, this returns the bare key without "#", and an empty string when
     * there are no best qualities.
     */
    public static String getRandomPositiveHashtag(@Nonnull AbstractGuyProfile dude) {
        String randomHashtagStr = "";

        Map<String, Integer> hashtagMap = dude.getBestQualities();

        if (hashtagMap != null && hashtagMap.keySet().size() > 0) {

            // Choose random entry
            Random random = new Random();
            int index = random.nextInt(hashtagMap.keySet().size());
            // The index is drawn over the key set's iteration order, so every key has the same
            // chance.
            randomHashtagStr = (String) hashtagMap.keySet().toArray()[index];
        }
        return randomHashtagStr;

    }

    public static String getBestPositiveHashtag(@Nonnull AbstractGuyProfile dude) {
        String hashTag = null;

        Map<String, Integer> hashtagMap = dude.getBestQualities();

        // Pick the quality with the highest count
        if (hashtagMap != null) {
            int tagNum = 0;
            for (String key : hashtagMap.keySet()) {
                // Strict comparison: on a tie, the key met first in iteration order wins, and
                // counts of zero or less are never chosen.
                if (tagNum < hashtagMap.get(key).intValue()) {
                    hashTag = key;
                    tagNum = hashtagMap.get(key).intValue();
                }
            }
        }
        // Returns "" rather than null when no positive count exists.
        hashTag = hashTag == null ? "" : "#" + hashTag;
        return hashTag;

    }

}
