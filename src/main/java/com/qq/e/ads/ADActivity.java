/*
 * Activity that only runs the base creation step and sets no content of its own.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.os.Bundle;

public class ADActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

}
