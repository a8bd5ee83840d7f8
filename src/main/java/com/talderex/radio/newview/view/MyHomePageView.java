/*
 * Builds the user's home page: a pinned-header list of programme groups topped by an account
 * header, with pull-up paging. findView creates the adapter with the header. initHeaderView then
 * wires the header's entry buttons, updateUserUI fills in the avatar, name and pro badge from the
 * account manager, and changeLoginUI switches between the logged-in and logged-out layouts. Header
 * views are looked up lazily, so initHeaderView must run before changeLoginUI, and updateUserUI
 * before updateNickName and updateAvatar. List content arrives through setGroupData, and paging
 * goes through onLoadMore and loadMoreCompleted.
 */
package com.talderex.radio.newview.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ExpandGroupItem;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.apimodel.User;
import com.talderex.radio.component.pinrecyclerview.PinnedHeaderItemDecoration;
import com.talderex.radio.component.pinrecyclerview.PinnedHeaderRecyclerView;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.newview.view.adapter.MakeAndFavSongListAdapter;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

public class MyHomePageView extends BaseView<SimpleProgrammes> implements OnLoadMoreListener {
    private PinnedHeaderRecyclerView rvList;
    private View headerView;
    private View noDataView;
    public SmartRefreshLayout smartRefreshLayout;
    public MakeAndFavSongListAdapter adapter;
    private LoadMoreListener loadMoreListener;
    private OnHeaderClickListener onHeaderClickListener;
    private ViewGroup rlHeadView;
    private RelativeLayout rlNotLogin;
    private ImageView ivAvatar;
    private TextView tvName;
    private ImageView ivPro;
    private ViewGroup shadowLogin;
    private ImageView ivAuth;


    public MyHomePageView(Context context) {
        super(context);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.view_my_make_programme_list;
    }

    @Override
    protected void findView(@NonNull View rootView) {
        rvList = rootView.findViewById(R.id.rv_list);
        smartRefreshLayout = rootView.findViewById(R.id.srl_refresh);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setEnableAutoLoadMore(true);
        smartRefreshLayout.setOnLoadMoreListener(this);
        adapter = new MakeAndFavSongListAdapter(mContext);
        // getHeaderView inflates the header once here; initHeaderView and updateUserUI later
        // search this same instance.
        adapter.addHeaderView(getHeaderView());
        rvList.setAdapter(adapter);
        initRecyclerView();
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rvList.setLayoutManager(linearLayoutManager);
        rvList.addItemDecoration(new PinnedHeaderItemDecoration());
        rvList.setOnPinnedHeaderClickListener(new PinnedHeaderRecyclerView.OnPinnedHeaderClickListener() {
            @Override
            public void onPinnedHeaderClick(int adapterPosition) {

            }
        });
        // With nested scrolling off, the list does not pass its scroll deltas to a
        // nested-scrolling parent.
        rvList.setNestedScrollingEnabled(false);
        rvList.setHasFixedSize(true);
        // The footer is added only when the network is connected at setup time; coming online
        // later does not add it.
        if (NetworkManager.isConnected(mContext)) {
            SpaceFooterHelper.setFooter(rvList, adapter);
        }
    }

    private View getHeaderView() {
        // Inflated once with no parent, so the XML root's layout params are not resolved against a
        // container. Later calls return the cached view.
        if (headerView == null) {
            headerView = LayoutInflater.from(mContext).inflate(R.layout.list_header_my_home, null, false);
        }
        return headerView;
    }

    /**
     * Returns without wiring anything if the header was never inflated. Each listener casts
     * mContext, so this view must be built with an Activity context, and with a FragmentActivity
     * for the two login entries.
     */
    public void initHeaderView() {
        if (headerView == null) {
            return;
        }
        rlNotLogin = headerView.findViewById(R.id.rl_not_login);
        rlHeadView = headerView.findViewById(R.id.rl_head_view);
        shadowLogin = headerView.findViewById(R.id.shadow_login);
        RelativeLayout rlFav = headerView.findViewById(R.id.rl_fav);
        LinearLayout llOffline = headerView.findViewById(R.id.ll_offline);
        LinearLayout llHistory = headerView.findViewById(R.id.ll_history);
        LinearLayout llSetting = headerView.findViewById(R.id.ll_setting);
        // Favourites and history are gated by checkLogin; offline and settings open without a
        // login.
        rlFav.setOnClickListener(view -> {
            if (checkLogin()) {
                return;
            }
            UIUtils.startMyFavActivity(((Activity) mContext), 0,
                    false);
            StaticsUtils.recordEvent(mContext, "MyCollectionEntry");
        });
        llOffline.setOnClickListener(view -> {
            UIUtils.startMyOfflineActivity((Activity) mContext, false,
                    false);
            StaticsUtils.recordEvent(mContext, "MyOfflineEntry");
        });
        llHistory.setOnClickListener(view -> {
            if (checkLogin()) {
                return;
            }
            UIUtils.startMyHistoryActivity((Activity) mContext, false);
        });
        llSetting.setOnClickListener(view -> {
            UIUtils.startSettingActivity(mContext);
            StaticsUtils.recordEvent(mContext, "My_set_click");
        });
        rlNotLogin.setOnClickListener(view -> UIUtils.startLoginActivity((FragmentActivity) mContext, -1, false, null));
        shadowLogin.setOnClickListener(view -> UIUtils.startLoginActivity((FragmentActivity) mContext, -1, false, null));
    }

    /**
     * Returns true when the user is not logged in, after showing the login dialog. Callers stop
     * when the result is true.
     */
    private boolean checkLogin() {
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(mContext, 0, false,  null);
            return true;
        }
        return false;
    }

    /**
     * Does nothing without a logged-in user or an inflated header. The avatar and name views are
     * stored in fields here, and updateNickName and updateAvatar read those fields, so this method
     * has to run first.
     */
    public void updateUserUI() {
        User user = FMApp.getFMApp().getAccountManager().getUserInfo();
        if (user == null) {
            return;
        }
        if (headerView == null) {
            return;
        }
        TextView btnEditInfo = headerView.findViewById(R.id.tv_edit);
        ivAvatar = headerView.findViewById(R.id.ivAvatar);
        tvName = headerView.findViewById(R.id.tv_name);
        ivPro = headerView.findViewById(R.id.iv_pro);
        ivAuth = headerView.findViewById(R.id.iv_auth);
        ImageUtils.displayImage(mContext, user.icon, ivAvatar, R.drawable.ic_default_cover);
        tvName.setText(user.name);
        // The badge follows isPro on every call, so a lost pro status hides it at the next update.
        ivPro.setVisibility(FMApp.getFMApp().getAccountManager().isPro() ? View.VISIBLE : View.GONE);
        btnEditInfo.setOnClickListener(view -> UIUtils.startEditUserInfoActivity(mContext));
    }

    /**
     * Needs initHeaderView to have found the header views; otherwise it returns. Logging out also
     * clears the loaded groups, blocks further paging and drops the no-data footer. Logging back
     * in therefore starts from an empty list with load-more enabled.
     */
    public void changeLoginUI(boolean isLogin) {
        if (rlNotLogin == null || rlHeadView == null) {
            return;
        }
        if (isLogin) {
            rlNotLogin.setVisibility(View.GONE);
            shadowLogin.setVisibility(View.GONE);
            rlHeadView.setVisibility(View.VISIBLE);
            smartRefreshLayout.setEnableLoadMore(true);
        } else {
            rlNotLogin.setVisibility(View.VISIBLE);
            shadowLogin.setVisibility(View.VISIBLE);
            rlHeadView.setVisibility(View.GONE);
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            smartRefreshLayout.setEnableLoadMore(false);
            removeNoDataFooter();
        }
    }

    public void loadMoreCompleted(boolean isLoadMoreCompleted) {
        smartRefreshLayout.finishLoadMore(isLoadMoreCompleted);
    }

    @Override
    public void setData(SimpleProgrammes simpleProgrammes) {

    }

    /**
     * Adds the empty-state footer at most once. While noDataView is set, repeated calls are
     * ignored, including the click listeners they pass. The whole footer is clickable, and its
     * tvActionNew child is hidden.
     */
    public void addNoDataFooter(View.OnClickListener onClickListener) {
        if (noDataView != null) {
            return;
        }
        noDataView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_view_empty_view, rvList, false);
        noDataView.findViewById(R.id.tvActionNew).setVisibility(View.GONE);
        noDataView.setOnClickListener(onClickListener);
        adapter.addFootView(noDataView);
    }

    public void removeNoDataFooter() {
        if (noDataView == null) {
            return;
        }
        adapter.removeFootView(noDataView);
        // Cleared so that a later addNoDataFooter inflates and adds a fresh footer.
        noDataView = null;
    }

    /**
     * List content reaches the adapter through this method; setData is left empty.
     */
    public void setGroupData(List<ExpandGroupItem<String, SimpleProgramme>> list) {
        adapter.setData(list);
    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }

    /**
     * Ignored until setLoadMoreListener has supplied a listener.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (loadMoreListener == null) {
            return;
        }
        loadMoreListener.loadMore();
    }


    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        if (adapter == null) {
            return;
        }
        adapter.setOnItemClickListener(l);
    }


    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Passing false disables load-more, so no more onLoadMore calls arrive. changeLoginUI also
     * writes this flag, and whichever call comes later wins.
     */
    public void isHasMoreData(boolean isHasMoreData) {
        if (isHasMoreData) {
            smartRefreshLayout.setEnableLoadMore(true);
        } else {
            smartRefreshLayout.setEnableLoadMore(false);
        }
    }


    public void setOnHeaderClickListener(OnHeaderClickListener onHeaderClickListener) {
        this.onHeaderClickListener = onHeaderClickListener;
    }

    public void updateNickName(String nickName) {
        // Null or empty names leave the current text unchanged.
        if (TextUtils.isEmpty(nickName)) {
            return;
        }
        tvName.setText(nickName);
    }

    public void updateAvatar(String avatar) {
        // Null or empty URLs leave the current avatar; otherwise the image is loaded, with
        // ic_default_cover passed along.
        if (TextUtils.isEmpty(avatar)) {
            return;
        }
        ImageUtils.displayImage(mContext, avatar, ivAvatar, R.drawable.ic_default_cover);
    }


    /**
     * Rebinds every row rather than a single item.
     */
    public void notifyRedHeartItem() {
        adapter.notifyDataSetChanged();
    }
}
