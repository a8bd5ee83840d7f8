/*
 * Lets the user type feedback and submit it from an action bar item. An empty or whitespace-only
 * entry shows an alert. Otherwise a FeedbackTask sends the text in the background while a
 * non-cancelable progress dialog is shown, then shows a toast with the outcome; on success it also
 * hides the keyboard and closes the screen. mDialog holds whichever dialog is current, and
 * clearDialog dismisses it before another replaces it.
 */
package com.talderex.radio.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talderex.api.scope.FeedbackApi;
import com.talderex.model.Session;
import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.util.Utils;

public class Feedback extends SherlockFragmentActivity {
	private static final String TAG = "DOUBAN_Feedback";
	private FmApp mFmApp;
	private EditText mFeedback;
	private FeedbackTask mTask;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feedback);
		mFmApp = (FmApp) getApplicationContext();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.actionbarBg)));
		setTitle(R.string.feedback);
		mFeedback = (EditText) findViewById(R.id.ed_question);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the id onOptionsItemSelected checks to start the submission.
		menu.add(0, 1, 0, R.string.submit_button).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			sendFeedback();
			break;
		case android.R.id.home:
			finish();
			break;
		}
		// Both handled cases still call the superclass and return its result.
		return super.onOptionsItemSelected(item);
	}

	private void sendFeedback() {
		String feedback = mFeedback.getText().toString();
		if (feedback.trim().equals("")) {
			clearDialog();
			mDialog = new AlertDialog.Builder(this)
					.setMessage(R.string.error_feedback)
					.setPositiveButton(R.string.ok_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
								}
							})
					.create();
			mDialog.show();
		} else {
			FeedbackTask ft = new FeedbackTask(feedback);
			FmApp.executeCompat(ft, new Void[0]);
		}
	}

	/**
	 * Keeps at most one dialog alive: it dismisses the current one if showing and drops the
	 * reference, so a new alert or progress dialog never stacks on an old one.
	 */
	private void clearDialog() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
		mDialog = null;
	}

	private class FeedbackTask extends AsyncTask<Void, Void, Boolean> {
		String content;

		private FeedbackTask(String content) {
			this.content = content;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Any exception, including one thrown while building the request, ends as false, so
			// onPostExecute shows the error toast.
			boolean bRet = false;
			try {
				FeedbackApi feedbackApi = new FeedbackApi(
						mFmApp.getDoubanApi());
				Session s = mFmApp.getDoubanApi().getSession();
				// The user id is sent only for a session with a positive userId; otherwise null is
				// passed.
				String uid = null;
				if (s != null && s.userId > 0) {
					uid = String.valueOf(s.userId);
				}
				String client = mFmApp.getFmApi().getClient();
				feedbackApi.feedback(uid, null, content, 31, client);
				bRet = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bRet;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			clearDialog();
			mDialog = new ProgressDialog(Feedback.this);
			((ProgressDialog) mDialog).setMessage(getString(R.string.submiting));
			// Not cancelable, so the user cannot dismiss it while the request runs; only
			// onPostExecute clears it.
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			clearDialog();
			if (result) {
				Utils.showToast(Feedback.this, R.string.post_feedback_success);
				// Hides the keyboard before finishing, using the window token of the focused view.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(Feedback.this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				Feedback.this.finish();
			} else {
				Utils.showToast(Feedback.this, R.string.post_feedback_error);
			}
		}
	}
}
