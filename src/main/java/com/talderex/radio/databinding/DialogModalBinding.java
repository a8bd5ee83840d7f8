package com.talderex.radio.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views of a modal dialog with confirm, cancel and neutral buttons and their dividers. There is no
 * bound variable, so text and state are set from code.
 */
public abstract class DialogModalBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout actionContainer;
  @NonNull
  public final LinearLayout bottomContainer;
  @NonNull
  public final LinearLayout buttonContainer;
  @NonNull
  public final View buttonDivider;
  @NonNull
  public final LinearLayout cancelButton;
  @NonNull
  public final View cancelDivider;
  @NonNull
  public final View contentDivider;
  @NonNull
  public final LinearLayout confirmButton;
  @NonNull
  public final View confirmDivider;
  @NonNull
  public final LinearLayout contentContainer;
  @NonNull
  public final View headerDivider;
  @NonNull
  public final LinearLayout neutralButton;
  @NonNull
  public final View neutralDivider;
  @NonNull
  public final TextView cancelText;
  @NonNull
  public final TextView confirmText;
  @NonNull
  public final TextView contentText;
  @NonNull
  public final TextView messageText;
  @NonNull
  public final TextView neutralText;
  @NonNull
  public final TextView subtitleText;
  @NonNull
  public final TextView tipText;
  @NonNull
  public final LinearLayout titleContainer;
  @NonNull
  public final TextView titleText;
  /**
   * Twenty-two views arrive in one list, and many share a type (LinearLayout, View, TextView). Two
   * swapped arguments still compile and bind the wrong view, so the order must match the subclass
   * call. Each field is set once here.
   */
  protected DialogModalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout actionContainer, LinearLayout bottomContainer, LinearLayout buttonContainer,
      View buttonDivider, LinearLayout cancelButton, View cancelDivider, View contentDivider,
      LinearLayout confirmButton, View confirmDivider, LinearLayout contentContainer,
      View headerDivider, LinearLayout neutralButton, View neutralDivider, TextView cancelText,
      TextView confirmText, TextView contentText, TextView messageText, TextView neutralText,
      TextView subtitleText, TextView tipText, LinearLayout titleContainer, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionContainer = actionContainer;
    this.bottomContainer = bottomContainer;
    this.buttonContainer = buttonContainer;
    this.buttonDivider = buttonDivider;
    this.cancelButton = cancelButton;
    this.cancelDivider = cancelDivider;
    this.contentDivider = contentDivider;
    this.confirmButton = confirmButton;
    this.confirmDivider = confirmDivider;
    this.contentContainer = contentContainer;
    this.headerDivider = headerDivider;
    this.neutralButton = neutralButton;
    this.neutralDivider = neutralDivider;
    this.cancelText = cancelText;
    this.confirmText = confirmText;
    this.contentText = contentText;
    this.messageText = messageText;
    this.neutralText = neutralText;
    this.subtitleText = subtitleText;
    this.tipText = tipText;
    this.titleContainer = titleContainer;
    this.titleText = titleText;
  }
}
