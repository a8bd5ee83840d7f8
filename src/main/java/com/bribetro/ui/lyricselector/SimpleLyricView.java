/*
 * Draws a lyric as a vertical list of rows and converts between pixel positions and rows for a
 * selection. Each lyric line holds one or more segments, and rows are numbered by a flat index
 * across all segments. computeHeight, getLineGaps, findSelectedIndex and onDraw walk the same
 * layout: top padding, segment heights separated by lineMargin inside a line and sentenceMargin
 * between lines, then bottom padding. The playing line is measured with the highlight paint. The
 * selector passes handle centres to setSelection and reads row gaps and times back.
 */
package com.bribetro.ui.lyricselector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.bribetro.ui.base.BaseLyricView;
import com.bribetro.ui.base.LyricPaint;
import com.bribetro.ui.base.LyricSegment;

import lyric.engine.model.LyricBuildConfig;
import lyric.engine.model.LyricData;
import lyric.engine.model.LyricLine;

import java.util.ArrayList;

public class SimpleLyricView extends BaseLyricView
{
    /**
     * Index of the playing line, not segment, as set by updateCurrentLine; -1 means none. That
     * line is measured with highlightPaint and drawn with translationPaint.
     */
    private int currentIndex = -1;
    /** 选择区域的开始和结束 */
    private int selectedStartIndex = 0, selectedEndIndex = 4;

    private LyricData lyric = null;
    /** 附加的padding，上面和下面 */
    private int lyricPaddingTop = 0, lyricPaddingBottom = 0;

    public SimpleLyricView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        qrcEnabled = false;
    }

    /**
     * @return 总高度
     */
    private int computeHeight(LyricData lyric)
    {
        // Example: top and bottom padding 20, two lines of one 30 px segment each, sentenceMargin
        // 10 gives 20 + 30 + 10 + 30 + 20 = 110. An invalid lyric gives 0, with no padding added.
        int h = 0;
        if (LyricData.isValid(lyric)) {
            ArrayList<LyricLine> languages = new ArrayList<LyricLine>(lyric.lines);
            h += lyricPaddingTop;
            for (int i = 0; i < languages.size(); i++) {
                LyricLine language = languages.get(i);
                if (i != 0) {
                    h += sentenceMargin;
                }
                ArrayList<LyricSegment> sentences = language.getSegments();
                for (int j = 0; j < sentences.size(); j++) {
                    if (j != 0) {
                        h += lineMargin;
                    }
                    // 累加y
                    LyricPaint paint = i == currentIndex ? highlightPaint : normalPaint;
                    h += paint.getLineHeight();
                }
            }
            // padding也要算上。
            h += lyricPaddingBottom;
        }
        return h;
    }

    /**
     * 返回指定索引所在句子的上下边界y坐标
     */
    private int[] getLineGaps(int currentIndex)
    {
        // Returns the span of the whole line holding the given row. It runs from the middle of the
        // margin above the line (0 for the first line, not the top padding) to the middle of the
        // margin below it, or through the bottom padding for the last line. With the numbers from
        // computeHeight, row 0 gives {0, 55} and row 1 gives {55, 110}.
        int startY = 0, endY = 0;
        int[] ret = new int[] {startY, endY};
        if (currentIndex < 0 || !LyricData.isValid(lyric)) {
            return ret;
        }
        ArrayList<LyricLine> languages = new ArrayList<LyricLine>(lyric.lines);
        int curIndex = 0;
        endY += lyricPaddingTop;
        for (int i = 0; i < languages.size(); i++) {
            LyricLine language = languages.get(i);
            if (i != 0) {
                startY = endY + sentenceMargin / 2;
                endY += sentenceMargin;
            }
            ArrayList<LyricSegment> sentences = language.getSegments();
            for (int j = 0; j < sentences.size(); j++) {
                if (j != 0) {
                    endY += lineMargin;
                }
                // The parameter shadows the field. Comparing it with the running row count and
                // waiting for the line's last segment makes every row of a line return that line's
                // bounds; a negative index or one past the last row gives {0, 0}.
                if (currentIndex <= curIndex && sentences.size() - 1 == j) {
                    ret[0] = startY;
                    ret[1] = endY += i == this.currentIndex ? highlightPaint.getLineHeight() : normalPaint.getLineHeight();
                    if (i == languages.size() - 1) {
                        ret[1] += lyricPaddingBottom;
                    } else {
                        ret[1] += sentenceMargin / 2;
                    }
                    return ret;
                }
                // 累加y
                endY += i == this.currentIndex ? highlightPaint.getLineHeight() : normalPaint.getLineHeight();
                curIndex += 1;
            }
        }

        return ret;
    }

    public LyricData getLyric()
    {
        return lyric;
    }

    public int getLyricPaddingBottom()
    {
        return lyricPaddingBottom;
    }

    public int getLyricPaddingTop()
    {
        return lyricPaddingTop;
    }

    public int[] getSelectedEndGaps()
    {
        return getLineGaps(selectedEndIndex);
    }

    public long getSelectedEndTime()
    {
        // Uses the end row's segment end, start plus duration. If that is not positive and the row
        // is not the first, the owning line's end is used instead, or 0 if no line holds that row.
        if (lyric == null) {
            return 0;
        }
        long endTime = 0;
        LyricSegment sentence = getSentenceAt(selectedEndIndex);
        if (sentence != null) {
            endTime = sentence.startTime + sentence.duration;
        }
        if (endTime <= 0 && selectedEndIndex > 0) {
            LyricLine line = getLineGroupAt(selectedEndIndex);
            if (line != null) {
                endTime = line.startTime + line.duration;
            } else {
                endTime = 0;
            }
        }

        return endTime;
    }

    public int[] getSelectedStartGaps()
    {
        return getLineGaps(selectedStartIndex);
    }

    /**
     * Same fallback as the end time, using start times only.
     */
    public long getSelectedStartTime()
    {
        if (lyric == null)
        {
            return 0;
        }
        long startTime = 0;
        LyricSegment sentence = getSentenceAt(selectedStartIndex);
        if (sentence != null)
        {
            startTime = sentence.startTime;
        }
        if (startTime <= 0 && selectedStartIndex > 0) {
            LyricLine line = getLineGroupAt(selectedStartIndex);
            if (line != null) {
                startTime = line.startTime;
            } else {
                startTime = 0;
            }
        }
        return startTime;
    }

    @Override protected void onDraw(Canvas canvas)
    {
        if (!LyricData.isValid(lyric)) {
            return;
        }

        // Walks rows with the same offsets as computeHeight. Selected rows use highlightPaint and
        // others normalPaint, but every row of the playing line uses translationPaint. Its advance
        // still uses highlightPaint's line height, so drawing matches the measured height.
        ArrayList<LyricLine> languages = new ArrayList<LyricLine>(lyric.lines);
        int curIndex = 0;
        int startY = 0;
        startY += lyricPaddingTop;
        for (int i = 0; i < languages.size(); i++) {
            LyricLine language = languages.get(i);
            if (i != 0) {
                startY += sentenceMargin;
            }
            boolean currentSentence = i == currentIndex;
            ArrayList<LyricSegment> sentences = language.getSegments();
            for (int j = 0; j < sentences.size(); j++) {
                boolean selected = curIndex >= selectedStartIndex && curIndex <= selectedEndIndex;
                if (j != 0) {
                    startY += lineMargin;
                }
                LyricPaint p = selected ? highlightPaint : normalPaint;
                p = currentSentence ? translationPaint : p;
                LyricSegment sentence = sentences.get(j);
                // Each segment is drawn at x 0, with the paint's baseline added to the row's top.
                sentence.draw(canvas, 0, p.getBaseline() + startY, p);
                startY += (currentSentence ? highlightPaint : normalPaint).getLineHeight();

                curIndex += 1;
            }
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The parent's height spec is ignored. Without a valid lyric and a positive width, the
        // previous measured height is kept; otherwise the lyric is rebuilt for the width when
        // needed before its height is summed.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();
        if (LyricData.isValid(lyric) && width > 0) {
            if (lyric.needsRebuild(width, 17)) {
                lyric.build(new LyricBuildConfig(normalPaint, normalPaint, width));
            }
            height = computeHeight(lyric);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void setFontHSize(int size) {
        highlightPaint.setTextSize(size);
    }

    public void setFontSize(int size) {
        normalPaint.setTextSize(size);
    }

    public void setFontTRSize(int size) {
        translationPaint.setTextSize(size);
    }

    /**
     * Only the first argument is used, stored as a new LyricData built from it. A null, empty or
     * invalid argument keeps the current lyric. A layout is requested, so the height follows the
     * new lyric, and a redraw is posted.
     */
    public void setLyric(LyricData... lyrics)
    {
        if (lyrics == null || lyrics.length <= 0) {
            return;
        }
        if (!LyricData.isValid(lyrics[0])) {
            return;
        }
        this.lyric = new LyricData(lyrics[0]);
        requestLayout();
        postInvalidate();
    }

    /**
     * 歌词padding-bottom
     *
     * @param lyricPaddingBottom lyricPaddingBottom
     */
    public void setLyricPaddingBottom(int lyricPaddingBottom)
    {
        this.lyricPaddingBottom = lyricPaddingBottom;
    }

    /**
     * 歌词padding-top
     *
     * @param lyricPaddingTop 歌词lyricPaddingTop
     */
    public void setLyricPaddingTop(int lyricPaddingTop)
    {
        this.lyricPaddingTop = lyricPaddingTop;
    }

    public void setTRBold(boolean bold) {
        this.translationBold = bold;
        // 加粗
        translationPaint.setFakeBoldText(this.translationBold);
        // 加粗的同时需要设置Paint.Style.FILL_AND_STROKE
        if (this.translationBold) {
            translationPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        postInvalidate();
    }

    /**
     * 通过y坐标设置选中的歌词范围
     *
     * @param start 起点
     * @param end 终点
     */
    public void setSelection(int start, int end)
    {
        // Converts handle centre positions to rows: the start in plain mode, the end in end mode,
        // so a centre exactly on a gap belongs to the row above. Redraws only when either index
        // changes.
        int curStart = findSelectedIndex(lyric, start, false);
        int curEnd = findSelectedIndex(lyric, end, true);
        if (curStart != selectedStartIndex || curEnd != selectedEndIndex) {
            selectedStartIndex = curStart;
            selectedEndIndex = curEnd;
            invalidate();
        }
    }

    @Override public int updateCurrentLine(long time)
    {
        // A negative time clears the playing line; an invalid lyric leaves it unchanged. The
        // result is always 0.
        if (LyricData.isValid(lyric)) {
            if (time >= 0) {
                currentIndex = findLineIndex(0, lyric.lines, time);
            } else {
                currentIndex = -1;
            }
        }

        return 0;
    }

    /**
     * 通过y坐标，获取当前歌词的索引
     */
    private int findSelectedIndex(LyricData lyric, int pos, boolean endMode)
    {
        // gapY is the middle of the margin above each row, 0 for the first. The walk stops at the
        // first row whose gap lies below pos and returns the row above it, never less than 0; past
        // every gap it returns the last row. With rows 0 and 1 split at gap 55, pos 40 gives 0 and
        // pos 60 gives 1. In end mode, pos 55 gives 0.
        int endLineIndex = 0;
        boolean isValid = LyricData.isValid(lyric);
        if (isValid) {
            ArrayList<LyricLine> languages = new ArrayList<LyricLine>(lyric.lines);
            int curIndex = 0, startY = 0, gapY = 0;
            startY += lyricPaddingTop;
            for (int i = 0; i < languages.size(); i++) {
                LyricLine language = languages.get(i);
                if (i != 0) {
                    gapY = startY + sentenceMargin / 2;
                    startY += sentenceMargin;
                }
                ArrayList<LyricSegment> sentences = language.getSegments();
                for (int j = 0; j < sentences.size(); j++) {
                    if (j != 0) {
                        gapY = startY + lineMargin / 2;
                        startY += lineMargin;
                    }
                    // 如果传递过来的pos小于当前间隔的位置（终点模式下等于也算）
                    if (pos < gapY || endMode && pos == gapY) {
                        return curIndex > 1 ? curIndex - 1 : endLineIndex;
                    }
                    // 累加y
                    startY += i == currentIndex ? highlightPaint.getLineHeight() : normalPaint.getLineHeight();

                    curIndex += 1;
                }
            }
            if (curIndex > 1) {
                endLineIndex = curIndex - 1;
            }
        }

        return endLineIndex;
    }

    /**
     * Walks rows in flat order; returns null for an invalid lyric or an index outside the row
     * range.
     */
    public LyricSegment getSentenceAt(int index)
    {
        LyricSegment value = null;
        if (LyricData.isValid(lyric)) {
            ArrayList<LyricLine> languages = new ArrayList<LyricLine>(lyric.lines);
            int curIndex = -1;
            for (int i = 0; i < languages.size(); i++) {
                LyricLine language = languages.get(i);
                ArrayList<LyricSegment> sentences = language.getSegments();
                for (int j = 0; j < sentences.size(); j++) {
                    curIndex += 1;
                    if (curIndex == index) {
                        value = sentences.get(j);
                        return value;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Same walk, but returns the line that owns the row instead of its segment.
     */
    public LyricLine getLineGroupAt(int index)
    {
        LyricLine value = null;
        if (LyricData.isValid(lyric)) {
            ArrayList<LyricLine> languages = new ArrayList<LyricLine>(lyric.lines);
            int curIndex = -1;
            for (int i = 0; i < languages.size(); i++) {
                LyricLine language = languages.get(i);
                ArrayList<LyricSegment> sentences = language.getSegments();
                for (int j = 0; j < sentences.size(); j++) {
                    curIndex += 1;
                    if (curIndex == index) {
                        value = language;
                        return value;
                    }
                }
            }
        }
        return value;
    }
}
