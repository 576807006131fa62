package com.obreren.android.client.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.obreren.android.LuluApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;

import javax.annotation.Nullable;

/**
 * Loads images into views with Picasso. A null URL shows the placeholder, if any.
 * <p>
 * Every load is tagged, so the {@link #getScrollListener()} can pause the loads while a list
 * flings.
 */
public enum LuluImageLoader {

	INSTANCE;

	private static Picasso getPicasso(Context context) {
		return Picasso.with(context);
	}

	private RequestCreator request(Context context, @Nullable String url) {
		return getPicasso(context).load(url).tag(this);
	}

	public void load(@Nullable String url, ImageView target) {
		load(LuluApplication.get(), url, target);
	}

	public void load(@Nullable String url, ImageView target, int placeholderResId) {
		load(LuluApplication.get(), url, target, placeholderResId);
	}

	public void load(@Nullable String url, ImageView target, @Nullable Drawable placeholder) {
		final RequestCreator request = request(LuluApplication.get(), url);
		if (placeholder != null) {
			request.placeholder(placeholder);
		}
		request.into(target);
	}

	public void load(@Nullable String url, ImageView target, Callback callback) {
		request(LuluApplication.get(), url).into(target, callback);
	}

	public void load(@Nullable String url, Target target) {
		request(LuluApplication.get(), url).into(target);
	}

	public void load(Context context, @Nullable String url, ImageView target) {
		request(context, url).into(target);
	}

	public void load(Context context, @Nullable String url, ImageView target, int placeholderResId) {
		request(context, url).placeholder(placeholderResId).into(target);
	}

	/**
	 * Loads the image scaled down to fit in the given size.
	 */
	public void load(@Nullable String url, int maxWidth, int maxHeight, ImageView target) {
		request(LuluApplication.get(), url).resize(maxWidth, maxHeight).centerInside()
				.into(target);
	}

	/**
	 * Loads the image file scaled down to fit in the given size.
	 */
	public void load(File file, int maxWidth, int maxHeight, ImageView target) {
		getPicasso(LuluApplication.get()).load(file).tag(this).resize(maxWidth, maxHeight)
				.centerInside().into(target);
	}

	/**
	 * @return A listener pausing the loads while the list flings, and resuming them
	 *         otherwise
	 */
	public AbsListView.OnScrollListener getScrollListener() {
		return new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				final Picasso picasso = getPicasso(view.getContext());
				if (scrollState == SCROLL_STATE_FLING) {
					picasso.pauseTag(LuluImageLoader.this);
				} else {
					picasso.resumeTag(LuluImageLoader.this);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		};
	}
}
