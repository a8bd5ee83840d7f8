/*
 * Login screen on top of SubmitActivity. attemptLogin checks the typed account and password and
 * submits them. parseResponse posts them form-encoded to the login endpoint; on success it saves
 * the returned personal channel and the email, and on failure it maps the error reply to a message
 * resource. onStart binds the views and offers previously saved emails for completion, and the
 * channel database lives from onCreate to onDestroy.
 */
package com.talderex.radio.app;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talderex.lib.app.SubmitActivity;
import com.talderex.lib.net.ApiClient;
import com.talderex.lib.util.CommonUtil;
import com.talderex.radio.AppConfig;
import com.talderex.radio.R;
import com.talderex.radio.model.ChannelDatabase;
import com.talderex.radio.model.PersonalChannel;
import com.mobclick.android.MobclickAgent;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends SubmitActivity {

	AutoCompleteTextView emailText;
	EditText passwordText;
	private Button loginButton;
	private Button backButton;
	private TextView registerButton;
	private TextView resetPasswordButton;

	private ChannelDatabase channelDatabase;

	// Validates the entered account and password, then submits them
	static void attemptLogin(Login login) {

		String email = login.emailText.getText().toString();
		String at = login.getString(R.string.at);
		String password = login.passwordText.getText().toString();

		// Every occurrence of the R.string.at text is replaced with a plain '@' before validation.
		if (email.contains(at)) {
			email = email.replace(at, "@");
		}

		if (email.equals("")) {
			CommonUtil.showToast(login, R.string.error_email);
		} else if (email.contains(at) && !CommonUtil.isValidEmail(email)) {
			CommonUtil.showToast(login, R.string.error_email_format);
		} else if (password.equals("")) {
			CommonUtil.showToast(login, R.string.error_password);
		} else {
			Bundle params = new Bundle();
			params.putString("email", email);
			params.putString("password", password);
			login.submit(params, R.string.logging);
		}
	}

	@Override
	protected final int parseResponse(Bundle params) throws JSONException {

		String email = params.getString("email");
		String password = params.getString("password");

		String logininfo;

		// Input with '@' is sent as email and anything else as username; for example, "alice"
		// yields "&username=alice".
		if (email.contains("@")) {
			logininfo = "app_name=radio_android&version=" + AppConfig.version + "&email="
					+ URLEncoder.encode(email) + "&password=" + URLEncoder.encode(password);
		} else {
			logininfo = "app_name=radio_android&version=" + AppConfig.version + "&username="
					+ URLEncoder.encode(email) + "&password=" + URLEncoder.encode(password);
		}

		ApiClient api = new ApiClient(this);
		int result;

		String info = "loging args " + logininfo;
		// The client is closed even when the post or JSON parsing throws, and the JSONException
		// still reaches the caller.
		try {
		JSONObject response = api.post("/j/app/login", logininfo);
		info = "loging result " + response.toString();
		// An r of 0 means success and the method returns 0; otherwise it returns a string resource
		// id.
		if (response.getInt("r") == 0) {
			PersonalChannel u = new PersonalChannel(response);
			u.save(channelDatabase);

			channelDatabase.saveEmail(email);
			info = "save email done: " + email;
			result = 0;

			MobclickAgent.onEvent(this, "Login");

		} else {
			// Both wrong_password and any unrecognised error map to error_auth_fail. getString
			// throws JSONException when the reply has no err key.
			if (response.getString("err").equals("wrong_password"))
				result = R.string.error_auth_fail;
			else if (response.getString("err").equals("version_low"))
				result = R.string.error_version_low;
			else
				result = R.string.error_auth_fail;
		}
		} finally {
			api.close();
		}

		return result;
	}

	@Override
	protected final void finishWithError() {
		// Replaces the base toast-and-finish with result code 2001 for the calling activity.
		setResult(2001);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		channelDatabase = new ChannelDatabase(this);

		return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		channelDatabase.close();
	}

	@Override
	protected void onStart() {

		super.onStart();

		emailText = (AutoCompleteTextView) findViewById(R.id.emailText);
		String emails[] = channelDatabase.getEmails();
		// getEmails may return null, in which case no suggestions are attached.
		if (emails != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					com.talderex.radio.R.layout.simple_dropdown_item_1line, emails);
			emailText.setAdapter(adapter);
		}
		emailText.setOnKeyListener(new EmailKeyListener(this));

		passwordText = (EditText) findViewById(R.id.passwordText);
		passwordText.setOnKeyListener(new PasswordKeyListener(this));

		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new LoginClickListener(this));

		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new BackClickListener(this));

		registerButton = (TextView) findViewById(R.id.registerButton);
		registerButton.setOnClickListener(new RegisterClickListener(this));

		resetPasswordButton = (TextView) findViewById(R.id.resetPasswordButton);
		resetPasswordButton.setOnClickListener(new ResetPasswordClickListener(this));

		return;
	}
}
