/*
 * Draws a 1dp stroked rounded rectangle at rectFPoint. The owner moves it by changing that rect
 * through getRectFPoint and then invalidating.
 */
package com.talderex.radio.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talderex.radio.utils.MiscUtils;

public class IndicatorView extends View {

    private RectF rectFPoint; // 点的坐标区域范围
    private Paint paint; // 画笔

    private float cornerRadius;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        rectFPoint = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(MiscUtils.dipToPx(getContext(), 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the outline first, then lets View draw over it.
        canvas.drawRoundRect(rectFPoint,cornerRadius,cornerRadius, paint);
        super.onDraw(canvas);
    }


    /**
     * @return 坐标变化范围
     */
    public RectF getRectFPoint() {
        // Returns the live rect, so the caller's edits change what the next draw shows.
        return rectFPoint;
    }

    /**
     * @param rectFPoint 设置坐标变化范围
     */
    public void setRectFPoint(RectF rectFPoint) {
        // Replaces the rect. A caller still holding the old rect from getRectFPoint no longer
        // moves the outline.
        this.rectFPoint = rectFPoint;
    }

    /**
     * @param indicatorColor 设置圆点颜色
     */
    public void setIndicatorColor(int indicatorColor) {
        paint.setColor(indicatorColor);
    }

    /**
     * @return 具体颜色的颜色值
     */
    public int getIndicatorColor() {
        return paint.getColor();
    }

    /**
     * @param width 设置宽度
     */
    public void setWidth(float width) {
        // Needs layout params already set, as when the view has been added to a parent.
        getLayoutParams().width = (int) width;
        requestLayout();
    }

    /**
     * The same radius is used on both axes of each corner.
     */
    public void setIndicatorCornerRadius(float cornerRadius){
        this.cornerRadius = cornerRadius;
    }

    public void endAnim(int current, float position) {

    }

}
