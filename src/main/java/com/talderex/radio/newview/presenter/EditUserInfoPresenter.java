/*
 * Drives the user-info screen. init builds the view and registers on FMBus, and setData renders a
 * User and attaches the click listener. Clicks open the avatar or nickname editor, and bus events
 * later refresh the shown nickname or avatar. onDestroy must be called to undo the registration
 * made in init.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.User;
import com.talderex.radio.newview.view.EditUserInfoView;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.UIUtils;

public class EditUserInfoPresenter extends BasePresenter<User> implements View.OnClickListener {

    private EditUserInfoView editUserInfoView;

    public EditUserInfoPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        editUserInfoView = new EditUserInfoView(mContext);
        mView = editUserInfoView;
        FMBus.getInstance().register(this);
    }

    @Override
    public void setData(User data) {
        mView.setData(data);
        setClickListener();
    }

    private void setClickListener(){
        ((EditUserInfoView)mView).setClickListener(this);
    }


    @Override
    public void showNoData() {

    }

    @Override
    public void updatePlayState(int position) {

    }

    /**
     * The spacer, arrow and avatar all open the avatar editor, while the nickname text and its
     * arrow open the nickname editor.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.spacer:
            case R.id.iv_arrow:
            case R.id.img_avatar:
                goEditAvatarActivity();
                break;
            case R.id.tv_nick_name:
            case R.id.iv_nick_arrow:
                goEditNickActivity();
                break;
            default:
                break;
        }
    }

    private void goEditAvatarActivity() {
        UIUtils.startEditAvatarActivity(mContext);
    }

    private void goEditNickActivity() {
        UIUtils.startEditNickNameActivity(mContext);
    }

    /**
     * A nickname event changes the view only when its bundle string is non-empty. An avatar
     * event's string reaches the view even when null or empty.
     */
    public void onEventMainThread(FMBus.BusEvent busEvent) {
        switch (busEvent.eventId) {
            case FMBus.BUS_ID_UPDATE_USER_NAME:
                String nickName = busEvent.data.getString("BUNDLE_NICK_NAME");
                if (!TextUtils.isEmpty(nickName)) {
                    editUserInfoView.updateNickName(nickName);//更新成功的时候才设置
                }
                break;
            case FMBus.BUS_ID_UPDATE_AVATAR:
                String avatar = busEvent.data.getString("BUNDLE_AVATAR");
                editUserInfoView.setCoverImage(avatar);
                break;
        }

    }

    public void onDestroy() {
        FMBus.getInstance().unregister(this);

    }


}
