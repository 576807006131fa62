package com.obreren.android.ui.fragments.stories;

import com.obreren.android.api.model.stories.Story;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.dudes.ui.fragments.stories.DearLuluDetailFragment;
import com.obreren.android.dudes.ui.fragments.stories.SexEdDetailFragment;
import com.obreren.android.dudes.ui.fragments.stories.TopListDetailFragment;

import javax.annotation.Nonnull;

/**
 * Creates the {@link LuluFragment} instance for the specified {@link Story} based on the current authenticated user gender. 
 */
public class StoryDetailFragmentFactory {

    private static final String TAG = StoryDetailFragmentFactory.class.getSimpleName();
    
    /**
     * Create a new {@link LuluFragment} to display the details of a {@link Story}
     * based on the current user gender and the story type. 
     * 
     * @param story The input story object
     * @param isNew Passed on to the created fragment
     * @return The fragment for the story
     */
    public static LuluFragment newInstance(@Nonnull final Story story, boolean isNew) {
        // Every switch branch either assigns this or throws, so null is never returned.
        LuluFragment storyFragment = null;
        
        AuthenticationManager authenticationManager = AuthenticationManager.get();
        // Any gender other than FEMALE, including null, takes the second branch.
        BaseUserProfile.Gender currentUserGender = authenticationManager.getSavedApiKeyGender();
        
        if (currentUserGender == BaseUserProfile.Gender.FEMALE) {
            // Female users support only DEAR_DUDE and DEAR_LULU_POLL. Any other type throws.
            switch(story.getStoryType()) {
                case DEAR_DUDE:
                    storyFragment = DearDudeDetailFragment.newInstance(story, isNew);
                    break;
                case DEAR_LULU_POLL:
                    storyFragment = DearLuluPollDetailFragment.newInstance(story, isNew);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid story type: " + story.getStoryType());
            }
        } else {
            // A null story type throws NullPointerException in either switch.
            switch(story.getStoryType()) {
                // This falls through: DEAR_DUDE and DEAR_LULU both open DearLuluDetailFragment
                // here.
                case DEAR_DUDE:
                case DEAR_LULU:
                    storyFragment = DearLuluDetailFragment.newInstance(story, isNew);
                    break;
                case SEX_ED:
                    storyFragment = SexEdDetailFragment.newInstance(story, isNew);
                    break;
                case TOP_LIST:
                    storyFragment = TopListDetailFragment.newInstance(story, isNew);
                    break;
                // SEX_ED, TOP_LIST and the dear types are the only types accepted in this branch.
                default:
                    throw new IllegalArgumentException("Invalid story type: " + story.getStoryType());
            }
        }
        
        return storyFragment;
    }

}
