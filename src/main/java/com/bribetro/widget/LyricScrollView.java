/*
 * Shows timed lyrics as a scrollable view that keeps the current line in sight. A LyricContentView
 * is the only child and does all the drawing. A LyricTimerHandler on the main looper owns a
 * java.util.Timer that ticks every 100 ms. Each tick picks the current line from the elapsed time
 * and posts a message that makes the content view re-measure and redraw. While drawing, the
 * content view calls back into the outer scroll view's scrollToPosition so the selected line is
 * scrolled to the centre. The outer and inner views share lyricParams, the two Scrollers and the
 * xScrolling/yScrolling flags; touch sets yScrolling, which pauses automatic scrolling until a
 * delayed message clears it.
 */
package com.bribetro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ScrollView;
import android.widget.Scroller;

import lyric.core.LyricClock;
import lyric.core.LyricUiAttrs;
import lyric.core.fade.FadeRenderer;
import lyric.core.fake.FakeLyricData;
import lyric.core.fake.FakeLyricLine;
import lyric.core.log.Logger;
import lyric.core.model.IdGenerator;
import lyric.core.model.LyricData;
import lyric.core.model.LyricLine;
import lyric.core.model.LyricScrollable;
import lyric.core.render.MultiLineRenderer;
import lyric.core.render.SelectedRenderer;
import lyric.core.text.LineRenderer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LyricScrollView extends ScrollView implements LyricScrollable {
    
    /**
     * Runs on the looper it is given, which is the main looper in every shown construction. It
     * holds the scroll view only weakly, so queued messages and the timer thread do not keep a
     * detached view alive. It owns the Timer and its single TimerTask, and it runs all message
     * handling under mTimerLock.
     */
    static class LyricTimerHandler extends Handler {

        /**
         * tagName is used both as the log tag and as the name of the Timer thread.
         */
        protected LyricTimerHandler(Looper looper, LyricScrollView scrollView, String tagName) {
            super(looper);
            mTag = tagName;
            viewRef = new WeakReference<>(scrollView);
        }

        // 成员////////////////////////////////
        private TimerTask mTimerTask;

        private String mTag;

        // 保证Timer Handler线程安全
        private final Object mTimerLock = new Object();

        /**
         * Weak, so a collected view shows up as null. The handler then only honours STOP_TIMER so
         * the timer thread can still be shut down.
         */
        private WeakReference<LyricScrollView> viewRef;

        /**
         * Null whenever no timer is running. startTimer only creates a new one while this is null,
         * and stopTimer sets it back to null because a cancelled Timer cannot schedule again.
         */
        private Timer mTimer = null;

        /**
         * True while no timer is running. startTimer clears it before creating the Timer, and
         * stopTimer sets it again. The task reads it under the lock to notice that a stop has
         * happened while a run was already under way.
         */
        private boolean mCanStart = true;

        @Override
        public void handleMessage(Message msg) {
            // handleMessage runs on the looper thread while the TimerTask runs on the Timer's own
            // thread. Holding the lock here and around the task's mCanStart check keeps a start or
            // stop from interleaving with that check.
            synchronized (mTimerLock) {
                LyricScrollView scrview = viewRef.get();
                // When the view has been collected, every message except STOP_TIMER is dropped.
                // Stopping still has to cancel the Timer so its thread ends.
                if (null == scrview) {
                    if (msg.what == STOP_TIMER)
                        stopTimer();
                    return;
                }
                View lyricView = scrview.lyricView;
                switch (msg.what) {
                case REQUEST_LAYOUT:
                    scrview.setVisibility(View.VISIBLE);
                    break;
                case REQUEST_GONE:
                    scrview.setVisibility(View.GONE);
                    break;
                case START_TIMER:
                    startTimer();
                    break;
                case STOP_TIMER:
                    stopTimer();
                    break;
                // Covers REQUEST_NEW_LAYOUT (0) and any unknown code. requestLayout is needed
                // because the content view's measured height depends on the lyric type and the
                // laid-out line heights. invalidate then redraws with the new current line.
                default:
                    if (lyricView != null) {
                        lyricView.requestLayout();
                        lyricView.invalidate();
                    }
                    break;
                }
            }
        }

        /**
         * Repeated START_TIMER messages are no-ops while a timer exists or mCanStart is false, so
         * only one timer runs. If creating the Timer throws OutOfMemoryError, it is logged and
         * creation is tried once more. If the retry also fails, a queued STOP_TIMER later resets
         * mCanStart to true, and the method returns without scheduling anything.
         */
        private void startTimer() {
            if (mCanStart) {
                if (mTimer == null) {
                    mCanStart = false;
                    try {
                        mTimer = new Timer(mTag);
                    } catch (OutOfMemoryError e) {
                        Logger.e(mTag, e);
                        try {
                            mTimer = new Timer(mTag);
                        } catch (Throwable t) {
                            sendEmptyMessage(STOP_TIMER);
                            Logger.e(mTag, t);
                            return;
                        }
                    }
                    // Runs on the Timer thread every tick. If the view or its content view is
                    // gone, it posts STOP_TIMER. If a stop has already reset mCanStart, it cancels
                    // itself. Otherwise it updates the model for the current lyric type and posts
                    // a redraw.
                    mTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            try {

                                LyricScrollView scrview = viewRef.get();
                                if (null == scrview) {
                                    sendEmptyMessage(STOP_TIMER);
                                    return;
                                }
                                LyricContentView lyricContentView = scrview.lyricView;
                                if (null == lyricContentView) {
                                    sendEmptyMessage(STOP_TIMER);
                                    return;
                                }
                                synchronized (mTimerLock) {
                                    if (mCanStart) {
                                        Logger.i(mTag, " [mTimerTask.mTimerLock] start");
                                        this.cancel();
                                        Logger.i(mTag, " [mTimerTask.mTimerLock] end");
                                        return;
                                    }
                                }

                                // For type 0 all three line sets are emptied on every tick. For
                                // type 70 the current index is recomputed, except when the primary
                                // lines are empty or have type 30. The drawing code renders type
                                // 30 lines without a selected line.
                                switch (lyricContentView.mLyricType) {
                                case 0:
                                    lyricContentView.mPrimaryLines.clear();
                                    lyricContentView.mTranslationLines.clear();
                                    lyricContentView.mSecondLines.clear();
                                    break;
                                case 70: {
                                    LyricData mPrimaryLines = lyricContentView.mPrimaryLines;
                                    if (!mPrimaryLines.isEmpty() && mPrimaryLines.type != 30) {
                                        long elapsedTime = lyricContentView.getElapsedTime();
                                        // The previous index is passed as a starting hint. During
                                        // normal playback the search therefore only steps forward
                                        // a line or two instead of scanning from the start.
                                        lyricContentView.mCurrentIndex = lyricContentView.findLineIndex(
                                                lyricContentView.mCurrentIndex, mPrimaryLines.lines, elapsedTime);
                                    }
                                }
                                    break;
                                default:
                                    break;
                                }

                                // A redraw is posted on every tick whatever the type, so tips and
                                // time-driven highlighting refresh about ten times a second.
                                sendEmptyMessage(REQUEST_NEW_LAYOUT);
                            } catch (Exception e) {
                                Logger.w(mTag, e.getMessage());
                            }
                        }
                    };
                    // 0x64 is 100 ms, used both as the first delay and as the period. schedule
                    // runs with fixed delay, so late ticks are not bunched up to catch up.
                    mTimer.schedule(mTimerTask, 0x64, 0x64);
                }
            }
        }

        /**
         * Cancels the task, then the timer, then purges and drops the timer so the next start
         * builds a fresh one. mCanStart is reset even if cancelling throws, so a later START_TIMER
         * can still work.
         */
        private void stopTimer() {
            try {
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                }
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
            } catch (Exception e) {
                Logger.e(mTag, e);
            }
            mCanStart = true;
        }
    }

    /**
     * 
     * 封装了歌词内容的View
     * 
     */
    class LyricContentView extends View {

        // 成员////////////////////////////////

        private Context mContext;

        /**
         * The main lines. Their type field picks the drawing path (10, 20, 30 and 40 are handled
         * separately), and their timeOffset shifts the elapsed time. The timer task reads them on
         * its own thread.
         */
        private LyricData mPrimaryLines;

        /**
         * Drawn paired with the primary lines by index: translation line i goes under primary line
         * i when both exist.
         */
        private final LyricData mTranslationLines;

        /**
         * Paired with the primary lines by index in the same way as the translations. drawPair is
         * called with its flag set to true for these lines.
         */
        private final LyricData mSecondLines;

        /**
         * The tip strings come from XML attributes, and getStringAttr turns a missing or empty
         * attribute into "". onDraw picks one of them by mLyricType whenever no lines are drawn.
         */
        private String mDefaultTips;

        private String mCannotDrawTips;

        private String mNoLyricTips;

        private String mSearchingTips;

        /**
         * Subtracted from the current wall-clock time in getElapsedTime. The elapsed time is
         * measured from this instant.
         */
        private long mStartTime = 0;

        /**
         * Passed to layoutLines when drawLines re-lays out after a width change. setTextSizes lays
         * out with Gravity.CENTER instead.
         */
        private int mGravity = Gravity.CENTER;

        /**
         * Each content view gets its own LyricTimerHandler on the main looper. Every timer start
         * and stop and every redraw request goes through it, so these methods may be called from
         * any thread.
         */
        private final LyricTimerHandler eventHandler;

        /**
         * When true, the single-line drawing resets the horizontal marquee even if the shown text
         * has not changed, then clears the flag.
         */
        private boolean mIsLayout = false;

        // 显示控制/////////////////////////////////
        private String mLastLineKey = "";

        /**
         * Set to the parent's measured height in each onDraw. onMeasure uses it as the base
         * content height and falls back to the parent's measured height while it is still 0.
         */
        private int mParentTopMinus = 0;

        /**
         * Total laid-out height of the primary lines, recomputed by layoutLines. It starts at 3500
         * and is used by onMeasure when there are no translation or second lines.
         */
        private int mMaxLineHeightS = 3500;

        /**
         * Primary height plus translation height, or 3500 when there are no translation lines.
         */
        private int mMaxLineHeightTr = 3500;

        /**
         * Primary height plus second-line height, or 3500 when there are no second lines.
         */
        private int mMaxLineHeightTertiary = 3500;

        /**
         * Width minus side padding from the last layout. Starting at -1 forces the first drawLines
         * call to lay the lines out. It is also passed to the renderers as the available line
         * width.
         */
        private int mLastWidth = -1;
        
        /**
         * When true, the next draw of type 30 lines, or of the cannot-draw tip, scrolls back to
         * the top once and then clears the flag.
         */
        private boolean mScrollReset = false;

        /**
         * Written by the timer task through findLineIndex and clamped into range in drawLines
         * before use. It may be -1 when the time is before the first line.
         */
        private int mCurrentIndex = 0;

        /**
         * Set through setLyricType. Only 70 draws lyric lines; 30, 40 and 60 show the no-lyric
         * tip, 20 and 50 the searching tip, and anything else the default tip.
         */
        private int mLyricType = 0;

        /**
         * Subtracted from the baseline when drawing tips, so a positive value moves the tip text
         * up.
         */
        private int mYOffset = 0;
        
        /**
         * Chooses the factor 9 instead of 43 when getTextSize first computes the side padding.
         */
        private boolean mIsSingle = false;

        /**
         * The view's current width from onSizeChanged. It is used as the wrap width for tip text
         * and for the cannot-draw message.
         */
        private int mWidth;

        /**
         * Whole seconds of elapsed time, only updated while logging is enabled.
         */
        private long mLastSecond = 0;
        
        // 每一行绘制时的y坐标
        private final HashMap< Integer, Integer> offsetArray = new HashMap< Integer, Integer>();
        
        /**
         * 当前歌词时间的缩放比例
         */
        private float mTimeScale = 1;
        /**
         * Pivot for time scaling in getElapsedTime. Time before it is unscaled, and only the part
         * after it is multiplied by mTimeScale.
         */
        private long mPauseTime = 0;

        // 方法///////////////////////////////
        public LyricContentView(Context context, AttributeSet attrs) {
            super(context, attrs);

            // Created before everything else because postRedraw and the timer messages depend on
            // it. mTag already carries the XML tag suffix, since the outer constructor appends it
            // before building this view.
            eventHandler = new LyricTimerHandler(Looper. getMainLooper(), LyricScrollView.this, mTag);

            // Ids come from the shared IdGenerator counter, so every content view built gets a
            // different id.
            this.setId(nextViewId());
            this.setVisibility(View.VISIBLE);
            mContext = context;
            mPrimaryLines = new LyricData(20, 0, null);
            mTranslationLines = new LyricData(10, 0, null);
            mSecondLines = new LyricData(20, 0, null);

            // Reads the same styleable attributes as the outer view from the same AttributeSet.
            // Each unset tip falls back to "".
            TypedArray a = context
                    .obtainStyledAttributes(attrs, LyricUiAttrs. LyricView, 0, 0);
            mCannotDrawTips = this.getStringAttr(a, LyricUiAttrs.LyricView_cannotDrawTips, "");
            mNoLyricTips = this.getStringAttr(a, LyricUiAttrs.LyricView_noLyricTips, "");
            mSearchingTips = this.getStringAttr(a, LyricUiAttrs.LyricView_searchingTips, "");
            mDefaultTips = this.getStringAttr(a, LyricUiAttrs.LyricView_defaultTips, "");
            // 重力
            mGravity = a.getInt( LyricUiAttrs. LyricView_position, Gravity. CENTER);
            Logger.d(mTag, "mGravity : " + mGravity + mPrimaryLines);
            a.recycle();
            this.mCurrentIndex = 0;

            // Assigns the outer view's horizontalScroller, so that scroller exists only once a
            // content view has been built.
            horizontalScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        }
        
        /**
         * Returns the horizontal side padding, not a text size. The value is computed once, the
         * first time textPadding is -1: 9 (single) or 43 (multi) times the clock's time scale, for
         * example (int)(43 * 1.5) = 64, or 0 when there is no clock. It is then cached in
         * lyricParams, so later changes to mIsSingle or the scale have no effect until textPadding
         * is reset to -1.
         */
        private int getTextSize(){
        	if(lyricParams.textPadding == -1){
        		if(clock != null){
        			lyricParams.textPadding = (int) ((mIsSingle? 9 : 43) * clock.getTimeScale());
        		}else{
        			lyricParams.textPadding = 0;
        		}
        	}
        	return lyricParams.textPadding;
        }

        /**
         * Increments the static counter before returning it, so the first id handed out is one
         * above the counter's starting value.
         */
        private int nextViewId() {
            IdGenerator.lastId++;
            return IdGenerator.lastId;
        }

        /**
         * Moves the content view sideways for the marquee of a long single line. Position updates
         * apply only while the outer xScrolling flag is set, and each step posts another
         * invalidate until the scroller finishes.
         */
        @Override
        public void computeScroll() {
            if (horizontalScroller.computeScrollOffset()) {
                if (LyricScrollView.this.xScrolling) {
                    this.scrollTo(horizontalScroller.getCurrX(), horizontalScroller.getCurrY());
                    this.postInvalidate();
                }
            }
            super.computeScroll();
        }

        /**
         * Goes through the handler instead of calling invalidate directly, so it is safe to call
         * from the timer thread. The handler's default branch then both re-measures and redraws.
         */
        public void postRedraw() {
            eventHandler.sendEmptyMessage(REQUEST_NEW_LAYOUT);
        }


        public void postStartTimer() {
            eventHandler.sendEmptyMessage(START_TIMER);
        }

        public void postStopTimer() {
            eventHandler.sendEmptyMessage(STOP_TIMER);
        }


        /**
         * Draws either lines or a tip depending on mLyricType. Exceptions are logged so one bad
         * frame does not crash the UI thread.
         */
        @Override
        protected void onDraw( Canvas canvas) {
            super.onDraw(canvas);
            try {
                if (Logger.isEnabled()) {
                    long duration = getElapsedTime();
                    if (mLastSecond != duration / 1000) {
                        mLastSecond = duration / 1000;
                    }
                }
                // The parent is always the outer scroll view, because that is the only place this
                // view is added. Its height defines the visible viewport that the lines are
                // centred in.
                View parent = (View) this.getParent(); // 父亲view
                mParentTopMinus = parent.getMeasuredHeight();
                int centerY = parent.getMeasuredHeight() >> 1; // 根据父亲view
                                                         // 的高度来计算歌词的
                                                         // 基本高度
                int y = (int) (( lyricParams.singleLine ? centerY : Math.min(this.getMeasuredHeight() >> 1, centerY))
                		- lyricParams.primaryStyle.textHeight / 2 - lyricParams.primaryStyle.normalPaint.getFontMetrics().ascent);
                switch (mLyricType) {
                case 30:
                case 40:
                case 60:
                	drawTips(parent, canvas, 0, y, mNoLyricTips);
                	break;
                case 70:
                	drawLines(parent, canvas, 0, y, centerY);
                	break;
                case 20:
                case 50:
                	drawTips(parent, canvas, 0, y, mSearchingTips);
                	break;
                default:
                	drawTips(parent, canvas, 0, y, mDefaultTips);
                	break;
                }
            } catch (Exception e) {
                Logger.e( mTag, e);
            }
        }
        
        /**
         * Copies the lines into a local list so that a clear from the timer thread cannot change
         * the list mid-draw. While the translation is pressed, the translation or second lines are
         * drawn in place of the primary ones when present.
         */
        public void drawLines(View parent, Canvas canvas, int x, int y, int centerY) {
             ArrayList<LyricLine> lines = new ArrayList<LyricLine>(mPrimaryLines
                    .lines);
            
            if(lyricParams.pressing){
            	if(hasTranslation()){
            		lines = new ArrayList<LyricLine>(mTranslationLines.lines);
            	}else if(hasSecondLyric()){
            		lines = new ArrayList<LyricLine>(mSecondLines
                            .lines);
            	}
            }
            int size = lines.size();
            // Clamps the index into range. With 10 lines an index of 12 becomes 9. With no lines
            // it becomes -1, and the isEmpty check below then skips drawing.
            mCurrentIndex = mCurrentIndex < 0 ? 0 : mCurrentIndex;
            mCurrentIndex = mCurrentIndex >= size ? (size - 1) : mCurrentIndex;
            if (!lines.isEmpty() && mCurrentIndex >= 0 && mCurrentIndex < size) {
                // In multi-line mode the padding is applied on both sides: x moves right by the
                // padding and the width shrinks by twice the padding. Example: width 1080 with
                // padding 43 gives x 43 and width 994.
                if(!lyricParams.singleLine){
                	x = x + getTextSize();
                }
                int fullWidth = this.getMeasuredWidth();
                if(!lyricParams.singleLine){
                	fullWidth -= getTextSize() << 1;
                }
                // Lines are only re-laid out when the usable width changes. Style or gravity
                // changes therefore need their own layout call, which setTextSizes does.
                if (fullWidth != mLastWidth) {
                    mLastWidth = fullWidth;
                    layoutLines(fullWidth, mGravity);
                }
                if (lyricParams.singleLine) {
                    drawSingleModeLines(parent, canvas, x, y, centerY, lines);
                } else {
                    drawMultiModeLines(parent, canvas, x, y, centerY, lines);
                }
            }
            // The press-selection background is drawn after the lines. It needs both resource ids
            // to be set, because its drawable and its padding come from them.
            if(needToSelect){
            	if(selectBgResId > 0 && selectFontSizeResId > 0){
            		drawSelectBackground(canvas, pressOffset);
            	}
            }
        }
        
        /**
         * 绘制多行模式
         * 
         * @param parent
         * @param canvas
         * @param x
         * @param y
         * @param centerY
         * @param lines
         */
        private void drawMultiModeLines(View parent, Canvas canvas,int x, int y, int centerY,
                ArrayList<LyricLine> lines) {
            // Only the type 30 branch advances y by this value. The other branches add paragraph
            // spacing per line instead.
            int lineHeight = lyricParams.primaryStyle.textHeight + lyricParams.primaryStyle.lineGap;
            int ascent = (int) lyricParams.primaryStyle.normalPaint.getFontMetrics().ascent;
            // Type 40 lines are FakeLyricLine objects whose own type picks the paint and the
            // vertical advance. With rows 2, textHeight 30, spacing 10 and paragraphSpacing 20:
            // type 1 advances 2*40-10+20 = 90; type 2 advances 80; any other type followed by a
            // type 0 line advances (int)(80-10+15) = 85; otherwise 90. layoutLines sums the same
            // formulas into mMaxLineHeightS, so the two must stay in step.
            if (mPrimaryLines.type == 40) {
                if (scrollEnabled) {
                    for (int i = 0; i < lines.size(); i++) {
                        int totalHeight = 0;
                        FakeLyricLine fakeLyricLine = (FakeLyricLine) lines.get(i);
                        if ( fakeLyricLine.type == 1) {
                            fadeRenderer.drawRows(lines.get(i), canvas, lyricParams.primaryStyle.normalPaint, x, y,
                                    lyricParams.primaryStyle.textHeight + lyricParams.spacing, false, lyricParams.animated);
                            totalHeight = (fakeLyricLine.getRowCount()
                                    * (lyricParams.primaryStyle.textHeight + lyricParams.spacing) - lyricParams.spacing)
                                    + lyricParams.paragraphSpacing;
                        } else if (fakeLyricLine.type == 2) {
                            fadeRenderer.drawRows(lines.get(i), canvas, lyricParams.secondaryStyle.normalPaint, x, y,
                                    lyricParams.secondaryStyle.textHeight + lyricParams.spacing, false, lyricParams.animated);
                            totalHeight = fakeLyricLine.getRowCount()
                                    * (lyricParams.secondaryStyle.textHeight + lyricParams.spacing);
                        } else {
                            fadeRenderer.drawRows(lines.get(i), canvas, lyricParams.secondaryStyle.normalPaint, x, y,
                                    lyricParams.secondaryStyle.textHeight + lyricParams.spacing, false, lyricParams.animated);
                            if (i < lines.size() - 1
                                    && ((FakeLyricLine) lines.get(i + 1)).type == 0) {
                                totalHeight = (int) (fakeLyricLine.getRowCount()
                                        * (lyricParams.secondaryStyle.textHeight + lyricParams.spacing)
                                        - lyricParams.spacing + (lyricParams.paragraphSpacing + lyricParams.spacing) * 0.5);
                            } else {
                                totalHeight = fakeLyricLine.getRowCount()
                                        * (lyricParams.secondaryStyle.textHeight + lyricParams.spacing) - lyricParams.spacing
                                        + lyricParams.paragraphSpacing;
                            }

                        }
                        y += totalHeight;

                    }
                } else {
                    // When scrolling is off, type 40 shows only the cannot-draw message. The
                    // padding is taken back off x so the message starts at the left edge, and the
                    // view returns to the top once if a reset is pending.
                    if(mScrollReset){
                    	this.scrollTo(0, 0);
                    	verticalScroller.setFinalY(0);
                    	mScrollReset = false;
                    }
                    x = x - getTextSize();
                    lineRenderer.drawText(canvas, lyricParams.primaryStyle.normalPaint, mCannotDrawTips, mWidth,
                            x, y, lyricParams.animated);
                }
            } else {
                // A single line is drawn unselected and then centred.
                if (lines.size() == 1) {
                    fadeRenderer.draw(lines.get(0), canvas, lyricParams.primaryStyle, x, y, false, lyricParams.animated);
                    // y + ascent is the top of the line. Scrolling there minus (centerY -
                    // textHeight/2) puts the line's top half a line above the viewport centre, so
                    // the line sits centred. Example: y 650, centerY 200, textHeight 40, ascent
                    // -30 gives 650 - 180 - 30 = 440.
                    scrollToPosition(y - (centerY - lyricParams.primaryStyle.textHeight / 2) + ascent);
                } else {
                    // Each primary line is drawn with its matching translation line, if any, and
                    // its top y is recorded in offsetArray for the selection background. Rows of
                    // both parts use the primary lineGap. Example: one row each, heights 40 and
                    // 30, spacing 8, paragraphSpacing 20: advance 40 + 8 + 30 + 20 = 98.
                    if (hasTranslation()) {
                        ArrayList<LyricLine> translationLines = new ArrayList<LyricLine>(mTranslationLines
                            .lines);
                        for (int i = 0; i < lines.size(); i++) {
                            boolean isSelected = i == mCurrentIndex ? true : false;
                            LyricLine tranLine = null;
                            LyricLine line = lines.get(i);
    
                            if (i < translationLines.size()) {
                                tranLine = translationLines.get(i);
                            }
                            offsetArray.put(i, y);
                            multiLineRenderer.drawPair(line, mPrimaryLines.type == 20, tranLine, false, canvas,
                                    lyricParams.primaryStyle, lyricParams.secondaryStyle, lyricParams.spacing, x, y, mLastWidth,
                                    getElapsedTime(), isSelected, lyricParams.animated, lyricParams.singleLine);
                            if (isSelected) {
                                // With scrolling disabled, the selected line's top is scrolled to
                                // the top of the viewport instead of the centre.
                                if(scrollEnabled){
                                	scrollToPosition(y - (centerY - lyricParams.primaryStyle.textHeight / 2) + ascent);
                                }else{
                                	scrollToPosition(y + ascent);
                                }
                            }
                            int totalHeight = 0;
                            if (tranLine != null) {
                                totalHeight = (line.getRowCount() * lyricParams.primaryStyle.textHeight
                                    + (line.getRowCount() - 1) * lyricParams.primaryStyle.lineGap + lyricParams.spacing
                                    + tranLine.getRowCount() * lyricParams.secondaryStyle.textHeight + (tranLine.getRowCount() - 1)
                                    * lyricParams.primaryStyle.lineGap)
                                        + lyricParams.paragraphSpacing;
                            } else {
                                totalHeight = (line.getRowCount() * lyricParams.primaryStyle.textHeight + (line.getRowCount() - 1)
                                    * lyricParams.primaryStyle.lineGap)
                                        + lyricParams.paragraphSpacing;
                            }
                            y += totalHeight;
                        }
                    } else if (hasSecondLyric()) {
                        // Same layout and advance as the translation branch, but drawPair's flag
                        // is true so the renderer treats the partner as second lyrics.
                        ArrayList<LyricLine> secondLyrics = new ArrayList<LyricLine>(mSecondLines
                            .lines);
                        for (int i = 0; i < lines.size(); i++) {
                            boolean isSelected = i == mCurrentIndex ? true : false;
                            LyricLine tranLine = null;
                            LyricLine line = lines.get(i);
                            if (i < secondLyrics.size()) {
                                tranLine = secondLyrics.get(i);
                            }
                            offsetArray.put(i, y);
                            multiLineRenderer.drawPair(line, mPrimaryLines.type == 20, tranLine, true, canvas,
                                    lyricParams.primaryStyle, lyricParams.secondaryStyle, lyricParams.spacing, x, y, mLastWidth,
                                    getElapsedTime(), isSelected, lyricParams.animated, lyricParams.singleLine);
                            if (isSelected) {
                                if(scrollEnabled){
                                	scrollToPosition(y - (centerY - lyricParams.primaryStyle.textHeight / 2) + ascent);
                                }else{
                                	scrollToPosition(y + ascent);
                                }
                            }
                            int totalHeight = 0;
                            if (tranLine != null) {
                                totalHeight = (line.getRowCount() * lyricParams.primaryStyle.textHeight
                                        + (line.getRowCount() - 1) * lyricParams.primaryStyle.lineGap + lyricParams.spacing
                                        + tranLine.getRowCount() * lyricParams.secondaryStyle.textHeight + (tranLine.getRowCount() - 1)
                                        * lyricParams.primaryStyle.lineGap)
                                        + lyricParams.paragraphSpacing;
                            } else {
                                totalHeight = (line.getRowCount() * lyricParams.primaryStyle.textHeight + (line.getRowCount() - 1)
                                        * lyricParams.primaryStyle.lineGap)
                                        + lyricParams.paragraphSpacing;
                            }
                            y += totalHeight;
                        }
                    } else {
                    	// With no paired lines, the primary type decides. For 20 the selected line
                    	// is drawn by selectedRenderer using elapsed time, and the rest fade. For
                    	// 10 every line goes through fadeRenderer with its selection flag. Both
                    	// always centre the selected line. Other types draw nothing here.
                    	switch(mPrimaryLines.type){
                    	case 20:
                            for (int i = 0; i < lines.size(); i++) {
                                boolean isSelected = i == mCurrentIndex ? true : false;
                                LyricLine line = lines.get(i);
                                offsetArray.put(i, y);
                                if(isSelected){
                                	selectedRenderer.draw(line, canvas, lyricParams.primaryStyle, x, y,
                                    		mLastWidth, getElapsedTime(), lyricParams.animated, lyricParams.singleLine);
                                }else{
                                	fadeRenderer.draw(line, canvas, lyricParams.primaryStyle, x, y, isSelected, lyricParams.animated);
                                }
                                
                                if (isSelected) {
                                    scrollToPosition(y - (centerY - lyricParams.primaryStyle.textHeight / 2) + ascent);
                                }
                                int totalHeight = (line.getRowCount() * lyricParams.primaryStyle.textHeight + (line
                                        .getRowCount() - 1) * lyricParams.primaryStyle.lineGap) + lyricParams.paragraphSpacing;
                                y += totalHeight;
                            }
                            break;
                    	case 10:
                            for (int i = 0; i < lines.size(); i++) {
                                boolean isSelected = i == mCurrentIndex ? true : false;
                                LyricLine line = lines.get(i);
                                offsetArray.put(i, y);
                                fadeRenderer.draw(line, canvas, lyricParams.primaryStyle, x, y, isSelected, lyricParams.animated);
                                if (isSelected) {
                                    scrollToPosition(y - (centerY - lyricParams.primaryStyle.textHeight / 2) + ascent);
                                }
                                int totalHeight = (line.getRowCount() * lyricParams.primaryStyle.textHeight + (line
                                        .getRowCount() - 1) * lyricParams.primaryStyle.lineGap) + lyricParams.paragraphSpacing;
                                y += totalHeight;
                            }
                    		break;
                    	// Type 30 draws every line unselected and never auto-scrolls. Each line
                    	// advances rows times (textHeight + lineGap), with no paragraph spacing. A
                    	// pending reset scrolls the parent back to the top while drawing the first
                    	// line.
                    	case 30:
                            if(scrollEnabled){
                                for (int i = 0; i < lines.size(); i++) {
                                    LyricLine line = lines.get(i);
                                    offsetArray.put(i, y);
                                    fadeRenderer.draw(line, canvas, lyricParams.primaryStyle, x, y, false, lyricParams.animated);
                                    if(i == 0 && mScrollReset){
                                    	parent.scrollTo(0, 0);
                                    	verticalScroller.setFinalY(0);
                                    	mScrollReset = false;
                                    }
                                    y += (line.getRowCount() * lineHeight);
                                }
                            }else{
                            	// With scrolling off, type 30 shows the cannot-draw message in the
                            	// same way as type 40.
                            	if(mScrollReset){
                                	this.scrollTo(0, 0);
                                	verticalScroller.setFinalY(0);
                                	mScrollReset = false;
                                }
                                x = x - getTextSize();
                                lineRenderer.drawText(canvas, lyricParams.primaryStyle.normalPaint,mCannotDrawTips, mWidth, x, y, lyricParams.animated);
                            }
                            break;
                        default:
                            break;
                    	}
                    }
                }
            }
        }
        
        /**
         * 绘制单行模式
         * 
         * @param parent
         * @param canvas
         * @param x
         * @param y
         * @param centerY
         * @param lines
         */
        private void drawSingleModeLines(View parent, Canvas canvas,int x, int y, int centerY,
                ArrayList<LyricLine> lines) {
            Boolean flag = true;
            if (mCurrentIndex % 2 == 0) {
                flag = true;
            } else {
                flag = false;
            }
            for (int i = 0; i < lines.size(); i++) {
                boolean isSelected = i == mCurrentIndex ? true : false;
                LyricLine line = lines.get(i);
                if (lyricParams.displayMode == 16 && !lyricParams.pressing) {
                    if (flag && isSelected
                    		|| (!flag && i == mCurrentIndex + 1)) {
                    	
                    	// The marquee resets only when the shown text differs from the last one or
                    	// mIsLayout is set. Two consecutive lines with identical text therefore
                    	// keep the current horizontal scroll.
                    	if (!mLastLineKey.equals(line.text)
                                || mIsLayout == true) {
                            if (mIsLayout == true) {
                                mIsLayout = false;
                            }
                            mLastLineKey = line.text;
                            xScrolling = false;
                            this.scrollTo(0, 0);
                            horizontalScroller.setFinalX(0);
                        }
                        if (isSelected) {
                            if (mPrimaryLines.type == 20) {
                                selectedRenderer.draw(line, canvas, lyricParams.primaryStyle, x, y, mLastWidth,
                                        getElapsedTime(), lyricParams.animated, lyricParams.singleLine);
                            } else if (mPrimaryLines.type == 10) {
                                fadeRenderer.draw(line, canvas, lyricParams.primaryStyle, x, y, isSelected, lyricParams.animated);
                                // The text is measured with the highlight paint. When it is wider
                                // than the available width, the marquee scrolls by the overflow
                                // over the line's duration. Example: 1200 px of text in 994 px
                                // scrolls 206 px. xScrolling keeps this from restarting on every
                                // frame.
                                int width = (int) lyricParams.primaryStyle.highlightPaint.measureText(line.text);
                                if (width > mLastWidth && !xScrolling) {
                                    xScrolling = true;
                                    scrollHorizontally(width - mLastWidth, (int) line.duration);
                                }
                            } else {
                                lineRenderer.drawText(canvas, lyricParams.primaryStyle.normalPaint, mCannotDrawTips, mWidth, x, y,
                                        lyricParams.animated);
                            }
                        } else {
                            if(mPrimaryLines.type == 20 || mPrimaryLines.type == 10){
                            	fadeRenderer.draw(line, canvas, lyricParams.primaryStyle, x, y, isSelected, lyricParams.animated);
                            }else{
                            	lineRenderer.drawText(canvas, lyricParams.primaryStyle.normalPaint, mCannotDrawTips, mWidth, x, y,
                                        lyricParams.animated);
                            }
                        }
                    }
                } else if (lyricParams.displayMode == 256 && !lyricParams.pressing) {
                    if (!flag && isSelected
                    		|| (flag && i == mCurrentIndex + 1)) {
                        if (!mLastLineKey.equals(line.text)
                                || mIsLayout == true) {
                            if (mIsLayout == true) {
                                mIsLayout = false;
                            }
                            mLastLineKey = line.text;
                            xScrolling = false;
                            this.scrollTo(0, 0);
                            horizontalScroller.setFinalX(0);
                        }
                        if (isSelected) {
                            if (mPrimaryLines.type == 20) {
                                selectedRenderer.draw(line, canvas, lyricParams.primaryStyle, x, y,
                                        mLastWidth, getElapsedTime(), lyricParams.animated, lyricParams.singleLine);
                            } else if (mPrimaryLines.type == 10) {
                                fadeRenderer.draw(line, canvas, lyricParams.primaryStyle, x, y, isSelected,
                                        lyricParams.animated);
                                int width = (int) lyricParams.primaryStyle.highlightPaint.measureText(line.text);
                                if (width > mLastWidth && !xScrolling) {
                                    xScrolling = true;
                                    scrollHorizontally(width - mLastWidth, (int) line.duration);
                                }
                            }
                        } else {
                            if(mPrimaryLines.type == 20 || mPrimaryLines.type == 10){
                            	fadeRenderer.draw(line, canvas, lyricParams.primaryStyle, x, y, isSelected, lyricParams.animated);
                            }
                        }
                    }
                } else {
                	// In any other mode, or while pressed, only the selected line is drawn. While
                	// pressed, the line comes from the swapped-in translation or second lines. The
                	// translation path still measures the marquee width with the primary highlight
                	// paint.
                	if (isSelected) {
                        if (!mLastLineKey.equals(line.text)
                                || mIsLayout == true) {
                            if (mIsLayout == true) {
                                mIsLayout = false;
                            }
                            mLastLineKey = line.text;
                            xScrolling = false;
                            this.scrollTo(0, 0);
                            horizontalScroller.setFinalX(0);
                        }
                        if(lyricParams.pressing){
                        	if(hasTranslation()){// 有翻译
                        		fadeRenderer.drawTranslation(line, canvas, lyricParams.secondaryStyle, x, y, false, lyricParams.animated);
                        		
                                int width = (int) lyricParams.primaryStyle.highlightPaint.measureText(line.text);
                                if (width > mLastWidth && !xScrolling) {
                                    xScrolling = true;
                                    scrollHorizontally(width - mLastWidth, (int) line.duration);
                                }
                        	}else if (hasSecondLyric()) {
                        		multiLineRenderer.drawTranslation(line, canvas, lyricParams.secondaryStyle, x, y,
                        				mLastWidth, getElapsedTime(), lyricParams.animated, lyricParams.singleLine);
                            }
                        }else{
                            if (mPrimaryLines.type == 20) {
                                selectedRenderer.draw(line, canvas, lyricParams.primaryStyle, x, y,
                                        mLastWidth, getElapsedTime(), lyricParams.animated, lyricParams.singleLine);
                            } else if (mPrimaryLines.type == 10) {
                                fadeRenderer.draw(line, canvas, lyricParams.primaryStyle, x, y, isSelected, lyricParams.animated);
                                int width = (int) lyricParams.primaryStyle.highlightPaint.measureText(line.text);
                                if (width > mLastWidth && !xScrolling) {
                                    xScrolling = true;
                                    scrollHorizontally(width - mLastWidth, (int) line.duration);
                                }
                            } else {
                                lineRenderer.drawText(canvas, lyricParams.primaryStyle.normalPaint, mCannotDrawTips, mWidth, x, y,
                                        lyricParams.animated);
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * Returns the index of the last line whose startTime is at or before time, searching from
         * the hint tagIndex. Example: starts [0,1000,2000,3000] with hint 1 and time 2500 walk
         * forward to 3000 > 2500 and return 2. Time 500 with hint 2 walks back to index 0. A time
         * past the last start returns the last index. A null line at the hint, or no match,
         * returns 0.
         */
        private int findLineIndex(int tagIndex,CopyOnWriteArrayList<LyricLine> lines, long time) {
            if (lines == null) {
                return 0;
            }
            if (tagIndex >= 0 && tagIndex < lines.size()) {
                LyricLine pl = lines.get(tagIndex);
                if (pl == null) {
                    return 0;
                }
                if (pl.startTime == time) {
                    return tagIndex;
                }
                // Forward search from the hint. It stops at an exact start or at the first later
                // line, and falls back to the last index when time is past every start.
                if (pl.startTime < time) {
                    int roop = lines.size() - 1;
                    for (int i = tagIndex; i < lines.size(); i++) {
                        pl = lines.get(i);
                        if (pl != null) {
                            if (pl.startTime == time) {
                                return i;
                            }

                            if (pl.startTime > time) {
                                return i - 1;
                            }
                        }
                    }
                    return roop;
                } else {
                    for (int i = tagIndex; i >= 0; i--) {
                        pl = lines.get(i);
                        if (pl != null) {
                            if (pl.startTime <= time) {
                                return i;
                            }
                        }
                    }
                }
            } else {
                // An out-of-range hint, such as -1 or an index past a shrunken list, falls back to
                // a scan from the start. Here a time before the first line gives -1, which
                // drawLines clamps to 0.
                for (int i = 0; i < lines.size(); i++) {
                    LyricLine pl = lines.get(i);
                    if (pl != null) {
                        if (time == pl.startTime) {
                            return i;
                        }
                        if (time < pl.startTime) {
                            return i - 1;
                        }
                    }
                }
            }
            return 0;
        }
        
        public void drawSelectBackground(Canvas canvas, int pressOffset) {
            if (offsetArray.size() == 0) {
                return;
            }
            int start = 0;
            if (mPrimaryLines.lines != null
                    && mPrimaryLines.lines.size() != 0) {
                int end = mPrimaryLines.lines.size() - 1;
                // Binary search keeping start < end - 1, so on exit start and end are adjacent
                // lines (or equal when there is one line) that bracket pressOffset.
                while (start < end - 1) {
                    int middle = (start + end) / 2;
                    if (pressOffset >= offsetArray.get(middle)) {
                        start = middle;
                    } else {
                        end = middle;
                    }
                }
                // The dimension resource is used as padding: it raises the top by that amount and,
                // on the last line, extends the height by it.
                int padding = (int) mContext.getResources().getDimension(selectFontSizeResId);
                int y = 0;
                if (pressOffset - offsetArray.get(start) < offsetArray.get(end) - pressOffset) {
                    y = offsetArray.get(start);
                } else {
                    y = offsetArray.get(end);
                }
                y = y - padding;
                int height = 0;
                if (pressOffset - offsetArray.get(start) < offsetArray.get(end) - pressOffset) {
                    end = start;
                }
                // The last line runs to the bottom of the view. Any other line runs to the next
                // line's top minus the gap.
                if (end == offsetArray.size() - 1) {
                    height = this.getHeight() - offsetArray.get(end) + padding;
                } else {
                    height = offsetArray.get(end + 1) - offsetArray.get(end) - lyricParams.primaryStyle.lineGap;
                }
                // With paired lines, one primary row plus its gap is taken off the height, so the
                // box covers less than the full pair.
                if (hasSecondLyric() || hasTranslation()) {
                    height = height - (lyricParams.primaryStyle.lineGap + lyricParams.primaryStyle.textHeight);
                }
                try {
                    if (selectBgDrawable == null) {
                        selectBgDrawable = mContext.getResources().getDrawable(selectBgResId);
                    }
                    // The box is inset 30 px from both side edges. tempRect is reused to avoid
                    // allocating on every draw.
                    tempRect.set(30, y, this.getRight() - 30, y + height);
                    selectBgDrawable.setBounds(tempRect);
                    selectBgDrawable.draw(canvas);
                } catch (Exception e) {
                    Logger.e(mTag, e);
                }

            }

        }

        public int getLineCount() {
            if (mPrimaryLines == null) {
                return 0;
            }
            return mPrimaryLines.getLineCount();
        }

        /**
         * Tips are hidden while pressed. Unless the user is dragging, both views and both
         * scrollers return to 0 so the tip appears from the top; mYOffset then raises the
         * baseline.
         */
        public void drawTips(View parent, Canvas canvas, int x, int y, String tips) {
            if (lyricParams.pressing) {
                return;
            }
            if (tips != null) {
                if(!yScrolling){
                    this.scrollTo(0, 0);
                    parent.scrollTo(0, 0);
                    horizontalScroller.setFinalX(0);
                    verticalScroller.setFinalY(0);
                }
                y -= mYOffset;
                lineRenderer.drawText(canvas, lyricParams.primaryStyle.normalPaint, tips, mWidth, x, y, lyricParams.animated);
            }
        }

        /**
         * reset
         * 
         * @param type
         */
        public void setLyricType(int type) {
            // Any state other than 70 empties all three line sets, so the tips never sit over
            // stale lines. A redraw is always posted.
            mLyricType = type;
            if(mLyricType != 70){
            	mPrimaryLines.clear();
                mTranslationLines.clear();
                mSecondLines.clear();
            }

            postRedraw();
        }

        /**
         * Works only while the marquee is active. Distances are measured from the scroller's final
         * X, so a repeated call with the same offset does nothing and a larger one continues from
         * where the last scroll ended.
         */
        private void scrollHorizontally(int offset, int duration) {
            if (xScrolling) {
                int dx = offset - horizontalScroller.getFinalX();
                if (dx != 0) {
                    horizontalScroller.startScroll(horizontalScroller.getFinalX(),
                            horizontalScroller.getFinalY(), dx, 0, duration);
                    invalidate();
                }
            }
        }

        /**
         * Raw data presence only. The outer hasSecondLyric and hasTranslation also check the
         * enable flags in lyricParams.
         */
        public boolean hasSecondLyrics() {
            return !mSecondLines.isEmpty();
        }
        
        public boolean hasTranslationLyrics() {
            return !mTranslationLines.isEmpty();
        }

        /**
         * 设置文本颜色
         * 
         * @param color
         * @param colorTR
         */
        public void setColors(int color, int colorTR) {
            // Both styles are updated together and a redraw is posted. The colours only change
            // paints, so no re-layout is needed.
            Logger.i(mTag, " [setColor] color " + color + " colorTR " + colorTR);
            lyricParams.primaryStyle.setColor(color);
            lyricParams.secondaryStyle.setColor(colorTR);
            postRedraw();
        }

        public void setHighlightColors(int color, int colorTR) {
            Logger.i(mTag, " [setColorH] color " + color + " colorTR " + colorTR);
            lyricParams.primaryStyle.setHighlightColor(color);
            lyricParams.secondaryStyle.setHighlightColor(colorTR);
            postRedraw();
        }

        /**
         * New sizes change row heights and wrapping, so the lines are laid out at once. This
         * layout uses Gravity.CENTER, not mGravity, and mLastWidth is left as it is. Both views
         * and both scrollers then return to 0 so the old offsets do not point into the new layout.
         */
        public void setTextSizes(int size, int sizeTR) {
            lyricParams.primaryStyle.setTextSize(size, size);
            lyricParams.secondaryStyle.setTextSize(sizeTR, sizeTR);
            int fullWidth = this.getMeasuredWidth();
            if(!lyricParams.singleLine){
            	fullWidth -= getTextSize() << 1;
            }
            layoutLyrics(fullWidth);
            this.scrollTo(0, 0);
            ((View) this.getParent()).scrollTo(0, 0);
            horizontalScroller.setFinalX(0);
            verticalScroller.setFinalY(0);
            
            postRedraw();
        }

        /**
         * Stores the gravity and redraws. It is only applied when drawLines next re-lays out after
         * a width change.
         */
        public void setGravity(int gravity) {
            mGravity = gravity;
            postRedraw();
        }

        public void setNoLyricTips(String tips) {
            this.mNoLyricTips = tips;
        }

        public void setSearchingTips(String tips) {
            this.mSearchingTips = tips;
        }

        public void setDefaultTips(String tips) {
            this.mDefaultTips = tips;
        }

        public int getPrimaryType() {
            return mPrimaryLines.type;
        }

        /**
         * No redraw is posted. The offset applies from the next frame that draws a tip.
         */
        public void setYOffset(int offset) {
            mYOffset = offset;
        }
        
        /**
         * Only has an effect in single-line mode when not pressed, and redraws only when the mode
         * actually changes.
         */
        public void setSingleModeState(int state) {
        	if(lyricParams.singleLine && !lyricParams.pressing){
        		if(lyricParams.displayMode != state){
        			lyricParams.displayMode = state;
        			postRedraw();
        		}
        	}
        }
        
        /**
         * Pressing also forces single-line mode, and releasing does not switch it back. Releasing
         * posts REQUEST_LAYOUT, which makes the outer view visible and so can restart the timer.
         */
        private void setPressing(boolean prs) {
        	lyricParams.pressing = prs;
            if (!lyricParams.pressing) {
                eventHandler.sendEmptyMessage(REQUEST_LAYOUT);
            } else {
            	lyricParams.singleLine = lyricParams.pressing;
            }
        }
        
        public String getStringAttr(TypedArray arr, int ind, String defaultVal) {
            String retVal;
            retVal = arr.getString(ind);
            if (TextUtils.isEmpty(retVal)) {
                retVal = defaultVal;
            }
            return retVal;
        }

        /**
         * Wall-clock time minus the start time, the clock's paused time and the lyric's
         * timeOffset. If a time scale is set, only the part after mPauseTime is scaled. Example:
         * raw 10000, pause 4000, scale 1.5 gives (10000-4000)*1.5 + 4000 = 13000.
         */
        public long getElapsedTime() {
        	long time = System.currentTimeMillis() - mStartTime
        			- (clock == null ? 0 : clock.getPausedTime()) - mPrimaryLines.timeOffset;
        	if(mTimeScale == 1){
        		return time;
        	}else{
        		return (long) ((time - mPauseTime) * mTimeScale + mPauseTime);
        	}
        }

        /**
         * Always lays out with Gravity.CENTER, whatever mGravity is.
         */
        private void layoutLyrics(int width) {
            layoutLines(width, Gravity.CENTER);
        }

        /**
         * Width is the parent's measured width and height the parent's height. With lines shown in
         * multi-line mode, the total lyric height is added so that the first and last lines can
         * still be scrolled to the centre.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            View v = (View) this.getParent();
            int width = v.getMeasuredWidth();
            int height = mParentTopMinus;
            if (height == 0) {
                height = v.getMeasuredHeight();
            }
            if (mLyricType == 70) {
                int secondval;
                if(hasTranslation()){
                	secondval = mMaxLineHeightTr;
                }else if(hasSecondLyric()){
                	secondval = mMaxLineHeightTertiary;
                } else {
                	secondval = mMaxLineHeightS;
                }
                // The extra height is at least half the parent height. Example: parent 400 with
                // lyric height 100 gives 400 + 200 = 600; with 1500 it gives 1900.
                int heightval = height / 2;
                secondval = secondval < heightval ? heightval : secondval;
                // In single-line mode the height stays the parent's, but the width loses the
                // padding on both sides.
                if (lyricParams.singleLine) {
                	width = width - (getTextSize() << 1);
                } else {
                    height += secondval;
                }
            } 
            super.onMeasure(MeasureSpec.makeMeasureSpec(width,
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            mWidth = w;
        }

        private void layoutLines(LyricData lines, int width, Paint highlightPaint,
                Paint normalPaint, int gravity) {
            lines.layout(highlightPaint, normalPaint, width, lyricParams.singleLine, gravity);
        }

        /**
         * Lays out the line sets for the given width and recomputes the total heights used by
         * onMeasure. Type 40 data must be a FakeLyricData, or the cast throws.
         */
        private void layoutLines(int width, int gravity) {
            if(mPrimaryLines.type == 40){
            	LyricData data = (FakeLyricData)mPrimaryLines;
            	Logger.i(mTag, "generateTotalHeights LYRIC_TYPE_FAKE");
                // Fake lyrics wrap with the primary and secondary normal paints. Their height
                // follows the same per-subtype formulas as drawMultiModeLines, and translation and
                // second data are dropped.
                layoutLines(mPrimaryLines, width, lyricParams.primaryStyle.normalPaint, lyricParams.secondaryStyle.normalPaint, gravity);
                mMaxLineHeightS = 0;
                for (int i = 0; i < data.getLineCount(); i++) {
                    FakeLyricLine fakeLyricLine = (FakeLyricLine) data.lines.get(i);
                    if (fakeLyricLine.type == 1) {
                        mMaxLineHeightS += fakeLyricLine.getRowCount() * (lyricParams.primaryStyle.textHeight + lyricParams.spacing) - lyricParams.spacing
                                + lyricParams.paragraphSpacing;
                    } else if (fakeLyricLine.type == 2) {
                        mMaxLineHeightS += fakeLyricLine.getRowCount()
                                * (lyricParams.secondaryStyle.textHeight + lyricParams.spacing);
                    } else if (i < data.getLineCount() - 1
                            && ((FakeLyricLine) data.lines.get(i + 1)).type == 0) {
                        mMaxLineHeightS = (int) (mMaxLineHeightS + (fakeLyricLine.getRowCount()
                                * (lyricParams.secondaryStyle.textHeight + lyricParams.spacing)
                                - lyricParams.spacing + (lyricParams.paragraphSpacing + lyricParams.spacing) * 0.5));
                    } else {
                        mMaxLineHeightS += fakeLyricLine.getRowCount()
                                * (lyricParams.secondaryStyle.textHeight + lyricParams.spacing) - lyricParams.spacing
                                + lyricParams.paragraphSpacing;
                    }
                }
                mTranslationLines.clear();
                mMaxLineHeightTr = 3500;
                mSecondLines.clear();
                mMaxLineHeightTertiary = 3500;
                return;
            }

            layoutLines(mPrimaryLines, width, lyricParams.primaryStyle.highlightPaint,
                    lyricParams.primaryStyle.normalPaint, gravity);
            // Primary height is rows*textHeight + lines*paragraphSpacing + (rows-lines)*lineGap.
            // Example: 10 lines over 14 rows with height 40, spacing 20 and gap 10 gives 560 + 200
            // + 40 = 800.
            mMaxLineHeightS = mPrimaryLines.getRowCount() * lyricParams.primaryStyle.textHeight
                + mPrimaryLines.getLineCount() * lyricParams.paragraphSpacing
                + (mPrimaryLines.getRowCount() - mPrimaryLines.getLineCount()) * lyricParams.primaryStyle.lineGap;

            if (hasTranslationLyrics()) {
                layoutLines(mTranslationLines, width, lyricParams.secondaryStyle.highlightPaint,
                    lyricParams.secondaryStyle.normalPaint, gravity);
                // Built on top of mMaxLineHeightS, so the primary height must be computed first.
                // It adds spacing per translation line plus the translation rows and inner gaps.
                mMaxLineHeightTr = mTranslationLines.getLineCount() * lyricParams.spacing
                    + mTranslationLines.getRowCount() * lyricParams.secondaryStyle.textHeight + mMaxLineHeightS
                    + (mTranslationLines.getRowCount() - mTranslationLines.getLineCount())
                    * lyricParams.secondaryStyle.lineGap;
            } else {
                mTranslationLines.clear();
                mMaxLineHeightTr = 3500;
            }
            
            if (hasSecondLyrics()) {
            	layoutLines(mSecondLines, width, lyricParams.secondaryStyle.highlightPaint,
                    		lyricParams.secondaryStyle.normalPaint, gravity);
            	mMaxLineHeightTertiary = mSecondLines.getLineCount() * lyricParams.spacing
                    + mSecondLines.getRowCount() * lyricParams.secondaryStyle.textHeight + mMaxLineHeightS
                    + (mSecondLines.getRowCount() - mSecondLines.getLineCount())
                    * lyricParams.secondaryStyle.lineGap;
            } else {
            	mSecondLines.clear();
            	mMaxLineHeightTertiary = 3500;
            }
        }
    }

    /**
     * Applies to both styles without a redraw or re-layout. Wrapping that depends on text width is
     * not redone until the next layout.
     */
    public void setIsBold(boolean is) {
    	lyricParams.primaryStyle.setBold(is);
    	lyricParams.secondaryStyle.setBold(is);
    }
    
    public void setTextStyle(Paint.Style style) {
    	lyricParams.primaryStyle.setStyle(style);
    	lyricParams.secondaryStyle.setStyle(style);
    }
    
    /**
     * The same colour is used for primary and secondary text.
     */
    public void setColor(int color) {
        lyricView.setColors(color, color);
    }

    public void setColorH(int color) {
        lyricView.setHighlightColors(color, color);
    }

    public void setDefaultTipsYOffset(int offset) {
        lyricView.setYOffset(offset);
    }

    public void setSingeMode(int state) {
        if (lyricView != null) {
            lyricView.setSingleModeState(state);
        }
    }
    
    /**
     * Passes through to setPressing. Pressing switches drawing to the translation or second lines
     * and forces single-line mode.
     */
    public void setTransSingleLine(boolean flag) {
        lyricView.setPressing(flag);
    }
    
    /**
     * @param flag the singleLine to set
     */
    public void setSingleLine(boolean flag) {
        // Only stores the flag. It changes measuring and drawing from the next layout pass, and it
        // is the flag that onMeasure reads for wrap_content height.
        lyricParams.singleLine = flag;
    }

    /**
     * States other than 70 also clear the loaded lines.
     */
    public void setState(int state) {
        if (lyricView != null) {
            lyricView.setLyricType(state);
        }
    }

    public void setSearchingTips(String tips) {
        if (lyricView != null) {
            lyricView.setSearchingTips(tips);
        }
    }

    /**
     * Requires lyricView, which the constructor always creates. The data must be present and the
     * feature enabled.
     */
    public boolean hasSecondLyric() {
        return lyricView.hasSecondLyrics() && lyricParams.secondaryEnabled;
    }

    public boolean hasTranslation() {
        return lyricView.hasTranslationLyrics() && lyricParams.translationEnabled;
    }

    public void setNoLyricTips(String tips) {
        if (lyricView != null) {
            lyricView.setNoLyricTips(tips);
        }
    }

    public void setDefaultTips(String tips) {
        if (lyricView != null) {
            lyricView.setDefaultTips(tips);
        }
    }
    
    public void setGravity(int gravity) {
        if (lyricView != null) {
            lyricView.setGravity(gravity);
        }
    }

    public void setFontSize(int size) {
        if (lyricView != null) {
            lyricView.setTextSizes(size, size);
        }
    }

    /**
     * Cached from selectBgResId on first use. It is reset to null when a different resource id is
     * set.
     */
    private Drawable selectBgDrawable;
    
    private Rect tempRect;
    
    /**
     * The codes 0x11 to 0x13 go to messageHandler. REQUEST_NEW_LAYOUT, START_TIMER, STOP_TIMER,
     * REQUEST_LAYOUT and REQUEST_GONE go to the content view's LyricTimerHandler, where 0 is
     * handled by its default branch.
     */
    private static final int MESSAGE_SCROLL_DONE = 0x11;

    private static final int MESSAGE_SCROLL_WATCHER = 0x12;

    private static final int MESSAGE_INVALIDATE = 0x13;

    private static final int REQUEST_NEW_LAYOUT = 0;

    private static final int START_TIMER = 0x21;

    private static final int STOP_TIMER = 0x22;

    private static final int REQUEST_LAYOUT = 0x31;

    private static final int REQUEST_GONE = 0x32;

    public int getLyricSize() {
        return lyricView.getLineCount();
    }

    public int getLyricType() {
        return lyricView.getPrimaryType();
    }

    // 基础配置////////////////////////////////////
    protected String mTag = "LyricUI";

    /**
     * 是否可以滚动
     */
    protected boolean scrollEnabled = true;
    
    /**
     * 是否竖直方向滚动中
     */
    protected boolean yScrolling = false;
    
    /**
     * 是否水平方向滚动中
     */
    protected boolean xScrolling = false;
    
    /**
     * Created in the constructor and not replaced, so the methods without null checks rely on
     * construction having finished.
     */
    private LyricContentView lyricView = null;
    
    /**
     * Style, padding, mode and press state shared by both views and read on every draw and
     * measure.
     */
    private LyricViewParams lyricParams = null;

    /**
     * 竖直方向上的滚动条
     */
    protected Scroller verticalScroller;
    
    /**
     * 水平方向上的滚动条
     */
    protected  Scroller horizontalScroller;

    /**
     * Listeners are notified on the main thread, from onOverScrolled and from the scroll watcher.
     */
    private ArrayList<OnLyricScrollListener> scrollListeners = new ArrayList<OnLyricScrollListener>( );

    /**
     * Scroll position seen by the last watcher poll. The watcher compares against it to detect
     * that scrolling has stopped.
     */
    private int lastScrollY = 0;

    /**
     * May be null, and every use checks for that: a null clock gives zero pause time and zero
     * padding and does not block starting.
     */
    private LyricClock clock = LyricClock.DEFAULT;

    /**
     * Polls the scroll position every 50 ms after a touch ends until two polls match. Then, for
     * types 10 and 20, it reports the content y at the viewport centre: scrollY + height/2 +
     * textHeight/2. Example: scrollY 600, height 400, textHeight 40 gives 820, the same coordinate
     * space as offsetArray.
     */
    private final Handler messageHandler = new Handler(Looper. getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_SCROLL_WATCHER: {
                int offset = getScrollY();
                if (lastScrollY != offset) {
                    lastScrollY = offset;
                    sendEmptyMessageDelayed(MESSAGE_SCROLL_WATCHER, 50);
                } else {
                    if (getLyricType() == 10
                            || getLyricType() == 20) {
                        int y = getMeasuredHeight() / 2 + (lyricParams.primaryStyle.textHeight / 2);
                        for (OnLyricScrollListener scrollListener : scrollListeners) {
                            scrollListener.onScrollTick(offset + y);
                        }
                    }
                }
                break;
            }
            // Sent 3 s after the finger lifts. Clearing yScrolling lets scrollToPosition and
            // computeScroll follow the current line again.
            case MESSAGE_SCROLL_DONE:
                yScrolling = false;
                break;
            case MESSAGE_INVALIDATE:
                lyricView.invalidate();
                break;
            default:
                break;
            }
        }
    };
    
    // 歌词触摸控制//////////////////////////////
    private int pressOffset = 0;
    /**
     * Set by setPressOffset. While it is true, drawLines draws the selection background.
     */
    private boolean needToSelect = false;
    private int selectFontSizeResId = 0;
    private int selectBgResId = 0;

    public void setNeedToSelect(boolean flag){
        needToSelect = flag;
    }
    
    /**
     * pressOffset is a y in content coordinates, compared with the line tops in offsetArray. The
     * redraw goes through the handler, so this may be called from any thread.
     */
    public void setPressOffset(int offset) {
        pressOffset = offset;
        needToSelect = true;
        messageHandler.sendEmptyMessage(MESSAGE_INVALIDATE);
    }
    
    public void setSelectFontSizeResId(int resId) {
        selectFontSizeResId = resId;
    }
   
    /**
     * A new id drops the cached drawable so that the next selection draw loads the new one.
     */
    public void setSelectBgDrawableResId(int resId) {
        if (selectBgResId != resId) {
            selectBgDrawable = null;
        }
        selectBgResId = resId;
    }
    
    /**
     * When disabled, touch is not consumed, drawing keeps the selected line at the top instead of
     * centred, and types 30 and 40 show the cannot-draw message.
     */
    public void setScrollEnable(boolean enable) {
        scrollEnabled = enable;
    }
    
    /**
     * Each renderer is built with this view, so the same instance serves all frames of this view.
     */
    protected LineRenderer lineRenderer = new LineRenderer(this);

    protected FadeRenderer fadeRenderer = new FadeRenderer(this);

    protected SelectedRenderer selectedRenderer = new SelectedRenderer(this);

    protected MultiLineRenderer multiLineRenderer = new MultiLineRenderer(this);
    
    /**
     * Reads the lyricTAG attribute and appends it to mTag. A missing attribute yields null, which
     * the string concatenation appends as "null". lyricParams must exist before the content view,
     * because the content view's methods read it.
     */
    public LyricScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context
                .obtainStyledAttributes(attrs, LyricUiAttrs.LyricView, 0, 0);
        String tag = a.getString(LyricUiAttrs.LyricView_lyricTAG);
        mTag += tag;
        a.recycle();
        // 先设置性质然后逐步初始化
        this.setVerticalScrollBarEnabled(false);

        // 文字
        lyricParams = new LyricViewParams(context, attrs);
        // 歌词
        lyricView = new LyricContentView(context, attrs);
        // The match_parent size is replaced in practice by the content view's own onMeasure, which
        // always measures exactly.
        this.addView(lyricView, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER_HORIZONTAL));
        
        PowerManager pm = (PowerManager) context.getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, mTag);

        verticalScroller = new Scroller(context, new AccelerateDecelerateInterpolator());
        
        tempRect = new Rect();
        
        Logger.d(mTag, "mLyricView : " + lyricView);
    }

    /**
     * Advances the automatic vertical scroll started by scrollToPosition. It waits until
     * startScroll has given the scroller a duration, and it pauses while the user drags.
     */
    @Override
    public void computeScroll() {
        if (verticalScroller.getDuration() > 0 && verticalScroller.computeScrollOffset() && !yScrolling) {
            smoothScrollTo(verticalScroller.getCurrX(), verticalScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }
    
    /**
     * Only a wrap_content height is replaced; otherwise the given spec is kept. Single line:
     * textHeight + 2*lineGap. With lineCount n and no pairs: (h+gap)*n + gap. With pairs:
     * (h+gap)*(2n-1). Example: h 40, gap 10, n 3 gives 160, or 250 with pairs.
     */
    @Override
    protected void onMeasure( int widthMeasureSpec,
            int heightMeasureSpec) {
    	int height = MeasureSpec.getSize( heightMeasureSpec);
        int mode = MeasureSpec. getMode(heightMeasureSpec);
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
        	if (lyricParams.singleLine) {
        		height = lyricParams.primaryStyle.textHeight + (lyricParams.primaryStyle.lineGap << 1);
        		mode = MeasureSpec.EXACTLY;
        	} else if(lyricParams.lineCount != -1){
        		if(!hasTranslation() && !hasSecondLyric()){
            		height = (lyricParams.primaryStyle.textHeight + lyricParams.primaryStyle.lineGap) * lyricParams.lineCount + lyricParams.primaryStyle.lineGap;
                	mode = MeasureSpec.EXACTLY;
            	}else{
            		height = (lyricParams.primaryStyle.textHeight + lyricParams.primaryStyle.lineGap) * (lyricParams.lineCount * 2 - 1);
                	mode = MeasureSpec.EXACTLY;
            	}
        	}
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, mode));
    }
    
    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev) {
        // Exceptions from the platform's intercept logic are logged and treated as "do not
        // intercept".
        try {
            return super.onInterceptTouchEvent(ev);
        } catch ( Exception e) {
            Logger. w( mTag, "onInterceptTouchEvent error is:" + e.toString());
            return false;
        }
    }

    /**
     * Down and move set yScrolling, which suspends automatic scrolling. Up and cancel restart the
     * 3 s timer for MESSAGE_SCROLL_DONE, dropping any pending one, and start the scroll watcher.
     * The running auto-scroll is always stopped so it does not fight the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!scrollEnabled){
        	return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	messageHandler.removeMessages(MESSAGE_SCROLL_DONE);
        	messageHandler.sendEmptyMessageDelayed(MESSAGE_SCROLL_DONE, 3000);
        	messageHandler.removeMessages(MESSAGE_SCROLL_WATCHER);
            messageHandler.sendEmptyMessage(MESSAGE_SCROLL_WATCHER);
        	break;
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        	yScrolling = true;
            break;
        }
        try {
        	verticalScroller.forceFinished(true);
            return super.onTouchEvent(event);
        } catch (Exception e) {
        	Logger.e(mTag, e);
            return false;
        }
    }
    
    /**
     * Click and touch listeners are moved to the content view, which fills this view, so they see
     * taps on the lyrics.
     */
    @Override
    public void setClickable(boolean clickable) {
        lyricView.setClickable(clickable);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        lyricView.setOnClickListener(l);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        lyricView.setOnTouchListener(l);
    }

    @Override
    public void setFinalXPos(int x) {
        horizontalScroller.setFinalX(x);
    }

    public void setFinalYPos(int y) {
        verticalScroller.setFinalY(y);
    }

    @Override
    public boolean isXScrolling() {
        return xScrolling;
    }

    @Override
    public void setXScrolling(boolean scrolling) {
        xScrolling = scrolling;
    }

    public void setYScrolling(boolean scrolling) {
        yScrolling = scrolling;
    }

    @Override
    public void scrollHorizontally(int offset, int duration) {
        lyricView.scrollHorizontally(offset, duration);
    }

    @Override
    public void scrollToOffset(int x, int y) {
        scrollTo(x, y);
    }
    
    /**
     * Called during drawing for the selected line, so the same target usually repeats. It does
     * nothing while the user drags. Targets more than five rows away are jumped to; closer ones
     * animate over 1000 ms. Example: textHeight 40 and lineGap 10 give a 250 px threshold, so 100
     * px animates and 600 px jumps.
     */
    public void scrollToPosition(int y) {
        if (!yScrolling) {
            int finalScrollDiff = y - verticalScroller.getFinalY(); // 最终位置减去当前位置
            int curScrollDiffAbs = Math.abs(getScrollY()
                    - verticalScroller.getFinalY()); // 计算当前滚动的差
            // The same target is ignored while the real position is within five rows of the
            // scroller's final value. If the user left the view further away, it is scrolled back.
            if (finalScrollDiff == 0 && curScrollDiffAbs < (lyricParams.primaryStyle.textHeight
                    + lyricParams.primaryStyle.lineGap) * 5) {
                // 最终位置跟当前位置相差较小,那么就不滚动
                return;
            }
            // The scroller is first synced to the actual scroll position, so the new animation
            // starts from where the view really is.
            if (getScrollY() != verticalScroller.getFinalY()) {
                verticalScroller.setFinalY(getScrollY());
            }
            int scrollDistance = y - verticalScroller.getFinalY();
            if (Math.abs(scrollDistance) > (lyricParams.primaryStyle.textHeight + lyricParams.primaryStyle.lineGap) * 5) {
                // 距离过大时直接跳到目标位置
                scrollTo(0, y);
                verticalScroller.setFinalY(y);
            } else {
                verticalScroller.startScroll(verticalScroller.getFinalX(),
                		verticalScroller.getFinalY(), 0, scrollDistance, 1000);
                invalidate();
            }
        }
    }
    
    /**
     * Becoming visible from a non-visible state starts the timer unless the clock reports that it
     * cannot start. Any non-visible value stops it. Both requests are queued on the handler, so
     * they run after super.setVisibility has applied.
     */
    @Override
    public void setVisibility( int visibility) {
        Logger. i( mTag, " [setVisibility] " + visibility);
        if (visibility == View. VISIBLE && getVisibility() != View. VISIBLE) {
            if (clock == null || clock.canStart()  ) {
                startTimer();
            }
        } else if (visibility != View. VISIBLE) {
            stopTimer();
        }
        super.setVisibility(visibility);
    }

    /**
     * Posted rather than run directly, so that starting happens on the handler's looper under its
     * lock.
     */
    public void startTimer() {
        Logger. i( mTag, " [startTimer] ");
        lyricView.postStartTimer();
    }

    public void stopTimer() {
        Logger. i( mTag, " [stopTimer] ");
        lyricView.postStopTimer();
    }
    
    @Override
    public void scrollTo(int x, int y) {

        super.scrollTo(x, y);
    }
    
    /**
     * For types 10 and 20, reports the content y at the viewport centre to every listener while
     * scrolling, using the same formula as the scroll watcher.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
            boolean clampedY) {
    	if (getLyricType() == 10 || getLyricType() == 20) {
            for (OnLyricScrollListener scrollListener : scrollListeners) {
                int y = (getMeasuredHeight() / 2) + (lyricParams.primaryStyle.textHeight / 2);
                scrollListener.onScrolledTo(getScrollY() + y);
            }
        }
    	super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
    
    /**
     * onScrolledTo fires repeatedly during scrolling. onScrollTick fires once the watcher sees the
     * position stop changing.
     */
    public static interface OnLyricScrollListener {
        void onScrolledTo(int y);

        void onScrollTick(int y);
    }
}
