/*
 * Binds the fragment_account_web layout, whose only exposed view is its ConstraintLayout root;
 * inflate creates the tree and bind wraps it without any child lookup.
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

public final class FragmentAccountWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private FragmentAccountWebBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so layout params still come from parent; addView then attaches
    // only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_account_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountWebBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ConstraintLayout throws ClassCastException here.
    return new FragmentAccountWebBinding((ConstraintLayout) rootView);
  }
}
