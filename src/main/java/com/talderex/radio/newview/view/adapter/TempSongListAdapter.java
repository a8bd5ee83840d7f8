/*
 * Binds a RecyclerView list of songs, each row showing cover, title, artist, liked heart, offline
 * marker, a source logo and a delete button. The row at currentPosition is highlighted with a
 * playing-state GIF. Full binds go through producerItemView. setCurrentPosition instead refreshes
 * every row with the PART_NOTIFY payload, so producePartItemView reruns only updateView for the
 * highlight and GIF. Delete taps go to ItemViewClickListener with the bound position. delSong
 * removes the entry and rebinds the rows after it so their captured positions stay in step.
 */
package com.talderex.radio.newview.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.ServiceUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class TempSongListAdapter extends SmartBaseAdapter<OfflineSong> {
	public int offset;
	private ItemViewClickListener itemViewClickListener;
	/**
	 * Row index drawn as current. It starts at 0, so the first row is highlighted until
	 * setCurrentPosition is called.
	 */
	private int currentPosition;

	public TempSongListAdapter(Context context) {
		super(context);
	}

	@Override
	protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int view_type) {
		View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_temp_song_item, parent, false);
		offset = root.getWidth() / 2;
		return new TempSongViewHolder(root);
	}

	@Override
	protected void producerItemView(final RecyclerView.ViewHolder viewHolder, final int position) {
		TempSongViewHolder tempSongViewHolder = (TempSongViewHolder) viewHolder;
		ImageUtils.displayImage(data.get(position).picture, tempSongViewHolder.ivCover);
		tempSongViewHolder.tvSongTitle.setText(data.get(position).title);

		tempSongViewHolder.tvArtist.setText(data.get(position).artist);

		updateHeartState(tempSongViewHolder, data.get(position).like);

		updateView(position, tempSongViewHolder);

		// Only offline == 1 shows the download marker. Any other value hides it but keeps its
		// space (INVISIBLE, not GONE).
		if (data.get(position).offline == 1) {
			tempSongViewHolder.ivDownloadState.setVisibility(View.VISIBLE);
		} else {
			tempSongViewHolder.ivDownloadState.setVisibility(View.INVISIBLE);
		}
		// The delete handler is attached only if a listener was set before this bind. Rows bound
		// earlier get no handler until they are rebound.
		if (itemViewClickListener == null) {
			return;
		}

		tempSongViewHolder.ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is the index at bind time. It stays valid because delSong rebinds every
				// row from the removed index onward.
				itemViewClickListener.itemViewClickListener(v, position);
			}
		});
	}

	@Override
	protected void producePartItemView(RecyclerView.ViewHolder viewHolder, int position) {
		TempSongViewHolder tempSongViewHolder = (TempSongViewHolder) viewHolder;
		updateView(position, tempSongViewHolder);
	}

	@Override
	public void updatePlayState(int position) {
		// The position argument is ignored and every row gets a partial refresh, since both the
		// old and the new current row need their highlight changed.
		for (int i = 0; i < data.size(); i++) {
			notifyItemChanged(i, PART_NOTIFY);
		}
	}

	private void updateHeartState(TempSongViewHolder tempSongViewHolder, int like) {
		// Any non-zero like value shows the heart. GONE removes it from the layout entirely.
		if (like == 0) {
			tempSongViewHolder.ivRedHeartLogo.setVisibility(View.GONE);
		} else {
			tempSongViewHolder.ivRedHeartLogo.setVisibility(View.VISIBLE);
		}
	}

	private void updateView(int position, TempSongViewHolder tempSongViewHolder) {
		boolean isMusic = QQMusicUtil.isQQMusic(data.get(position));
		tempSongViewHolder.ivQQMusicLogo.setVisibility(isMusic ? View.VISIBLE : View.GONE);

		// Only the row equal to currentPosition gets the dimmed GIF overlay and selected
		// background. Every other row is reset, which matters because holders are reused across
		// rows.
		if (position == currentPosition) {
			tempSongViewHolder.gifState.setVisibility(View.VISIBLE);
			tempSongViewHolder.gifState.setBackgroundColor(context.getResources().getColor(R.color.color_black_30));
			Drawable drawable = tempSongViewHolder.gifState.getDrawable();
			if (!(drawable instanceof GifDrawable)) {
				return;
			}
			// The GIF animates only while the player service reports playback, so a pause freezes
			// the animation on the next partial refresh.
			if (ServiceUtils.isPlaying()) {
				((GifDrawable) drawable).start();
			} else {
				((GifDrawable) drawable).stop();
			}
			tempSongViewHolder.llContainer.setBackgroundResource(R.color.temp_list_item_select);
		} else {
			tempSongViewHolder.gifState.setVisibility(View.GONE);
			tempSongViewHolder.gifState.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			tempSongViewHolder.llContainer.setBackgroundResource(R.color.transparent);
		}
	}

	/**
	 * The new index is stored before notifying, since the partial rebinds compare each position
	 * against it.
	 */
	public void setCurrentPosition(int position) {
		this.currentPosition = position;
		updatePlayState(position);
	}

	public void delSong(int position) {
		data.remove(position);
		notifyItemRemoved(position);
		// Example: with 5 songs, deleting index 1 leaves 4, so rows 1 to 3 are rebound and their
		// delete buttons capture their new indices.
		notifyItemRangeChanged(position, data.size() - position);
	}

	public Songs.Song getItem(int position) {
		return data.get(position);
	}

	class TempSongViewHolder extends RecyclerView.ViewHolder {
		private ImageView ivCover;
		private GifImageView gifState;
		private TextView tvSongTitle;
		private TextView tvArtist;
		private ImageView ivRedHeartLogo;
		private ImageView ivDownloadState;
		private ImageView ivQQMusicLogo;
		private ImageView ivDel;
		private LinearLayout llContainer;

		public TempSongViewHolder(View itemView) {
			super(itemView);
			ivCover = itemView.findViewById(R.id.ivCover);
			gifState = itemView.findViewById(R.id.gif_state);
			tvSongTitle = itemView.findViewById(R.id.tvSongTitle);
			tvArtist = itemView.findViewById(R.id.tvArtist);
			ivRedHeartLogo = itemView.findViewById(R.id.ivRedHeartLogo);
			ivDownloadState = itemView.findViewById(R.id.ivDownloadState);
			ivQQMusicLogo = itemView.findViewById(R.id.ivQQMusicLogo);
			ivDel = itemView.findViewById(R.id.iv_del);
			llContainer = itemView.findViewById(R.id.ll_container);
		}
	}

	public interface ItemViewClickListener {
		void itemViewClickListener(View itemView, int position);
	}

	public void setItemViewClickListener(ItemViewClickListener listener) {
		itemViewClickListener = listener;
	}
}
