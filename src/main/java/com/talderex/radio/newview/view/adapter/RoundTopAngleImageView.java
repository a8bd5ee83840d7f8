/*
 * Image view that draws its content into an offscreen bitmap, erases rounded corners and a top
 * strip around an upward-pointing tab, then copies the result to the screen. The strip is
 * topAngleHeight tall, and within it only a triangle with its apex at x = topAngleX survives; the
 * top corners are rounded starting below that strip. Two bottom-aligned matrix modes reposition
 * the drawable whenever the frame changes. Radii, tab size and mode come from RoundAngleImageView
 * attributes, with a density-scaled fallback for views built in code.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.talderex.radio.R;

public class RoundTopAngleImageView extends AppCompatImageView {
    /**
     * Corner radii in pixels. The default 20 is used as raw pixels when attributes are given, and
     * as 20 dp when the view is built without attributes.
     */
    private int roundWidth = 20;
    private int roundHeight = 20;
    private int bottomLayerHeight = 0;

    /**
     * Height of the top strip and x of the tab apex. Both stay 0 for views built without
     * attributes, which leaves no tab and corners rounded from the very top.
     */
    private float topAngleHeight;
    private int topAngleX;
    private MatrixCropType mMatrixType = MatrixCropType.NONE;
    private Paint paint;
    private Paint paint2;

    public RoundTopAngleImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundTopAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundTopAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            roundWidth = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, roundWidth);
            roundHeight = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, roundHeight);
            bottomLayerHeight = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_bottomLayerHeight, bottomLayerHeight);
            // A missing attribute reads -1, which fromValue maps to NONE.
            mMatrixType = MatrixCropType.fromValue(typedArray.getInt(R.styleable.RoundAngleImageView_mMatrixType, -1));
            topAngleHeight = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_topAngleHeight, (int) getResources().getDimension(R.dimen.angle_height));
            topAngleX = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_topAngleX, (int) getResources().getDimension(R.dimen.angle_x));
            typedArray.recycle();
        } else {
            final float density = context.getResources().getDisplayMetrics().density;
            roundWidth = (int) (roundWidth * density);
            roundHeight = (int) (roundHeight * density);
        }

        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        // 设置图片绘制时混合的模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        paint2 = new Paint();
        // Plain paint used to copy the finished bitmap to the real canvas.
        paint2.setXfermode(null);
    }


    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Only the two bottom-aligned modes replace the image matrix; other modes leave
        // ImageView's own scaling alone. The matrix is set before super.setFrame, so it is in
        // place for the new bounds.
        if (mMatrixType == MatrixCropType.FIT_BOTTOM_CENTER ||
                mMatrixType == MatrixCropType.CROP_BOTTOM_CENTER) {
            recomputeMatrix(l, t, r, b);
        }

        return super.setFrame(l, t, r, b);
    }


    private void recomputeMatrix(int l, int t, int r, int b) {
        // Without a drawable nothing is computed and the matrix stays as it was.
        if (getDrawable() != null) {
            float dW, dH, vW, vH, nW, nH, scale; // dW and dH -> drawable original size, vW & vH -> view size, nW & nH -> new size

            vW = (float) (r - l);
            vH = (float) (b - t);

            dW = getDrawable().getIntrinsicWidth();
            dH = getDrawable().getIntrinsicHeight();

            scale = 1.0f;
            if (mMatrixType == MatrixCropType.FIT_BOTTOM_CENTER) {
                // Cover-style scale: the larger ratio makes the image fill both dimensions.
                // Example: a 150×150 drawable in a 300×200 view gets scale max(2, 1.33) = 2, which
                // makes it 300×300. CROP_BOTTOM_CENTER keeps a scale of 1.
                scale = Math.max(vW / dW, vH / dH);
            }
            nW = dW * scale;
            nH = dH * scale;


            // Example for FIT_BOTTOM_CENTER, using the 300×300 result above in a 200 px tall view
            // with bottomLayerHeight 0: topLayerHeight is 200 and a third of nH is 100, so the
            // image shifts by (200 − 300) − (100 − 100) + topAngleHeight / 2 = −100 +
            // topAngleHeight / 2.
            float topLayerHeight = vH - bottomLayerHeight;
            // 缩放后图片高度的三分之一
            float topLayerHeightSub = nH / 3;

            Matrix matrix = getImageMatrix();
            matrix.setScale(scale, scale, 0, 0);
            switch (mMatrixType) {
                case FIT_BOTTOM_CENTER:
                    // 这里将要填充的部分用topAngleHeight 高度填充
                    matrix.postTranslate(0,
                            (topLayerHeight - nH) - (topLayerHeight / 2 - topLayerHeightSub) + topAngleHeight / 2);
                    break;

                case CROP_BOTTOM_CENTER:
                    // Centres the image horizontally and puts its bottom edge on the view's bottom
                    // edge, cropping any overflow at the top and sides.
                    matrix.postTranslate((vW - nW) / 2, vH - nH);
                    break;

                default:
                    break;
            }

            // ImageView applies this matrix only when its scale type is MATRIX.
            setImageMatrix(matrix);
        }
    }

    /**
     * 绘制带圆角和顶部三角缺口的图片
     */
    @Override
    public void draw(Canvas canvas) {
        // A new ARGB_8888 bitmap is made on every draw and recycled once it has been copied; its
        // alpha channel is what lets the DST_OUT shapes cut transparent areas. Bitmap.createBitmap
        // rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas drawCanvas = new Canvas(bitmap);
        super.draw(drawCanvas);

        // 绘制左上角圆角
        drawLiftUp(drawCanvas);
        // 绘制左下角圆角
        drawLiftDown(drawCanvas);
        // 绘制右上角圆角
        drawRightUp(drawCanvas);
        // 绘制右下角圆角
        drawRightDown(drawCanvas);

        // 绘制两个上角的三角形
        drawAngleUpLeft(drawCanvas);
        // 绘制两个上角的三角形
        drawAngleUpRight(drawCanvas);

        // All erasing happens on drawCanvas before the bitmap reaches the real canvas, so the
        // cut-outs show whatever lies behind the view.
        canvas.drawBitmap(bitmap, 0, 0, paint2);
        bitmap.recycle();
    }

    /**
     * 画左上角
     * 起点位置(moveTo) --> 直线(线段) --> 绘制的圆弧 --> 封闭
     */
    private void drawLiftUp(Canvas canvas) {
        // Erases the area between the square corner at (0, topAngleHeight) and a quarter arc of
        // radii roundWidth and roundHeight, so the rounding starts below the tab strip.
        Path path = new Path();
        path.moveTo(0, topAngleHeight + roundHeight); // 多边形的起点
        path.lineTo(0, topAngleHeight); // 第二个点
        path.lineTo(roundWidth, topAngleHeight); // 第三个点
        path.arcTo(new RectF(0, topAngleHeight, roundWidth * 2, topAngleHeight + roundHeight * 2), -90, -90); // 圆弧
        path.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制左下角
     * @param canvas
     */
    private void drawLiftDown(Canvas canvas) {
        // Same shape at the bottom-left, measured from getHeight() with no tab offset.
        Path path = new Path();
        path.moveTo(0, getHeight() - roundHeight);
        path.lineTo(0, getHeight());
        path.lineTo(roundWidth, getHeight());
        path.arcTo(new RectF(0, getHeight() - (roundHeight * 2), (roundWidth * 2), getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制右下角
     * @param canvas
     */
    private void drawRightDown(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - roundWidth, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - roundHeight);
        path.arcTo(new RectF(getWidth() - (roundWidth * 2), getHeight() - (roundHeight * 2), getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制右上角
     * @param canvas
     */
    private void drawRightUp(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), topAngleHeight + roundHeight);
        path.lineTo(getWidth(), topAngleHeight);
        path.lineTo(getWidth() - roundWidth, topAngleHeight);
        // The arc starts at its top point and sweeps 90° clockwise to the right edge, mirroring
        // the top-left corner.
        path.arcTo(new RectF(getWidth() - (roundWidth * 2), topAngleHeight, getWidth(), topAngleHeight + roundHeight * 2), -90, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制两个上角左边三角形
     * @param canvas
     */
    private void drawAngleUpLeft(Canvas canvas) {
        // With no moveTo, the path starts at (0, 0), so this erases the quadrilateral from the
        // left edge to the tab's left slope. Example: topAngleX 60 and topAngleHeight 10 erase up
        // to the slope from (60, 0) to (50, 10).
        Path path = new Path();
        path.lineTo(topAngleX, 0);
        path.lineTo(topAngleX - topAngleHeight, topAngleHeight);
        path.lineTo(0, topAngleHeight);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制两个上角右边三角形
     * @param canvas
     */
    private void drawAngleUpRight(Canvas canvas) {
        // Erases from the tab's right slope to the right edge. Together with the left cut, this
        // leaves a triangle with its apex at (topAngleX, 0) and its base from topAngleX −
        // topAngleHeight to topAngleX + topAngleHeight.
        Path path = new Path();
        path.moveTo(getWidth(), 0);
        path.lineTo(topAngleX, 0);
        path.lineTo(topAngleX + topAngleHeight, topAngleHeight);
        path.lineTo(getWidth(), topAngleHeight);
        path.close();
        canvas.drawPath(path, paint);
    }


    /**
     * 设置自定义RoundImageView X方向圆角弧度
     */
    public void setRoundWidth(int roundWidth) {
        // The setters call neither invalidate nor requestLayout, so new values show on the next
        // draw, and a new matrix type takes effect only on the next frame change.
        this.roundWidth = roundWidth;
    }

    /**
     * 设置自定义RoundImageView Y方向圆角弧度
     */
    public void setRoundHeight(int roundHeight) {
        this.roundHeight = roundHeight;
    }


    /**
     * 设置图片填充的位置
     */
    public void setmMatrixType(MatrixCropType mMatrixType) {
        this.mMatrixType = mMatrixType;
    }


    /**
     * 设置自定义RoundImageView 底部layerHeight高度
     */
    public void setBottomLayerHeight(int bottomLayerHeight) {
        this.bottomLayerHeight = bottomLayerHeight;
    }


    public enum MatrixCropType {
        CROP_BOTTOM_CENTER(0),
        FIT_BOTTOM_CENTER(1),
        NONE(-1);
        private int mValue;

        MatrixCropType(int value) {
            mValue = value;
        }

        /**
         * Any value without a matching constant, including -1, falls back to NONE.
         */
        public static MatrixCropType fromValue(int value) {
            for (MatrixCropType types : MatrixCropType.values()) {
                if (types.mValue == value) {
                    return types;
                }
            }
            return NONE;
        }
    }
}
