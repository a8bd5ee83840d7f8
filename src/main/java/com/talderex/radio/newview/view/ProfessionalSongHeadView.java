/*
 * Builds the header of a song-list detail screen from a Programme. It shows the title,
 * description, cover, creator, song count and like state, and it hosts a slide-up bottom container
 * that holds the song list fragment. findView looks up the views and offsets the bottom container
 * by half the play bar's measured height. It then creates the SlideUp panel and registers this
 * class as the click listener, and onClick forwards each click to the presenter. As the panel
 * reports its slide percent, onSlide shrinks the play bar's side margins and padding, and it turns
 * the status bar white once the container reaches the top. isDoingFavAnim is shared by the Lottie
 * end listener and both like-button methods, so a plain refresh cannot reset a running like
 * animation.
 */
package com.talderex.radio.newview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.newview.fragment.ProfessionalSongListFragment;
import com.talderex.radio.newview.presenter.ProfessionalSongListHeadPresenter;
import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.newview.utils.TextFontsUtils;
import com.talderex.radio.newview.view.adapter.FMTagAdapter;
import com.talderex.radio.newview.view.slideUp.SlideUp;
import com.talderex.radio.newview.view.slideUp.SlideUpBuilder;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.OfflineDialogUtil;
import com.talderex.radio.view.CircleImageView;

import java.util.ArrayList;

public class ProfessionalSongHeadView extends BaseView<Programme> implements View.OnClickListener {
    private final int TARGET_PERCENT = 15;
    public SlideUp slideUp;
    private com.ytjojo.shadowlayout.ShadowLayout shadowPlayBar;
    private RelativeLayout.LayoutParams shadowParams;
    private RelativeLayout rlBackArrow;
    private TextView tvRight;
    private TextView tvListTitle;
    private TextView tvListDesc;
    public BaseNoDataView noDataView;
    private ImageView ivSongListCover;
    private View rlPlayIcon;
    private LottieAnimationView ivLoveIcon;
    private ImageView ivShareIcon;
    private TextView tvSongNum;
    private RelativeLayout rlEditorInfo;
    private CircleImageView ivEditorAvatar;
    private TextView tvEditorName;
    private TextView tvEditorTime;
    private ImageView ivBatch;
    private RelativeLayout rlDownload;
    private ImageView ivDownloadStatus;
    private TagFlowLayout tagFlowLayout;
    private RelativeLayout rlBottomContainer;
    private final ProfessionalSongListHeadPresenter mPresent;
    /**
     * Set while a like or unlike Lottie animation plays, and cleared by the animator end listener
     * registered in setListener; doUpdateLikeButton returns early while it is true.
     */
    private boolean isDoingFavAnim = false;
    private final FragmentManager mFragmentManager;
    /**
     * Taken from the context in findView, so the context must be an Activity; setStatusBarColor
     * writes to it.
     */
    private Window window;

    public ProfessionalSongHeadView(Context context, FragmentManager fragmentManager,
                      ProfessionalSongListHeadPresenter presenter) {
        super(context);
        mPresent = presenter;
        mFragmentManager = fragmentManager;
    }


    @Override
    protected void findView(View view) {
        rlBackArrow = view.findViewById(R.id.rl_back_arrow);
        ImageView back = view.findViewById(R.id.iv_back);
        back.setImageResource(R.drawable.iv_back_white);
        tvRight = view.findViewById(R.id.tvShare);
        tvRight.setVisibility(View.GONE);
        RelativeLayout rlTitleBar = view.findViewById(R.id.rl_title_bar);
        LinearLayout llViewPagerContainer = view.findViewById(R.id.ll_view_pager_container);
        RelativeLayout.LayoutParams paramTitle = (RelativeLayout.LayoutParams) rlTitleBar.getLayoutParams();
        // Adds the status bar height to the title bar's existing top margin so the bar starts
        // below the status bar; each call to findView would add it again.
        paramTitle.topMargin += MiscUtils.getStatusBarHeight();
        tvListTitle = view.findViewById(R.id.tv_list_title);
        tvListTitle.setTypeface(TextFontsUtils.getFontHeavy());
        tvListDesc = view.findViewById(R.id.tv_list_desc);
        ivSongListCover = view.findViewById(R.id.iv_song_list_cover);
        rlPlayIcon = view.findViewById(R.id.rl_play_icon);
        ivLoveIcon = view.findViewById(R.id.iv_love_icon);
        ivShareIcon = view.findViewById(R.id.iv_share_icon);
        tvSongNum = view.findViewById(R.id.tv_song_num);
        rlEditorInfo = view.findViewById(R.id.rl_editor_info);
        ivEditorAvatar = view.findViewById(R.id.iv_editor_avatar);
        tvEditorName = view.findViewById(R.id.tv_editor_name);
        tvEditorTime = view.findViewById(R.id.tv_editor_time);
        ivBatch = view.findViewById(R.id.iv_batch);
        rlDownload = view.findViewById(R.id.rlDownload);
        ivDownloadStatus = view.findViewById(R.id.ic_download_status);
        rlBottomContainer = view.findViewById(R.id.rl_bottom_container);
        shadowPlayBar = view.findViewById(R.id.shadow_play_bar);
        // Measures the play bar with UNSPECIFIED specs so its natural height is known before
        // layout; the offsets below depend on that height.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        shadowPlayBar.measure(widthMeasureSpec, heightMeasureSpec);
        LinearLayout.LayoutParams layoutBottom = (LinearLayout.LayoutParams) rlBottomContainer.getLayoutParams();
        // The container is a full screen plus the status bar tall, so it can still fill the screen
        // after sliding up behind the status bar.
        layoutBottom.height = DisplayUtils.getScreenHeight(mContext) + MiscUtils.getStatusBarHeight();
        // Pulls the container up by half the bar height so the bar overlaps it; for a measured
        // height of 100 px this gives topMargin -50, a translationY of -50 and 50 px of extra top
        // padding on the pager container.
        layoutBottom.topMargin = -shadowPlayBar.getMeasuredHeight() / 2;
        llViewPagerContainer.setTranslationY(-shadowPlayBar.getMeasuredHeight() / 2);
        llViewPagerContainer.setPadding(
                llViewPagerContainer.getPaddingLeft(),
                llViewPagerContainer.getPaddingTop() + Math.abs(-shadowPlayBar.getMeasuredHeight() / 2),
                llViewPagerContainer.getPaddingRight(),
                llViewPagerContainer.getPaddingBottom());
        // Throws ClassCastException if the context is not an Activity.
        window = ((Activity) mContext).getWindow();
        noDataView = new BaseNoDataView(mContext);
        tagFlowLayout = view.findViewById(R.id.tfl_tag);
        setSlideView();
        // Reads the play bar's layout params again once the bar has been laid out, besides the
        // immediate read on the next line.
        shadowPlayBar.post(() -> {
            getToolBarParams();
        });
        getToolBarParams();
        setListener();
    }

    private void setListener() {
        rlPlayIcon.setOnClickListener(this);
        ivShareIcon.setOnClickListener(this);
        ivLoveIcon.setOnClickListener(this);
        rlBackArrow.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        rlEditorInfo.setOnClickListener(this);
        rlDownload.setOnClickListener(this);
        ivBatch.setOnClickListener(this);
        ivLoveIcon.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isDoingFavAnim = false;
            }
        });
        tagFlowLayout.setOnTagClickListener((view, position, parent) -> {
            return false;
        });
    }

    private void getToolBarParams() {
        shadowParams = (RelativeLayout.LayoutParams) shadowPlayBar.getLayoutParams();
    }

    private void setSlideView() {
        shadowParams = (RelativeLayout.LayoutParams) shadowPlayBar.getLayoutParams();
        slideUp = new SlideUpBuilder(rlBottomContainer)
                .withStartState(SlideUp.State.SHOWED)
                .withStartGravity(Gravity.TOP)
                .withTouchableAreaDp(2000)
                .withSlideFromOtherView(rlBottomContainer)
                .withListeners(new SlideUp.Listener.Slide() {
                    @Override
                    public void onSlide(float percent) {
                        // Dimensions are read on each slide callback and truncated to whole
                        // pixels.
                        int marginHeadBegin = (int) mContext.getResources().getDimension(R.dimen.margin_programme_info_head);
                        int padding = (int) mContext.getResources().getDimension(R.dimen.margin_6);
                        int percentValue = (int) percent;
                        SlideErebusRecyclerView slideErebusRecyclerView = rlBottomContainer.findViewById(R.id.recyclerView);
                        // The list is treated as at the top while the container's Y is at or above
                        // the status bar height.
                        slideErebusRecyclerView.setSliderAtTop(rlBottomContainer.getY() <= MiscUtils.getStatusBarHeight());
                        // For percent 1 to 15 the side margin shrinks in steps of
                        // marginHeadBegin/15 (integer division); with marginHeadBegin 30 and
                        // percent 5 this gives 30 - 2*5 = 20 px.
                        if (percentValue <= 15 && percentValue > 0) {
                            int marginHead = marginHeadBegin - (marginHeadBegin / 15) * percentValue;
                            int paddingHead = padding - (padding / 15) * percentValue;
                            shadowParams.setMargins(marginHead, 0, marginHead, 0);
                            shadowPlayBar.setPadding(paddingHead, paddingHead, paddingHead, padding);
                            shadowPlayBar.setBackgroundColor(0);
                        }else if (percentValue == 0) {
                            slideErebusRecyclerView.setSliderAtTop(false);
                            shadowPlayBar.setPadding(padding, padding, padding, padding);
                            shadowParams.setMargins(marginHeadBegin, 0, marginHeadBegin, 0);
                            shadowPlayBar.setBackgroundColor(0);
                        } else if (percentValue > 15) {
                            shadowParams.setMargins(0, 0, 0, 0);
                            shadowPlayBar.setPadding(0, 0, 0, padding);
                            shadowPlayBar.setBackgroundResource(R.color.bg_white);
                            // The status bar turns white only once the container has reached the
                            // status bar; otherwise it gets color 0, which is fully transparent.
                            if (rlBottomContainer.getY() <= MiscUtils.getStatusBarHeight()) {
                                setStatusBarColor(mContext.getResources().getColor(R.color.bg_white));
                            } else {
                                setStatusBarColor(0);
                            }
                        }
                    }
                }).build();
    }

    /**
     * Window.setStatusBarColor exists only from API 21, so on older devices this does nothing.
     */
    private void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }


    /**
     * A hidden panel also gets a white status bar, just as a container at the top does.
     */
    public void onPanelChanged(boolean hidden) {
        if (rlBottomContainer.getY() <= MiscUtils.getStatusBarHeight() || hidden) {
            setStatusBarColor(mContext.getResources().getColor(R.color.bg_white));
        } else {
            setStatusBarColor(0);
        }
    }

    @Override
    public void showNoData() {
        noDataView.hideNoDataView();
        // The -1 sizes are MATCH_PARENT. The view is added on each call, and Android throws if it
        // already has a parent, so this runs once per no-data view.
        rlBottomContainer.addView(noDataView.mView, -1, -1);
        noDataView.setMargin(rlBottomContainer);

    }

    @Override
    public void onReloadNet(View.OnClickListener onClickListener) {
        // Both the whole no-data view and its action text start the reload.
        noDataView.getView().setOnClickListener(onClickListener);
        noDataView.tvActionNew.setOnClickListener(onClickListener);
    }

    @Override
    public void loading() {
    }

    @Override
    public void setData(Programme entity) {
        setView(entity);
    }

    private void setView(Programme entity) {
        // Runs before the null check, so a null entity still hides the no-data view.
        noDataView.hideNoDataView();
        if (entity == null) return;
        tvListTitle.setText(entity.title);
        tvListDesc.setText(entity.detailedIntro);
        // Fills the count_music format with the song count, so entity.songs must be non-null.
        tvSongNum.setText(String.format(mContext.getResources().getString(R.string.count_music), entity.songs.size()));
        // Keeps the first 10 characters of createdTime; a shorter string makes substring throw.
        tvEditorTime.setText(entity.createdTime.substring(0, 10));
        tvEditorName.setText(entity.creator.name);
        if (entity.titleColor != null) {
            // Color.parseColor throws IllegalArgumentException if titleColor cannot be parsed.
            tvListTitle.setTextColor(Color.parseColor(entity.titleColor));
            tvListDesc.setTextColor(Color.parseColor(entity.titleColor));
        }
        // Without covers, the method stops before the cover, avatar, like button, description and
        // tags are set.
        if (entity.covers == null) {
            return;
        }
        ImageUtils.displayImage(entity.covers.auto, ivSongListCover);
        ImageUtils.displayImage(entity.creator.picture, ivEditorAvatar);
        doUpdateLikeButton(entity.isCollected);
        setListDescView(entity);
        setTagView(entity);
    }

    private void setTagView(Programme entity) {
        ArrayList<String> tags = new ArrayList<>();
        FMTagAdapter tagAdapter = new FMTagAdapter(tags, mContext);
        tagFlowLayout.setAdapter(tagAdapter);
    }

    private void setListDescView(Programme entity) {
        // Needs tvListDesc already laid out with at least one line, since getLayout() is null
        // before layout and the last line index is lines - 1.
        int lines = tvListDesc.getLineCount();
        // The count of characters hidden by the ellipsis on the last visible line; 0 means the
        // whole description fits.
        int len = tvListDesc.getLayout().getEllipsisCount(lines - 1);
        if (len > 0) {
            int charCount = 0;
            // Sums the characters laid out on each line. For example, three lines of 20 characters
            // give charCount 60, and with len 15 the text is cut at index 60 - 1 - 15 = 44.
            for (int i = 0; i < lines; i++) {
                charCount += (tvListDesc.getLayout().getLineEnd(i) - tvListDesc.getLayout().getLineStart(i));
            }
            // The character after the ellipsis is drawn over by the arrow image span set below.
            String sb = entity.detailedIntro.substring(0, charCount - 1 - len) + "…" +  1;
            SpannableString spStrDesc = new SpannableString(sb);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_mine_array_right);
            // The arrow is sized to 12 dp square before wrapping, and it is tinted with titleColor
            // when one is given.
            drawable.setBounds(0, 0, DisplayUtils.dip2px(mContext, 12), DisplayUtils.dip2px(mContext, 12));
            Drawable wrap = DrawableCompat.wrap(drawable);
            if (entity.titleColor != null) {
                DrawableCompat.setTint(wrap, Color.parseColor(entity.titleColor));
            }
            AlignCenterImageSpan imageSpan = new AlignCenterImageSpan(wrap);
            // The span covers only the final character of the string.
            spStrDesc.setSpan(imageSpan, spStrDesc.length() - 1, spStrDesc.length()
                    , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvListDesc.setText(spStrDesc);
            // Only a truncated description becomes clickable; onClick then opens the description
            // detail through the presenter.
            tvListDesc.setClickable(true);
            tvListDesc.setOnClickListener(this);
        } else {
            tvListDesc.setClickable(false);
        }
        tvListDesc.setVisibility(View.VISIBLE);
    }


    public void updateCollectButton(Programme entity) {
        if (entity == null) return;
        doUpdateLikeButtonWithAnim(entity.isCollected);
    }

    private void doUpdateLikeButtonWithAnim(boolean onFavClick) {
        // Setting the flag before playAnimation keeps doUpdateLikeButton from replacing this
        // animation until the end listener clears it.
        isDoingFavAnim = true;
        if (onFavClick) {
            ivLoveIcon.setAnimation("lottie_like.json");
            // The success toast appears only when the programme becomes collected, not when it is
            // removed.
            CustomToasts.MakeText(mContext, R.string.songlist_collect_success).show();
        } else {
            ivLoveIcon.setAnimation("lottie_unlike.json");
        }
        ivLoveIcon.playAnimation();
    }

    private void doUpdateLikeButton(boolean onFavClick) {
        // Skips the static update while a like animation is still running.
        if (isDoingFavAnim) return;
        if (onFavClick) {
            // A collected programme shows frame 0 of the unlike animation, and an uncollected one
            // shows frame 0 of the like animation.
            ivLoveIcon.setAnimation("lottie_unlike.json");
            ivLoveIcon.setFrame(0);
        } else {
            ivLoveIcon.setAnimation("lottie_like.json");
            ivLoveIcon.setFrame(0);
        }
    }

    public void initSongListFragment(ProfessionalSongListFragment fragment) {
        // The fragment gets the bottom container before the transaction commits, and the
        // transaction then replaces whatever is in fl_programme.
        fragment.setVgContainer(rlBottomContainer);
        mFragmentManager.beginTransaction().replace(R.id.fl_programme, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_love_icon:
                mPresent.onCollectButtonClicked();
                break;
            case R.id.iv_share_icon:
                mPresent.onShareButtonButtonClicked();
                break;
            case R.id.rl_play_icon:
                mPresent.playProgramme();
                break;
            case R.id.rl_editor_info:
                mPresent.startEditorHomeActivity();
                break;
            case R.id.rl_back_arrow:
                mPresent.finish();
                break;
            case R.id.tvShare:
                mPresent.showDialog();
                break;
            case R.id.iv_batch:
                mPresent.goBatchOperationSongList();
                break;
            case R.id.rlDownload:
                // Downloading starts only from the callback passed to checkCopyRight.
                OfflineDialogUtil.INSTANCE.checkCopyRight((Activity) mContext, () -> {
                    mPresent.downloadSongs();
                });
                break;
            case R.id.tv_list_desc:
                mPresent.startDescDetailActivity();
                break;
            default:
                break;
        }
    }


    public void upDataOfflineStatus(int status) {
        // Status 2 shows the downloading icon, 1 shows the finished icon, and any other value
        // hides the indicator.
        if (status == 2) {
            ivDownloadStatus.setVisibility(View.VISIBLE);
            ivDownloadStatus.setImageResource(R.drawable.ic_downloading);
        } else if (status == 1) {
            ivDownloadStatus.setVisibility(View.VISIBLE);
            ivDownloadStatus.setImageResource(R.drawable.ic_download_finish);
        } else {
            ivDownloadStatus.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_professional_song_list;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }
}
