/*
 * Avatar editing panel: a large avatar image, plus a camera icon and a label that share one click
 * listener. setData loads the image from a URL and keeps the current image when the URL is null or
 * empty.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.radio.newview.utils.DisplayUtils;
import com.talderex.radio.R;
import com.talderex.radio.utils.ImageUtils;

public class EditAvatarView extends BaseView<String> {

    private ImageView imgAvatar;
    private ImageView ivCamera;
    private TextView tvCamera;

    public EditAvatarView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View rootView) {
        imgAvatar = rootView.findViewById(R.id.img_avatar);
        ivCamera = rootView.findViewById(R.id.iv_camera);
        tvCamera = rootView.findViewById(R.id.tv_camera);

        // 设置高度
        ViewGroup.LayoutParams layoutParams = imgAvatar.getLayoutParams();
        // The height is set to the screen width, so a 1080 px wide screen gives a 1080 px tall
        // image whatever the picture's own size.
        layoutParams.height = DisplayUtils.getScreenWidth(mContext);
        imgAvatar.setLayoutParams(layoutParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_edit_avatar;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void setData(String url) {
        if (!TextUtils.isEmpty(url)) {
            setCoverImage(url);
        }
    }

    /**
     * The icon and the label get the same listener, so tapping either one triggers the same
     * action.
     */
    public void setClickListener(View.OnClickListener listener) {
        ivCamera.setOnClickListener(listener);
        tvCamera.setOnClickListener(listener);
    }

    public void setCoverImage(String url) {
        // ImageUtils gets the default avatar drawable along with the URL.
        ImageUtils.displayImage(mContext, url, imgAvatar, R.drawable.ic_avatar_default);
    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }
}
