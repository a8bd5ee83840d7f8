/*
 * Renders one or two timed lyric tracks into an offscreen ARGB bitmap that is split into an upper
 * and a lower slot, and copies that bitmap to the screen in onDraw. renderFrame, the LyricRenderer
 * method, locks cacheLock and calls renderLyrics, which finds each track's current line from the
 * playback time and lays lines out when needed. It then picks up to two segments according to the
 * lyric type and draws each slot under drawLock. The font setters and updateLyric post work to the
 * UI thread that marks the cache dirty, so the next onDraw repeats the last render with force set
 * and rebuilds the bitmap at the current size. The starting paints and the line margin come from
 * styled attributes read in the constructors.
 */
package com.bribetro.ui.doublelyric;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bribetro.ui.base.LyricPaint;
import com.bribetro.ui.base.LyricRefresher;
import com.bribetro.ui.base.LyricRenderer;
import com.bribetro.ui.base.LyricSegment;

import lyricsdk.engine.LyricUiAttrs;
import lyricsdk.engine.model.LyricBuildConfig;
import lyricsdk.engine.model.LyricData;
import lyricsdk.engine.util.IdGenerator;
import lyricsdk.engine.util.Logger;

import java.util.ArrayList;

/**
 * Each slot is erased and redrawn only when the segment assigned to it changes by reference. The
 * per-slot results 0, -1 and -2 from the draw helpers are merged for each frame by combineResults.
 */
public class DoubleLyricView20 extends View implements LyricRenderer {
    /**
     * Extended at construction with the styled lyric_name, the instance id and a timestamp, so log
     * lines from several instances can be told apart.
     */
    protected String logTag = DoubleLyricView20.class.getSimpleName();

    private int instanceId;
    private LyricPaint normalPaint; // 未唱画笔
    private LyricPaint highlightPaint; // 高亮画笔
    /**
     * setFontColorH changes only highlightPaint, so emphasisPaint keeps the colour read at
     * construction; only drawSegment passes it on.
     */
    private LyricPaint emphasisPaint; // 逐字画笔

    /**
     * Also added to the second baseline and to the wrap_content height.
     */
    protected int lineMargin; // margin between 2 lyric lines

    protected LyricRefresher renderHandler; // asyncPreOnDraw
    /**
     * Segment last drawn in each slot (0 upper, 1 lower). The draw helpers compare against it by
     * reference to decide whether to clear the slot and reset segments.
     */
    private LyricSegment[] currentSegments = new LyricSegment[]{null, null};

    /**
     * Replaced as a whole by updateLyric rather than edited in place; entry 1 is only used when
     * entry 0 is set.
     */
    protected LyricData[] lyrics = new LyricData[2];
    /**
     * Last line index found for each track, fed back to findLineIndex as the start of the next
     * search.
     */
    protected int[] lineIndices = new int[2];

    /**
     * Cache written by renderLyrics and copied by onDraw; it and the fields below are created
     * together and rebuilt on forced renders.
     */
    protected Bitmap bitmap = null;
    protected Canvas canvas = null;
    protected Paint bitmapPaint = null;
    protected Paint clearPaint = null;
    protected Rect bitmapRect = null;
    /**
     * Upper and lower halves of the bitmap, each cleared on its own when its slot's segment
     * changes.
     */
    protected Rect[] segmentRects = new Rect[2];

    /**
     * Held while segments are drawn into the bitmap and, in the normal onDraw path, while the
     * bitmap is copied, so a half-drawn frame is not shown.
     */
    protected final Object drawLock = new Object();
    /**
     * Held around every renderLyrics call and around paint changes, so paints do not change in the
     * middle of a render.
     */
    protected final Object cacheLock = new Object();
    /**
     * Set by the setters and updateLyric; makes the next onDraw re-render with force instead of
     * reusing the bitmap.
     */
    private boolean cacheDirty = false;
    /**
     * Stays -1 until the first renderLyrics call; while it is negative, a dirty onDraw draws
     * nothing and leaves cacheDirty set.
     */
    private long lastRenderTime = -1;

    public DoubleLyricView20(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DoubleLyricView20(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * A second track counts only together with a first: {A,B} gives 2, {A,null} gives 1, {null,B}
     * gives 0.
     */
    private int getLyricCnt() {
        // 有效歌词数
        return ((lyrics[0] != null && lyrics[1] != null) ? 2 : (lyrics[0] != null ? 1 : 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The forced render recreates the bitmap at the current measured size and reruns line
        // layout, so colour and size changes show up.
        if (cacheDirty) {
            if (lastRenderTime >= 0) {
                synchronized (cacheLock) {
                    this.renderLyrics(lastRenderTime, true, "CacheDirty");
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, bitmapRect, bitmapRect, bitmapPaint);
                    }
                    cacheDirty = false;
                }
            }
        } else {
            synchronized (drawLock) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, bitmapRect, bitmapRect, bitmapPaint);
                }
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // For a wrap_content height the view measures exactly two lines plus lineMargin, e.g. line
        // height 40 and margin 10 give 90. Otherwise the parent's spec is passed on unchanged.
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            heightMode = MeasureSpec.EXACTLY;
            heightSize = normalPaint != null ? normalPaint.getLineHeight() * 2 + lineMargin : 0;
        }

        int height = heightSize;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, heightMode));
    }

    // =============== API interfaces ===============

    public void setFontColor(final int color) {
        // Posted so the change happens on the UI thread; the paint update takes cacheLock so it
        // cannot land in the middle of a render.
        post(new Runnable() {
            @Override
            public void run() {
                Logger.info(logTag, " [setFontColor] " + color);
                synchronized (cacheLock) {
                    normalPaint.setColor(color);
                }
                cacheDirty = true;
                requestLayout();
                postInvalidate();
            }
        });
    }

    public void setFontColorH(final int color) {
        post(new Runnable() {
            @Override
            public void run() {
                Logger.info(logTag, " [setFontColorH] " + color);
                synchronized (cacheLock) {
                    highlightPaint.setColor(color);
                }
                cacheDirty = true;
                requestLayout();
                postInvalidate();
            }
        });
    }

    public void setFontSize(final float sizePixel) {
        post(new Runnable() {
            @Override
            public void run() {
                Logger.info(logTag, " [setFontSize] " + sizePixel);
                synchronized (cacheLock) {
                    normalPaint.setTextSize(sizePixel);
                    highlightPaint.setTextSize(sizePixel);
                    emphasisPaint.setTextSize(sizePixel);
                }
                cacheDirty = true;
                // The text size changes the line height, so requestLayout lets a wrap_content
                // height follow it.
                requestLayout();
                postInvalidate();
            }
        });
    }

    public void setLyric(LyricData... data) {
        boolean ok = updateLyric(data);
        if (ok && renderHandler != null) {
            // The refresher gets message 36 only when updateLyric accepted the data.
            renderHandler.sendEmptyMessage(36);
        }
    }

    // =============== internal operations ===============
    private void appendLyricName(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, LyricUiAttrs.LyricUI20, 0, 0);
        String name = ta.getString(LyricUiAttrs.LyricUI20_lyric_name);
        // instanceId must already be set, which initView ensures by assigning it first.
        logTag += name + "[" + instanceId + "]";
        ta.recycle();
    }

    private void initPaints(Context ctx, AttributeSet attrs) {
        try {
            // get styles
            TypedArray ta = ctx.obtainStyledAttributes(attrs, LyricUiAttrs.LyricUI20, 0, 0);
            String name = ta.getString(LyricUiAttrs.LyricUI20_lyric_name);
            logTag += name + "(" + System.currentTimeMillis() + ")";

            // extract properties
            int fontSizeN = ta.getDimensionPixelSize(LyricUiAttrs.LyricUI20_lyric_font_size_n, 16);
            // Attributes missing from the layout fall back to the defaults given in each call.
            int colorN = ta.getColor(LyricUiAttrs.LyricUI20_lyric_color_n, 0xffb2b2b2);
            int colorH = ta.getColor(LyricUiAttrs.LyricUI20_lyric_color_h, 0xff0000ff);
            boolean fontBold = ta.getBoolean(LyricUiAttrs.LyricUI20_lyric_font_bold_n, false);
            lineMargin = ta.getDimensionPixelSize(LyricUiAttrs.LyricUI20_lyric_line_margin, 0);

            // init paints
            normalPaint = new LyricPaint(colorN, fontSizeN);
            highlightPaint = new LyricPaint(colorH, fontSizeN);
            emphasisPaint = new LyricPaint(colorH, fontSizeN);

            normalPaint.setFakeBoldText(fontBold);
            highlightPaint.setFakeBoldText(fontBold);
            emphasisPaint.setFakeBoldText(fontBold);

            // Bold is applied to all three paints alike, as fake bold plus FILL_AND_STROKE.
            if (fontBold) {
                normalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                emphasisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            }

            ta.recycle();
        } catch (Exception e) {
            // Exceptions are logged and swallowed; fields not assigned before the throw keep their
            // earlier values.
            Logger.error(logTag, e);
        }
    }

    protected final void initView(Context ctx, AttributeSet attrs) {
        // The id comes first because appendLyricName puts it in logTag and the refresher is named
        // with it.
        instanceId = IdGenerator.nextId();
        appendLyricName(ctx, attrs);
        initPaints(ctx, attrs);
        // Created last and given this view as the renderer, with the id as its name.
        renderHandler = new LyricRefresher(this, String.valueOf(instanceId), this, 100);
    }

    private int drawSegment(LyricSegment[] segments, int lyricIndex, long ms) {
        // When the slot gets a different segment, its half is cleared with the CLEAR paint and
        // both the incoming and the outgoing segment are reset before drawing.
        if (segments[lyricIndex] != currentSegments[lyricIndex]) {
            // erase old content
            canvas.drawRect(segmentRects[lyricIndex], clearPaint);

            // reset segments
            if (segments[lyricIndex] != null)
                segments[lyricIndex].reset();
            if (currentSegments[lyricIndex] != null)
                currentSegments[lyricIndex].reset();
        }

        // The result is -1 if the slot is empty now and was empty before, 0 if it was just
        // emptied, and otherwise 0 or -1 depending on what drawEmphasis returns.
        int ret = (segments[lyricIndex] == null) ?
                ((currentSegments[lyricIndex] == null) ? -1 : 0) :
                ((!segments[lyricIndex].drawEmphasis(canvas, 0, getLineBaseline(lyricIndex), ms,
                        normalPaint, highlightPaint, emphasisPaint)) ? -1 : 0);

        // Recorded only after ret, because ret still needs the previous segment.
        currentSegments[lyricIndex] = segments[lyricIndex];
        return ret;
    }

    @Override
    public int renderFrame(long ms) {
        // Not forced, so an existing bitmap is reused and layout reruns only when needsLayout asks
        // for it.
        synchronized (cacheLock) {
            return this.renderLyrics(ms, false, "RenderHandler");
        }
    }

    /**
     * 绘制歌词
     * +++可能在渲染线程
     */
    private int renderLyrics(long ms, boolean force, String from) {
        // Stored before any early return so a later dirty onDraw can replay this time.
        lastRenderTime = ms;
        // (re)create the cache bitmap
        if (bitmap == null || force) {
            final int viewW = getMeasuredWidth();
            final int viewH = getMeasuredHeight();
            Logger.debug(logTag, "[%s.asyncPreOnDraw] createBitmap %d*%d %b", from, viewW, viewH, force);
            // Before measurement the width or height is 0, so nothing can be drawn and -1 is
            // returned without a new bitmap.
            if (viewW <= 0 || viewH <= 0) {
                return -1;
            }

            bitmap = Bitmap.createBitmap(viewW, viewH, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The slots split the bitmap at half height, e.g. a height of 90 gives rows 0–45 and
            // 45–90; getLineBaseline places the text without regard to this split.
            segmentRects[0] = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight() / 2);
            segmentRects[1] = new Rect(0, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight());
        }

        // With one track, both slots hold consecutive segments of that track, drawn in the style
        // of its own type.
        if (getLyricCnt() == 1) {
            final LyricData curLyric = lyrics[0];
            if (curLyric == null) {
                return -1;
            }

            if (curLyric.lines == null || curLyric.lines.size() <= 0) {
                return -1;
            }

            // The found index is stored back so the next frame's search starts from it.
            int cLineIdx = lineIndices[0] = findLineIndex(lineIndices[0], curLyric, ms);
            if (curLyric.needsLayout(getMeasuredWidth(), 17) || force) {
                generateSentenceUIList(curLyric, getMeasuredWidth());
            }

            // An unknown type leaves targetSegments null; drawSegmentAt then returns -2 for both
            // slots without reading it.
            LyricSegment[] targetSegments = null;
            switch (curLyric.type) {
                case 10:
                    targetSegments = findSegmentsByStart(curLyric, cLineIdx, ms, 2);
                    break;

                case 20:
                    targetSegments = findSegmentsByEnd(curLyric, cLineIdx, ms, 2);
                    break;

                case 30:
                    targetSegments = findFirstSegments(curLyric, cLineIdx, ms, 2);
                    break;
            }

            int[] types = {curLyric.type, curLyric.type};
            synchronized (drawLock) {
                return drawSegments(targetSegments, types, ms);
            }
        } else if (getLyricCnt() == 2) {
            LyricSegment[] targetSegments = new LyricSegment[]{null, null};
            // The local reference keeps both tracks from the same array even if updateLyric swaps
            // the field during this frame.
            LyricData[] lyrics = this.lyrics;
            int[] types = new int[2];

            if (lyrics[0] != null /* 有第一行 */) {
                int cLineIdx = lineIndices[0] = findLineIndex(lineIndices[0], lyrics[0], ms);
                types[0] = cLineIdx;
                if (lyrics[0].needsLayout(getMeasuredWidth(), 17) || force) {
                    generateSentenceUIList(lyrics[0], getMeasuredWidth());
                }

                switch (lyrics[0].type) {
                    case 10:
                        targetSegments[0] = findSegmentsByStart(lyrics[0], cLineIdx, ms, 1)[0];
                        break;

                    case 20:
                        targetSegments[0] = findSegmentsByEnd(lyrics[0], cLineIdx, ms, 1)[0];
                        break;

                    case 30:
                        targetSegments[0] = findFirstSegments(lyrics[0], cLineIdx, ms, 1)[0];
                        break;
                }

                if (lyrics[1] != null /* 有第二行 */) {
                    cLineIdx = lineIndices[1] = findLineIndex(lineIndices[1], lyrics[1], ms);
                    types[1] = cLineIdx;
                    if (lyrics[1].needsLayout(getMeasuredWidth(), 17) || force) {
                        generateSentenceUIList(lyrics[1], getMeasuredWidth());
                    }

                    switch (lyrics[1].type) {
                        case 10:
                            targetSegments[1] = findSegmentsByStart(lyrics[1], cLineIdx, ms, 1)[0];
                            break;

                        case 20:
                            targetSegments[1] = findSegmentsByEnd(lyrics[1], cLineIdx, ms, 1)[0];
                            break;

                        case 30:
                            targetSegments[1] = findFirstSegments(lyrics[1], cLineIdx, ms, 1)[0];
                            break;
                    }
                } else {
                    return -1;
                }
            } else {
                return -1;
            }

            // 获取歌词类型
            types = new int[]{lyrics[0].type, (lyrics[1].type == 10) ? 11 : lyrics[1].type};

            // Types are taken from the tracks, with a second-track type 10 turned into 11 so
            // drawSegmentStyled treats it as a normal lyric that uses normalPaint only.
            synchronized (drawLock) {
                return drawSegments(targetSegments, types, ms);
            }
        }
        // -2 means there is no first track to draw.
        return -2;
    }

    /**
     * Merges slot results: 0 if either slot is 0, -2 only if both are -2, else -1. For example,
     * {-2,-1} gives -1 and {0,-2} gives 0.
     */
    private int combineResults(int[] rets) {
        return (rets[0] != 0 && rets[1] != 0) ? (
                (rets[0] == -2 && rets[1] == -2) ? -2 : -1) : 0;
    }

    /**
     * A static lyric is drawn with drawPlain and normalPaint only when the slot's segment changes.
     * An unchanged slot returns -2 without drawing; a change returns 0 even when the slot is
     * emptied.
     */
    public int drawSegmentNormal(LyricSegment segments[], int lyricIndex, long ms/*尚未使用*/) {
        int ret = 0;
        if (segments[lyricIndex] != currentSegments[lyricIndex]) {
            // erase old content
            canvas.drawRect(segmentRects[lyricIndex], clearPaint);
            // reset segments
            if (segments[lyricIndex] != null)
                segments[lyricIndex].reset();
            if (currentSegments[lyricIndex] != null)
                currentSegments[lyricIndex].reset();
            // draw segment
            if (segments[lyricIndex] != null) {
                segments[lyricIndex].drawPlain(canvas, 0, getLineBaseline(lyricIndex), normalPaint);
            }
        } else {
            ret = -2;
        }
        currentSegments[lyricIndex] = segments[lyricIndex];
        return ret;
    }

    public int drawSegmentStyled(LyricSegment[] segments, int lyricIndex, long ms, boolean isNormalLyric) {
        if (segments[lyricIndex] != currentSegments[lyricIndex]) {
            // erase old content
            canvas.drawRect(segmentRects[lyricIndex], clearPaint);
            // reset segments
            if (segments[lyricIndex] != null)
                segments[lyricIndex].reset();
            if (currentSegments[lyricIndex] != null)
                currentSegments[lyricIndex].reset();
        }

        // A started segment of a non-normal lyric uses highlightPaint. For example, startTime 5000
        // at ms 6000 is highlighted, while ms 4000 or isNormalLyric uses normalPaint. The result
        // codes match drawSegment.
        int ret = (segments[lyricIndex] == null) ?
                ((currentSegments[lyricIndex] == null) ? -1 : 0) :
                ((!segments[lyricIndex].drawProgress(canvas, 0, getLineBaseline(lyricIndex), ms,
                        ((segments[lyricIndex].startTime <= ms && !isNormalLyric) /* 开始时间小于当前时间，切完成进度未知 */? highlightPaint : normalPaint),
                        isNormalLyric)) ? -1 : 0);

        currentSegments[lyricIndex] = segments[lyricIndex];
        return ret;
    }


    /**
     * Types 10 and 11 go to drawSegmentStyled, 20 to drawSegment and 30 to drawSegmentNormal; any
     * other type returns -2 and leaves the slot untouched.
     */
    public int drawSegmentAt(LyricSegment[] segments, int[] types, int lyricIndex, long ms) {
        switch (types[lyricIndex]) {
            case 10:
                return drawSegmentStyled(segments, lyricIndex, ms, false);

            case 11:
                return drawSegmentStyled(segments, lyricIndex, ms, true);

            case 20:
                return drawSegment(segments, lyricIndex, ms);

            case 30:
                return drawSegmentNormal(segments, lyricIndex, ms);
        }

        return -2;
    }

    private int drawSegments(LyricSegment[] targetSegments, int[] types, long ms) {
        // Both slots are drawn on every frame, and their results are merged afterwards.
        int re1 = drawSegmentAt(targetSegments, types, 0, ms);
        int re2 = drawSegmentAt(targetSegments, types, 1, ms);
        return combineResults(new int[]{re1, re2});
    }

    private int getLineBaseline(int lyricIndex) {
        // Baselines come from font metrics, where top is negative. With top -30, line height 40
        // and margin 10, slot 0 sits at 30 and slot 1 at 80, inside the 90 px wrap_content height.
        return lyricIndex == 0 ? (0 - (int) normalPaint.getFontMetrics().top) :
                (lineMargin + (int) (normalPaint.getLineHeight() - normalPaint.getFontMetrics().top));
    }

    /**
     * 更新歌词数据
     *
     * @param lyrics 目标歌词数据
     * @return 是否更新完成
     */
    public boolean updateLyric(LyricData... lyrics) {
        LyricData[] curLyrics = new LyricData[2];
        boolean result = false;

        // Accepted only if the first entry is valid; the second is optional and dropped when
        // invalid.
        if (lyrics != null && lyrics.length > 0
                && lyrics.length > 0 && LyricData.isValid(lyrics[0])) {
            curLyrics[0] = new LyricData(lyrics[0]);
            if (lyrics.length > 1 && LyricData.isValid(lyrics[1])) {
                curLyrics[1] = new LyricData(lyrics[1]);
            }
            // A fresh array replaces the field, so an accepted call without a valid second entry
            // leaves a single track, while a rejected call keeps the old lyrics.
            this.lyrics = curLyrics;
            result = true;
        }

        if (result) {
            // Posted so the dirty flag and layout request happen on the UI thread, making the next
            // onDraw re-render with the new data.
            post(new Runnable() {
                @Override
                public void run() {
                    cacheDirty = true;
                    requestLayout();
                    postInvalidate();
                }
            });
        }

        Logger.info(logTag, " [updateLyric] ret " + result);
        return result;
    }

    protected boolean generateSentenceUIList(LyricData lyricData, int viewWidth) {
        if (lyricData == null) {
            Logger.warn(logTag, " [generateSentenceUIList] lyric == null");
            return false;
        }

        // Layout uses both paints and the view width; type 30 lyrics are laid out as static.
        LyricBuildConfig config = new LyricBuildConfig(highlightPaint, normalPaint, viewWidth);
        config.setStaticLyric((lyricData.type == 30));
        return lyricData.generateUI(config);
    }

    private static LyricSegment[] findSegmentsByStart(LyricData lyricData, int lineIndex, long ms, int maxLine) {
        /*
        * 开始时间落在的区间（s_i, s_i+1）
        * 返回s_i
        * */
        LyricSegment[] result = new LyricSegment[]{null, null};
        // An out-of-range line or missing data returns two empty slots.
        if (lyricData == null || lyricData.lines == null || (lineIndex > (lyricData.lines.size() - 1))) {
            return result;
        }

        ArrayList<LyricSegment> segments = lyricData.lines.get(lineIndex).getSegments();
        // Picks the last segment before the first one that starts after ms, or the last segment if
        // none does. For example, starts 0, 2000 and 4000 at ms 3000 give index 1, and a first
        // segment starting after ms gives index 0.
        int targetIndex = 0;
        for (int i = 0; i < segments.size(); i++) {
            if (segments.get(i).startTime > ms && i > 0) {
                targetIndex = i - 1;
                break;
            }
            targetIndex = i;
        }

        result[0] = segments.get(targetIndex);
        // With maxLine 1 only the first slot is filled. Otherwise the second slot takes the next
        // segment, or the first laid-out segment of the next line when this one was the last, else
        // null.
        if (maxLine <= 1) {
            return result;
        }

        // 双行模式下的另一句
        if (targetIndex < (segments.size() - 1)) {
            result[1] = segments.get(targetIndex + 1);
        } else {
            if (lineIndex < (lyricData.lines.size() - 1) &&
                    lyricData.lines.get(lineIndex + 1).uiSegments != null &&
                    lyricData.lines.get(lineIndex + 1).uiSegments.size() > 0) {
                result[1] = lyricData.lines.get(lineIndex + 1).uiSegments.get(0);
            } else {
                result[1] = null;
            }
        }

        // odd line numbers go to the lower slot
        if (result[0].lineNo % 2 != 0) {
            // When line numbers alternate, a segment keeps its slot as it moves from the second
            // position to the current one, so the draw helpers do not clear it.
            LyricSegment temp = result[0];
            result[0] = result[1];
            result[1] = temp;
        }

        return result;
    }

    private static LyricSegment[] findSegmentsByEnd(LyricData lyricData, int lineIndex, long ms, int maxLine) {
        LyricSegment[] result = new LyricSegment[]{null, null};
        if (lyricData == null || lyricData.lines == null || (lineIndex > (lyricData.lines.size() - 1))) {
            return result;
        }

        ArrayList<LyricSegment> segments = lyricData.lines.get(lineIndex).getSegments();
        int targetIndex = 0;
        for (int i = 0; i < segments.size(); i++) {
            LyricSegment cur = segments.get(i);
            LyricSegment next = i < (segments.size() - 1) ? segments.get(i + 1) : null;
            // without a match the last segment is used
            targetIndex = i;
            // Stops at the first segment whose start–end range covers ms, or whose successor
            // starts after ms, so a gap keeps the previous segment; e.g. ranges 0–1500 and
            // 2000–3500 at ms 1800 give index 0.
            if ((cur.getStartMs() <= ms && cur.getEndMs() >= ms) ||
                    (next != null && next.getStartMs() > ms)) {
                break;
            }
        }

        result[0] = segments.get(targetIndex);
        // The second slot and the parity swap follow the same rules as findSegmentsByStart.
        if (maxLine <= 1) {
            return result;
        }

        // 双行模式下的另一句
        if (targetIndex < (segments.size() - 1)) {
            result[1] = segments.get(targetIndex + 1);
        } else {
            if (lineIndex < (lyricData.lines.size() - 1) &&
                    lyricData.lines.get(lineIndex + 1).uiSegments != null &&
                    lyricData.lines.get(lineIndex + 1).uiSegments.size() > 0) {
                result[1] = lyricData.lines.get(lineIndex + 1).uiSegments.get(0);
            } else {
                result[1] = null;
            }
        }

        // odd line numbers go to the lower slot
        if (result[0].lineNo % 2 != 0) {
            LyricSegment temp = result[0];
            result[0] = result[1];
            result[1] = temp;
        }

        return result;
    }

    private static LyricSegment[] findFirstSegments(LyricData lyricData, int lineIndex, long ms, int maxLine) {
        LyricSegment[] result = new LyricSegment[]{null, null};

        // Always the first segment of the first line in the upper slot and null in the lower one,
        // whatever the line or time.
        result[0] = lyricData.lines.get(0).getSegments().get(0);
        return result;
    }

    /**
     * Returns the last line that starts at or before ms, searching from the previous index; type
     * 30 and missing data give 0.
     */
    private static int findLineIndex(int lastLineIndex, LyricData lyrics, long ms) {
        if (lyrics == null)
            return 0;
        if (lyrics.type == 30) {
            return 0;
        }

        if (lyrics.lines == null)
            return 0;

        int targetIndex = lastLineIndex;
        // With a hint in range, an equal start returns it at once, an earlier start scans forward
        // and a later start scans backward; null lines are skipped in both scans.
        if (targetIndex >= 0 && targetIndex < lyrics.lines.size()) {
            // quick find
            if (lyrics.lines.get(targetIndex) == null) {
                // 错误情况
                targetIndex = 0;
            } else if (lyrics.lines.get(targetIndex).startTime == ms) {
                return lastLineIndex;
            } else if (lyrics.lines.get(targetIndex).startTime < ms) {
                // For example, with starts 0, 5000 and 10000, hint 0 and ms 7000, the scan reaches
                // index 2 (10000 > 7000) and steps back to 1.
                for (targetIndex = lastLineIndex; targetIndex < lyrics.lines.size(); ++targetIndex) {
                    if (lyrics.lines.get(targetIndex) == null) {
                        continue;
                    }

                    if (lyrics.lines.get(targetIndex).startTime == ms) {
                        return targetIndex;
                    }

                    if (lyrics.lines.get(targetIndex).startTime > ms) {
                        --targetIndex;
                        break;
                    }
                }

                // Running past the end leaves targetIndex equal to the size, so it is clamped to
                // the last line.
                if (targetIndex >= lyrics.lines.size()) {
                    targetIndex = lyrics.lines.size() - 1;
                }
            } else {
                // With the same starts, hint 2 and ms 3000, the scan stops at index 0; if no line
                // starts at or before ms, the loop ends at -1 and is clamped to 0.
                for (targetIndex = lastLineIndex; targetIndex >= 0; --targetIndex) {
                    if (lyrics.lines.get(targetIndex) != null &&
                            lyrics.lines.get(targetIndex).startTime <= ms) {
                        break;
                    }
                }

                if (targetIndex < 0) {
                    targetIndex = 0;
                }
            }
        } else {
            // simple linear find
            targetIndex = 0;
            // A hint out of range, e.g. one past the end of a shorter new lyric, scans from the
            // start for an exact match or the line before the first later start.
            for (int i = 0; i < lyrics.lines.size(); ++i) {
                if (lyrics.lines.get(i) == null) {
                    continue;
                }

                if (ms == lyrics.lines.get(i).startTime) {
                    return i;
                }

                if (ms < lyrics.lines.get(i).startTime) {
                    targetIndex = i - 1;
                    break;
                }
            }
        }

        // The final clamps keep the result within 0 to size minus 1.
        if (targetIndex >= lyrics.lines.size() && targetIndex > 0) {
            targetIndex = lyrics.lines.size() - 1;
        }

        if (targetIndex < 0) {
            targetIndex = 0;
        }

        return targetIndex;
    }
}
