/*
 * Builds one page of a three-page intro, chosen by the page number stored in the arguments. Page 0
 * shows the logo over a black overlay and starts a fade-out and a downward slide as soon as its
 * view is built. Pages 1 and 2 show their own image and two lines of text. Page 2 also wires a
 * button that opens phone input and finishes the host activity. The fields are filled only for the
 * page that needs them, and mFade means something different on page 0 and page 2.
 */
package com.obreren.android.ui.fragments.access;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.access.PhoneInputActivity;
import com.obreren.android.client.ui.fragments.LuluFragment;

public class IntroScreenFragment extends LuluFragment {

    private static final String KEY_PAGE_NUMBER = "page_number";

    /**
     * Keeps the page number in the arguments so the page is rebuilt the same way after the
     * fragment is recreated.
     */
    public static IntroScreenFragment newInstance(int pageNumber) {
        IntroScreenFragment frag = new IntroScreenFragment();
        Bundle b = new Bundle();
        b.putInt(KEY_PAGE_NUMBER, pageNumber);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Null unless set by the switch below: mLogo, mOverlay and mTranslate only on page 0, mButton
     * only on page 2, and mFade on both. The two animate methods use this null state as their
     * guard.
     */
    View mLogo, mOverlay;
    Animation mTranslate, mFade;
    Button mButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_screen, container,
                false);
        int pageNumber = getArguments().getInt(KEY_PAGE_NUMBER);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        View textContainer = view.findViewById(R.id.text_container);
        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);

        // A page number other than 0, 1 or 2 matches no case, so the layout is shown as inflated
        // and no animation runs.
        switch (pageNumber) {
        case 0:
            image.setImageResource(R.drawable.intro1);

            mLogo = view.findViewById(R.id.logo);
            mLogo.setVisibility(View.VISIBLE);

            // The overlay goes from opaque to clear over 1000 ms, and fill-after keeps it at alpha
            // 0 rather than snapping back.
            mFade = new AlphaAnimation(1f, 0f);
            mFade.setDuration(1000);
            mFade.setFillAfter(true);

            mOverlay = view.findViewById(R.id.black_overlay);
            mOverlay.setVisibility(View.VISIBLE);

            // The logo slides down by 0.35 of its own height; a 200 px tall logo ends 70 px lower
            // and stays there because of fill-after.
            mTranslate = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.35f);
            mTranslate.setInterpolator(new DecelerateInterpolator());
            mTranslate.setDuration(1000);
            mTranslate.setFillAfter(true);

            break;
        case 1:
            image.setImageResource(R.drawable.intro2);
            textContainer.setVisibility(View.VISIBLE);
            text1.setText(R.string.login_register_intro2_text1);
            text2.setText(R.string.login_register_intro2_text2);
            break;
        case 2:
            image.setImageResource(R.drawable.intro3);
            textContainer.setVisibility(View.VISIBLE);
            text1.setText(R.string.login_register_intro3_text1);
            text2.setText(R.string.login_register_intro3_text2);

            mButton = (Button) view.findViewById(R.id.button);
            mButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Disabled first so a second tap cannot start PhoneInputActivity twice before
                    // the activity finishes.
                    v.setEnabled(false);

                    LuluTrackingEvent.createEvent("Page Actioned")
                        .addProperty("Q: Action Type",
                                "Get Started Actioned")
                        .prepare();

                    startActivity(new Intent(LuluApplication.get(),
                            PhoneInputActivity.class));
                    getActivity().finish();
                }

            });

            // Unlike page 0, this fade goes from clear to opaque over 500 ms and is used by
            // animateButton.
            mFade = new AlphaAnimation(0f, 1f);
            mFade.setDuration(500);
            mFade.setFillAfter(true);
            break;
        }
        animateLogo();
        return view;
    }

    private void animateLogo() {
        // mOverlay is set only on page 0, which also sets mLogo and mTranslate, so both animations
        // have their targets.
        if (mOverlay != null) {
            mOverlay.startAnimation(mFade);
            mLogo.startAnimation(mTranslate);
        }
    }

    public void animateButton() {
        // Acts only on page 2, and only while the button is INVISIBLE, so a repeated call does not
        // restart the fade.
        if (mButton != null && mButton.getVisibility() == View.INVISIBLE) {
            mButton.setVisibility(View.VISIBLE);
            mButton.startAnimation(mFade);
        }
    }

}
