/*
 * Plays a six-page feature guide as segments of one Lottie animation. Each page has its own
 * progress range, and a page change first records the target page in readyPageNumb, then plays
 * that range. The animator's end callback copies the target into currentPageNumb. While the two
 * differ a transition is running, and all further input is ignored. Taps advance from the first
 * and fifth pages; upward swipes advance from the second through fourth pages. Reaching the sixth
 * page opens the play screen and closes this activity.
 */
package com.talderex.radio.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.talderex.radio.R;
import com.talderex.radio.utils.AngleUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.UIUtils;

public class FeatureGuideActivity extends BaseActivity {

    /**
     * The page constants double as indexes into startPositions and endPositions.
     */
    private final int GUIDE_PAGE_FIRST = 0;
    private final int GUIDE_PAGE_SECOND = 1;
    private final int GUIDE_PAGE_THIRD = 2;
    private final int GUIDE_PAGE_FOURTH = 3;
    private final int GUIDE_PAGE_FIFTH = 4;
    private final int GUIDE_PAGE_SIXTH = 5;
    /**
     * currentPageNumb is the page on screen, and readyPageNumb is the page an animation is heading
     * to; they differ only while a transition plays.
     */
    private int currentPageNumb = 0;
    private int readyPageNumb = 0;
    //获取动画的startProgress
    private float[] startPositions = new float[]{0, 0, 0.150f, 0.319f, 0.573f, 0.775f};
    //获取动画的endProgress
    private float[] endPositions = new float[]{0, 0.150f, 0.319f, 0.573f, 0.775f, 1};
    //当前页对应的消失位置，也即下一页的出现位置
    private float currentPosition = 0;
    //在准备跳转页动画执行完后将值赋值给currentPosition
    private float readyPosition = 0;

    private LottieAnimationView lavGuide;
    private float lastX;
    private float lastY;
    /**
     * Minimum upward travel in touch pixels before a vertical swipe counts as a page turn.
     */
    private final float distanceSill = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feature_guide);

        initView();
        initData();
    }

    private void initData() {
    }

    private void initView() {
        lavGuide = findViewById(R.id.lav_guide);
        lavGuide.setOnClickListener(v -> lavOnclick());
        lavGuide.setOnTouchListener((v, ev) -> lavTouch(v, ev));
        // The page change is committed only when the segment finishes, so isReadyPlayAnim stays
        // false for the whole animation.
        lavGuide.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setCurrentPageNumb(readyPageNumb);
                setCurrentPosition(readyPosition);
                // The sixth segment ends at progress 1, the end of the animation, so finishing it
                // leaves the guide.
                if (getCurrentPageNumb() == GUIDE_PAGE_SIXTH){
                    toHome();
                }
            }
        });
    }

    /**
     * Records the finger position on ACTION_DOWN and compares it on ACTION_UP. For example, a down
     * at y=400 and an up at y=320 gives distanceY=-80, which passes the 50 px threshold if
     * AngleUtils also judges the move vertical.
     */
    private boolean lavTouch(View v, MotionEvent ev) {
        boolean b = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                LogUtils.d("vpOnTouch===>ACTION_DOWN");
                break;
            case MotionEvent.ACTION_UP:
                LogUtils.d("vpOnTouch===>ACTION_UP");
                float distanceX = ev.getX() - lastX;
                float distanceY = ev.getY() - lastY;
                // A vertical move counts when distanceY is below -distanceSill (50 px upward).
                // Negative values are upward moves.
                if (AngleUtils.isVerticalSlide(AngleUtils.getAngle(distanceX, distanceY))) {
                    //上滑
                    if (distanceY < -distanceSill) {
                        // During a transition the event is left unconsumed, and performClick below
                        // is skipped as well.
                        if (!isReadyPlayAnim())
                            return false;
                        // Only the second, third and fourth pages advance by swipe; the others are
                        // handled by lavOnclick.
                        switch (currentPageNumb) {
                            case GUIDE_PAGE_FIRST:
                                break;
                            //当前页在第二页 则跳转第三页
                            case GUIDE_PAGE_SECOND:
                                toThirdGuide();
                                b = true;
                                break;
                            case GUIDE_PAGE_THIRD:
                                toFourthGuide();
                                b = true;
                                break;
                            case GUIDE_PAGE_FOURTH:
                                toFifthGuide();
                                b = true;
                                break;
                            case GUIDE_PAGE_FIFTH:
                                break;
                            case GUIDE_PAGE_SIXTH:
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Every ACTION_UP that gets this far also runs the click listener. After a swipe
                // has started a transition, readyPageNumb already differs, so lavOnclick does
                // nothing.
                v.performClick();
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.d("vpOnTouch===>ACTION_MOVE");
                break;
            default:
                break;
        }
        // Returning true after a page turn consumes the event, so the view's own touch handling
        // does not run for it.
        return b;
    }

    /**
     * A tap advances from page 0 to page 1, or from page 4 to page 5. Taps on other pages, or taps
     * during a transition, have no effect.
     */
    private void lavOnclick() {
        if (!isReadyPlayAnim())
            return;
        switch (getCurrentPageNumb()) {
            case GUIDE_PAGE_FIRST:
                toSecondGuide();
                break;
            case GUIDE_PAGE_SECOND:
                break;
            case GUIDE_PAGE_THIRD:
                break;
            case GUIDE_PAGE_FOURTH:
                break;
            case GUIDE_PAGE_FIFTH:
                toSixthGuide();
                break;
            case GUIDE_PAGE_SIXTH:
                break;
            default:
                break;
        }
    }

    /**
     * Ready means no segment is playing: the target page equals the shown page.
     */
    private boolean isReadyPlayAnim(){
        if (currentPageNumb != readyPageNumb){
            return false;
        }
        return true;
    }

    private void toHome(){
        // Passes null as the extra argument to UIUtils.startPlayActivity, then finishes, so the
        // guide is not left on the back stack.
        UIUtils.startPlayActivity(this, null);
        finish();
    }
    //前往第一页
    private void toFirstGuide(){
        setReadyPageNumb(GUIDE_PAGE_FIRST);
        // Page 0 has start and end both at 0, so this range is empty.
        playLottieAnim(startPositions[GUIDE_PAGE_FIRST], endPositions[GUIDE_PAGE_FIRST]);
    }
    //前往第二页
    private void toSecondGuide(){
        setReadyPageNumb(GUIDE_PAGE_SECOND);
        playLottieAnim(startPositions[GUIDE_PAGE_SECOND], endPositions[GUIDE_PAGE_SECOND]);
    }
    //前往第三页
    private void toThirdGuide(){
        setReadyPageNumb(GUIDE_PAGE_THIRD);
        playLottieAnim(startPositions[GUIDE_PAGE_THIRD], endPositions[GUIDE_PAGE_THIRD]);
    }
    //前往第四页
    private void toFourthGuide(){
        setReadyPageNumb(GUIDE_PAGE_FOURTH);
        playLottieAnim(startPositions[GUIDE_PAGE_FOURTH], endPositions[GUIDE_PAGE_FOURTH]);
    }
    //前往第五页
    private void toFifthGuide(){
        setReadyPageNumb(GUIDE_PAGE_FIFTH);
        playLottieAnim(startPositions[GUIDE_PAGE_FIFTH], endPositions[GUIDE_PAGE_FIFTH]);
    }
    //前往第六页
    private void toSixthGuide(){
        setReadyPageNumb(GUIDE_PAGE_SIXTH);
        playLottieAnim(startPositions[GUIDE_PAGE_SIXTH], endPositions[GUIDE_PAGE_SIXTH]);

    }

    /**
     * Limits playback to one segment and plays it. For example, going to the third page plays
     * progress 0.150 to 0.319 and stores 0.319 as readyPosition.
     */
    private void playLottieAnim(float startProgress, float endProgress){
        lavGuide.setMinProgress(startProgress);
        lavGuide.setMaxProgress(endProgress);
        lavGuide.playAnimation();
        // readyPosition reaches currentPosition only in onAnimationEnd.
        setReadyPosition(endProgress);
    }

    public void setCurrentPageNumb(int currentPageNumb) {
        this.currentPageNumb = currentPageNumb;
    }

    public int getCurrentPageNumb() {
        return currentPageNumb;
    }

    public void setCurrentPosition(float currentPosition) {
        this.currentPosition = currentPosition;
    }

    public float getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Must be called before playLottieAnim so that isReadyPlayAnim turns false as soon as the
     * segment starts.
     */
    public void setReadyPageNumb(int needPageNumb) {
        this.readyPageNumb = needPageNumb;
    }

    public void setReadyPosition(float needPosition) {
        this.readyPosition = needPosition;
    }
}
