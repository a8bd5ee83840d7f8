/*
 * Binds FMSinaAuth's web view field by id and clears it on unbind.
 */
package com.talderex.radio.ui.setting;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;
import com.talderex.radio.component.webview.FMWebView;

public class FMSinaAuth_ViewBinding implements Unbinder {
  private FMSinaAuth target;

  public FMSinaAuth_ViewBinding(FMSinaAuth target) {
    this(target, target.getWindow().getDecorView());
  }

  public FMSinaAuth_ViewBinding(FMSinaAuth target, View source) {
    this.target = target;

    // Throws if container_webview is missing or is not an FMWebView.
    target.webView = Utils.findRequiredViewAsType(source, R.id.container_webview, "field 'webView'", FMWebView.class);
  }

  @Override
  public void unbind() {
    FMSinaAuth target = this.target;
    // A second unbind throws, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
