/*
 * Draws a blurred, scaled-down copy of another view, with an overlay color on top. On each onDraw,
 * prepare resizes the bitmaps and RenderScript allocations when needed. The target view is drawn
 * into a canvas shrunk by the sample factor, and blur runs ScriptIntrinsicBlur on the result. The
 * blurred bitmap can be cropped to a strip from the top or the bottom, then drawn back scaled up,
 * then covered with the overlay color. The RenderScript context is destroyed on detach and rebuilt
 * on attach.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

import com.talderex.radio.R;
import com.talderex.radio.utils.LogUtils;

public class BlurringView extends View {

    private Allocation mBlurInput;
    private Allocation mBlurOutput;
    private RenderScript mRenderScript;
    private View mBlurredView;//模糊层
    private Bitmap mBitmapToBlur;
    private Bitmap mBlurredBitmap;//模糊后的图像
    private Canvas mBlurringCanvas;//模糊层canvas
    private ScriptIntrinsicBlur mBlurScript;
    private int mOverlayColor;//覆盖的颜色
    /**
     * Set when the sample factor changes, so the next prepare rebuilds the bitmaps.
     */
    private boolean mSamplerChanged;
    /**
     * Downscale divisor applied before blurring. It must be at least 1.
     */
    private int mSampler;//采样率
    private int mBlurRadius;
    private int mBlurredViewWidth, mBlurredViewHeight;
    private Context mContext;
    private final Resources res = getResources();
    private final int defaultBlurRadius = 10;
    private final int defaultSampler = 1;
    private final int defaultOverlayColor = R.color.white_blur_layer;
    /**
     * Height of the strip kept after blurring, in downsampled pixels. -1 keeps the whole bitmap.
     */
    private int mVagueHeight;
    private BlurFrom blurFrom = BlurFrom.DOWN_FROM;

    public BlurringView(Context context) {
        this(context, null);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mContext = getContext();
        initializeRenderScript(mContext);
        // Without attributes only the sampler is set, so mBlurRadius stays 0 and the script keeps
        // its own radius.
        if (attrs == null) {
            setSampleFactor(defaultSampler);
            return;
        }
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.BlurringView);
        // Attribute values are read by their index in the BlurringView styleable: 0 is the radius,
        // 1 the overlay color and 2 the sampler.
        int blurRadius = a.getInt(0, defaultBlurRadius);
        setBlurRadius(blurRadius);
        int sampler = a.getInt(2, defaultSampler);
        setSampleFactor(sampler);
        int overlayColor = a.getColor(1, res.getColor(R.color.white_blur_layer));
        setOverlayColor(overlayColor);
        a.recycle();
    }

    public void setBlurredView(View blurredView, int vagueHeight) {
        this.mBlurredView = blurredView;
        this.mVagueHeight = vagueHeight;
    }

    public void setBlurFrom(BlurFrom blurFrom) {
        this.blurFrom = blurFrom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtils.e("canvas.getWidth()====>" + canvas.getWidth() + "canvas.getHeight()===>" + canvas.getHeight());
        // With no target set, the overlay color is not drawn either.
        if (mBlurredView == null) {
            return;
        }
        if (prepare()) {
            // 模糊层背景为纯色时，用该颜色填充待模糊的Bitmap，否则填充透明色
            if (mBlurredView.getBackground() != null && mBlurredView.getBackground() instanceof ColorDrawable) {
                mBitmapToBlur.eraseColor(((ColorDrawable) mBlurredView.getBackground()).getColor());
            } else {
                mBitmapToBlur.eraseColor(Color.TRANSPARENT);
            }
            // Drawn through a canvas scaled by 1/mSampler, so the full-size target lands shrunk in
            // the small bitmap.
            mBlurredView.draw(mBlurringCanvas);
            blur(mVagueHeight);
            canvas.save();
            // Scales the downsampled bitmap back to view size. A cropped strip of h rows covers h
            // times mSampler pixels on screen.
            canvas.scale(mSampler, mSampler);
            canvas.drawBitmap(mBlurredBitmap, 0, 0, null);
            canvas.restore();
        }
        // Drawn even when prepare fails, over whatever was drawn before.
        canvas.drawColor(mOverlayColor);
    }

    public void setBlurRadius(int radius) {
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
        mBlurScript.setRadius(radius);
        mBlurRadius = radius;
    }

    public void setSampleFactor(int factor) {
        if (factor <= 0) {
            throw new IllegalArgumentException("Sample factor must be greater than 0.");
        }
        // The flag is only raised on a real change, so setting the same factor again costs no
        // rebuild.
        if (mSampler != factor) {
            mSampler = factor;
            mSamplerChanged = true;
        }
    }

    public void setOverlayColor(int color) {
        mOverlayColor = color;
    }

    private void initializeRenderScript(Context context) {
        mRenderScript = RenderScript.create(context);
        mBlurScript = ScriptIntrinsicBlur.create(mRenderScript, Element.U8_4(mRenderScript));
    }

    protected boolean prepare() {
        final int width = mBlurredView.getWidth();
        final int height = mBlurredView.getHeight();
        // Rebuilds on the first draw, after a sampler change, after the target's size changes, or
        // after onAttachedToWindow clears the canvas.
        if (mBlurringCanvas == null || mSamplerChanged || mBlurredViewWidth != width || mBlurredViewHeight != height) {
            mSamplerChanged = false;
            mBlurredViewWidth = width;
            mBlurredViewHeight = height;
            int scaledWidth = width / mSampler;
            int scaledHeight = height / mSampler;
            // 宽高向上对齐到4的倍数
            scaledWidth = scaledWidth - scaledWidth % 4 + 4;
            scaledHeight = scaledHeight - scaledHeight % 4 + 4;
            if (mBlurredBitmap == null || mBlurredBitmap.getWidth() != scaledWidth || mBlurredBitmap.getHeight() != scaledHeight) {
                mBitmapToBlur = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (mBitmapToBlur == null) {
                    return false;
                }

                mBlurredBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                if (mBlurredBitmap == null) {
                    return false;
                }
            }
            // The canvas and allocations are recreated on every rebuild, even when the bitmaps are
            // kept, so they match the current bitmap and RenderScript.
            mBlurringCanvas = new Canvas(mBitmapToBlur);
            mBlurringCanvas.scale(1f / mSampler, 1f / mSampler);
            mBlurInput = Allocation.createFromBitmap(mRenderScript, mBitmapToBlur, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            mBlurOutput = Allocation.createTyped(mRenderScript, mBlurInput.getType());
        }
        return true;
    }


    //对一块Bitmap进行模糊操作，height不为-1时再裁剪出该高度
    protected void blur(int height) {
        try {
            if (mBlurredBitmap.getWidth() != mBitmapToBlur.getWidth() || mBlurredBitmap.getHeight() != mBitmapToBlur.getHeight()) {
                // After a crop, mBlurredBitmap is only the strip's height, so it is reallocated
                // here to match the full-size output on the next frame.
                mBlurredBitmap = Bitmap.createBitmap(mBitmapToBlur.getWidth(), mBitmapToBlur.getHeight(), Bitmap.Config.ARGB_8888);
            }
            mBlurInput.copyFrom(mBitmapToBlur);
            mBlurScript.setInput(mBlurInput);
            mBlurScript.forEach(mBlurOutput);
            mBlurOutput.copyTo(mBlurredBitmap);
            // The crop replaces mBlurredBitmap with the strip and recycles the full blurred
            // bitmap.
            if (height != -1) {
                mBlurredBitmap = imageCropWithRect(mBlurredBitmap, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap imageCropWithRect(Bitmap bitmap, int height) {
        if (bitmap == null) {
            return null;
        }
        int xLen = bitmap.getWidth();//原图宽高
        int yLen = bitmap.getHeight();
        Bitmap retBitmap = null;
        // TOP_FROM keeps the first height rows. DOWN_FROM keeps the last height rows. Example: a
        // 152-row bitmap with height 40 keeps rows 112 to 151 with DOWN_FROM.
        switch (blurFrom) {
            case TOP_FROM:
                retBitmap = Bitmap.createBitmap(bitmap, 0, 0, xLen, height, null, false);
                break;
            case DOWN_FROM:
                retBitmap = Bitmap.createBitmap(bitmap, 0, yLen - height, xLen, height, null, false);
                break;
        }

        if (bitmap == null) {
            return null;
        }
        if (bitmap.isRecycled()) {
            return null;
        }
        bitmap.recycle();
        return retBitmap;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only true after a detach destroyed the context. The script is recreated and the saved
        // radius is reapplied if one was ever set.
        if (mRenderScript == null) {
            initializeRenderScript(mContext);
            if (mBlurRadius > 0) {
                mBlurScript.setRadius(mBlurRadius);
            }
            // Forces prepare to rebuild the allocations under the new RenderScript context.
            mBlurringCanvas = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mRenderScript != null) {
            mRenderScript.destroy();
            mRenderScript = null;
        }
    }

    public enum BlurFrom {
        TOP_FROM,
        DOWN_FROM
    }
}
