package com.obreren.android.wikidate;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreren.android.R;

/**
 * Hashtags layout. It shows a title for the hashtags, the hashtags and
 * a "see more" button.
 */
public class HashTagsLayout extends RelativeLayout {


    private TextView mHashtagTitle;
    private TextView mHashtags;
    private Button   mSeeMore;

    
    public HashTagsLayout(Context context) {
        this(context, null);
    }

    public HashTagsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public HashTagsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Fields stay null until inflation finishes. The layout XML must hold views with these ids, or
     * the setters below throw.
     */
    @Override
    public void onFinishInflate() {
        mHashtagTitle   = (TextView) findViewById(R.id.hashtag_layout_title);
        mHashtags       = (TextView) findViewById(R.id.hashtag_layout_hashtags);
        mSeeMore        = (Button) findViewById(R.id.hashtag_layout_more);
    }
    
    /**
     * Hide the title of the hashtag layout.
     */
    public void hideTitle() {
        mHashtagTitle.setVisibility(View.GONE);
    }
    
    /**
     * Hide the "see more" button.
     */
    public void hideMore() {
        mSeeMore.setVisibility(View.GONE);
    }

    /**
     * Set the hashtag title.
     * 
     * @param text
     */
    public void setTitle(CharSequence text) {
        // Each setter makes its view visible again, undoing an earlier hideTitle or hideMore.
        mHashtagTitle.setVisibility(View.VISIBLE);
        mHashtagTitle.setText(text);
    }
    
    /**
     * Set the "see more" text, shown underlined.
     * 
     * @param text
     */
    public void setSeeMore(CharSequence text) {
        mSeeMore.setVisibility(View.VISIBLE);
        // The text is joined into a String and parsed as HTML, so any spans in it are dropped and
        // any markup characters in it are interpreted.
        mSeeMore.setText(Html.fromHtml("<u>" + text + "</u>"));
    }
    
    /**
     * Set the color of the hashtags.
     * 
     * @param colorReference
     */
    public void setHashTagsColor(int colorReference) {
        // Passed straight to setTextColor, so this must be a colour value, not a colour resource
        // id.
        mHashtags.setTextColor(colorReference);
    }
    
    /**
     * Set the hashtag text. It supports colored strings.
     * 
     * @param text
     */
    public void setHashTags(CharSequence text) {
        mHashtags.setVisibility(View.VISIBLE);
        mHashtags.setText(text);
    }
    
    /**
     * Set the click listener of the "see more" button.
     * 
     * @param onCLickListener
     */
    public void setMoreOnClickListener(OnClickListener onCLickListener) {
        mSeeMore.setOnClickListener(onCLickListener);
    }
    
}
