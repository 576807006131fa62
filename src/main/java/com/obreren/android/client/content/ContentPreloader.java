/*
 * Warms the caches of content proxies ahead of use. The constructor looks up seven proxies once
 * from the given content manager and keeps them. Each preload method forwards to the matching
 * proxy's prefetch call, passing the push flag through. Several of them first clear that proxy's
 * list cache when asked to.
 */
package com.obreren.android.client.content;

import com.github.obreren.droid_utils.content.ContentManagerInterface;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.content.users.MyProfileProxy;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Tool to prefetch contents from API server and insert them into cache,
 * so that when those contents are actually needed, they are readily available.
 */
@ThreadSafe
public class ContentPreloader {

	/**
	 * These are resolved once in the constructor, so this preloader keeps using the proxy
	 * instances it found then.
	 */
	private final MyProfileProxy mProfileProxy;
	private final GuysProxy mGuysProxy;
	private final GuyReviewsProxy mGuyReviewsProxy;
	private final DearDudeProxy mDearDudeProxy;
	private final PollProxy mPollsProxy;
	private final ActivityFeedProxy mActivityFeedProxy;
	private final StoriesProxy mStoriesProxy;

	/**
	 * Create a new content preloader which delegates the preloading duties to
	 * content proxies obtained from the specified content manager.
	 * 
	 * @param contentManager
	 *            the content manager to use
	 */
	public ContentPreloader(
			@Nonnull ContentManagerInterface<ContentManager.Content> contentManager) {
		// Each cast requires the manager to hold a proxy of exactly this type under that key, or
		// construction throws ClassCastException.
		mProfileProxy = (MyProfileProxy) contentManager
				.getContent(ContentManager.Content.MY_PROFILE);
		mGuysProxy = (GuysProxy) contentManager.getContent(ContentManager.Content.GUYS);
		mGuyReviewsProxy = (GuyReviewsProxy) contentManager
				.getContent(ContentManager.Content.GUY_REVIEWS);
		mDearDudeProxy = (DearDudeProxy) contentManager
				.getContent(ContentManager.Content.DEARDUDE_QA);
		mPollsProxy = (PollProxy) contentManager.getContent(ContentManager.Content.POLLS);
		mActivityFeedProxy = (ActivityFeedProxy) contentManager
				.getContent(ContentManager.Content.ACTIVITY_FEED);
		mStoriesProxy = (StoriesProxy) contentManager
				.getContent(ContentManager.Content.STORIES);
	}

	public void preloadCurrentUserProfile(boolean push) {
		mProfileProxy.prefetchCurrentProfile(push);
	}

	public void preloadGuyProfile(@Nonnull String guyId, boolean push,
			boolean clearListCaches) {
		// The clear runs synchronously on the caller's thread, before the prefetch is handed off.
		if (clearListCaches) {
			mGuysProxy.clearListCache();
		}
		mGuysProxy.prefetchGuy(guyId, push);
	}

	public void preloadGuyReview(@Nonnull String guyId,
			@Nonnull String reviewId, boolean push, boolean clearListCaches) {
		if (clearListCaches) {
			mGuyReviewsProxy.clearListCache();
		}
		mGuyReviewsProxy.prefetchGuyReview(guyId, reviewId, push);
	}

	public void preloadGuyReviewsList(@Nonnull String guyId, boolean push) {
		// This method has no clear option, so cached review lists stay in place while the list is
		// prefetched.
		mGuyReviewsProxy.prefetchGuyReviewsList(guyId, push);
	}

	public void preloadDearDudeQA(@Nonnull String qaId, boolean push,
			boolean clearListCaches) {
		if (clearListCaches) {
			mDearDudeProxy.clearListCache();
		}
		mDearDudeProxy.prefetchDearDudeQA(qaId, push);
	}

	public void preloadDearDudeQAList(int page, boolean push,
			boolean clearListCaches) {
		if (clearListCaches) {
			mDearDudeProxy.clearListCache();
		}
		// DearDudeProxy fetches this page with QA_PER_PAGE = 20 items, using REFRESH when push is
		// true and NORMAL otherwise.
		mDearDudeProxy.prefetchDearDudeQAList(page, push);
	}

	public void preloadPoll(@Nonnull String pollId, boolean push,
			boolean clearListCaches) {
		if (clearListCaches) {
			mPollsProxy.clearListCache();
		}
		mPollsProxy.prefetchPoll(pollId, push);
	}

	public void preloadPollsPage(int page, boolean push, boolean clearListCaches) {
		if (clearListCaches) {
			mPollsProxy.clearListCache();
		}
		mPollsProxy.prefetchPollsPage(page, push);
	}

	public void preloadActivityFeed(int page, boolean push,
			boolean clearListCaches) {
		if (clearListCaches) {
			// clearCache() is called here rather than clearListCache(), unlike the other preload
			// methods.
			mActivityFeedProxy.clearCache();
		}
		mActivityFeedProxy.prefetchActivityFeedList(page, push);
	}

	public void preloadStoriesPage(int page, boolean push, boolean clearListCaches) {
		if (clearListCaches) {
			mStoriesProxy.clearListCache();
		}
		mStoriesProxy.prefetchStoriesPage(page, push);
	}

}
