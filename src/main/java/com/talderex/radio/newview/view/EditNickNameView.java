/*
 * Nickname editor built around one EditText. setData fills it with the cursor at the end,
 * getNickName returns the trimmed text, and setTextWatcher lets the host watch edits.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talderex.radio.R;

public class EditNickNameView extends BaseView<String> {

    private EditText etNickName;

    public EditNickNameView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View rootView) {
        etNickName = rootView.findViewById(R.id.et_nick_name);
        // Focus is requested as soon as the field is found.
        etNickName.requestFocus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_edit_nick_name;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        etNickName.addTextChangedListener(textWatcher);
    }

    @Override
    public void setData(String nickName) {
        etNickName.setText(nickName);
        // nickName must not be null because its length is read. The cursor goes after the last
        // character, for example index 3 for "abc".
        etNickName.setSelection(nickName.length());
    }

    public String getNickName() {
        // Leading and trailing spaces are dropped, so "  ab " returns "ab".
        return etNickName.getText().toString().trim();
    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }
}
