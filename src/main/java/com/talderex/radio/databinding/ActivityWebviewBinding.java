/*
 * Holds the web page layout's views for code to set directly, since no variables are bound. These
 * are the root FrameLayout webviewRootPanel, an errorView, the web view protagonist, a
 * topContainer, a backButton, a title, and the action1Text and action1Image views.
 */
package com.talderex.radio.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.tencent.blackkey.frontend.usecase.webview.MOOWebView;

public abstract class ActivityWebviewBinding extends ViewDataBinding {
  @NonNull
  public final ImageView action1Image;
  @NonNull
  public final TextView action1Text;
  @NonNull
  public final ImageView backButton;
  @NonNull
  public final View errorView;
  /**
   * The implementation casts index 2 to this web view subclass. If the layout places another view
   * class there, construction fails with ClassCastException.
   */
  @NonNull
  public final MOOWebView protagonist;
  @NonNull
  public final TextView title;
  @NonNull
  public final RelativeLayout topContainer;
  @NonNull
  public final FrameLayout webviewRootPanel;
  protected ActivityWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView action1Image, TextView action1Text, ImageView backButton, View errorView,
      MOOWebView protagonist, TextView title, RelativeLayout topContainer,
      FrameLayout webviewRootPanel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.action1Image = action1Image;
    this.action1Text = action1Text;
    this.backButton = backButton;
    this.errorView = errorView;
    this.protagonist = protagonist;
    this.title = title;
    this.topContainer = topContainer;
    this.webviewRootPanel = webviewRootPanel;
  }
}
