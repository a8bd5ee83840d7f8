/*
 * Shows a two-button confirmation dialog built from the dialog_holo layout. onCreate wires both
 * buttons to this class's onClick, which routes by view id to the private handlers. These pass
 * false for button1 and true for button2 to an optional DialogClickListener. Only the button1 path
 * dismisses the dialog, so after button2 it stays showing.
 */
package com.talderex.radio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talderex.radio.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * May be null; both handlers then skip the callback, and button1 still dismisses the dialog.
	 */
	private DialogClickListener mListener;
	private Button mCancelButton;
	private Button mOkButton;
	
	public ConfirmDialog(Context context) {
		super(context, R.style.AppTheme_Dialog);
	}
	
	public void setDialogClickListener(DialogClickListener listener) {
		mListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_holo);
		// The buttons exist only after setContentView inflates the layout, so the lookups must
		// follow it.
		mCancelButton = (Button) findViewById(R.id.button1);
		mCancelButton.setOnClickListener(this);
		mOkButton = (Button) findViewById(R.id.button2);
		mOkButton.setOnClickListener(this);
	}
	
	private void onButton1Click() {
		if (mListener != null) {
			mListener.onButtonClick(false);
		}
		dismiss();
	}
	
	private void onButton2Click() {
		if (mListener != null) {
			mListener.onButtonClick(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button1) {
			onButton1Click();
		} else if (v.getId() == R.id.button2) {
			onButton2Click();
		}
	}
	
	public interface DialogClickListener {
		void onButtonClick(boolean confirm);
	}
}
