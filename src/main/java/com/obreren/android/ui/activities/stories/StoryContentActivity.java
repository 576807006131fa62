/*
 * Shows a horizontally paged list of stories, filled from a list passed in the launching Intent
 * and then by paged API loads of 20 stories each. QuestionListLoaderTask loads each page and
 * appends it to the pager adapter. On the first page it also makes sure the story the screen was
 * opened for is present: it jumps to that story, or fetches it with GetStoryTask and puts it
 * first. Page selection drives the left/right arrow state, triggers the next page load 10 items
 * before the end, records the selected index as the activity result and sends a tracking event.
 * Scroll callbacks from the story views hide and show the navigation overlay with slide
 * animations.
 */
package com.obreren.android.ui.activities.stories;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.stories.StoriesPage;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.StoriesProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.common.StoryLoaderTask;
import com.obreren.android.ui.adapters.stories.DetailedStoryPagerAdapter;
import com.obreren.android.ui.tasks.StoriesPageLoaderTask;
import com.obreren.android.widget.InteractiveScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Dude's "Dear Dude" (or "Sex Ed") screen
 */
public class StoryContentActivity extends LuluActivity
                        implements InteractiveScrollView.OnScrollListener {
	
	private static final String TAG = StoryContentActivity.class.getSimpleName();
	
	/**
	 * Keys of the Intent extras read in onCreate: an entry point label for tracking, a serialized
	 * List of Story objects, and the ID and kind of the story to open.
	 */
	public static final String EXTRA_ENTRY_POINT = 
			"com.obreren.android.dudes.ui.activities.sexed.entry_point";
	public static final String EXTRA_STORIES_LIST = 
			"com.obreren.android.dudes.ui.activities.sexed.stories_list";
	public static final String EXTRA_STORY_ID = 
			"com.obreren.android.dudes.ui.activities.sexed.story_id";
	public static final String EXTRA_STORY_KIND = 
			"com.obreren.android.dudes.ui.activities.sexed.story_kind";
	
	/** This is the first page number to access the API */
	private static final int FIRST_PAGE = 1;
	
	/**
	 * Page size sent to the API; it is also used to work out the next page number from the size of
	 * the list passed in.
	 */
	private static final int STORIES_PER_PAGE = 20;
	/**
	 * A new page is requested when the pager reaches this many items before the end of the
	 * adapter.
	 */
	private static final int STORIES_BEFORE_LOADING_NEXT_PAGE = 10;
	
	/**
	 * Signals that no more pages (and therefore stories) need to be loaded
	 */
	private static final int NO_MORE_STORIES = -1;

	/**
	 * Number of pages the ViewPager keeps alive on each side of the current one.
	 */
	private static final int STORIES_PAGES_AHEAD = 2;
	
	/**
	 * Backing list handed to the adapter; it comes from the Intent or starts empty.
	 */
	private List<Story> mStoriesList;

	// These are used to go through the stories
	private int mStoriesNextPage;

	// This is the ID of the story from which the activity was opened
	private String mInitialStoryId;
	// This is the kind of the story from which the activity was opened
	private String mInitialStoryKind;

	/**
	 * Arrow bar that is shown or hidden by the scroll callbacks and forced visible whenever a page
	 * is selected.
	 */
	private RelativeLayout mNavigationOverlay;
	
	private ViewPager mStoriesViewPager;
	private DetailedStoryPagerAdapter mStoriesPagerAdapter;
	
	private ImageButton mLeftArrowButton;
	private ImageButton mRightArrowButton;
	
	/**
	 * Entry point label sent with the first tracking event only; it is cleared after that and
	 * later events use "DearDude".
	 */
	private String mEntryPoint;
	
	private Animation mShowAnimation;
	private Animation mHideAnimation;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// We must declare this window feature request before calling onCreate() on super
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// The entry point is read only when savedInstanceState is null, so after recreation
		// mEntryPoint stays null and tracking falls back to "DearDude".
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dude_sexed_detail_screen);
		
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
		setTitle(getString(R.string.sex_ed));
		setProgressBarIndeterminateVisibility(false);
		
		// Retrieves the entry point string only on first instantiation
		if (savedInstanceState == null) {
			mEntryPoint = getIntent().getStringExtra(EXTRA_ENTRY_POINT);
		}
		
		mNavigationOverlay = (RelativeLayout) findViewById(
											R.id.sexed_navigation_container);
		
		mLeftArrowButton = (ImageButton) findViewById(R.id.navigate_left);
		mRightArrowButton = (ImageButton) findViewById(R.id.navigate_right);
		
		mLeftArrowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				scrollStoryBy(-1);
			}
		});
		
		mRightArrowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				scrollStoryBy(1);
			}
		});

		// Must run after both arrow buttons are looked up, because it styles them and disables
		// them.
		customizeNavigation();
		
		if (getIntent().getSerializableExtra(EXTRA_STORIES_LIST) != null) {
			mStoriesList = (List<Story>) getIntent()
						.getSerializableExtra(EXTRA_STORIES_LIST);
		} else {
			mStoriesList = new ArrayList<Story>();
		}
		
		mInitialStoryId = getIntent().getStringExtra(EXTRA_STORY_ID);
		mInitialStoryKind = getIntent().getStringExtra(EXTRA_STORY_KIND);
		
		// Stories ViewPager
		mStoriesViewPager = (ViewPager) findViewById(R.id.stories_detail_viewpager);
		// The pager stays hidden until there are stories to show.
		mStoriesViewPager.setVisibility(View.GONE);
		initializeStoriesViewPager();
		
		// Worked example: 25 stories passed in give 25 / 20 + 1 = 2, so page 2 is requested next;
		// an empty list gives page 1.
		mStoriesNextPage = (mStoriesList != null) ?
						(mStoriesList.size() / STORIES_PER_PAGE) + 1
						: FIRST_PAGE;

		// When stories were passed in together with an initial ID, the screen jumps to that story,
		// and moveToStory may start the next page load itself. Otherwise the next page is always
		// requested.
		if (mStoriesList != null && mStoriesList.size() > 0 
			    && mInitialStoryId != null) { 
			mStoriesViewPager.setVisibility(View.VISIBLE);
			
			moveToStory(mInitialStoryId);
		} else { 
			if (mStoriesList != null && mStoriesList.size() > 0) {
				mStoriesViewPager.setVisibility(View.VISIBLE);
				setArrowsState();
			}
			// Load stories list
			loadStories(mStoriesNextPage); 			
		}
		
		// The overlay scroll callbacks use these animations.
		mShowAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
		mHideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;
        // The action bar Up button behaves like Back.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;

         default:
            	handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
	}
	
	/**
	 * Uses blue drawables only for a saved MALE gender; any other value, including null, gets the
	 * pink set. Both arrows start disabled until setArrowsState runs with a loaded adapter.
	 */
	private void customizeNavigation() {

		BaseUserProfile.Gender userGender = AuthenticationManager.get().getSavedApiKeyGender();
		
		int arrowBg = R.drawable.blue_button_background; 
		int leftArrow = R.drawable.ld_sexed_leftarrow;
		int rightArrow = R.drawable.ld_sexed_rightarrow;
		
		if (!BaseUserProfile.Gender.MALE.equals(userGender)) {
			arrowBg = R.drawable.pink_button_background;
			leftArrow = R.drawable.ll_sexed_leftarrow;
			rightArrow = R.drawable.ll_sexed_rightarrow;
		}

		mLeftArrowButton.setBackgroundResource(arrowBg);
		mLeftArrowButton.setImageResource(leftArrow);
		mLeftArrowButton.setEnabled(false);
		
		mRightArrowButton.setBackgroundResource(arrowBg);
		mRightArrowButton.setImageResource(rightArrow);
		mRightArrowButton.setEnabled(false);
		
	}
	
	private void setArrowsState() {
		// The pager and adapter are created in onCreate after customizeNavigation, so this guard
		// covers calls made before that point.
		if (mStoriesViewPager == null || mStoriesPagerAdapter == null) {
			return;
		}

		// Example: with 5 stories and item 4 selected, left is enabled and right is disabled; with
		// a single story both are disabled.
		int currentItem = mStoriesViewPager.getCurrentItem();
		mLeftArrowButton.setEnabled(currentItem != 0);
		
		mRightArrowButton.setEnabled(
						currentItem != mStoriesPagerAdapter.getCount() - 1);
	}
	
	private void scrollStoryBy(final int delta) {
		try {
			// Moves one page back or forward for the arrow buttons; any exception from the pager
			// is ignored.
			mStoriesViewPager.setCurrentItem(mStoriesViewPager.getCurrentItem() 
												+ delta);
			
			setArrowsState();
		} catch(Exception e) {}
	}
	
	private void initializeStoriesViewPager() {
		mStoriesPagerAdapter = new DetailedStoryPagerAdapter(
													mFragmentManager, mStoriesList);
		mStoriesViewPager.setAdapter(mStoriesPagerAdapter);
    	
		mStoriesViewPager.setOffscreenPageLimit(STORIES_PAGES_AHEAD);
		
		mStoriesViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {

				// The check uses equality, so each count triggers at most one load as the user
				// passes that position. Example: with 20 stories the next page is requested on
				// reaching position 10.
				int totalStories = mStoriesPagerAdapter.getCount();

				if (position == totalStories - STORIES_BEFORE_LOADING_NEXT_PAGE 
						&&	mStoriesNextPage != NO_MORE_STORIES) {
					loadStories(mStoriesNextPage);
				}
				
				setArrowsState();
				
				// Gives the caller the last selected position as the "index" extra of the result.
				Intent data = new Intent();
				data.putExtra("index", position);
				setResult(RESULT_OK, data);
				
				mNavigationOverlay.setVisibility(View.VISIBLE);
				
				// Tracks every selected story; the original entry point is sent only once and then
				// cleared.
				Story story = mStoriesPagerAdapter.getStory(position);
				if (story != null) {
					if (mEntryPoint != null) {
						trackDearDude(story, mEntryPoint, null);
						mEntryPoint = null;
					} else {
						trackDearDude(story, "DearDude", null);
					}
				}
			}

			@Override
			public void onPageScrolled(final int position, final float positionOffset, 
									final int positionOffsetPixels) {
				// no implementation needed
			}

			@Override
			public void onPageScrollStateChanged(final int state) {
				// no implementation needed
			}
		});
	}
	
	/**
	 * Track the dear dude screen shown
	 * @param story the story that has been shown
	 * @param hasPollBeenSubmited is used when the story is a poll. If it has been submited or not
	 */
	private void trackDearDude(@Nonnull final Story story, @Nullable final String entryPoint, 
			final Boolean hasPollBeenSubmited) {

		// Category 
		String category = null;
		// Maps the story type to a tracking category; any other type leaves the category null.
		switch (story.getStoryType()) {
			case DEAR_DUDE:
				category = "DD";
				break;
			case DEAR_LULU_POLL:
				category = "DL Poll Playback";
				break;
			
			default:
				// If another category appears... it is missing here!
				break;
		}
		
		// The poll flag is passed as given; every call in this class passes null.
		LuluTrackingEvent.createEvent("Page Displayed")
				.addProperty("Q: Page Type", "Dear Dude")
				.addProperty("Q: Category", category)
				.addProperty("Q: Entry Point", entryPoint)
				.addProperty("Q: Poll Submitted", hasPollBeenSubmited)
				.prepare();
			
			
	}
	
	/**
	 * Loads the list of stories
	 */
	private void loadStories(final int nextPage) {

		// Cancels any list load still running, so only the latest page request delivers results.
		mTasksManager.cancelTask(QuestionListLoaderTask.class, true);
		
		final PaginatedGetParameters parameters =
					new PaginatedGetParameters(STORIES_PER_PAGE, nextPage);
		mTasksManager.addAndExecute(
						new QuestionListLoaderTask(parameters), this);
	}
	
	@Override
	public void onSuccessfulLogin() {
		// Pending loads are dropped after a login.
		mTasksManager.cancelAllTasks(true);
	}
	
	@Override
	protected void onDestroy() {
		mTasksManager.cancelAllTasks(true);

		super.onDestroy();
	}
	
	private void moveToStory(final String storyId) {
		
		if (storyId == null) {
			return;
		}

		// Counts positions until a story ID matches, ignoring case. If nothing matches, position
		// ends at the number of stories and the pager is not moved.
		int position = 0;
		
		for (Story story : mStoriesPagerAdapter.getStories()) {
			if (story.getId().equalsIgnoreCase(storyId)) {
				mStoriesViewPager.setCurrentItem(position);
				setArrowsState();
				break;
			}
			position++;
		}
		
		// position is still 0 when the first story matched or the list is empty. In that case the
		// story at index 0, if any, is tracked here directly.
		if (position == 0) {
			// Gets the first story in the list
			Story story = mStoriesPagerAdapter.getStory(position);
			
			if (story != null) {
				if (mEntryPoint != null) {
					trackDearDude(story, mEntryPoint, null);
					mEntryPoint = null;
				} else {
					trackDearDude(story, "DearDude", null);
				}
			}
			
		}

		final int totalStories = mStoriesPagerAdapter.getCount();
		final int currentStoryIndex = mStoriesViewPager.getCurrentItem();
		
		// Unlike onPageSelected this is a strict greater-than check. Example: with 20 stories,
		// landing on index 11 or later starts the next page load.
		if (currentStoryIndex > totalStories - STORIES_BEFORE_LOADING_NEXT_PAGE 
				&&	mStoriesNextPage != -1) {
			loadStories(mStoriesNextPage);
		}
		
	}
	
	/**
	 * Fetches the initial story by kind and ID when it was not in the first page. It then adds
	 * that story in front of that page's stories, so the story appears first.
	 */
	private class GetStoryTask extends StoryLoaderTask { 
		
		private final StoriesPage mStoriesPage;
		
		public GetStoryTask(final @Nonnull StoriesProxy storiesProxy,
				final @Nonnull String fetchStoryKind,
				final @Nonnull String fetchStoryId,
				final @Nonnull StoriesPage storiesPage) {
			super(storiesProxy, fetchStoryKind, fetchStoryId);		
			mStoriesPage = storiesPage;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the title bar spinner while the story is fetched; it is hidden again on cancel
			// or completion.
			setIndeterminateProgress(true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			setIndeterminateProgress(false);
		}

		@Override
		protected void onPostExecute(@CheckForNull Story story) {
			
			// Results are dropped once the activity is finishing.
			if (!isFinishing()) {
				
				setIndeterminateProgress(false);	

				if (story != null) {
					// The fetched story goes at index 0 and is followed by the first page, so the
					// pager's default item is the requested story.
					List<Story> stories = new ArrayList<Story>();
					stories.add(story);
					stories.addAll(mStoriesPage.getList());

					mStoriesPagerAdapter.addStories(stories);
					mStoriesViewPager.setVisibility(View.VISIBLE);
					mRightArrowButton.setEnabled(true);
				} else {
					// If the fetch fails, only the first page is shown, after an error toast.
					showToast(R.string.message_error_failure);
					mStoriesPagerAdapter.addStories(new ArrayList<Story>(mStoriesPage.getList()));
					mStoriesViewPager.setVisibility(View.VISIBLE);
					setArrowsState();
				}

			}
			
		}
		
	}
	
	/**
	 * Task for loading the list of questions
	 */
	protected class QuestionListLoaderTask extends StoriesPageLoaderTask {

		public QuestionListLoaderTask(
								final @Nonnull PaginatedGetParameters listParams) {
			super(listParams);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(@CheckForNull StoriesPage page) {

			if (!isFinishing()) {
				
				setIndeterminateProgress(false);
				
				if (page != null) {
					// A null next value ends paging; a value that is not a number also ends paging
					// and is logged.
					String nextPageStr = page.getNext();
					
					if (nextPageStr == null) {
						// when the NEXT parameter is NULL it means 
						//  that there are no more pages to load
						mStoriesNextPage = NO_MORE_STORIES; 
					} else {
						try {
							mStoriesNextPage = Integer.parseInt(nextPageStr);
						} catch (NumberFormatException e) {
							LogUtils.logException(TAG, "Error parsing next page", e);
							mStoriesNextPage = NO_MORE_STORIES;
						}
					}

					// Copies the page's list so the later removal does not change the page object.
					List<Story> stories = new ArrayList<Story>(page.getList());

					if (stories != null && !stories.isEmpty()) {
						
						// The first page is where the initial story is looked for; later pages are
						// only appended.
						if (mListParams.page == FIRST_PAGE) {
							
							if (mInitialStoryId != null) { 
								
								boolean isStoryInPage = false;
								
								for (Story story : stories) {
									if (story.getId().equals(mInitialStoryId)) {
										isStoryInPage = true;
										break;
									}
								}

								// Found in the first page: the page is added, then the pager jumps
								// to the story.
								if (isStoryInPage) {
									mStoriesPagerAdapter.addStories(stories);
									moveToStory(mInitialStoryId);
									mStoriesViewPager.setVisibility(View.VISIBLE);
								} else {
									// Not found and a kind is known: the story is fetched
									// separately and GetStoryTask adds this page when done.
									// Without a kind, the page is shown without it.
									if (mInitialStoryKind != null) {
										
										final StoriesProxy storiesProxy = 
											(StoriesProxy)getContent(ContentManager.Content.STORIES);
										
										GetStoryTask storyTask = 
											new GetStoryTask(storiesProxy, mInitialStoryKind, 
															mInitialStoryId, page);
										mTasksManager.addAndExecute(storyTask,
										                         StoryContentActivity.this);
									} else {
										mStoriesPagerAdapter.addStories(stories);
										mStoriesViewPager.setVisibility(View.VISIBLE);
										setArrowsState();
									}
								}
							} else {
								mStoriesPagerAdapter.addStories(stories);
								mStoriesViewPager.setVisibility(View.VISIBLE);
								setArrowsState();
							}
						} else {
							// Arrow state is updated before the append, so the right arrow is then
							// enabled explicitly since more items now follow.
							setArrowsState();
							
							// The initial story may already be in the adapter
							if (mInitialStoryId != null) {
								for (Iterator<Story> iter = stories.iterator(); 
																iter.hasNext(); ) {
									Story s = iter.next();
									// Only the first match is removed, using a case-sensitive
									// comparison.
									if (s != null && s.getId().equals(mInitialStoryId)) {
										iter.remove();
										break;
									}
								}
							}
						    
							mStoriesPagerAdapter.addStories(stories);
							mRightArrowButton.setEnabled(true);
						}
					} else {
						// An empty page is treated as a failure and only a toast is shown;
						// mStoriesNextPage was already updated above.
						showToast(R.string.message_error_failure);
					}
				}
			}
		}

	}
	
	// -------------------------------------------------------------------------
	// HIDE / SHOW NAVIGATION
	// -------------------------------------------------------------------------
	
	@Override
	public void onBottomReached() {
		// Each overlay callback changes visibility and animates only when the state actually
		// changes, so repeated callbacks do not restart the animation.
		if (mNavigationOverlay.getVisibility() != View.VISIBLE) {
			mNavigationOverlay.setVisibility(View.VISIBLE);
			mNavigationOverlay.startAnimation(mShowAnimation);
		}
	}
	
	@Override
	public void onScrollDown() {
		// Scrolling down hides the overlay; scrolling up or reaching either end shows it again.
		if (mNavigationOverlay.getVisibility() != View.GONE) {
			mNavigationOverlay.setVisibility(View.GONE);
			mNavigationOverlay.startAnimation(mHideAnimation);
		}
	}
	
	@Override
	public void onScrollUp() {
		if (mNavigationOverlay.getVisibility() != View.VISIBLE) {
			mNavigationOverlay.setVisibility(View.VISIBLE);
			mNavigationOverlay.startAnimation(mShowAnimation);
		}
	}

	@Override
	public void onTopReached() {
		if (mNavigationOverlay.getVisibility() != View.VISIBLE) {
			mNavigationOverlay.setVisibility(View.VISIBLE);
			mNavigationOverlay.startAnimation(mShowAnimation);
		}
	}
}
