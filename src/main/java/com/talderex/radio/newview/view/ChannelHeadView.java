/*
 * Header with two channel cards, one for "my channel" and one for "recommended channel", each with
 * an icon, a description and a shadow frame. setData stores a ChannelGroupEntity. updatePlayState
 * then walks its channel list and sets each card's icon and text color to playing or paused, based
 * on the given channel id and ServiceUtils.isPlaying. Each card's click listener is set
 * separately.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.model.ChannelGroupEntity;
import com.talderex.radio.utils.ServiceUtils;
import com.ytjojo.shadowlayout.ShadowLayout;

public class ChannelHeadView extends BaseView<ChannelGroupEntity> {

    private RelativeLayout rlRecommendChannel;
    private RelativeLayout rlMyChannel;

    private ImageView ivMyChannel;
    private ImageView ivRecommendChannel;
    private TextView tvRecommendChannelDesc;
    private TextView tvMyChannelDesc;
    private ChannelGroupEntity entity;
    private ShadowLayout slRecommendChannel;
    private ShadowLayout slMyChannel;

    public ChannelHeadView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_channel_head;
    }

    @Override
    protected void findView(View view) {
        rlRecommendChannel = (RelativeLayout) view.findViewById(R.id.rl_recommend_channel);
        rlMyChannel = (RelativeLayout) view.findViewById(R.id.rl_my_channel);

        ivMyChannel = (ImageView) view.findViewById(R.id.iv_my_channel);
        ivRecommendChannel = (ImageView) view.findViewById(R.id.iv_recommend_channel);
        tvRecommendChannelDesc = (TextView) view.findViewById(R.id.tv_recommend_channel_desc);
        tvMyChannelDesc = (TextView) view.findViewById(R.id.tv_my_channel_desc);
        slRecommendChannel = (ShadowLayout) view.findViewById(R.id.sl_recommend_channel);
        slMyChannel = (ShadowLayout) view.findViewById(R.id.sl_my_channel);
    }

    /**
     * setData must have been called with an entity whose chls is non-null. Only the matching id
     * can show playing, and only while the service is playing. Example: ids [0, 7] with itemStatus
     * 7 while playing set card 0 paused and the recommended card playing.
     */
    public void updatePlayState(int itemStatus) {
        for (int i = 0; i < entity.chls.size(); i++) {
            int channelId = entity.chls.get(i).id;
            if (itemStatus == channelId) {
                if (ServiceUtils.isPlaying()) {
                    // Every non-zero id updates the same recommended card, so the last non-zero id
                    // in the list decides its final state.
                    setImagePlaying(channelId);
                } else {
                    setImagePause(channelId);
                }
            } else {
                setImagePause(channelId);
            }
        }
    }

    private void setImagePlaying(int imageId) {
        // Id 0 selects the my-channel card, and any other id selects the recommended card.
        if (imageId == 0) {
            ivMyChannel.setImageResource(R.drawable.iv_my_channel_open);
            tvMyChannelDesc.setTextColor(mContext.getResources().getColor(R.color.channel_playing_color));
        } else {
            ivRecommendChannel.setImageResource(R.drawable.iv_recommend_channel_open);
            tvRecommendChannelDesc.setTextColor(mContext.getResources().getColor(R.color.channel_playing_color));
        }
        layoutHead();
    }

    private void setImagePause(int imageId) {
        // Uses the same id-to-card mapping as setImagePlaying.
        if (imageId == 0) {
            ivMyChannel.setImageResource(R.drawable.iv_my_channel_close);
            tvMyChannelDesc.setTextColor(mContext.getResources().getColor(R.color.text_mini_title));
        } else {
            ivRecommendChannel.setImageResource(R.drawable.iv_recommend_channel_close);
            tvRecommendChannelDesc.setTextColor(mContext.getResources().getColor(R.color.text_mini_title));
        }
        layoutHead();
    }

    @Override
    public void showNoData() {

    }

    @Override
    public void loading() {

    }

    private void layoutHead() {
        // Requests a new layout on both shadow frames after their content changes, in
        // setImagePlaying and setImagePause.
        slRecommendChannel.requestLayout();
        slMyChannel.requestLayout();
    }

    @Override
    public ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void setData(ChannelGroupEntity data) {
        // Only stores the entity. Nothing is drawn until updatePlayState runs.
        entity = data;
    }

    public void setRecommendChannelClickListener(View.OnClickListener onClickListener) {
        // The listener is attached to the card's RelativeLayout, the same for
        // setMyChannelClickListener.
        rlRecommendChannel.setOnClickListener(onClickListener);
    }

    public void setMyChannelClickListener(View.OnClickListener onClickListener) {
        rlMyChannel.setOnClickListener(onClickListener);
    }
}
