/*
 * Builds an alert dialog from the dialog_holo layout with a title, a message and two buttons. The
 * constructor inflates the layout at once, so the text setters can be called before the dialog is
 * shown. onCreate then attaches click handlers to the buttons. Each handler reports BUTTON_LEFT or
 * BUTTON_RIGHT to the optional DialogListener, then dismisses the dialog.
 */
package com.talderex.radio.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talderex.radio.R;

public class HoloAlertDialog extends Dialog {

	/**
	 * The `which` values passed to DialogListener.onClick; left maps to button1 and right to
	 * button2.
	 */
	public static final int BUTTON_LEFT = 0;
	public static final int BUTTON_RIGHT = 1;

	/**
	 * Holds this dialog so the anonymous click listeners can pass it on, since inside them plain
	 * `this` is the listener.
	 */
	private HoloAlertDialog mDialog;

	private TextView mTitle;
	private TextView mMessage;
	private Button mLeftButton;
	private Button mRightButton;

	private DialogListener mListener;

	public HoloAlertDialog(Context context) {
		super(context, R.style.AppTheme_Dialog);
		initialize(context);
	}

	/**
	 * Runs from the constructor rather than onCreate, so that the views exist when the setters
	 * below are called before show().
	 */
	private void initialize(Context c) {
		setContentView(R.layout.dialog_holo);
		mDialog = this;
		mTitle = (TextView)findViewById(R.id.title);
		mMessage =(TextView) findViewById(R.id.text);
		mLeftButton = (Button)findViewById(R.id.button1);
		mRightButton = (Button)findViewById(R.id.button2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(mDialog, BUTTON_LEFT);
				}
				dismiss();
			}
		});
		mRightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(mDialog, BUTTON_RIGHT);
				}
				dismiss();
			}
		});
	}

	public interface DialogListener {
		void onClick(HoloAlertDialog dialog, int which);
	}

	public void setDialogListener(final DialogListener listener) {
		mListener = listener;
	}

	/**
	 * Writes into the layout's title view rather than the window title.
	 */
	@Override
	public void setTitle(CharSequence text) {
		mTitle.setText(text);
	}

	@Override
	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setMessage(CharSequence text) {
		mMessage.setText(text);
	}

	public void setMessage(int resId) {
		mMessage.setText(resId);
	}

	public void setLeftButton(CharSequence text) {
		mLeftButton.setText(text);
	}

	public void setLeftButton(int resId) {
		mLeftButton.setText(resId);
	}

	public void setRightButton(CharSequence text) {
		mRightButton.setText(text);
	}

	public void setRightButton(int resId) {
		mRightButton.setText(resId);
	}

}
