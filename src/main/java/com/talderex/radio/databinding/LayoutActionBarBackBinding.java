/*
 * Binds the layout_action_bar_back layout. bind finds its seven child views by id under a
 * RelativeLayout root and stores them as final fields, so callers reach each child without their
 * own lookups. FragmentWebBaseBinding uses it for its nested action bar, while inflate serves a
 * bar that stands alone.
 */
package com.talderex.radio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.talderex.radio.R;

public final class LayoutActionBarBackBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Declared as plain View, so a view of any type with the id bottomLine passes the lookup.
   */
  @NonNull
  public final View bottomLine;

  @NonNull
  public final Button btnLayer;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llActionBar;

  @NonNull
  public final RelativeLayout rlBackArrow;

  @NonNull
  public final TextView tvRight;

  @NonNull
  public final TextView tvTitle;

  private LayoutActionBarBackBinding(@NonNull RelativeLayout rootView, @NonNull View bottomLine,
      @NonNull Button btnLayer, @NonNull ImageView ivBack, @NonNull LinearLayout llActionBar,
      @NonNull RelativeLayout rlBackArrow, @NonNull TextView tvRight, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.btnLayer = btnLayer;
    this.ivBack = ivBack;
    this.llActionBar = llActionBar;
    this.rlBackArrow = rlBackArrow;
    this.tvRight = tvRight;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutActionBarBackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutActionBarBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_action_bar_back, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutActionBarBackBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    // Lookups run in field order and the first null leaves the block, skipping the rest, so only
    // one missing id is reported even when several are absent.
    missingId: {
      id = R.id.bottomLine;
      View bottomLine = rootView.findViewById(id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.btnLayer;
      // findViewById's generic result is cast to the declared type, so a view with this id but of
      // another type throws ClassCastException instead of reaching the missing-id error.
      Button btnLayer = rootView.findViewById(id);
      if (btnLayer == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.llActionBar;
      LinearLayout llActionBar = rootView.findViewById(id);
      if (llActionBar == null) {
        break missingId;
      }

      id = R.id.rl_back_arrow;
      RelativeLayout rlBackArrow = rootView.findViewById(id);
      if (rlBackArrow == null) {
        break missingId;
      }

      id = R.id.tvRight;
      TextView tvRight = rootView.findViewById(id);
      if (tvRight == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; the cast fails otherwise, even after all seven lookups
      // succeeded.
      return new LayoutActionBarBackBinding((RelativeLayout) rootView, bottomLine, btnLayer, ivBack,
          llActionBar, rlBackArrow, tvRight, tvTitle);
    }
    // Turns the numeric id into its full resource name, in the package:id/entry form, e.g. ending
    // in id/tv_title when only the title lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
