/*
 * Adapts a list of SimpleProgrammes groups to a flat sticky-header list, where each programme is
 * one row and each group supplies one header. Every index method walks the groups and sums the
 * sizes of their programmes to turn a flat position into a group and an offset, so positions run
 * across group boundaries. Rows use one of two layouts chosen by programme type. The row at
 * checkedItem shows a playback indicator that animates while ServiceUtils reports playing. The
 * setters for the checked row and the online state redraw only when the value actually changes.
 */
package com.talderex.radio.ui.fragment.main.songlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.component.datepicture.DatePictureFactory;
import com.talderex.radio.ui.ArrayAdapterCompact;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ServiceUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

@Deprecated
public class DiscoverProgrammeFragmentAdapter extends ArrayAdapterCompact<SimpleProgrammes>
		implements StickyListHeadersAdapter {

	private final LayoutInflater layoutInflater;

	/**
	 * These holders live in fields and are overwritten on every getView call, so they are valid
	 * only within that call.
	 */
	private ViewHolder viewHolder = null;
	private ViewHolderUserDaily viewHolderUserDaily = null;
	/**
	 * Created lazily by getDataBitmap and then reused for every user-daily row.
	 */
	private Bitmap bitmapDate;
	private boolean isOnline;

	public DiscoverProgrammeFragmentAdapter(Context mContext) {
		super(mContext);
		this.context = mContext;
		this.layoutInflater = LayoutInflater.from(context);
		// -1 means no row is checked, since no position can equal it.
		checkedItem = -1;
		isOnline = true;
	}

	private Context context;
	private int checkedItem;

	private Bitmap getDataBitmap(Context context) {
		if (bitmapDate == null) {
			bitmapDate = DatePictureFactory.getImage(context, 0.8f);
		}
		return bitmapDate;
	}

	public void setCheckedItem(int index) {
		if (this.checkedItem != index) {
			this.checkedItem = index;
			notifyDataSetChanged();
		}
	}
	
	public void setIsOnline(boolean isOnline) {
		if (this.isOnline != isOnline) {
			this.isOnline = isOnline;
			notifyDataSetChanged();
		}
	}

	public int getCheckedItem() {
		return checkedItem;
	}

	/**
	 * Maps a flat index to a programme by subtracting each group's size in turn. With groups of 3
	 * and 2, index 4 passes the first group (offset 3) and returns the second group's programme at
	 * index 1. An index past the end gives null.
	 */
	public SimpleProgramme getSimpleProgramme(int index) {
		List<SimpleProgrammes> all = getAllItems();
		int offset = 0;
		for (SimpleProgrammes m : all) {
			int groupSize = m.programmes.size();
			if (index < offset + groupSize) {
				return m.programmes.get(index - offset);
			} else {
				offset += groupSize;
			}
		}
		return null;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// When the position maps to no programme, convertView is returned exactly as it was passed
		// in.
		SimpleProgramme simpleProgramme = getSimpleProgramme(position);
		if (null != simpleProgramme) {
			int type = getItemViewType(position);
			// Because getViewTypeCount returns 2, the list recycles convertView only among rows of
			// the same view type, so the cast of the tag matches the inflated layout.
			if (type == 1) {
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = layoutInflater.inflate(
							R.layout.programme_item, null);
					viewHolder.cover = (ImageView) convertView.findViewById(R.id.ivSongListCover);
					viewHolder.title = (TextView) convertView.findViewById(android.R.id.text1);
					viewHolder.tvOrder = (TextView) convertView.findViewById(R.id.tv_order);
					viewHolder.collectedCount = (TextView) convertView.findViewById(android.R.id.text2);
					viewHolder.indicator = (ImageView) convertView.findViewById(R.id.img_player_indicator);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
			} else if (type == 0) {
				if (convertView == null) {
					viewHolderUserDaily = new ViewHolderUserDaily();
					convertView = layoutInflater.inflate(R.layout.programme_info_header_for_songlist, null);
					viewHolderUserDaily.cover = (ImageView) convertView.findViewById(R.id.ivSongListCover);
					viewHolderUserDaily.title = (TextView) convertView.findViewById(android.R.id.text1);
					viewHolderUserDaily.collectedCount = (TextView) convertView.findViewById(android.R.id.text2);
					viewHolderUserDaily.tvOrder = (TextView) convertView.findViewById(R.id.tv_order);
					viewHolderUserDaily.indicator = (ImageView) convertView.findViewById(R.id.img_player_indicator);
					viewHolderUserDaily.ivDate = (ImageView) convertView.findViewById(R.id.ivDate);
					convertView.setTag(viewHolderUserDaily);
				} else {
					viewHolderUserDaily = (ViewHolderUserDaily) convertView.getTag();
				}
			}

			boolean isEnabled = isEnabled(position);
			if(type == 0) {
				viewHolderUserDaily.cover.setImageResource(R.drawable.bg_user_daily);
				viewHolderUserDaily.title.setText(simpleProgramme.title);
				viewHolderUserDaily.title.setEnabled(isEnabled);
				viewHolderUserDaily.collectedCount.setText(simpleProgramme.description);
				viewHolderUserDaily.collectedCount.setEnabled(isEnabled);

				if (null != viewHolderUserDaily.ivDate) {
					viewHolderUserDaily.ivDate.setImageBitmap(getDataBitmap(context));
				} else {
					LogUtils.d("-------------", "type:" + "NULL");
				}
				updateCheckedItem(position, viewHolderUserDaily);
			} else if (type == 1) {
				// Song-list rows load their cover from simpleProgramme.cover through ImageUtils
				// and show the collected count through a formatted string resource. User-daily
				// rows instead use a fixed drawable plus the cached date bitmap.
				ImageUtils.displayImage(simpleProgramme.cover, viewHolder.cover, true, false);
				viewHolder.title.setText(simpleProgramme.title);
				viewHolder.title.setEnabled(isEnabled);
				viewHolder.collectedCount.setText(getContext().getString(R.string.programme_list_collected_count, simpleProgramme.collectedCount));
				viewHolder.collectedCount.setEnabled(isEnabled);

				updateCheckedItem(position, viewHolder);
			}
		}

		return convertView;
	}

	/**
	 * The indicator drawable must be an AnimationDrawable, because it is cast on both branches.
	 * The checked row hides its order number and animates only while playing. Other rows stop the
	 * animation and show their flat position as the order text, so the first row reads 0.
	 */
	private void updateCheckedItem(int position, ViewHolder viewHolder) {
		if (position == checkedItem) {
			AnimationDrawable animation = (AnimationDrawable) viewHolder.indicator
					.getDrawable();
			viewHolder.indicator.setVisibility(View.VISIBLE);
			viewHolder.tvOrder.setVisibility(View.GONE);
			if (ServiceUtils.isPlaying()) {
				animation.start();
			} else {
				animation.stop();
			}
		} else {
			AnimationDrawable animation = (AnimationDrawable) viewHolder.indicator
					.getDrawable();
			animation.stop();
			viewHolder.indicator.setVisibility(View.GONE);
			viewHolder.tvOrder.setText(position + "");
			viewHolder.tvOrder.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// Programme type 0 (song list) uses view type 1, programme type 1 (user daily) uses view type 0
	@Override
	public int getItemViewType(int position) {
		// The position is reduced by each group's size until it falls inside a group. A position
		// past every group yields view type 1.
		List<SimpleProgrammes> all = getAllItems();
		for (SimpleProgrammes m : all) {
			int groupSize = m.programmes.size();
			if (position < groupSize) {
				int type = m.programmes.get(position).type;
				if (type == 0) {
					return 1;
				} else if (type == 1) {
					return 0;
				}
			}
			position -= groupSize;
		}
		return 1;
	}

	class ViewHolder {
		public ImageView cover;
		public TextView title;
		public TextView collectedCount;
		public ImageView indicator;
		public TextView tvOrder;
	}
	
	class ViewHolderUserDaily extends ViewHolder {
		private ImageView ivDate;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		LinearLayout headerView;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_header_item, parent, false);
			headerView = (LinearLayout) convertView.findViewById(R.id.llHeader);
			convertView.setTag(headerView);
		} else {
			headerView = (LinearLayout) convertView.getTag();
		}
		if (headerView != null) {
			int headerId = (int) getHeaderId(position);
			// The header id is the group index, so the title comes from that group's groupName. A
			// null or empty name hides the title and both divider lines.
			String group = getAllItems().get(headerId).groupName;
			if (group != null && !group.isEmpty()) {
				TextView title = (TextView) headerView.findViewById(android.R.id.text1);
				title.setText(group);
				headerView.findViewById(android.R.id.text1).setVisibility(View.VISIBLE);
				headerView.findViewById(R.id.topLine).setVisibility(View.VISIBLE);
				headerView.findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);
			} else {
				headerView.findViewById(android.R.id.text1).setVisibility(View.GONE);
				headerView.findViewById(R.id.topLine).setVisibility(View.GONE);
				headerView.findViewById(R.id.bottomLine).setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	
	public void setHeaderViewBackground(View convertView, int bgRes) {
		convertView.setBackgroundResource(bgRes);
	}

	/**
	 * Returns the whole group that contains the flat index, not the single programme, or null when
	 * the index is past the end.
	 */
	@Override
	public SimpleProgrammes getItem(int index) {
		List<SimpleProgrammes> all = getAllItems();
		int offset = 0;
		for (SimpleProgrammes m : all) {
			offset += m.programmes.size();
			if (index < offset) {
				return m;
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		List<SimpleProgrammes> all = getAllItems();
		int count = 0;
		for (SimpleProgrammes m : all) {
			count += m.programmes.size();
		}
		return count;
	}
	
	@Override
	public long getHeaderId(int index) {
		List<SimpleProgrammes> all = getAllItems();
		int offset = 0;
		for (int i = 0; i < all.size(); i++) {
			offset += all.get(i).programmes.size();
			if (index < offset) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Returns the groupId of the position's group, or -1 when the header index lies outside the
	 * group list.
	 */
	public int getGroupId(int index) {
		long header = getHeaderId(index);
		return header < getAllItems().size() ? getAllItems().get((int) header).groupId : -1;
	}

	@Override
	public boolean isEnabled(int arg0) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

}
