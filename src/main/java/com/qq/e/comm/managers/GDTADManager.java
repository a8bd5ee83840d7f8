/*
 * Lazily created singleton whose initialisation reports failure by returning false without using
 * its arguments.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager{

  private static GDTADManager sInstance;
  
  public static GDTADManager getInstance() {
      synchronized (GDTADManager.class) {
        // The class lock is held across the null check, so concurrent first calls create only one
        // instance.
        if (sInstance == null) {
          synchronized (GDTADManager.class) {
            sInstance = new GDTADManager();
          }
        }
        return sInstance;
    }
  }
  
  private GDTADManager(){
  }
  
  /**
   * 模拟初始化，始终返回false。
   */
  public synchronized boolean initWith(Context context, String secretKey) {

    return false;
  }

}
