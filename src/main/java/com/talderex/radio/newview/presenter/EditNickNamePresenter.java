/*
 * Edits the user's nickname. setData records the current name, and every text change tells the
 * listener whether the field now differs from it. fetchData then either closes the activity when
 * nothing changed or sends the new name to the server. On success the name is posted on FMBus,
 * written into the stored user, and the activity is finished.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.User;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.EditNickNameView;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;

public class EditNickNamePresenter extends BasePresenter<String> {
    private TextEditedListener textEditedListener;
    private EditNickNameView editNickNameView;
    private String oldNickName;

    public interface TextEditedListener {
        void onTextChanged(boolean isChanged);
    }

    public EditNickNamePresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        mView = editNickNameView = new EditNickNameView(mContext);
        // Only afterTextChanged reports, after each edit, with the result of comparing the field
        // against oldNickName.
        editNickNameView.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textEditedListener != null) {
                    textEditedListener.onTextChanged(isNickNameChanged());
                }
            }
        });

    }

    @Override
    public void showNoData() {

    }

    @Override
    public void updatePlayState(int playingSid) {

    }

    /**
     * An empty field shows the hint toast and keeps the screen open. An unchanged name finishes
     * the activity without a request, and a changed name goes to updateName.
     */
    public void fetchData() {
        String nickName = editNickNameView.getNickName();
        if (TextUtils.isEmpty(nickName)) {
            CustomToasts.MakeText(mContext, mContext.getString(R.string.hint_nick_name)).show();
            return;
        }
        if (!isNickNameChanged()) {
            ((Activity) mContext).finish();
        }
        if (isNickNameChanged()) {
            updateName(nickName);
        }

    }

    /**
     * Shows the loading view and sends the name. Failures go to ErrorHandler, and the finally
     * listener hides the loading view.
     */
    private void updateName(String name) {
        loading();
        ApiTaskUtils<Object> apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.fetchDataFromNet(() -> FMApp.getFMApp().getFmApi().updateUserInfo(name),
                s -> updateNameSuccess());
        apiTaskUtils.setFailListener(throwable -> ErrorHandler.handleException((Activity) mContext, throwable));
        apiTaskUtils.setFinallyListener(this::hideLoadingView);
    }

    /**
     * The name is read from the field again at success time, not taken from the request. The
     * activity is finished last, after the stored user is updated.
     */
    private void updateNameSuccess() {
        String name = editNickNameView.getNickName();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_NICK_NAME", name);
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_UPDATE_USER_NAME, bundle));
        User user = FMApp.getFMApp().getAccountManager().getUserInfo();
        user.name = name;
        FMApp.getFMApp().getAccountManager().updateUser(user);
        ((Activity) mContext).finish();
    }

    /**
     * Before setData runs, oldNickName is null, and equals(null) is false, so any text counts as
     * changed.
     */
    private boolean isNickNameChanged() {
        return !editNickNameView.getNickName().equals(oldNickName);
    }

    @Override
    public void setData(String nickName) {
        oldNickName = nickName;
        editNickNameView.setData(nickName);
    }

    public void setTextEditedListener(TextEditedListener textEditedListener) {
        this.textEditedListener = textEditedListener;
    }


}
