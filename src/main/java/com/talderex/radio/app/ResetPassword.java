/*
 * Sends an email address to a password reset endpoint and turns the server's answer into a message
 * resource id. onStart builds the screen, puts the reset tip in the inherited errorCode and gives
 * the email field and submit button to listener objects, which call back through submitEmail and
 * clearSubmitting. submitEmail passes the bundle and a progress string to the inherited submit,
 * and parseResponse is the hook this class overrides to make the request and read the reply.
 */
package com.talderex.radio.app;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.talderex.lib.app.SubmitActivity;
import com.talderex.lib.net.ApiClient;
import com.talderex.radio.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ResetPassword extends SubmitActivity {
	
	// Called from the listeners of this screen.
	static void submitEmail(ResetPassword password, Bundle bundle) {
		password.submit(bundle, R.string.submitting);
	}
	
	/**
	 * Always returns false after clearing the flag that onStart sets to true.
	 */
	static boolean clearSubmitting(ResetPassword password) {
		password.submitting = false;
		return false;
	}
	
	@Override
	protected final int parseResponse(Bundle params) {
		// Stays 0 when the "err" value matches none of the three known codes, so 0 is returned
		// both for success and for any unknown code.
		int error = 0;
		try {
			List<BasicNameValuePair> args = new ArrayList<BasicNameValuePair>();
			args.add(new BasicNameValuePair("email", params.getString("email")));
			args.add(new BasicNameValuePair("alt", "json"));
			
			ApiClient client = new ApiClient(this);
			try {
			JSONObject rescue = client.request("http://www.radio-api.example/j/app/reset_password", args);
			
			if (rescue.getString("err").equals("no_confirm")) {
				error = R.string.error_no_confirm;
			}
			else if (rescue.getString("err").equals("not_registered")) {
				error = R.string.error_not_registered;
			}
			else if (rescue.getString("err").equals("sys_error")) {
				error = R.string.error_sys_error;
			}
			
			} finally {
				// Closes the client whether the request returns or throws, before the outer catch
				// sees the failure.
				client.close();
			}
		} catch (Throwable t) {
			// A missing "err" key makes getString throw a JSONException; that and any request
			// failure leave here unwrapped through rethrow.
			throw rethrow(t);
		}
		return error;
	}
	
	EditText emailText;
	private Button submitButton;
	boolean submitting;
	
	@Override
	protected void onStart() {
		super.onStart();
		setContentView(R.layout.reset_password);
		errorCode = R.string.reset_password_tip;

		emailText = (EditText) findViewById(R.id.emailText);

		submitting = true;
		emailText.setOnClickListener(new EmailTextClickListener(this));
		
		submitButton = (Button) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(new ResetSubmitClickListener(this));
	}
	
	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call, so the compiler accepts the checked
		// exception, and the erased cast lets the original Throwable pass through as is.
		throw (T) thrown;
	}
}
