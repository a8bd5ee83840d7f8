/*
 * Renders a round album cover on a SurfaceView with a continuous redraw loop: surfaceCreated
 * starts draw(), which paints one frame and re-posts itself through the handler every FREQUENCY
 * milliseconds until surfaceDestroyed removes the pending callback. Each frame clears the surface,
 * then layers the background, the cover, a border ring, a filled bottom band in the border color
 * and the song and artist text. Appearance fields come from XML attributes or the public setters
 * and are read again on every frame. A second painter, drawCube, draws an audio waveform around
 * the vertical center recorded in surfaceChanged.
 */
package fm.douban.bubber;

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
	 * Delay in milliseconds between frames; 40 ms gives about 25 frames per second.
	 */
	private static final int FREQUENCY = 40;

	private enum DisplayType {
		DISPLAY_COVER,
		DISPLAY_CURVE
	};

	private AudioCapture mAudioCapture;

	/**
	 * Bound to the looper of the thread that constructs the view, so the frame loop runs on that
	 * thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * One sample per pixel column in drawCube; all zeros until capture data replaces the array.
	 */
	private int[] mVizData = new int[1024];
	private int mCenterY = 0;
	private int mWidth = 0;

	private Paint mPaint = new Paint();
	private DisplayType mDisplayType = DisplayType.DISPLAY_COVER;

	private int mBorderColor;
	private Bitmap mCoverBitmap;
	private String mSongName;
	private String mArtistName;
	private int mBackgroundColor;

	public CoverView(Context context) {
		super(context);

		Log.d(TAG, "coverView_init");

		init();
	}

	public CoverView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// A missing border color defaults to opaque white, and a missing background defaults to
		// the opaque value 0xfff0f2eb.
		TypedArray attributes = context.obtainStyledAttributes(attrs,
				R.styleable.Bubbler, defStyle, 0);
		try {
			Drawable coverDrawable = attributes
					.getDrawable(R.styleable.Bubbler_coverSrc);
			mBorderColor = attributes.getColor(
					R.styleable.Bubbler_strokeColor, 0xffffffff);

			mSongName = attributes.getString(R.styleable.Bubbler_songName);
			mArtistName = attributes.getString(R.styleable.Bubbler_artistName);

			mBackgroundColor = attributes
					.getColor(R.styleable.Bubbler_backgroundColor, 0xfff0f2eb);

			if (coverDrawable != null) {

				// The cover drawable must be a BitmapDrawable or the cast throws
				// ClassCastException; the circle clipping is done once here rather than per frame.
				mCoverBitmap = BitmapUtils.clipCircleBitmap(((BitmapDrawable) coverDrawable)
						.getBitmap());
			}

		} finally {
			// Inside finally so the TypedArray is returned even when the cast or clipping throws.
			attributes.recycle();
		}

		init();
	}

	private void init() {

		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStyle(Paint.Style.STROKE);

		// Without this registration the surface events never reach the view and the frame loop
		// never starts.
		getHolder().addCallback(this);
	}

	private void draw() {
		SurfaceHolder holder = getHolder();
		Rect surface = holder.getSurfaceFrame();

		final int width = surface.width();
		final int height = surface.height();
		Canvas c = null;
		try {
			// lockCanvas returns null when the surface is not ready; that frame is skipped but the
			// next one is still scheduled.
			c = holder.lockCanvas();
			if (c != null) {
				// Wipes to transparent pixels because the locked canvas is not guaranteed to be
				// blank.
				c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				drawCover(c);
			}
		} finally {
			if (c != null) {
				holder.unlockCanvasAndPost(c);
			}
		}

		// Keep redrawing at a fixed rate
		mHandler.removeCallbacks(mDrawCube);
		// Together with the removeCallbacks above, this keeps at most one pending frame, so extra
		// draw() calls cannot start parallel loops.
		mHandler.postDelayed(mDrawCube, FREQUENCY);
	}

	protected void drawCover(Canvas c) {

		// With no cover bitmap nothing is painted and the frame stays transparent.
		if (mCoverBitmap != null) {

			Rect rec = c.getClipBounds();
			// Half the shorter side; for a 200x300 canvas mSize is 100 and the center is
			// (100,150).
			int mSize = Math.min(rec.bottom, rec.right) / 2;
			float mCx = rec.right / 2;
			float mCy = rec.bottom / 2;

			// Draw cover
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mBackgroundColor);
			c.drawRect(rec, mPaint);

			// A null source rect scales the whole bitmap to the canvas bounds, stretching it if
			// the canvas is not square.
			c.drawBitmap(mCoverBitmap, null, rec, null);

			// Draw outside stroke
			mPaint.setColor(mBorderColor);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(6);
			// A 6-pixel stroke is centered on its path, so radius mSize - 3 puts its outer edge on
			// the bounds: with mSize 100 it covers radii 94 to 100.
			c.drawCircle(mCx, mCy, mSize - 3, mPaint);

			// Draw animation bottom view
			mPaint.setStyle(Paint.Style.FILL);
			// A new full-size bitmap is created on every frame for the bottom band.
			c.drawBitmap(
					drawCoverBottomView(new RectF(rec.left, rec.top, rec.right,rec.bottom)),
					null, rec, mPaint);

			drawSongAndArtist(c, rec);
		}
	}

	void drawCube(Canvas canvas) {
		canvas.save();

		Rect rec = canvas.getClipBounds();
		int mSize = Math.min(rec.bottom, rec.right) / 2;
		float mCx = rec.right / 2;
		float mCy = rec.bottom / 2;

		// Draw background and outside circle
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mBackgroundColor);
		android.util.Log.d(TAG, "background:" + mBackgroundColor);
		
		canvas.drawRect(rec, mPaint);

		mPaint.setColor(mBorderColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(6);
		canvas.drawCircle(mCx, mCy, mSize - 3, mPaint);

		// Draw animation bottom
		mPaint.setStyle(Paint.Style.FILL);

		// Without a capture source the array is zeroed, so every bar has zero height and only the
		// center line shows.
		if (mAudioCapture != null) {
			mVizData = mAudioCapture.getFormattedData(1, 1);
		} else {
			Arrays.fill(mVizData, 0);
		}

		canvas.drawLine(0, mCenterY, rec.right, mCenterY, mPaint);
		// Bars run from x 15 to whichever is smaller: the last sample index or 15 pixels short of
		// the right edge, so a 400-pixel canvas draws columns 15 to 385.
		for (int i = 15; (i < mVizData.length && i <= rec.right - 15); i++) {
			canvas.drawLine(i, mCenterY, i, mCenterY + mVizData[i], mPaint);
			canvas.drawPoint(i, mCenterY + mVizData[i], mPaint);
		}
		canvas.restore();
	}

	private void drawSongAndArtist(Canvas c, Rect rec) {

		// Draw song name
		if (mSongName != null) {
			int height = rec.bottom;
			int width = rec.right;

			Paint whiteTextPaint = new Paint();
			whiteTextPaint.setAntiAlias(true);

			whiteTextPaint.setTextAlign(Paint.Align.CENTER);
			whiteTextPaint.setTextSize(21);
			whiteTextPaint.setColor(Color.WHITE);

			Paint.FontMetrics fm = whiteTextPaint.getFontMetrics();
			// Full line height of the font; the song sits one line below the start of the bottom
			// quarter and the artist sits two lines below it.
			float baseline = fm.bottom - fm.top;

			// Names longer than 18 characters become their first 17 plus an ellipsis, and the
			// shortened text is stored back into the field.
			mSongName = mSongName.length() > 18 ? String.format("%1$s...",
					mSongName.substring(0, 17)) : mSongName;
			c.drawText(mSongName, width / 2, rec.bottom - rec.bottom / 4
					+ baseline, whiteTextPaint);

			// The artist is drawn only when a song name is set, and its offset uses the 21-size
			// line height even though its own text is size 15.
			if (mArtistName != null) {
				whiteTextPaint.setTextSize(15);
				whiteTextPaint.setTypeface(Typeface.SERIF);
				mArtistName = mArtistName.length() > 18 ? String.format(
						"%1$s...", mArtistName.substring(0, 17)) : mArtistName;
				c.drawText(mArtistName, width / 2, rec.bottom - rec.bottom / 4
						+ 2 * baseline, whiteTextPaint);
			}
		}
	}

	private Bitmap drawCoverBottomView(RectF rectF) {
		Bitmap draw = Bitmap.createBitmap((int) rectF.right, (int) rectF.bottom,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(draw);

		canvas.save();

		// Clip out the top three quarters so only the bottom of the oval is drawn
		canvas.clipRect(new RectF(0, 0, rectF.right, rectF.bottom - rectF.bottom
				/ 4), Region.Op.DIFFERENCE);

		Paint paint = new Paint();
		paint.setColor(mBorderColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		// A filled 360-degree arc over the whole rect is an ellipse; the clip keeps only the part
		// below three quarters of the height, for example rows 150 to 200 of a canvas 200 pixels
		// high.
		canvas.drawArc(rectF, 0, 360, false, paint);
		canvas.restore();

		return draw;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Vertical center for drawCube's waveform, updated on every size change.
		mCenterY = height / 2;
		mWidth = width;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		draw();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the frame loop; surfaceCreated starts it again if a new surface is created.
		mHandler.removeCallbacks(mDrawCube);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (mAudioCapture != null) {
			mAudioCapture.stop();
			mAudioCapture.release();
			mAudioCapture = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press flips the display type only on API levels above 9, and the event is still passed
		// on to the superclass.
		if (Build.VERSION.SDK_INT > 9) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				mDisplayType = mDisplayType == DisplayType.DISPLAY_COVER ? DisplayType.DISPLAY_CURVE
						: DisplayType.DISPLAY_COVER;
		}
		return super.onTouchEvent(event);
	}

	// Public function
	public void setCoverBitmap(Bitmap coverBitmap) {
		// A null bitmap is ignored, so the previous cover stays.
		if (coverBitmap != null) {
			mCoverBitmap = BitmapUtils.clipCircleBitmap(coverBitmap);
			invalidate();
		}
	}

	public void setBorderColor(int color) {
		mBorderColor = color;
		invalidate();
	}

	public void setSongName(String songName) {
		mSongName = songName;
		invalidate();
	}

	public void setArtistName(String artistName) {
		mArtistName = artistName;
		invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
		invalidate();
	}

	/**
	 * Stops and releases the capture and drops the reference, so a later onResume has nothing to
	 * start.
	 */
	public void onClose() {
		if (mAudioCapture != null) {
			mAudioCapture.stop();
			mAudioCapture.release();
			mAudioCapture = null;
		}
	}

	public void onResume() {

		if (mAudioCapture != null)
			mAudioCapture.start();

	}

	/**
	 * Calls draw(), which schedules the next run, and so forms the loop.
	 */
	private final Runnable mDrawCube = new Runnable() {
		public void run() {
			draw();
		}
	};
}
