/*
 * Collects the modal dialog layout's containers, dividers and text views into final fields, which
 * the constructor assigns one by one from its arguments. Dialog code can then show, hide and fill
 * each part without looking views up by id.
 */
package com.talderex.radio.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views of a modal dialog: a title, a message, and three buttons laid out either in one row or
 * stacked, with their dividers. There is no bound variable, so text and state are set from code.
 */
public abstract class DialogModalBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout extraContainer;
  @NonNull
  public final LinearLayout messageContainer;
  @NonNull
  public final LinearLayout buttonContainer;
  /**
   * Dividers are plain View fields, so only general View operations such as visibility apply
   * without a cast.
   */
  @NonNull
  public final View messageDivider;
  /**
   * Each button has a container, a divider and a TextView: negativeContainer, negativeDivider and
   * negativeText, and likewise for positive and neutral.
   */
  @NonNull
  public final LinearLayout negativeContainer;
  @NonNull
  public final View negativeDivider;
  @NonNull
  public final View titleDivider;
  @NonNull
  public final LinearLayout positiveContainer;
  @NonNull
  public final View positiveDivider;
  /**
   * contentContainer and contentText are separate fields from messageContainer and messageText, so
   * each can be filled or hidden on its own.
   */
  @NonNull
  public final LinearLayout contentContainer;
  @NonNull
  public final View topDivider;
  @NonNull
  public final LinearLayout neutralContainer;
  @NonNull
  public final View neutralDivider;
  @NonNull
  public final TextView negativeText;
  @NonNull
  public final TextView positiveText;
  @NonNull
  public final TextView contentText;
  @NonNull
  public final TextView messageText;
  @NonNull
  public final TextView neutralText;
  @NonNull
  public final TextView extraText3;
  @NonNull
  public final TextView extraText1;
  @NonNull
  public final LinearLayout titleContainer;
  @NonNull
  public final TextView titleText;
  /**
   * Each argument is assigned to the field of the same name, so all 22 views must be passed in
   * exactly this order. Swapping two arguments of the same type would still compile but attach the
   * wrong view.
   */
  protected DialogModalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout extraContainer, LinearLayout messageContainer, LinearLayout buttonContainer,
      View messageDivider, LinearLayout negativeContainer, View negativeDivider, View titleDivider,
      LinearLayout positiveContainer, View positiveDivider, LinearLayout contentContainer,
      View topDivider, LinearLayout neutralContainer, View neutralDivider, TextView negativeText,
      TextView positiveText, TextView contentText, TextView messageText, TextView neutralText,
      TextView extraText3, TextView extraText1, LinearLayout titleContainer, TextView titleText) {
    // _localFieldCount goes straight to ViewDataBinding; this class registers nothing itself.
    super(_bindingComponent, _root, _localFieldCount);
    this.extraContainer = extraContainer;
    this.messageContainer = messageContainer;
    this.buttonContainer = buttonContainer;
    this.messageDivider = messageDivider;
    this.negativeContainer = negativeContainer;
    this.negativeDivider = negativeDivider;
    this.titleDivider = titleDivider;
    this.positiveContainer = positiveContainer;
    this.positiveDivider = positiveDivider;
    this.contentContainer = contentContainer;
    this.topDivider = topDivider;
    this.neutralContainer = neutralContainer;
    this.neutralDivider = neutralDivider;
    this.negativeText = negativeText;
    this.positiveText = positiveText;
    this.contentText = contentText;
    this.messageText = messageText;
    this.neutralText = neutralText;
    this.extraText3 = extraText3;
    this.extraText1 = extraText1;
    this.titleContainer = titleContainer;
    this.titleText = titleText;
  }
}
