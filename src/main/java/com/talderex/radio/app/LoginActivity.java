/*
 * Runs the sign-in screen. It reads a name and password, or takes a login code from the launching
 * intent or from the registration web view, and runs the login off the main thread in a LoginTask.
 * When the login returns zero, the account is saved and a non-cancelable dialog asks whether to
 * merge or clear the data kept before sign-in, which UpdateAnonymityUserDataTask carries out. That
 * task always ends in loginSuccess, which reads the user's pro status, informs the offline manager
 * and then either shows an expired notice or finishes with RESULT_OK. The tasks share the fields
 * session and fmUser and one reused progress dialog, and onResume closes the screen whenever a
 * user is already logged in.
 */
package com.talderex.radio.app;

import com.talderex.radio.model.UserProType;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.talderex.api.Api;
import com.talderex.api.ApiError;
import com.talderex.radio.api.FMApi;
import com.talderex.fm.model.User;
import com.talderex.model.Session;
import com.talderex.radio.ErrorHandler;
import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.controller.AccountManager;
import com.talderex.radio.controller.QualityManager;
import com.talderex.radio.controller.RadioManager;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.model.RadioDB;
import com.talderex.radio.offline.OfflineManager;
import com.talderex.radio.util.StatisticsUtils;
import com.talderex.radio.util.StringUtils;
import com.talderex.radio.util.Toaster;
import com.talderex.radio.util.Utils;

import java.io.IOException;

import priberix.log.NLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * These request codes are passed to startActivityForResult, and onActivityResult tells the two
     * returning screens apart by them.
     */
    private static final int SINA_AUTH = 0;
    private static final int REQUEST_DOUBAN_REGISTER = 1;

    private QualityManager qm;
    private RadioDB db;
    private FMSharedPreferences fmsp;
    private RadioManager radioManager;
    private User fmUser;
    private Session session;
    private FmApp mApp;

    private View nameContainer, pwdContainer;
    private AutoCompleteTextView nameView;
    private EditText pwdView;
    private View nameClear;
    private View loginDoubanButton;
    private View pwdClear;
    private View loginSinaButton;
    private View mRegisterFmButton;
    private View mRegisterDoubanButton;
    private ProgressDialog loadingDialog;
    /**
     * Set when a returned result shows the login already happened. onResume, which Android runs
     * after onActivityResult, clears it and finishes the activity.
     */
    private boolean toBeFinished = false;

    private Api doubanApi;
    private FMApi fmApi;
    /**
     * Only the newest login task is kept here, and starting another one cancels this one first.
     */
    private LoginTask loginTask;
    /**
     * Holds the login code taken from the registration web view result. onPostResume uses it only
     * while mGetLoginCodeFromWebView is true.
     */
    private String mLoginCode;
    private UpdateAnonymityUserDataTask mUpdateAnonyDataTask;
    private boolean mGetLoginCodeFromWebView = false;
    private AccountManager mAccountManager;

    private void debug(String msg) {
        NLog.v(TAG, msg);
    }

    private void error(String msg) {
        NLog.e(TAG, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        debug("onCreate()");

        // These fields are set before initViews, which calls getEmails on db.
        radioManager = FmApp.getRadioManager(this);
        qm = FmApp.getQualityManager(this);
        db = radioManager.getDB();
        fmsp = radioManager.getSharedPreferences();

        mApp = FmApp.getInstance();
        doubanApi = mApp.getDoubanApi();
        fmApi = mApp.getFmApi();
        mAccountManager = FmApp.getAccountManager(mApp);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarBg)));

        initViews();
        // A login code in the launching intent's data starts a login at once, without the form
        // being filled in.
        loginOnStart(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // onNewIntent does not replace getIntent, so the new intent is passed in directly, and a
        // second link arriving while the screen is open starts a fresh login.
        loginOnStart(intent);
        super.onNewIntent(intent);
    }

    private void initViews() {
        setContentView(R.layout.act_login);

        nameContainer = findViewById(R.id.container_name);
        pwdContainer = findViewById(R.id.container_pwd);

        mRegisterFmButton = findViewById(R.id.quick_registration_tx);
        mRegisterFmButton.setOnClickListener(this);

        nameClear = findViewById(R.id.button_clearname);
        nameClear.setOnClickListener(this);
        nameClear.setVisibility(View.INVISIBLE);
        pwdClear = findViewById(R.id.button_clearpwd);
        pwdClear.setOnClickListener(this);
        pwdClear.setVisibility(View.INVISIBLE);

        nameView = (AutoCompleteTextView) findViewById(R.id.text_name);
        // Earlier emails fill the drop-down. When getEmails returns null no adapter is set and the
        // field acts as plain text input.
        String[] emails = db.getEmails();
        if (emails != null) {
            ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(this, R.layout.db_dropdown_item_oneline, emails);
            nameView.setAdapter(emailAdapter);
        }
        nameView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is hidden for empty or whitespace-only input. For example, "  "
                // trims to "" and hides it.
                if (nameView.getText().toString().trim().equalsIgnoreCase("")) {
                    nameClear.setVisibility(View.INVISIBLE);
                } else {
                    nameClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        pwdView = (EditText) findViewById(R.id.text_password);
        pwdView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Pressing Done on the keyboard runs the same checked login as the login button.
                // Other actions are returned as unhandled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginDouban();
                    handled = true;
                }
                return handled;
            }
        });

        pwdView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the name field, the password is not trimmed, so a password made only of
                // spaces still shows the clear button.
                if (pwdView.getText().toString().equalsIgnoreCase("")) {
                    pwdClear.setVisibility(View.INVISIBLE);
                } else {
                    pwdClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        nameView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameContainer.setBackgroundResource(R.drawable.shape_editbox_focused);
                } else {
                    nameContainer.setBackgroundResource(R.drawable.shape_editbox_unfocused);
                }
            }
        });

        pwdView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdContainer.setBackgroundResource(R.drawable.shape_editbox_focused);
                } else {
                    pwdContainer.setBackgroundResource(R.drawable.shape_editbox_unfocused);
                }
            }
        });

        mRegisterDoubanButton = findViewById(R.id.register_douban_tx);
        mRegisterDoubanButton.setOnClickListener(this);

        loginDoubanButton = findViewById(R.id.button_login);
        loginDoubanButton.setOnClickListener(this);

        loginSinaButton = findViewById(R.id.button_sina);
        loginSinaButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the tasks keeps their onPostExecute from touching a destroyed activity. The
        // loading dialog is dismissed so it is not left attached to it.
        stopLoginTask();
        stopUpdateAnonyDataTask();
        dismissLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also covers coming back from screens started without a result, such as
        // RegisterActivity: once a user is logged in, this screen closes with RESULT_OK.
        if (FmApp.isLogin(this)) {
            toBeFinished = true;
        }
        debug("onResume() toBeFinished=" + toBeFinished);
        if (toBeFinished) {
            toBeFinished = false;
            finishAndReturn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        debug("Login onActivityResult resultCode=" + resultCode + " requestCode=" + requestCode);
        if (requestCode == SINA_AUTH) {
            // A successful SINA_AUTH result only sets the flag, and the finish itself happens in
            // the onResume that follows.
            if (resultCode == RESULT_OK) {
                toBeFinished = true;
                StatisticsUtils.recordEvent(this, "login_sina");
            }
        } else if (requestCode == REQUEST_DOUBAN_REGISTER) {
            if (resultCode == RESULT_OK) {
                // For registration, the result URI must have the host "activated" and a non-empty
                // login_code. Any other host or an empty code clears the flag so no login is
                // tried, while a null URI leaves the flag as it was.
                Uri uri = data.getData();
                NLog.d(TAG, "register douban from webview, uri:" + uri);
                if (uri != null) {
                    String host = uri.getHost();
                    if ("activated".equals(host)) {
                        mLoginCode = uri.getQueryParameter("login_code");
                        if (StringUtils.isNotEmpty(mLoginCode)) {
                            mGetLoginCodeFromWebView = true;
                        } else {
                            mGetLoginCodeFromWebView = false;
                        }
                    } else {
                        mGetLoginCodeFromWebView = false;
                    }
                }
            }
        }
    }

    protected void onPostResume() {
        // The login put off by onActivityResult starts here, after the activity has resumed, so
        // the task's progress dialog opens on a running activity. The flag is then cleared so a
        // later resume does not log in again.
        if (mGetLoginCodeFromWebView) {
            loginDouban(mLoginCode);
            mGetLoginCodeFromWebView = false;
        }

        super.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        debug("onPause()");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up finishes without setResult, so the caller gets the default cancelled result.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View v) {
        // Views are matched by identity against the stored fields. Clearing a field also hides its
        // clear button right away, before the text watcher runs.
        if (v == loginDoubanButton) {
            loginDouban();
        } else if (v == loginSinaButton) {
            loginSina();
        } else if (v == mRegisterFmButton) {
            registerFM();
        } else if (v == nameClear) {
            nameView.setText("");
            nameClear.setVisibility(View.INVISIBLE);
        } else if (v == pwdClear) {
            pwdView.setText("");
            pwdClear.setVisibility(View.INVISIBLE);
        } else if (v == mRegisterDoubanButton) {
            registerDouban();
        }
    }

    private void loginOnStart(Intent intent) {
        // Only a non-empty login_code query parameter starts a login. Intents with no data, or
        // with data but no code, are ignored.
        if (intent != null) {
            if (intent.getData() != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    NLog.d(TAG, "loginOnStart getIntent uri " + uri);
                    String loginCode = uri.getQueryParameter("login_code");
                    if (StringUtils.isNotEmpty(loginCode)) {
                        loginDouban(loginCode);
                    }
                }
            }

        }
    }

    private void registerDouban() {
        // Builds the registration page address from the app version, a generated device id, the
        // channel value and this activity's qualified name. It opens that address in
        // WebViewActivity and waits for REQUEST_DOUBAN_REGISTER.
        String version = Utils.getAppVersion(this);
        String did = priberix.util.Utils.generateUUID(this);
        String makrter = Utils.getDoubanChannel(this);
        String page = getPackageName() + "." + LoginActivity.class.getSimpleName();

        String url = String
                .format("https://www.talderex.com/accounts/register?app_name=radio_android&schema=doubanradio&app_version=%1$s&did=%2$s&makrter=%3$s&page=%4$s",
                        version, did, makrter, page);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webview_url", url);
        intent.putExtra("webview_title", getString(R.string.register_douban));
        startActivityForResult(intent, REQUEST_DOUBAN_REGISTER);
    }

    private void loginDouban() {
        boolean ok = true;
        String name = nameView.getText().toString().trim();
        String password = pwdView.getText().toString();
        // Entering the open_log or close_log string as the name switches the pref_key_open_log
        // preference. The checks continue afterwards, so a login may still be tried with that
        // name.
        if (name.equals(getString(R.string.open_log))) {
            fmsp.putBoolean("pref_key_open_log", true);
            Toaster.showShort(this, R.string.open_log_tips);
        }
        if (name.equals(getString(R.string.close_log))) {
            fmsp.putBoolean("pref_key_open_log", false);
            Toaster.showShort(this, R.string.close_log_tips);
        }
        // Localized words for the at sign and the period are replaced by the symbols. A name typed
        // as user, the at word, host, the period word and domain therefore becomes a normal email
        // before the checks.
        String at = getString(R.string.at);
        String period = getString(R.string.period);
        if (name.contains(at)) {
            name = name.replace(at, "@");
        }
        if (name.contains(period)) {
            name = name.replace(period, ".");
        }
        // The checks run in order and stop at the first failure, so only one error toast is shown.
        // The email format is checked only when the name contains the @ sign, so a plain user
        // name passes through.
        if (name.equals("")) {
            ok = false;
            Toaster.showShort(this, R.string.error_email);
        } else if (name.contains("@") && !Utils.validateEmail(name)) {
            ok = false;
            Toaster.showShort(this, R.string.error_email_format);
        } else if (password.equals("")) {
            ok = false;
            Toaster.showShort(this, R.string.error_password);
        }
        debug("loginDouban name=" + name);
        if (ok) {
            loginDouban(name, password);
        }
    }

    private void loginDouban(String name, String password) {
        doLoginDouban(name, password, null, false);
    }

    private void loginDouban(String loginCode) {
        doLoginDouban(null, null, loginCode, true);
    }

    private void doLoginDouban(String name, String password, String loginCode, boolean loginWithCode) {
        // Every login path comes through here. Any running login is cancelled before the new one
        // starts, so at most one LoginTask is active at a time. Code logins pass a null name and
        // password, and credential logins pass a null code.
        debug("doLoginDouban()");
        stopLoginTask();
        startLoginTask(name, password, loginCode, loginWithCode);
    }

    private void startLoginTask(String name, String password, String loginCode, boolean loginWithCode) {
        debug("startLoginTask()");
        loginTask = new LoginTask(name, password, loginCode, loginWithCode);
        FmApp.executeCompat(loginTask, new Void[0]);
    }

    private void stopLoginTask() {
        debug("stopLoginTask()");
        if (loginTask != null) {
            // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute. A replaced
            // task therefore never saves its account or opens the merge dialog.
            loginTask.cancel(true);
            loginTask = null;
        }
    }

    private void saveAccountInfo() {
        // Stores the account only when the last login returned both a session and a user.
        if (session != null && fmUser != null) {
            mAccountManager.updateAccountInfo(session, fmUser);
        }
    }

    private void loginSuccess(boolean isMerge) {
        // checkUserPro runs first, so the pro type it sets on qm is already in place when
        // qm.isPro() is read for the offline manager.
        boolean expired = checkUserPro();
        OfflineManager.getInstance().login(qm.isPro(), isMerge);
        // An expired pro account gets a notice whose OK button finishes the activity. Otherwise
        // the activity finishes at once with RESULT_OK.
        if (expired) {
            displayExpiredDialog(R.string.pro_expired);
        } else {
            finishAndReturn();
        }
    }

    private void mergeAnonymity() {
        // The dialog cannot be cancelled, so the user must choose merge or clear. Either choice
        // runs UpdateAnonymityUserDataTask, and every path of its onPostExecute ends in
        // loginSuccess.
        new AlertDialog.Builder(this)
        .setMessage(R.string.merge_confirm)
        .setPositiveButton(R.string.merge, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUpdateAnonyDataTask(true);
            }
        })
        .setNegativeButton(R.string.clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startUpdateAnonyDataTask(false);
            }
        })
        .setCancelable(false)
        .show();
    }

    private void startUpdateAnonyDataTask(boolean merge) {
        // A task still running is cancelled, so only the newest choice reaches loginSuccess.
        if (mUpdateAnonyDataTask != null) {
            mUpdateAnonyDataTask.cancel(true);
        }
        mUpdateAnonyDataTask = new UpdateAnonymityUserDataTask(merge);
        FmApp.executeCompat(mUpdateAnonyDataTask, new Void[0]);
    }

    private void stopUpdateAnonyDataTask() {
        if (mUpdateAnonyDataTask != null) {
            mUpdateAnonyDataTask.cancel(true);
            mUpdateAnonyDataTask = null;
        }
    }

    /**
     * Performs the login on a background thread. It returns 0 on success or a nonzero code: the
     * ApiError code, 4 for an IOException, or -1 for any other exception.
     */
    private class LoginTask extends AsyncTask<Void, Void, Integer> {

        private String name;
        private String password;
        private String loginCode;
        private boolean loginWithCode;

        public LoginTask(String name, String password, String loginCode, boolean loginWithCode) {
            this.name = name;
            this.password = password;
            this.loginCode = loginCode;
            this.loginWithCode = loginWithCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog appears on the main thread before the network work begins and is
            // dismissed in onPostExecute.
            showLoading(getResources().getString(R.string.logging));
            debug("LoginTask onPreExecute()");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            debug("LoginTask doInBackground, name:"+name);
            Session sn = null;
            int errorCode = 0;
            try {
                // A code login uses loginWithCode, and a credential login uses name and password.
                // The user info is fetched only after either call returns, so a failed login skips
                // it and leaves fmUser unchanged.
                if (loginWithCode) {
                    sn = doubanApi.loginWithCode("YOUR_API_KEY", "YOUR_API_SECRET", loginCode, true);
                } else {
                    sn = doubanApi.login(name, password, true);
                }

                User user = fmApi.getUserInfo();
                fmUser = user;

                debug(" sessionLoginTask doInBackground");
            } catch (ApiError e) {
                errorCode = e.code;
                e.printStackTrace();
                NLog.e(TAG, e);
                // Errors are reported through ErrorHandler here, so on failure onPostExecute only
                // has to dismiss the dialog.
                ErrorHandler.handleException(LoginActivity.this, e);
            } catch (IOException e) {
                errorCode = 4;
                e.printStackTrace();
                ErrorHandler.handleException(LoginActivity.this, e);
            } catch (Exception e) {
                errorCode = -1;
                e.printStackTrace();
                ErrorHandler.handleException(LoginActivity.this, e);
            }

            // session is written even on failure, where it becomes null, and saveAccountInfo then
            // does nothing.
            session = sn;
            return errorCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissLoading();
            // Only a zero code goes on to saving the account and the merge question. Any other
            // code leaves the user on the form.
            if (result == 0) {
                saveAccountInfo();
                StatisticsUtils.recordEvent(LoginActivity.this, "login_douban");
                mergeAnonymity();
            }
        }
    }

    /**
     * Moves or deletes the data kept before sign-in, following the user's choice. It returns the
     * raw server response as a string, or null when none was fetched.
     */
    private class UpdateAnonymityUserDataTask extends AsyncTask<Void, Void, String> {
        private boolean mMerge;

        public UpdateAnonymityUserDataTask(boolean merge) {
            mMerge = merge;
        }

        @Override
        protected void onPreExecute() {
            if (mMerge) {
                showLoading(getResources().getString(R.string.merging));
            } else {
                showLoading(getResources().getString(R.string.deleting));
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                // Without a user id from the login nothing is sent and the result stays null,
                // which onPostExecute treats as failure. IO and API errors also leave it null.
                if (fmUser != null && fmUser.userId != null) {
                    if (mMerge) {
                        result = fmApi.transferAnonymous();
                    } else {
                        result = fmApi.deleteAnonymous();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiError e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissLoading();
            // A null or empty response shows the failure toast and then continues as an unmerged
            // login.
            if (StringUtils.isEmpty(result)) {
                if (mMerge) {
                    Toaster.showShort(LoginActivity.this, R.string.merge_fail);
                } else {
                    Toaster.showShort(LoginActivity.this, R.string.delete_fail);
                }
                loginSuccess(false);
            } else {
                boolean isSuccess = false;
                try {
                    // The response is read as JSON with an integer field "r". A value of 1 counts
                    // as failure and any other value, such as 0, counts as success. A missing
                    // field or malformed JSON throws JSONException and counts as failure.
                    JSONObject jobj = new JSONObject(result);
                    int status = jobj.getInt("r");
                    isSuccess = status == 1 ? false : true;
                } catch (JSONException e) {
                    isSuccess = false;
                    e.printStackTrace();
                }
                if (mMerge) {
                    if (isSuccess) {
                        Toaster.showShort(LoginActivity.this, R.string.merge_success);
                    } else {
                        Toaster.showShort(LoginActivity.this, R.string.merge_fail);
                    }
                } else {
                    if (isSuccess) {
                        Toaster.showShort(LoginActivity.this, R.string.delete_success);
                    } else {
                        Toaster.showShort(LoginActivity.this, R.string.delete_fail);
                    }
                }
                // Only a successful merge reports isMerge as true to the offline manager. Clearing
                // always passes false.
                if (mMerge) {
                    loginSuccess(isSuccess);
                } else {
                    loginSuccess(false);
                }
                super.onPostExecute(result);
            }
        }
    }

    private void registerFM() {
        // Opens RegisterActivity without waiting for a result. When the user comes back, onResume
        // closes this screen if someone got logged in.
        startActivity(new Intent(this, RegisterActivity.class));
    }

    private void loginSina() {
        // The RESULT_OK outcome of this screen is handled in onActivityResult under SINA_AUTH.
        Intent intent = new Intent(this, FMSinaAuth.class);
        intent.putExtra("url", "http://api.talderex.com/v2/fm/partner/sina/login?app_name=radio_android&version=625");
        startActivityForResult(intent, SINA_AUTH);
    }

    // return expired
    private boolean checkUserPro() {
        // Reads the status letter without regard to case. "s" stores serving together with its
        // expiry date, "e" marks the account expired and returns true, and any other value,
        // including null, stores not-paid. The icon is saved for any non-null user. With no fmUser
        // nothing changes and false is returned.
        boolean proExpired = false;
        User user = fmUser;
        debug("checkUserProNew user=" + user);
        if (user != null) {
            String icon = user.icon;
            String pro = user.proStatus;
            String expired = user.proExpireDate;

            FmApp.setUserIcon(icon);
            fmsp.putString("avatar", icon);
            if ("s".equalsIgnoreCase(pro)) {
                qm.setUserProType(UserProType.PRO_SERVING);
                qm.setExpiredTime(expired);
                fmsp.putBoolean("report_pro_expired", false);
            } else if ("e".equalsIgnoreCase(pro)) {
                qm.setUserProType(UserProType.PRO_EXPIRED);
                fmsp.putBoolean("report_pro_expired", true);
                proExpired = true;
            } else {
                qm.setUserProType(UserProType.PRO_NOTPAY);
                fmsp.putBoolean("report_pro_expired", false);
            }
        }
        return proExpired;
    }

    public void displayExpiredDialog(int msg) {
        // Nothing is shown if the activity is already finishing. OK finishes with RESULT_OK, but
        // the dialog can be cancelled, so Back only dismisses it and leaves this screen open.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(msg)).setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    finishAndReturn();
                }
            }).setCancelable(true).show();
        }
    }

    private void finishAndReturn() {
        NLog.d(TAG, "finishtAndReturn");
        // RESULT_OK tells the caller that a user is now logged in.
        setResult(RESULT_OK);
        finish();
    }

    private void showLoading(String msg) {
        // One progress dialog is created on first use and reused by both tasks, with only its
        // message changing. The user cannot cancel it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    private void dismissLoading() {
        // Does nothing when no dialog exists or it is already hidden, so onDestroy and both tasks
        // may call it in any order.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
