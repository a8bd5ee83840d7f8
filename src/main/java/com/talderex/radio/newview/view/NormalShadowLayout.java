package com.talderex.radio.newview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talderex.radio.R;

/**
 * FrameLayout that draws a rounded-rectangle shadow into a bitmap and uses that bitmap as its own
 * background. Corner radius, blur radius, offset and colour come from the ShadowLayout attributes.
 */
public class NormalShadowLayout extends FrameLayout {

    /**
     * Flag that when set to true, the shadow bitmap should be recalculated.
     */
    private boolean mInvalidateShadowOnSizeChanged = true;

    /**
     * Set by invalidateShadow. It is cleared by whichever of onSizeChanged or onLayout runs next.
     */
    private boolean mForceInvalidateShadow = false;

    /**
     * Corner radius used to draw the rounded rectangle.
     */
    private float mCornerRadius;
    /**
     * Used shadow radius to draw the rounded rectangle shadow. In fact it will be
     * the radius of the blur used.
     */
    private float mShadowRadius;
    /**
     * The horizontal offset to apply to the rendered shadow.
     */
    private float mDx;
    /**
     * The vertical offset to apply to the rendered shadow.
     */
    private float mDy;
    /**
     * The shadow color to use in the rendered shadow.
     */
    private int mShadowColor;

    private final int PADDING_OFFSET = 1;
    private Bitmap output;

    public NormalShadowLayout(Context context) {
        super(context);
        initView(context, null);
    }

    public NormalShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public NormalShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A bitmap cannot be created with a zero width or height, so empty sizes skip drawing.
        // Otherwise the shadow is drawn when there is no background, when size-change redraws are
        // enabled, or when a redraw is forced.
        if (w > 0 && h > 0 && (getBackground() == null || mInvalidateShadowOnSizeChanged
                || mForceInvalidateShadow)) {
            mForceInvalidateShadow = false;
            setBackgroundCompat(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Handles invalidateShadow when the size has not changed, because onSizeChanged is not
        // called in that case.
        if (mForceInvalidateShadow) {
            mForceInvalidateShadow = false;
            setBackgroundCompat(right - left, bottom - top);
        }
    }


    /**
     * Sets if the shadow bitmap could be recreated (and invalidated) when the shadow size changes.
     *
     * @param invalidateShadowOnSizeChanged Flag to set.
     */
    public void setInvalidateShadowOnSizeChanged(boolean invalidateShadowOnSizeChanged) {
        mInvalidateShadowOnSizeChanged = invalidateShadowOnSizeChanged;
    }

    /**
     * Call this to force invalidation of the shadow.
     */
    public void invalidateShadow() {
        mForceInvalidateShadow = true;
        // requestLayout makes onLayout run, which is where the forced flag is acted on.
        requestLayout();
        invalidate();
    }

    private void initView(Context context, AttributeSet attrs) {
        initAttributes(context, attrs);

        int leftPadding = 0;
        int topPadding = 0;
        int rightPadding = 0;
        int bottomPadding = 0;

        // Pad on the side the shadow is offset towards
        if (mDy > 0) {
            bottomPadding = (int) Math.abs(mDy);
        } else {
            topPadding = (int) Math.abs(mDy);
        }

        if (mDx > 0) {
            rightPadding = (int) Math.abs(mDx);
        } else {
            leftPadding = (int) Math.abs(mDx);
        }
        // PADDING_OFFSET is 1, so each padding equals the truncated offset in pixels.
        setPadding(leftPadding * PADDING_OFFSET, topPadding * PADDING_OFFSET, rightPadding * PADDING_OFFSET, bottomPadding * PADDING_OFFSET);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setBackgroundCompat(int w, int h) {
        Bitmap bitmap = createShadowBitmap(w, h, mCornerRadius, mShadowRadius, mDx, mDy, mShadowColor, 0);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

        // setBackground was added in API 16; older levels use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
    }


    /**
     * Initialises internal fields from the given attributes.
     *
     * @param context Application context.
     * @param attrs   Attributes to get values from.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // If the array is null, every shadow field stays at zero.
        TypedArray attr = getTypedArray(context, attrs, R.styleable.ShadowLayout);
        if (attr == null) {
            return;
        }

        try {
            // These indices are positions within R.styleable.ShadowLayout, so they must follow any
            // change to that styleable's attributes.
            mCornerRadius = attr.getDimension(6, getResources().getDimension(
                    R.dimen.default_corner_radius));
            mShadowRadius = attr.getDimension(10, getResources().getDimension(
                    R.dimen.default_shadow_radius));
            mDx = attr.getDimension(7, 0);
            mDy = attr.getDimension(8, 0);
            mShadowColor = attr.getColor(9, getResources().getColor(
                    R.color.default_shadow_color));
        } finally {
            // recycle runs in finally, so the array is returned even if reading a resource throws.
            attr.recycle();
        }
    }

    /**
     * Obtains the attributes for the given styleable resource.
     *
     * @param context      Application context.
     * @param attrs        Attribute values.
     * @param attrsArrayId Styleable resource id.
     * @return Typed array attribute object.
     */
    private TypedArray getTypedArray(Context context, AttributeSet attrs, int[] attrsArrayId) {
        return context.obtainStyledAttributes(attrs, attrsArrayId, 0, 0);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Create bitmap
    ///////////////////////////////////////////////////////////////////////////

    private Bitmap createShadowBitmap(int shadowWidth, int shadowHeight, float cornerRadius, float shadowRadius,
                                             float dx, float dy, int shadowColor, int fillColor) {
        // The bitmap is created when there is none or the size has changed; otherwise the same
        // bitmap is cleared and drawn into again.
        if (output == null || output.getWidth() != shadowWidth || output.getHeight() != shadowHeight) {
            output = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888);
        } else {
            output.eraseColor(Color.TRANSPARENT);
        }

        Canvas canvas = new Canvas(output);


        // The rectangle is inset by shadowRadius on every side, and further by any positive offset
        // on the right and bottom. For example, 100x50 with a radius of 8 and no offset gives
        // (8,8)-(92,42).
        RectF shadowRect = new RectF(
                shadowRadius,
                shadowRadius,
                shadowWidth - shadowRadius - Math.max(dx, 0),
                shadowHeight - shadowRadius - Math.max(dy, 0));

        Paint shadowPaint = new Paint();
        // A bitmap-backed Canvas draws in software, where a shadow layer applies to shapes as well
        // as text.
        shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        shadowPaint.setAntiAlias(false);
        shadowPaint.setColor(mShadowColor);
        shadowPaint.setStyle(Paint.Style.FILL);

        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);

        return output;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the shadow background if its bitmap was freed while detached.
        if (output == null && getWidth() > 0 && getHeight() > 0) {
            setBackgroundCompat(getWidth(), getHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frees the shadow bitmap's pixels when the view leaves the window.
        if (this.output != null) {
            output.recycle();
            output = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * The setters below only store values. They are used on the next redraw, such as after
     * invalidateShadow, and padding is not recomputed.
     */
    public void setmDx(float mDx) {
        this.mDx = mDx;
    }

    public void setmDy(float mDy) {
        this.mDy = mDy;
    }

    public void setmShadowColor(int mShadowColor) {
        this.mShadowColor = mShadowColor;
    }

    public void setmCornerRadius(float mCornerRadius) {
        this.mCornerRadius = mCornerRadius;
    }

    public void setmShadowRadius(float mShadowRadius) {
        this.mShadowRadius = mShadowRadius;
    }

    /**
     * Returning 0 stops the shadow background's size from acting as a minimum, so measuring
     * depends only on the children and padding.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return 0;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return 0;
    }
}
