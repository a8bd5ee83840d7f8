/*
 * Generated ButterKnife binding that fills the ten @BindView fields of SongDetailView from the
 * inflated layout and clears them on unbind. The constructor looks up each id in the source view
 * and checks its type. unbind may run only once, and a second call throws.
 */
package com.talderex.radio.newview.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talderex.radio.R;

public class SongDetailView_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null means the bindings have already been cleared.
     */
    private SongDetailView target;

    public SongDetailView_ViewBinding(SongDetailView target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field when the id is missing from
        // the layout or the view has another type, so the layout must contain all ten ids.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.progressBar2 = Utils.findRequiredViewAsType(source, R.id.progressBar2, "field 'progressBar2'", ProgressBar.class);
        target.progressBar3 = Utils.findRequiredViewAsType(source, R.id.progressBar3, "field 'progressBar3'", ProgressBar.class);
        target.progressBar4 = Utils.findRequiredViewAsType(source, R.id.progressBar4, "field 'progressBar4'", ProgressBar.class);
        target.progressBar5 = Utils.findRequiredViewAsType(source, R.id.progressBar5, "field 'progressBar5'", ProgressBar.class);
        target.tvGradeNum = Utils.findRequiredViewAsType(source, R.id.tv_grade_num, "field 'tvGradeNum'", TextView.class);
        target.tvGradeDes = Utils.findRequiredViewAsType(source, R.id.tv_grade_des, "field 'tvGradeDes'", TextView.class);
        target.tvGradeTitle = Utils.findRequiredViewAsType(source, R.id.tv_grade_title, "field 'tvGradeTitle'", TextView.class);
        target.tvGradeMine = Utils.findRequiredViewAsType(source, R.id.tv_grade_mine, "field 'tvGradeMine'", TextView.class);
        target.viewRatingBar = Utils.findRequiredViewAsType(source, R.id.view_rating_bar, "field 'viewRatingBar'", RatingBarView.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local so the field can be cleared before the views are
        // released.
        SongDetailView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the field first means any later unbind call hits the check above and throws.
        this.target = null;

        // Dropping these references lets the views be collected even while the SongDetailView
        // object lives on.
        target.progressBar = null;
        target.progressBar2 = null;
        target.progressBar3 = null;
        target.progressBar4 = null;
        target.progressBar5 = null;
        target.tvGradeNum = null;
        target.tvGradeDes = null;
        target.tvGradeTitle = null;
        target.tvGradeMine = null;
        target.viewRatingBar = null;
    }
}
