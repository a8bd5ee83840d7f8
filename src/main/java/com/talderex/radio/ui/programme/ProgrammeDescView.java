/*
 * Shows a full-screen popup whose content comes from the pop_programme_desc layout, built once in
 * the constructor and reused for each show. Callers fill its content through getPopView and open
 * it with show against a parent view. It closes through dismiss or a tap on the tv_back view,
 * whose click this object handles.
 */
package com.talderex.radio.ui.programme;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talderex.radio.R;

import java.util.Objects;

public class ProgrammeDescView implements View.OnClickListener {

	private View popView;
	private View vCancel;
	private PopupWindow popupWindow;
	private Context context;
	private View parentView;

	public ProgrammeDescView(Context context, View parentView) {
		this.context = context;
		this.parentView = parentView;
		init();
	}

	private void init() {
		popupWindow = new PopupWindow(context);
		popView = LayoutInflater.from(context).inflate(R.layout.pop_programme_desc, null);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// A non-null background together with the focusable and outside-touchable flags lets
		// touches outside the popup and the back key close it; disabling clipping lets the window
		// extend past the screen bounds.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setClippingEnabled(false);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(popView);

		vCancel = popView.findViewById(R.id.tv_back);
		vCancel.setOnClickListener(this);
	}

	public void show() {
		Objects.requireNonNull(parentView, "父View不能为空");
		if (popupWindow.isShowing()) {
			return;
		}
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public View getPopView() {
		return popView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			dismiss();
		}
	}
}
