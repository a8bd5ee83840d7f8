/*
 * Draws a row of dots for a ViewPager. setViewPager stores the page count and current dot, moves
 * the page listener to the new pager and asks for a new layout. onMeasure sizes the view to fit
 * count dots and the gaps between them. onDraw centres the row in the view and fills the current
 * dot with the opaque paint. Only onPageSelected updates the state, so the filled dot jumps when a
 * page is selected rather than following the scroll.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a banner pager, one per page; the dot of the current page is drawn solid.
 */
public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float gap;
    private int count;
    private int current;
    private ViewPager viewPager;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // The radius is 3dp and the gap 8dp; at density 3 that is 9 and 24 pixels.
        radius = 3 * density;
        gap = 8 * density;
        // Other dots are half-transparent white; the current one is opaque white.
        normalPaint.setColor(0x80FFFFFF);
        selectedPaint.setColor(0xFFFFFFFF);
    }

    /**
     * Binds the indicator to the pager; count is the number of real pages (a looping pager may
     * report more), so the current dot is the page position modulo count.
     */
    public void setViewPager(ViewPager viewPager, int count) {
        if (this.viewPager != null) {
            // Unhooks the previous pager so it stops moving the dots.
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        this.count = count;
        // For example, count 5 and pager item 12 give dot 2; a count of 0 skips the modulo.
        this.current = count > 0 ? viewPager.getCurrentItem() % count : 0;
        viewPager.addOnPageChangeListener(this);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, count 3, radius 9 and gap 24 give 3 * 18 + 2 * 24 = 102 plus padding. The
        // max keeps a count of 0 from giving a negative gap.
        int width = (int) (count * radius * 2 + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pages nothing is drawn.
        if (count <= 0) {
            return;
        }
        float total = count * radius * 2 + (count - 1) * gap;
        // Centres the row over the whole view width; padding only affects the measured size. For
        // example, width 200 and total 102 put the first centre at 49 + 9 = 58.
        float x = (getWidth() - total) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == current ? selectedPaint : normalPaint);
            // Move on by one diameter plus one gap.
            x += radius * 2 + gap;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A count of 0 is skipped so the modulo never divides by zero.
        if (count > 0) {
            current = position % count;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
