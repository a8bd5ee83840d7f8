/*
 * Redraws a circular cover on a SurfaceView about every 40 ms. Each frame draws a background fill,
 * the cover bitmap stretched to the surface, a border ring, a band in the border color across the
 * lower quarter of the circle, and the song and artist names over that band. surfaceCreated starts
 * the loop, each draw() queues mDrawCube to call itself again, and surfaceDestroyed removes the
 * pending callback. Because the setters only change fields, the next loop frame shows their
 * values. drawCube draws a waveform from mAudioCapture data, and onClose, onResume and finalize
 * stop, restart or release that capture.
 */
package com.talderex.radio.bubber;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talderex.radio.R;
import com.talderex.radio.util.BitmapUtils;

import java.util.Arrays;

public class CoverView extends SurfaceView implements SurfaceHolder.Callback {
	private final String TAG = CoverView.class.getSimpleName();
	/**
	 * Delay between frames; 40 ms gives about 25 frames per second.
	 */
	private static final int FREQUENCY = 40; // 40ms

	private AudioCapture mAudioCapture;
	/**
	 * The no-argument Handler uses the Looper of the thread that builds the view, so frames are
	 * drawn on that thread.
	 */
	private final Handler mHandler = new Handler();

	private int[] mVizData = new int[1024];
	/**
	 * Set to half the surface height in surfaceChanged, and used as the waveform baseline.
	 */
	private int mCenterY = 0;
	private int mWidth = 0;
	private Paint mPaint = new Paint();

	private DisplayType mDisplayType = DisplayType.DISPLAY_COVER;
	private Bitmap mCoverBitmap;
	private int mBorderColor;
	private String mSongName;
	private String mArtistName;
	private int mBackgroundColor;

	private enum DisplayType {
		DISPLAY_COVER, DISPLAY_CURVE,
	}

	public CoverView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only this constructor reads the attributes. With the one-argument constructor,
		// mCoverBitmap stays null until setCoverBitmap, and frames stay cleared.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Bubbler, defStyle, 0);
		try {
			Drawable coverDrawable = a.getDrawable(1);
			mBorderColor = a.getColor(0, -1);
			mSongName = a.getString(3);
			mArtistName = a.getString(4);
			// This background color is used when the attribute is absent.
			mBackgroundColor = a.getColor(5, 0xfff0f2eb);
			if (coverDrawable != null) {
				mCoverBitmap = BitmapUtils.clipCircleBitmap(((BitmapDrawable) coverDrawable).getBitmap());
			}
		} finally {
			a.recycle();
		}
		init();
	}

	public CoverView(Context context) {
		super(context);
		Log.d(TAG, "coverView_init");
		init();
	}

	private void init() {

		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2f);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStyle(Paint.Style.STROKE);

		// Registering the callback is what starts the loop, through surfaceCreated.
		getHolder().addCallback(this);
	}

	private void draw() {
		SurfaceHolder holder = getHolder();
		holder.getSurfaceFrame();
		Canvas canvas = null;
		try {
			// lockCanvas can return null when the surface is not ready. Drawing is then skipped,
			// but the next frame is still queued.
			canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				drawCover(canvas);
			}
		} finally {
			if (canvas != null) {
				// Unlocking in finally posts the frame even if drawing throws, and only when a
				// canvas was actually locked.
				holder.unlockCanvasAndPost(canvas);
			}
		}

		// Removing before posting keeps at most one pending frame, so calls from surfaceCreated
		// and from the runnable do not pile up.
		mHandler.removeCallbacks(mDrawCube);
		mHandler.postDelayed(mDrawCube, FREQUENCY);
	}

	protected void drawCover(Canvas canvas) {
		if (mCoverBitmap != null) {
			Rect rec = canvas.getClipBounds();
			// The centers use integer division before the float conversion: a 301x301 clip gives
			// center 150, radius 150.
			int radius = Math.min(rec.bottom, rec.right) / 2;
			float centerx = rec.right / 2;
			float centery = rec.bottom / 2;

			// paint background
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mBackgroundColor);
			// The background is filled first, so it shows through the transparent corners of the
			// clipped cover.
			canvas.drawRect(rec, mPaint);

			// Draw the cover and bottom
			canvas.drawBitmap(mCoverBitmap, null, rec, null);

			// draw the arc border
			mPaint.setColor(mBorderColor);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(6f);
			// Radius minus 3 with a 6 px stroke puts the outer edge on the rect: radius 150 paints
			// radii 144 to 150.
			canvas.drawCircle(centerx, centery, radius - 3, mPaint);

			mPaint.setStyle(Paint.Style.FILL);
			// A new surface-sized bitmap holding the lower band is built on every frame and
			// stretched over the whole rect.
			canvas.drawBitmap(drawCoverBottomView(new RectF(rec.left, rec.top, rec.right, rec.bottom)), null, rec, mPaint);

			// draw the song and artist name
			drawSongAndArtist(canvas, rec);
		}
	}

	private final Runnable mDrawCube = new Runnable() {
		@Override
		public void run() {
			draw();
		}
	};

	void drawCube(Canvas canvas) {
		canvas.save();
		Rect rec = canvas.getClipBounds();
		int radius = Math.min(rec.bottom, rec.right) / 2;
		float centerx = rec.right / 2;
		float centery = rec.bottom / 2;

		// draw the background
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mBackgroundColor);
		Log.d(TAG, "background:" + mBackgroundColor);
		canvas.drawRect(rec, mPaint);

		// draw the arc border
		mPaint.setColor(mBorderColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(6f);
		canvas.drawCircle(centerx, centery, radius - 3, mPaint);

		// draw the waves
		mPaint.setStyle(Paint.Style.FILL);

		if (mAudioCapture != null) {
			// The buffer is replaced by the capture's array, so the loop below is bounded by that
			// array's length.
			mVizData = mAudioCapture.getFormattedData(1, 1);
		} else {
			// Without a capture, zeros give a flat line along the center.
			Arrays.fill(mVizData, 0);
		}
		canvas.drawLine(0, mCenterY, rec.right, mCenterY, mPaint);
		// Each pixel column x from 15 to right-15 gets a vertical line of height mVizData[x]; a
		// 300 px width draws columns 15 to 285.
		for (int i = 15; i < mVizData.length && i <= rec.right - 15; i++) {
			canvas.drawLine(i, mCenterY, i, mCenterY + mVizData[i], mPaint);
			canvas.drawPoint(i, mCenterY + mVizData[i], mPaint);
		}
		canvas.restore();
	}

	private void drawSongAndArtist(Canvas canvas, Rect rec) {
		if (mSongName != null) {
			int h = rec.bottom;
			int w = rec.right;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(21);
			paint.setColor(0xffffffff);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// fontY is the full line height of the 21 px font; the artist line also uses it as its
			// spacing.
			float fontY = fm.bottom - fm.top;
			// A name longer than 18 characters becomes its first 17 characters plus "...", and the
			// result is stored back. Later frames cut the 20-character result to the same text, so
			// repeated calls do not change it.
			mSongName = mSongName.length() > 18 ? String.format("%1$s...", mSongName.substring(0, 17)) : mSongName;
			// The baseline is the top of the lower quarter plus one line height; for a height of
			// 300 that is 225 + fontY.
			canvas.drawText(mSongName, w / 2, rec.bottom - rec.bottom / 4 + fontY, paint);
			if (mArtistName != null) {
				paint.setTextSize(15);
				paint.setTypeface(Typeface.SERIF);
				mArtistName = mArtistName.length() > 18 ? String.format("%1$s...", mArtistName.substring(0, 17)) : mArtistName;
				canvas.drawText(mArtistName, w / 2, rec.bottom - rec.bottom / 4 + 2f * fontY, paint);
			}
		}
	}

	/**
	 * Draws the border-colored band covering the bottom quarter of the circle.
	 */
	private Bitmap drawCoverBottomView(RectF rectF) {
		Bitmap bitmap = Bitmap.createBitmap((int) rectF.right, (int) rectF.bottom, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.save();
		// DIFFERENCE removes the top three quarters from the clip, so the filled circle only
		// paints its lower part. For a height of 300, y from 0 to 225 is excluded.
		canvas.clipRect(new RectF(0, 0, rectF.right, rectF.bottom - rectF.bottom / 4f), Region.Op.DIFFERENCE);
		Paint paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		// A 0 to 360 degree arc fills the whole oval of the rect, so the band follows the circle's
		// curve.
		canvas.drawArc(rectF, 0, 360, false, paint);
		canvas.restore();
		return bitmap;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The waveform baseline follows the new surface height.
		mCenterY = height / 2;
		mWidth = width;

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		draw();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHandler.removeCallbacks(mDrawCube);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Releases a capture that onClose has not already released.
		if (mAudioCapture != null) {
			mAudioCapture.stop();
			mAudioCapture.release();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (Build.VERSION.SDK_INT > 9 && e.getAction() == MotionEvent.ACTION_DOWN) {
			// Each press toggles between the two display types, but only on SDK levels above 9.
			mDisplayType = mDisplayType == DisplayType.DISPLAY_COVER ? DisplayType.DISPLAY_CURVE : DisplayType.DISPLAY_COVER;
		}
		return super.onTouchEvent(e);
	}

	public void setCoverBitmap(Bitmap coverbitmap) {
		if (coverbitmap != null) {
			// Null is ignored; the bitmap is clipped to a circle by BitmapUtils before it is
			// stored.
			this.mCoverBitmap = BitmapUtils.clipCircleBitmap(coverbitmap);
			this.invalidate();
		}
	}

	public void setBorderColor(int bordercolor) {
		this.mBorderColor = bordercolor;
		this.invalidate();
	}

	public void setSongName(String name) {
		this.mSongName = name;
		this.invalidate();
	}

	public void setArtistName(String name) {
		this.mArtistName = name;
		this.invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		this.mBackgroundColor = color;
		this.invalidate();
	}

	public void onClose() {
		if (mAudioCapture != null) {
			mAudioCapture.stop();
			mAudioCapture.release();
			// Setting the field to null makes later onResume and finalize calls skip the released
			// capture.
			mAudioCapture = null;
		}
	}

	public void onResume() {
		if (mAudioCapture != null) {
			mAudioCapture.start();
		}
	}
}
