/*
 * Base Android view for lyrics that reads styling attributes once at construction into five text
 * paints plus gravity, margins, counts and flags, then creates a LyricRefresher from the view, its
 * instance id and the refresh interval. Every constructor ends in init, so the paints and renderer
 * exist before a subclass draws. Subclasses map a playback time to a line with findLineIndex and
 * to a segment of that line with findSentenceIndex. The color setters change a paint afterwards
 * and schedule a redraw.
 */
package com.bribetro.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.bribetro.ui.LyricViewCallback;
import com.bribetro.ui.base.LyricRefresher;
import com.bribetro.ui.base.LyricPaint;
import com.bribetro.ui.base.LyricRenderer;
import com.bribetro.ui.base.LyricSegment;
import lyric.engine.LyricUiAttrs;
import lyric.engine.data.LyricData;
import lyric.engine.data.LyricLine;
import lyric.engine.util.IdGenerator;
import lyric.engine.util.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseLyricView extends View implements LyricRenderer, LyricViewCallback {
  // 绘制组件
  protected LyricRefresher renderer;
  protected LyricPaint normalPaint;
  protected LyricPaint highlightPaint;
  protected LyricPaint emphasisPaint;
  protected LyricPaint translationPaint;
  protected LyricPaint altPaint;

  // 横竖向配置
  protected int verticalGravity = Gravity.CENTER;
  protected int horizontalGravity = Gravity.CENTER;

  // 刷新与布局配置
  protected int refreshInterval; // 刷新频率
  protected int lineMargin; // 歌词行间距
  protected int sentenceMargin; // 歌词句间距
  protected int translationMargin; // 翻译距离歌词的间距
  /**
   * Stays -1 when the attribute is absent; getLineHeight treats any negative value as "no fixed
   * height" and returns 0.
   */
  protected int lineNum; // 歌词显示行数
  protected int sentenceNum; // 歌词显示句数

  // 样式配置
  protected boolean normalBold; // 普通文本是否加粗
  protected boolean highlightBold; // 高亮文本是否加粗
  protected boolean translationBold; // 翻译文本是否加粗
  protected boolean qrcEnabled; // 是否显示逐词

  // 辅助数据
  private int instanceId;
  protected String logTag = getClass().getSimpleName();

  /**
   * This constructor runs init with no attributes, so the paints and renderer use the defaults.
   */
  public BaseLyricView(Context context) {
    super(context);
    init(context, null);
  }

  public BaseLyricView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public BaseLyricView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  // ----------------------
  // region: 初始化配置以初始化绘制组件
  // ----------------------
  protected final void init(Context context, AttributeSet attrs) {
    try {
      // The id is set before readAttributes so the log tag built there already contains it.
      instanceId = IdGenerator.nextId();
      TypedArray a = context.obtainStyledAttributes(attrs, LyricUiAttrs.LyricUI20, 0, 0);
      readAttributes(a);
      a.recycle();
    } catch (Exception e) {
      // Failures are only logged; the renderer below is still created, with refreshInterval as far
      // as it was read (the field default 0 if reading never reached it).
      Logger.error(logTag, e);
    }
    // 初始化组件
    renderer = new LyricRefresher(this, String.valueOf(instanceId), this, refreshInterval);
  }

  protected void readAttributes(TypedArray a) {
    final String lyricName = a.getString(LyricUiAttrs.LyricUI20_lyric_name);
    // Appends to the class name, e.g. "LyricView" + "main" + "[3]" gives "LyricViewmain[3]"; a
    // missing name appends "null".
    logTag += lyricName + "[" + instanceId + "]";

    // 普通配置
    refreshInterval = a.getInteger(LyricUiAttrs.LyricUI20_lyric_refresh_interval, 100);

    // 尺寸配置
    int rawSizeN = a.getDimensionPixelSize(LyricUiAttrs.LyricUI20_lyric_font_size_n, 16);
    // Highlight and translation sizes fall back to the normal size, which itself defaults to 16
    // px; colors below follow the same pattern.
    int rawSizeH = a.getDimensionPixelSize(LyricUiAttrs.LyricUI20_lyric_font_size_h, rawSizeN);
    int rawSizeTr = a.getDimensionPixelSize(LyricUiAttrs.LyricUI20_lyric_font_size_tr, rawSizeN);

    // 颜色配置
    int rawColorN =
        a.getColor(LyricUiAttrs.LyricUI20_lyric_color_n, 0xffb2b2b2);
    int rawColorH = a.getColor(LyricUiAttrs.LyricUI20_lyric_color_h, rawColorN);
    int rawColorTr = a.getColor(LyricUiAttrs.LyricUI20_lyric_color_tr, rawColorN);

    // 粗体设置
    normalBold = a.getBoolean(LyricUiAttrs.LyricUI20_lyric_font_bold_n, false);
    highlightBold = a.getBoolean(LyricUiAttrs.LyricUI20_lyric_font_bold_h, normalBold);
    // Unlike highlightBold, translation boldness does not inherit normalBold and defaults to false
    // on its own.
    translationBold = a.getBoolean(LyricUiAttrs.LyricUI20_lyric_font_bold_tr, false);

    // 是否显示逐词
    qrcEnabled = a.getBoolean(LyricUiAttrs.LyricUI20_lyric_enable_qrc, true);

    // 布局配置
    final String horizontalGravityStr =
        a.getString(LyricUiAttrs.LyricUI20_lyric_horizontal_gravity);
    // Any value other than "left" or "right", including a missing attribute, gives CENTER; the
    // vertical mapping below works the same way with "top" and "bottom".
    if ("left".equals(horizontalGravityStr)) {
      horizontalGravity = Gravity.LEFT;
    } else if ("right".equals(horizontalGravityStr)) {
      horizontalGravity = Gravity.RIGHT;
    } else {
      horizontalGravity = Gravity.CENTER;
    }

    final String verticalGravityStr = a.getString(LyricUiAttrs.LyricUI20_lyric_vertical_gravity);
    if ("top".equals(verticalGravityStr)) {
      verticalGravity = Gravity.TOP;
    } else if ("bottom".equals(verticalGravityStr)) {
      verticalGravity = Gravity.BOTTOM;
    } else {
      verticalGravity = Gravity.CENTER;
    }

    lineMargin = a.getDimensionPixelSize(LyricUiAttrs.LyricUI20_lyric_line_margin, 0);
    // Sentence spacing defaults to the line spacing when not set.
    sentenceMargin = a.getDimensionPixelSize(LyricUiAttrs.LyricUI20_lyric_sentence_margin, lineMargin);
    translationMargin = a.getDimensionPixelSize(LyricUiAttrs.LyricUI20_lyric_tr_margin, 0);
    lineNum = a.getInteger(LyricUiAttrs.LyricUI20_lyric_line_num, -1);
    sentenceNum = a.getInteger(LyricUiAttrs.LyricUI20_lyric_sentence_num, -1);

    // 初始化画笔
    normalPaint =
        new LyricPaint(rawColorN, rawSizeN);
    highlightPaint =
        new LyricPaint(rawColorH, rawSizeH);
    emphasisPaint =
        new LyricPaint(rawColorH, rawSizeH);
    translationPaint =
        new LyricPaint(rawColorTr, rawSizeTr);
    // altPaint combines the normal color with the highlight size, while emphasisPaint copies
    // highlightPaint's color and size.
    altPaint = new LyricPaint(
        rawColorN, rawSizeH);

    // 阴影
    if (a.getBoolean(LyricUiAttrs.LyricUI20_lyric_shadow, false)) {
      final float radius = a.getFloat(LyricUiAttrs.LyricUI20_lyric_shadow_radius, 1.0f);
      final float dx = a.getFloat(LyricUiAttrs.LyricUI20_lyric_shadow_dx, 1.0f);
      final float dy = a.getFloat(LyricUiAttrs.LyricUI20_lyric_shadow_dy, 1.0f);
      final int shadowColor =
          a.getColor(LyricUiAttrs.LyricUI20_lyric_shadow_color, 0x5f000000);
      // Shadow and stroke apply only to the normal, highlight and translation paints;
      // emphasisPaint and altPaint never get them.
      normalPaint.setShadowLayer(radius, dx, dy, shadowColor);
      highlightPaint.setShadowLayer(radius, dx, dy, shadowColor);
      translationPaint.setShadowLayer(radius, dx, dy, shadowColor);
    }

    // 描边
    if (a.getBoolean(LyricUiAttrs.LyricUI20_lyric_stroke, false)) {
      normalPaint.setStrokeEnabled(true);
      highlightPaint.setStrokeEnabled(true);
      translationPaint.setStrokeEnabled(true);
    }

    // 粗体
    translationPaint.setFakeBoldText(translationBold);
    if (translationBold) {
      // FILL_AND_STROKE is set together with fake bold, so glyphs are both filled and outlined
      // when bold is on.
      translationPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }
    normalPaint.setFakeBoldText(normalBold);
    if (normalBold) {
      normalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }
    highlightPaint.setFakeBoldText(highlightBold);
    emphasisPaint.setFakeBoldText(highlightBold);
    altPaint.setFakeBoldText(highlightBold);
    if (highlightBold) {
      highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      emphasisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      altPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }
  }

  protected boolean supportsQrc(LyricData data) {
    // Word-by-word rendering needs the flag on, data present and its type equal to 20; anything
    // else returns false.
    return qrcEnabled && data != null && data.type == 20;
  }
  // endregion

  // ----------------------
  // region: 尺寸计算
  // ----------------------
  public int getLineHeight() {
    if (lineNum < 0) return 0;
    int lineHeight = normalPaint.getTextHeight();
    // With lineNum 3, text height 20 and lineMargin 8: 3*20 + 2*8 = 76 px.
    return lineNum * lineHeight + (lineNum - 1) * lineMargin;
  }
  // endregion

  // ----------------------
  // region: Api
  // ----------------------
  public void setColor(int color)
  {
    normalPaint.setColor(color);
    // postInvalidate schedules the redraw and may be called off the UI thread; emphasisPaint and
    // altPaint keep their colors.
    this.postInvalidate();
  }

  public  void setHColor(int color)
  {
    highlightPaint.setColor(color);
    this.postInvalidate();
  }

  public void setTRColor(int color)
  {
    translationPaint.setColor(color);
    this.postInvalidate();
  }
  // endregion

  // ----------------------
  // region: 逐词歌词位置计算
  // ----------------------
  /**
   * 根据时间，找到对应歌词行的下标
   *
   * @param anchorIndex 当前预估下标
   * @param lines       歌词数据
   * @param time        当前时间
   * @return 当前应显示的歌词下标
   */
  protected int findLineIndex(int anchorIndex, CopyOnWriteArrayList<LyricLine> lines, long time) {
    if (lines == null || lines.size() == 0) return 0;
    int currentIndex;
    // A valid anchor lets the search start there and walk forward or backward instead of scanning
    // from the start.
    if (anchorIndex >= 0 && anchorIndex < lines.size()) {
      LyricLine anchorLine = lines.get(anchorIndex);
      // A null anchor line returns 0 without any search.
      if (anchorLine == null) {
        currentIndex = 0;
      } else if (anchorLine.startTime == time) {
        currentIndex = anchorIndex;
      } else if (anchorLine.startTime < time) {
        // If no later line starts after time, the result stays the last index.
        currentIndex = lines.size() - 1;
        for (int i = anchorIndex; i < lines.size(); i++) {
          LyricLine line = lines.get(i);
          if (line == null) continue;
          if (line.startTime == time) { // 得到精准匹配
            currentIndex = i;
            break;
          } else if (line.startTime > time) { // 找到第一个大于目标时间的歌词，返回上一个
            // Start times 0,1000,2000,3000, anchor 1, time 2500: index 2 passes, index 3 starts
            // later, so 2 is returned.
            currentIndex = Math.max(0, i - 1);
            break;
          }
        }
      } else {
        // Walks backward to the nearest line starting at or before time; same times, anchor 2,
        // time 500 gives 0. Null lines are skipped.
        currentIndex = 0;
        for (int i = anchorIndex; i >= 0; i--) {
          LyricLine line = lines.get(i);
          if (line == null) continue;
          if (line.startTime <= time) { // 找到第一个小于等于目标时间的歌词，返回该歌词
            currentIndex = i;
            break;
          }
        }
      }
    } else {
      // An out-of-range anchor falls back to a full scan from index 0 with the same exact-match
      // and previous-line rules.
      currentIndex = lines.size() - 1;
      for (int i = 0; i < lines.size(); i++) {
        LyricLine line = lines.get(i);
        if (line == null) continue;
        if (time == line.startTime) {
          currentIndex = i;
          break;
        } else if (time < line.startTime) {
          currentIndex = Math.max(
              0,
              i - 1);
          break;
        }
      }
    }
    // Clamps the result to the range 0 to size-1.
    return Math.min(Math.max(0, currentIndex), lines.size() - 1);
  }

  /**
   * 根据时间，找到对应歌词句的下标
   *
   * @param focusLine 当前正在显示的行
   * @param time      当前时间戳
   * @return 当前应显示的句子下标
   */
  protected int findSentenceIndex(LyricLine focusLine, long time) {
    if (focusLine == null || focusLine.segments == null || focusLine.segments.size() <= 0) return 0;
    // A time past the end of every segment keeps the last segment index.
    int currentIndex = focusLine.segments.size() - 1;
    for (int i = 0; i < focusLine.segments.size(); i++) {
      LyricSegment segment = focusLine.segments.get(i);
      // A null segment ends the search with index 0.
      if (segment == null) return 0;
      // Picks the first segment whose end (start + duration) is at or after time; segments 0–500
      // and 600–1000 with time 550 give index 1, since 550 is past the first end.
      if (time <= segment.startTime + segment.duration) { // 来到这句
        currentIndex = i;
        break;
      } else if (segment.startTime > time) { // 来到下一句
        currentIndex = Math.max(0, i - 1);
        break;
      }
    }
    return currentIndex;
  }
  // endregion
}
