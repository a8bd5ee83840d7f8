/*
 * Header row of a channel list that shows whether its channel is the one now playing. setData only
 * stores the channel; the visible state changes only when updatePlayState is called with the
 * current channel id. That call picks between a playing GIF with padding plus the open logo, and a
 * static play icon without padding plus the closed logo.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.utils.ServiceUtils;

import pl.droidsonroids.gif.GifImageView;

public class ListHeadView extends BaseView<Channels.Channel> {

    private RelativeLayout rvContainer;
    private TextView tvTitle;
    private TextView tvType;
    private ImageView ivHeadLogo;
    private GifImageView ivPlayStatus;
    private int gifPadding;
    private Channels.Channel channel;

    public ListHeadView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View rootView) {
        // getDimension returns pixels as a float and the cast truncates, e.g. 12.75 becomes 12.
        gifPadding = (int) mContext.getResources().getDimension(R.dimen.padding_playing_gif);
        rvContainer = rootView.findViewById(R.id.rl_container);
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvType = rootView.findViewById(R.id.tv_type);
        ivHeadLogo = rootView.findViewById(R.id.iv_head_logo);
        ivPlayStatus = rootView.findViewById(R.id.iv_head_status);
    }

    @Override
    public void loading() {

    }

    @Override
    public void setData(Channels.Channel channel) {
        // No view is updated here; the caller must follow with updatePlayState to refresh the
        // icons.
        this.channel = channel;
    }

    public void updatePlayState(int currentChannelId) {
        // Before setData there is no channel id to compare, so the icons stay as they are.
        if (channel == null) {
            return;
        }
        // A matching id is not enough, because playback must also be active; e.g. the current
        // channel while paused shows the same idle icons as any other channel.
        if (currentChannelId == channel.id) {
            if (ServiceUtils.isPlaying()) {
                ivPlayStatus.setImageResource(R.drawable.ic_list_playing);
                // Padding is applied only to the playing image and reset to 0 in both other
                // branches, so it does not carry over when the state changes.
                ivPlayStatus.setPadding(gifPadding, gifPadding, gifPadding, gifPadding);
                ivHeadLogo.setImageResource(R.drawable.iv_my_channel_open);
            } else {
                ivPlayStatus.setImageResource(R.drawable.ic_channel_sort_play);
                ivPlayStatus.setPadding(0, 0, 0, 0);
                ivHeadLogo.setImageResource(R.drawable.iv_my_channel_close);
            }
        } else {
            ivPlayStatus.setImageResource(R.drawable.ic_channel_sort_play);
            ivPlayStatus.setPadding(0, 0, 0, 0);
            ivHeadLogo.setImageResource(R.drawable.iv_my_channel_close);
        }
    }

    @Override
    public void showNoData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.view_list_head;
    }

    @Override
    public ViewGroup getViewGroup() {
        return null;
    }
}
