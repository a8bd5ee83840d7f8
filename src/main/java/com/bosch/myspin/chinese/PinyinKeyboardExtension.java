/*
 * Keeps one weakly referenced MySpinPinyinKeyboardView and exposes it to the keyboard framework.
 * createKeyboard builds a new view when none is held, it was collected, or the size changed. Every
 * other call forwards to the current view if one exists and otherwise does nothing, returning
 * false or 0 where a value is needed. A focus color is only stored, so it reaches the next view
 * created, not the current one.
 */
package com.bosch.myspin.chinese;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.bosch.myspin.keyboardlib.uielements.KeyboardInputWriter;
import com.bosch.myspin.keyboardlib.uielements.MySpinKeyboardPredictionBaseView;
import com.bosch.myspin.keyboardlib.uielements.keyboardinterface.KeyboardExtension;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class PinyinKeyboardExtension implements KeyboardExtension {
    /**
     * A weak reference, so this extension alone does not keep the view alive; callers must hold
     * the returned view.
     */
    private WeakReference<? extends MySpinKeyboardPredictionBaseView> viewRef;
    private int width;
    private int height;
    private Integer focusColor;

    @Override
    public final View createKeyboard(Context context, int width, int height) {
        // Requests with the same size reuse the existing view.
        if (viewRef == null || viewRef.get() == null || this.width != width || this.height != height) {
            MySpinPinyinKeyboardView keyboardView = new MySpinPinyinKeyboardView(context, width, height, focusColor);
            viewRef = new WeakReference<>(keyboardView);
        }
        this.width = width;
        this.height = height;
        return viewRef.get();
    }

    @Override
    public final View getKeyboard() {
        return currentView();
    }

    private MySpinKeyboardPredictionBaseView currentView() {
        return viewRef != null ? viewRef.get() : null;
    }

    @Override
    public final List<String> getSupportedKeyboardLocals() {
        // Locale.CHINESE gives the single language tag "zh".
        return Collections.singletonList(Locale.CHINESE.toString());
    }

    @Override
    public final void hide() {
        MySpinKeyboardPredictionBaseView view = currentView();
        if (view != null) {
            view.hide();
        }
    }

    @Override
    public final void dismiss() {
        if (viewRef != null) {
            MySpinKeyboardPredictionBaseView baseView = viewRef.get();
            if (baseView != null) { baseView.dismiss();}
        }
    }

    @Override
    public final void enableLanguageButton() {
        MySpinKeyboardPredictionBaseView view = currentView();
        if (view != null) {
            view.enableLanguageButton(true);
        }
    }

    @Override
    public final void disableLanguageButton() {
        MySpinKeyboardPredictionBaseView view = currentView();
        if (view != null) {
            view.enableLanguageButton(false);
        }
    }

    @Override
    public final boolean removeFlyin() {
        // True only when a view exists, its fly-in is showing and the view reports the removal
        // succeeded; the calls stop at the first false.
        return viewRef != null && viewRef.get() != null && viewRef.get().isShowingFlyin() && viewRef.get().doRemoveFlyin();
    }

    @Override
    public final boolean hidePredictions() {
        return viewRef != null && viewRef.get() != null && viewRef.get().isShowingPrediction() && viewRef.get().doRemovePrediction();
    }

    @Override
    public final void setInputWriter(KeyboardInputWriter inputWriter) {
        MySpinKeyboardPredictionBaseView view = currentView();
        if (view != null)
            view.setInputWriter(inputWriter);
    }

    @Override
    public final void setFocusColor(Integer focusColor) {
        // Only read in createKeyboard, so it must be set before the view is built to take effect.
        this.focusColor = focusColor;
    }

    @Override
    public final void setEditText(EditText editText) {
        MySpinKeyboardPredictionBaseView view = currentView();
        if (view != null)  {
            view.setEditText(editText);
        }
    }

    @Override
    public final void setType(int type) {
        MySpinKeyboardPredictionBaseView view = currentView();
        if (view != null)  {
            view.setType(type);
        }
    }

    @Override
    public final int getType() {
        // Zero when no view exists.
        MySpinKeyboardPredictionBaseView view = currentView();
        return view != null ? view.getType() : 0;
    }

    @Override
    public final void show() {
        MySpinKeyboardPredictionBaseView view = currentView();
        if (view != null) {
            view.show();
        }
    }

    @Override
    public final String getId() {
        return PinyinKeyboardFactory.KEYBOARD_ID_MYSPIN_PINYIN;
    }
}
