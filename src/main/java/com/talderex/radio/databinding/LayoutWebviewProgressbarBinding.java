/*
 * Binds the layout_webview_progressbar layout, whose RelativeLayout root is also the loadingBar
 * view. bind therefore just casts the root and stores it in both fields.
 */
package com.talderex.radio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talderex.radio.R;

public final class LayoutWebviewProgressbarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, so showing or hiding it acts on the whole inflated layout.
   */
  @NonNull
  public final RelativeLayout loadingBar;

  private LayoutWebviewProgressbarBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout loadingBar) {
    this.rootView = rootView;
    this.loadingBar = loadingBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutWebviewProgressbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutWebviewProgressbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here; when attachToParent is true, parent must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.layout_webview_progressbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutWebviewProgressbarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Two casts of one view; a root of any other type throws ClassCastException before the binding
    // exists.
    return new LayoutWebviewProgressbarBinding((RelativeLayout) rootView,
        (RelativeLayout) rootView);
  }
}
