/*
 * Builds the placeholder views shown when a list has nothing to show, with one getter per
 * situation. Each getter inflates a fresh copy of one shared layout through the stored Activity
 * and sets its icon and tip text, in some cases also layout params or text size. It then hides the
 * view and adds it to the list's parent via fixBug before returning it. The singleton keeps one
 * context for all calls, so the most recent Activity given to getInstance is the one that inflates
 * views and resolves strings.
 */
package com.talderex.radio.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;

public class EmptyViewManager {

    private Context context;
    /**
     * Static, so it keeps a reference to the last Activity passed in until that is replaced.
     */
    private static EmptyViewManager emptyViewManager;

    /**
     * The first context passed is kept, and each later Activity argument replaces it; other
     * later arguments are ignored. getEmptyView casts it to Activity, so that first caller must
     * pass an Activity.
     */
    public static EmptyViewManager getInstance(Context context) {
        if (emptyViewManager == null) {
            emptyViewManager = new EmptyViewManager(context);
        } else if (context instanceof Activity) {
            emptyViewManager.context = context;
        }
        return emptyViewManager;
    }

    private EmptyViewManager(Context context) {
        this.context = context;
    }

    /**
     * Inflating with a null root drops the root element's layout_ attributes from the XML, which
     * is why several getters set layout params themselves. Each call returns a new view that is
     * not yet attached.
     */
    public View getEmptyView () {
        return ((Activity) context).getLayoutInflater().inflate(R.layout.layout_list_view_empty_view, null);
    }

    // 隐藏空视图并加入列表的父布局
    private void fixBug(View emptyView, ListView lv) {
        // The view starts GONE, so nothing appears until something makes it visible; sitting in
        // the list's parent lets it show in the list's place when that happens.
        emptyView.setVisibility(View.GONE);
        // The list must already have a parent that is a ViewGroup, or this cast fails. Every
        // getter call adds another view, so calling getters twice for one list adds two
        // placeholders.
        final ViewGroup viewGroup = (ViewGroup) lv.getParent();
        viewGroup.addView(emptyView);
    }

    /**
     * 暂无网络
     */
    public View getNetUnAvailable (ListView lv) {
        View emptyView = getEmptyView();
        ImageView imgTip = (ImageView) emptyView.findViewById(R.id.ivTip);
        imgTip.setImageResource(R.drawable.ic_empty_view_net_unavaiable);
        TextView tvTip = (TextView) emptyView.findViewById(R.id.tvTip);
        tvTip.setText("暂无网络");
        fixBug(emptyView, lv);
        return emptyView;
    }

    /**
     * 没有红心
     */
    public View getNoRedHeart (ListView lv) {
        View emptyView = getEmptyView();
        // -1 is MATCH_PARENT for both sides, so the placeholder fills its parent instead of taking
        // the default size addView would pick.
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        ImageView imgTip = (ImageView) emptyView.findViewById(R.id.ivTip);
        imgTip.setImageResource(R.drawable.ic_empty_view_no_red_heart);
        TextView tvTip = (TextView) emptyView.findViewById(R.id.tvTip);
        tvTip.setText(context.getString(R.string.empty_view_not_red_heart));
        fixBug(emptyView, lv);
        return emptyView;
    }

    /**
     * 暂无离线的红心
     */
    public View getNoOfflineRedHeart (ListView lv) {
        View emptyView = getEmptyView();
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        ImageView imgTip = (ImageView) emptyView.findViewById(R.id.ivTip);
        imgTip.setImageResource(R.drawable.ic_empty_view_no_red_heart);
        TextView tvAction = (TextView) emptyView.findViewById(R.id.tvAction);
        // Only this variant reveals the action text; the other getters leave it as the layout
        // defines it.
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setText(context.getResources().getString(R.string.empty_view_go_offline_red_heart));
        TextView tvTip = (TextView) emptyView.findViewById(R.id.tvTip);
        tvTip.setText(context.getString(R.string.empty_view_not_offline_red_heart));
        fixBug(emptyView, lv);
        return emptyView;
    }

    /**
     * 暂无分享
     */
    public View getNoShare (ListView lv) {
        View emptyView = getEmptyView();
        ImageView imgTip = (ImageView) emptyView.findViewById(R.id.ivTip);
        imgTip.setImageResource(R.drawable.ic_empty_view_no_share);
        TextView tvTip = (TextView) emptyView.findViewById(R.id.tvTip);
        tvTip.setText(context.getString(R.string.empty_view_not_share));
        fixBug(emptyView, lv);
        return emptyView;
    }

    /**
     * 暂无离线
     */
    public View getNoOffline (ListView lv) {
        View emptyView = getEmptyView();
        ImageView imgTip = (ImageView) emptyView.findViewById(R.id.ivTip);
        imgTip.setImageResource(R.drawable.ic_empty_view_no_offline);
        TextView tvTip = (TextView) emptyView.findViewById(R.id.tvTip);
        tvTip.setText(context.getString(R.string.empty_view_not_offline_all));
        fixBug(emptyView, lv);
        return emptyView;
    }

    /**
     * 没有可下载的歌曲
     */
    public View getNoSongCanBeOffline (ListView lv) {
        View emptyView = getEmptyView();
        ImageView imgTip = (ImageView) emptyView.findViewById(R.id.ivTip);
        imgTip.setImageResource(R.drawable.ic_empty_view_no_offline);
        TextView tvTip = (TextView) emptyView.findViewById(R.id.tvTip);
        tvTip.setText(context.getString(R.string.empty_view_not_song_can_be_offline));
        fixBug(emptyView, lv);
        return emptyView;
    }

    /**
     * 暂无收藏
     */
    public View getNoCollect (ListView lv) {
        View emptyView = getEmptyView();
        ImageView imgTip = (ImageView) emptyView.findViewById(R.id.ivTip);
        imgTip.setImageResource(R.drawable.ic_empty_view_no_collect);
        TextView tvTip = (TextView) emptyView.findViewById(R.id.tvTip);
        tvTip.setText("暂无数据");
        fixBug(emptyView, lv);
        return emptyView;
    }

    public View getNoOfflining(ListView lv) {
        View emptyView = getEmptyView();
        ImageView imgTip = (ImageView) emptyView.findViewById(R.id.ivTip);
        imgTip.setImageResource(R.drawable.ic_empty_view_offlining_done);
        TextView tvTip = (TextView) emptyView.findViewById(R.id.tvTip);
        tvTip.setText("没有需要离线的歌曲了~");
        emptyView.findViewById(R.id.shadow_action_view).setVisibility(View.GONE);
        fixBug(emptyView, lv);
        return emptyView;
    }

    public View getNoMHz(ListView lv) {
        View emptyView = getEmptyView();
        ImageView imgTip = (ImageView) emptyView.findViewById(R.id.ivTip);
        imgTip.setImageResource(R.drawable.ic_empty_view_no_collect);
        // These params replace the image's own, so any margins or position rules from the XML are
        // dropped and the image is centred horizontally with zero margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgTip.setLayoutParams(params);
        TextView tvTip = (TextView) emptyView.findViewById(R.id.tvTip);
        tvTip.setText("没有搜索到MHz~");
        // setTextSize(float) takes sp units, so this is 18sp.
        tvTip.setTextSize(18);
        fixBug(emptyView, lv);
        return emptyView;
    }

    public View getNoPlayHistory(ListView lv) {
        View emptyView = getEmptyView();
        ImageView imgTip = (ImageView) emptyView.findViewById(R.id.ivTip);
        imgTip.setImageResource(R.drawable.ic_empty_view_no_play_history);
        // The root's params fill the parent and carry CENTER_IN_PARENT; that rule only takes
        // effect if the list's parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,-1);
        params.setMargins(0,0,0,0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        emptyView.setLayoutParams(params);
        TextView tvTip = (TextView) emptyView.findViewById(R.id.tvTip);
        tvTip.setText("暂无已收听的歌曲");
        tvTip.setTextSize(18);
        fixBug(emptyView, lv);
        return emptyView;
    }

    public View getNoBanSongs(ListView lv) {
        View emptyView = getEmptyView();
        ImageView imgTip = (ImageView) emptyView.findViewById(R.id.ivTip);
        imgTip.setImageResource(R.drawable.ic_empty_view_no_play_history);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,-1);
        params.setMargins(0,0,0,0);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        emptyView.setLayoutParams(params);
        TextView tvTip = (TextView) emptyView.findViewById(R.id.tvTip);
        tvTip.setText("这里的歌曲将不再为你播放");
        tvTip.setTextSize(18);
        fixBug(emptyView, lv);
        return emptyView;
    }
}
