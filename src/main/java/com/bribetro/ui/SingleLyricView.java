/*
 * Draws the single lyric segment that is active at the current time, vertically centered, or a
 * priority text in place of any lyric while one is set. updateLyric stores the time and returns 0
 * only when the line, the segment or the lyric changed, or when the lyric supports word
 * highlighting; otherwise it returns -1. onDraw then uses the stored time and the cached line
 * index to pick the segment. Both methods lay the lyric out again when the measured width or
 * gravity calls for it. Font, gravity and priority-text changes are accepted only on the main
 * thread.
 */
package com.bribetro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.bribetro.ui.base.BaseLyricView;
import com.bribetro.ui.base.LyricSegment;

import lyrics.engine.model.LyricBuildConfig;
import lyrics.engine.model.LyricData;
import lyrics.engine.model.LyricLine;
import lyrics.engine.util.Logger;

public class SingleLyricView extends BaseLyricView {
  /**
   * Last state reported by updateLyric; a change in any of these three fields means a redraw is
   * needed.
   */
  private int lineIndex = -1;
  private int sentenceIndex = -1;
  private int lyricHash = 0;
  private LyricData lyric;
  private String priorityText;
  /**
   * Time from the latest updateLyric, which onDraw reuses, so updateLyric is expected to run
   * before each draw.
   */
  private long currentTime = 0;

  public SingleLyricView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SingleLyricView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Returns true when the priority text was drawn, which makes onDraw skip the lyric; centered
   * text starts at 0 when it is wider than the view.
   */
  private boolean drawPriorityText(Canvas canvas) {
    if (TextUtils.isEmpty(priorityText)) {
      return false;
    }

    float textWidth = normalPaint.measureText(priorityText);
    float x = 0;
    if (horizontalGravity == Gravity.CENTER) {
      x = (getMeasuredWidth() - textWidth) / 2;
      x = Math.max(x, 0);
    } else if (horizontalGravity == Gravity.RIGHT) {
      x = getMeasuredWidth() - textWidth;
    }
    canvas.drawText(priorityText, x, getBaseLine(), normalPaint);
    return true;
  }

  /**
   * Centers one normal-paint line inside the padding: height 100, padding 10 and 10 and a line
   * height of 30 leave 50, so the line's top sits at 25 + 10; a view too short pins it to the top
   * padding.
   */
  private int getBaseLine() {
    int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - normalPaint.getHeight();
    h = Math.max(h, 0);
    return h / 2 + getPaddingTop() + normalPaint.getBaseLine();
  }

  @Override
  public int updateLyric(long currentTime) {
    int lineIndex = -1;
    int sentenceIndex = -1;
    int lyricHash = 0;

    this.currentTime = currentTime;
    LyricData lyric = this.lyric;
    if (LyricData.isValid(lyric)) {
      int width = getMeasuredWidth();
      if (width <= 0) {
        return -1;
      }
      boolean relayout = lyric.needsRelayout(width, horizontalGravity);
      if (relayout) {
        LyricBuildConfig builder =
            new LyricBuildConfig(highlightPaint, normalPaint, getMeasuredWidth());
        builder.setGravity(horizontalGravity);
        lyric.layout(builder);
        this.lineIndex = 0;
        this.sentenceIndex = -1;
        this.lyricHash = 0;
      }

      lineIndex = findLineIndex(this.lineIndex, lyric.lines, currentTime);
      lyricHash = lyric.hashCode();
      LyricLine line = lyric.lines.get(lineIndex);

      sentenceIndex = findSentenceIndex(line, currentTime);
    }

    // A lyric with word highlighting redraws on every tick. While priority text is shown, the
    // cache is left untouched, so the change is still reported once the text is cleared.
    if (supportsQrc(lyric)
        || lineIndex != this.lineIndex
        || sentenceIndex != this.sentenceIndex
        || lyricHash != this.lyricHash) {
      if (!TextUtils.isEmpty(priorityText)) {
        return -1;
      }
      this.lineIndex = lineIndex;
      this.sentenceIndex = sentenceIndex;
      this.lyricHash = lyricHash;
      return 0;
    }

    return -1;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Any failure while drawing is logged, and the frame keeps whatever was already drawn.
    try {
      if (drawPriorityText(canvas)) {
        return;
      }

      LyricData lyric = this.lyric;
      if (!LyricData.isValid(lyric)) {
        return;
      }
      int width = getMeasuredWidth();
      long currentTime = this.currentTime;
      if (width <= 0) {
        return;
      }
      boolean relayout = lyric.needsRelayout(width, horizontalGravity);
      if (relayout) {
        LyricBuildConfig builder =
            new LyricBuildConfig(highlightPaint, normalPaint, getMeasuredWidth());
        builder.setGravity(horizontalGravity);
        lyric.layout(builder);
      }

      // Recomputed from the cached index and the stored time, so the drawn segment matches the
      // time given to updateLyric.
      int line = findLineIndex(lineIndex, lyric.lines, currentTime);
      int sentence = findSentenceIndex(lyric.lines.get(line), currentTime);
      if (line < lyric.lines.size()) {
        LyricLine nextLine = lyric.lines.get(line);
        if (sentence < nextLine.segments.size()) {
          LyricSegment n = nextLine.segments.get(sentence);

          if (supportsQrc(lyric)) {
            n.draw(canvas, 0, getBaseLine(), currentTime, normalPaint, highlightPaint,
                emphasisPaint);
          } else {
            n.draw(canvas, 0, getBaseLine(), normalPaint);
          }
        }
      }

    } catch (Exception e) {
      Logger.error(logTag, e);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int minHeight = getPaddingTop() + getPaddingBottom() + normalPaint.getHeight();

    // For wrap_content, the height is exactly one normal line plus padding, while the width
    // follows the usual rules.
    if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
      setMeasuredDimension(
          getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), minHeight);
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public void setFontSize(int fontSize) {
    // Off the main thread the call only logs a warning and changes nothing.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      Logger.warn(logTag, "setFontSize called in wrong thread.");
      return;
    }
    float size = fontSize;
    normalPaint.setTextSize(size);
    highlightPaint.setTextSize(size);
    requestLayout();
    postInvalidate();
  }

  public void setHorizontalGravity(int horizontalGravity) {
    // Ignored without a warning off the main thread; no redraw is requested, so the new gravity
    // shows at the next draw.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      return;
    }
    this.horizontalGravity = horizontalGravity;
  }

  /**
   * Only the first lyric is kept, as a copy, and any further element such as a translation is
   * ignored. An empty call or an invalid lyric clears it, and no redraw is requested here.
   */
  public void setLyric(LyricData... lyrics) {
    if (lyrics == null || lyrics.length <= 0) {
      this.lyric = null;
      return;
    }
    LyricData lyric = new LyricData(lyrics[0]);
    if (LyricData.isValid(lyric)) {
      this.lyric = lyric;
    } else {
      this.lyric = null;
    }
  }

  public void setPriorityText(String priorityText) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      return;
    }

    this.priorityText = priorityText;
    postInvalidate();
  }

  /**
   * Applies to all five paints and requests a layout, because the line height may change.
   */
  public void setTypeFace(Typeface typeface) {
    highlightPaint.setTypeface(typeface);
    normalPaint.setTypeface(typeface);
    emphasisPaint.setTypeface(typeface);
    translationPaint.setTypeface(typeface);
    altPaint.setTypeface(typeface);
    requestLayout();
    invalidate();
  }
}
