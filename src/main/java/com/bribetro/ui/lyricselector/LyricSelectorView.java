/*
 * Lets the user pick a span of lyric rows by dragging two handles over a scrolling lyric list. A
 * handle's touch listener records which handle is held. Later events reach onTouchEvent, which
 * moves that handle's top margin, clamps both handles to the bounds computed in onMeasure and
 * passes the handle centres to the lyric view as the selection. When the held handle reaches the
 * top or bottom of the viewport, a Scroller drives an automatic scroll, and computeScroll carries
 * the handle along each frame. On release, or when a scroll limit is hit, resetBars snaps both
 * handles onto the gaps around the selected rows.
 */
package com.bribetro.ui.lyricselector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import lyric.engine.LyricLayouts;
import lyric.engine.LyricUiAttrs;
import lyric.engine.LyricViewIds;
import lyric.engine.util.Logger;

public class LyricSelectorView extends ScrollView
{
    // 没有拖动任何滚动条
    protected static final int DEFAULT = 0;
    // 时间起点滚动条触摸状态的自动上滚
    protected static final int START_TOUCHING_AUTO_UP = 2;
    // 时间起点滚动条触摸状态的自动下滚
    protected static final int START_TOUCHING_AUTO_DOWN = 3;
    // 时间终点滚动条触摸状态的自动上滚
    protected static final int END_TOUCHING_AUTO_UP = 5;
    // 时间终点滚动条触摸状态的自动下滚
    protected static final int END_AUTO_DOWN = 6;
    // 时间起点滚动条触摸状态
    protected static final int STATS_START_TOUCHING = 1;
    // 时间终点滚动条触摸状态
    protected static final int STATS_END_TOUCHING = 4;

    /**
     * Drives the automatic scroll. computeScroll reads its position only while it is unfinished,
     * and resetBars stops it.
     */
    protected Scroller scroller;

    /**
     * Drag state shared by the touch listener, onTouchEvent, moveBar, updateState and
     * computeScroll. It is DEFAULT when no handle is held, a TOUCHING value while a handle follows
     * the finger, and an AUTO value while the Scroller scrolls with that handle.
     */
    protected int state = DEFAULT;
    protected ViewGroup startBar; // 起点滚动条
    protected ViewGroup endBar; // 终点滚动条
    protected SimpleLyricView lyricView;
    private int[][] bounds = new int[3][2]; // 第一项为起点滚动条的上下限，第二项为终点滚动条的上下限，第三项为最小间距。
    /**
     * Lowest allowed lyric padding. Both stay zero until onMeasure first sees a measured handle,
     * then become half that handle's height rounded up.
     */
    private int minPaddingTop = 0;
    private int minPaddingBottom = 0;

    @SuppressLint("ClickableViewAccessibility")
    public LyricSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context,attrs);
    }

    /**
     * 初始化布局
     * @param context 上下文
     * @param attrs 布局属性
     */
    private void setupViews(Context context,AttributeSet attrs) {
        // Inflated without attaching so it can be added below with explicit match-parent
        // parameters; the ids looked up next are found through this container.
        View container = LayoutInflater.from(context).inflate(LyricLayouts.lyric_selector_container, this, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 1);
        addView(container, lp);

        lyricView = (SimpleLyricView) findViewById(LyricViewIds.lyric_selector_lyric);
        startBar = (ViewGroup) findViewById(LyricViewIds.lyric_selector_start_bar);
        endBar = (ViewGroup) findViewById(LyricViewIds.lyric_selector_end_bar);
        // Both handles share one listener, which tells them apart by identity.
        startBar.setOnTouchListener(touchListener);
        endBar.setOnTouchListener(touchListener);
        scroller = new Scroller(context, new LinearInterpolator());
        // Left and right insets become real margins on the lyric view, while top and bottom go to
        // the lyric view as internal padding, which its measured height includes.
        ViewGroup.MarginLayoutParams lylp = (ViewGroup.MarginLayoutParams) lyricView
                .getLayoutParams();
        TypedArray ta = context.obtainStyledAttributes(attrs, LyricUiAttrs.LyricSelector,0, 0);
        int paddingTop = ta.getDimensionPixelSize(LyricUiAttrs.LyricSelector_lyric_padding_top,0);
        lylp.leftMargin = ta.getDimensionPixelSize(LyricUiAttrs.LyricSelector_lyric_padding_left, 0);
        lylp.rightMargin = ta.getDimensionPixelSize(LyricUiAttrs.LyricSelector_lyric_padding_right, 0);
        int marginBottom = ta.getDimensionPixelSize(LyricUiAttrs.LyricSelector_lyric_padding_bottom, 0);
        // At construction both minimums are still zero, so this only turns negative dimensions
        // into zero; onMeasure raises the padding once handle heights are known.
        lyricView.setLyricPaddingTop(paddingTop <= minPaddingTop ? minPaddingTop : paddingTop);
        lyricView.setLyricPaddingBottom(marginBottom <= minPaddingBottom ? minPaddingBottom : marginBottom);

        ta.recycle();
    }

    /**
     * 判断自动滚动时触摸点是否处于视图的上下边缘区域
     * @param state 状态
     * @param event 事件
     * @return 若触摸在边缘区域，返回true。否则，返回false。
     */
    private boolean isTouchOnBar(int state, MotionEvent event)
    {
        // Only the four automatic states can return true, when the touch lies within one handle
        // height of the edge being scrolled toward. For example, with a 40 px start handle in
        // START_TOUCHING_AUTO_UP, any y below 40 counts. moveBar then ignores the event, so a
        // finger held at the edge leaves the handle to computeScroll.
        switch (state)
        {
            case START_TOUCHING_AUTO_UP:
                // 触摸点在顶部起点滚动条高度范围内
                if (event.getY() < startBar.getMeasuredHeight())
                {
                    return true;
                }
                break;
            case START_TOUCHING_AUTO_DOWN:
                // 触摸点在底部起点滚动条高度范围内
                if (event.getY() > getMeasuredHeight() - startBar.getMeasuredHeight())
                {
                    return true;
                }
                break;
            case END_TOUCHING_AUTO_UP:
                // 触摸点在顶部终点滚动条高度范围内
                if (event.getY() < endBar.getMeasuredHeight())
                {
                    return true;
                }
                break;
            case END_AUTO_DOWN:
                // 触摸点在底部终点滚动条高度范围内
                if (event.getY() > getMeasuredHeight() - endBar.getMeasuredHeight())
                {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 更新歌词选择框
     * @param sbParam 起点滚动条布局参数
     * @param ebParam 终点滚动条布局参数
     * @param state 状态值
     */
    private void updateSelection(RelativeLayout.LayoutParams sbParam, RelativeLayout.LayoutParams ebParam, int state)
    {
        // Clamping writes the margins back to the handles before their centres are read, so the
        // lyric view only receives positions inside the bounds; each y passed is a top margin plus
        // half the handle height.
        clampMargins(sbParam, ebParam, state);

        lyricView.setSelection(sbParam.topMargin + (startBar.getHeight() / 2),
                ebParam.topMargin + (endBar.getHeight() / 2));
    }

    /**
     * 处理滚动条状态变化
     * @param sbParam 起点滚动条布局参数
     * @param ebParam 终点滚动条布局参数
     * @param currentState 状态
     */
    private void handleScrollState(RelativeLayout.LayoutParams sbParam, RelativeLayout.LayoutParams ebParam, int currentState)
    {
        // 判断状态更新。若没有更新，则直接返回。
        if (!updateState(sbParam, ebParam, currentState))
        {
            return;
        }
        // Reached only when updateState changed the state. A new automatic state starts a scroll
        // only if none is running; a return to a touching state while one runs stops it through
        // resetBars, which also snaps the handles onto row gaps.
        if (scroller.isFinished()) {
            switch (state) {
                case START_TOUCHING_AUTO_UP:
                case END_TOUCHING_AUTO_UP:
                    // 开始自动上滚
                    Logger.log("LyricSelectorView", "STATE_START_BAR_AUTO_UP");
                    // A distance of minus Integer.MAX_VALUE over Integer.MAX_VALUE milliseconds
                    // with the linear interpolator gives a steady speed of about one pixel per
                    // millisecond. In practice the scroll ends only when resetBars forces it
                    // finished.
                    scroller.startScroll(0, getScrollY(), 0, Integer.MIN_VALUE + 1, Integer.MAX_VALUE);
                    break;
                case END_AUTO_DOWN:
                case START_TOUCHING_AUTO_DOWN:
                    // 开始自动下滚
                    Logger.log("LyricSelectorView", "STATE_START_BAR_AUTO_DOWN");
                    // Same speed downward; the bottom limit is enforced in computeScroll rather
                    // than by this distance.
                    scroller.startScroll(0, getScrollY(), 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
                    break;
                default:
                    return;
            }
            // The redraw calls computeScroll, which keeps the animation going frame by frame.
            invalidate();
        } else if (!scroller.isFinished()) {
            switch (state) {
                case STATS_START_TOUCHING:
                case STATS_END_TOUCHING:
                    // 回到触摸状态时停止自动滚动
                    resetBars();
                    break;
            }
        }
    }

    /**
     * 自动滚动时同步移动滚动条
     *
     * @see android.view.View#computeScroll()
     */
    @Override
    public void computeScroll()
    {
        // 先判断scroller滚动是否完成
        if (!scroller.isFinished())
        {
            // While the scroller runs, each frame reads its position, moves the held handle to the
            // matching viewport edge through moveBarsTo, scrolls there and invalidates again for
            // the next frame.
            int newY = 0;
            switch (state)
            {
                case START_TOUCHING_AUTO_UP:
                    // 必须先调用这个方法computeScrollOffset
                    scroller.computeScrollOffset();
                    // 通过getCurrY得到当前在Y轴上的滚动位置
                    newY = scroller.getCurrY();
                    // Past the top, resetBars stops the scroller and snaps the handles, but the
                    // held handle is still placed at offset 0. The next computeScroll then falls
                    // through to super.
                    if (newY < 0) {
                        resetBars();
                        newY = 0;
                    }
                    moveBarsTo(newY);
                    scrollTo(0, newY);
                    invalidate();
                    break;
                case START_TOUCHING_AUTO_DOWN:
                    scroller.computeScrollOffset();
                    newY = scroller.getCurrY();
                    // The lowest valid offset is the lyric height minus the viewport height: with
                    // 1500 and 600 that is 900, so a scroller value of 950 is cut to 900 and the
                    // scroll stops.
                    if (newY > lyricView.getMeasuredHeight() - getMeasuredHeight())
                    {
                        resetBars();
                        newY = lyricView.getMeasuredHeight() - getMeasuredHeight();
                    }
                    moveBarsTo(newY);
                    scrollTo(0, newY);
                    invalidate();
                    break;
                case END_TOUCHING_AUTO_UP:
                    scroller.computeScrollOffset();
                    newY = scroller.getCurrY();
                    if (newY < 0)
                    {
                        resetBars();
                        newY = 0;
                    }
                    moveBarsTo(newY);
                    scrollTo(0, newY);
                    invalidate();
                    break;
                case END_AUTO_DOWN:
                    scroller.computeScrollOffset();
                    newY = scroller.getCurrY();
                    if (newY > lyricView.getMeasuredHeight() - getMeasuredHeight())
                    {
                        resetBars();
                        newY = lyricView.getMeasuredHeight() - getMeasuredHeight();
                    }
                    moveBarsTo(newY);
                    scrollTo(0, newY);
                    invalidate();
                    break;
            }
        } else
        {
            // With no automatic scroll running, ScrollView's own scrolling applies.
            super.computeScroll();
        }
    }

    public SimpleLyricView getLyricView() {
        return lyricView;
    }

    /**
     * 获取当前选定时间终点
     *
     * @return long 当前选定时间终点
     */
    protected long getSelectedEndTime()
    {
        if (lyricView != null)
        {
            return lyricView.getSelectedEndTime();
        }
        else
        {
            return 0;
        }
    }

    /**
     * 获取当前选定时间起点
     *
     * @return 当前选定时间起点
     */
    protected long getSelectedStartTime()
    {
        if (lyricView != null)
        {
            return lyricView.getSelectedStartTime();
        }
        else
        {
            return 0;
        }
    }

    // 初始化值
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed on every measure. With a 1000 px lyric view and two 40 px handles, the start
        // handle's top ranges over 0..920, the end handle's top over 40..960, and the minimum gap
        // is 40. These ranges let clampMargins push one handle by the gap without leaving its
        // range: a start of at most 920 puts the end at most at 960, and an end of at least 40
        // puts the start at least at 0.
        bounds[0][0] = 0;
        bounds[0][1] = lyricView.getMeasuredHeight() - 0
                - startBar.getMeasuredHeight()
                - endBar.getMeasuredHeight();
        bounds[1][0] = 0
                + startBar.getMeasuredHeight();
        bounds[1][1] = lyricView.getMeasuredHeight()
                - endBar.getMeasuredHeight();
        // 最小差值
        bounds[2][0] = 0
                + startBar.getMeasuredHeight();
        // Set once, on the first measure where the handle has height, to half its height rounded
        // up (41 px gives 21); the lyric padding is raised if smaller. Later measures skip this
        // because the minimum is then positive.
        if (minPaddingTop <= 0 && startBar.getMeasuredHeight() > 0) {
            // 除以2可能出现0.5等情况，向上取整
            minPaddingTop = (int)Math.ceil(startBar.getMeasuredHeight() / 2.0);
            // 不能小于最小值
            if (lyricView.getLyricPaddingTop() < minPaddingTop) {
                lyricView.setLyricPaddingTop(minPaddingTop);
            }
        }
        // Same for the bottom, using the end handle's height.
        if (minPaddingBottom <= 0 && endBar.getMeasuredHeight() > 0) {
            // 除以2可能出现0.5等情况，向上取整
            minPaddingBottom = (int)Math.ceil(endBar.getMeasuredHeight() / 2.0);
            // 不能小于最小值
            if (lyricView.getLyricPaddingBottom() < minPaddingBottom) {
                lyricView.setLyricPaddingBottom(minPaddingBottom);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // 是否是手指离开屏幕
        switch (ev.getAction())
        {
            // A lifted or cancelled finger ends any drag or automatic scroll.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 非默认状态时
                if (state != DEFAULT) {
                    // 一定要先赋值state，然后再Reset
                    state = DEFAULT;
                    // resetBars stops the scroller and snaps both handles; because the state is
                    // already DEFAULT, the check below hands this event to ScrollView instead of
                    // moveBar.
                    resetBars();
                }
                break;
            default:
                break;
        }
        // 正在拖动滚动条时由自身处理
        if (!(state == DEFAULT || ev.getAction() == MotionEvent.ACTION_DOWN)) {
            moveBar(state, ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 设置结束歌词布局
     * @param view 布局视图
     */
    @SuppressWarnings("unused")
    protected void setEndBar(View view)
    {
        // Does nothing before setup or for a null view; otherwise the new view replaces all of the
        // handle's content.
        if (endBar != null && view != null)
        {
            endBar.removeAllViews();
            endBar.addView(view);
        }
    }

    /**
     * 设置起始歌词布局
     * @param view 布局视图
     */
    @SuppressWarnings("unused")
    protected void setStartBar(View view)
    {
        if (startBar != null && view != null)
        {
            startBar.removeAllViews();
            startBar.addView(view);
        }
    }

    /**
     * 判断状态更新。若没有更新，则直接返回。
     *
     * @param curSbParam
     * @param curEbParam
     * @param currentState
     * @return boolean
     */
    private boolean updateState(RelativeLayout.LayoutParams curSbParam,
                                RelativeLayout.LayoutParams curEbParam, int currentState)
    {
        // Returns true only when it changes the state. A touching state becomes automatic when the
        // handle's top reaches the viewport top while scrolled, or passes the viewport bottom
        // minus the handle height while content remains below. For example, with a 600 px
        // viewport, scroll 200 and a 40 px handle, that threshold is 760. An automatic state turns
        // back once the handle top is inside again.
        switch (currentState)
        {
            case STATS_START_TOUCHING:
                // 起点滚动条到达可见区域顶部，开始自动上滚
                if (curSbParam.topMargin <= getScrollY() && getScrollY() > 0)
                {
                    state = START_TOUCHING_AUTO_UP;
                    return true;
                }
                else if (curSbParam.topMargin > getMeasuredHeight() + getScrollY()
                        - startBar.getMeasuredHeight()
                        && lyricView.getMeasuredHeight() > getScrollY()
                        + getMeasuredHeight()) // 起点滚动条到达可见区域底部，开始自动下滚
                {
                    state = START_TOUCHING_AUTO_DOWN;
                    return true;
                }
                break;

            case START_TOUCHING_AUTO_UP:
                // 起点滚动条离开顶部，恢复触摸状态
                if (curSbParam.topMargin > getScrollY())
                {
                    state = STATS_START_TOUCHING;
                    return true;
                }
                break;

            case STATS_END_TOUCHING:
                // 终点滚动条到达可见区域顶部，开始自动上滚
                if (curEbParam.topMargin < getScrollY() && getScrollY() > 0)
                {
                    state = END_TOUCHING_AUTO_UP;
                    return true;
                }
                else if (curEbParam.topMargin > getMeasuredHeight() + getScrollY()
                        - endBar.getMeasuredHeight() &&
                        lyricView.getMeasuredHeight() > getScrollY() + getMeasuredHeight()) // 终点滚动条到达可见区域底部，开始自动下滚
                {
                    state = END_AUTO_DOWN;
                    return true;
                }
                break;
            case END_TOUCHING_AUTO_UP:
                // 终点滚动条离开顶部，恢复触摸状态
                if (curEbParam.topMargin > getScrollY())
                {
                    state = STATS_END_TOUCHING;
                    return true;
                }
                break;
            case END_AUTO_DOWN:
                // 终点滚动条离开底部，恢复触摸状态
                if (curEbParam.topMargin < getMeasuredHeight() + getScrollY()
                        - endBar.getMeasuredHeight())
                {
                    state = STATS_END_TOUCHING;
                    return true;
                }
                break;
            case START_TOUCHING_AUTO_DOWN:
                // 起点滚动条离开底部，恢复触摸状态
                if (curSbParam.topMargin < getMeasuredHeight() + getScrollY()
                        - startBar.getMeasuredHeight())
                {
                    state = STATS_START_TOUCHING;
                    return true;
                }
                break;
            // DEFAULT never changes here.
            default:
                // 如果是非法的设置直接返回，不处理
                break;
        }
        return false;
    }

    /**
     * 移动歌词滚动条
     *
     * @param state 滚动条
     * @param event 事件
     */
    protected void moveBar(int state, MotionEvent event)
    {
        // 自动滚动时触摸在边缘区域则不移动
        if (isTouchOnBar(state, event)) {
            return;
        }
        // The held handle's top is set so its centre sits under the finger in scrolled content
        // coordinates: y 100 with scroll 300 and a 40 px handle gives 380. The other handle keeps
        // its margin unless clampMargins pushes it.
        RelativeLayout.LayoutParams sbParam = (RelativeLayout.LayoutParams) startBar
                .getLayoutParams();
        RelativeLayout.LayoutParams ebParam = (RelativeLayout.LayoutParams) endBar
                .getLayoutParams();
        switch (state) {
            case STATS_START_TOUCHING:
            case START_TOUCHING_AUTO_UP:
            case START_TOUCHING_AUTO_DOWN:
                // 首先得考虑偏移量，其次考虑滚动条本身的高度
                sbParam.topMargin = (int) (event.getY() + getScrollY() - startBar
                        .getHeight() / 2.0);
                break;
            case STATS_END_TOUCHING:
            case END_TOUCHING_AUTO_UP:
            case END_AUTO_DOWN:
                ebParam.topMargin = (int) (event.getY() + getScrollY() - endBar.getHeight() / 2.0);
                break;
            default:
                break;
        }
        updateSelection(sbParam, ebParam, state);
        // Runs after the selection update, so the auto-scroll decision sees the clamped margins.
        handleScrollState(sbParam, ebParam, state);
    }

    /**
     * 移动滚动条到指定y坐标
     *
     * @param y 纵坐标
     */
    private void moveBarsTo(int y)
    {
        // Called from computeScroll with the new scroll offset y. An upward scroll pins the held
        // handle's top to the viewport top. A downward one pins it to the viewport bottom minus
        // the handle height: y 300, a 600 px viewport and a 40 px handle give 860.
        switch (state)
        {
            case START_TOUCHING_AUTO_UP:
                RelativeLayout.LayoutParams curSbParam = (RelativeLayout.LayoutParams) startBar
                        .getLayoutParams();
                RelativeLayout.LayoutParams curEbParam = (RelativeLayout.LayoutParams) endBar
                        .getLayoutParams();
                curSbParam.topMargin = y;
                updateSelection(curSbParam, curEbParam, state);
                break;
            case START_TOUCHING_AUTO_DOWN:
                curSbParam = (RelativeLayout.LayoutParams) startBar
                        .getLayoutParams();
                curEbParam = (RelativeLayout.LayoutParams) endBar
                        .getLayoutParams();
                curSbParam.topMargin = y + getMeasuredHeight()
                        - startBar.getMeasuredHeight();
                updateSelection(curSbParam, curEbParam, state);
                break;
            case END_TOUCHING_AUTO_UP:
                curSbParam = (RelativeLayout.LayoutParams) startBar
                        .getLayoutParams();
                curEbParam = (RelativeLayout.LayoutParams) endBar
                        .getLayoutParams();
                curEbParam.topMargin = y;
                updateSelection(curSbParam, curEbParam, state);
                break;
            case END_AUTO_DOWN:
                curSbParam = (RelativeLayout.LayoutParams) startBar
                        .getLayoutParams();
                curEbParam = (RelativeLayout.LayoutParams) endBar
                        .getLayoutParams();
                curEbParam.topMargin = y + getMeasuredHeight()
                        - endBar.getMeasuredHeight();
                updateSelection(curSbParam, curEbParam, state);
                break;

            default:
                break;
        }
    }

    /**
     * 设置界限值
     *
     * @param curSbParam
     * @param curEbParam
     * @param currentState
     */
    protected void clampMargins(RelativeLayout.LayoutParams curSbParam,
                                RelativeLayout.LayoutParams curEbParam, int currentState)
    {
        // 如果为0,则直接移动到0位置
        if (lyricView.getMeasuredHeight() == 0)
        {
            // With an unmeasured lyric view, both handles start from 0 before the bounds apply.
            curSbParam.topMargin = 0;
            curEbParam.topMargin = 0;
        }
        // 设置上下限
        if (curSbParam.topMargin < bounds[0][0]) {
            curSbParam.topMargin = bounds[0][0];
        }
        if (curSbParam.topMargin > bounds[0][1]) {
            curSbParam.topMargin = bounds[0][1];
        }
        if (curEbParam.topMargin < bounds[1][0]) {
            curEbParam.topMargin = bounds[1][0];
        }
        if (curEbParam.topMargin > bounds[1][1]) {
            curEbParam.topMargin = bounds[1][1];
        }
        // 添加边界判断，起点和终点滚动条不能上下交错
        if (curEbParam.topMargin - curSbParam.topMargin < bounds[2][0]) {
            switch (currentState) {
                case STATS_END_TOUCHING:
                case END_AUTO_DOWN:
                case END_TOUCHING_AUTO_UP:
                    curSbParam.topMargin = curEbParam.topMargin - bounds[2][0];
                    break;
                case DEFAULT:
                case START_TOUCHING_AUTO_UP:
                case START_TOUCHING_AUTO_DOWN:
                case STATS_START_TOUCHING:
                    curEbParam.topMargin = curSbParam.topMargin + bounds[2][0];
                    break;
                default:
                    break;
            }
        }
        // Reassigning the parameters makes the handles lay out at their new margins.
        startBar.setLayoutParams(curSbParam);
        endBar.setLayoutParams(curEbParam);
    }

    /**
     * 重置时间戳滚动条位置
     */
    protected void resetBars()
    {
        Logger.log("LyricSelectorView", "forceFinished 222222");
        // Stopping the scroller first ends any automatic scroll, so computeScroll stops moving
        // handles.
        scroller.forceFinished(true);
        RelativeLayout.LayoutParams curSbParam = (RelativeLayout.LayoutParams) startBar.getLayoutParams();
        int[] startGaps = lyricView.getSelectedStartGaps();
        // The start handle is centred on the top gap of the first selected row's line and the end
        // handle on the bottom gap of the last selected row's line. Passing DEFAULT lets
        // clampMargins push the end handle if they come too close.
        curSbParam.topMargin = startGaps[0] - startBar.getHeight() / 2;
        RelativeLayout.LayoutParams curEbParam = (RelativeLayout.LayoutParams) endBar.getLayoutParams();
        int[] endGaps = lyricView.getSelectedEndGaps();
        curEbParam.topMargin = endGaps[1] - endBar.getHeight() / 2;
        updateSelection(curSbParam, curEbParam, DEFAULT);
    }

    /**
     * 触摸事件监听
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Records which handle was pressed on ACTION_DOWN and clears the state on release or
            // cancel. Returning false leaves the event unconsumed by the handle; the dragging
            // itself happens in onTouchEvent.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v == startBar) {
                        state = STATS_START_TOUCHING;
                    } else if (v == endBar) {
                        state = STATS_END_TOUCHING;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    state = DEFAULT;
                    break;
                default:
                    break;
            }
            return false;
        }
    };
}
