/*
 * Holds typed references to the three TextViews of the agreement-confirm dialog layout and to its
 * ConstraintLayout root. inflate builds the view tree and passes it to bind, which looks up each
 * child by ID and throws if any is absent. A constructed instance therefore has every field
 * non-null.
 */
package com.talderex.radio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talderex.radio.R;

public final class DialogAgreementConfirmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvAgree;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvPrivacyPolicyContent;

  private DialogAgreementConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvAgree, @NonNull TextView tvCancel,
      @NonNull TextView tvPrivacyPolicyContent) {
    this.rootView = rootView;
    this.tvAgree = tvAgree;
    this.tvCancel = tvCancel;
    this.tvPrivacyPolicyContent = tvPrivacyPolicyContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAgreementConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAgreementConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout params, then adds the
    // view itself. Passing attachToParent true requires a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.dialog_agreement_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAgreementConfirmBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id always holds the last ID looked up, so breaking out of the labeled block lets the
    // exception name exactly the missing view.
    missingId: {
      id = R.id.tv_agree;
      TextView tvAgree = (TextView) rootView.findViewById(id);
      if (tvAgree == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = (TextView) rootView.findViewById(id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_privacy_policy_content;
      TextView tvPrivacyPolicyContent = (TextView) rootView.findViewById(id);
      if (tvPrivacyPolicyContent == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so binding a root of any other type throws
      // ClassCastException.
      return new DialogAgreementConfirmBinding((ConstraintLayout) rootView, tvAgree, tvCancel,
          tvPrivacyPolicyContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
