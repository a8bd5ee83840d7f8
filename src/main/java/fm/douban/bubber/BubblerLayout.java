/*
 * Places a square CoverView near the top middle and scatters AvatarViews at random,
 * non-overlapping spots across the upper part. Behind them it paints a background colour, a
 * centred tip line and a dark band below the cover. The constructor reads the layout size, and
 * onFinishInflate derives the cover's size and position from it. addAvatarView places each avatar
 * through getRandomPoint, which records accepted spots in mAvatarPointList.
 */
package fm.douban.bubber;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.talderex.radio.R;

import java.util.ArrayList;

public class BubblerLayout extends FrameLayout {

	private final String TAG = BubblerLayout.class.getSimpleName();

	public CoverView mCoverView;
	private Context mContent;
	private int mCoverViewHeight = 0;
	private int mCoverViewWidth = 0;

	private Paint mPaint = new Paint();

	private int mCoverViewY = 0;
	private int mCoverViewX = 0;
	public int mLayoutHeight = 0;
	public int mLayoutWidth = 0;

	private ArrayList<Point> mAvatarPointList = new ArrayList<Point>();
	private int mAvatarHeight = 70;
	private int mAvatarMargin = 3;

	public BubblerLayout(Context context) {
		super(context);
		mContent = context;
	}

	public BubblerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContent = context;
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
				android.R.attr.id, android.R.attr.background,
				android.R.attr.layout_width, android.R.attr.layout_height });

		try {

			// Sizes come from the XML layout_width and layout_height, not from measurement. A
			// missing value yields -1, and a value that cannot be read as a dimension falls to the
			// catch, which uses the screen size.
			mLayoutWidth = a.getDimensionPixelSize(2, -1);
			mLayoutHeight = a.getDimensionPixelSize(3, -1);

		} catch (Exception e) {
			e.printStackTrace();

			mLayoutWidth = this.getResources().getDisplayMetrics().widthPixels;
			mLayoutHeight = this.getResources().getDisplayMetrics().heightPixels;

		} finally {
			a.recycle();
		}

		mCoverView = new CoverView(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The cover is a square 3/5 of the shorter side, centred horizontally and placed two
		// thirds of the way down the free height. A 480x800 layout gives side 288 at (96, 341).
		mCoverViewHeight = (int) Math.min(mLayoutHeight, mLayoutWidth) * 3 / 5;
		mCoverViewWidth = mCoverViewHeight;

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				mCoverViewWidth, mCoverViewHeight);

		mCoverViewX = (mLayoutWidth - mCoverViewWidth) / 2;

		mCoverViewY = ((mLayoutHeight - mCoverViewHeight) * 2) / 3;

		lp.setMargins(mCoverViewX, mCoverViewY, 0, 0);
		lp.gravity = Gravity.TOP;

		mCoverView.setBorderColor(0xff373e3b);
		mCoverView.setBackgroundColor(0xffdee3e2);
		this.addView(mCoverView, lp);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(0xffdee3e2);
		drawTips(canvas);

		Paint rp = new Paint();
		rp.setColor(0xff465350);
		// The band starts a tenth of the layout height below the cover, so for 480x800 it spans y
		// 709 to 800.
		canvas.drawRect(new Rect(0, mCoverViewY + mCoverViewHeight
				+ mLayoutHeight / 10, mLayoutWidth, mLayoutHeight), rp);

	}

	public void drawTips(Canvas canvas) {

		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(19f);
		mPaint.setColor(0xff495250);
		mPaint.getFontMetrics();
		canvas.drawText(mContent.getString(R.string.bubbler_tips),
				mLayoutWidth / 2, mLayoutHeight / 10, mPaint);

	}

	public void setCoverBitmap(Bitmap mCoverBitmap) {
		if (mCoverView != null) {
			mCoverView.setCoverBitmap(mCoverBitmap);
			mCoverView.invalidate();
		}
	}

	public void addAvatarView(AvatarView avatarView) {
		// The avatar must already carry FrameLayout layout params, which get the chosen margins.
		// If 50 tries find no free spot, the view is not added.
		FrameLayout.LayoutParams lp = (LayoutParams) avatarView.getLayoutParams();
		Point randomPoint = getRandomPoint(50);
		if (randomPoint != null) {
			lp.setMargins(randomPoint.x, randomPoint.y, 0, 0);
			this.addView(avatarView, avatarView.getLayoutParams());
		}
	}

	// picks a position not overlapping earlier avatars, retrying up to repeatNum times
	private Point getRandomPoint(int repeatNum) {
		if (repeatNum == 0) {
			return null;
		}
		repeatNum--;
		int rx = getRandomX().intValue();
		int ry = getRandomY().intValue();
		boolean isOverlapX = false;
		// Two points clash when both x and y differ by less than mAvatarHeight + mAvatarMargin.
		// With 70 and 3, an earlier point at (100,100) rejects (150,160) but not (180,100). A
		// clash retries recursively with one try fewer.
		for (Point point : mAvatarPointList) {
			if ((rx < point.x + mAvatarHeight + mAvatarMargin)
					&& (rx > point.x - mAvatarHeight - mAvatarMargin)) {
				isOverlapX = true;
			}
			if ((ry < point.y + mAvatarHeight + mAvatarMargin)
					&& (ry > point.y - mAvatarHeight - mAvatarMargin)
					&& isOverlapX) {
				return getRandomPoint(repeatNum);
			}
			isOverlapX = false;
		}
		Point point = new Point(rx, ry);
		mAvatarPointList.add(point);
		return point;
	}

	public void clearAvatarView() {
	}

	private Long getRandomX() {

		// Before abs, the value lies in [-mAvatarHeight, width - mAvatarHeight], so negative
		// values fold back near the left edge. For width 480 and height 70, the result is 0 to
		// 410.
		return Math.abs(Math.round(Math.random() * mLayoutWidth
				- mAvatarHeight));
	}

	private Long getRandomY() {

		// For layout height 800, y runs from 90 to 290.
		return Math.round(Math.random() * (mLayoutHeight / 4)
				+ (mLayoutHeight / 10 + 10));
	}

	public void setAvatarHeight(int avatarHeight) {
		// Affects only the spacing and X range of later placements; views already placed keep
		// their margins.
		mAvatarHeight = avatarHeight;
	}

}
