/*
 * Wraps the activity_account_web layout in a typed object. inflate builds the view tree and hands
 * it to bind, which casts the root to ConstraintLayout. The root is exposed twice, as getRoot()
 * and as clContainer, because the container is the root itself.
 */
package com.talderex.radio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talderex.radio.R;

public final class ActivityAccountWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clContainer;

  private ActivityAccountWebBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContainer) {
    this.rootView = rootView;
    this.clContainer = clContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets its layout params, and attaching is done by hand
    // below. For that reason parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_account_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountWebBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no lookup because the root is the container; a root of any other type fails here
    // with ClassCastException.
    ConstraintLayout clContainer = (ConstraintLayout) rootView;

    return new ActivityAccountWebBinding((ConstraintLayout) rootView, clContainer);
  }
}
