/*
 * Single-line text view that scrolls its text from right to left with a linear Scroller when the
 * text does not fit. computeScroll starts a new pass each time the Scroller finishes, until
 * stopScrolling is called.
 */
package com.talderex.lib.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class ScrollTextView extends TextView {

	private int duration = 250;
	private int scrollX = 0;

	private boolean finished = true;
	private Scroller scroller;

	public ScrollTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		setSingleLine();
		setEllipsize(null);

		scroller = new Scroller(getContext(), new LinearInterpolator());
		setHorizontallyScrolling(true);
		setScroller(scroller);
	}

	public final void startScrolling() {

		// Starting one view width to the left of the origin makes the text enter from the right
		// edge.
		scrollX = getWidth() * -1;

		finished = true;

		if (finished) {

			TextPaint paint = getPaint();
			Rect bounds = new Rect();
			String song_name = getText().toString();
			paint.getTextBounds(song_name, 0, song_name.length(), bounds);

			int scrollWidth = -1;
			// Example: with a view 300 wide and text 500 wide, 500 > 290, so scrollWidth is 800
			// and xOffset is 800 - (300 - 300) = 800, and the pass lasts the full duration.
			if (bounds.width() > getWidth() - 10)
				scrollWidth = bounds.width() + getWidth();

			if (scrollWidth > 0) {
				setGravity(Gravity.LEFT);
				int xOffset = scrollWidth - (getWidth() + scrollX);
				int sDuration = new Double(duration * xOffset * 1.0 / scrollWidth).intValue();
				scroller.startScroll(scrollX, 0, xOffset, 0, sDuration);
				finished = false;
			} else {
				stopScrolling();
			}
		}
	}

	public final void stopScrolling() {

		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		scrollX = 0;
		if (scroller != null && !finished) {
			finished = true;
			scrollX = scroller.getCurrX();
			scroller.abortAnimation();
		}
		finished = true;
	}

	public final void useSlowScroll() {
		// Each full pass then takes 20 seconds instead of 250 ms.
		duration = 20000;
	}

	@Override
	public void computeScroll() {

		super.computeScroll();

		// This loops the scroll, and the finished flag set by stopScrolling ends the loop.
		if (scroller != null && scroller.isFinished() && !finished) {
			startScrolling();
		}
	}
}
