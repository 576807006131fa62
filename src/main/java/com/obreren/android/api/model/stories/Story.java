/*
 * Holds one story decoded from JSON. The @JsonCreator constructor receives every key, copies the
 * mutable inputs and stores them in final fields, and the annotated getters write the same keys
 * back out when the object is serialized. The key constants are shared by the @Key field
 * annotations, the constructor parameters and the getters, so a key only has to be changed in one
 * place. StoryType converts the kind string to an enum and back, and getStoryListTitleResId picks
 * a string resource from that enum for list titles.
 */
package com.obreren.android.api.model.stories;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.github.obreren.droid_utils.json.jackson.JacksonDateUtils;
import com.google.api.client.util.Key;
import com.google.common.collect.ImmutableList;
import com.obreren.android.R;
import com.obreren.android.api.model.Link;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.deardude.PollAnswer;
import com.obreren.android.api.model.image.Image;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * This class is immutable
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class Story extends LuluModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized stories readable after class changes that Java
     * serialization tolerates.
     */
    private static final long serialVersionUID = -7488931375933146050L;

    private static final String ANSWERS = "answers";
    private static final String CURRENT_VOTE = "current_vote";
    private static final String QUESTION = "question";
    private static final String ANSWER = "answer";
    private static final String KIND = "kind";
    private static final String ID = "id";
    private static final String IMAGE = "image";
    private static final String CREATED_ON = "created_on";
    private static final String TITLE = "title";
    private static final String ITEMS_KIND = "items_kind";
    private static final String ITEMS = "items";
    private static final String POLL_ID = "poll_id";
    private static final String LINK = "link";

    private static final String KIND_SEXED          = "sexed";
    private static final String KIND_DEARDUDE       = "deardude";
    private static final String KIND_DEARLULU       = "dearlulu";
    private static final String KIND_TOPLIST        = "toplist";
    private static final String KIND_DEARLULU_POLL  = "dearlulu-poll";

    private static final String BULLETS_INDICATOR = "bullets";

    public enum StoryType {
        SEX_ED          (KIND_SEXED),
        DEAR_DUDE       (KIND_DEARDUDE),
        DEAR_LULU       (KIND_DEARLULU),
        TOP_LIST        (KIND_TOPLIST),
        DEAR_LULU_POLL  (KIND_DEARLULU_POLL);

        private final String mValue;

        private StoryType(final String value) {
            this.mValue = value;
        }

        @JsonValue
        public String getValue() {
            return this.mValue;
        }

        @JsonCreator
        public static StoryType forString(final String type) {

            // Any string that matches no kind, including null, yields null rather than an
            // exception. An unknown kind therefore leaves mStoryType null, and
            // getStoryListTitleResId falls back to its default. The match is case-sensitive, so
            // Sexed does not map to SEX_ED.
            return KIND_SEXED.equals(type)              ? SEX_ED
                 : KIND_DEARDUDE.equals(type)           ? DEAR_DUDE
                 : KIND_DEARLULU.equals(type)           ? DEAR_LULU
                 : KIND_TOPLIST.equals(type)            ? TOP_LIST
                 : KIND_DEARLULU_POLL.equals(type)      ? DEAR_LULU_POLL
                 : null;
        }
    }

    @Key(ID)
    private final String mId;
    @Key(IMAGE)
    private final Image mImage;
    @Key(KIND)
    private final StoryType mStoryType;
    @Key(CREATED_ON)
    private final Date mCreatedOn;
    @Key(TITLE)
    private final String mTitle;
    @Key(ITEMS_KIND)
    private final String mItemsKind;
    @Key(ITEMS)
    private final List<String> mItems;
    @Key(ANSWERS)
    private final ImmutableList<PollAnswer> mAnswers;
    @Key(CURRENT_VOTE)
    private final String mCurrentVote;
    @Key(QUESTION)
    private final String mQuestion;
    @Key(ANSWER)
    private final String mAnswer;
    @Key(POLL_ID)
    private final String mPollId;
    @Key(LINK)
    private final Link mLink;

    @JsonCreator
    public Story(
            @JsonProperty(ID)               final String id,
            @JsonProperty(IMAGE)            final Image image,
            @JsonProperty(KIND)             final StoryType storyType,
            @JsonProperty(CREATED_ON)       final Date createdOn,
            @JsonProperty(TITLE)            final String title,
            @JsonProperty(ITEMS_KIND)       final String itemsKind,
            @JsonProperty(ITEMS)            final List<String> items,
            @JsonProperty(ANSWERS)          final List<PollAnswer> answers,
            @JsonProperty(CURRENT_VOTE)     final String currentVote,
            @JsonProperty(QUESTION)         final String question,
            @JsonProperty(ANSWER)           final String answer,
            @JsonProperty(POLL_ID)          final String pollId,
            @JsonProperty(LINK)             final Link link) {

        this.mId                = id;
        this.mImage             = image;
        this.mStoryType         = storyType;
        // Date is mutable, so storing a clone stops a caller's later change to its Date from
        // altering this story; getCreatedOn clones again on the way out for the same reason.
        this.mCreatedOn         = createdOn != null ? (Date) createdOn.clone() : null; // Mutable
        this.mTitle             = title;
        this.mItemsKind         = itemsKind;
        // A missing list becomes EMPTY_LIST, so getItems and getAnswers never return null,
        // matching their @Nonnull. ImmutableList.copyOf takes a snapshot that later changes to the
        // caller's list do not reach, and it throws NullPointerException if the list holds a null
        // element.
        this.mItems             = items != null ? ImmutableList.copyOf(items)           : EMPTY_LIST;
        this.mAnswers           = answers != null ? ImmutableList.copyOf(answers)       : EMPTY_LIST;
        this.mCurrentVote       = currentVote;
        this.mQuestion          = question;
        this.mAnswer            = answer;
        this.mPollId            = pollId;
        this.mLink              = link;
    }

    @JsonProperty(ID)
    public String getId() {

        return this.mId;
    }

    @JsonProperty(IMAGE)
    public Image getImage() {

        return this.mImage;
    }

    @JsonProperty(KIND)
    public StoryType getStoryType() {

        return this.mStoryType;
    }

    /**
     * NON_NULL leaves created_on out of the output when there is no date, instead of writing a
     * null value.
     */
    @JsonInclude(Include.NON_NULL)
    @JsonProperty(CREATED_ON)
    @JsonSerialize(using = JacksonDateUtils.SimpleDateSerializer.class)
    @CheckForNull
    public Date getCreatedOn() {

        return this.mCreatedOn != null ? (Date)this.mCreatedOn.clone() : null;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(TITLE)
    @CheckForNull
    public String getTitle() {

        return this.mTitle;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(ITEMS_KIND)
    @CheckForNull
    public String getItemsKind() {

        return this.mItemsKind;
    }
    /** Tells wether the story items are listed as bullets */
    public boolean areItemBullets() {
        // The comparison ignores case, so BULLETS or Bullets also count. A null items kind gives
        // false, because equalsIgnoreCase returns false for null.
        if (BULLETS_INDICATOR.equalsIgnoreCase(this.mItemsKind)) {

            return true;
        }

        return false;
    }

    @JsonProperty(ITEMS)
    @Nonnull
    public List<String> getItems() {

        // When the constructor copied a list, this is a Guava ImmutableList, so a caller that
        // tries to add or remove items gets UnsupportedOperationException.
        return this.mItems;
    }

    @JsonProperty(ANSWERS)
    @Nonnull
    public List<PollAnswer> getAnswers() {
        return this.mAnswers;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(CURRENT_VOTE)
    @CheckForNull
    public String getCurrentVote() {
        return this.mCurrentVote;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(QUESTION)
    @CheckForNull
    public String getQuestion() {
        return this.mQuestion;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(ANSWER)
    @CheckForNull
    public String getAnswer() {
        return this.mAnswer;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(POLL_ID)
    @CheckForNull
    public String getPollId() {
        return this.mPollId;
    }

    @JsonInclude(Include.NON_NULL)
    @JsonProperty(LINK)
    @Nullable
    public Link getLink() {
        return this.mLink;
    }

    /**
     * Shortcut method to fetch the string resource id for the main title of a
     * story corresponding to this object in story lists
     *
     * @return The string resource id to be used as story titles in story lists
     */
    public int getStoryListTitleResId() {
        // DEAR_LULU has no case and keeps this default. A null mStoryType also keeps this default,
        // because switching on a null enum throws NullPointerException.
        int titleResId = R.string.dear_lulu;
        if (this.mStoryType == null) {
            return titleResId;
        }
        // Each remaining kind overrides the default with its own resource; for example, a TOP_LIST
        // story gets R.string.sex_ed and a SEX_ED story gets R.string.lulu_asked_girls.
        switch (this.mStoryType) {
            case SEX_ED:
                titleResId = R.string.lulu_asked_girls;
                break;
            case DEAR_DUDE:
                titleResId = R.string.dear_dude;
                break;
            case TOP_LIST:
                titleResId = R.string.sex_ed;
                break;
            case DEAR_LULU_POLL:
                titleResId = R.string.dear_dude_lulu_asked_guys;
                break;
            default:
                break;
        }
        return titleResId;
    }
}
