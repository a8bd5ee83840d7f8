/*
 * Plays the guide's opening screen: six artist cells with fixed images and names at varied scales,
 * plus a logo and a text block under a mask. One second after the view is created, a Timer thread
 * posts startAnimation to the UI thread. That method fades the mask and slides everything upward,
 * with the artist cells taking longer than the logo and text. When the animation on cells 1 and 3
 * ends, the fragment asks GuideActivity to remove it and add the artist-choosing fragment, so the
 * screen advances without any user input.
 */
package com.talderex.radio.ui.fragment.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talderex.radio.R;
import com.talderex.radio.component.guide.GuideArtistViewCell;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.ui.GuideActivity;

import java.util.Timer;
import java.util.TimerTask;

public class GuideWelcomeFragment extends BaseFragment {
    private ImageView ivIcon;
    private LinearLayout llText;
    private LinearLayout llMask;

    private GuideArtistViewCell guideArtistViewCell0, guideArtistViewCell1, guideArtistViewCell2,
            guideArtistViewCell3, guideArtistViewCell4, guideArtistViewCell5;

    /**
     * Durations in milliseconds: the artist cells run 600 ms longer than the mask, logo and text
     * (3000 vs 2400), so the cells' end is what moves the guide on.
     */
    private int ANIMATION_TIME_ARTIST = 3000;
    private int ANIMATION_TIME = 2400;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_welcome, container, false);

        this.iniComponent(view);
        this.iniIconAndTitle();
        // Start the intro animation on the UI thread after a short delay
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // One-shot task: let the Timer's thread end once this has run.
                timer.cancel();
                // The fragment may have been detached during the 1000 ms wait, in which case
                // nothing is posted.
                if (getActivity() == null) {
                    return;
                }
                // The TimerTask runs on the Timer's own thread, but views must be animated from
                // the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startAnimation();
                    }
                });

            }
        }, 1000);

        return view;
    }


    /**
     * Looks up the views, hides every cell's indicator and gives each cell its own scale between
     * 0.55 and 0.85.
     */
    private void iniComponent(View view) {
        ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        llText = (LinearLayout) view.findViewById(R.id.llText);
        llMask = (LinearLayout) view.findViewById(R.id.llMask);
        guideArtistViewCell0 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView0);
        guideArtistViewCell1 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView1);
        guideArtistViewCell2 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView2);
        guideArtistViewCell3 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView3);
        guideArtistViewCell4 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView4);
        guideArtistViewCell5 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView5);

        guideArtistViewCell0.setIndicatorVisibility(View.GONE);
        guideArtistViewCell1.setIndicatorVisibility(View.GONE);
        guideArtistViewCell2.setIndicatorVisibility(View.GONE);
        guideArtistViewCell3.setIndicatorVisibility(View.GONE);
        guideArtistViewCell4.setIndicatorVisibility(View.GONE);
        guideArtistViewCell5.setIndicatorVisibility(View.GONE);

        guideArtistViewCell0.setScale((float) 0.6);
        guideArtistViewCell1.setScale((float) 0.85);
        guideArtistViewCell2.setScale((float) 0.65);
        guideArtistViewCell3.setScale((float) 0.55);
        guideArtistViewCell4.setScale((float) 0.8);
        guideArtistViewCell5.setScale((float) 0.8);
    }


    /**
     * Fixed sample content from bundled drawables and hardcoded names; none of it comes from the
     * user's selection.
     */
    private void iniIconAndTitle() {
        guideArtistViewCell0.setIconAndTitle(R.drawable.ic_guide_artist_0, "陈奕迅");
        guideArtistViewCell1.setIconAndTitle(R.drawable.ic_guide_artist_1, "久石让");
        guideArtistViewCell2.setIconAndTitle(R.drawable.ic_guide_artist_2, "李宇春");
        guideArtistViewCell3.setIconAndTitle(R.drawable.ic_guide_artist_3, "梁静茹");
        guideArtistViewCell4.setIconAndTitle(R.drawable.ic_guide_artist_4, "Adele");
        guideArtistViewCell5.setIconAndTitle(R.drawable.ic_guide_artist_5, "Maroon 5");
    }


    /**
     * All animations start in the same call; setFillAfter keeps each view at its end position
     * instead of snapping back when its animation stops.
     */
    private void startAnimation() {
        Animation animation;

        // The mask goes from fully opaque to fully transparent over 2400 ms.
        animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(ANIMATION_TIME);
        animation.setFillAfter(true);
        llMask.startAnimation(animation);

        // Y offsets are absolute pixels: the logo rises 1200 and the text 1300, both over 2400 ms.
        animation = new TranslateAnimation(0, 0, 0, -1200);
        animation.setDuration(ANIMATION_TIME);
        animation.setFillAfter(true);
        ivIcon.startAnimation(animation);

        animation = new TranslateAnimation(0, 0, 0, -1300);
        animation.setDuration(ANIMATION_TIME);
        animation.setFillAfter(true);
        llText.startAnimation(animation);

        // The three artist pairs travel 3200, 2400 and 1600 pixels in the same 3000 ms. For
        // example, cells 0 and 5 move at about 1.07 px/ms while cells 1 and 3 move at about 0.53,
        // so the pairs rise at different speeds. Each pair shares one Animation instance.
        animation = new TranslateAnimation(0, 0, 0, -3200);
        animation.setDuration(ANIMATION_TIME_ARTIST);
        animation.setFillAfter(true);
        guideArtistViewCell0.startAnimation(animation);
        guideArtistViewCell5.startAnimation(animation);

        animation = new TranslateAnimation(0, 0, 0, -2400);
        animation.setDuration(ANIMATION_TIME_ARTIST);
        animation.setFillAfter(true);
        guideArtistViewCell2.startAnimation(animation);
        guideArtistViewCell4.startAnimation(animation);

        animation = new TranslateAnimation(0, 0, 0, -1600);
        animation.setDuration(ANIMATION_TIME_ARTIST);
        animation.setFillAfter(true);
        // Only this animation has a listener; because every artist animation starts together and
        // lasts 3000 ms, its end coincides with the end of the whole sequence.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Guards against the fragment having been detached while the animation ran.
                if (getActivity() == null) {
                    return;
                }
                // Removes this fragment first and then adds the choose fragment, both through the
                // host GuideActivity.
                if (getActivity() instanceof GuideActivity) {
                    ((GuideActivity) getActivity()).finish(GuideWelcomeFragment.this);
                    ((GuideActivity) getActivity()).addGuideChooseFragment();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        guideArtistViewCell1.startAnimation(animation);
        guideArtistViewCell3.startAnimation(animation);
    }
}
