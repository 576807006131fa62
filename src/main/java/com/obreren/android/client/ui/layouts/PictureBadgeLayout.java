/*
 * Relative layout holding a badge picture plus name, title, score, score-label and message texts,
 * all looked up by id once inflation finishes. Each text setter writes its text, then shows the
 * view for non-null input or hides it with GONE for null, so passing null is how a line is
 * removed. Name, title and score start hidden, while the score label and message keep the
 * visibility their XML gives them. The setters rely on the fields assigned in onFinishInflate, so
 * they work only after inflation.
 */
package com.obreren.android.client.ui.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreren.android.R;

import javax.annotation.Nullable;

/**
 * Allows to display a picture with eventual texts on it
 *
 */
public class PictureBadgeLayout extends RelativeLayout {

    private ImageView mBadgePicture;

    private TextView mBadgeName;

    private TextView mBadgeTitle;

    private TextView mBadgeScore;

    private TextView mScoreLabel;

    private TextView mBadgeMessage;

    /**
     * The constructors chain down to the three-argument form; child views are resolved in
     * onFinishInflate, not here.
     */
    public PictureBadgeLayout(Context context) {
        this(context, null);
    }

    public PictureBadgeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureBadgeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {

        // These ids must exist among the inflated children, because a missing id leaves the field
        // null and the setters use the fields without checks.
        mBadgePicture = (ImageView) findViewById(R.id.bagdePicture);

        mBadgeName = (TextView) findViewById(R.id.badgeName);
        mBadgeTitle = (TextView) findViewById(R.id.badgeTitle);

        mBadgeScore = (TextView) findViewById(R.id.badgeScore);
        mScoreLabel = (TextView) findViewById(R.id.scoreLabel);

        mBadgeName.setVisibility(GONE);
        mBadgeTitle.setVisibility(GONE);
        mBadgeScore.setVisibility(GONE);

        mBadgeMessage = (TextView) findViewById(R.id.badgeMessage);
    }

    /**
     * Exposes the picture view itself so callers can load images into it directly.
     */
    public ImageView getBadgeView() {
        return mBadgePicture;
    }

    public void setBadgePicture(@Nullable Drawable drawable) {

        mBadgePicture.setImageDrawable(drawable);
    }

    public void setBadgeBitmap(@Nullable Bitmap bitmap) {
        mBadgePicture.setImageBitmap(bitmap);
    }

    public void setBadgeName(@Nullable CharSequence text) {

        mBadgeName.setText(text);

        // An empty string is non-null and still makes the view visible; only null hides it.
        if (text != null) {
            mBadgeName.setVisibility(VISIBLE);
        }
        else {
            mBadgeName.setVisibility(GONE);
        }
    }

    public void setBadgeTitle(@Nullable CharSequence text) {

        mBadgeTitle.setText(text);

        if (text != null) {
            mBadgeTitle.setVisibility(VISIBLE);
        }
        else {
            mBadgeTitle.setVisibility(GONE);
        }
    }

    public void setBadgeScore(@Nullable CharSequence text) {

        mBadgeScore.setText(text);

        if (text != null) {
            mBadgeScore.setVisibility(VISIBLE);
        }
        else {
            mBadgeScore.setVisibility(GONE);
        }
    }

    public void setScoreLabel(@Nullable CharSequence text) {

        mScoreLabel.setText(text);

        if (text != null) {
            mScoreLabel.setVisibility(VISIBLE);
        }
        else {
            mScoreLabel.setVisibility(GONE);
        }
    }

    public void setBadgeText(@Nullable CharSequence text) {
        mBadgeMessage.setText(text);

        if (text != null) {
            mBadgeMessage.setVisibility(VISIBLE);
        }
        else {
            mBadgeMessage.setVisibility(GONE);
        }
    }
}
