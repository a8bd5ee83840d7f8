/*
 * Draws scrolling song lyrics in a ScrollView whose single child, LyricContentView, paints the
 * primary lyric and an optional second lyric line by line, and highlights the line that matches
 * the renderer's current time. When the current line changes, the child runs a timed line-feed
 * animation: prepareLineAnimation captures start and end positions, each onDraw calls
 * applyAnimationFrame to interpolate text size, alpha, scale and line tops, and finishAnimation
 * ends it once animationDuration has passed. The outer view scrolls the current line into place
 * through its own Scroller and computeScroll. It skips that scrolling while userTouching is set,
 * until delayed handler messages clear it. Public setters move changes onto the main thread before
 * forwarding them to the child.
 */
package com.bribetro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.OverScroller;
import android.widget.ScrollView;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorUpdateListener;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.bribetro.ui.base.BaseLyricView;
import com.bribetro.ui.base.LyricPaint;
import com.bribetro.ui.base.LyricSegment;

import com.tencent.blackkey.common.reflect.MethodInvoker;

import lyric.engine.R;
import lyric.engine.data.LyricBuildConfig;
import lyric.engine.data.LyricData;
import lyric.engine.data.LyricLine;
import lyric.engine.qrc.QrcLine;
import lyric.engine.util.Logger;
import lyric.engine.util.MvUrlConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class LineFeedAnimationLyricView extends ScrollView implements LyricViewCallback {
    // 含有这些前缀的歌词行不做换行动画
    private static final CopyOnWriteArrayList<String> writerPrefixes = new CopyOnWriteArrayList<>();

    static {
        writerPrefixes.add("词:");
        writerPrefixes.add("曲:");
        writerPrefixes.add("编曲:");
        writerPrefixes.add("ci:");
        writerPrefixes.add("qu:");
        writerPrefixes.add("Written by:");
        writerPrefixes.add("词：");
        writerPrefixes.add("曲：");
        writerPrefixes.add("编曲：");
        writerPrefixes.add("ci：");
        writerPrefixes.add("qu：");
        writerPrefixes.add("Written by：");
        writerPrefixes.add("OP：");
        writerPrefixes.add("SP：");
        writerPrefixes.add("录音：");
        writerPrefixes.add("和声：");
        writerPrefixes.add("曲绘：");
        writerPrefixes.add("美工：");
        writerPrefixes.add("出品人：");
        writerPrefixes.add("母带后期处理录音室：");
        writerPrefixes.add("制作人：");
    }

    private final Handler handler;
    /**
     * Drives programmatic scrolling only. animateScrollTo starts it, and computeScroll reads its
     * current Y each frame and applies it with smoothScrollTo. Its final Y also records where the
     * last requested scroll ends. It is separate from ScrollView's own fling scroller, which
     * isScrollerRunning inspects.
     */
    protected Scroller scroller;
    protected LyricContentView contentView;
    /**
     * Default line-feed duration in milliseconds; animationDuration starts from it, and the
     * animations and the duration threshold in onDraw read animationDuration.
     */
    private int defaultAnimationDuration;
    protected boolean scrollable;
    /**
     * Set by a touch down or move and cleared only by handler messages 17 or 18. While it is set,
     * computeScroll stops applying the Scroller, and scrollToLine and animateScrollTo do nothing.
     */
    protected boolean userTouching;
    /**
     * Last position a programmatic scroll aimed at; message 18 scrolls back to it after the user
     * has dragged the lyrics away while playback is paused.
     */
    private int targetScrollY;
    private Interpolator scrollInterpolator;
    private long animationDuration;
    /**
     * Read by findLineAtY in onDraw. While it holds its initial Float.MAX_VALUE, the range check
     * there returns -1, so no line gets the touch colour.
     */
    private float lastTouchY;
    private ArrayList<ScrollListener> scrollListeners;

    public LineFeedAnimationLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.defaultAnimationDuration = 420;
        this.scrollable = true;
        this.userTouching = false;
        this.targetScrollY = 0;
        // Same curve as the content view's default line interpolator, so the scroll and the line
        // growth follow the same easing over the same duration.
        this.scrollInterpolator = PathInterpolatorCompat.create(0.3f, 0.98f, 1.0f, 1.0f);
        this.animationDuration = this.defaultAnimationDuration;
        this.lastTouchY = Float.MAX_VALUE;
        this.scrollListeners = new ArrayList<>();
        // 17: 结束触摸状态; 18: 触摸结束后滚回当前歌词位置
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Message 18 checks paused again when it is delivered, since playback may have
                // resumed during the 3000 ms delay. Only if still paused does it animate back to
                // targetScrollY with zero tolerance and tell listeners the scroll is idle.
                switch (message.what) {
                    case 18:
                        LineFeedAnimationLyricView.this.userTouching = false;
                        if (LineFeedAnimationLyricView.this.contentView != null && LineFeedAnimationLyricView.this.contentView.isPaused()) {
                            LineFeedAnimationLyricView.this.animateScrollTo(LineFeedAnimationLyricView.this.targetScrollY, 0);

                            for (ScrollListener listener : LineFeedAnimationLyricView.this.scrollListeners) {
                                listener.onScrollIdle();
                            }

                            return;
                        }

                        return;
                    // Message 17 only clears the touch flag and falls through to the empty
                    // default; later draws of the content view can then scroll to the current line
                    // again.
                    case 17:
                        LineFeedAnimationLyricView.this.userTouching = false;
                    default:
                }
            }
        };

        this.initView(context, attrs);
    }

    @Override
    public void computeScroll() {
        // Skips a Scroller with zero duration. computeScrollOffset returns false once the scroll
        // has finished, so each frame applies one step and posts another invalidate until the end
        // or until a touch sets userTouching.
        if (this.scroller.getDuration() > 0 && this.scroller.computeScrollOffset() && !this.userTouching) {
            this.smoothScrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            this.postInvalidate();
        }

        super.computeScroll();
    }

    /**
     * These two wrappers give the inner view the outer view's height and scroll position;
     * measureContentHeight, onDraw, findLineAtY and prepareLineAnimation read them.
     */
    protected int getOutMeasuredHeight() {
        return this.getMeasuredHeight();
    }

    protected int getOutScrollY() {
        return this.getScrollY();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height comes from the content view's getLineHeight. When that is positive the ScrollView
        // is measured at exactly that height; otherwise the parent's spec is passed on unchanged.
        int measuredHeight = this.contentView.getLineHeight();
        if (measuredHeight > 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Listeners hear about every over-scroll step before the framework handles it.
        for (ScrollListener listener : this.scrollListeners) {
            listener.onOverScrolledUpdate();
        }

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scrolling disabled the event is not consumed and no touch state changes.
        if (!this.scrollable) {
            return false;
        } else {
            // 0 down, 1 up, 2 move, 3 cancel. Lifting the finger clears userTouching after a delay,
            // through message 18 for word lyrics when paused, otherwise message 17.
            switch (event.getAction()) {
                case 0:
                    // Pending release messages are removed so a timer from an earlier lift cannot
                    // end this new touch.
                    this.userTouching = true;
                    this.handler.removeMessages(17);
                    this.handler.removeMessages(18);
                    break;
                case 1:
                case 3:
                    this.handler.removeMessages(17);
                    this.handler.removeMessages(18);
                    // Release picks message 18 only for word lyrics that are paused, so the view
                    // later returns to targetScrollY; otherwise message 17 just ends the touch
                    // state. Example: finger up on a paused word lyric at time T, and at T+3000 ms
                    // the view animates back if still paused.
                    if (this.contentView != null && this.contentView.isWordLyric() && this.contentView.isPaused()) {
                        this.handler.sendEmptyMessageDelayed(18, 3000L);
                    } else {
                        this.handler.sendEmptyMessageDelayed(17, 3000L);
                    }
                    break;
                case 2:
                    this.userTouching = true;
                    this.handler.removeMessages(17);
                    this.handler.removeMessages(18);
                    // Stopping the programmatic Scroller during a drag keeps computeScroll from
                    // pulling the view against the finger.
                    this.stopScroller();
                    return super.onTouchEvent(event);
                default:
                    this.stopScroller();
                    return super.onTouchEvent(event);
            }

            // Down, up and cancel also stop the programmatic Scroller before the framework handles
            // the event.
            this.stopScroller();
            return super.onTouchEvent(event);
        }
    }

    /**
     * This setter and the similar ones below post to the view's queue when called off the main
     * looper, so the content view is changed only on the UI thread; on the main thread they apply
     * at once. Posted changes run after whatever is already queued.
     */
    public void setBottomMargin(final int bottomMargin) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.post(new Runnable() {
                public void run() {
                    LineFeedAnimationLyricView.this.contentView.setBottomMargin(bottomMargin);
                }
            });
        } else {
            this.contentView.setBottomMargin(bottomMargin);
        }

    }

    public void setColor(final int color) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.post(new Runnable() {
                public void run() {
                    LineFeedAnimationLyricView.this.contentView.setColor(color);
                }
            });
        } else {
            this.contentView.setColor(color);
        }

    }

    public void setHColor(final int HColor) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.post(new Runnable() {
                public void run() {
                    LineFeedAnimationLyricView.this.contentView.setHColor(HColor);
                }
            });
        } else {
            this.contentView.setHColor(HColor);
        }

    }

    public void setHTextSize(final float textSize) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.post(new Runnable() {
                public void run() {
                    LineFeedAnimationLyricView.this.contentView.setHTextSize(textSize);
                }
            });
        } else {
            this.contentView.setHTextSize(textSize);
        }

    }

    public void setHorizontalGravity(final int horizontalGravity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.post(new Runnable() {
                public void run() {
                    LineFeedAnimationLyricView.this.contentView.setHorizontalGravity(horizontalGravity);
                }
            });
        } else {
            this.contentView.setHorizontalGravity(horizontalGravity);
        }

    }

    /**
     * Ignored until the content view exists; the content view also ignores a null interpolator.
     */
    public void setLFAnimationInterpolator(Interpolator interpolator) {
        if (this.contentView != null) {
            this.contentView.setLFAnimationInterpolator(interpolator);
        }

    }

    public void setLFAnimationScrollInterpolator(Interpolator interpolator) {
        if (interpolator != null) {
            this.scrollInterpolator = interpolator;
            // A new Scroller replaces the old one, so any running programmatic scroll is dropped
            // and the new final Y starts at 0. animateScrollTo resyncs that final Y to the real
            // scroll position before it starts the next scroll.
            this.scroller = new Scroller(this.getContext(), this.scrollInterpolator);
        }
    }

    /**
     * Zero or negative values are ignored. The value sets the scroll animation length and the
     * line-feed animation length, and it raises the minimum line duration that onDraw needs before
     * animating a line, which is max(animationDuration, 670).
     */
    public void setLineFeedAnimationDuration(long animationDuration) {
        if (animationDuration > 0L) {
            this.animationDuration = animationDuration;
        }

    }

    /**
     * Any mode above 0 turns line-feed animation on; mode 1 also draws the two lines in transition
     * from cached bitmaps.
     */
    public void setLineFeedAnimationMode(int animationMode) {
        if (this.contentView != null) {
            this.contentView.setLineFeedAnimationMode(animationMode);
        }

    }

    /**
     * The content view keeps this array: element 0 is the primary lyric, and the element at
     * secondLyricIndex, 1 by default, is the second lyric.
     */
    public void setLyric(final LyricData... lyric) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.post(new Runnable() {
                public void run() {
                    LineFeedAnimationLyricView.this.contentView.setLyric(lyric);
                }
            });
        } else {
            this.contentView.setLyric(lyric);
        }

    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Always posted, even on the main thread. scheduleRefresh queues message 17, which clears the
     * touch state so the forced scroll the content view requests is not blocked by userTouching.
     */
    public void setSecondLyricIndex(final int secondLyricIndex) {
        this.post(new Runnable() {
            public void run() {
                LineFeedAnimationLyricView.this.scheduleRefresh();
                LineFeedAnimationLyricView.this.contentView.setSecondLyricIndex(secondLyricIndex);
            }
        });
    }

    public void setSentenceMargin(final int sentenceMargin) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.post(new Runnable() {
                public void run() {
                    LineFeedAnimationLyricView.this.contentView.setSentenceMargin(sentenceMargin);
                }
            });
        } else {
            this.contentView.setSentenceMargin(sentenceMargin);
        }

    }

    public void setTRColor(final int TRColor) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.post(new Runnable() {
                public void run() {
                    LineFeedAnimationLyricView.this.contentView.setTRColor(TRColor);
                }
            });
        } else {
            this.contentView.setTRColor(TRColor);
        }

    }

    public void setTextSize(final float textSize) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.post(new Runnable() {
                public void run() {
                    LineFeedAnimationLyricView.this.contentView.setTextSize(textSize);
                }
            });
        } else {
            this.contentView.setTextSize(textSize);
        }

    }

    public void setTopMargin(final int topMargin) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.post(new Runnable() {
                public void run() {
                    LineFeedAnimationLyricView.this.contentView.setTopMargin(topMargin);
                }
            });
        } else {
            this.contentView.setTopMargin(topMargin);
        }

    }

    public void setTrMargin(final int translationMargin) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.post(new Runnable() {
                public void run() {
                    LineFeedAnimationLyricView.this.contentView.setTrMargin(translationMargin);
                }
            });
        } else {
            this.contentView.setTrMargin(translationMargin);
        }

    }

    public void setTrTextSize(final float trTextSize) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.post(new Runnable() {
                public void run() {
                    LineFeedAnimationLyricView.this.contentView.setTrTextSize(trTextSize);
                }
            });
        } else {
            this.contentView.setTrTextSize(trTextSize);
        }

    }

    public void setTypeFace(final Typeface typeFace) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.post(new Runnable() {
                public void run() {
                    LineFeedAnimationLyricView.this.contentView.setTypeFace(typeFace);
                }
            });
        } else {
            this.contentView.setTypeFace(typeFace);
        }

    }

    public void setVerticalGravity(final int verticalGravity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.post(new Runnable() {
                public void run() {
                    LineFeedAnimationLyricView.this.contentView.setVerticalGravity(verticalGravity);
                }
            });
        } else {
            this.contentView.setVerticalGravity(verticalGravity);
        }

    }

    public void setWrapBySmallTextSize(boolean enable) {
        if (this.contentView != null) {
            this.contentView.setWrapBySmallTextSize(enable);
        }

    }

    /**
     * Runs from the constructor after the fields are set, so the Scroller gets scrollInterpolator.
     * The content view fills the ScrollView: -1 is MATCH_PARENT for both sizes, and gravity 1 is
     * Gravity.CENTER_HORIZONTAL.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.scroller = new Scroller(context, this.scrollInterpolator);
        if (attrs != null) {
            this.contentView = new LyricContentView(context, attrs);
        } else {
            this.contentView = new LyricContentView(context);
        }

        LayoutParams params = new LayoutParams(-1, -1, 1);
        this.addView(this.contentView, params);
    }

    // 通过反射读取 ScrollView 内部的 mScroller, 判断惯性滚动是否仍在进行
    public boolean isScrollerRunning() {
        boolean isScrollerRunning = false;

        try {
            // Any reflection failure, such as a missing field, is logged and the method reports
            // false, so callers treat the fling as finished.
            Field mScroller = ScrollView.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            OverScroller scroller = (OverScroller) mScroller.get(this);
            isScrollerRunning = !(Boolean) MethodInvoker.invoke(OverScroller.class
                    .getMethod("isFinished", new Class[0]), scroller);
        } catch (Exception e) {
            Logger.e("LineFeedAnimationLyricView", e);
        }

        return isScrollerRunning;
    }

    protected void stopScroller() {
        try {
            // Only an unfinished scroller is forced to stop; any exception is logged and ignored.
            if (this.scroller != null && !this.scroller.isFinished()) {
                this.scroller.forceFinished(true);
            }
        } catch (Exception e) {
            Logger.e("LineFeedAnimationLyricView", e);
        }

    }

    /**
     * Jumps without animation. It is skipped while the user touches or a fling runs. It is also
     * skipped when the target equals the Scroller's final Y and the current scroll is within
     * tolerance of that final Y; with tolerance 0 this needs an exact match. Example: final Y 300
     * and scrollY 300 with lineOffset 300 does nothing, while scrollY 280 jumps to 300.
     */
    protected void scrollToLine(int lineOffset, int tollerance) {
        if (!this.userTouching && !this.isScrollerRunning()) {
            int deltaY = lineOffset - this.scroller.getFinalY();
            int delta = Math.abs(this.getScrollY() - this.scroller.getFinalY());
            if (deltaY == 0 && (delta <= 0 || delta < tollerance)) {
                return;
            }

            // Recording the jump target as the final Y lets later calls compare new targets
            // against this position.
            this.scroller.setFinalY(lineOffset);
            this.stopScroller();
            this.scrollTo(this.getScrollX(), lineOffset);
            this.targetScrollY = lineOffset;
            this.invalidate();
        }

    }

    /**
     * Uses the same skip rules as scrollToLine. Before starting, the Scroller's final Y is reset
     * to the real scroll position, so the animation begins where the view is. Example: scrollY
     * 120, target 300 and duration 420 start a scroll from 120 by 180 over 420 ms, which
     * computeScroll then applies frame by frame.
     */
    protected void animateScrollTo(int scrollTo, int tollerance) {
        if (!this.userTouching && !this.isScrollerRunning()) {
            int deltaY = scrollTo - this.scroller.getFinalY();
            int delta = Math.abs(this.getScrollY() - this.scroller.getFinalY());
            if (deltaY == 0 && (delta <= 0 || delta < tollerance)) {
                return;
            }

            this.stopScroller();
            if (this.getScrollY() != this.scroller.getFinalY()) {
                this.scroller.setFinalY(this.getScrollY());
            }

            int scrollDelta = scrollTo - this.scroller.getFinalY();
            this.scroller.startScroll(this.scroller.getFinalX(), this.scroller.getFinalY(), 0, scrollDelta, (int) this.animationDuration);
            this.targetScrollY = scrollTo;
            this.invalidate();
        }

    }

    /**
     * Removing first keeps at most one message 17 queued.
     */
    public void scheduleRefresh() {
        this.handler.removeMessages(17);
        this.handler.sendEmptyMessage(17);
    }

    /**
     * onScrollIdle fires only when message 18 returns a paused view to targetScrollY;
     * onOverScrolledUpdate fires on every over-scroll.
     */
    public interface ScrollListener {
        void onScrollIdle();

        void onOverScrolledUpdate();
    }

    /**
     * Inner view that lays out and paints the lyric lines. It uses paints, margins and the
     * renderer inherited from BaseLyricView, and it calls the outer view for its height, its
     * scroll position and scrolling.
     */
    protected class LyricContentView extends BaseLyricView {
        private int trMargin;
        /**
         * Computed by measureContentHeight during onMeasure; prepareLineAnimation compares it with
         * the scroll position to decide whether to remeasure.
         */
        private int contentHeight;
        private int viewWidth;
        /**
         * Index of the highlighted line, recomputed on each draw; -1 before the first draw.
         */
        private int currentLineIndex;
        /**
         * Line index from the previous draw. A difference from currentLineIndex starts a
         * transition, and setLyric resets it to -1 to force one.
         */
        private int lastLineIndex;
        /**
         * Line that shrinks back during the animation; -1 when the previous line was not drawn
         * highlighted.
         */
        private int pendingLineIndex;
        private LyricData primaryLyric;
        private LyricData secondaryLyric;
        private LyricData[] lyricArray;
        /**
         * Top of each drawn primary line in content coordinates, rebuilt on every draw and read by
         * findLineAtY.
         */
        private final CopyOnWriteArrayList<Integer> lineOffsets;
        private int animationMode;
        private boolean animationEnabled;
        private boolean wrapSmallText;
        private Interpolator lineInterpolator;
        /**
         * Copies of the base paints whose size and colour change on each animation frame:
         * activeTextPaint grows from normal to highlight, and inactiveTextPaint shrinks the other
         * way.
         */
        private LyricPaint inactiveTextPaint;
        private LyricPaint activeTextPaint;
        private LyricPaint activeTrPaint;
        private LyricPaint activeSecondPaint;
        private LyricPaint trPaint;
        private LyricPaint activeTrHighlightPaint;
        private LyricPaint secondLyricHighlightPaint;
        private boolean currentLineHighlighted;
        /**
         * Each array is a {top, height} pair from buildLineBounds. The current arrays hold where
         * the animation starts and the target arrays where it ends, for the new line and for the
         * line after it.
         */
        private int[] currentLineBounds;
        private int[] targetLineBounds;
        private int[] currentTrBounds;
        private int[] targetTrBounds;
        /**
         * Set by prepareLineAnimation when layoutLine returns non-zero for the previous or the new
         * line. Either flag pushes the next line's start top below the new line's start bounds.
         */
        private boolean hasOverflowPrev;
        private boolean hasOverflowCurrent;
        /**
         * Interpolated tops of the new line and the line after it; applyAnimationFrame writes them
         * and onDraw reads them while animating.
         */
        private int activeLineTop;
        private int nextLineTop;
        /**
         * One bitmap per segment, filled only in animation mode 1; entries are null when creating
         * a bitmap fails.
         */
        private ArrayList<Bitmap> activeLineBitmaps;
        private ArrayList<Bitmap> previousLineBitmaps;
        private Paint activeStrokePaint;
        private Paint previousStrokePaint;
        private int contentTop;
        private int bottomMargin;
        /**
         * Playback time used by the last draw; reused while paused so the highlight does not move.
         */
        private AtomicLong lastDrawTime;
        private AtomicBoolean paused;
        /**
         * Which element of lyricArray is the second lyric; starts at 1.
         */
        private AtomicInteger secondLyricIndex;
        private ViewPropertyAnimatorCompat lineAnimator;
        // 下一次绘制时直接滚动到目标位置, 不使用滚动动画
        private boolean forceScroll;
        // 下一次换行动画的起始时间提前一个 animationDuration
        private boolean pendingScrollBack;
        /**
         * endTextSize / startTextSize and its inverse, used to scale bitmaps that were drawn with
         * full highlight-size paints.
         */
        private float sizeRatio;
        private float inverseSizeRatio;
        private float activeScale;
        private float previousScale;
        /**
         * Per-view copy of the static prefix list.
         */
        private final CopyOnWriteArrayList<String> writerPrefixCopy;
        /**
         * Uptime in ms when the current animation started; prepareLineAnimation may move it back
         * by one duration.
         */
        private long animationStartTime;
        private boolean animating;
        /**
         * Start and end alpha and text size that applyAnimationFrame interpolates between;
         * updatePaints sets them.
         */
        private float startColor;
        private float endColor;
        private float startTrColor;
        private float endTrColor;
        private float startTextSize;
        private float endTextSize;

        /**
         * Both constructors set the same defaults. initState must run last because it reads
         * sentenceMargin and the base paints and builds the paint copies.
         */
        public LyricContentView(Context context) {
            super(context);
            this.viewWidth = 0;
            this.currentLineIndex = -1;
            this.lineOffsets = new CopyOnWriteArrayList<>();
            this.animationMode = 1;
            this.animationEnabled = this.animationMode > 0;
            this.wrapSmallText = true;
            this.lineInterpolator = PathInterpolatorCompat.create(0.3f, 0.98f, 1.0f, 1.0f);
            this.animationStartTime = 0L;
            this.animating = false;
            this.startColor = 0.0F;
            this.endColor = 0.0F;
            this.startTrColor = 0.0F;
            this.endTrColor = 0.0F;
            this.startTextSize = 0.0F;
            this.endTextSize = 0.0F;
            this.lastLineIndex = -1;
            this.pendingLineIndex = -1;
            this.currentLineHighlighted = false;
            this.currentLineBounds = null;
            this.targetLineBounds = null;
            this.currentTrBounds = null;
            this.targetTrBounds = null;
            this.hasOverflowPrev = false;
            this.hasOverflowCurrent = false;
            this.activeLineTop = 0;
            this.nextLineTop = 0;
            this.activeLineBitmaps = new ArrayList<>();
            this.previousLineBitmaps = new ArrayList<>();
            this.activeStrokePaint = new Paint();
            this.previousStrokePaint = new Paint();
            this.contentTop = 0;
            this.bottomMargin = 0;
            this.lastDrawTime = new AtomicLong(0L);
            this.paused = new AtomicBoolean(false);
            this.secondLyricIndex = new AtomicInteger(1);
            this.lineAnimator = ViewCompat.animate(this);
            this.forceScroll = false;
            this.pendingScrollBack = false;
            this.sizeRatio = 1.0F;
            this.inverseSizeRatio = 1.0F;
            this.activeScale = 1.0F;
            this.previousScale = 1.0F;
            this.writerPrefixCopy = new CopyOnWriteArrayList<>(writerPrefixes);
            this.setId(R.id.inner_lyric_view);
            this.contentHeight = 0;
            this.initState();
        }

        public LyricContentView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.viewWidth = 0;
            this.currentLineIndex = -1;
            this.lineOffsets = new CopyOnWriteArrayList<>();
            this.animationMode = 1;
            this.animationEnabled = this.animationMode > 0;
            this.wrapSmallText = true;
            this.lineInterpolator = PathInterpolatorCompat.create(0.3f, 0.98f, 1.0f, 1.0f);
            this.animationStartTime = 0L;
            this.animating = false;
            this.startColor = 0.0F;
            this.endColor = 0.0F;
            this.startTrColor = 0.0F;
            this.endTrColor = 0.0F;
            this.startTextSize = 0.0F;
            this.endTextSize = 0.0F;
            this.lastLineIndex = -1;
            this.pendingLineIndex = -1;
            this.currentLineHighlighted = false;
            this.currentLineBounds = null;
            this.targetLineBounds = null;
            this.currentTrBounds = null;
            this.targetTrBounds = null;
            this.hasOverflowPrev = false;
            this.hasOverflowCurrent = false;
            this.activeLineTop = 0;
            this.nextLineTop = 0;
            this.activeLineBitmaps = new ArrayList<>();
            this.previousLineBitmaps = new ArrayList<>();
            this.activeStrokePaint = new Paint();
            this.previousStrokePaint = new Paint();
            this.contentTop = 0;
            this.bottomMargin = 0;
            this.lastDrawTime = new AtomicLong(0L);
            this.paused = new AtomicBoolean(false);
            this.secondLyricIndex = new AtomicInteger(1);
            this.lineAnimator = ViewCompat.animate(this);
            this.forceScroll = false;
            this.pendingScrollBack = false;
            this.sizeRatio = 1.0F;
            this.inverseSizeRatio = 1.0F;
            this.activeScale = 1.0F;
            this.previousScale = 1.0F;
            this.writerPrefixCopy = new CopyOnWriteArrayList<>(writerPrefixes);
            this.setId(R.id.inner_lyric_view);
            this.contentHeight = 0;
            this.initState();
        }

        /**
         * Adds up line heights in the same order onDraw lays them out. Example: contentTop 20 and
         * two plain lines of one 40 px segment each, sentenceMargin 30 and no second lyric give 20
         * + 40 + 30 + 40 = 130. With an outer height of 600 and bottomMargin 50, the result is 130
         * + max(300, 50) = 430.
         */
        private int measureContentHeight() {
            int endY = 0;
            if (LyricData.isAvailable(this.primaryLyric)) {
                List leftLines = new ArrayList<>(this.primaryLyric.lines);
                List rightLines = new ArrayList<>();
                if (LyricData.isAvailable(this.secondaryLyric)) {
                    rightLines = new ArrayList<>(this.secondaryLyric.lines);
                }

                int offsetY = this.contentTop;

                for (int lineIndex = 0; lineIndex < leftLines.size(); ++lineIndex) {
                    if (lineIndex != 0) {
                        offsetY += this.sentenceMargin;
                    }

                    LyricLine line = (LyricLine) leftLines.get(lineIndex);
                    QrcLine qrcLine = null;
                    // Type 40 lines are QrcLine. Their height is getLineWidth() times a row
                    // height, and alignment chooses the paint and whether a sentence margin is
                    // added. Example: alignment 1, getLineWidth() 2, line height 40, trMargin 8
                    // and sentenceMargin 30 give 2 × 48 − 8 + 30 = 118.
                    if (this.primaryLyric.type == 40) {
                        qrcLine = (QrcLine) line;
                    }

                    if (qrcLine != null) {
                        if (qrcLine.alignment == 1) {
                            offsetY += qrcLine.getLineWidth() * (this.normalPaint.getLineHeight() + this.trMargin) - this.trMargin + this.sentenceMargin;
                        } else if (qrcLine.alignment == 2) {
                            offsetY += qrcLine.getLineWidth() * (this.translationPaint.getLineHeight() + this.trMargin);
                        } else {
                            offsetY += qrcLine.getLineWidth() * (this.translationPaint.getLineHeight() + this.trMargin) - this.trMargin + this.sentenceMargin;
                        }
                    } else {
                        ArrayList<LyricSegment> segments = line.getSegments();

                        for (int segmentIndex = 0; segmentIndex < segments.size(); ++segmentIndex) {
                            if (segmentIndex != 0) {
                                offsetY += this.lineMargin;
                            }

                            // Only the current line is measured with the highlight paint, so the
                            // result depends on currentLineIndex.
                            LyricPaint paint = lineIndex == this.currentLineIndex ? this.highlightPaint : this.normalPaint;
                            offsetY += paint.getLineHeight();
                        }
                    }

                    // Cover types, 30 and 40, add no second-lyric height, matching onDraw, which
                    // does not draw it for them.
                    if (lineIndex < rightLines.size() && !this.isCoverType()) {
                        ArrayList<LyricSegment> segments = ((LyricLine) rightLines.get(lineIndex)).getSegments();

                        for (int segmentIndex = 0; segmentIndex < segments.size(); ++segmentIndex) {
                            if (segmentIndex != 0) {
                                offsetY += this.lineMargin;
                            } else {
                                offsetY += this.translationMargin;
                            }

                            offsetY += this.translationPaint.getLineHeight();
                        }
                    }
                }

                // Space below the last line is half the outer height or bottomMargin, whichever is
                // larger.
                endY = (int) ((double) offsetY + Math.max(LineFeedAnimationLyricView.this.getOutMeasuredHeight() / 2.0, (double) this.bottomMargin));
            }

            return endY;
        }

        /**
         * Rebuilds every derived paint after a colour, size or typeface change. Example: normal
         * size 40 and highlight size 50 give sizeRatio 1.25 and inverseSizeRatio 0.8. The Tr
         * paints reuse endColor as their end alpha, so translation alpha moves toward the same
         * level as the main text.
         */
        private void updatePaints() {
            this.startColor = MvUrlConfig.alphaOf(this.normalPaint.getColor());
            this.endColor = MvUrlConfig.alphaOf(this.highlightPaint.getColor());
            this.startTextSize = this.normalPaint.getTextSize();
            this.endTextSize = this.highlightPaint.getTextSize();
            this.activeTextPaint = this.highlightPaint.copy();
            this.inactiveTextPaint = this.normalPaint.copy();
            // altPaint gets the normal colour with the highlight alpha, and activeTrPaint is
            // copied only after that change.
            this.altPaint.setColor(MvUrlConfig.withAlpha((int) this.endColor, this.normalPaint.getColor()));
            this.activeTrPaint = this.altPaint.copy();
            this.activeSecondPaint = this.emphasisPaint.copy();
            this.startTrColor = MvUrlConfig.alphaOf(this.translationPaint.getColor());
            this.endTrColor = this.endColor;
            this.trPaint = this.translationPaint.copy();
            this.trPaint.setColor(MvUrlConfig.withAlpha((int) this.endTrColor, this.translationPaint.getColor()));
            this.activeTrHighlightPaint = this.trPaint.copy();
            this.secondLyricHighlightPaint = this.trPaint.copy();
            this.sizeRatio = this.endTextSize / this.startTextSize;
            this.inverseSizeRatio = this.startTextSize / this.endTextSize;
            this.activeStrokePaint.setStyle(Paint.Style.STROKE);
            this.previousStrokePaint.setStyle(Paint.Style.STROKE);
        }

        private long getCurrentUpTimeMillis() {
            return SystemClock.uptimeMillis();
        }

        /**
         * Top and bottom margins take sentenceMargin only when it is positive. The renderer's
         * refresh is enabled only while line-feed animation is off.
         */
        private void initState() {
            if (this.sentenceMargin > 0) {
                this.contentTop = this.sentenceMargin;
                this.bottomMargin = this.sentenceMargin;
            }

            this.trMargin = this.translationMargin;
            this.updatePaints();
            if (this.renderer != null) {
                this.renderer.setRefreshEnabled(!this.animationEnabled);
            }
        }

        /**
         * The animator changes no view property; it acts as a timer whose update callbacks
         * invalidate each frame and whose end calls finishAnimation. cancelAnimation runs first so
         * only one timed run is active.
         */
        private void startHighlightAnimation() {
            this.cancelAnimation();
            this.lineAnimator.setDuration(LineFeedAnimationLyricView.this.animationDuration).setListener(new ViewPropertyAnimatorListener() {
                public void onAnimationCancel(View view) {
                    LyricContentView.this.invalidate();
                }

                public void onAnimationEnd(View view) {
                    LyricContentView.this.finishAnimation();
                    LyricContentView.this.invalidate();
                }

                public void onAnimationStart(View view) {
                }
            }).setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
                public void onAnimationUpdate(View view) {
                    LyricContentView.this.invalidate();
                }
            });
            this.lineAnimator.start();
        }

        /**
         * Order matters: startHighlightAnimation calls cancelAnimation, which pauses the renderer,
         * so the renderer is unpaused after it.
         */
        private void beginAnimation() {
            this.animationStartTime = this.getCurrentUpTimeMillis();
            this.animating = true;

            try {
                this.startHighlightAnimation();
                if (this.renderer != null) {
                    this.renderer.setPaused(false);
                }
            } catch (Exception e) {
                Logger.e(this.logTag, e);
            }

        }

        /**
         * Exceptions from cancel are only logged.
         */
        private void cancelAnimation() {
            if (this.renderer != null) {
                this.renderer.setPaused(true);
            }

            try {
                this.lineAnimator.cancel();
            } catch (Exception e) {
                Logger.e(this.logTag, e);
            }

        }

        /**
         * Clears animating before cancelling, so later draws take the normal layout path.
         */
        private void finishAnimation() {
            this.animating = false;
            this.cancelAnimation();
        }

        protected boolean isPaused() {
            return this.paused.get();
        }

        protected boolean isCoverType() {
            int type = 0;
            if (this.primaryLyric != null) {
                type = this.primaryLyric.type;
            }

            // Types 30 and 40 count as cover types; onDraw skips line animation, touch colour and
            // second-lyric lines for them.
            return 30 == type || 40 == type;
        }

        /**
         * Both flags last for one draw only, because onDraw clears them at its end.
         */
        public void requestScrollBack() {
            this.pendingScrollBack = true;
        }

        public void requestForceScroll() {
            this.forceScroll = true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Wall time at the start of the draw, used only for the debug log of draw duration
            // while animating.
            long currentTime = System.currentTimeMillis();
            super.onDraw(canvas);
            // Computed before lineOffsets is cleared, so it uses the line tops from the previous
            // draw.
            int touchedLine = this.findLineAtY(LineFeedAnimationLyricView.this.lastTouchY);
            this.lineOffsets.clear();
            if (LyricData.isAvailable(this.primaryLyric)) {
                long drawTime;
                // Time advances from the renderer only while paused is false. Otherwise the last
                // drawn time is reused, so the highlighted line stays where it was.
                if (!this.paused.get()) {
                    drawTime = this.renderer.getCurrentTime();
                } else {
                    drawTime = this.lastDrawTime.get();
                }

                this.lastDrawTime.set(drawTime);
                // findLineIndex gets the time relative to the lyric's startTime, plus the previous
                // index.
                this.currentLineIndex = this.findLineIndex(this.currentLineIndex, this.primaryLyric.lines, drawTime - this.primaryLyric.startTime);
                // A line animates only if its text contains none of the prefixes and it lasts at
                // least max(animationDuration, 670) ms. Example: with the default 420 ms, a 600 ms
                // line switches without animation, while a 700 ms line animates.
                boolean canAnimate = !this.containsWriterPrefix(this.primaryLyric.lines.get(this.currentLineIndex).text) && this.primaryLyric.lines.get(this.currentLineIndex).duration >= Math.max(LineFeedAnimationLyricView.this.animationDuration, 670L);
                if (this.animationEnabled && !this.isCoverType()) {
                    // Same line as last draw: a running animation keeps stepping until its elapsed
                    // uptime exceeds animationDuration, then finishes.
                    if (this.lastLineIndex == this.currentLineIndex) {
                        if (this.animating) {
                            long upTime = this.getCurrentUpTimeMillis();
                            if (upTime - this.animationStartTime > LineFeedAnimationLyricView.this.animationDuration) {
                                this.finishAnimation();
                            } else {
                                this.applyAnimationFrame(this.currentLineIndex, upTime);
                            }
                        }
                    } else {
                        // Line changed: any running animation stops, and a new one starts only if
                        // canAnimate allows it.
                        this.finishAnimation();
                        if (canAnimate) {
                            this.prepareLineAnimation(this.currentLineIndex);
                        }
                    }
                } else {
                    this.finishAnimation();
                }

                this.lastLineIndex = this.currentLineIndex;
                // needsWrap holds when wrapping by the smaller size is on, the highlight paint is
                // larger, and some segment of the current line is wider than the view at highlight
                // size.
                boolean needsWrap = this.wrapSmallText && this.highlightPaint.getTextSize() > this.normalPaint.getTextSize() && this.hasOverflowText(this.primaryLyric.lines.get(this.currentLineIndex), this.highlightPaint);
                if (this.animationEnabled && !this.animating && needsWrap && !this.isCoverType()) {
                    // The boolean result is not used here; the call runs layoutLine on the current
                    // line while no animation is running.
                    this.hasRenderableText(this.currentLineIndex, false);
                }

                // Without animation, a line that would overflow at highlight size is drawn
                // unhighlighted; with animation, canAnimate alone decides.
                boolean highlightCurrent = canAnimate && (this.animationEnabled || !needsWrap);
                List<LyricLine> primaryLines = this.primaryLyric.lines;
                List<LyricLine> secondaryLines = new ArrayList<>();
                if (LyricData.isAvailable(this.secondaryLyric)) {
                    secondaryLines = this.secondaryLyric.lines;
                }

                int offsetY = this.contentTop;
                int totalLines = primaryLines.size();
                int visibleBottom = LineFeedAnimationLyricView.this.getOutScrollY() + this.getMeasuredHeight();
                LyricPaint currentLinePaint = null;
                int currentLineTop = -1;
                boolean touchHighlightApplied = false;

                for (int lineIndex = 0; lineIndex < totalLines; ++lineIndex) {
                    if (this.sentenceNum > 0 && lineIndex > this.currentLineIndex + this.sentenceNum - 1) {
                        break;
                    }
                    LyricLine currentLyricLine = primaryLines.get(lineIndex);
                    QrcLine currentQrcLine = null;
                    if (this.primaryLyric.type == 40) {
                        currentQrcLine = (QrcLine) currentLyricLine;
                    }

                    // QrcLine alignments 1 and 2 use sentenceMargin between lines; other
                    // alignments use trMargin.
                    if (lineIndex != 0) {
                        if (currentQrcLine == null) {
                            offsetY += this.sentenceMargin;
                        } else if (currentQrcLine.alignment == 1) {
                            offsetY += this.sentenceMargin;
                        } else if (currentQrcLine.alignment == 2) {
                            offsetY += this.sentenceMargin;
                        } else {
                            offsetY += this.trMargin;
                        }
                    }

                    LyricPaint linePaint = this.highlightPaint;
                    LyricPaint altLinePaint = this.altPaint;
                    LyricPaint emphasisLinePaint = this.emphasisPaint;
                    LyricPaint trLinePaint = this.trPaint;
                    boolean highlighted = lineIndex == this.currentLineIndex && highlightCurrent;
                    Paint strokePaint = null;
                    List<Bitmap> bitmapList = null;
                    float scale = 1.0F;

                    // While animating, the outgoing line uses the shrinking paints and bitmaps,
                    // and the new line is placed at the interpolated activeLineTop. The line after
                    // it is placed at nextLineTop, and later lines follow on from there.
                    if (this.animating) {
                        if (lineIndex == this.pendingLineIndex) {
                            linePaint = this.inactiveTextPaint;
                            trLinePaint = this.secondLyricHighlightPaint;
                            scale = this.previousScale;
                            strokePaint = this.previousStrokePaint;
                            highlighted = true;
                            bitmapList = this.previousLineBitmaps;
                        } else if (lineIndex == this.currentLineIndex) {
                            linePaint = this.activeTextPaint;
                            altLinePaint = this.activeTrPaint;
                            emphasisLinePaint = this.activeSecondPaint;
                            trLinePaint = this.activeTrHighlightPaint;
                            offsetY = this.activeLineTop;
                            scale = this.activeScale;
                            strokePaint = this.activeStrokePaint;
                            highlighted = true;
                            bitmapList = this.activeLineBitmaps;
                        } else if (lineIndex == this.currentLineIndex + 1) {
                            offsetY = this.nextLineTop;
                        }
                    }

                    // Recorded after any animation override, so touch hit-testing sees the
                    // positions actually drawn.
                    this.lineOffsets.add(offsetY);
                    if (lineIndex == this.currentLineIndex) {
                        this.currentLineHighlighted = highlighted;
                        currentLineTop = offsetY;
                    }

                    int bitmapCount = 0;
                    if (bitmapList != null) {
                        bitmapCount = bitmapList.size();
                    }

                    ArrayList<LyricSegment> currentLineSegments = currentLyricLine.getSegments();
                    // Unhighlighted lines and all cover-type lines use the normal paint.
                    if (!highlighted || this.isCoverType()) {
                        linePaint = this.normalPaint;
                    }
                    LyricPaint translationLinePaint = highlighted ? trLinePaint : this.translationPaint;
                    // Only the first line matching touchedLine is recoloured, using copies so the
                    // shared paints keep their colours.
                    if (touchedLine == lineIndex && !touchHighlightApplied && !this.isCoverType()) {
                        linePaint = linePaint.copy();
                        linePaint.setColor(trLinePaint.getColor());
                        translationLinePaint = translationLinePaint.copy();
                        translationLinePaint.setColor(trLinePaint.getColor());
                        touchHighlightApplied = true;
                    }

                    for (int segmentIndex = 0; segmentIndex < currentLineSegments.size(); ++segmentIndex) {
                        if (segmentIndex != 0) {
                            if (currentQrcLine != null) {
                                offsetY += this.trMargin;
                            } else {
                                offsetY += this.lineMargin;
                            }
                        }
                        LyricSegment currentSegment = currentLineSegments.get(segmentIndex);
                        // Only the segment top is tested; segments past visibleBottom are not
                        // drawn, but offsetY keeps advancing.
                        boolean segmentVisible = offsetY <= visibleBottom;
                        // Highlighted type 20 lines with qrcEnabled are drawn with drawTime and
                        // three paints; other lines use a single paint.
                        if (this.primaryLyric.type == 20 && highlighted && this.qrcEnabled) {
                            if (segmentVisible) {
                                if (this.animating && (this.pendingLineIndex == lineIndex || this.currentLineIndex == lineIndex) &&
                                        1 == this.animationMode && segmentIndex < bitmapCount) {
                                    Bitmap bitmap = bitmapList.get(segmentIndex);
                                    if (bitmap != null) {
                                        // Scaling the bitmap to the interpolated size and placing
                                        // it with computeLineStartX keeps it aligned to the
                                        // horizontal gravity.
                                        float bitmapWidth = (float) bitmap.getWidth() * scale;
                                        float lineLeft = this.computeLineStartX(bitmapWidth);
                                        RectF rectF = new RectF(lineLeft, (float) offsetY, bitmapWidth + lineLeft, (float) bitmap.getHeight() * scale + (float) offsetY);
                                        canvas.drawBitmap(bitmap, null, rectF, strokePaint);
                                    } else {
                                        currentSegment.draw(canvas, 0, linePaint.getBaseline() + offsetY, drawTime, altLinePaint, linePaint, emphasisLinePaint);
                                    }
                                } else {
                                    currentSegment.draw(canvas, 0, offsetY + linePaint.getBaseline(), drawTime, altLinePaint, linePaint, emphasisLinePaint);
                                }
                            }
                        } else if (this.isCoverType()) {
                            // Cover types draw every segment without the visibility test and
                            // without highlight.
                            currentSegment.draw(canvas, 0, offsetY + linePaint.getBaseline(), linePaint, false);
                        } else if (segmentVisible) {
                            if (this.animating && (this.pendingLineIndex == lineIndex || this.currentLineIndex == lineIndex) &&
                                    1 == this.animationMode && segmentIndex < bitmapCount) {
                                Bitmap bitmap = bitmapList.get(segmentIndex);
                                if (bitmap != null) {
                                    float bitmapWidth = (float) bitmap.getWidth() * scale;
                                    float lineLeft = this.computeLineStartX(bitmapWidth);
                                    RectF rectF = new RectF(lineLeft, (float) offsetY, bitmapWidth + lineLeft, (float) bitmap.getHeight() * scale + (float) offsetY);
                                    canvas.drawBitmap(bitmap, null, rectF, strokePaint);
                                } else {
                                    currentSegment.draw(canvas, 0, offsetY + linePaint.getBaseline(), linePaint, highlighted);
                                }
                            } else {
                                currentSegment.draw(canvas, 0, offsetY + linePaint.getBaseline(), linePaint, highlighted);
                            }
                        }

                        // Advances by the paint used for this line, so the growing active paint
                        // pushes the lines below it down during the animation.
                        offsetY += linePaint.getLineHeight();
                    }

                    if (lineIndex < secondaryLines.size() && !this.isCoverType()) {
                        ArrayList<LyricSegment> translationSegments = secondaryLines.get(lineIndex).getSegments();
                        int segmentCount = translationSegments.size();

                        for (int segmentIndex = 0; segmentIndex < segmentCount; ++segmentIndex) {
                            // The first second-lyric segment is spaced by translationMargin and
                            // later ones by lineMargin.
                            int segmentTop = offsetY + (segmentIndex != 0 ? this.lineMargin : this.translationMargin);
                            if (segmentTop <= visibleBottom) {
                                translationSegments.get(segmentIndex).draw(canvas, 0, segmentTop + translationLinePaint.getBaseline(), translationLinePaint, highlighted);
                            }

                            offsetY = segmentTop + translationLinePaint.getLineHeight();
                        }
                    }

                    if (this.currentLineIndex == lineIndex) {
                        currentLinePaint = linePaint;
                    }
                }

                // Scrolling follows the current line only when no animation runs, because
                // prepareLineAnimation scrolls at the start of each animation. forceScroll picks a
                // jump over a smooth scroll.
                if (!this.isCoverType() && currentLinePaint != null && !this.animating) {
                    int scrollTarget = this.computeLineOffsetY(currentLineTop, currentLinePaint);
                    if (this.forceScroll) {
                        LineFeedAnimationLyricView.this.scrollToLine(scrollTarget, 0);
                    } else {
                        LineFeedAnimationLyricView.this.animateScrollTo(scrollTarget, 0);
                    }
                }
            }

            // Both request flags apply to one draw only.
            this.forceScroll = false;
            this.pendingScrollBack = false;
            if (this.animating) {
                Logger.d("LineFeedAnimationLyricView", "onDraw()...duration:" + (System.currentTimeMillis() - currentTime));
            }

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width comes from the spec and height is always forced to contentHeight, so a
            // zero-width pass keeps the previous height.
            this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (this.viewWidth > 0) {
                if (this.primaryLyric != null && this.primaryLyric.needsRebuild(this.viewWidth, this.horizontalGravity)) {
                    LyricBuildConfig buildParams = new LyricBuildConfig(this.highlightPaint, this.normalPaint, this.viewWidth);
                    buildParams.setGravity(this.horizontalGravity);
                    // The reference paint is the smaller of the two paints when wrapSmallText is
                    // on and the larger one otherwise. Example: highlight 50, normal 40 and
                    // wrapSmallText true pick normalPaint.
                    buildParams.setReferencePaint(this.highlightPaint.getTextSize() > this.normalPaint.getTextSize() ? (this.wrapSmallText ? this.normalPaint : this.highlightPaint) : (this.wrapSmallText ? this.highlightPaint : this.normalPaint));
                    this.primaryLyric.build(buildParams);
                }

                // The second lyric is built with the translation paint in both paint slots.
                if (this.secondaryLyric != null && this.secondaryLyric.needsRebuild(this.viewWidth, this.horizontalGravity)) {
                    LyricBuildConfig paintParam = new LyricBuildConfig(this.translationPaint, this.translationPaint, this.viewWidth);
                    paintParam.setGravity(this.horizontalGravity);
                    this.secondaryLyric.build(paintParam);
                }

                this.contentHeight = this.measureContentHeight();
            }

            super.onMeasure(MeasureSpec.makeMeasureSpec(this.viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.contentHeight, MeasureSpec.EXACTLY));
        }

        public void setBottomMargin(int bottomMargin) {
            // Negative margins become 0; setTopMargin does the same.
            this.bottomMargin = bottomMargin < 0 ? 0 : bottomMargin;
            this.requestLayout();
            this.invalidate();
        }

        @Override
        public void setColor(int color) {
            super.setColor(color);
            this.updatePaints();
            this.invalidate();
        }

        @Override
        public void setHColor(int HColor) {
            // emphasisPaint takes the highlight colour before updatePaints copies it into
            // activeSecondPaint.
            this.emphasisPaint.setColor(HColor);
            super.setHColor(HColor);
            this.updatePaints();
            this.invalidate();
        }

        /**
         * The highlight, emphasis and alt paints all take the size; updatePaints then recomputes
         * sizeRatio, and requestLayout remeasures the line heights.
         */
        public void setHTextSize(float textSize) {
            this.highlightPaint.setTextSize(textSize);
            this.emphasisPaint.setTextSize(textSize);
            this.altPaint.setTextSize(textSize);
            this.updatePaints();
            this.requestLayout();
            this.invalidate();
        }

        /**
         * Read by computeLineStartX and passed to the build configs in onMeasure and
         * hasRenderableText.
         */
        public void setHorizontalGravity(int horizontalGravity) {
            this.horizontalGravity = horizontalGravity;
            this.invalidate();
        }

        public void setLFAnimationInterpolator(Interpolator interpolator) {
            if (interpolator != null) {
                this.lineInterpolator = interpolator;
            }

        }

        /**
         * Turning animation off also turns off wrapping by the smaller text size; turning it back
         * on does not restore that setting.
         */
        public void setLineFeedAnimationMode(int animationMode) {
            this.animationMode = animationMode;
            this.animationEnabled = this.animationMode > 0;
            if (this.renderer != null) {
                this.renderer.setRefreshEnabled(!this.animationEnabled);
            }

            if (!this.animationEnabled) {
                this.setWrapBySmallTextSize(false);
            }

        }

        /**
         * hasPrimaryId is true only when the old primary lyric is non-empty and matches the new
         * first element. In that case the copy replaces it without a relayout or a reset of
         * lastLineIndex. Otherwise lastLineIndex −1 makes the next draw treat the current line as
         * new.
         */
        public void setLyric(LyricData... lyricDataArray) {
            this.lyricArray = lyricDataArray;
            boolean hasPrimaryId = false;
            if (lyricDataArray != null && lyricDataArray.length > 0) {
                if (lyricDataArray[0] != null) {
                    hasPrimaryId = this.primaryLyric != null && !this.primaryLyric.isEmpty() && this.primaryLyric.matches(lyricDataArray[0]);
                    this.primaryLyric = new LyricData(lyricDataArray[0]);
                } else {
                    this.primaryLyric = null;
                }

                int index = this.secondLyricIndex.get();
                // The second lyric stays null if the index is negative or out of range, or its
                // element is null.
                if (index > -1 && lyricDataArray.length > index && lyricDataArray[index] != null) {
                    this.secondaryLyric = new LyricData(lyricDataArray[index]);
                } else {
                    this.secondaryLyric = null;
                }
            } else {
                this.primaryLyric = null;
                this.secondaryLyric = null;
            }

            if (!hasPrimaryId) {
                this.lastLineIndex = -1;
                this.requestLayout();
                this.invalidate();
            }

        }

        /**
         * Any animation is stopped first, since the line bounds depend on the second lyric. The
         * next draw is then asked to jump rather than scroll smoothly, and to start its line
         * animation already complete.
         */
        public void setSecondLyricIndex(int index) {
            this.finishAnimation();
            this.secondLyricIndex.set(index);
            if (this.lyricArray != null && index > -1 && this.lyricArray.length > index && this.lyricArray[index] != null) {
                this.secondaryLyric = new LyricData(this.lyricArray[index]);
            } else {
                this.secondaryLyric = null;
            }

            this.requestForceScroll();
            this.requestScrollBack();
            this.requestLayout();
            this.invalidate();
        }

        public void setSentenceMargin(int sentenceMargin) {
            this.sentenceMargin = sentenceMargin;
            this.requestLayout();
            this.invalidate();
        }

        @Override
        public void setTRColor(int TRColor) {
            super.setTRColor(TRColor);
            this.updatePaints();
            this.invalidate();
        }

        public void setTextSize(float textSize) {
            this.normalPaint.setTextSize(textSize);
            this.updatePaints();
            this.requestLayout();
            this.invalidate();
        }

        public void setTopMargin(int topMargin) {
            this.contentTop = topMargin < 0 ? 0 : topMargin;
            this.requestLayout();
            this.invalidate();
        }

        public void setTrMargin(int translationMargin) {
            this.translationMargin = translationMargin;
            this.trMargin = this.translationMargin;
            this.requestLayout();
            this.invalidate();
        }

        public void setTrTextSize(float trTextSize) {
            this.translationPaint.setTextSize(trTextSize);
            this.updatePaints();
            this.requestLayout();
            this.invalidate();
        }

        public void setTypeFace(Typeface typeFace) {
            this.highlightPaint.setTypeface(typeFace);
            this.normalPaint.setTypeface(typeFace);
            this.emphasisPaint.setTypeface(typeFace);
            this.translationPaint.setTypeface(typeFace);
            this.altPaint.setTypeface(typeFace);
            this.updatePaints();
            this.requestLayout();
            this.invalidate();
        }

        public void setVerticalGravity(int verticalGravity) {
            this.verticalGravity = verticalGravity;
            this.invalidate();
        }

        public void setWrapBySmallTextSize(boolean enable) {
            this.wrapSmallText = enable;
        }

        private float computeLineStartX(float lineWidth) {
            float startX = 0.0F;
            if (17 == this.horizontalGravity) {
                startX = ((float) this.viewWidth - lineWidth) / 2.0F;
            } else if (5 == this.horizontalGravity) {
                startX = (float) this.viewWidth - lineWidth;
            }

            return startX;
        }

        /**
         * Returns 0 once a positive width has been measured and −1 before that, whatever the time.
         */
        @Override
        public int findCurrentIndex(long time) {
            int index = -1;
            if (this.viewWidth > 0) {
                index = 0;
            }

            return index;
        }

        /**
         * With vertical gravity 17, the scroll puts the middle of the line at the middle of the
         * parent. Example: lineTop 900, height 60 and parent 600 give 930 − 300 = 630. Otherwise
         * the line's top ends up contentTop below the top of the view.
         */
        private int computeLineOffsetY(int lineTop, LyricPaint paint) {
            int offsetY;
            if (this.verticalGravity == 17) {
                int lineHeight = paint.getLineHeight();
                lineTop = lineTop + lineHeight / 2;
                int containerHeight = ((View) this.getParent()).getMeasuredHeight();
                int centerOffset = containerHeight / 2;
                offsetY = lineTop - centerOffset;
            } else {
                offsetY = lineTop - this.contentTop;
            }

            return offsetY;
        }

        /**
         * Scans the tops from the last line back and returns the first that is at or above touchY
         * plus scroll plus half a sentence margin. Example: tops 20, 120 and 220, scroll 0, touchY
         * 130 and sentenceMargin 20 give a threshold of 140 and index 1. Touches outside the view,
         * or no lyric, give −1.
         */
        public int findLineAtY(float touchY) {
            if (!(touchY < 0.0F) && !(touchY > (float) this.getMeasuredHeight()) && LyricData.isAvailable(this.primaryLyric)) {
                for (int i = this.lineOffsets.size() - 1; i >= 0; --i) {
                    int lineTop = lineOffsets.get(i);
                    if (this.isLineAboveViewport(lineTop, (int) touchY)) {
                        return i;
                    }
                }

                return -1;
            } else {
                return -1;
            }
        }

        private boolean isLineAboveViewport(int lineTop, int touchY) {
            return lineTop <= touchY + LineFeedAnimationLyricView.this.getOutScrollY() + this.sentenceMargin / 2;
        }

        /**
         * pendingLineIndex must be set before the bounds are built, since buildLineBounds reads
         * it.
         */
        private void prepareLineAnimation(int newIndex) {
            this.beginAnimation();
            int prevIndex = this.currentLineHighlighted ? this.lastLineIndex : -1;
            this.pendingLineIndex = prevIndex;
            List lines = this.primaryLyric.lines;
            List secondaryLines = LyricData.isAvailable(this.secondaryLyric) ? this.secondaryLyric.lines : new ArrayList<>();
            // prevBounds is taken before the two hasRenderableText calls run layoutLine;
            // startBounds and endBounds come after, measuring the previous line or the new line at
            // highlight size. Index 1 of each list is the new line and index 2 the line after it.
            ArrayList<int[]> prevBounds = this.buildLineBounds(lines, secondaryLines, this.highlightPaint, prevIndex, newIndex);
            this.hasOverflowPrev = this.hasRenderableText(prevIndex, true);
            this.hasOverflowCurrent = this.hasRenderableText(newIndex, false);
            ArrayList<int[]> startBounds = this.buildLineBounds(lines, secondaryLines, this.highlightPaint, prevIndex, newIndex);
            ArrayList<int[]> endBounds = this.buildLineBounds(lines, secondaryLines, this.highlightPaint, newIndex, newIndex);
            this.currentLineBounds = (int[]) startBounds.get(1);
            this.targetLineBounds = (int[]) endBounds.get(1);
            this.currentTrBounds = (int[]) startBounds.get(2);
            this.targetTrBounds = (int[]) endBounds.get(2);
            // Moving the start back one duration makes the next draw see elapsed time above
            // animationDuration and finish the animation at once.
            if (this.pendingScrollBack) {
                this.animationStartTime -= LineFeedAnimationLyricView.this.animationDuration;
            }

            if (this.forceScroll) {
                // The scroll target is the new line's final top minus contentTop, started now so
                // the scroll and the line animation run together.
                LineFeedAnimationLyricView.this.scrollToLine(this.targetLineBounds[0] - this.contentTop, 0);
            } else {
                LineFeedAnimationLyricView.this.animateScrollTo(this.targetLineBounds[0] - this.contentTop, 0);
            }

            // When either line's layout changed, the following line starts no higher than the
            // bottom of the new line's start bounds. Example: start top 800 and height 60 give
            // 860, so a next-line top of 850 starts at 860.
            if (this.hasOverflowPrev || this.hasOverflowCurrent) {
                int prevBottom = this.currentLineBounds[0] + this.currentLineBounds[1];
                int nextBottom = ((int[]) prevBounds.get(2))[0];
                if (nextBottom > prevBottom) {
                    this.currentTrBounds[0] = nextBottom;
                } else {
                    this.currentTrBounds[0] = prevBottom;
                }
            }

            this.activeLineBitmaps.clear();
            this.previousLineBitmaps.clear();
            // Mode 1 bitmaps: the outgoing line is rendered with highlightPaint, and the new line
            // with altPaint for type 20 or highlightPaint otherwise.
            if (1 == this.animationMode) {
                if (prevIndex > -1) {
                    LyricLine prevLine = (LyricLine) lines.get(prevIndex);

                    for (int segmentIndex = 0; segmentIndex < prevLine.segments.size(); ++segmentIndex) {
                        LyricSegment segment = (LyricSegment) prevLine.segments.get(segmentIndex);
                        this.previousLineBitmaps.add(this.createLineBitmap(segment.text, this.highlightPaint));
                    }
                }

                LyricLine newLine = (LyricLine) lines.get(newIndex);
                LyricPaint paint = (this.primaryLyric.type == 20 ? this.altPaint : this.highlightPaint).copy();

                for (int segmentIndex = 0; segmentIndex < newLine.segments.size(); ++segmentIndex) {
                    LyricSegment segment = (LyricSegment) newLine.segments.get(segmentIndex);
                    this.activeLineBitmaps.add(this.createLineBitmap(segment.text, paint));
                }
            }

            // If the new line's bottom moved from the old layout and the end of the content is
            // within the visible height, remeasuring updates the scroll range.
            if (this.targetLineBounds[0] + this.targetLineBounds[1] - ((int[]) prevBounds.get(1))[0] - ((int[]) prevBounds.get(1))[1] != 0) {
                if (this.contentHeight - LineFeedAnimationLyricView.this.getOutScrollY() <= LineFeedAnimationLyricView.this.getOutMeasuredHeight()) {
                    this.requestLayout();
                }
            }

            // Frame zero is applied at once, so the first draw uses the start bounds.
            this.applyAnimationFrame(newIndex, this.animationStartTime);
        }

        /**
         * Empty text measures 0 and Bitmap.createBitmap rejects a zero width. Such errors are
         * logged and null is returned, and onDraw then draws the text directly.
         */
        private Bitmap createLineBitmap(String text, LyricPaint paint) {
            Bitmap bitmap = null;

            try {
                int textWidth = (int) Math.ceil((double) paint.measureText(text));
                int lineHeight = paint.getLineHeight();
                bitmap = Bitmap.createBitmap(textWidth, lineHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawText(text, 0.0F, (float) paint.getBaseline(), paint);
            } catch (Exception e) {
                Logger.e(this.logTag, "getBitmap ERROR：" + text, e);
            }

            return bitmap;
        }

        /**
         * Progress is elapsed time divided by animationDuration, passed through lineInterpolator.
         * Example: sizes 40 to 50 at fraction 0.5 give an active size of 45 and an inactive size
         * of 45, and tops 800 to 760 give 780.
         */
        private void applyAnimationFrame(int lineIndex, long time) {
            float fraction = this.lineInterpolator.getInterpolation((float) (time - this.animationStartTime) / (float) LineFeedAnimationLyricView.this.animationDuration);
            float textSize = this.startTextSize + (this.endTextSize - this.startTextSize) * fraction;
            int alpha = (int) (this.startColor + (this.endColor - this.startColor) * fraction);
            this.activeTextPaint.setColor(MvUrlConfig.withAlpha(alpha, this.highlightPaint.getColor()));
            this.activeTextPaint.setTextSize(textSize);
            this.activeTrPaint.setTextSize(textSize);
            this.activeSecondPaint.setTextSize(textSize);
            this.inactiveTextPaint.setTextSize(this.endTextSize + (this.startTextSize - this.endTextSize) * fraction);
            int trAlpha = (int) ((this.endTrColor - this.startTrColor) * fraction + this.startTrColor);
            this.activeTrHighlightPaint.setColor(MvUrlConfig.withAlpha(trAlpha, this.trPaint.getColor()));
            this.secondLyricHighlightPaint.setColor(MvUrlConfig.withAlpha((int) (this.endTrColor + (this.startTrColor - this.endTrColor) * fraction), this.trPaint.getColor()));
            // The active top is truncated to an int, while the next line's top is rounded up.
            this.activeLineTop = (int) ((float) this.currentLineBounds[0] + (float) (this.targetLineBounds[0] - this.currentLineBounds[0]) * fraction);
            this.nextLineTop = (int) Math.ceil((double) ((float) this.currentTrBounds[0] + (float) (this.targetTrBounds[0] - this.currentTrBounds[0]) * fraction));
            if (1 == this.animationMode) {
                // Bitmaps come from the full highlight-size paints, so the active scale runs from
                // inverseSizeRatio to 1 and the outgoing scale from 1 to inverseSizeRatio.
                // Example: ratio 1.25 gives active 0.8 to 1.0 and previous 1.0 to 0.8.
                this.activeScale = ((this.sizeRatio - 1.0F) * fraction + 1.0F) * this.inverseSizeRatio;
                this.previousScale = 1.0F - (1.0F - this.inverseSizeRatio) * fraction;
                this.activeStrokePaint.setAlpha(alpha);
                this.previousStrokePaint.setAlpha((int) (this.endColor + (this.startColor - this.endColor) * fraction));
            }

        }

        // 返回三组 {顶部位置, 高度}: 上一句 (pendingLineIndex), 目标句, 目标句的下一句
        private ArrayList<int[]> buildLineBounds(List<LyricLine> primaryLines, List<LyricLine> secondaryLines, LyricPaint paint, int paintedIndex, int targetIndex) {
            // The three arrays are added to the list first and filled in place afterwards.
            // nextBounds stays {0, 0} when the target is the last line, and all three stay zero
            // when targetIndex is out of range.
            int[] pendingBounds = new int[]{0, 0};
            int[] targetBounds = new int[]{0, 0};
            int[] nextBounds = new int[]{0, 0};
            ArrayList<int[]> bounds = new ArrayList<>();
            bounds.add(pendingBounds);
            bounds.add(targetBounds);
            bounds.add(nextBounds);
            int lineOffset = this.contentTop;
            if (primaryLines != null && targetIndex > -1 && primaryLines.size() > targetIndex) {
                int secondaryLineCount = secondaryLines != null ? secondaryLines.size() : 0;

                for (int lineIndex = 0; lineIndex < primaryLines.size(); ++lineIndex) {
                    if (lineIndex != 0) {
                        lineOffset += this.sentenceMargin;
                    }

                    ArrayList<LyricSegment> segments = primaryLines.get(lineIndex).getSegments();
                    // Only the line at paintedIndex uses the passed paint. Example: two segments
                    // with lineMargin 10 and height 50 give 110, and one translation segment with
                    // translationMargin 8 and height 30 brings it to 148.
                    LyricPaint linePaint = lineIndex == paintedIndex && paint != null ? paint : this.normalPaint;
                    int segmentCount = segments.size();
                    int lineHeight = 0;
                    if (segmentCount > 0) {
                        lineHeight = this.lineMargin * (segmentCount - 1) + linePaint.getLineHeight() * segmentCount;
                    }

                    if (lineIndex < secondaryLineCount) {
                        segmentCount = secondaryLines.get(lineIndex).getSegments().size();
                        if (segmentCount > 0) {
                            lineHeight += this.translationMargin + this.lineMargin * (segmentCount - 1) + this.translationPaint.getLineHeight() * segmentCount;
                        }
                    }

                    if (lineIndex == this.pendingLineIndex) {
                        pendingBounds[0] = lineOffset;
                        pendingBounds[1] = lineHeight;
                    } else if (lineIndex == targetIndex) {
                        targetBounds[0] = lineOffset;
                        targetBounds[1] = lineHeight;
                    } else if (lineIndex == targetIndex + 1) {
                        nextBounds[0] = lineOffset;
                        nextBounds[1] = lineHeight;
                        // Returns as soon as the line after the target has been measured.
                        return bounds;
                    }

                    lineOffset += lineHeight;
                }
            }

            return bounds;
        }

        /**
         * True if layoutLine returns non-zero for the primary or the second lyric at that index;
         * with onlyPrimary, a non-cover primary lyric uses normalPaint as reference.
         */
        private boolean hasRenderableText(int index, boolean onlyPrimary) {
            boolean primaryRendered = false;
            if (this.primaryLyric != null) {
                LyricBuildConfig paintParam = new LyricBuildConfig(this.highlightPaint, this.normalPaint, this.viewWidth);
                paintParam.setGravity(this.horizontalGravity);
                if (onlyPrimary && !this.isCoverType()) {
                    paintParam.setReferencePaint(this.normalPaint);
                }

                primaryRendered = this.primaryLyric.layoutLine(paintParam, index) != 0;
            }

            boolean secondaryRendered = false;
            if (this.secondaryLyric != null) {
                LyricBuildConfig params = new LyricBuildConfig(this.translationPaint, this.translationPaint, this.viewWidth);
                params.setGravity(this.horizontalGravity);
                secondaryRendered = this.secondaryLyric.layoutLine(params, index) != 0;
            }

            return primaryRendered || secondaryRendered;
        }

        /**
         * Matches substrings, so a prefix anywhere in the text counts; errors are logged and the
         * result found so far is returned.
         */
        private boolean containsWriterPrefix(String text) {
            boolean found = false;
            if (text == null) {
                return false;
            } else {
                try {
                    Iterator<String> iterator = this.writerPrefixCopy.iterator();

                    while (iterator.hasNext()) {
                        String prefix = iterator.next();
                        if (prefix != null && text.contains(prefix)) {
                            found = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    Logger.e(this.logTag, e);
                }

                return found;
            }
        }

        /**
         * A missing primary lyric reads as type 0 and gives false; types 30 and 40 also give
         * false.
         */
        protected boolean isWordLyric() {
            int type = 0;
            if (this.primaryLyric != null) {
                type = this.primaryLyric.type;
            }

            return type != 0 && type != 30 && type != 40;
        }

        /**
         * True when any segment's measured width exceeds viewWidth; a null paint or line gives
         * false, and null segments or texts are skipped.
         */
        private boolean hasOverflowText(LyricLine lyricLine, LyricPaint textPaint) {
            if (textPaint == null) {
                return false;
            }
            int segmentCount = 0;
            if (lyricLine != null && lyricLine.segments != null) {
                segmentCount = lyricLine.segments.size();
            }
            boolean hasOverflow = false;
            for (int i = 0; i < segmentCount; i++) {
                LyricSegment segment = lyricLine.segments.get(i);
                if (!hasOverflow) {
                    hasOverflow = segment != null && segment.text != null && textPaint.measureText(segment.text) > this.viewWidth;
                }

                if (hasOverflow) {
                    break;
                }
            }

            return hasOverflow;
        }
    }
}
