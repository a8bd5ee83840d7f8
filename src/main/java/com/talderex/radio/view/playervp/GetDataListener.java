/*
 * A one-method callback that delivers a single value of type T.
 */
package com.talderex.radio.view.playervp;

public interface GetDataListener<T> {
  void sendData(T data);
}
