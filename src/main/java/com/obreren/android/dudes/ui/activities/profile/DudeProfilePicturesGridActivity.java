/*
 * Shows the user's pictures in a selectable grid fragment and, in change-profile mode, makes the
 * chosen one the profile picture through a CurrentDudePicturesManager. The grid fragment is reused
 * by tag when the fragment manager already holds it and is otherwise created and added, so
 * mPicturesGridFragment is nullable and every use checks it. Selection callbacks turn a Done menu
 * item on or off, and Done disables the grid and starts the request. The manager's completion
 * callbacks either return RESULT_OK with the image id, its string form and an action label and
 * then finish, or re-enable the grid on failure. Result keys are shared with
 * DudeProfilePicturesActivity.
 */
package com.obreren.android.dudes.ui.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.google.common.annotations.VisibleForTesting;
import com.obreren.android.R;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.client.ui.adapters.pictures.PicturePickerAdapter;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.client.ui.fragments.pictures.SelectablePictureGridFragment;
import com.obreren.android.dudes.profile.CurrentDudePicturesManager;
import com.obreren.android.dudes.ui.activities.LuluDudeActivity;
import com.obreren.android.dudes.ui.fragments.profile.DudeLuluPictureGridFragment;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Dude "post new picture" Activity
 * 
 */
public class DudeProfilePicturesGridActivity extends LuluDudeActivity implements
        PicturePickerAdapter.OnPictureSelectionListener,
        CurrentDudePicturesManager.OnPictureActionCompletedListener {

    /**
     * Tag under which the grid fragment is added and later looked up; package-visible for tests.
     */
    @VisibleForTesting
    static final String TAG_FRAGMENT_PICS = "fragment_picture_grid";

    /**
     * Created in onCreate with this activity as both constructor arguments; its results arrive in
     * the on...Completed callbacks below.
     */
    private CurrentDudePicturesManager mPicturesManager;

    /**
     * Set by loadData; each method that uses it checks for null first.
     */
    @CheckForNull
    private SelectablePictureGridFragment mPicturesGridFragment;

    /**
     * if true, the Activity will set the new picture as the current profile
     * picture
     */
    private volatile boolean mIsInChangeProfileMode;

    /**
     * Stays null until onCreateOptionsMenu runs, so setDoneButton guards against using it earlier.
     */
    MenuItem mDoneMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, hence before super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        // Reads the mode from the extras bundle and defaults to true when the key is missing;
        // unlike the picker activity, the title here does not depend on the mode.
        mIsInChangeProfileMode =
                getIntent()
                        .getExtras()
                        .getBoolean(
                                DudeProfilePicturesActivity.EXTRA_CHANGE_PROFILE,
                                true);

        setTitle(R.string.photos_lulu_pics);

        setProgressBarIndeterminateVisibility(false);
        setContentView(R.layout.dude_profile_pictures_grid_activity);

        mPicturesManager = new CurrentDudePicturesManager(this, this);
        // Runs after setContentView, because the grid is added into a container from that layout.
        loadData();
    }

    /**
     * Looking the fragment up by tag first keeps the instance the fragment manager restores after
     * recreation, instead of adding a second copy to the container.
     */
    private void loadData() {
        final Fragment picturesGrid =
                mFragmentManager.findFragmentByTag(TAG_FRAGMENT_PICS);
        if (picturesGrid != null) {
            mPicturesGridFragment =
                    (SelectablePictureGridFragment) picturesGrid;
        } else {
            // New grids use the blue selectable-picture item layout.
            mPicturesGridFragment =
                    DudeLuluPictureGridFragment
                            .newInstance(R.layout.adapter_selectable_picture_blue);
            // commit() only schedules the add, so isAdded() stays false until it runs;
            // onSuccessfulLogin checks that before loading.
            mFragmentManager
                    .beginTransaction()
                    .add(R.id.dude_pictures_grid_container,
                            mPicturesGridFragment,
                            DudeProfilePicturesGridActivity.TAG_FRAGMENT_PICS)
                    .commit();
        }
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
        // Restarts loading after login only when the grid exists and is attached.
        if ((mPicturesGridFragment != null) && (mPicturesGridFragment.isAdded())) {
            // Try to load the data after login
            mPicturesGridFragment.startLoading();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_dude_pictures_grid, menu);
        // Takes the first entry of the menu resource as Done and disables it until a picture is
        // selected.
        mDoneMenuItem = menu.getItem(0);
        this.setDoneButton(false);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs in both modes, unlike the picker activity, so Done follows whether the grid
        // currently has a selection.
        if (mPicturesGridFragment != null) {
            // enables/disables the "done" button based on the selection state
            setDoneButton(mPicturesGridFragment.getSelectedPicture() != null);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, Done included, is still passed on to the base class.
        if (item.getItemId() == R.id.menu_done) {
            this.startPickerDoneAction();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setDoneButton(final boolean enabled) {
        if (mDoneMenuItem != null) {
            mDoneMenuItem.setEnabled(enabled);
        }
    }

    /**
     * Locks or unlocks Done and the grid together around a pending request; the grid part is
     * skipped while the fragment is null.
     */
    private void setGridState(final boolean enabled) {
        this.setDoneButton(enabled);
        if (mPicturesGridFragment != null) {
            mPicturesGridFragment.setEnabled(enabled);
        }
    }

    /**
     * Any selection enables Done here, even the current profile picture; startProfilePictureChange
     * then just closes the screen.
     */
    @Override
    public void onPictureSelected(final @Nonnull Picture picture) {
        this.setDoneButton(true);
    }

    @Override
    public void onPictureUnselected() {
        // Clearing the selection disables Done until another picture is picked.
        this.setDoneButton(false); // disabled the "done" button
    }

    /**
     * Reads the selection before disabling the grid, then branches on the mode; nothing happens if
     * the fragment is null or its views are not available.
     */
    private void startPickerDoneAction() {
        if ((mPicturesGridFragment != null)//
                && (mPicturesGridFragment.canAccessViews())) {
            final Picture selectedPic =
                    mPicturesGridFragment.getSelectedPicture();

            this.setGridState(false);

            if (mIsInChangeProfileMode) {
                startProfilePictureChange(selectedPic);
            }
            else {
                startPostPicture(selectedPic);
            }
        }
    }

    private void startPostPicture(final @CheckForNull Picture picture) {
        if (picture != null) {
            throw new IllegalArgumentException("Posting non-FB photo!");
        }
    }

    /**
     * Called by the pictures manager when a post finishes; a null image means failure.
     */
    @Override
    public void onPicturePostCompleted(final @CheckForNull Image image) {
        if (image != null) {
            // posting action successfully accomplished
            final Intent output = new Intent();
            // Set the posted picture as a result
            output.putExtra(DudeProfilePicturesActivity.EXTRA_PICTURE_ID, image.getId());
            // Also returns the image's string form under a separate key, alongside the id.
            output.putExtra("com.obreren.android.dudes.ui.activities.profile.image", image.toString());
            // Set a custom action type
            output.putExtra(DudeProfilePicturesActivity.ACTION_TYPE,
                    mIsInChangeProfileMode ? "Change Profile Pic" : "Add photo");
            setResult(RESULT_OK, output);
            finish();
        }
        else {
            // ERROR: re-enables the grid
            this.setGridState(true);
        }
    }

    /**
     * A null selection is ignored, and an Image that is already the profile picture closes the
     * screen without sending a request.
     */
    private void startProfilePictureChange(final @CheckForNull Picture picture) {
        if (picture != null) {
            // check if the selected picture is the current profile picture
            if ((picture instanceof Image)
                    && ((Image) picture).isProfileImage()) {
                // nothing to change, just close
                finish();
            }
            else {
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
     * re-enables the grid.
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
                    output.putExtra(DudeProfilePicturesActivity.EXTRA_PICTURE_ID, image.getId());
                    output.putExtra("com.obreren.android.dudes.ui.activities.profile.image", image.toString());
                }
                // Set a custom action type
                output.putExtra(DudeProfilePicturesActivity.ACTION_TYPE,
                        mIsInChangeProfileMode ? "Change Profile Pic"
                                : "Add photo");
                setResult(RESULT_OK, output);
                finish();
            }
            else {
                // ERROR: re-enables the grid
                this.setGridState(true);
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
