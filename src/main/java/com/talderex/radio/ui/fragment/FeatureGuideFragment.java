/*
 * Plays one Lottie animation as a six-page feature guide, where each page is a slice of the
 * animation's progress, and removes itself after the last slice. A tap advances from the first and
 * fifth pages, while an upward swipe advances from the second, third and fourth. Each advance
 * records its target page as ready and plays that page's slice; the animator's end callback then
 * makes the ready page and position current. While ready and current differ a slice is still
 * playing, so further taps and swipes are ignored and pages cannot be skipped. The animation file
 * is chosen from the screen's aspect ratio.
 */
package com.talderex.radio.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.talderex.radio.R;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.talderex.radio.utils.AngleUtils;
import com.talderex.radio.utils.MiscUtils;

public class FeatureGuideFragment extends BaseFragment {

    private LottieAnimationView lavGuide;
    private final int GUIDE_PAGE_FIRST = 0;
    private final int GUIDE_PAGE_SECOND = 1;
    private final int GUIDE_PAGE_THIRD = 2;
    private final int GUIDE_PAGE_FOURTH = 3;
    private final int GUIDE_PAGE_FIFTH = 4;
    private final int GUIDE_PAGE_SIXTH = 5;
    /**
     * currentPageNumb is the page whose slice has finished playing; readyPageNumb is the page
     * whose slice was last started. Both start at 0, the first page, whose range is empty.
     */
    private int currentPageNumb = 0;
    private int readyPageNumb = 0;
    // Lottie progress range played for each guide page
    private float[] startPositions = {0, 0, 0.2143f, 0.5143f, 0.7786f, 0.9214f};
    /**
     * Each page's end equals the next page's start, so consecutive slices join: page index 2, for
     * example, plays 0.2143 to 0.5143, and the last slice ends at 1, the end of the animation.
     */
    private float[] endPositions = {0, 0.2143f, 0.5143f, 0.7786f, 0.9214f, 1};
    private float currentPosition = 0;
    private float readyPosition = 0;

    /**
     * Minimum upward travel, in touch coordinates, that a swipe needs before it advances the
     * guide.
     */
    private final float distanceSill = 50;
    private float lastX;
    private float lastY;

    private final float SCALE_SMALL = 1.78f;
    private final String LOTTIE_GUIDE_177 = "lottie_guide_177.json";
    private final String LOTTIE_GUIDE_216 = "lottie_guide_216.json";

    public FeatureGuideFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature_guide, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        lavGuide = view.findViewById(R.id.lav_guide);

        final float ratio = (float) MiscUtils.getScreenHeight() / MiscUtils.getScreenWidth();
        // A screen taller than 1.78 times its width, such as 1080x2340, loads the 216 animation; a
        // 1080x1920 screen, at about 1.778, loads the 177 one.
        if (ratio < SCALE_SMALL) {
            lavGuide.setAnimation(LOTTIE_GUIDE_177);
        } else {
            lavGuide.setAnimation(LOTTIE_GUIDE_216);
        }

        lavGuide.setOnClickListener(view1 -> lavOnclick());
        lavGuide.setOnTouchListener((view12, motionEvent) -> lavTouch(view12, motionEvent));
        lavGuide.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only here does the ready page become current, which lets taps and swipes through
                // again; reaching index 5, the sixth page, ends the guide by removing the
                // fragment.
                setCurrentPageNumb(readyPageNumb);
                setCurrentPosition(readyPosition);

                if (currentPageNumb == GUIDE_PAGE_SIXTH) {
                    removeSelf();
                }
            }
        });
    }

    // Vertical swipes advance through the middle guide pages; returns true when a page animation was started
    private boolean lavTouch(View view, MotionEvent motionEvent) {
        boolean handled = false;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = motionEvent.getX();
                lastY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only the up event decides the gesture: the offset from the down point becomes an
                // angle. A vertical swipe with off_y below -50 (say -80) advances from pages 1 to
                // 3; a value of -30, or a downward swipe, does nothing.
                float off_x = motionEvent.getX() - lastX;
                float off_y = motionEvent.getY() - lastY;
                double degree = AngleUtils.getAngle(off_x, off_y);
                if (AngleUtils.isVerticalSlide(degree)) {
                    // An upward swipe qualifies once its negative off_y passes the threshold.
                    if (off_y < -distanceSill) {
                        if (!isReadyPlayAnim()) {
                            // While a slice is playing, the gesture is dropped here, before it can
                            // be forwarded as a click.
                            return false;
                        }

                        switch (currentPageNumb) {
                            case GUIDE_PAGE_SECOND:
                                toThirdGuide();
                                handled = true;
                                break;
                            case GUIDE_PAGE_THIRD:
                                toFourthGuide();
                                handled = true;
                                break;
                            case GUIDE_PAGE_FOURTH:
                                toFifthGuide();
                                handled = true;
                                break;
                        }
                    }
                } else {
                    if (off_x > distanceSill) {
                        // 向右滑动
                    } else if (off_x < distanceSill) {
                        // 向左滑动
                    } else if (off_x == distanceSill) {
                        // 禁止
                    }
                }
                // Every completed gesture, whether swipe or tap, is also passed on as a click, and
                // this is how taps reach lavOnclick. After a swipe has started a slice, that click
                // finds the guide not ready and does nothing.
                view.performClick();
                break;
        }
        return handled;
    }

    private void lavOnclick() {
        if (!isReadyPlayAnim()) {
            return;
        }
        switch (currentPageNumb) {
            case GUIDE_PAGE_FIRST:
                toSecondGuide();
                break;
            case GUIDE_PAGE_FIFTH:
                toSixthGuide();
                break;
        }
    }

    /**
     * True when no slice is playing, because the end callback has brought current up to match
     * ready.
     */
    private boolean isReadyPlayAnim() {
        return currentPageNumb == readyPageNumb;
    }

    private void showHomeContent() {
        FragmentActivity activity = getActivity();
        if (activity instanceof PlayActivity) {
            ((PlayActivity) activity).showContent();
        }
    }

    private void removeSelf() {
        getFragmentManager().beginTransaction()
                .remove(this)
                .commit();
    }

    private void toFirstGuide() {
        setReadyPageNumb(GUIDE_PAGE_FIRST);
        int index = GUIDE_PAGE_FIRST;
        playLottieAnim(startPositions[index], endPositions[index]);
    }

    private void toSecondGuide() {
        setReadyPageNumb(GUIDE_PAGE_SECOND);
        int index = GUIDE_PAGE_SECOND;
        playLottieAnim(startPositions[index], endPositions[index]);
    }

    private void toThirdGuide() {
        setReadyPageNumb(GUIDE_PAGE_THIRD);
        int index = GUIDE_PAGE_THIRD;
        playLottieAnim(startPositions[index], endPositions[index]);
    }

    private void toFourthGuide() {
        setReadyPageNumb(GUIDE_PAGE_FOURTH);
        int index = GUIDE_PAGE_FOURTH;
        playLottieAnim(startPositions[index], endPositions[index]);
    }

    private void toFifthGuide() {
        setReadyPageNumb(GUIDE_PAGE_FIFTH);
        int index = GUIDE_PAGE_FIFTH;
        playLottieAnim(startPositions[index], endPositions[index]);
    }

    private void toSixthGuide() {
        setReadyPageNumb(GUIDE_PAGE_SIXTH);
        int index = GUIDE_PAGE_SIXTH;
        playLottieAnim(startPositions[index], endPositions[index]);
        // The host's content is revealed as the last slice starts, while removal of the fragment
        // waits for that slice's end callback.
        showHomeContent();
    }

    /**
     * Limits playback to the given progress range and plays it from its start. The end of the
     * range is stored so the end callback can make it the current position.
     */
    private void playLottieAnim(float startPosition, float endPosition) {
        lavGuide.setMinProgress(startPosition);
        lavGuide.setMaxProgress(endPosition);
        lavGuide.playAnimation();
        setReadyPosition(endPosition);
    }

    public void setCurrentPageNumb(int pageNumb) {
        currentPageNumb = pageNumb;
    }

    public int getCurrentPageNumb() {
        return currentPageNumb;
    }

    public void setCurrentPosition(float position) {
        currentPosition = position;
    }

    public float getCurrentPosition() {
        return currentPosition;
    }

    public void setReadyPageNumb(int pageNumb) {
        readyPageNumb = pageNumb;
    }

    public void setReadyPosition(float position) {
        readyPosition = position;
    }

}
