/*
 * Base activity for screens that send a request in the background. submit queues the parameters as
 * a message on a callback handler and shows a cancellable progress dialog, while subclasses
 * override parseResponse and finishWithError.
 */
package com.talderex.lib.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import com.talderex.lib.util.CallbackHandler;
import com.talderex.lib.util.CommonUtil;

import org.json.JSONException;

public abstract class SubmitActivity extends Activity implements
		DialogInterface.OnCancelListener {

	ProgressDialog progressDialog = null;
	CallbackHandler handler = new SubmitHandler(this);
	protected int errorCode;

	protected void finishWithError() {
		CommonUtil.showToast(this, errorCode);
		finish();
	}

	protected int parseResponse(Bundle data) throws JSONException {
		return 0;
	}

	/**
	 * The dialog is created on the first submit and reused after that, with this activity as its
	 * cancel listener.
	 */
	public final void submit(Bundle params, int message_id) {
		Message msg = handler.createMessage();
		msg.setData(params);
		handler.submitMessage(msg);
		if (progressDialog == null)
			progressDialog = CommonUtil.createProgressDialog(SubmitActivity.this, message_id);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(this);
		progressDialog.show();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
