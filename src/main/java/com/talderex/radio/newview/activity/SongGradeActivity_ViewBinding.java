/*
 * Connects the view fields of SongGradeActivity to views in its layout, and later releases them.
 * The one-argument constructor looks the views up in the window's decor view. The two-argument
 * constructor assigns each field from a required view of the stated type. unbind nulls those same
 * fields and may run only once per binding.
 */
package com.talderex.radio.newview.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;
import com.talderex.radio.newview.view.RatingBarView;

public class SongGradeActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind knows which activity to clear. It becomes null after the first unbind, which
   * marks the binding as used up.
   */
  private SongGradeActivity target;

  public SongGradeActivity_ViewBinding(SongGradeActivity target) {
    // The window's decor view contains the whole content layout, so every id searched here is in
    // reach once setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  public SongGradeActivity_ViewBinding(SongGradeActivity target, View source) {
    this.target = target;

    // A required lookup fails when the id is absent or of another type. The quoted field name
    // appears in that failure message.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressBar2 = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar2'", ProgressBar.class);
    target.progressBar3 = Utils.findRequiredViewAsType(source, R.id.progressBar3, "field 'progressBar3'", ProgressBar.class);
    target.progressBar4 = Utils.findRequiredViewAsType(source, R.id.progressBar4, "field 'progressBar4'", ProgressBar.class);
    target.progressBar5 = Utils.findRequiredViewAsType(source, R.id.progressBar5, "field 'progressBar5'", ProgressBar.class);
    target.rlBackArrow = Utils.findRequiredViewAsType(source, R.id.rl_back_arrow, "field 'rlBackArrow'", RelativeLayout.class);
    target.viewRatingBar = Utils.findRequiredViewAsType(source, R.id.view_rating_bar, "field 'viewRatingBar'", RatingBarView.class);
    target.tvGradeTitle = Utils.findRequiredViewAsType(source, R.id.tv_grade_title, "field 'tvGradeTitle'", TextView.class);
    target.tvGradeNum = Utils.findRequiredViewAsType(source, R.id.tv_grade_num, "field 'tvGradeNum'", TextView.class);
    target.tvGradeDes = Utils.findRequiredViewAsType(source, R.id.tv_grade_des, "field 'tvGradeDes'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SongGradeActivity target = this.target;
    // A second unbind finds the target already null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views once binding is over.
    target.progressBar = null;
    target.progressBar2 = null;
    target.progressBar3 = null;
    target.progressBar4 = null;
    target.progressBar5 = null;
    target.rlBackArrow = null;
    target.viewRatingBar = null;
    target.tvGradeTitle = null;
    target.tvGradeNum = null;
    target.tvGradeDes = null;
    target.tvTitle = null;
  }
}
