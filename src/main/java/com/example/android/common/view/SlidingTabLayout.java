package com.example.android.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obreren.android.interfaces.SlidingPagerWithIconInterface;

/**
 * A strip of tabs for a {@link ViewPager}, scrolled horizontally, with an
 * indicator under the selected tab that follows the pager's scroll.
 * <p>
 * Tabs are built from the layout set with
 * {@link #setCustomTabView(int, int, int)}. When the pager's adapter is a
 * {@link SlidingPagerWithIconInterface} each tab shows the page icon (the
 * selected icon on the selected tab) and its text view shows the tab's badge
 * count (see {@link #updateTabBadgesNum(int, int, boolean)}); otherwise the
 * text view shows the page title.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/** Colors of the indicator and of the dividers, per tab position */
	public interface TabColorizer {
		int getIndicatorColor(int position);
		int getDividerColor(int position);
	}

	private static final int TITLE_OFFSET_DIPS = 24;
	private static final int TAB_VIEW_PADDING_DIPS = 16;

	private final int mTitleOffset;

	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private int mTabViewImageViewId;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
	private InternalViewPagerListener mInternalPageChangeListener;

	private final TabStrip mTabStrip;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// Tabs fill the width when they all fit
		setFillViewport(true);
		mTitleOffset = dipsToPixels(TITLE_OFFSET_DIPS);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Sets the colors of the indicator and of the dividers.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		mTabStrip.setCustomTabColorizer(tabColorizer);
	}

	/**
	 * Listener of the pager's page changes: set it here rather than on the
	 * pager, since this layout follows them too.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	/**
	 * Sets the layout of each tab.
	 * 
	 * @param layoutResId the tab layout
	 * @param textViewId the id of the {@link TextView} in the layout
	 * @param imageViewId the id of the {@link ImageView} in the layout
	 */
	public void setCustomTabView(int layoutResId, int textViewId, int imageViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
		mTabViewImageViewId = imageViewId;
	}

	/**
	 * Binds the tabs to the pager, building one tab for each page of its
	 * adapter (which must be already set).
	 */
	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();
		if (mViewPager != null && mInternalPageChangeListener != null) {
			mViewPager.removeOnPageChangeListener(mInternalPageChangeListener);
		}
		mViewPager = viewPager;
		if (viewPager != null) {
			mInternalPageChangeListener = new InternalViewPagerListener();
			viewPager.addOnPageChangeListener(mInternalPageChangeListener);
			populateTabStrip();
		}
	}

	/**
	 * Shows the count of new notifications on a tab, or hides it when there
	 * are none or the tab is the selected one.
	 * 
	 * @param position the tab position
	 * @param badgesNum the count to show
	 * @param selected whether the tab is the selected one
	 */
	public void updateTabBadgesNum(int position, int badgesNum, boolean selected) {
		setBadge(position, selected ? 0 : badgesNum);
	}

	/**
	 * Shows the count of unread chats on the chat tab, or hides it when there
	 * are none.
	 * 
	 * @param badgesNum the count to show
	 * @param position the chat tab position
	 */
	public void updateChatTabBadge(int badgesNum, int position) {
		setBadge(position, badgesNum);
	}

	private void setBadge(int position, int badgesNum) {
		if (!(getAdapter() instanceof SlidingPagerWithIconInterface)
				|| position < 0 || position >= mTabStrip.getChildCount()) {
			return;
		}
		final TextView badgeView = getTabTextView(mTabStrip.getChildAt(position));
		if (badgeView != null) {
			if (badgesNum > 0) {
				badgeView.setText(String.valueOf(badgesNum));
				badgeView.setVisibility(View.VISIBLE);
			} else {
				badgeView.setText(null);
				badgeView.setVisibility(View.GONE);
			}
		}
	}

	private PagerAdapter getAdapter() {
		return mViewPager != null ? mViewPager.getAdapter() : null;
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		final boolean withIcons = adapter instanceof SlidingPagerWithIconInterface;
		final View.OnClickListener tabClickListener = new TabClickListener();

		for (int i = 0; i < adapter.getCount(); i++) {
			final View tabView;
			if (mTabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
			} else {
				tabView = createDefaultTabView(getContext());
			}
			final TextView tabText = getTabTextView(tabView);
			final ImageView tabImage = getTabImageView(tabView);
			final CharSequence title = adapter.getPageTitle(i);

			if (withIcons) {
				if (tabImage != null) {
					tabImage.setImageDrawable(((SlidingPagerWithIconInterface) adapter).getPageDrawable(i));
				}
				// The text shows the badge count, none yet
				if (tabText != null) {
					tabText.setVisibility(View.GONE);
				}
			} else {
				if (tabImage != null) {
					tabImage.setVisibility(View.GONE);
				}
				if (tabText != null) {
					tabText.setText(title);
				}
			}
			tabView.setContentDescription(title);

			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
			if (params != null) {
				// Tabs share the width equally
				params.width = 0;
				params.weight = 1;
			}
			tabView.setOnClickListener(tabClickListener);
			mTabStrip.addView(tabView);
		}
		updateSelectedTab(mViewPager.getCurrentItem());
	}

	private TextView createDefaultTabView(Context context) {
		final TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		final int padding = dipsToPixels(TAB_VIEW_PADDING_DIPS);
		textView.setPadding(padding, padding, padding, padding);
		return textView;
	}

	private TextView getTabTextView(View tabView) {
		if (mTabViewLayoutId == 0) {
			return (TextView) tabView;
		}
		return (TextView) tabView.findViewById(mTabViewTextViewId);
	}

	private ImageView getTabImageView(View tabView) {
		if (mTabViewLayoutId == 0) {
			return null;
		}
		return (ImageView) tabView.findViewById(mTabViewImageViewId);
	}

	/** Marks the tab as selected, with its selected icon */
	private void updateSelectedTab(int selectedPosition) {
		final PagerAdapter adapter = getAdapter();
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			final View tabView = mTabStrip.getChildAt(i);
			final boolean selected = i == selectedPosition;
			tabView.setSelected(selected);
			if (adapter instanceof SlidingPagerWithIconInterface) {
				final ImageView tabImage = getTabImageView(tabView);
				if (tabImage != null) {
					final SlidingPagerWithIconInterface iconAdapter = (SlidingPagerWithIconInterface) adapter;
					tabImage.setImageDrawable(selected ? iconAdapter.getPageSelectedDrawable(i)
							: iconAdapter.getPageDrawable(i));
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mViewPager != null) {
			scrollToTab(mViewPager.getCurrentItem(), 0);
		}
	}

	/** Scrolls the strip so that the tab (plus its scroll offset) is visible */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = mTabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}
		final View selectedChild = mTabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;
			if (tabIndex > 0 || positionOffset > 0) {
				// Leave some room for the previous tab
				targetScrollX -= mTitleOffset;
			}
			scrollTo(targetScrollX, 0);
		}
	}

	private int dipsToPixels(int dips) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
				getResources().getDisplayMetrics());
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			final int tabStripChildCount = mTabStrip.getChildCount();
			if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
				return;
			}
			mTabStrip.onViewPagerPageChanged(position, positionOffset);

			final View selectedTitle = mTabStrip.getChildAt(position);
			final int extraOffset = selectedTitle != null
					? (int) (positionOffset * selectedTitle.getWidth()) : 0;
			scrollToTab(position, extraOffset);

			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				// Selected from code or by a tab tap: no scroll callbacks will move the indicator
				mTabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
			updateSelectedTab(position);
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}
	}

	private class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				if (v == mTabStrip.getChildAt(i)) {
					mViewPager.setCurrentItem(i);
					return;
				}
			}
		}
	}

	/**
	 * The row of tabs, drawing the indicator under the selected one (sliding
	 * towards the next while the pager scrolls) and dividers between them.
	 */
	private static class TabStrip extends LinearLayout {

		private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
		private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
		private static final int DIVIDER_THICKNESS_DIPS = 1;
		private static final float DIVIDER_HEIGHT = 0.5f;

		private final int mSelectedIndicatorThickness;
		private final Paint mSelectedIndicatorPaint;
		private final Paint mDividerPaint;

		private int mSelectedPosition;
		private float mSelectionOffset;

		private TabColorizer mCustomTabColorizer;
		private final TabColorizer mDefaultTabColorizer = new TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				return DEFAULT_INDICATOR_COLOR;
			}

			@Override
			public int getDividerColor(int position) {
				return 0x20000000;
			}
		};

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			final float density = getResources().getDisplayMetrics().density;
			mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
			mSelectedIndicatorPaint = new Paint();
			mDividerPaint = new Paint();
			mDividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DIPS * density));
		}

		void setCustomTabColorizer(TabColorizer customTabColorizer) {
			mCustomTabColorizer = customTabColorizer;
			invalidate();
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			final int height = getHeight();
			final int childCount = getChildCount();
			final TabColorizer tabColorizer = mCustomTabColorizer != null
					? mCustomTabColorizer : mDefaultTabColorizer;

			if (childCount > 0 && mSelectedPosition < childCount) {
				final View selectedTitle = getChildAt(mSelectedPosition);
				int left = selectedTitle.getLeft();
				int right = selectedTitle.getRight();
				int color = tabColorizer.getIndicatorColor(mSelectedPosition);

				if (mSelectionOffset > 0f && mSelectedPosition < (childCount - 1)) {
					final int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
					if (color != nextColor) {
						color = blendColors(nextColor, color, mSelectionOffset);
					}
					// Slide the indicator towards the next tab
					final View nextTitle = getChildAt(mSelectedPosition + 1);
					left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
					right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
				}

				mSelectedIndicatorPaint.setColor(color);
				canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height,
						mSelectedIndicatorPaint);
			}

			// Vertical dividers between the tabs
			final int separatorTop = (int) ((height - height * DIVIDER_HEIGHT) / 2);
			for (int i = 0; i < childCount - 1; i++) {
				final View child = getChildAt(i);
				mDividerPaint.setColor(tabColorizer.getDividerColor(i));
				canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
						separatorTop + height * DIVIDER_HEIGHT, mDividerPaint);
			}
		}

		/** Blends two colors: ratio 1 gives color1, 0 gives color2 */
		private static int blendColors(int color1, int color2, float ratio) {
			final float inverseRation = 1f - ratio;
			final float r = (android.graphics.Color.red(color1) * ratio)
					+ (android.graphics.Color.red(color2) * inverseRation);
			final float g = (android.graphics.Color.green(color1) * ratio)
					+ (android.graphics.Color.green(color2) * inverseRation);
			final float b = (android.graphics.Color.blue(color1) * ratio)
					+ (android.graphics.Color.blue(color2) * inverseRation);
			return android.graphics.Color.rgb((int) r, (int) g, (int) b);
		}
	}
}
