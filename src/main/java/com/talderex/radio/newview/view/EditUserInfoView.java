/*
 * Shows and edits a user's profile: avatar, nickname and description. setData fills the views from
 * a User, and the host reads the results back through the getters. The nickname is read-only text
 * that the host changes with updateNickName. The avatar URL is remembered in a field so the host
 * can read back the most recently shown image.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.User;
import com.talderex.radio.utils.ImageUtils;

public class EditUserInfoView extends BaseView<User> {
    private ImageView imgAvatar;
    private TextView tvNickName;
    private EditText etDescription;
    private View spaceView;
    private ImageView ivArrow;
    private ImageView ivNickArrow;
    /**
     * Last URL given to setCoverImage; null until setData gets an icon or the host sets an image.
     */
    private String avatar;

    public EditUserInfoView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View itemView) {
        imgAvatar = itemView.findViewById(R.id.img_avatar);
        spaceView = itemView.findViewById(R.id.spacer);
        ivArrow = itemView.findViewById(R.id.iv_arrow);
        ivNickArrow = itemView.findViewById(R.id.iv_nick_arrow);
        tvNickName = itemView.findViewById(R.id.tv_nick_name);
        etDescription = itemView.findViewById(R.id.et_description);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_edit_user_info;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }

    @Override
    public void setData(User datas) {
        tvNickName.setText(datas.name);
        etDescription.setText(datas.desc);
        // An empty icon leaves the avatar view as it is and does not record a URL.
        if (!TextUtils.isEmpty(datas.icon)) {
            setCoverImage(datas.icon);
        }
    }

    /**
     * The avatar, its arrow, the spacer row, the nickname and its arrow share one listener, so the
     * host must tell them apart by the clicked view.
     */
    public void setClickListener(View.OnClickListener listener) {
        imgAvatar.setOnClickListener(listener);
        ivArrow.setOnClickListener(listener);
        spaceView.setOnClickListener(listener);
        tvNickName.setOnClickListener(listener);
        ivNickArrow.setOnClickListener(listener);
    }

    /**
     * Saves the URL before loading it, so getCoverImage returns it even while the image is still
     * loading or if it fails to load.
     */
    public void setCoverImage(String url) {
        avatar = url;
        ImageUtils.displayImage(mContext, url, imgAvatar, R.drawable.ic_avatar_default);
    }

    public String getCoverImage() {
        return avatar;
    }

    /**
     * Returns the trimmed text currently shown, which includes any change made through
     * updateNickName.
     */
    public String getNickName() {
       return tvNickName.getText().toString().trim();
    }

    public String getDescription() {
        return etDescription.getText().toString().trim();
    }

    public void updateNickName(String name) {
        tvNickName.setText(name);
    }
}
