/*
 * Hosts the avatar-editing screen: it sets up a black action bar with a back arrow and a confirm
 * button, then builds an EditAvatarPresenter seeded with the account's current avatar URL and adds
 * the presenter's view to ll_container. The presenter reports edits through onAvatarChanged, which
 * enables and recolors the confirm button. Confirm taps call fetchData on the presenter, with at
 * most one tap accepted per 1500 ms. A picked image comes back through onActivityResult under
 * COMPRESS_REQUEST_CODE. There its first result loses its EXIF data and goes to the presenter as a
 * one-element list.
 */
package com.talderex.radio.newview.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.EditAvatarPresenter;
import com.talderex.radio.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class EditAvatarFragment extends BaseFragment implements View.OnClickListener,
        EditAvatarPresenter.AvatarChangeListener {

    /**
     * Public request code that onActivityResult matches to accept a picker result; results under
     * any other code are ignored.
     */
    public static final int COMPRESS_REQUEST_CODE = 100;
    /**
     * Minimum gap in milliseconds between two accepted confirm taps, checked by throttleFirst.
     */
    private static final int FAST_CLICK_DELAY_TIME = 1500;
    /**
     * Wall-clock time of the last accepted confirm tap; it starts at 0, so the first tap always
     * passes the throttle.
     */
    private long lastClickTime;
    private LinearLayout llContainer;
    private TextView tvTitle;
    private RelativeLayout rlBack;
    private ImageView ivBack;
    private TextView tvRight;
    private LinearLayout llActionBar;
    private EditAvatarPresenter editAvatarPresenter;

    public static EditAvatarFragment newInstance() {
        return new EditAvatarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_avatar, null, false);
        llContainer = (LinearLayout) rootView.findViewById(R.id.ll_container);
        llActionBar = (LinearLayout) rootView.findViewById(R.id.llActionBar);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        rlBack = (RelativeLayout) rootView.findViewById(R.id.rl_back_arrow);
        ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        tvRight = (TextView) rootView.findViewById(R.id.tvRight);
        // Must run after the lookups above, because initActionBar uses tvTitle, tvRight,
        // llActionBar, ivBack and rlBack.
        initActionBar();

        // The fragment is passed to the presenter's constructor and is also registered as its
        // AvatarChangeListener below. init is called before setAvatarChangeListener and setData,
        // and that order is kept here.
        editAvatarPresenter = new EditAvatarPresenter(getActivity(), this);
        editAvatarPresenter.init();
        editAvatarPresenter.setAvatarChangeListener(this);

        String url = FMApp.getFMApp().getAccountManager().getAvatar();
        editAvatarPresenter.setData(url);
        // The presenter supplies the whole editing body; this fragment only adds that view into
        // ll_container.
        llContainer.addView(editAvatarPresenter.getView());
        return rootView;
    }

    /**
     * Styles the dark action bar: a bold white title, a white back icon on black, and a text-only
     * confirm button. The button starts disabled and grey until onAvatarChanged(true) arrives.
     */
    private void initActionBar() {
        TextPaint tp = tvTitle.getPaint();
        tp.setFakeBoldText(true);
        tvTitle.setText(R.string.update_avatar);
        tvRight.setText(R.string.ok);
        // The cast requires tvRight's parent to be a RelativeLayout; any other parent would throw
        // ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvRight.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setCompoundDrawables(null, null, null, null);

        tvTitle.setTextColor(getResources().getColor(R.color.white));
        llActionBar.setBackgroundColor(getResources().getColor(R.color.black));

        ivBack.setImageResource(R.drawable.iv_back_white);
        // Confirm starts in the unchanged state, using the same grey that onAvatarChanged applies
        // for false.
        tvRight.setTextColor(getResources().getColor(R.color.endless_text_secondary));
        tvRight.setEnabled(false);
        tvRight.setOnClickListener(this);
        rlBack.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results end here before the request code is checked.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case COMPRESS_REQUEST_CODE:
                // Only the first picked media is used, so the list built below holds at most that
                // one item.
                final ArrayList<BaseMedia> medias = Boxing.getResult(data);
                List<BaseMedia> mediaList = new ArrayList<>(1);
                BaseMedia baseMedia = medias.get(0);
                // Media that is not an ImageMedia ends handling without the presenter being
                // updated.
                if (!(baseMedia instanceof ImageMedia)) {
                    return;
                }
                final ImageMedia imageMedia = (ImageMedia) baseMedia;
                // EXIF metadata is removed before the image reaches the presenter.
                imageMedia.removeExif();
                mediaList.add(imageMedia);
                editAvatarPresenter.setImageData(mediaList);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back_arrow:
                getActivity().finish();
                break;
            case R.id.tvRight:
                // A tap within 1500 ms of the last accepted one is dropped. E.g. with an accepted
                // tap at t=10000, a tap at t=11200 (gap 1200) returns early, while one at t=11600
                // passes and becomes the new reference.
                if (throttleFirst()) {
                    return;
                }
                editAvatarPresenter.fetchData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAvatarChanged(boolean changed) {
        tvRight.setEnabled(changed);
        tvRight.setTextColor(changed ? getResources().getColor(R.color.white)
                : getResources().getColor(R.color.endless_text_secondary));
    }

    /**
     * Returns true when the tap must be ignored. Only accepted taps update lastClickTime, so
     * repeated rejected taps do not extend the wait.
     */
    private boolean throttleFirst() {
        long l = System.currentTimeMillis() - lastClickTime;
        if (l < FAST_CLICK_DELAY_TIME) return true;
        lastClickTime = System.currentTimeMillis();
        return false;
    }
}
