/*
 * Holds the listener contract used to report that no ad was delivered, along with its error.
 */
package com.qq.e.ads;

import com.qq.e.comm.util.AdError;

public abstract class AbstractAD {

  public interface BasicADListener {

    public void onNoAD(AdError error);
  }
}
