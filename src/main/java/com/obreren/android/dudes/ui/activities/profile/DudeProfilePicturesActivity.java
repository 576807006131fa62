/*
 * Lets the current user pick one of their pictures in an embedded picker fragment and, in
 * change-profile mode, make it the profile picture. Selection callbacks from the picker's adapter
 * turn a Done menu item on or off. Done disables the picker and hands the chosen picture to a
 * CurrentDudePicturesManager, which reports back through the completion callbacks. A successful
 * callback puts the image id, its string form and an action label into a RESULT_OK intent and
 * finishes; a failed one re-enables the picker. The mode flag is read once in onCreate and sets
 * the title, the picker fragment's mode and the result label.
 */
package com.obreren.android.dudes.ui.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.obreren.android.R;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.client.ui.adapters.pictures.PicturePickerAdapter;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.dudes.profile.CurrentDudePicturesManager;
import com.obreren.android.dudes.ui.activities.LuluDudeActivity;
import com.obreren.android.dudes.ui.fragments.profile.DudePicturePickerFragment;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Dude "post new picture" Activity
 * 
 */
public class DudeProfilePicturesActivity extends LuluDudeActivity implements
        PicturePickerAdapter.OnPictureSelectionListener,
        CurrentDudePicturesManager.OnPictureActionCompletedListener {

    /**
     * Boolean intent extra that chooses change-profile mode; when it is absent, both activities
     * treat it as true.
     */
    public static final String EXTRA_CHANGE_PROFILE =
            "com.obreren.android.dudes.ui.activities.profile.pictures.change_profile";

    /**
     * Result extra that carries the id of the posted or newly chosen profile image; the grid
     * activity uses the same key.
     */
    public static final String EXTRA_PICTURE_ID =
            "com.obreren.android.dudes.ui.activities.profile.pictures.id";

    /**
     * Request code declared for launching this screen for a result; nothing in this class reads
     * it.
     */
    public static final int REQUEST_PICTURE_SELECTION = 0x106;

    /**
     * Result extra key whose value is "Change Profile Pic" or "Add photo", chosen from the mode
     * flag.
     */
    public static final String ACTION_TYPE = "action_type";

    /**
     * Created in onCreate with this activity as both constructor arguments; its results arrive in
     * the on...Completed methods below.
     */
    private CurrentDudePicturesManager mPicturesManager;

    /**
     * Looked up from the inflated layout rather than created here, so the layout must declare it
     * under dude_picture_picker_fragment.
     */
    private DudePicturePickerFragment mPicturePickerFragment;

    /**
     * if true, the Activity will set the new picture as the current profile
     * picture
     */
    private volatile boolean mIsInChangeProfileMode;

    /**
     * Stays null until onCreateOptionsMenu runs, which is why setDoneButton checks it before use.
     */
    MenuItem mDoneMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        // A missing extra yields true, so a plain launch opens in change-profile mode.
        mIsInChangeProfileMode =
                getIntent().getBooleanExtra(
                        DudeProfilePicturesActivity.EXTRA_CHANGE_PROFILE, true);

        if (mIsInChangeProfileMode) {
            setTitle(R.string.photos_profile_pic_change);
        } else {
            setTitle(R.string.photo_add);
        }
        setProgressBarIndeterminateVisibility(false);

        setContentView(R.layout.dude_profile_pictures_activity);

        mPicturesManager = new CurrentDudePicturesManager(this, this);
        // The lookup only works after setContentView has inflated the layout that holds the
        // fragment.
        mPicturePickerFragment =
                (DudePicturePickerFragment) mFragmentManager
                        .findFragmentById(R.id.dude_picture_picker_fragment);
        mPicturePickerFragment
                .setIsInChangeProfileMode(mIsInChangeProfileMode);
    }

    /**
     * Cancels every task held by the inherited tasks manager before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        // Cancelling all tasks
        mTasksManager.cancelAllTasks(true);
        super.onDestroy();
    }

    @Override
    public void onSuccessfulLogin() {
        // Reloads the picker's data after login only while the fragment is attached to this
        // activity.
        if (mPicturePickerFragment.isAdded()) {
            mPicturePickerFragment.loadData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_dude_pictures, menu);
        // Takes the first entry of the menu resource as Done; it starts disabled until a picture
        // is selected.
        mDoneMenuItem = menu.getItem(0);
        mDoneMenuItem.setEnabled(false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Skipped in change-profile mode, so there the Done state comes only from the selection
        // callbacks, which also keep it off for the current profile picture.
        if (!mIsInChangeProfileMode) {
            // enables/disables the "done" button based on the selection state
            setDoneButton(mPicturePickerFragment.getSelectedPicture() != null);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, Done included, is still passed on to the base class.
        if (item.getItemId() == R.id.menu_done) {
            startPickerDoneAction();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setDoneButton(final boolean enabled) {
        if (mDoneMenuItem != null) {
            mDoneMenuItem.setEnabled(enabled);
        }
    }

    /**
     * Locks or unlocks both Done and the picker together, around a pending request.
     */
    private void setPickerState(final boolean enabled) {
        setDoneButton(enabled);
        mPicturePickerFragment.setEnabled(enabled);
    }

    /**
     * Example: picking an Image flagged as the profile image disables Done, because choosing it
     * again changes nothing; any other Picture, including one that is not an Image, enables it.
     */
    @Override
    public void onPictureSelected(final @Nonnull Picture picture) {
        // enable the menu item IFF the user selected an image not equal to the
        // profile picture
        if ((picture instanceof Image) && ((Image) picture).isProfileImage()) {
            setDoneButton(false);
        } else {
            setDoneButton(true);
        }
    }

    @Override
    public void onPictureUnselected() {
        setDoneButton(false); // disabled the "done" button
    }

    private void startPickerDoneAction() {
        // Acts only when the fragment's views are available, and disables Done and the picker
        // first so that Done cannot be pressed again while the request runs.
        if (mPicturePickerFragment.canAccessViews()) {
            setPickerState(false);
            final Picture selectedPic =
                    mPicturePickerFragment.getSelectedPicture();

            if (mIsInChangeProfileMode) {
                startProfilePictureChange(selectedPic);
            }
        }
    }

    /**
     * Called by the pictures manager when a post finishes; a null image means the post failed.
     */
    @Override
    public void onPicturePostCompleted(final @CheckForNull Image image) {
        if (image != null) {
            // posting action successfully accomplished
            final Intent output = new Intent();
            // Set the posted picture as a result
            output.putExtra(EXTRA_PICTURE_ID, image.getId());
            // Also returns the image's string form under a separate key, so the caller gets more
            // than the id.
            output.putExtra("com.obreren.android.dudes.ui.activities.profile.image", image.toString());
            // Set a custom action type
            output.putExtra(ACTION_TYPE, mIsInChangeProfileMode ? "Change Profile Pic" : "Add photo");
            setResult(RESULT_OK, output);
            finish();
        } else {
            // ERROR: re-enables the picker
            setPickerState(true);
        }
    }

    /**
     * A null selection is ignored, and an Image that is already the profile picture closes the
     * screen with no request.
     */
    private void startProfilePictureChange(final @CheckForNull Picture picture) {
        if (picture != null) {
            // check if the selected picture is the current profile picture
            if ((picture instanceof Image)
                && ((Image) picture).isProfileImage()) {
                // nothing to change, just close
                finish();
            } else {
                // "change the current profile picture"
                mPicturesManager.startProfilePictureChange(picture);
            }
        }
    }

    @Override
    public void onPictureDeleteCompleted(final boolean successful) {
        // no implementation for now
    }

    /**
     * Ignored once the activity is finishing, so a late callback neither sets a result nor
     * re-enables the picker.
     */
    @Override
    public void onPictureChangeCompleted(
            final @CheckForNull CurrentDudeUser user) {
        if (!isFinishing()) {
            if (user != null) {
                // successfully changed the current profile picture
                final Intent output = new Intent();
                // Set the posted picture as a result
                final Image image = user.getImage();
                // The updated user may have no image; the result then carries only the action
                // type.
                if (image != null) {
                    output.putExtra(EXTRA_PICTURE_ID, image.getId());
                    output.putExtra("com.obreren.android.dudes.ui.activities.profile.image", image.toString());
                }
                // Set a custom action type
                output.putExtra(ACTION_TYPE, mIsInChangeProfileMode ? "Change Profile Pic" : "Add photo");
                setResult(RESULT_OK, output);
                finish();
            } else {
                // ERROR: re-enables the picker
                setPickerState(true);
            }
        }
    }

    @Override
    public void onPictureActionCancelled() {
        // no implementation for now

    }

    // ****************
    // Listeners
    // ****************

    @Override
    public void onPositiveClick(final LuluAlertDialogFragment dialogFragment) {
        // Each positive click reaches both the base class and the pictures manager, the base class
        // first.
        super.onPositiveClick(dialogFragment);
        // forwards the click to the pictures manager
        mPicturesManager.onPositiveClick(dialogFragment);
    }
}
