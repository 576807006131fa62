package com.obreren.android.client.ui.activities;

import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.obreren.android.api.model.user.BaseUserProfile;

import javax.annotation.Nonnull;

/**
 * Base class for all those Activity classes that do not require an additional
 * object to be created. Provides a number of shared functionalities like the
 * current user gender which is injected through an extra in the intent
 * 
 */
public abstract class LuluCommonActivity extends LuluActivity {

    /**
     * Serializable extra containing the current user gender
     */
    public static final String EXTRA_GENDER =
	    "com.obreren.android.client.ui.activities.extra_gender";

    /*
     * This must be initialized onCreate()
     */
    private BaseUserProfile.Gender mCurrentUserGender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	// A missing extra makes checkNotNull throw, so the activity cannot start without a gender. An
	// extra of another type fails at the cast.
	mCurrentUserGender = 
		(BaseUserProfile.Gender) getIntent().getSerializableExtra(EXTRA_GENDER);
	Preconditions.checkNotNull(mCurrentUserGender);

	// Only here, after the gender has been initialized!
	super.onCreate(savedInstanceState);
    }

    /**
     * The value is non-null once onCreate has run, because of the check there.
     */
    @Override
    @Nonnull
    public final BaseUserProfile.Gender getCurrentUserGender() {
	return mCurrentUserGender;
    }
}
