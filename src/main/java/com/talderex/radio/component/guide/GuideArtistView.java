/*
 * Lays out six artist cells from an inflated layout and fills them from a list of artist items.
 * updateArtists hides all six cells, then shows and fills one cell per item in list order. It
 * marks a cell as chosen when GuideArtistManager already holds that artist's id. A click on a cell
 * becomes a position from 0 to 5 and goes to the registered OnArtistClickListener. The list is
 * kept by reference, so getArtist and replaceArtist read and change it, and replaceArtist redraws
 * every cell afterward.
 */
package com.talderex.radio.component.guide;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.search.artist.Items;
import com.talderex.radio.ui.fragment.guide.GuideArtistManager;

import java.util.ArrayList;
import java.util.List;

public class GuideArtistView extends LinearLayout implements View.OnClickListener
{

	private List<GuideArtistViewCell> guideArtistViewCells;
	private GuideArtistViewCell guideArtistViewCell0;
	private GuideArtistViewCell guideArtistViewCell1;
	private GuideArtistViewCell guideArtistViewCell2;
	private GuideArtistViewCell guideArtistViewCell3;
	private GuideArtistViewCell guideArtistViewCell4;
	private GuideArtistViewCell guideArtistViewCell5;

	private OnArtistClickListener onArtistClickListener;
	private GuideArtistManager guideArtistManager;
	private List<Items> artists;

	public GuideArtistView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		iniComponent(context);
	}

	public GuideArtistView(Context context)
	{
		super(context);
		iniComponent(context);
	}

	public GuideArtistView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		iniComponent(context);
	}

	private void iniComponent(Context context)
	{
		// The context must be an Activity, since its inflater is reached by a cast; any other
		// context fails with ClassCastException.
		LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.layout_guide_artist_view, null, false);
		guideArtistViewCell0 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView0);
		guideArtistViewCell1 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView1);
		guideArtistViewCell2 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView2);
		guideArtistViewCell3 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView3);
		guideArtistViewCell4 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView4);
		guideArtistViewCell5 = (GuideArtistViewCell) view.findViewById(R.id.guideArtistView5);

		// List order follows the ids 0 to 5, so getGuideArtistViewByPosition and onClick agree on
		// which cell a position means.
		guideArtistViewCells = new ArrayList<>();
		guideArtistViewCells.add(guideArtistViewCell0);
		guideArtistViewCells.add(guideArtistViewCell1);
		guideArtistViewCells.add(guideArtistViewCell2);
		guideArtistViewCells.add(guideArtistViewCell3);
		guideArtistViewCells.add(guideArtistViewCell4);
		guideArtistViewCells.add(guideArtistViewCell5);

		guideArtistViewCell0.setIconWidthAndHeight(70);
		guideArtistViewCell1.setIconWidthAndHeight(70);
		guideArtistViewCell2.setIconWidthAndHeight(70);
		guideArtistViewCell3.setIconWidthAndHeight(70);
		guideArtistViewCell4.setIconWidthAndHeight(70);
		guideArtistViewCell5.setIconWidthAndHeight(70);

		guideArtistViewCell0.setOnClickListener(this);
		guideArtistViewCell1.setOnClickListener(this);
		guideArtistViewCell2.setOnClickListener(this);
		guideArtistViewCell3.setOnClickListener(this);
		guideArtistViewCell4.setOnClickListener(this);
		guideArtistViewCell5.setOnClickListener(this);

		// Cells start hidden so that only slots filled by updateArtists ever appear.
		setGuideArtistViewCellInvisible();
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(view);
		guideArtistManager = GuideArtistManager.getInstance();
	}

	/**
	 * Sets all six cells at once, overriding the per-cell enabled state that updateArtists derived
	 * from the selection.
	 */
	public void setEnable(boolean enable)
	{
		guideArtistViewCell0.setEnabled(enable);
		guideArtistViewCell1.setEnabled(enable);
		guideArtistViewCell2.setEnabled(enable);
		guideArtistViewCell3.setEnabled(enable);
		guideArtistViewCell4.setEnabled(enable);
		guideArtistViewCell5.setEnabled(enable);
	}

	private void setGuideArtistViewCellInvisible()
	{
		guideArtistViewCell0.setVisibility(INVISIBLE);
		guideArtistViewCell1.setVisibility(INVISIBLE);
		guideArtistViewCell2.setVisibility(INVISIBLE);
		guideArtistViewCell3.setVisibility(INVISIBLE);
		guideArtistViewCell4.setVisibility(INVISIBLE);
		guideArtistViewCell5.setVisibility(INVISIBLE);
	}

	public GuideArtistViewCell getGuideArtistViewByPosition(int position)
	{
		// Returns null for any position outside 0 to 5.
		if (position >= 0 && position <= guideArtistViewCells.size() - 1)
		{
			return guideArtistViewCells.get(position);
		} else
		{
			return null;
		}
	}

	@Override
	public void onClick(View v)
	{
		if (onArtistClickListener != null)
		{
			// The position comes from the clicked view's id, not its index in the list. Clicks
			// from views with other ids are ignored, and with no listener set every click is
			// dropped.
			int id = v.getId();
			switch (id)
			{
				case R.id.guideArtistView0:
					onArtistClickListener.onClick(0);
					break;

				case R.id.guideArtistView1:
					onArtistClickListener.onClick(1);
					break;

				case R.id.guideArtistView2:
					onArtistClickListener.onClick(2);
					break;

				case R.id.guideArtistView3:
					onArtistClickListener.onClick(3);
					break;

				case R.id.guideArtistView4:
					onArtistClickListener.onClick(4);
					break;

				case R.id.guideArtistView5:
					onArtistClickListener.onClick(5);
					break;
				default:
					break;
			}
		}
	}

	public interface OnArtistClickListener
	{
		void onClick(int position);
	}

	public Items getArtist(int position)
	{
		// Null when no list has been set yet or when the position falls outside it.
		if (artists == null || position < 0 || position >= artists.size())
		{
			return null;
		}

		return artists.get(position);
	}

	public void replaceArtist(int position, Items artist)
	{
		if (artists == null || artists.isEmpty() || position < 0 || position >= artists.size())
		{
			return;
		}
		// Writes into the stored list, which is the same object the caller gave to updateArtists,
		// so the caller sees the change too.
		artists.set(position, artist);
		updateArtists(artists);
	}

	public void updateArtists(List<Items> artists)
	{
		// A null or empty list is ignored, leaving the previous artists and cells as they were.
		if (artists == null || artists.isEmpty())
		{
			return;
		}
		setGuideArtistViewCellInvisible();
		this.artists = artists;

		int length = artists.size();
		for (int i = 0; i < length; i++)
		{
			Items artist = artists.get(i);
			String artistId = artist.getId();
			String artistIcon = artist.getAvatar();
			String artistName = artist.getName();
			boolean isSelected = guideArtistManager.isExist(artistId);

			switch (i)
			{
				case 0:
					guideArtistViewCell0.setVisibility(VISIBLE);
					guideArtistViewCell0.setIconAndTitle(artistIcon, artistName);
					guideArtistViewCell0.setArtistSelected(isSelected);
					// setArtistSelected has just enabled the cell if the artist is selected, and
					// this later call reverses that. A selected artist ends up disabled, and only
					// unselected ones stay clickable.
					guideArtistViewCell0.setEnabled(!isSelected);
					break;

				case 1:
					guideArtistViewCell1.setVisibility(VISIBLE);
					guideArtistViewCell1.setIconAndTitle(artistIcon, artistName);
					guideArtistViewCell1.setArtistSelected(isSelected);
					guideArtistViewCell1.setEnabled(!isSelected);
					break;

				case 2:
					guideArtistViewCell2.setVisibility(VISIBLE);
					guideArtistViewCell2.setIconAndTitle(artistIcon, artistName);
					guideArtistViewCell2.setArtistSelected(isSelected);
					guideArtistViewCell2.setEnabled(!isSelected);
					break;

				case 3:
					guideArtistViewCell3.setVisibility(VISIBLE);
					guideArtistViewCell3.setIconAndTitle(artistIcon, artistName);
					guideArtistViewCell3.setArtistSelected(isSelected);
					guideArtistViewCell3.setEnabled(!isSelected);
					break;

				case 4:
					guideArtistViewCell4.setVisibility(VISIBLE);
					guideArtistViewCell4.setIconAndTitle(artistIcon, artistName);
					guideArtistViewCell4.setArtistSelected(isSelected);
					guideArtistViewCell4.setEnabled(!isSelected);
					break;

				case 5:
					guideArtistViewCell5.setVisibility(VISIBLE);
					guideArtistViewCell5.setIconAndTitle(artistIcon, artistName);
					guideArtistViewCell5.setArtistSelected(isSelected);
					guideArtistViewCell5.setEnabled(!isSelected);
					break;
				// Items past the sixth are still stored and readable through getArtist but get no
				// cell. With 8 items, indexes 6 and 7 are never shown.
				default:
					break;
			}
		}
	}

	public void setOnArtistClickListener(OnArtistClickListener onArtistClickListener)
	{
		this.onArtistClickListener = onArtistClickListener;
	}
}
