/*
 * Shows an avatar as a round image, or as a quarter circle anchored at the top-left corner, with a
 * ring drawn over it in the border color. Every incoming bitmap goes through clipCircleBitmap,
 * which keeps the unclipped source in mSourceBitmap and returns a transparent-cornered copy that
 * onDraw stretches over the canvas clip bounds. mIsQuarter has to be set before a bitmap is
 * clipped, or setIsQuarter must be called afterwards to re-clip the stored source in the new
 * shape.
 */
package com.talderex.radio.bubber;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talderex.radio.R;

public class AvatarView extends ImageView {

	private int mBorderColor = 0xff878e8c;
	private Paint mPaint = new Paint();
	private Bitmap mAvatarBitmap;
	private Bitmap mSourceBitmap;
	private Boolean mIsQuarter = false;
	private Rect mRect = new Rect();

	public AvatarView(Context context) {
		super(context);
	}

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Bubbler);
		try {
			Drawable avatarDrawable = a.getDrawable(6);
			mBorderColor = a.getColor(0, -1);
			mIsQuarter = a.getBoolean(7, false);
			if (avatarDrawable != null) {
				// The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
				// mIsQuarter is read on the line above, so the clip uses the shape from the XML
				// attributes.
				mAvatarBitmap = clipCircleBitmap(((BitmapDrawable) avatarDrawable).getBitmap());
			}
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAvatarBitmap != null) {
			canvas.getClipBounds(mRect);
			// The radius is half the shorter clip side; a 90x120 clip gives r = 45. The centers
			// below assume the clip starts at (0,0).
			int r = Math.min(mRect.bottom, mRect.right) / 2;
			canvas.drawBitmap(mAvatarBitmap, null, mRect, null);
			float centerx = mRect.right / 2.0f;
			float centery = mRect.bottom / 2.0f;

			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(mBorderColor);
			
			if (mIsQuarter) {
				mPaint.setStrokeWidth(5);
				// The circle is centered on the origin, so only its lower-right quarter falls
				// inside the view. The radius is the full shorter side minus 3, so the 5 px stroke
				// stays inside that side.
				canvas.drawCircle(0, 0, Math.min(mRect.bottom, mRect.right)-3, mPaint);
			} else {
				mPaint.setStrokeWidth(3);
				// Radius r-2 with a 3 px stroke keeps the ring inside the view: for 100x100 the
				// stroke covers radii 46.5 to 49.5.
				canvas.drawCircle(centerx, centery, r-2, mPaint);
			}
		}
	}

	/**
	 * Returns a copy of the bitmap clipped to a circle (or a quarter circle
	 * anchored at the top-left corner), or null if the bitmap is unusable.
	 */
	private Bitmap clipCircleBitmap(Bitmap bitmap ) {
		Bitmap output;
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		// The unclipped source is stored so that setIsQuarter can clip it again in the other
		// shape.
		mSourceBitmap = bitmap;

		// ARGB_8888 keeps the pixels outside the drawn circle fully transparent.
		output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setShader(shader);
		Canvas canvas = new Canvas(output);
		if (mIsQuarter) {
			canvas.drawCircle(0, 0, Math.min(bitmap.getWidth(), bitmap.getHeight()) - 2, paint);
		} else {
			// For a 100x80 bitmap, the circle is centered at (50,40) with radius 38; the quarter
			// branch above would use radius 78.
			canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2 - 2, paint);
		}
		return output;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// Null is ignored. super is not called, so ImageView's own drawable stays as it was, and
		// this bitmap is painted over it in onDraw.
		if (bitmap != null) {
			mAvatarBitmap = clipCircleBitmap(bitmap);
			this.invalidate();
		}
	}

	public void setAvatarBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			mAvatarBitmap = clipCircleBitmap(bitmap);
			this.invalidate();
		}
	}

	public Bitmap getAvatarBitmap() {
		return mAvatarBitmap;
	}

	public void setBorderColor(int bordercolor) {
		mBorderColor = bordercolor;
		this.invalidate();
	}

	public void setIsQuarter(Boolean isQuarter) {
		mIsQuarter = isQuarter;
		// If no source is stored yet, or it has been recycled, the old clipped bitmap is kept, but
		// the view still redraws.
		Bitmap clipped = clipCircleBitmap(mSourceBitmap);
		if (clipped != null) {
			mAvatarBitmap = clipped;
		}
		this.invalidate();
	}
}
