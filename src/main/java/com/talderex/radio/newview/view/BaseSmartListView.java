/*
 * Base for list views that inflate their own layout on construction and then build their content
 * from data. setData stores the value and then calls produceHead and produceContent, in that
 * order. produceFoot is never called here. setListScrollEnable records the flag before
 * resetScrollEnable reads it. The listener setters are no-ops until a subclass overrides them.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.talderex.radio.newview.interfaces.ISmartListView;
import com.talderex.radio.newview.interfaces.OnItemClickListener;

public abstract class BaseSmartListView<T> implements ISmartListView<T> {

    protected Context mContext;
    protected View mView;
    protected T data;
    protected boolean scrollEnable;

    public BaseSmartListView(Context context) {
        mContext = context;
        // Runs from the constructor, before subclass field initializers. Subclass fields assigned
        // in findView must have no initializer, or the initializer overwrites them.
        init();
    }

    @Override
    public void init() {
        // Inflated without a parent, so the root view has no layout params until it is added
        // somewhere.
        mView = LayoutInflater.from(mContext).inflate(getLayoutId(), null, false);
        findView(mView);
    }

    @Override
    public void setData(T data) {
        this.data = data;
        produceHead();
        produceContent();
    }

    public abstract void updatePlayState(int changeState);

    protected abstract int getLayoutId();

    protected abstract void findView(View view);

    protected abstract void produceHead();

    protected abstract void produceContent();

    protected abstract void produceFoot();

    protected abstract void resetScrollEnable();

    @Override
    public void setListScrollEnable(boolean isScroll) {
        // Stored first because resetScrollEnable reads scrollEnable.
        scrollEnable = isScroll;
        resetScrollEnable();
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void setItemClickListener(OnItemClickListener listener) {

    }

    @Override
    public void setTopMoreClickListener(View.OnClickListener listener) {

    }

    @Override
    public void setBottomMoreClickListener(View.OnClickListener listener) {

    }

    @Override
    public void setTitleClickListener(View.OnClickListener listener) {

    }
}
