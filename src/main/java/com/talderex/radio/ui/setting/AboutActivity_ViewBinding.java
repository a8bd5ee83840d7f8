/*
 * Binds the about screen's views to AboutActivity's fields, looking each one up by id, and clears
 * them again on unbind.
 */
package com.talderex.radio.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  public AboutActivity_ViewBinding(AboutActivity target) {
    // With no root view given, the window's decor view is searched, which covers the whole layout.
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, so a layout change
    // that drops one of these views fails at bind time.
    target.version = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'version'", TextView.class);
    target.rate = Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'rate'", TextView.class);
    target.feedBack = Utils.findRequiredViewAsType(source, R.id.btn_feedback, "field 'feedBack'", Button.class);
    target.copyRight = Utils.findRequiredViewAsType(source, R.id.tv_copyright, "field 'copyRight'", TextView.class);
    target.ivBigLogo = Utils.findRequiredViewAsType(source, R.id.ivBigLogo, "field 'ivBigLogo'", ImageView.class);
    target.tvServiceClause = Utils.findRequiredViewAsType(source, R.id.tv_service_clause, "field 'tvServiceClause'", TextView.class);
    target.tvPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.tv_privacy_policy, "field 'tvPrivacyPolicy'", TextView.class);
    target.tvCopyrightNotice = Utils.findRequiredViewAsType(source, R.id.tv_copyright_notice, "field 'tvCopyrightNotice'", TextView.class);
    target.tvLicences = Utils.findRequiredViewAsType(source, R.id.tv_licences, "field 'tvLicences'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // Unbind works once; a second call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views so the activity does not keep them alive after unbind.
    target.version = null;
    target.rate = null;
    target.feedBack = null;
    target.copyRight = null;
    target.ivBigLogo = null;
    target.tvServiceClause = null;
    target.tvPrivacyPolicy = null;
    target.tvCopyrightNotice = null;
    target.tvLicences = null;
  }
}
