/*
 * Binds the fragment_web_base layout: inflate builds the tree, and bind looks up the action bar,
 * the container and the loading bar under the root and returns them as typed fields. The action
 * bar is itself wrapped by LayoutActionBarBackBinding.bind, so a fault inside that nested layout
 * surfaces as that class's error rather than this one's.
 */
package com.talderex.radio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talderex.radio.R;

public final class FragmentWebBaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the included action bar, through which its own child views are reached.
   */
  @NonNull
  public final LayoutActionBarBackBinding actionBar;

  @NonNull
  public final ConstraintLayout clContainer;

  @NonNull
  public final ProgressBar pbLoading;

  private FragmentWebBaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutActionBarBackBinding actionBar, @NonNull ConstraintLayout clContainer,
      @NonNull ProgressBar pbLoading) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.clContainer = clContainer;
    this.pbLoading = pbLoading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is forced false so the root is attached at most once, by addView below;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_web_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebBaseBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.action_bar;
      View actionBar = rootView.findViewById(id);
      if (actionBar == null) {
        break missingId;
      }
      // Binding the nested bar runs its own lookups, which may throw with the id of one of its
      // inner views before cl_container is even checked.
      LayoutActionBarBackBinding binding_actionBar = LayoutActionBarBackBinding.bind(actionBar);

      id = R.id.cl_container;
      ConstraintLayout clContainer = rootView.findViewById(id);
      if (clContainer == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = rootView.findViewById(id);
      if (pbLoading == null) {
        break missingId;
      }

      return new FragmentWebBaseBinding((ConstraintLayout) rootView, binding_actionBar, clContainer,
          pbLoading);
    }
    // id still holds the last id tried, so this yields the name of the first view found missing,
    // e.g. cl_container when action_bar was found but the container was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
