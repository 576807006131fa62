package com.obreren.android.client.ui.fragments.pictures;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.utils.LuluImageLoader;
import com.squareup.picasso.Callback;

import javax.annotation.Nonnull;

/**
 * This fragment shows a given picture in its full size
 * 
 */
public class FullPictureFragment extends LuluFragment {
	
	/**
	 * TAG of the class
	 */
	@SuppressWarnings("hiding")
	private static final String TAG = FullPictureFragment.class.getSimpleName();
	/**
	 * Extra to be passed in the bundle for the picture json model.
	 */
	private static final String PICTURE_EXTRA = "picture_extra";
	/**
	 * Extra to be passed in the bundle for the picture class.
	 */
	private static final String PICTURE_CLASS = "picture_class";
	
	/**
	 * The picture to be shown.
	 */
	private Picture mPicture;
	/**
	 * The image view element that displays the picture in big.
	 */
	private ImageView mImageView;
	/**
	 * The progress bar to use while the image is being fetched.
	 */
	private ProgressBar mProgressBar;
	/**
	 * The cache key of the current loaded image.
	 */
	private CacheUrlKey mCacheKey;
	
	/**
	 * Empty public constructor.
	 */
	public FullPictureFragment() {
		
	}
	
	/**
	 * Creates a new instance of this fragment.
	 * @param picture The picture to show
	 * @return The full picture fragment
	 */
	public static FullPictureFragment newInstance(@Nonnull final Picture picture) {
		final FullPictureFragment fragment = new FullPictureFragment();
		
		final Bundle bundle = new Bundle();
		// The concrete class is stored next to the string so onCreate() can parse it back into the
		// same Picture subtype.
		bundle.putString(PICTURE_EXTRA, picture.toString());
		bundle.putSerializable(PICTURE_CLASS, picture.getClass());
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	/**
	 * Called when the fragment is created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// retrieve picture passed as extra
		final Bundle args = getArguments();
		// The arguments are set only by newInstance(). A fragment built through the empty
		// constructor alone has null arguments here.
		final String pictureExtra = args.getString(PICTURE_EXTRA);
		@SuppressWarnings("unchecked")
		final Class<? extends Picture> pictureClazz =
				(Class<? extends Picture>) args.getSerializable(PICTURE_CLASS);

		mPicture = LuluModel.parseFromString(pictureExtra, pictureClazz);
		
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		
		final View view = inflater.inflate(
				R.layout.full_image_fragment, container, false);
		
		mImageView = (ImageView) view.findViewById(R.id.full_image_imageview);
		mProgressBar = (ProgressBar) view.findViewById(
				R.id.full_image_progress_bar);
		
		return view;
		
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		// The cache key is computed once per activity creation and used on every onStart(). A null
		// key means no image is requested.
		super.onActivityCreated(savedInstanceState);
		
		// load image
		mCacheKey = ImageSizesUtils.loadPictureUrlForSize(
				mPicture, ImageSizesUtils.getAdequateFullScreenImageSize(mPicture));
	}
	
	/**
	 * Called when the Fragment is visible to the user.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// With no key nothing is loaded and the progress bar only fades out.
		if (mCacheKey != null) {			
			
			mProgressBar.setVisibility(View.VISIBLE);
			final Animation animation = AnimationUtils.loadAnimation(getActivity(),
					android.R.anim.fade_in);
			mProgressBar.startAnimation(animation);
			
			
			// request to picasso the image
			LuluImageLoader.INSTANCE.load(
					mCacheKey.getUrl(), mImageView, new Callback() {
				
				@Override
				public void onSuccess() {
					// The load can finish after the views are gone, so the fade is applied only
					// while canAccessViews() holds.
					if (canAccessViews()) {
						fadeOutProgressBar();
					}
				}
	
				@Override
				public void onError() {
					LogUtils.log(Log.ERROR, TAG, "Could not load image: " + mCacheKey.getUrl());
					if (canAccessViews()) {
						fadeOutProgressBar();
					}
				}
			});
		} else {
			
			fadeOutProgressBar();
			
		}
	}
	
	@Override
	public void onStop() {
		// The image is dropped while the fragment is stopped, and onStart() requests it again. The
		// progress bar is hidden and its animation stopped so the next start begins from a clean
		// state.
		super.onStop();
		
		// remove image
		mImageView.setImageDrawable(null);
		mImageView.setTag(null);
		mProgressBar.clearAnimation();
		mProgressBar.setVisibility(View.GONE);
		mImageView.clearAnimation();
		
	}
	
	private void setImageViewProperties(@Nonnull final Image image) {
		
		final DisplayMetrics metrics =
				LuluApplication.get().getDisplayMetrics();
		final int screenWidthPixels = metrics.widthPixels;
		final int screenHeightPixels = metrics.heightPixels;
		final float ratio = image.getOriginalRatio();
		
		LogUtils.log(Log.DEBUG, TAG, "Screen width: "
		+ screenWidthPixels + " height: " + screenHeightPixels
		+ " image ratio: " + ratio);
		
		// if the resulting image is vertical
		final float MAX_VERTICAL_RATIO = (float) (
				(screenWidthPixels - screenWidthPixels *2 *0.2) /
						screenHeightPixels);
		
		final float SCREEN_RATIO =  (float) screenWidthPixels / screenHeightPixels;
				
		// if the resulting image is horizontal
		final float MAX_HORIZONTAL_RATIO = (float) (
				screenWidthPixels / (screenHeightPixels - screenHeightPixels *2 *0.2));
		
		LogUtils.log(Log.DEBUG, TAG, "MAX_VERTICAL_RATIO: " + MAX_VERTICAL_RATIO
		+ " SCREEN_RATIO: " + SCREEN_RATIO
		+ " MAX_HORIZONTAL_RATIO: " + MAX_HORIZONTAL_RATIO);
		
		if (ratio < MAX_VERTICAL_RATIO) {
			LogUtils.log(Log.DEBUG, TAG, "Using screen height");
			
		} else if (MAX_VERTICAL_RATIO <= ratio && ratio <= SCREEN_RATIO) {
			// screen width image / center_crop
			
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LogUtils.log(Log.DEBUG, TAG, "Using screen width crop");
			
		} else if (SCREEN_RATIO < ratio && ratio <= MAX_HORIZONTAL_RATIO) {
			// screen height image / center_crop
			
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LogUtils.log(Log.DEBUG, TAG, "Using screen height crop");
			
		} else if (ratio > MAX_HORIZONTAL_RATIO) {
			LogUtils.log(Log.DEBUG, TAG, "Using screen width");
		
		}
	}
	
	/**
	 * Helper method that performs the fade out of the progress bar icon.
	 */
	private void fadeOutProgressBar() {
		final Animation animation =
				AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
		// Fill-after keeps the bar at its faded-out state once the animation ends. Its visibility
		// stays VISIBLE.
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		mProgressBar.startAnimation(animation);
	}
	
}
