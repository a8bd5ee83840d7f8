/*
 * A horizontal, optionally looping RecyclerView that turns touch gestures into ExpansionListener
 * callbacks and can add paging and an edge bounce. Touches reach a GestureDetector because the
 * class registers itself as an item touch listener. The detector's inner listener classifies taps,
 * long presses and flings and hands each one to doAction. The bounce decorator reports drag state
 * back through onOverScrollStateChange, which sets the shared isOverScrolling flag that doAction
 * checks first. The four edge-flag setters only reach the over-scroll adapter once
 * setOverScrollSupport(true) has created it, and setConfigParams keeps that order.
 */
package com.talderex.radio.view.playervp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.utils.AngleUtils;
import com.talderex.radio.utils.L;
import com.talderex.radio.utils.LogUtils;

import me.everything.android.ui.overscroll.HorizontalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.IOverScrollDecor;
import me.everything.android.ui.overscroll.IOverScrollState;
import me.everything.android.ui.overscroll.IOverScrollStateListener;

/**
 * Serves as its own over-scroll state listener and item touch listener, so both the bounce
 * decorator and RecyclerView call back into this instance.
 */
public class DragRecyclerView extends RecyclerView
    implements IOverScrollStateListener, RecyclerView.OnItemTouchListener {
  private String TAG = getClass().getSimpleName();
  /**
   * Same values as LinearLayoutManager's orientation constants (0 and 1), so either can be handed
   * to setOrientation.
   */
  public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
  public static final int VERTICAL = LinearLayout.VERTICAL;
  // 是否无限循环
  private boolean isInfinite = true;
  /**
   * Built in init as horizontal and not reversed, and given the view's size from onSizeChanged.
   */
  private LoopLayoutManager loopLayoutManager;
  /**
   * Fed touch events from onInterceptTouchEvent(RecyclerView, MotionEvent); its callbacks come
   * from MySimpleOnGestureListener.
   */
  private GestureDetector gestureDetector;
  private Context context;
  // 滑动距离
  private static final float FLIP_DISTANCE = 50;
  // 滑动角度45度
  private static final int FLIP_ANGLE = 45;
  private ExpansionListener expansionListener;
  /**
   * Set while the decorator reports a drag at either edge and cleared only when it reports idle,
   * so a bounce-back keeps gestures blocked until idle arrives.
   */
  private boolean isOverScrolling = false;
  // 过度滑动效果监听
  private HorizontalOverScrollBounceEffectDecorator decorator;
  // 分页支持
  private DragPagerSnapHelper snapHelper;
  // 禁止向左滑动
  private boolean forbidLeftScroll;
  // 禁止向右滑动
  private boolean forbidRightScroll;
  /**
   * Null until setOverScrollSupport(true); a fresh adapter starts with all four edge flags false.
   */
  private DragRecyclerViewOverScrollDecorAdapter overScrollDecorAdapter;
  /**
   * Kept so a snap helper made later by setIsPagerScroll receives it too.
   */
  private DragPagerSnapHelper.OnPageListener onPageListener;

  public DragRecyclerView(Context context) {
    super(context);
    init(context);
  }

  public DragRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public DragRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * The layout manager is created before setInfinite so the flag reaches it, and registering this
   * as an item touch listener is what routes touches into the gesture detector.
   */
  @SuppressLint("ClickableViewAccessibility")
  private void init(Context context) {
    this.context = context;
    loopLayoutManager = new LoopLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

    setInfinite(isInfinite);
    setLayoutManager(loopLayoutManager);
    setClickable(true);
    setLongClickable(true);
    gestureDetector = new GestureDetector(new MySimpleOnGestureListener());
    addOnItemTouchListener(this);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    L.e(TAG, "onMeasure===>");
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  // 支持过度滑动
  public void setOverScrollSupport(boolean isOverScroll) {
    // False returns at once and leaves any decorator already made in place; each true call builds
    // a new adapter and decorator.
    if (!isOverScroll) return;
    initOverScroll();
  }

  private void initOverScroll() {
    overScrollDecorAdapter = new DragRecyclerViewOverScrollDecorAdapter(this);
    decorator = new HorizontalOverScrollBounceEffectDecorator(overScrollDecorAdapter, 2.0f, 1.0f, -2f);
    decorator.setOverScrollStateListener(this);
  }

  public void setInfinite(boolean isInf) {
    this.isInfinite = isInf;
    if (null == loopLayoutManager) return;
    loopLayoutManager.setInfinite(isInf);
  }

  public void setOrientation(int orientation) {
    if (null == loopLayoutManager) return;
    loopLayoutManager.setOrientation(orientation);
  }

  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    if (null == loopLayoutManager) return;
    // Runs on every size change, so the manager always holds the view's current width and height.
    loopLayoutManager.setItemWidthHeight(w, h);
  }

  @SuppressLint("ClickableViewAccessibility")
  public void setIsPagerScroll(boolean isPagerScroll) {
    // False does nothing, so a helper that is already attached stays attached.
    if (!isPagerScroll) return;
    DragPagerSnapHelper previous = snapHelper;
    // The stored page listener is handed to the new helper before it attaches.
    snapHelper = new DragPagerSnapHelper();
    if (null != onPageListener) {
      snapHelper.setOnPageListener(onPageListener);
    }
    // An IllegalStateException from attaching is swallowed, and snapHelper goes back to the
    // previous helper.
    try {
      // SnapHelper throws IllegalStateException when the RecyclerView already has a fling
      // listener, so a second setIsPagerScroll(true) fails here and the first helper stays in use.
      snapHelper.attachToRecyclerView(this);
    } catch (IllegalStateException e) {
      snapHelper = previous;
    }
  }

  public void setForbidLeftScroll(boolean forbidLeftScroll) {
    // The field is written even when the adapter does not exist yet.
    this.forbidLeftScroll = forbidLeftScroll;
    if (null == overScrollDecorAdapter) return;
    overScrollDecorAdapter.setForbidLeftScroll(forbidLeftScroll);
  }

  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    return super.onInterceptTouchEvent(ev);
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    // getLayoutManager() is non-null here because init sets it.
    LogUtils.e("onTouchEvent", "isSmoothScrolling====>" + getLayoutManager().isSmoothScrolling());
    // A consumed move skips RecyclerView's own touch handling entirely.
    if (processTouchEvent(ev)) return true;
    return super.onTouchEvent(ev);
  }

  // 滚动中的移动事件直接消费
  private boolean processTouchEvent(MotionEvent ev) {
    // True for every move while the state is dragging or settling; down, up and cancel events
    // always go on to super.
    return ev.getAction() == MotionEvent.ACTION_MOVE && getScrollState() != SCROLL_STATE_IDLE;
  }

  public void setForbidRightScroll(boolean forbidRightScroll) {
    this.forbidRightScroll = forbidRightScroll;
    if (null == overScrollDecorAdapter) return;
    overScrollDecorAdapter.setForbidRightScroll(forbidRightScroll);
  }

  public void setInfiniteLeftScroll(boolean infiniteLeftScroll) {
    // Like setInfiniteRightScroll, the value is not stored on this view, so it has no effect
    // before setOverScrollSupport(true).
    if (null == overScrollDecorAdapter) return;
    overScrollDecorAdapter.setInfiniteLeftScroll(infiniteLeftScroll);
  }

  public void setInfiniteRightScroll(boolean infiniteRightScroll) {
    if (null == overScrollDecorAdapter) return;
    overScrollDecorAdapter.setInfiniteRightScroll(infiniteRightScroll);
  }

  public void setOnPageListener(DragPagerSnapHelper.OnPageListener onPageListener) {
    // Stored so setIsPagerScroll can pass it to a helper created later.
    this.onPageListener = onPageListener;

    if (null == snapHelper) return;

    snapHelper.setOnPageListener(onPageListener);
  }

  @Override public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState) {
    // A drag at either edge sets the flag and idle clears it; bounce-back leaves it unchanged.
    switch (newState) {
      case IOverScrollState.STATE_IDLE:
        updateOverScrollStatus(false);
        break;
      case IOverScrollState.STATE_DRAG_START_SIDE:
        updateOverScrollStatus(true);
        break;
      case IOverScrollState.STATE_DRAG_END_SIDE:
        updateOverScrollStatus(true);
        break;
      case IOverScrollState.STATE_BOUNCE_BACK:
        break;
    }
  }

  /**
   * When the detector returns true, RecyclerView sends the rest of that gesture to the empty
   * onTouchEvent below instead of scrolling; for a fling this is whatever onFling returned.
   */
  @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
    return gestureDetector.onTouchEvent(e);
  }

  @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {

  }

  @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

  }

  @Override public void scrollToPosition(int position) {
    // The helper learns the new position before the jump, so its page tracking matches the view.
    if (null != snapHelper) {
      snapHelper.setCurrentPosition(position);
    }
    super.scrollToPosition(position);
  }

  @Override public boolean canScrollHorizontally(int direction) {
    return super.canScrollHorizontally(direction);
  }

  @Override public boolean canScrollVertically(int direction) {
    return super.canScrollVertically(direction);
  }

  /**
   * Maps GestureDetector callbacks to ExpansionListener action codes and passes them to doAction.
   */
  class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override public void onLongPress(MotionEvent e) {
      doAction(ExpansionListener.ACTION_LONG_PRESS, e, null, 0, 0);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      showLog("滑动===>x===>" + velocityX + "y====>" + velocityY);
      double angle = AngleUtils.getAngle(velocityX, velocityY);
      if (AngleUtils.isVerticalSlide(angle)) {// 垂直滑动
        // Positive velocityY means the finger moved down, since screen y grows downward.
        if (velocityY > 0) {
          doAction(ExpansionListener.ACTION_DOWN, e1, e2, velocityX, velocityY); // Down
        } else {
          doAction(ExpansionListener.ACTION_UP, e1, e2, velocityX, velocityY); // Up
        }
      } else {// 水平滑动
        // Example: down at x=300 and up at x=200 gives 100 > 50, a left fling; 300 to 280 gives
        // 20, so neither branch runs.
        if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
          doAction(ExpansionListener.ACTION_LEFT, e1, e2, velocityX, velocityY); // Left
          return false;
        } else if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
          doAction(ExpansionListener.ACTION_RIGHT, e1, e2, velocityX, velocityY); // Right
          return false;
        }
      }

      // Reached for vertical flings and for horizontal ones under 50 px; returning true here lets
      // onInterceptTouchEvent claim the gesture.
      return true;
    }

    @Override public boolean onDoubleTap(MotionEvent e) {
      doAction(ExpansionListener.ACTION_DOUBLE_TAP, e, null, 0, 0);
      // Returning false keeps the detector from reporting the event as handled, so RecyclerView
      // does not intercept it.
      return false;
    }

    @Override public boolean onSingleTapConfirmed(MotionEvent e) {
      doAction(ExpansionListener.ACTION_SINGLE_TAB, e, null, 0, 0);
      return false;
    }
  }

  /**
   * Logs at error level under the class's simple name.
   */
  private void showLog(String msg) {
    Log.e(getClass().getSimpleName(), msg);
  }

  /**
   * Any value other than the ExpansionListener ACTION_ constants does nothing.
   * Tap, double tap and long press are also dropped while the list is scrolling.
   */
  private void doAction(int action, MotionEvent e1, MotionEvent e2, float velocityX,
      float velocityY) {
    // An edge drag blocks every action, flings included, until the decorator reports idle; with no
    // listener set, every action is dropped.
    if (isOverScrolling) return;
    if (null == expansionListener) return;
    switch (action) {
      // 向上
      case ExpansionListener.ACTION_UP:
        // The listener's boolean result is discarded.
        expansionListener.onScrollUp(e1, e2, velocityX, velocityY);
     break;
      // 向下
      case ExpansionListener.ACTION_DOWN:
        expansionListener.onScrollDown(e1, e2, velocityX, velocityY);
        break;
      // 向左
      case ExpansionListener.ACTION_LEFT:
        expansionListener.onScrollLeft(e1, e2, velocityX, velocityY);
        break;
      // 向右
      case ExpansionListener.ACTION_RIGHT:
        expansionListener.onScrollRight(e1, e2, velocityX, velocityY);
        break;
      case ExpansionListener.ACTION_SINGLE_TAB:
        // 单击
        if (isScrolling()) return;
        // e1 holds the tap event; e2 is null for taps and long presses.
        expansionListener.onSingleTap(e1);
        break;
      case ExpansionListener.ACTION_DOUBLE_TAP:
        // 双击
        if (isScrolling()) return;
        expansionListener.onDoubleTap(e1);
        break;
      case ExpansionListener.ACTION_LONG_PRESS:
        // 长按
        if (isScrolling()) return;
        expansionListener.onLongPress(e1);
        break;
    }
  }

  public void setExpansionListener(ExpansionListener expansionListener) {
    this.expansionListener = expansionListener;
  }

  private void updateOverScrollStatus(boolean isOverScrolling) {
    this.isOverScrolling = isOverScrolling;
  }

  public View getItemByPosition(int position) {
    // Null when no view is laid out for that position.
    return loopLayoutManager.findViewByPosition(position);
  }

  public int getCurrentPosition() {
    return loopLayoutManager.getCurrentPosition();
  }

  public boolean isScrolling() {
    // True while dragging or settling.
    return getScrollState() != SCROLL_STATE_IDLE;
  }

  /**
   * The page listener is set before setIsPagerScroll so the new helper gets it, and
   * setOverScrollSupport runs before the four edge setters so they reach the adapter it creates.
   */
  public void setConfigParams(ConfigParams mConfigParams) {
    setOrientation(mConfigParams.orientation);
    setOnPageListener(mConfigParams.onPageListener);
    setExpansionListener(mConfigParams.expansionListener);
    setIsPagerScroll(mConfigParams.isPagerScroll);
    setInfinite(mConfigParams.isInfinite);
    setOverScrollSupport(mConfigParams.isOverScrollSupport);
    setForbidLeftScroll(mConfigParams.forbidLeftScroll);
    setForbidRightScroll(mConfigParams.forbidRightScroll);
    setInfiniteLeftScroll(mConfigParams.infiniteLeftScroll);
    setInfiniteRightScroll(mConfigParams.infiniteRightScroll);
  }

  /**
   * Builder for setConfigParams: each setter returns this for chaining, and any value left unset
   * stays 0, false or null, so orientation defaults to horizontal.
   */
  public static class ConfigParams {
    // 滑动方向
    private int orientation;
    // 是否页面为单位滚动
    private boolean isPagerScroll;
    // 是否无限滚动
    private boolean isInfinite;
    // 滚动监听
    private ExpansionListener expansionListener;
    // 页面监听
    private DragPagerSnapHelper.OnPageListener onPageListener;
    // 是否支持过度效果
    private boolean isOverScrollSupport;
    // 禁止向左滑动
    private boolean forbidLeftScroll;
    // 禁止向右滑动
    private boolean forbidRightScroll;
    // 左侧无限滚动
    private boolean infiniteLeftScroll;
    // 右侧无限滚动
    private boolean infiniteRightScroll;

    public ConfigParams setOrientation(int orientation) {
      this.orientation = orientation;
      return this;
    }

    public ConfigParams setIsPagerScroll(boolean isPagerScroll) {
      this.isPagerScroll = isPagerScroll;
      return this;
    }

    public ConfigParams setInfinite(boolean infinite) {
      isInfinite = infinite;
      return this;
    }

    public ConfigParams setOverScrollSupport(boolean overScrollSupport) {
      isOverScrollSupport = overScrollSupport;
      return this;
    }

    public ConfigParams setExpansionListener(ExpansionListener expansionListener) {
      this.expansionListener = expansionListener;
      return this;
    }

    public ConfigParams setForbidLeftScroll(boolean forbidLeftScroll) {
      this.forbidLeftScroll = forbidLeftScroll;
      return this;
    }

    public ConfigParams setForbidRightScroll(boolean forbidRightScroll) {
      this.forbidRightScroll = forbidRightScroll;
      return this;
    }

    public ConfigParams setInfiniteLeftScroll(boolean infiniteLeftScroll) {
      this.infiniteLeftScroll = infiniteLeftScroll;
      return this;
    }

    public ConfigParams setInfiniteRightScroll(boolean infiniteRightScroll) {
      this.infiniteRightScroll = infiniteRightScroll;
      return this;
    }

    public ConfigParams setOnPageListener(DragPagerSnapHelper.OnPageListener onPageListener) {
      this.onPageListener = onPageListener;
      return this;
    }
  }
}
