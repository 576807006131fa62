/*
 * Collects the fields of a ShareItem through chained setters, each returning the builder, and
 * build() hands the builder itself to the ShareItem constructor, which reads its package-private
 * fields. The kind is fixed at construction; every other field starts null, and calling a setter
 * again replaces the earlier value. Maps are kept by reference until build(), where ShareItem
 * copies them.
 */
package com.obreren.android.api.model.share;

import java.util.Map;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Builder for {@link ShareItem}.
 * Not thread-safe.
 */
@NotThreadSafe
public class ShareItemBuilder {

    // Properties

    String id;

    /**
     * The only field set by the constructor; the rest stay null unless their setter runs.
     */
    final ShareItem.ShareKind kind;

    String numberOfParticipants;

    @GuardedBy("this")
    String objectId;

    String message;

    String subject;

    String body;

    String title;

    String name;

    String link;

    String picture;

    String source;

    String caption;

    String description;

    String ref;

    Map<String, String> properties;

    Map<String, String> actions;

    String tweet;

    public ShareItemBuilder(@Nonnull ShareItem.ShareKind kind) {
        this.kind = kind;
    }

    /**
     * Stored as text for ShareItem: 3 becomes "3", while 0 becomes null so the count is omitted
     * from the JSON.
     */
    public ShareItemBuilder numberOfParticipants(@Nonnegative int numberOfParticipants) {
        this.numberOfParticipants = (numberOfParticipants != 0)
                ? String.valueOf(numberOfParticipants)
                : null;
        return this;
    }

    public ShareItemBuilder id(String id) {
        this.id = id;
        return this;
    }

    public ShareItemBuilder objectId(String objectId) {
        this.objectId = objectId;
        return this;
    }

    public ShareItemBuilder message(String message) {
        this.message = message;
        return this;
    }

    public ShareItemBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareItemBuilder body(String body) {
        this.body = body;
        return this;
    }

    public ShareItemBuilder title(String title) {
        this.title = title;
        return this;
    }

    public ShareItemBuilder name(String name) {
        this.name = name;
        return this;
    }

    public ShareItemBuilder link(String link) {
        this.link = link;
        return this;
    }

    public ShareItemBuilder picture(String picture) {
        this.picture = picture;
        return this;
    }

    public ShareItemBuilder source(String source) {
        this.source = source;
        return this;
    }

    public ShareItemBuilder caption(String caption) {
        this.caption = caption;
        return this;
    }

    public ShareItemBuilder description(String description) {
        this.description = description;
        return this;
    }

    public ShareItemBuilder ref(String ref) {
        this.ref = ref;
        return this;
    }

    /**
     * Keeps the caller's map by reference; edits made to it before build() reach the item, later
     * ones don't because ShareItem copies it.
     */
    public ShareItemBuilder properties(Map<String, String> properties) {
        this.properties = properties;
        return this;
    }

    public ShareItemBuilder action(Map<String, String> actions) {
        this.actions = actions;
        return this;
    }

    public ShareItemBuilder tweet(String tweet) {
        this.tweet = tweet;
        return this;
    }

    /**
     * Each call creates a new item from the fields at that moment, so one builder can yield
     * several items, and later setter calls don't affect items already built.
     */
    @Nonnull
    public synchronized ShareItem build() {
        return new ShareItem(this);
    }
}
