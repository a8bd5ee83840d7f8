/*
 * Shows songs as cover images in a RecyclerView with one square cell per song, and reports item
 * clicks to an optional listener. setSongList copies the given list, drops nulls and refreshes the
 * whole view, and setNoData empties it the same way. Each bind loads the cover from the song's
 * picture URL or falls back to a default drawable. It also shows the logo view only when the util
 * check on the song returns true.
 */
package com.talderex.radio.view.playervp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.L;
import com.talderex.radio.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaySongsAdapter extends RecyclerView.Adapter<PlaySongsAdapter.ViewHolder> {
	
	private List<Songs.Song> songList;
	private Context context;
	private String TAG = getClass().getName();
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public PlaySongsAdapter(Context context) {
		this.context = context;
		songList = new ArrayList<>();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (getItemCount() == 0){
			return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover, parent, false));
		} else {
			return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cover, parent, false));
		}
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		Songs.Song song = songList.get(position);
		if (song != null) {
			String url = songList.get(position).picture;
			// An empty or null URL sets the default cover explicitly, so a recycled holder does
			// not keep the previous song's image.
			if (!TextUtils.isEmpty(url)) {
                ImageUtils.displayImage(context, url, holder.cover, R.drawable.layer_cover_default);
			} else {
				holder.cover.setImageResource(R.drawable.layer_cover_default);
				L.e(TAG, "onBindViewHolder image url is Empty!");
			}
		}

		boolean isQQMusic = QQMusicUtil.isQQMusic(song);
		holder.ivQQMusicLogo.setVisibility(isQQMusic ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getItemCount() {
		return songList.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		private ImageView cover;
		private FrameLayout flContainer;
		/**
		 * The cell is a square of screen width minus the margin on both sides. The int cast binds
		 * before the multiply, so a 40.5px margin on a 1080px screen gives 1080 - 40*2 = 1000.
		 */
		private int imageWidth = MiscUtils.getScreenWidth() - (int)context.getResources().getDimension(R.dimen.player_image_margin) * 2;
		private int imageHeight = imageWidth;
		private ImageView ivQQMusicLogo;

		ViewHolder(View itemView) {
			super(itemView);
			flContainer = itemView.findViewById(R.id.flContainer);
			// Field initializers have already run here, so the container gets its size before the
			// view is laid out.
			flContainer.getLayoutParams().width = imageWidth;
			flContainer.getLayoutParams().height = imageHeight;
			cover = itemView.findViewById(R.id.iv_cover);
			ivQQMusicLogo = itemView.findViewById(R.id.ivQQMusicLogo);
			itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the item was
                        // removed before the click is handled.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
		}
	}

	public void setNoData() {
		songList.clear();
		notifyDataSetChanged();
	}

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

	public void setSongList(List<Songs.Song> songList) {
		this.songList.clear();
		this.songList.addAll(songList);
		// removeAll with a singleton of null drops every null entry, so [A, null, B] becomes [A,
		// B].
		this.songList.removeAll(Collections.singleton(null));
		notifyDataSetChanged();
	}

	public void setSong(Songs.Song song) {
		songList.add(song);
	}
}
