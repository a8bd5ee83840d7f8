/*
 * Shows timed lyric lines in a TextView-based widget, highlights the line being sung, and lets the
 * user drag or fling through the text. setLyric hands parsed sentences to processLyric, which
 * builds one LyricItem per sentence with a vertical offset and wraps lines wider than the view
 * into several rows. onDraw paints every item at its offset plus middleY, and the view's scroll
 * position picks which part shows. updateIndex takes the playback time, moves the highlight and,
 * when auto-following is on, animates the Scroller toward the new line. A touch turns
 * auto-following off, and a Handler turns it back on two seconds after the last lift.
 */
package com.talderex.radio.view.lyric;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.GestureDetectorCompat;

import com.talderex.radio.R;
import com.talderex.radio.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own OnTouchListener, so onTouch sees each event before onTouchEvent hands it to
 * the gesture detector.
 */
public class LyricView extends AppCompatTextView implements View.OnTouchListener {
    private static final String TAG = "LyricView";
    /**
     * Height of one drawn row in pixels: the text height plus half of it again, set once in init.
     */
    private int mRange = 0;
    /**
     * Largest scroll Y allowed for drags and flings; recomputed by processLyric and reset to 0
     * when lyrics are cleared.
     */
    private int mLyricHeight = 0;
    public static final float LYRIC_TEXT_SIZE = 15;  // 15sp
    public static final int DEFAULT_LYRIC_TEXT_SIZE = 36;
    public static final int DEFAULT_SCREEN_DENSITY = 320;
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    private float halfHeight;
    private float halfWidth;

    private SparseArray<LyricItem> lyricItems;
    /**
     * Position of the highlighted sentence in lyricItems; becomes -1 after clear() or when
     * playback is before the first line.
     */
    public int index = 0;
    private float middleX;
    /**
     * Baseline Y of the item at offset 0 before scrolling; centred layout uses half the view
     * height, left layout a fixed 36 px.
     */
    private float middleY;
    private Paint mPaint;
    private Paint mPathPaint;

    private LyricParser mLyric;

    private Scroller mSlr;
    private String sid;
    private String ssid;

    private Context mContext;
    private int mLyricWidth;
    private LoadingState mLoadingState = LoadingState.Loading;

    private float mTopMargin;
    private final int TOP_MARGIN = 50;

    private int mTextAlign;
    private int startFrom = 0;
    public static final int START_FROM_MIDDLE = 0;
    public static final int START_FROM_TOP = 1;
    /**
     * Starts false, so updateIndex does not animate until clear() runs or the Handler fires after
     * a touch.
     */
    private boolean mShouldScroll;
    private GestureDetectorCompat mGestureDetector;

    private SingleTapUpListener mSingleTapUpListener;

    private float lastX;
    private float lastY;
    /**
     * Remembers the last startFrom value, so updateLyricDefaultStartPosition redraws only when it
     * changes.
     */
    private int currentPosition = 0;

    public enum LoadingState {
        Loading,
        Failed,
        Success
    }

    public LyricView(Context context) {
        super(context);
        init(context);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init because init uses mTextAlign to set paint alignment; the
        // one-argument constructor skips this, leaving mTextAlign at 0, which is LEFT.
        getAttrs(context, attrs);
        init(context);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttrs(context, attrs);
        init(context);
    }

    public void setSingleTapUpListener(SingleTapUpListener singleTapUpListener) {
        this.mSingleTapUpListener = singleTapUpListener;
    }

    public interface SingleTapUpListener {
        void onSingleTapUp();
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
        // Reads the styleable entries by position; the margin falls back to TOP_MARGIN as a raw
        // value.
        mTopMargin = typedArray.getDimension(1, TOP_MARGIN);
        mTextAlign = typedArray.getInt(0, CENTER);
        typedArray.recycle();
    }

    private void init(Context context) {
        int theme_color = getResources().getColor(R.color.lyric_color);
        int theme_green = getResources().getColor(R.color.lyric_green);
        mContext = context;
        setFocusable(true);
        setOnTouchListener(this);
        lyricItems = new SparseArray<>();
        // A linear Scroller passed to setScroller is advanced by the superclass's computeScroll,
        // which drives both fling and auto-scroll animations.
        mSlr = new Scroller(getContext(), new LinearInterpolator());
        setScroller(mSlr);
        mGestureDetector = new GestureDetectorCompat(mContext, mListener);
        float textSize = MiscUtils.spToPx(context,LYRIC_TEXT_SIZE);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(textSize);
        mPaint.setColor(theme_color);
        mPaint.setTextAlign(mTextAlign == LEFT ? Paint.Align.LEFT : Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Example: ascent -30 and descent 10 give a text height of 40, so mRange becomes 40 + 20 =
        // 60.
        int textHeight = (int) (Math.ceil(fm.descent - fm.ascent));
        mRange = textHeight;
        mRange += textHeight/2;

        mPathPaint = new Paint();
        mPathPaint.setAntiAlias(true);
        mPathPaint.setColor(theme_green);
        mPathPaint.setTextSize(textSize);
        mPathPaint.setTextAlign(mTextAlign == LEFT ? Paint.Align.LEFT : Paint.Align.CENTER);

        // The light sans-serif family is only requested from Jelly Bean on; on failure or older
        // systems both paints use plain sans-serif.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
                mPaint.setTypeface(typeface);
                mPathPaint.setTypeface(typeface);
            }catch (Exception e) {
                e.printStackTrace();
                mPaint.setTypeface(Typeface.SANS_SERIF);
                mPathPaint.setTypeface(Typeface.SANS_SERIF);
            }
        } else {
            mPaint.setTypeface(Typeface.SANS_SERIF);
            mPathPaint.setTypeface(Typeface.SANS_SERIF);
        }

        sid = null;
        ssid = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Status messages use the highlight paint at mid-height and replace the lyrics entirely
        // until the state becomes Success.
        if (mLoadingState == LoadingState.Loading) {
            canvas.drawText(mContext.getString(R.string.downloading_lyric), middleX, halfHeight, mPathPaint);
        } else if (mLoadingState == LoadingState.Failed) {
            canvas.drawText(mContext.getString(R.string.not_found_lyric), middleX, halfHeight, mPathPaint);
        } else {
            if (!hasLyric()) {
                canvas.drawText(mContext.getString(R.string.not_found_lyric), middleX, halfHeight, mPathPaint);
            } else {
                // Every item is drawn, not just the visible ones; scrolling shifts the canvas so
                // only the window's part appears.
                for (int i = 0; i < lyricItems.size(); i++) {
                    if (i == index) {
                        drawLyric(canvas, i, middleX, mPathPaint);
                    } else {
                        drawLyric(canvas, i, middleX, mPaint);
                    }
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        halfWidth = w * 0.5f;
        halfHeight = h * 0.5f;
        // Left alignment draws from x 0; centred alignment needs the midpoint because the paints
        // use Paint.Align.CENTER.
        middleX = mTextAlign == LEFT ? 0 : halfWidth;
        middleY = mTextAlign == LEFT ? DEFAULT_LYRIC_TEXT_SIZE : halfHeight;
        // Wrapping width; processLyric and splitLyricText rely on this being set by layout before
        // setLyric is called.
        mLyricWidth = w - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    private String actionToString(int action) {
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                return "ACTION_MOVE";
            case MotionEvent.ACTION_DOWN:
                return "ACTION_DOWN";
            case MotionEvent.ACTION_UP:
                return "ACTION_UP";
            case MotionEvent.ACTION_CANCEL:
                return "ACTION_CANCEL";
            case MotionEvent.ACTION_OUTSIDE:
                return "ACTION_OUTSIDE";
            case MotionEvent.ACTION_HOVER_ENTER:
                return "ACTION_HOVER_ENTER";
            case MotionEvent.ACTION_HOVER_EXIT:
                return "ACTION_HOVER_EXIT";
            case MotionEvent.ACTION_HOVER_MOVE:
                return "ACTION_HOVER_MOVE";
            case MotionEvent.ACTION_SCROLL:
                return "ACTION_SCROLL";
        }
        // Multi-pointer actions pack the pointer index in the high bits, so it is masked out and
        // shifted down before the action itself is tested.
        int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                return "ACTION_POINTER_DOWN(" + index + ")";
            case MotionEvent.ACTION_POINTER_UP:
                return "ACTION_POINTER_UP(" + index + ")";
            default:
                return Integer.toString(action);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the gesture detector consumes never reach the TextView's own handling.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private GestureDetector.SimpleOnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Stops any running fling or auto-scroll at once; returning true is what lets the
            // detector go on to report scrolls and flings.
            mSlr.forceFinished(true);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mSingleTapUpListener != null) {
                mSingleTapUpListener.onSingleTapUp();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!hasLyric()) {
                return true;
            }
            mShouldScroll = false;
            mSlr.forceFinished(true);
            // Velocity is negated because a downward finger fling should lower scrollY; the result
            // is clamped between 0 and mLyricHeight.
            mSlr.fling(0, getScrollY(), 0, (int) (-velocityY), 0, 0, 0, mLyricHeight);
            postInvalidate();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            if (!hasLyric()) {
                return true;
            }
            mShouldScroll = false;
            int now = getScrollY();
            // Drags only apply while the scroll is in range, and the new position is clamped to 0
            // or mLyricHeight; when mLyricHeight is negative, no drag moves the view.
            if (now >= 0 && now <= mLyricHeight) {
                int newY = (int) (now + dy);
                if (newY < 0) {
                    scrollTo(0, 0);
                } else if (newY > mLyricHeight) {
                    scrollTo(0, mLyricHeight);
                } else {
                    scrollBy(0, (int)dy);
                }
            }

            return true;
        }
    };


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Claims the gesture so a parent cannot take vertical drags; a mostly horizontal
                // move hands it back below.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only the last lift or cancel schedules the re-enable, so repeated touches keep
                // pushing it back.
                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(0, 2000);
                break;
            case MotionEvent.ACTION_MOVE:
                float diffX = event.getX() - lastX;
                float diffY = event.getY() - lastY;
                if (Math.abs(diffY) < Math.abs(diffX)) {
                    // x轴移动
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Returning false lets the same event continue to onTouchEvent and the gesture detector.
        return false;
    }

    // Re-enables auto scrolling after the user stops touching
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            mShouldScroll = true;
        }
    };

    /**
     * Exactly one of content and contentList is set: content for a line that fits, contentList for
     * a wrapped one; offset is the item's Y before middleY is added.
     */
    private class LyricItem {
        List<String> contentList;
        String content;
        float offset;
    }

    /**
     * Offsets add up row heights; with mRange 60, a line that fits, then a two-row line, then
     * another give offsets 0, 60 and 180, and a total height of 240.
     */
    private void processLyric() {
        LyricItem lyricItem;
        lyricItems.clear();
        mLyricHeight = 0;
        float offset = 0;

        for (int i = 0; i < mLyric.mList.size(); i++) {
            lyricItem = new LyricItem();

            lyricItem.offset = offset;
            String content = trimSpace(mLyric.mList.get(i).getContent());
            int textWidth = (int) mPaint.measureText(content);
            if (textWidth > mLyricWidth) {
                lyricItem.contentList = splitLyricText(content, textWidth);
                lyricItem.content = null;
                // textWidth is reused here as the item's height in pixels, the row count times
                // mRange.
                textWidth = lyricItem.contentList.size() * mRange;
                mLyricHeight += textWidth;
            } else {
                lyricItem.contentList = null;
                lyricItem.content = content;
                textWidth = mRange;
                mLyricHeight += mRange;
            }
            offset += textWidth;
            lyricItems.put(i, lyricItem);
        }

        if (mTextAlign == LEFT) {
            // For left alignment the height is reduced by the visible area below middleY, giving
            // the scroll at which the last row reaches the bottom; this is negative when the
            // lyrics fit.
            mLyricHeight = (int)(mLyricHeight - getHeight() + middleY);
        }
    }

    private void drawLyric(Canvas canvas, int i, float x, Paint paint) {
        LyricItem lyricItem = lyricItems.get(i);
        // Each wrapped row sits mRange below the previous one.
        float lineY = lyricItem.offset + middleY;
        if (lyricItem.contentList != null) {
            for (String text : lyricItem.contentList) {
                canvas.drawText(text, x, lineY, paint);
                lineY += mRange;
            }
        } else {
            canvas.drawText(lyricItem.content, x, lineY, paint);
        }
    }

    /**
     * Splits by character count, not measured width, assuming characters are of roughly even
     * width.
     */
    private ArrayList<String> splitLyricText(String text, int textWidth) {
        ArrayList<String> textList = new ArrayList<>();
        int len = text.length();
        int lineSize = textWidth / mLyricWidth;
        int lineLen;
        // Example: text 1000 px wide in a 400 px view gives lineSize 2; it does not divide evenly,
        // so a 30-char line gets lineLen 30 / 3 = 10, two chunks in the loop and the last 10 chars
        // after it.
        if (mLyricWidth * lineSize - textWidth == 0) {
            lineLen = len / lineSize;
        } else {
            lineLen = len / (lineSize + 1);
        }

        int pos = 0;
        for (int i = 0; pos < len && i < lineSize; i++) {
            textList.add(trimSpace(text.substring(pos, pos + lineLen)));
            pos += lineLen;
        }

        // Characters left by integer division, or the last part of the line, become the final row.
        if (pos < len) {
            textList.add(trimSpace(text.substring(pos, len)));
        }
        return textList;
    }

    /**
     * Besides the usual trim, strips full-width space characters from both ends; an empty string
     * comes back unchanged and an all-full-width string becomes empty.
     */
    private String trimSpace(String content) {
        String sentence = content.trim();
        int len = sentence.length() - 1;
        char[] val = sentence.toCharArray();
        int st = 0;

        while ((st <= len) && (val[st] == '　')) {
            st++;
        }
        while ((st <= len) && (val[len] == '　')) {
            len--;
        }
        // Returns the original string when nothing was stripped.
        return ((st > 0) || (len < sentence.length() - 1)) ? sentence.substring(st, len + 1) : sentence;
    }

    public void setLyric(LyricParser lyric, String sid, String ssid, long millis) {
        setLyric(lyric, sid, ssid, millis, START_FROM_MIDDLE);
    }

    public void setLyric(LyricParser lyric, String sid, String ssid, long millis, int startFrom) {

        if (lyric == null) {
            if (mLyric != null && mLyric.mList != null && mLyric.mList.size() > 0) {
                mLyric.mList.clear();
            }
            mLyric = null;
            lyricItems.clear();
            mLyricHeight = 0;
            this.sid = null;
            this.ssid = null;
        } else {
            this.sid = sid;
            this.ssid = ssid;
            mLyric = lyric;
            // middleY is reset first because a previous top-start call may have moved it.
            middleY = mTextAlign == LEFT ? DEFAULT_LYRIC_TEXT_SIZE : halfHeight;
            processLyric();

            index = mLyric.getNowSentenceIndex(millis); // maybe -1
            // With no current sentence the view keeps its scroll; otherwise it jumps with no
            // animation so the current line sits at middleY.
            if (index >= 0 && index < lyricItems.size()) {
                updateLyricDefaultStartPosition(startFrom);
                int y = (int) lyricItems.get(index).offset;
                scrollTo(0, y);
            }
        }
    }

    private void updateLyricDefaultStartPosition(int startFrom) {

        this.startFrom = startFrom;
        if(startFrom == START_FROM_TOP){
            // Top start puts offset 0 a fixed dp margin below the view's Y in its parent, and
            // shrinks the scroll limit to match.
            middleY = getY() + MiscUtils.dipToPx(getContext(), TOP_MARGIN);
            mLyricHeight = (int)(mLyricHeight - getHeight() + middleY);
        }

        if(currentPosition == startFrom){
            return;
        }

        if(currentPosition == startFrom){
            return;
        }

        currentPosition = startFrom;
        postInvalidate();
    }

    public String getSid() {
        return sid;
    }

    public String getSsid() {
        return ssid;
    }

    private boolean hasLyric() {
        return lyricItems != null && lyricItems.size() > 0;
    }

    public LyricParser getLyric() {
        return mLyric;
    }

    public void setLoadingState(LoadingState state) {
        mLoadingState = state;
    }

    public void updateIndex(long nowMusicPlayingTime) {
        if (!hasLyric()) {
            return;
        }
        // With auto-following off, only the highlight moves; the user's scroll position stays
        // where they left it.
        if (!mShouldScroll) {
            // The bound check is on the old index, before it is replaced by the sentence at the
            // new time.
            if (mLyric.getNowSentenceIndex(nowMusicPlayingTime) != index && index < mLyric.mList.size()) {
                index = mLyric.getNowSentenceIndex(nowMusicPlayingTime);
                postInvalidate();
            }
        } else {
            if (mLyric.getNowSentenceIndex(nowMusicPlayingTime) != index && index < mLyric.mList.size()) {
                index = mLyric.getNowSentenceIndex(nowMusicPlayingTime);
                if (index < 0 || index >= mLyric.mList.size()) {
                    return;
                }
                LyricItem lyricItem = lyricItems.get(index);
                if (lyricItem == null) {
                    return;
                }
                int y;
                // startScroll takes a distance, so y is the target minus the current scroll;
                // centred layout targets the item's offset, putting its baseline at middleY.
                if (mTextAlign == LEFT) {
                    if (lyricItem.offset < halfHeight) {
                        y = 0;
                    } else {
                        // Left layout leaves lines in the upper half alone and otherwise scrolls
                        // so the line's baseline lands at half the view height.
                        y = (int) (lyricItem.offset - getScrollY() - halfHeight + middleY);
                    }
                } else {
                    y = (int) (lyricItem.offset - getScrollY());
                }
                // The move is animated over one second through the Scroller set up in init.
                mSlr.startScroll(0, getScrollY(), 0, y, 1000);
                postInvalidate();
            }
        }
    }

    public void clear() {
        if (mLyric != null && mLyric.mList != null) {
            mLyric.mList.clear();
            mLyric = null;
        }
        // Stops any animation before jumping back to the top, so an unfinished fling cannot move
        // the view again.
        mSlr.forceFinished(true);
        scrollTo(0, 0);
        lyricItems.clear();
        index = -1;
        mLoadingState = LoadingState.Loading;
        // Turns auto-following on and shows the loading message until new lyrics and a state are
        // set.
        mShouldScroll = true;
        mLyricHeight = 0;
        postInvalidate();
    }
}
