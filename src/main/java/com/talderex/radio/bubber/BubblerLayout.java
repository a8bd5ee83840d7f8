/*
 * Fills the whole screen with a light background, a dark band below a centered square cover area,
 * and avatar children scattered at random spots that do not overlap. Sizes come from the display
 * metrics, not from measurement. onFinishInflate places the cover square and moves the band to sit
 * below it. Each accepted avatar position is kept in mAvatarPointList until clearPointList runs.
 * clearAvatarView only removes the views, so a full reset needs both calls.
 */
package com.talderex.radio.bubber;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.talderex.radio.util.Utils;

import java.util.ArrayList;

import priberix.log.NLog;

public class BubblerLayout extends FrameLayout {
	private final String TAG = BubblerLayout.class.getSimpleName();

	private Paint mPaint;
	private Rect mRect;
	private int mCoverViewHeight = 0;
	private int mCoverViewWidth = 0;
	private int mCoverViewY = 0;
	private int mCoverViewX = 0;
	public int mLayoutHeight = 0;
	public int mLayoutWidth = 0;
	private int mBackgrounColor;

	private ArrayList<Point> mAvatarPointList = new ArrayList<Point>();
	/**
	 * This field initializer runs after the superclass constructor, so getContext() already
	 * returns the context. The value is in pixels and is used both as the avatar size and as the
	 * overlap distance.
	 */
	private int mAvatarHeight = Utils.dipTopx(getContext(), 45);
	private int mAvatarMargin = 3;
	private Context mContent;

	public BubblerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContent = context;
		init();
	}

	public BubblerLayout(Context context) {
		super(context);
		mContent = context;
		init();
	}

	private void init() {
		mLayoutWidth = getResources().getDisplayMetrics().widthPixels;
		mLayoutHeight = getResources().getDisplayMetrics().heightPixels;

		mBackgrounColor = 0xffffffff;
		mPaint = new Paint();
		mPaint.setColor(0xff465350);
		// The cover fields are still 0 here, so the band starts at a tenth of the screen height;
		// onFinishInflate moves it.
		mRect = new Rect(0, mCoverViewY + mCoverViewHeight + mLayoutHeight / 10, mLayoutWidth, mLayoutHeight);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// For a 1080x1920 screen, the cover is 648 px square at x = 216 and y = 1272*2/3 = 848.
		// The band then starts at 848 + 648 + 192 = 1688.
		mCoverViewHeight = Math.min(mLayoutHeight, mLayoutWidth) * 3 / 5;
		mCoverViewWidth = mCoverViewHeight;
		LayoutParams params = new LayoutParams(mCoverViewWidth, mCoverViewHeight);
		mCoverViewX = (mLayoutWidth - mCoverViewWidth) / 2;
		mCoverViewY = (mLayoutHeight - mCoverViewHeight) * 2 / 3;
		params.setMargins(mCoverViewX, mCoverViewY, 0, 0);
		params.gravity = Gravity.TOP;
		mRect.set(0, mCoverViewY + mCoverViewHeight + mLayoutHeight / 10, mLayoutWidth, mLayoutHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xffe8eeea);
		canvas.drawRect(mRect, mPaint);
	}

	public void addAvatarView(AvatarView child) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) child.getLayoutParams();
		// Up to 50 random tries are made to find a free position.
		Point point = getRandomPoint(50);
		NLog.d(TAG, "addAvatarView:" + child.getId() + "|point:" + point);
		if (point != null) {
			params.setMargins(point.x, point.y, 0, 0);
			addView(child, child.getLayoutParams());
		}
	}

	/**
	 * Picks a random point that does not overlap an already placed avatar,
	 * retrying at most {@code repeat} times; returns null if none was found.
	 */
	private Point getRandomPoint(int repeat) {
		if (repeat == 0) {
			return null;
		}
		boolean isBound = false;
		int x = getRandomX().intValue();
		int y = getRandomY().intValue();
		for (Point point : mAvatarPointList) {
			// A candidate overlaps when both x and y lie strictly within avatar size + margin of a
			// stored point. For example, with size 135 and point (100,200), that is x in (-38,238)
			// and y in (62,338).
			if ((x < point.x + mAvatarHeight + mAvatarMargin && x > point.x - mAvatarHeight - mAvatarMargin)) {
				isBound = true;
			}

			if ((y < point.y + mAvatarHeight + mAvatarMargin && y > point.y - mAvatarHeight - mAvatarMargin) && isBound) {
				// Each retry draws a new x and y and recurses with one fewer try, so the recursion
				// is at most repeat levels deep.
				return getRandomPoint(--repeat);
			}
			isBound = false;
		}
		Point point = new Point(x, y);
		// Only accepted points are recorded, so they block later placements.
		mAvatarPointList.add(point);
		return point;
	}

	private Long getRandomX() {
		// Math.abs folds negative values back, so the result lies in [0, max(width-2h, 2h)]. For
		// width 1080 and h 135, the range is [-270, 810) before the fold and [0, 810] after it.
		return Math.abs(Math.round(Math.random() * mLayoutWidth - mAvatarHeight * 2));
	}

	private Long getRandomY() {
		// For height 1920 and h 135, the range is [-405, 1245) before the fold and [0, 1245] after
		// it.
		return Math.abs(Math.round(Math.random() * (mLayoutHeight - mAvatarHeight * 2) - mAvatarHeight * 3));
	}

	public void setAvatarHeight(int height) {
		mAvatarHeight = height;
	}

	public void clearPointList() {
		mAvatarPointList.clear();
	}

	public void clearAvatarView() {
		// The loop runs backwards, so removing a child does not shift the children still to be
		// visited.
		for (int i = this.getChildCount() - 1; i >= 0; i--) {
			View v = this.getChildAt(i);
			if (this.getChildAt(i) instanceof AvatarView) {
				this.removeView(v);
			}
		}
	}
}
