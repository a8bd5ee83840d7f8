/*
 * Shows a bitmap clipped to a circle, or to a quarter circle centred on the top-left corner, and
 * strokes a border over it. The clip is made once into mAvatarBitmap from the source kept in
 * mSourceBitmap, so onDraw only scales and outlines it. The setters re-clip or change the colour,
 * then call invalidate.
 */
package fm.douban.bubber;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.talderex.radio.R;

public class AvatarView extends View {

	private Bitmap mAvatarBitmap;
	private Bitmap mSourceBitmap;
	private int mBorderColor = 0xff878e8c;
	private Paint mPaint = new Paint();
	private Boolean mIsQuarter = false;

	public AvatarView(Context context) {
		super(context);
	}

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The quarter flag must be read before clipping, because clipCircleBitmap uses mIsQuarter.
		// Without a border attribute the colour falls back to white, not the field's default. The
		// drawable is cast to BitmapDrawable, so the attribute must reference a bitmap.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Bubbler);
		try {
			Drawable drawable = a.getDrawable(6);
			mBorderColor = a.getColor(0,
					Color.WHITE);
			mIsQuarter = a.getBoolean(7,
					false);

			if (drawable != null) {
				mAvatarBitmap = clipCircleBitmap(((BitmapDrawable) drawable).getBitmap());
			}
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mAvatarBitmap != null) {
			Rect rec = canvas.getClipBounds();
			// With a 100x100 clip, the ring is centred at (50,50) with radius 48 and width 3. In
			// quarter mode it is centred on the top-left corner with radius 97 and width 5.
			int radius = Math.min(rec.bottom, rec.right) / 2;
			canvas.drawBitmap(mAvatarBitmap, null, rec, null);
			float cx = rec.right / 2;
			float cy = rec.bottom / 2;
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(mBorderColor);
			if (mIsQuarter) {
				mPaint.setStrokeWidth(5);
				canvas.drawCircle(0, 0, Math.min(rec.bottom, rec.right) - 3,
						mPaint);
			} else {
				mPaint.setStrokeWidth(3);
				canvas.drawCircle(cx, cy, radius - 2, mPaint);

			}
		}
	}

	/**
	 * Returns null for a null or recycled source. Otherwise it returns a same-size ARGB_8888
	 * bitmap that is transparent outside the circle. An 80x60 source gets a circle at (40,30) with
	 * radius 28, or, in quarter mode, one at (0,0) with radius 58.
	 */
	private Bitmap clipCircleBitmap(Bitmap originBitmap) {
		Bitmap clipBitmap = null;
		if (originBitmap != null && !originBitmap.isRecycled()) {
			mSourceBitmap = originBitmap;
			clipBitmap = Bitmap.createBitmap(originBitmap.getWidth(),
					originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			BitmapShader shader = new BitmapShader(originBitmap,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setShader(shader);
			Canvas c = new Canvas(clipBitmap);
			if (mIsQuarter) {
				c.drawCircle(0, 0,
						Math.min(originBitmap.getWidth(), originBitmap
								.getHeight()) - 2, paint);
			} else {
				c.drawCircle(
						originBitmap.getWidth() / 2,
						originBitmap.getHeight() / 2,
						Math.min(originBitmap.getWidth(),
								originBitmap.getHeight()) / 2 - 2, paint);
			}
		}
		return clipBitmap;
	}

	public void setAvatarBitmap(Bitmap avatarBitmap) {
		if (avatarBitmap != null) {
			mAvatarBitmap = clipCircleBitmap(avatarBitmap);
			invalidate();
		}
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
		invalidate();
	}

	public void setIsQuarter(Boolean isQuarter) {
		mIsQuarter = isQuarter;
		// Re-clips from the stored source; if there is none yet, the current avatar bitmap is
		// kept.
		Bitmap clipped = clipCircleBitmap(mSourceBitmap);
		if (clipped != null) {
			mAvatarBitmap = clipped;
		}
		invalidate();
	}
}
