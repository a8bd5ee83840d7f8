/*
 * Holds the splash layout's image, skipButton container and the isAdText and reverseCount text
 * views, so code can update them directly. The layout binds no variables.
 */
package com.talderex.radio.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ActivitySplashBinding extends ViewDataBinding {
  @NonNull
  public final TextView isAdText;
  @NonNull
  public final TextView reverseCount;
  @NonNull
  public final LinearLayout skipButton;
  @NonNull
  public final ImageView splashImage;
  protected ActivitySplashBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView isAdText, TextView reverseCount, LinearLayout skipButton, ImageView splashImage,
      ConstraintLayout topContainer) {
    // The implementation passes 0 for _localFieldCount because it registers nothing observable.
    super(_bindingComponent, _root, _localFieldCount);
    this.isAdText = isAdText;
    this.reverseCount = reverseCount;
    this.skipButton = skipButton;
    this.splashImage = splashImage;
  }
}
