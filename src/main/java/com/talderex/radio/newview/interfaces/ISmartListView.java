/*
 * Extends the generic view contract with list controls: turning scrolling on or off, and attaching
 * listeners for item taps and for taps on the title and on the top and bottom "more" areas.
 */
package com.talderex.radio.newview.interfaces;

import android.view.View;

public interface ISmartListView<T> extends IView<T> {
    void setListScrollEnable(boolean isSroll);

    void setItemClickListener(OnItemClickListener onItemClickListener);

    void setTopMoreClickListener(View.OnClickListener onClickListener);

    void setBottomMoreClickListener(View.OnClickListener onClickListener);

    void setTitleClickListener(View.OnClickListener onClickListener);
}
