/*
 * Supplies new data on request, handing it back through the given listener.
 */
package com.talderex.radio.view.playervp;

public interface DataPresenter<T> {
    void getNewData(GetDataListener<T> dataListener);
}
