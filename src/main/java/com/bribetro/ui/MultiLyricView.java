/*
 * Shows a whole lyric, with an optional translation under each line, inside a vertical scroll view
 * and keeps the current line in view. The inner content view measures itself to the full height of
 * all laid-out lines. While drawing, it finds the current line from the renderer's time and asks
 * the outer view to scroll there through adjustScroll. The outer view animates that scroll with a
 * Scroller driven from computeScroll. A touch sets a flag that blocks automatic scrolling until
 * three seconds after the finger is lifted, and lyrics set from another thread are posted to the
 * main thread first.
 */
package com.bribetro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.bribetro.ui.base.BaseLyricView;
import com.bribetro.ui.base.LyricPaint;
import com.bribetro.ui.base.LyricSegment;

import lyrics.engine.R;
import lyrics.engine.model.LyricBuildConfig;
import lyrics.engine.model.LyricData;
import lyrics.engine.model.LyricLine;
import lyrics.engine.util.Logger;

import java.util.ArrayList;

public class MultiLyricView extends ScrollView implements LyricViewCallback {
  private LyricContentView lyricView;
  protected String logTag;
  protected Scroller scroller;
  /**
   * When false, onTouchEvent returns false at once, so the view neither drags nor sets the
   * touching flag.
   */
  protected boolean scrollable = true;
  /**
   * Set by any down or move event, and cleared only by message 17; while it is true, computeScroll
   * and adjustScroll leave the position to the user.
   */
  protected boolean touching = false;
  /**
   * Last scroll position seen by the message 18 polling loop.
   */
  private int lastScrollY = 0;
  /**
   * Runs on the main thread: message 17 ends the touch hold, 18 polls every 50 ms until the scroll
   * position stops changing, and 19 redraws the content view.
   */
  private final Handler scrollHandler = new Handler(Looper.getMainLooper()) {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // 触摸结束后恢复自动滚动
        case 17:
          touching = false;
          break;
        case 19:
          lyricView.invalidate();
          break;
        // 持续检查滚动是否已停止
        case 18:
          int currentScrollY = getScrollY();
          // The loop stops on the first 50 ms tick in which the position did not move, for example
          // once a fling has settled.
          if (lastScrollY != currentScrollY) {
            lastScrollY = currentScrollY;
            scrollHandler.sendEmptyMessageDelayed(18, 50);
          }
          break;
      }
    }
  };

  public MultiLyricView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // A fresh Scroller has zero duration, so computeScroll moves nothing until adjustScroll starts
    // an animation; each animation sets its own duration there.
    scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
    lyricView = new LyricContentView(context, attrs);
    addView(lyricView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
  }

  @Override
  public void computeScroll() {
    // Runs on each frame; a touch in progress suspends the animation so that it does not fight the
    // drag.
    if (scroller.getDuration() > 0 && scroller.computeScrollOffset() && !touching) {
      smoothScrollTo(scroller.getCurrX(), scroller.getCurrY());
      postInvalidate();
    }

    super.computeScroll();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // getLineHeight comes from the base view; when it is positive, the viewport is fixed to that
    // height whatever the parent allows.
    int height = lyricView.getLineHeight();
    if (height > 0) {
      heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  // 处理滚动view的事件
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!scrollable) {
      return false;
    }

    switch (event.getAction()) {
      // 按下
      case MotionEvent.ACTION_DOWN:
        touching = true;
        break;
      case MotionEvent.ACTION_MOVE:
        touching = true;
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Each release restarts the 3-second timer, so auto-scroll resumes only after the user has
        // left the view alone that long; the scroll poll is restarted as well.
        scrollHandler.removeMessages(17);
        scrollHandler.sendEmptyMessageDelayed(17, 3000L);
        scrollHandler.removeMessages(18);
        scrollHandler.sendEmptyMessage(18);
        break;
    }

    // Errors from the scroll view's own handling are logged, and the event is then reported as
    // unhandled instead of propagating.
    try {
      // 拖动将滚动打断
      scroller.forceFinished(true);
      return super.onTouchEvent(event);
    } catch (Exception e) {
      Logger.error(logTag, e);
      return false;
    }
  }

  @Override
  public void setColor(int color) {
    lyricView.setColor(color);
  }

  @Override
  public void setHColor(int hColor) {
    lyricView.setHColor(hColor);
  }

  @Override
  public void setLyric(final LyricData... lyrics) {
    // Layout and invalidation of the content view must happen on the main thread, so calls from
    // other threads are posted to it.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      post(new Runnable() {
        @Override
        public void run() {
          lyricView.setLyric(lyrics);
        }
      });
    } else {
      lyricView.setLyric(lyrics);
    }
  }

  public void setScrollable(boolean scrollable) {
    this.scrollable = scrollable;
  }

  @Override
  public void setTRColor(int trColor) {
    lyricView.setTRColor(trColor);
  }

  /**
   * Moves the viewport so that scrollToY is at its top, animating moves of up to offset pixels and
   * jumping for longer ones; the scroller's final Y serves as the last target.
   */
  protected void adjustScroll(int scrollToY, int offset) {
    // A drag owns the position, and the next draw of the current line asks again.
    if (touching) {
      return;
    }

    int finalYPosition = scrollToY - scroller.getFinalY();
    int finalYOffset = Math.abs(getScrollY() - scroller.getFinalY());
    // Nothing happens when the target is unchanged and the view is still within offset of it.
    if (finalYPosition != 0 || finalYOffset >= offset) {
      // Resync so that the distance below is measured from where the view really is, for example
      // after a drag moved it away from the last target.
      if (getScrollY() != scroller.getFinalY()) {
        scroller.setFinalY(getScrollY());
      }

      int offsetY = scrollToY - scroller.getFinalY();
      // With offset 250 and the view at 100, a target of 300 gives 200 and a 1000 ms animation,
      // while a target of 600 gives 500 and an immediate jump.
      if (Math.abs(offsetY) > offset) {
        scrollTo(0, scrollToY);
        scroller.setFinalY(scrollToY);
      } else {
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), 0, offsetY, 1000);
        invalidate();
      }
    }
  }

  /**
   * Content child that stacks every line of the main lyric, each followed by the translation line
   * with the same index, and reports its full height so the scroll view can scroll through it.
   */
  private class LyricContentView extends BaseLyricView {
    /**
     * Last result of computeContentHeight; it is kept when the view is measured with zero width.
     */
    private int contentHeight = 0;
    private LyricData lyric;
    private int viewWidth = 0;
    /**
     * Index of the highlighted line, -1 before the first draw; it also serves as the search hint
     * for findLineIndex.
     */
    private int currentLine = -1;
    private LyricData translationLyric;

    public LyricContentView(Context context, AttributeSet attrs) {
      super(context, attrs);
      setId(R.id.inner_lyric_view);
    }

    /**
     * Five normal lines including their margins: a height of 40 and a margin of 10 give 250 px.
     */
    private int getScrollOffset() {
      return (normalPaint.getHeight() + lineMargin) * 5;
    }

    @Override
    public int updateLyric(long currentTime) {
      // Returns -1 until a width has been measured and 0 after that, whatever the time.
      if (viewWidth <= 0) {
        return -1;
      }

      return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      if (!LyricData.isValid(lyric)) {
        return;
      }

      long currentTime = renderer.getTime();

      currentLine = findLineIndex(currentLine, lyric.lines, currentTime);
      ArrayList<LyricLine> lyricLines = new ArrayList<LyricLine>(lyric.lines);
      ArrayList<LyricLine> translationLines = new ArrayList<LyricLine>();
      if (LyricData.isValid(translationLyric)) {
        translationLines = new ArrayList<LyricLine>(translationLyric.lines);
      }

      int top = 0;
      for (int i = 0; i < lyricLines.size(); i++) {
        if (sentenceNum > 0 && i > currentLine + sentenceNum - 1) {
          return;
        }

        if (i != 0) {
          top += sentenceMargin;
        }

        boolean currentIsH = i == currentLine;
        ArrayList<LyricSegment> ss = lyricLines.get(i).getSegments();
        for (int j = 0; j < ss.size(); j++) {
          if (j != 0) {
            top += lineMargin;
          }
          LyricPaint paint = currentIsH ? highlightPaint : normalPaint;
          // Mode 20 with qrcEnabled draws the current line word by word against the time using all
          // three paints; mode 30 draws every line with the normal paint.
          if (lyric.mode == 20 && currentIsH && qrcEnabled) {
            paint = highlightPaint;
            ss.get(j).draw(canvas, 0, top + highlightPaint.getBaseLine(), currentTime, normalPaint,
                highlightPaint, emphasisPaint);
          } else if (lyric.mode == 30) {
            paint = normalPaint;
            ss.get(j).draw(canvas, 0, top + paint.getBaseLine(), paint);
          } else {
            ss.get(j).draw(canvas, 0, top + paint.getBaseLine(), paint);
          }

          // Only the first segment of the current line drives scrolling, and mode 30 never
          // scrolls.
          if (lyric.mode != 30 && i == currentLine && j == 0) {
            int pTop = adjustForCenter(top, paint);
            MultiLyricView.this.adjustScroll(pTop, getScrollOffset());
          }

          top += paint.getHeight();
        }

        // Translations are matched by index, a main line without a partner gets none, and
        // translationMargin separates a translation from its main line.
        if (i < translationLines.size()) {
          ss = translationLines.get(i).getSegments();
          for (int j = 0; j < ss.size(); j++) {
            if (j != 0) {
              top += lineMargin;
            } else {
              top += translationMargin;
            }
            ss.get(j).draw(canvas, 0, top + translationPaint.getBaseLine(), translationPaint);
            top += translationPaint.getHeight();
          }
        }
      }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // 获取父视图宽度
      viewWidth = MeasureSpec.getSize(widthMeasureSpec);
      if (viewWidth > 0) {
        // Layout runs only when needsRelayout reports that this width and gravity call for it; the
        // translation uses the translation paint for both states.
        if (lyric != null && lyric.needsRelayout(viewWidth, horizontalGravity)) {
          LyricBuildConfig builder =
              new LyricBuildConfig(highlightPaint, normalPaint, viewWidth);
          builder.setGravity(horizontalGravity);
          lyric.layout(builder);
        }
        if (translationLyric != null && translationLyric.needsRelayout(viewWidth, horizontalGravity)) {
          LyricBuildConfig builder =
              new LyricBuildConfig(translationPaint, translationPaint, viewWidth);
          builder.setGravity(horizontalGravity);
          translationLyric.layout(builder);
        }
        // Recomputed on every measure with a width, because the highlighted line may use a paint
        // of a different height.
        contentHeight = computeContentHeight();
      }
      // 设置最终测量尺寸
      super.onMeasure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }

    /**
     * A null or empty call is ignored and keeps the current lyrics. The first element is the main
     * lyric and the second is the translation. With one element, the translation is cleared. A
     * layout and a redraw are requested, so the height and the drawing follow the new lyrics.
     */
    public void setLyric(LyricData... lyrics) {
      if (lyrics == null || lyrics.length <= 0) {
        return;
      }
      lyric = new LyricData(lyrics[0]);

      if (lyrics.length > 1) {
        translationLyric = new LyricData(lyrics[1]);
      } else {
        translationLyric = null;
      }

      // Aims the scroll at the top for the new lyric; this is skipped while the user is touching.
      MultiLyricView.this.adjustScroll(0, getScrollOffset());
      requestLayout();
      invalidate();
    }

    /**
     * Repeats the stacking arithmetic of onDraw without the sentenceNum cut-off, so the measured
     * height fits every line.
     */
    private int computeContentHeight() {
      if (!LyricData.isValid(lyric)) {
        return 0;
      }
      ArrayList<LyricLine> lyricLines = new ArrayList<LyricLine>(lyric.lines);
      ArrayList<LyricLine> translationLines = new ArrayList<LyricLine>();
      if (LyricData.isValid(translationLyric)) {
        translationLines = new ArrayList<LyricLine>(translationLyric.lines);
      }
      int height = 0;
      for (int i = 0; i < lyricLines.size(); i++) {
        if (i != 0) {
          height += sentenceMargin;
        }

        ArrayList<LyricSegment> ss = lyricLines.get(i).getSegments();
        for (int j = 0; j < ss.size(); j++) {
          if (j != 0) {
            height += lineMargin;
          }

          LyricPaint paint = i == currentLine ? highlightPaint : normalPaint;
          height += paint.getHeight();
        }

        if (i < translationLines.size()) {
          ss = translationLines.get(i).getSegments();
          for (int j = 0; j < ss.size(); j++) {
            if (j != 0) {
              height += lineMargin;
            } else {
              height += translationMargin;
            }
            height += translationPaint.getHeight();
          }
        }
      }

      // When lineNum is set, that many translation-paint heights are added as extra space below
      // the last line.
      if (height > 0 && lineNum > 0) {
        height += translationPaint.getHeight() * lineNum;
      }

      return height;
    }

    /**
     * With vertical centering, the line's middle is placed at the middle of the parent: top 500,
     * line height 40 and parent height 300 give 500 + 20 - 150 = 370.
     */
    private int adjustForCenter(int top, LyricPaint paint) {
      int pTop = top;
      if (verticalGravity == Gravity.CENTER) {
        pTop += paint.getHeight() / 2;
        pTop -= ((View) getParent()).getMeasuredHeight() / 2;
      }
      return pTop;
    }
  }
}
