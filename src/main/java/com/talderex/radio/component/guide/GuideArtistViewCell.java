/*
 * Shows one artist as a round picture, a name, a chosen-mark image and an unlike button, built
 * from an inflated layout. The setIconAndTitle variants load the picture from a URL, a Bitmap or a
 * resource, then fill the name through setTitle, which also turns on the unlike button. Selection
 * only swaps the chosen-mark image. setCancelButtonState switches the cell between an active
 * unlike button and an empty placeholder. A tap on the unlike button reports the position last
 * given to setPosition.
 */
package com.talderex.radio.component.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.MiscUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class GuideArtistViewCell extends LinearLayout
{
	private CircleImageView ivArtist;
	private ImageView ivIndicator;
	private TextView tvUnlike, tvArtist;
	private Context context;
	/**
	 * Reported by the unlike button; it stays 0 until setPosition is called.
	 */
	private int position;
	public static final int CANCEL_BUTTON_STATE_CANCEL = 0;
	public static final int CANCEL_BUTTON_STATE_NO_DATA = 1;
	private OnUnlikeClickListener onUnlikeClickListener;

	public GuideArtistViewCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		iniComponent(context);
	}

	public GuideArtistViewCell(Context context)
	{
		super(context);
		iniComponent(context);
	}

	public GuideArtistViewCell(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		iniComponent(context);
	}

	private void iniComponent(Context context)
	{
		this.context = context;
		// The context must be an Activity, because its inflater is reached by a cast.
		LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.layout_guide_artist_view_cell, null, false);

		ivArtist = (CircleImageView) view.findViewById(R.id.ivArtist);
		ivIndicator = (ImageView) view.findViewById(R.id.ivIndicator);
		tvArtist = (TextView) view.findViewById(R.id.tvArtist);
		tvUnlike = (TextView) view.findViewById(R.id.tvUnlike);
		tvUnlike.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onUnlikeClickListener != null)
				{
					onUnlikeClickListener.onUnlike(position);
				}
			}
		});

		setOrientation(VERTICAL);
		addView(view);
	}

	public void setPosition(int pos)
	{
		position = pos;
	}

	public interface OnUnlikeClickListener
	{
		void onUnlike(int position);
	}

	public Bitmap getArtistIconDrawable()
	{
		return ImageUtils.getBitmapFromView(ivArtist);
	}

	public void setIconAndTitle(String icon, String title)
	{
		// An empty URL leaves the current picture in place, and only the title is updated.
		if (!TextUtils.isEmpty(icon))
		{
			ImageUtils.displayCircleImage(context, icon, ivArtist, R.drawable.ic_guide_default_artist);
		}
		setTitle(title);
	}

	public void setIconAndTitle(Bitmap icon, String downloadIconUrl, String title)
	{
		// A Bitmap takes precedence over the URL, and the default artist picture is used when both
		// are missing.
		if (icon != null)
		{
			ivArtist.setImageBitmap(icon);
		} else if (!TextUtils.isEmpty(downloadIconUrl))
		{
			setIconAndTitle(downloadIconUrl, title);
		} else
		{
			ivArtist.setImageResource(R.drawable.ic_guide_default_artist);
		}
		setTitle(title);
	}

	public void setIconAndTitle(int iconResId, String title)
	{
		ImageUtils.displayImage(context, iconResId, ivArtist, R.drawable.ic_guide_default_artist, null);
		setTitle(title);
	}

	private void setTitle(String title)
	{
		// An empty title changes nothing, so the button label and enabled state stay as they were.
		// A non-empty title clears the name background and enables the unlike button.
		if (!TextUtils.isEmpty(title))
		{
			ImageUtils.setCompactableBackground(tvArtist, null);
			tvArtist.setText(title);
			tvUnlike.setText("取消喜欢");
			tvUnlike.setEnabled(true);
		}
	}

	public void setArtistSelected(boolean hearted)
	{
		// The one flag drives both the mark image and the enabled state, so an unselected cell is
		// disabled here.
		setSelected(hearted);
		setEnabled(hearted);
	}

	public void setIconWidthAndHeight(int dp)
	{
		// Changes the existing layout params in place, so the new size shows at the next layout
		// pass.
		ivArtist.getLayoutParams().height = MiscUtils.changeDpToPixel(dp);
		ivArtist.getLayoutParams().width = MiscUtils.changeDpToPixel(dp);
	}

	public void setTitleTextSize(int dp)
	{
		// TextView.setTextSize reads this number in sp units.
		tvArtist.setTextSize(dp);
	}

	public void setIndicatorVisibility(int visibility)
	{
		ivIndicator.setVisibility(visibility);
	}

	public void setCancelButtonVisibility(int visibility)
	{
		tvUnlike.setVisibility(visibility);
	}

	public void setCancelButtonState(int state)
	{
		// Any state other than the two constants leaves the cell unchanged.
		switch (state)
		{
			case CANCEL_BUTTON_STATE_CANCEL:
				tvUnlike.setText("取消喜欢");
				tvUnlike.setEnabled(true);
				tvUnlike.setBackgroundResource(R.drawable.ic_guide_cancel);
				break;

			case CANCEL_BUTTON_STATE_NO_DATA:
				ivArtist.setImageResource(R.drawable.ic_guide_default_artist);
				tvArtist.setText("");
				tvArtist.setBackgroundResource(R.drawable.bg_guide_artist_name);
				tvUnlike.setText("");
				tvUnlike.setEnabled(false);
				tvUnlike.setBackgroundResource(R.drawable.bg_guide_artist_cancel);
				break;
		}

	}

	@Override
	public void setSelected(boolean selected)
	{
		// Does not call the super method, so the view's own selected state is never set; only the
		// mark image changes.
		ivIndicator.setImageResource(selected ? R.drawable.ic_guide_choose_sel : R.drawable.ic_guide_choose_nor);
	}

	public void setScale(float scale)
	{
		setScaleX(scale);
		setScaleY(scale);
	}

	public void setOnUnlikeClickListener(OnUnlikeClickListener onUnlikeClickListener)
	{
		this.onUnlikeClickListener = onUnlikeClickListener;
	}

}
