/*
 * Generic view contract typed by its data: set itself up, expose its root View, bind a value of
 * type T, or switch to an empty or loading state.
 */
package com.talderex.radio.newview.interfaces;

import android.view.View;

public interface IView<T> {
    void init();

    View getView();

    void setData(T data);

    void showNoData();

    void loading();
}
