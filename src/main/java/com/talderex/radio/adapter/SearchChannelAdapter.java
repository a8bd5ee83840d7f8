/*
 * Shows search results as rows holding the channel name followed by a frequency unit string and a
 * cover image loaded asynchronously through Universal Image Loader. setChannelList either replaces
 * the held list or appends another page to it, and clear empties it in place and redraws. getView
 * binds rows through a cached ViewHolder and tags each cover ImageView with its URL so a late
 * image result does not land on a recycled row.
 */
package com.talderex.radio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.fm.model.Channels;
import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class SearchChannelAdapter extends BaseAdapter {

    static class ViewHolder {
        ImageView channelCoverImg;
        TextView channelName;
    }

    private ArrayList<Channels.Channel> mChannelList;
    private Context mContext;
    private FmApp mFmApp;

    public SearchChannelAdapter(Context context) {
        mContext = context;
        mFmApp = FmApp.getInstance();
    }

    public ArrayList<Channels.Channel> getChannelList(){
        return mChannelList;
    }

    /**
     * Replaces the list when either side is null or empty; otherwise appends only when the first
     * ids differ. With [5, 7] held, [9, 11] gives [5, 7, 9, 11], while [5, 8] is dropped as the
     * same page. No notifyDataSetChanged is called here.
     */
    public void setChannelList(ArrayList<Channels.Channel> channelList) {
        if(mChannelList == null || mChannelList.size() <= 0 ||
                channelList == null || channelList.size() <= 0 ){
            mChannelList = channelList;
        }else{
            if(mChannelList.get(0).id != channelList.get(0).id){
                // Appends into the held list object, which may be a list an earlier caller passed
                // in.
                mChannelList.addAll(channelList);
            }
        }
    }

    @Override
    public int getCount() {
        // A null list means zero rows, so getView is not asked for rows before a list is set.
        return mChannelList == null ? 0 : mChannelList.size();
    }

    @Override
    public Object getItem(int i) {
        // A missing list or a position past the end gives null.
        if (mChannelList != null && i < mChannelList.size()) {
            return mChannelList.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.act_channel_search_item, null);
            viewHolder.channelCoverImg = (ImageView) view.findViewById(R.id.channel_cover_img);
            viewHolder.channelName = (TextView) view.findViewById(R.id.channel_name_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (i < mChannelList.size()) {
            Channels.Channel channel = mChannelList.get(i);
            if (channel != null) {
                String mhz = mContext.getString(R.string.MHz);
                // The channel name, one space, then the R.string.MHz text.
                viewHolder.channelName.setText(String.format("%1$s %2$s", channel.name, mhz));

                final ViewHolder holder = viewHolder;
                // The cover URL goes through replaceImgUrl before loading. The image is cleared on
                // bind; only a completed load for the row's current URL sets it, and start, failure
                // and cancellation are ignored.
                final String coverUrl = mFmApp.getWoFMManager().replaceImgUrl(channel.cover, mContext);
                // Cleared first so a recycled row never shows the previous channel's cover while
                // the new one loads.
                holder.channelCoverImg.setImageBitmap(null);
                holder.channelCoverImg.setTag(coverUrl);
                ImageLoader.getInstance().loadImage(coverUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Compared by reference with the exact String object stored at bind time,
                        // so once the row is rebound with a different object, this older result is
                        // discarded.
                        if (holder.channelCoverImg.getTag() == coverUrl) {
                            holder.channelCoverImg.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        }
        return view;
    }

    /**
     * Empties in place the same list object that getChannelList returns and setChannelList last
     * stored, then redraws; with no list set it does nothing.
     */
    public void clear() {
        if(mChannelList != null) {
            mChannelList.clear();
            notifyDataSetChanged();
        }
    }

}
