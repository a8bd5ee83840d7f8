/*
 * init reads the corner radii, bottom layer height and matrix type from XML. Without attributes it
 * instead scales the 20-pixel defaults by density. For the two bottom-centre matrix types,
 * setFrame rebuilds the image matrix from the incoming bounds before the frame is applied. Each
 * draw renders the whole view into a new ARGB bitmap and cuts the four corners with DST_OUT paths.
 * The result is then copied onto the real canvas with a plain paint. The setters only store values
 * and do not trigger a redraw or relayout.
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

/**
 * Draws the image offscreen, then erases its four rounded corners, leaving them transparent.
 * The twin of {@link RoundTopAngleImageView} without the top tab.
 */
public class RoundAngleImageView extends AppCompatImageView {
    private int roundWidth = 20;
    private int roundHeight = 20;
    private int bottomLayerHeight = 0;

    private MatrixCropType mMatrixType = MatrixCropType.NONE;
    private Paint paint;
    private Paint paint2;

    public RoundAngleImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            // With attributes, missing values fall back to 20 raw pixels, not scaled by density.
            roundWidth = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, roundWidth);
            roundHeight = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, roundHeight);
            bottomLayerHeight = typedArray.getDimensionPixelSize(R.styleable.RoundAngleImageView_bottomLayerHeight, bottomLayerHeight);
            // A missing attribute gives -1, which maps to NONE; so does any value that matches no
            // constant.
            mMatrixType = MatrixCropType.fromValue(typedArray.getInt(R.styleable.RoundAngleImageView_mMatrixType, -1));
            typedArray.recycle();
        } else {
            final float density = context.getResources().getDisplayMetrics().density;
            // For example, density 2 turns the 20-pixel default into 40.
            roundWidth = (int) (roundWidth * density);
            roundHeight = (int) (roundHeight * density);
        }

        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        // DST_OUT erases the destination wherever the source is drawn, so this opaque paint makes
        // the path area fully transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        paint2 = new Paint();
        // With no xfermode the bitmap is drawn with normal source-over blending.
        paint2.setXfermode(null);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (mMatrixType == MatrixCropType.FIT_BOTTOM_CENTER ||
                mMatrixType == MatrixCropType.CROP_BOTTOM_CENTER) {
            // Runs before super.setFrame because getWidth and getHeight do not yet hold the new
            // bounds.
            recomputeMatrix(l, t, r, b);
        }
        return super.setFrame(l, t, r, b);
    }

    private void recomputeMatrix(int l, int t, int r, int b) {
        // Without a drawable the matrix is left unchanged.
        if (getDrawable() != null) {
            float dW, dH, vW, vH, nW, nH, scale;

            vW = (float) (r - l);
            vH = (float) (b - t);

            dW = getDrawable().getIntrinsicWidth();
            dH = getDrawable().getIntrinsicHeight();

            scale = 1.0f;
            if (mMatrixType == MatrixCropType.FIT_BOTTOM_CENTER) {
                // Uses the larger ratio so the image covers the view. For example, a 300x200 view
                // and a 100x100 drawable give scale 3, so nW and nH are 300. CROP_BOTTOM_CENTER
                // keeps scale 1.
                scale = Math.max(vW / dW, vH / dH);
            }
            nW = dW * scale;
            nH = dH * scale;

            float topLayerHeight = vH - bottomLayerHeight;
            // 缩放后图片高度的三分之一
            float topLayerHeightSub = nH / 3;

            Matrix matrix = getImageMatrix();
            // setScale overwrites the matrix, so transforms from earlier frames do not pile up.
            matrix.setScale(scale, scale, 0, 0);
            switch (mMatrixType) {
                case FIT_BOTTOM_CENTER:
                    // Only y is shifted, so the image stays left-aligned. For example, vH 200,
                    // bottomLayerHeight 0 and nH 300 give (200 - 300) - (100 - 100) = -100.
                    matrix.postTranslate(0, (topLayerHeight - nH) - (topLayerHeight / 2 - topLayerHeightSub));
                    break;

                case CROP_BOTTOM_CENTER:
                    // Centres horizontally and aligns the bottoms. For example, vW 300, nW 100, vH
                    // 200 and nH 100 give a translation of (100, 100).
                    matrix.postTranslate((vW - nW) / 2, vH - nH);
                    break;

                default:
                    break;
            }

            setImageMatrix(matrix);
        }
    }

    /**
     * 绘制带圆角的图片
     */
    @Override
    public void draw(Canvas canvas) {
        // A new bitmap is made on every draw, and the view needs a non-zero size because
        // createBitmap rejects zero dimensions.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas drawCanvas = new Canvas(bitmap);
        // Background, image and foreground all go into the offscreen bitmap, so the corner cuts
        // affect all of them.
        super.draw(drawCanvas);

        // Each call erases a different corner, so their order does not change the result.
        drawLiftUp(drawCanvas);
        drawLiftDown(drawCanvas);
        drawRightUp(drawCanvas);
        drawRightDown(drawCanvas);

        canvas.drawBitmap(bitmap, 0, 0, paint2);
        bitmap.recycle();
    }

    private void drawLiftUp(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, roundHeight);
        path.lineTo(0, 0);
        path.lineTo(roundWidth, 0);
        // The path runs from (0, roundHeight) to the corner and then to (roundWidth, 0). Its arc
        // sits in an oval twice the radii in size, going from the top point counter-clockwise to
        // the left point. For example, radius 40 uses an oval from 0 to 80 and cuts between (40,
        // 0) and (0, 40).
        path.arcTo(new RectF(0, 0, roundWidth * 2, roundHeight * 2), -90, -90);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawLiftDown(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - roundHeight);
        path.lineTo(0, getHeight());
        path.lineTo(roundWidth, getHeight());
        // The arc starts at the oval's bottom point (roundWidth, height) and sweeps to its left
        // point, closing the bottom-left corner area.
        path.arcTo(new RectF(0, getHeight() - (roundHeight * 2), (roundWidth * 2), getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawRightDown(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - roundWidth, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - roundHeight);
        // The arc goes from the right point (width, height - roundHeight) clockwise to the bottom
        // point, enclosing the bottom-right corner.
        path.arcTo(new RectF(getWidth() - (roundWidth * 2), getHeight() - (roundHeight * 2), getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawRightUp(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), roundHeight);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - roundWidth, 0);
        // The arc goes from the top point (width - roundWidth, 0) clockwise to the right point
        // (width, roundHeight).
        path.arcTo(new RectF(getWidth() - (roundWidth * 2), 0, getWidth(), roundHeight * 2), -90, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 设置自定义RoundImageView X方向圆角弧度
     */
    public void setRoundWidth(int roundWidth) {
        // The new radius is used on the next draw.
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
        // The matrix type and bottom layer height are used the next time setFrame runs.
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

        public static MatrixCropType fromValue(int value) {
            // Values 0 and 1 match the XML integers; any other value returns NONE.
            for (MatrixCropType types : MatrixCropType.values()) {
                if (types.mValue == value) {
                    return types;
                }
            }
            return NONE;
        }
    }
}
