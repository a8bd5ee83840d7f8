/*
 * Adapts a list of titled sections, each holding two-column channel rows, for a sticky-header list
 * with fast-scroll section indexing. A flat list position is mapped to its section and row by
 * summing section sizes in order, and getCount, getItem, getHeaderId and the section methods all
 * rely on that same walk. Each row bind runs a fixed chain of apply steps, where later steps
 * overwrite subtitles, masks and clickability set by earlier ones. Offline mode, the current
 * channel id and the login flag are cached in fields, refreshed through update, and read during
 * binding and inside click listeners.
 */
package com.talderex.radio.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talderex.fm.model.Channels;
import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.app.LoginActivity;
import com.talderex.radio.app.PlayActivity;
import com.talderex.radio.bubber.AvatarView;
import com.talderex.radio.controller.ChannelManager;
import com.talderex.radio.controller.QualityManager;
import com.talderex.radio.fragment.ChannelInfoDialogFragment;
import com.talderex.radio.fragment.ChannelListFragment;
import com.talderex.radio.model.ChannelItem;
import com.talderex.radio.offline.OfflineManager;
import com.talderex.radio.util.Utils;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import priberix.log.NLog;

public class ChannelListAdapter extends BaseAdapter implements
        StickyListHeadersAdapter, SectionIndexer {

    private Activity mActivity;

    /**
     * Sections in display order; each pair is a section title and its rows, and every flat
     * position is counted across these lists in order.
     */
    private ArrayList<Pair<String, ArrayList<ChannelItem>>> mList;

    private FmApp mFmApp;

    private ChannelListFragment mChannelListFragment;

    private StateListDrawable mHeartChannelBg;

    private ChannelManager mChannelManager;

    private QualityManager mQualityManager;

    /**
     * Set only through update; while true, rows show cached song counts, rows without a usable
     * cache are masked, and the info dialog is not opened from the control areas.
     */
    private boolean mIsOffline;

    /**
     * Id of the channel drawn as now playing; it stays 0 until the channel manager reports a last
     * channel or a row click switches channels.
     */
    private int mCurrentChannelId = 0;

    private boolean mIsLogin = false;

    private static final String TAG = ChannelListAdapter.class.getName();

    /**
     * Avatar load options: memory and disc caching, full-colour bitmaps, sampled scaling, and the
     * default user icon when the URI is empty.
     */
    DisplayImageOptions mDisplayImageOption = new DisplayImageOptions.Builder()
            .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.ARGB_8888)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageForEmptyUri(R.drawable.ic_user_default)
            .build();

    /**
     * Reads the current channel and login state once here; later changes only show after update is
     * called.
     */
    public ChannelListAdapter(
            ArrayList<Pair<String, ArrayList<ChannelItem>>> list, ChannelListFragment channelListFragment) {
        super();
        mList = list;
        mChannelListFragment = channelListFragment;
        mActivity = mChannelListFragment.getActivity();
        mFmApp = FmApp.getInstance();
        mHeartChannelBg = new StateListDrawable();
        mHeartChannelBg.addState(new int[] {android.R.attr.state_pressed},
                mActivity.getResources().getDrawable(R.drawable.channel_heart_press_background));
        mHeartChannelBg.addState(new int[] {android.R.attr.state_enabled},
                mActivity.getResources().getDrawable(R.drawable.channel_heart_normal_background));

        mChannelManager = FmApp.getRadioManager(mActivity).getChannelManager();
        mQualityManager = FmApp.getQualityManager(mActivity);
        mIsLogin = mFmApp.isLogin();
        // Without a last channel the id keeps its default of 0, so no row is marked as playing.
        if (mChannelManager.getLastChannel() != null) {
            mCurrentChannelId = mChannelManager.getLastChannel().id;
        }
    }

    /**
     * Refreshes every cached flag and rebinds all visible rows; if the manager has no last
     * channel, the previous current id is kept.
     */
    public void update(boolean isOffline) {
        mIsOffline = isOffline;
        Channels.Channel channel = mChannelManager.getLastChannel();
        if (channel != null) {
            mCurrentChannelId = channel.id;
        }
        mIsLogin = mFmApp.isLogin();
        notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        // Built again on each call, so section titles always match the current list, including
        // after setList.
        String[] res = new String[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            res[i] = mList.get(i).first;
        }
        return res;
    }

    /**
     * Returns the flat position of a section's first row by adding the sizes of all earlier
     * sections; for sizes 3, 5 and 2, section 2 gives 3 + 5 = 8.
     */
    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped to the first or last one. With an empty list the clamp
        // gives -1, the loop never runs, and the result is 0.
        if (section < 0)
            section = 0;
        if (section >= mList.size())
            section = mList.size() - 1;
        int offset = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (section == i) {
                return offset;
            }
            offset += mList.get(i).second.size();
        }
        return 0;
    }

    /**
     * Returns the section whose range of flat positions holds the given position, or -1 when it is
     * past the end; for sizes 3, 5 and 2, position 4 lies in 3..7 and gives 1.
     */
    @Override
    public int getSectionForPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (position >= offset && position < offset + mList.get(i).second.size()) {
                return i;
            }
            offset += mList.get(i).second.size();
        }
        return -1;
    }

    /**
     * Reuses the recycled header view and its holder when there is one, so the views are looked up
     * only once per inflated header.
     */
    @Override
    public View getHeaderView(int position, View covertView, ViewGroup viewGroup) {
        NLog.d(TAG, "getHeaderView:" + position);
        HeaderViewHolder headerViewHolder = null;
        if (covertView == null) {
            headerViewHolder = new HeaderViewHolder();
            covertView = LayoutInflater.from(mActivity).inflate(R.layout.channel_list_item_header,
                    viewGroup, false);
            headerViewHolder.avatarImg = (AvatarView) covertView
                    .findViewById(R.id.user_avatar_img);
            headerViewHolder.userLay = (RelativeLayout) covertView
                    .findViewById(R.id.channel_user_lay);
            headerViewHolder.channelNameTv = (TextView) covertView
                    .findViewById(R.id.channel_list_item_header_tv);
            headerViewHolder.proImg = (ImageView)covertView.findViewById(R.id.user_pro_icon);
            covertView.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder) covertView.getTag();
        }
        refreshHeaderView(headerViewHolder, position);
        return covertView;
    }

    /**
     * The header at position 0 carries the user area instead of a section title; every other
     * header shows the title of the section that holds the position.
     */
    public void refreshHeaderView(HeaderViewHolder headerViewHolder, int position) {
        headerViewHolder.proImg.setVisibility(mQualityManager.isPro() ? View.VISIBLE : View.GONE);
        if (position == 0) {
            headerViewHolder.userLay.setVisibility(View.VISIBLE);
            buildHeadUserInfo(headerViewHolder.channelNameTv, headerViewHolder.avatarImg);
            if(mQualityManager.isPro()){
                headerViewHolder.proImg.setVisibility(View.VISIBLE);
            }else{
                headerViewHolder.proImg.setVisibility(View.GONE);
            }
        } else {
            headerViewHolder.userLay.setVisibility(View.GONE);
            // Clears any login click listener left on a recycled header that earlier showed the
            // guest name.
            headerViewHolder.channelNameTv.setOnClickListener(null);
            headerViewHolder.channelNameTv.setText(getSections()[getSectionForPosition(position)]
                    .toString());
        }
    }

    /**
     * A null or blank user name is treated as a guest: the text becomes the guest label, tapping
     * it opens the login screen, and in offline mode the offline label is appended to either name.
     */
    public void buildHeadUserInfo(TextView textView, AvatarView avatarView) {
        final String email = FmApp.getAccountManager(mActivity).getUserName();
        String avatar = FmApp.getAccountManager(mActivity).getAvatar();
        if (email == null || email.trim().equals("")) {
            //guest
            textView.setText(new StringBuilder().append(mActivity.getText(R.string.guest).toString())
                    .append(mIsOffline ? mActivity.getString(R.string.offline) : "").toString());
            textView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                        Intent intent = new Intent(mActivity,LoginActivity.class);
                        mActivity.startActivity(intent);
                }
            });
        } else {
            textView.setText(new StringBuilder().append(email).append(
                    mIsOffline ? mActivity.getString(R.string.offline) : "").toString());
            textView.setOnClickListener(null);
        }
        // The stored avatar is used only when logged in and it is not blank; otherwise the fixed
        // default image address is loaded.
        if (mIsLogin && avatar != null && !avatar.trim().equals("")) {
            loadImage(avatarView, avatar);
        } else {
            loadImage(avatarView,"http://img3.example/icon/user_normal.jpg");
        }

    }

    /**
     * Sections with equal titles get the same header id. The position must be inside the list,
     * because -1 from getSectionForPosition would make mList.get throw.
     */
    @Override
    public long getHeaderId(int i) {
        return mList.get(getSectionForPosition(i)).first.hashCode();
    }

    /**
     * Total number of rows over all sections; with an empty list or only empty sections it is 0.
     */
    @Override
    public int getCount() {
        int res = 0;
        for (Pair<String, ArrayList<ChannelItem>> section : mList) {
            res += section.second.size();
        }
        return res;
    }

    /**
     * Walks the sections as in getSectionForPosition and returns the row at the offset within its
     * section; for sizes 3, 5 and 2, position 4 returns row 1 of section 1, and a position past
     * the end returns null.
     */
    @Override
    public Object getItem(int position) {
        int offset = 0;
        for (Pair<String, ArrayList<ChannelItem>> section : mList) {
            if (position >= offset && position < offset + section.second.size()) {
                return section.second.get(position - offset);
            }
            offset += section.second.size();
        }
        return null;
    }

    /**
     * The id is the flat position, so ids are not stable when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the root layout parameters in the row layout are not
            // applied from the list.
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.channel_item, null);
            holder.leftChannelSubtitleTv = (TextView) convertView
                    .findViewById(R.id.channel_left_subtitle_tv);
            holder.leftChannelTitleTv = (TextView) convertView
                    .findViewById(R.id.channel_left_title_tv);
            holder.rightChannelSubtitleTv = (TextView) convertView
                    .findViewById(R.id.channel_right_subtitle_tv);
            holder.rightChannelTitleTv = (TextView) convertView
                    .findViewById(R.id.channel_right_title_tv);
            holder.leftChannelLayout = (RelativeLayout) convertView.findViewById(R.id.channel_left_lay);
            holder.rightChannelLayout = (FrameLayout) convertView.findViewById(R.id.channel_right_lay);
            holder.leftChannelPlayingImg = (ImageView) convertView
                    .findViewById(R.id.channel_left_nowplaying_img);
            holder.leftChannelSyncingImg = (ImageView) convertView
                    .findViewById(R.id.channel_left_syncing_img);
            holder.rightChannelPlayingImg = (ImageView) convertView
                    .findViewById(R.id.channel_right_nowplaying_img);
            holder.rightChannelSyncingImg = (ImageView) convertView
                    .findViewById(R.id.channel_right_syncing_img);
            holder.leftChannelMask = convertView.findViewById(R.id.channel_left_mask);
            holder.rightChannelMask = convertView.findViewById(R.id.channel_right_mask);
            holder.leftChannelMoreImg = (ImageView) convertView
                    .findViewById(R.id.channel_left_more_img);
            holder.rightChannelMoreImg = (ImageView) convertView
                    .findViewById(R.id.channel_right_more_img);
            holder.leftChannelControlLay = (RelativeLayout) convertView
                    .findViewById(R.id.channel_left_control_lay);
            holder.rightChannelControlLay = (RelativeLayout) convertView
                    .findViewById(R.id.channel_right_control_lay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        refreshView(holder, position);
        return convertView;
    }

    /**
     * The step order matters: text and backgrounds come first, then listeners, which make the
     * layouts clickable again; then the masks are reset, the playing and syncing state drawn, and
     * finally the offline and heart subtitles overwrite the text set earlier.
     */
    private void refreshView(final ViewHolder holder, int position) {
        final ChannelItem channelItem = (ChannelItem) getItem(position);
        if (channelItem != null) {
            stopAnimationInOfflineMode(channelItem, holder);
            applyOneColumnStyle(channelItem, holder);
            applyClickLister(channelItem, holder);
            applyChannelMask(channelItem, holder);
            applyCurrentPlayChannelStyle(channelItem, holder);
            applySyncingOfflineChannelUI(channelItem, holder);
            applyOfflineUI(channelItem, holder);
            applyHeartChannelSubtitleUI(channelItem, holder);
        }
    }

    /**
     * A syncing channel gets a spinning icon and a subtitle with its cached count; the subtitle is
     * hidden only when that channel is also the current one. A channel not syncing loses any
     * leftover animation from a recycled view and gets its normal display text back.
     */
    private void applySyncingOfflineChannelUI(ChannelItem channelItem, ViewHolder holder) {
        if (channelItem.getRightChannel() != null) {
            if (OfflineManager.getInstance().isSyncing(
                    String.valueOf(channelItem.getRightChannel().id))) {
                holder.rightChannelSyncingImg.setVisibility(View.VISIBLE);
                // A new rotation is loaded for each syncing image and stored in the shared field,
                // so the field holds only the one started most recently.
                mSyncAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.loading_rotate);
                mSyncAnimation.setInterpolator(new LinearInterpolator());
                holder.rightChannelSyncingImg.startAnimation(mSyncAnimation);
                if (mCurrentChannelId == channelItem.getRightChannel().id) {
                    holder.rightChannelSubtitleTv.setVisibility(View.INVISIBLE);
                } else {
                    holder.rightChannelSubtitleTv.setVisibility(View.VISIBLE);
                }
                setSyncSubTitle(channelItem.getRightChannel(),
                        holder.rightChannelSubtitleTv);
            } else {
                 clearAnimation(holder.rightChannelSyncingImg);
                 holder.rightChannelSyncingImg.setVisibility(View.GONE);
                 holder.rightChannelSubtitleTv.setVisibility(View.VISIBLE);
                 holder.rightChannelSubtitleTv.setText(channelItem.getRightChannel().style.displayText);
            }
        }

        // The left channel is never checked for null here, so every row is expected to have a left
        // channel.
        if (OfflineManager.getInstance().isSyncing(
                String.valueOf(channelItem.getLeftChannel().id))) {
            holder.leftChannelSyncingImg.setVisibility(View.VISIBLE);
            mSyncAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.loading_rotate);
            mSyncAnimation.setInterpolator(new LinearInterpolator());
            holder.leftChannelSyncingImg.startAnimation(mSyncAnimation);
            if (mCurrentChannelId == channelItem.getLeftChannel().id) {
                holder.leftChannelSubtitleTv.setVisibility(View.INVISIBLE);
            } else {
                holder.leftChannelSubtitleTv.setVisibility(View.VISIBLE);
            }
            setSyncSubTitle(channelItem.getLeftChannel(),
                    holder.leftChannelSubtitleTv);
        } else {
             clearAnimation(holder.leftChannelSyncingImg);
             holder.leftChannelSyncingImg.setVisibility(View.GONE);
             holder.leftChannelSubtitleTv.setVisibility(View.VISIBLE);
             holder.leftChannelSubtitleTv.setText(channelItem.getLeftChannel().style.displayText);
        }
        
    }
    
    /**
     * Cancels and detaches only an animation that is actually attached to the view; a view without
     * one is left as it is.
     */
    private void clearAnimation(View view){
        Animation animation = view.getAnimation();
        if(animation != null){
            animation.cancel();
            view.setAnimation(null);
        }
        
    }

    /**
     * Runs after the other subtitle steps, so in online mode the heart count replaces any display
     * text or sync text for that channel.
     */
    private void applyHeartChannelSubtitleUI(ChannelItem channelItem,
            ViewHolder holder) {
        if (!mIsOffline) {
            // -3 is the id of the heart channel
            if (channelItem.getLeftChannel().id == -3) {
                // The text is the heart count followed by the song unit label, with no separator
                // between them.
                holder.leftChannelSubtitleTv.setText(mFmApp.getHeartCount()
                        + mActivity.getString(R.string.song_unit));
            }
            if (channelItem.getRightChannel() != null) {
                if (channelItem.getRightChannel().id == -3) {
                    holder.rightChannelSubtitleTv.setText(mFmApp.getHeartCount()
                            + mActivity.getString(R.string.song_unit));
                }
            }
        }
    }

    /**
     * Both masks are hidden on every bind, so a recycled row never keeps a mask from before;
     * applyOfflineUI then shows them again for channels that cannot be used offline.
     */
    private void applyChannelMask(final ChannelItem channelItem, final ViewHolder holder) {
        Utils.setCompatibleBackground(holder.leftChannelLayout, getChannelBg(channelItem.getLeftChannel()));
        holder.leftChannelMask.setVisibility(View.GONE);
        holder.rightChannelMask.setVisibility(View.GONE);
    }

    /**
     * Each bind builds a fresh animation for the current channel and clears the background of the
     * others, so a recycled view never keeps an old playing indicator.
     */
    private void applyCurrentPlayChannelStyle(ChannelItem channelItem, final ViewHolder holder) {
        if (channelItem.getLeftChannel().id == mCurrentChannelId) {
            AnimationDrawable nowPlayingAnim = buildPlayingAim();
            holder.leftChannelPlayingImg.setVisibility(View.VISIBLE);
            Utils.setCompatibleBackground(holder.leftChannelPlayingImg, nowPlayingAnim);
            nowPlayingAnim.start();
        } else {
            Utils.setCompatibleBackground(holder.leftChannelPlayingImg, null);
            holder.leftChannelPlayingImg.setVisibility(View.GONE);
        }
        if (channelItem.getRightChannel() != null) {
            if (channelItem.getRightChannel().id == mCurrentChannelId) {
                AnimationDrawable nowPlayingAnim = buildPlayingAim();
                holder.rightChannelPlayingImg.setVisibility(View.VISIBLE);
                Utils.setCompatibleBackground(holder.rightChannelPlayingImg, nowPlayingAnim);
                nowPlayingAnim.start();
            } else {
                Utils.setCompatibleBackground(holder.rightChannelPlayingImg, null);
                holder.rightChannelPlayingImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the info dialog for the current channel, using its name as the fragment tag; the
     * manager must know a channel with the current id, because its name is read.
     */
    public void showPlayingChannel() {
        Channels.Channel channel = mChannelManager.getChannel(mCurrentChannelId);
        ChannelInfoDialogFragment newFragment = ChannelInfoDialogFragment.newInstance(channel,
                mChannelInfoDialogListener);
        newFragment.show(mChannelListFragment.getFragmentManager(), channel.name);
    }

    /**
     * In offline mode a channel with a usable cache shows how many songs are stored; a channel
     * without one is masked and stops taking clicks and long clicks.
     */
    private void applyOfflineUI(ChannelItem channelItem, ViewHolder holder) {
        if (mIsOffline) {

            // check left channel and update ui
            if (canOffline(channelItem.getLeftChannel())) {
                int songNum = OfflineManager.getInstance().getCacheCount(
                        String.valueOf(channelItem.getLeftChannel().id));
                 holder.leftChannelSubtitleTv.setText("" + mActivity.getString(R.string.offlined_song) + songNum + mActivity.getString(R.string.song_unit));
            } else {
                // This must run after applyClickLister, because setting a click listener makes a
                // view clickable again and would undo it.
                holder.leftChannelLayout.setClickable(false);
                holder.leftChannelLayout.setLongClickable(false);
                holder.leftChannelMask.setVisibility(View.VISIBLE);
            }

            // right channnel
            if (canOffline(channelItem.getRightChannel())) {
                int songNum = OfflineManager.getInstance().getCacheCount(
                        String.valueOf(channelItem.getRightChannel().id));
                 holder.rightChannelSubtitleTv.setText("" + mActivity.getString(R.string.offlined_song) + songNum + mActivity.getString(R.string.song_unit));
            } else {
                holder.rightChannelLayout.setClickable(false);
                holder.rightChannelLayout.setLongClickable(false);
                holder.rightChannelMask.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * New listeners are attached on each bind and capture this row's item, so a recycled view
     * always acts on the channels it currently shows.
     */
    private void applyClickLister(final ChannelItem channelItem, ViewHolder holder) {
        holder.leftChannelControlLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelItem.getLeftChannel() != null) {
                    // In offline mode the control area does nothing, while a long press on the
                    // layout still opens the dialog.
                    if (mIsOffline)
                        return;
                    ChannelInfoDialogFragment newFragment = ChannelInfoDialogFragment.newInstance(
                            channelItem.getLeftChannel(), mChannelInfoDialogListener);
                    newFragment.show(mChannelListFragment.getFragmentManager(),
                            channelItem.getLeftChannel().name);
                }
            }
        });
        holder.rightChannelControlLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (channelItem.getRightChannel() != null) {
                    if (mIsOffline)
                                return;
                    ChannelInfoDialogFragment newFragment = ChannelInfoDialogFragment.newInstance(
                            channelItem.getRightChannel(), mChannelInfoDialogListener);
                    newFragment.show(mChannelListFragment.getFragmentManager(),
                            channelItem.getRightChannel().name);
                }
            }

        });
        // A tap stores the channel as last played, switches to it, and rebinds the list so the
        // playing indicator moves.
        holder.leftChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelItem.getLeftChannel() != null) {
                    mChannelManager.saveLastChannel(channelItem.getLeftChannel().id);
                    switchChannel(channelItem.getLeftChannel());
                    notifyDataSetChanged();
                }
            }

        });
        holder.rightChannelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (channelItem.getRightChannel() != null) {
                    mChannelManager.saveLastChannel(channelItem.getRightChannel().id);
                    switchChannel(channelItem.getRightChannel());
                    notifyDataSetChanged();
                }
            }
        });

        holder.leftChannelLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (channelItem.getLeftChannel() != null) {
                    ChannelInfoDialogFragment newFragment = ChannelInfoDialogFragment.newInstance(
                            channelItem.getLeftChannel(), mChannelInfoDialogListener);
                    newFragment.show(mChannelListFragment.getFragmentManager(),
                            channelItem.getLeftChannel().name);
                }
                // Returns false, so the long press is not consumed and the release can still be
                // handled as a click.
                return false;
            }
        });

        holder.rightChannelLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (channelItem.getRightChannel() != null) {
                    ChannelInfoDialogFragment newFragment = ChannelInfoDialogFragment.newInstance(
                            channelItem.getRightChannel(), mChannelInfoDialogListener);
                    newFragment.show(mChannelListFragment.getFragmentManager(),
                            channelItem.getRightChannel().name);
                }
                return false;
            }
        });
    }

    /**
     * A one-column row hides the right part with GONE. A two-column row with no right channel uses
     * INVISIBLE, so the empty half keeps its space.
     */
    private void applyOneColumnStyle(ChannelItem channelItem, ViewHolder holder) {
        if (channelItem.getIsOneColumn()) {
            holder.leftChannelLayout.setVisibility(View.VISIBLE);
            holder.leftChannelTitleTv.setText(channelItem.getLeftChannel().name);
            holder.leftChannelSubtitleTv.setText(channelItem.getLeftChannel().style.displayText);
            holder.rightChannelLayout.setVisibility(View.GONE);
        } else {
            holder.leftChannelTitleTv.setText(channelItem.getLeftChannel().name);
            holder.leftChannelSubtitleTv.setText(channelItem.getLeftChannel().style.displayText);
            if (channelItem.getRightChannel() != null) {
                holder.rightChannelTitleTv.setText(channelItem.getRightChannel().name);
                holder.rightChannelSubtitleTv.setText(channelItem.getRightChannel().style.displayText);
                // The right background is set only here, while the left one is set in
                // applyChannelMask on every bind.
                Utils.setCompatibleBackground(holder.rightChannelLayout, getChannelBg(channelItem.getRightChannel()));
                holder.rightChannelLayout.setVisibility(View.VISIBLE);
            } else {
                holder.rightChannelLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Holds the views of one sticky header so they are looked up only once per inflated header.
     */
    static class HeaderViewHolder {
        RelativeLayout userLay;

        AvatarView avatarImg;

        TextView channelNameTv;
        
        ImageView proImg;

    }

    /**
     * Holds the views of one two-channel row so that getView looks them up only when the row is
     * first inflated.
     */
    static class ViewHolder {
        TextView leftChannelTitleTv;

        TextView leftChannelSubtitleTv;

        TextView rightChannelTitleTv;

        TextView rightChannelSubtitleTv;

        RelativeLayout leftChannelLayout;

        FrameLayout rightChannelLayout;

        View leftChannelMask;

        View rightChannelMask;

        ImageView leftChannelPlayingImg;

        ImageView leftChannelSyncingImg;

        ImageView rightChannelPlayingImg;

        ImageView rightChannelSyncingImg;

        ImageView leftChannelMoreImg;

        RelativeLayout leftChannelControlLay;

        RelativeLayout rightChannelControlLay;

        ImageView rightChannelMoreImg;
    }

    /**
     * A channel is usable offline only when it is not null, is marked offline, and has at least
     * one cached song.
     */
    private boolean canOffline(Channels.Channel channel) {
        return channel != null && OfflineManager.getInstance().isOffline(String.valueOf(channel.id))
                && OfflineManager.getInstance().getCacheCount(String.valueOf(channel.id)) > 0;
    }

    private StateListDrawable getChannelBg(Channels.Channel channel) {
        return buildItemBackground(channel.style.bgColor);
    }

    /**
     * A colour with more than six characters loses its first two, so an eight-digit colour keeps
     * only its last six digits and always ends up fully opaque. The result must be six hex digits,
     * or parseColor throws.
     */
    private StateListDrawable buildItemBackground(String c) {
        int color = Color.parseColor("#" + (c.length() > 6 ? c.substring(2, c.length()) : c));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed state is added before the enabled state because the first matching state
        // wins, and a pressed view is usually also enabled.
        stateListDrawable.addState(new int[] {
            android.R.attr.state_pressed
        }, new ColorDrawable(buildDarkColor(color, 50)));
        stateListDrawable.addState(new int[] {
            android.R.attr.state_enabled
        }, new ColorDrawable(buildDarkColor(color, 0)));
        return stateListDrawable;
    }

    /**
     * The colour is made darker only by lowering alpha: a difference of 50 gives alpha 205, so
     * 336699 becomes CD336699 when pressed, and 0 keeps it fully opaque.
     */
    private int buildDarkColor(int color, int difference) {
        return Color.argb(255 - difference, Color.red(color), Color.green(color),
                Color.blue(color));
    }

    /**
     * The address is first passed through replaceImgUrl, then loaded in the background; only a
     * completed load sets the bitmap, so a failed or cancelled load leaves the current avatar in
     * place.
     */
    private void loadImage(final AvatarView imageView, String url) {
        url = mFmApp.getWoFMManager().replaceImgUrl(url, mActivity);
        ImageLoader.getInstance().loadImage(url, mDisplayImageOption,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                            View view, Bitmap loadedImage) {
                        imageView.setAvatarBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
        // Runs right after the request starts, before the bitmap has arrived.
        imageView.invalidate();
    }

    /**
     * Only swaps the data; the list is not redrawn until update or notifyDataSetChanged is called.
     */
    public void setList(ArrayList<Pair<String, ArrayList<ChannelItem>>> list) {
        mList = list;
    }

    /**
     * Only a PlayActivity host switches playback and slides back to the content; with any other
     * host the current id stays unchanged, even though the caller has already saved the channel as
     * last.
     */
    private void switchChannel(Channels.Channel channel) {
        if (mActivity instanceof PlayActivity) {
            mCurrentChannelId = channel.id;
            PlayActivity playActivity = (PlayActivity) mActivity;
            playActivity.switchChannel(channel);
            playActivity.getSlidingMenu().showContent();
        }
    }

    /**
     * Shared by every info dialog this adapter opens; reload asks the fragment to reload its list.
     */
    ChannelInfoDialogFragment.ChannelDialogListener mChannelInfoDialogListener = new ChannelInfoDialogFragment.ChannelDialogListener() {

        @Override
        public void reload() {
            mChannelListFragment.reload();
        }

    };

    public ChannelInfoDialogFragment.ChannelDialogListener getChannelInfoDialogListener() {
        return mChannelInfoDialogListener;
    }

    /**
     * Loads four frames by resource name, 150 ms each, looping in a 600 ms cycle. A missing frame
     * name gives identifier 0, and getDrawable then throws.
     */
    private AnimationDrawable buildPlayingAim() {
        AnimationDrawable mPlayingAnim = new AnimationDrawable();
        int imgId;
        Drawable frame;
        for (int i = 1; i <= 4; i++) {
            imgId = mActivity.getResources().getIdentifier("ic_channel_nowplaying" + i, "drawable",
                    mActivity.getPackageName());
            frame = mActivity.getResources().getDrawable(imgId);
            mPlayingAnim.addFrame(frame, 150);
        }
        mPlayingAnim.setOneShot(false);
        return mPlayingAnim;
    }

    /**
     * In offline mode this cancels the last started sync animation and hides the sync icon of
     * channels that are not syncing; applySyncingOfflineChannelUI then restarts the icons of
     * channels that still are.
     */
    private void stopAnimationInOfflineMode(ChannelItem item, ViewHolder holder) {
        if (mIsOffline) {
            stopSyncAnimation();
            if (isNotSyncing(item.getLeftChannel()))
                holder.leftChannelSyncingImg.setVisibility(View.GONE);
            if (isNotSyncing(item.getRightChannel()))
                holder.rightChannelSyncingImg.setVisibility(View.GONE);
        }
    }

    private boolean isNotSyncing(Channels.Channel channel) {
        return !isSyncing(channel);
    }

    /**
     * A null channel counts as not syncing, so the missing right half of a one-channel row gets
     * its sync icon hidden.
     */
    private boolean isSyncing(Channels.Channel channel) {
        return channel != null &&
                OfflineManager.getInstance().isSyncing(String.valueOf(channel.id));
    }

    /**
     * Puts the cached count in parentheses after the syncing label, so 12 cached songs give the
     * label followed by (12); a null channel leaves the text unchanged.
     */
    private void setSyncSubTitle(Channels.Channel channel,
            TextView holder) {
        if (channel != null) {
            String syncContentFormat = mActivity.getString(R.string.offline_syncing);
            String syncContent = String.format("%1$s(%2$s)", syncContentFormat, OfflineManager
                    .getInstance().getCacheCount(String.valueOf(channel.id)));
            holder.setText(syncContent);
        }
    }

    private void stopSyncAnimation() {
        if (mSyncAnimation != null) {
            mSyncAnimation.cancel();
            mSyncAnimation = null;
        }
    }

    /**
     * The sync rotation started most recently for any row; it is replaced on each start and
     * cleared by stopSyncAnimation.
     */
    Animation mSyncAnimation;
}
