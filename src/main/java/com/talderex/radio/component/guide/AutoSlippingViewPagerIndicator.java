/*
 * Shows a row of dots marking the current page. setIndicatorCount rebuilds the row with one
 * equally weighted dot per page. setCurrentPageIndicator then paints the dot at the given index
 * with the selected drawable and every other dot with the normal one. The count must be set first,
 * because the starting value of -1 makes setCurrentPageIndicator throw.
 */
package com.talderex.radio.component.guide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.talderex.radio.R;

public class AutoSlippingViewPagerIndicator extends LinearLayout
{

	/**
	 * -1 means no count has been set yet; 0 is an accepted count that leaves the row empty.
	 */
	private int indicatorsCount = -1; // 指示器数量
	private Drawable indicatorNor;
	private Drawable indicatorSel;
	private Context mContext;

	public AutoSlippingViewPagerIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public AutoSlippingViewPagerIndicator(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		mContext = context;
		setOrientation(LinearLayout.HORIZONTAL);
		indicatorNor = ContextCompat.getDrawable(mContext, R.drawable.ic_dot_gray);
		indicatorSel = ContextCompat.getDrawable(mContext, R.drawable.ic_dot_green);
	}

	public void setIndicatorCount(int count)
	{
		if (count < 0)
		{
			throw new IllegalArgumentException("the argument count can not less than 0");
		}
		indicatorsCount = count;
		iniIndicators(indicatorsCount);
	}

	public int getIndicatorCount()
	{
		return indicatorsCount;
	}

	/**
	 * Old dots are removed first, so a second setIndicatorCount never stacks rows. New dots show
	 * the gray resource, not indicatorNor, until the first refresh.
	 */
	private void iniIndicators(int count)
	{
		if (getChildCount() > 0)
		{
			removeAllViews();
		}

		for (int i = 0; i < count; i++)
		{
			ImageView imageView = new ImageView(mContext);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			imageView.setLayoutParams(params);
			imageView.setImageResource(R.drawable.ic_dot_gray);
			addView(imageView);
		}
	}

	public void setCurrentPageIndicator(int index)
	{
		if (indicatorsCount == -1)
		{
			throw new IllegalStateException("you must call setIndicatorCount() method first");
		}

		// Valid indexes run from 0 to count - 1. With 4 dots allCount is 3, so index 3 passes and
		// 4 throws; with 0 dots every index throws.
		int allCount = indicatorsCount - 1;

		if (index < 0 || index > allCount)
		{
			throw new IllegalArgumentException("the argument index was out of bound,the index value must more than 0 and less than allCount value");
		}
		refreshIndicator(index);
	}

	private void refreshIndicator(int index)
	{
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			ImageView imgView = (ImageView) getChildAt(i);

			if (i == index)
			{
				imgView.setImageDrawable(indicatorSel);
			} else
			{
				imgView.setImageDrawable(indicatorNor);
			}
		}
	}

	/**
	 * Only swaps the stored drawables; dots already on screen keep their image until the next
	 * setCurrentPageIndicator.
	 */
	public void setIndicatorIcon(int resIdNor, int resIdSel)
	{
		indicatorNor = ContextCompat.getDrawable(mContext, resIdNor);
		indicatorSel = ContextCompat.getDrawable(mContext, resIdSel);
	}

	protected void setIndicatorIcon(Drawable iconNor, Drawable iconSel)
	{
		indicatorNor = iconNor;
		indicatorSel = iconSel;
	}

	public void setIndicatorPaddings(int paddingDp)
	{
		// Touches only dots that already exist, so it must follow setIndicatorCount; dots built by
		// a later count get no padding.
		int allChildCount = getChildCount();
		for (int i = 0; i < allChildCount; i++)
		{
			View view = getChildAt(i);
			view.setPadding(paddingDp, 0, paddingDp, 0);
		}
	}

}
