/*
 * Runs the sign-in screen, where a user logs in with a name and password, through WeChat, Weibo or
 * QQ authorization, or through a web registration page, or binds an email when the launching
 * intent sets is_bind. Credential and third-party logins run in LoginTask, and sessions from
 * registration or phone verification run in QuickLoginTask; both fetch the User off the main
 * thread. On success the account is saved, a login broadcast is sent, and the activity finishes
 * with RESULT_OK. If the pre-login user already held liked songs, collections or artists, a
 * merge-or-remove dialog comes first, and MergeTask finishes the activity instead. Running tasks
 * are kept in fields so a new start can cancel the old one, and FMBus is registered from onCreate
 * to onDestroy so WeChat codes and phone-verification sessions can arrive as events.
 */
package com.talderex.radio.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.talderex.api.Api;
import com.talderex.api.ApiError;
import com.talderex.frodo.utils.GsonHelper;
import com.talderex.model.Session;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.RegisterAuth;
import com.talderex.radio.apimodel.User;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.dialogfragment.ProgressDialogTask;
import com.talderex.radio.manager.AccountManager;
import com.talderex.radio.manager.DownloaderManager;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.QualityManager;
import com.talderex.radio.manager.SnsManager;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.utils.UserDailyCacheHelper;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.BaseActivity;
import com.talderex.radio.ui.fragment.guide.GuideArtistManager;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartSongsManager;
import com.talderex.radio.utils.AccessTokenExpiredUtil;
import com.talderex.radio.utils.AccountDataUtils;
import com.talderex.radio.utils.AccountUtils;
import com.talderex.radio.utils.ApiUtils;
import com.talderex.radio.util.CryptoUtils;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.MiscUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.bottomdialog.AlertBtnOnClickListener;
import com.talderex.radio.view.bottomdialog.AlertDialogBtn;
import com.talderex.radio.view.bottomdialog.AlertDialogBtnStyle;
import com.talderex.radio.view.bottomdialog.AlertDialogButtonLine;
import com.talderex.radio.wxapi.WXResponseToken;
import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import priberix.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own views and as the DialogResultListener for the
 * AlertDialogFragment dialogs it shows.
 */
public class LoginActivity extends BaseActivity implements DialogResultListener, View.OnClickListener {

    private String TAG = getClass().getName();

    /**
     * Type labels that only recordEnablePro writes into the enable_pro event string.
     */
    private static final String LOGIN_WITH_REGISTER = "register";
    private static final String LOGIN_WITH_QUICK_REGISTER = "quick_register";
    private static final String LOGIN_WITH_USERNAME_PASSWORD = "username_password";
    private static final String LOGIN_WITH_WECHAT = "wechat";
    private static final String LOGIN_WITH_WEIBO = "weibo";
    /**
     * Codes 1 and 3 tag WebRegisterActivity launches; code 2 tags the pro-expired
     * AlertDialogFragment so onDialogResult can recognise it.
     */
    private static final int REQUEST_DOUBAN_REGISTER = 1;
    private static final int REQUEST_SHOW_EXPIRE = 2;
    private static final int REQUEST_RESET_PASSWORD = 3;

    private EditText etUserName;
    private EditText etPassword;
    private TextView tvLoginHeaderTips;
    private TextView tvRegister;
    private ImageView tvLoginWithSina;
    private ImageView tvLoginWithWeChat;
    private Button btnLogin;
    private TextView tvLoginError;
    private RelativeLayout rlTitleBar;
    private TextView tvTitle;
    private TextView tvBack;
    private TextView tvForgetPassword;

    private FMApi fmApi;
    /**
     * Set by GetAnonymousUserInfoTask before the registration page opens, and read by
     * QuickLoginTask for the merge check. It stays null if that fetch failed or has not returned
     * yet.
     */
    private User anonymousUser;
    /**
     * This is the lower-level Api inside fmApi. QuickLoginTask swaps its Session, and the
     * pro-enable code reads its UDID.
     */
    private Api doubanApi;
    /**
     * The start sites in loginOrBind, quickLogin, bind, merge and delete cancel the held task
     * before storing a new one. onDestroy cancels the first four.
     */
    private LoginTask loginTask;
    private MergeTask mergeTask;
    private QuickLoginTask quickLoginTask;
    private BindTask bindTask;
    private GetWXTokenTask getWXTokenTask;
    private GetAnonymousUserInfoTask getAnonymousUserInfoTask;
    /**
     * Passed to the Tencent SDK result handlers in onActivityResult.
     */
    private TencentLoginListener tencentLoginListener;
    private AccountManager accountManager;
    private QualityManager qualityManager;
    private DownloaderManager downloaderManager;
    private SnsManager snsManager;
    /**
     * True from the Weibo button tap until AuthListener reports. While it is true,
     * onActivityResult sends results to the Weibo SSO handler and skips the registration branch.
     */
    private boolean getLoginWithSinaWeibo;

    /**
     * Held so each button listener can dismiss the dialog; it is set to null after dismissal.
     */
    private AlertDialogButtonLine forgetPasswordDialog;
    /**
     * Read from the is_bind extra. It switches the primary button from login to email binding and
     * changes the labels in initViews.
     */
    private boolean isBind = false;
    private CheckBox cbAgree;
    /**
     * When true, the back control toggles the soft keyboard instead of finishing.
     */
    private boolean isShowKeyboard = false;

    /**
     * Builds a single TextView with two clickable, non-underlined links: the service clause, then
     * the 、 separator, then the privacy policy. Each link opens a web view titled with its own
     * text.
     */
    private void initServiceAndPrivacy() {
        cbAgree = findViewById(R.id.cb_agree);
        TextView tvServiceClause = findViewById(R.id.tv_service_clause);
        String strServiceClause = getString(R.string.str_service_clause);
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(strServiceClause).append("、").append(getString(R.string.str_privacy_policy));
        RemoveUnderlineSpan serviceSpan = new RemoveUnderlineSpan() {
            @Override
            public void onClick(View widget) {
                UIUtils.startWebViewActivity(LoginActivity.this, "https://www.talderex.com/about/agreement", getString(R.string.str_service_clause));
            }
        };

        RemoveUnderlineSpan privacySpan = new RemoveUnderlineSpan() {
            @Override
            public void onClick(View widget) {
                UIUtils.startWebViewActivity(LoginActivity.this, "https://www.talderex.com/about/privacy", getString(R.string.str_privacy_policy));
            }
        };
        // Span ranges come from the clause length. With a 4-character clause, the first span
        // covers 0 to 4, the separator at index 4 stays plain, and the second span runs from 5 to
        // the end.
        spannableString.setSpan(serviceSpan, 0, strServiceClause.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(privacySpan, strServiceClause.length() + 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod, taps on the text would not reach ClickableSpan.onClick.
        tvServiceClause.setMovementMethod(LinkMovementMethod.getInstance());
        tvServiceClause.setText(spannableString);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slide-up transition on entry is played again by the finish override.
        overridePendingTransition(R.anim.activity_slide_up_in, R.anim.activity_slide_up_out);
        setContentView(R.layout.act_login);
        Intent intent = getIntent();
        // Without the extra, isBind stays false and the normal login layout is used.
        if (intent != null) {
            isBind = intent.getBooleanExtra("is_bind", false);
        }

        FMApp app = FMApp.getFMApp();
        accountManager = app.getAccountManager();
        qualityManager = app.getQualityManager();
        downloaderManager = app.getDownloaderManager();
        snsManager = app.getSnsManager();
        fmApi = app.getFmApi();
        doubanApi = fmApi.getApi();
        // Views must be looked up before initViews attaches watchers and listeners to them.
        iniComponent();
        initViews(isBind);
        // Registration lets onEventMainThread receive bus events; onDestroy undoes it.
        FMBus.getInstance().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StaticsUtils.recordEvent(this, "login_view");
    }

    /**
     * FMBus calls this on the main thread. An empty WeChat code is only logged, so no login
     * follows.
     */
    public void onEventMainThread(FMBus.BusEvent event) {
        // 31: WeChat auth code received, 223: phone verification finished with a session
        if (event.eventId == FMBus.BUS_ID_WECHAT_AUTHORIZE_CALLBACK) {
            String code = event.data.getString("code");
            if (!TextUtils.isEmpty(code)) {
                getWeChatTokenByCode(code);
            } else {
                LogUtils.e(TAG, "code:" + code);
            }
        } else if (event.eventId == FMBus.BUS_EVENT_LOGIN_VERIFY_PHONE_SUCCESS) {
            String content = event.data.getString("session");
            // The JSON is mapped onto Session with the shared Gson. A null result makes
            // onGetSessionSuccess return without logging in.
            Session session = GsonHelper.getGson().fromJson(content, Session.class);
            onGetSessionSuccess(session, LoginType.DOUBAN);
        }
    }

    /**
     * Returns without action once the activity is finishing or when the session is null. Otherwise
     * it hands the session's user id and tokens to quickLogin.
     */
    private void onGetSessionSuccess(Session session, LoginType loginType) {
        if (isFinishing()) {
            return;
        }
        if (session == null) {
            return;
        }
        // The empty name goes through QuickLoginTask into updateAccountInfo, so an empty string is
        // stored as the previous user name.
        quickLogin(session.userId, "", session.accessToken, session.refreshToken, session.expiresIn);
        StaticsUtils.recordEvent(this, "login_verify_phone_success");
    }

    /**
     * Finds the views and makes this activity their click listener. The WeChat button is shown
     * only when SnsManager reports WeChat as installed.
     */
    private void iniComponent() {
        tvBack = findViewById(R.id.tv_back);
        etUserName = findViewById(R.id.etUserName);
        etPassword = findViewById(R.id.etPassword);
        tvLoginHeaderTips = findViewById(R.id.tvLoginHeaderTips);
        tvRegister = findViewById(R.id.tvRegister);
        tvLoginWithSina = findViewById(R.id.tvLoginWithSina);
        tvLoginWithWeChat = findViewById(R.id.tvLoginWithWeChat);
        btnLogin = findViewById(R.id.btnLogin);
        tvTitle = findViewById(R.id.tv_title);
        rlTitleBar = findViewById(R.id.rl_title_bar);
        // Top padding equal to the status bar height keeps the title bar below the status bar.
        rlTitleBar.setPadding(0,  MiscUtils.getStatusBarHeight(), 0, 0);
        TextPaint tp = tvTitle.getPaint();
        tvTitle.setText("登录");
        tvTitle.setVisibility(View.GONE);
        tp.setFakeBoldText(true);

        tvLoginError = findViewById(R.id.tv_login_error);
        tvForgetPassword = findViewById(R.id.tv_forget_password);

        initServiceAndPrivacy();
        tvBack.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvLoginWithSina.setOnClickListener(this);
        tvLoginWithWeChat.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        if (snsManager.isWeixinInstalled()){
            tvLoginWithWeChat.setVisibility(View.VISIBLE);
        } else {
            tvLoginWithWeChat.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view id. The WeChat and Weibo buttons and the login path require the agreement
     * checkbox; register and forget-password do not.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLoginWithWeChat:
                if (!checkAgree()) {
                    return;
                }
                StaticsUtils.recordEvent(this, "wechat_click");

                // The authorization result comes back later as an FMBus event, which
                // onEventMainThread turns into a token exchange.
                snsManager.getAuthorCode();
                break;
            case R.id.tv_back:
                if (isShowKeyboard) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    finish();
                }
                break;
            case R.id.ivClearName:
                etUserName.setText("");
                break;
            case R.id.ivClearPassword:
                etPassword.setText("");
                break;
            case R.id.btnLogin:
                loginOrBind(isBind);
                break;
            case R.id.tvRegister:
                StaticsUtils.recordEvent(this, "db_register_click");

                // The pre-registration user's counts are fetched while the registration page
                // opens, so QuickLoginTask can use them for the merge check once registration
                // returns.
                getAnonymousUserInfo();
                registerDouban();
                break;
            case R.id.tvLoginWithSina:
                if (!checkAgree()) {
                    return;
                }
                StaticsUtils.recordEvent(this, "weibo_click");

                // Set before authorizing so onActivityResult sends the SSO result to the Weibo
                // handler.
                getLoginWithSinaWeibo = true;
                snsManager.bindWeibo(this, new AuthListener());

                break;

            case R.id.tv_forget_password:
                alertCoverDialog();
                StaticsUtils.recordEvent(this, "forget_code_click");
            default:
                break;
        }
    }

    /**
     * Offers two password-reset routes, by email or by phone. Each button dismisses the dialog and
     * opens the reset page with a matching type query value.
     */
    private void alertCoverDialog() {
        List<AlertDialogBtn> buttons = new ArrayList<AlertDialogBtn>();
        String emailStr = getResources().getString(R.string.use_mail);
        String phoneStr = getResources().getString(R.string.use_phone_num);
        buttons.add(new AlertDialogBtn(emailStr, AlertDialogBtnStyle.NORMAL, new AlertBtnOnClickListener() {
            @Override
            public void onclick() {
                forgetPasswordDialog.dismiss();
                forgetPasswordDialog = null;
                openResetView("https://accounts.talderex.com/passport/get_password?type=email");
            }
        }));
        buttons.add(new AlertDialogBtn(phoneStr, AlertDialogBtnStyle.NORMAL, new AlertBtnOnClickListener() {
            @Override
            public void onclick() {
                forgetPasswordDialog.dismiss();
                forgetPasswordDialog = null;
                openResetView("https://accounts.talderex.com/passport/get_password?type=phone");
            }
        }));
        forgetPasswordDialog = new AlertDialogButtonLine(this, buttons, null, true);
        forgetPasswordDialog.show();
    }

    /**
     * Opens the given page in WebRegisterActivity under the forget-password title, using
     * REQUEST_RESET_PASSWORD.
     */
    private void openResetView(String url) {
        Intent intentDoubanRegister = new Intent(LoginActivity.this, WebRegisterActivity.class);
        intentDoubanRegister.putExtra("webview_url", url);
        intentDoubanRegister.putExtra("webview_title", getString(R.string.forget_password));
        startActivityForResult(intentDoubanRegister, REQUEST_RESET_PASSWORD);
    }

    /**
     * Sets up input behaviour. Editing the name hides the error line, the password text restyles
     * the login button and toggles the forget-password link, and IME Done submits. In bind mode
     * the screen is relabelled for email; otherwise the last saved user name is prefilled.
     */
    private void initViews(final boolean isBind) {
        etUserName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This runs before every edit, so an earlier login error disappears as soon as the
                // name changes.
                tvLoginError.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        etPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A blank or whitespace-only password (for example three spaces, which trims to
                // empty) shows the link and uses the white button style. Any other text hides the
                // link and uses the blue style.
                if (s.toString().trim().equalsIgnoreCase("")) {
                    tvForgetPassword.setVisibility(View.VISIBLE);
                    btnLogin.setBackgroundResource(R.drawable.btn_login_white_shape);
                    btnLogin.setTextColor(Color.parseColor("#0EDDAB"));
                } else {
                    tvForgetPassword.setVisibility(View.GONE);
                    btnLogin.setBackgroundResource(R.drawable.btn_login_blue_shape);
                    btnLogin.setTextColor(Color.WHITE);
                }
            }

        });

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME Done submits. Returning false for other actions leaves them to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginOrBind(isBind);
                    return true;
                }
                return false;
            }
        });
        if (isBind) {
            tvLoginHeaderTips.setText(R.string.bind_email_tips);
            tvRegister.setVisibility(View.GONE);
            tvLoginWithSina.setVisibility(View.GONE);
            etUserName.setHint(R.string.email);
            btnLogin.setText(R.string.bind);
        } else {
            // updateAccountInfo stores this after a successful login. It is null on first use, so
            // the field stays empty and no selection is set.
            String savedUserName = SharedPreferenceUtils.getString(this, "pref_prev_user_name", null);
            etUserName.setText(savedUserName);
            if (savedUserName != null) {
                // Places the cursor after the prefilled name so typing appends to it.
                etUserName.setSelection(savedUserName.length());
            }
        }


    }

    /**
     * Cancels the login, merge, quick-login and bind tasks and clears their fields. The WeChat
     * token task field is only set to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
        if (mergeTask != null) {
            mergeTask.cancel(true);
            mergeTask = null;
        }
        if (quickLoginTask != null) {
            quickLoginTask.cancel(true);
            quickLoginTask = null;
        }
        if (bindTask != null) {
            bindTask.cancel(true);
            bindTask = null;
        }
        if (getWXTokenTask != null) {
            getWXTokenTask = null;
        }
        // Matches the register call in onCreate.
        FMBus.getInstance().unregister(this);
    }

    /**
     * Registers this device's generated UUID, device name and app version through FMApi off the
     * main thread, and shows a toast with the outcome.
     */
    private class RegisterDeviceTask extends SafeAsyncTask<Boolean> {

        @Override
        public Boolean call() throws Exception {
            LogUtils.e("****uuid:", Utils.generateUUID(LoginActivity.this) + "");
            LogUtils.e("****uuid:", doubanApi.getUdid() + "");
            return FMApp.getFMApp().getFmApi().registerDevice(Utils.generateUUID(LoginActivity.this), ApiUtils.getDeviceName(),
                    ApiUtils.getVersion(LoginActivity.this));
        }

        @Override
        protected void onSuccess(Boolean aBoolean) throws Exception {
            super.onSuccess(aBoolean);
            Toaster.showShort(LoginActivity.this, "注册成功");
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(LoginActivity.this, e);
            Toaster.showShort(LoginActivity.this, "对不起，注册设备失败");
        }
    }

    /**
     * Exchanges a WeChat authorization code for an access token and openid, then starts a WeChat
     * LoginTask with them.
     */
    private class GetWXTokenTask extends SafeAsyncTask<WXResponseToken> {

        private String code;

        public GetWXTokenTask(String code) {
            this.code = code;
        }

        @Override
        public WXResponseToken call() throws Exception {
            // Uses the authorization_code grant with the code taken from the bus event.
            return FMApp.getFMApp().getFmApi().requestWXToken(LoginActivity.this,
                    "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code, "authorization_code");
        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        protected void onSuccess(WXResponseToken wxToken) throws Exception {
            LogUtils.d(TAG, "RESPONSE wxToken:" + wxToken);
            // A response missing either openid or access_token is logged and dropped. No login
            // starts and nothing is shown to the user.
            if (TextUtils.isEmpty(wxToken.openid) || TextUtils.isEmpty(wxToken.access_token)) {
                LogUtils.e(TAG, "token is Empty::::" + wxToken);
                return;
            }

            // The earlier login is cancelled so only the newest LoginTask goes on to save an
            // account.
            if (loginTask != null) {
                loginTask.cancel(true);
            }
            // For TYPE_WECHAT, the name slot carries the access token and the password slot
            // carries the openid.
            loginTask = new LoginTask(LoginActivity.this, R.string.logining, wxToken.access_token, wxToken.openid,
                    LoginTask.TYPE_WECHAT);
            loginTask.start();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException(LoginActivity.this, e);
        }

        /**
         * Runs after success or failure. Clearing the field lets the next WeChat code start a new
         * exchange.
         */
        @Override
        protected void onFinally() throws RuntimeException {
            getWXTokenTask = null;
        }
    }

    /**
     * A ClickableSpan whose text is drawn without an underline; each subclass supplies its own
     * onClick.
     */
    abstract static class RemoveUnderlineSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Only REQUEST_SHOW_EXPIRE is acted on. Acknowledging the pro-expired notice finishes the
     * activity with RESULT_OK.
     */
    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
        if (requestCode == REQUEST_SHOW_EXPIRE) {
            finishAndReturn();
        }
    }

    /**
     * Receives the Weibo SSO outcome. A valid token replaces any running login with a Weibo
     * LoginTask, and an invalid one ends silently. Success, failure and cancel all reset
     * getLoginWithSinaWeibo.
     */
    class AuthListener implements WbAuthListener {

        @Override
        public void onSuccess(Oauth2AccessToken token) {
            if (token.isSessionValid()) {
                if (loginTask != null) {
                    loginTask.cancel(true);
                }
                loginTask = new LoginTask(LoginActivity.this, R.string.logining, token);
                loginTask.start();
            }
            getLoginWithSinaWeibo = false;
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            Toaster.showShort(LoginActivity.this, R.string.bind_failed);
            getLoginWithSinaWeibo = false;
        }

        @Override
        public void cancel() {
            Toaster.showShort(LoginActivity.this, R.string.cancel_auth);
            getLoginWithSinaWeibo = false;
        }
    }

    /**
     * Handles results in this order: the Tencent SDK, then the Weibo SSO while a Weibo login is
     * pending, then the registration page. A registration result leads to a login only when it is
     * RESULT_OK and carries a non-empty auth JSON.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode,resultCode,data,tencentLoginListener);
        // request code used by the Tencent SDK
        if (requestCode == 10100 && resultCode == RESULT_OK) {
            LogUtils.e(TAG, "onActivityResult()->requestCode:"+requestCode+" resultCode:"+resultCode+" data:"+data);
            Tencent.handleResultData(data, tencentLoginListener);
        }

        // The early return means that while the Weibo flag is set, a registration result in the
        // same callback is not processed.
        if (getLoginWithSinaWeibo && snsManager.getSsoHandler() != null) {
            snsManager.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
            return;
        }

        if (requestCode == REQUEST_DOUBAN_REGISTER) {
            if (resultCode == RESULT_OK) {
                LogUtils.e(TAG, "onActivityResult()->-1");
                String registerAuth = data.getStringExtra("auth");

                if (!TextUtils.isEmpty(registerAuth)) {
                    // The auth JSON is mapped onto RegisterAuth. Its user id, user name and tokens
                    // feed quickLogin, so the registered name becomes the saved previous user
                    // name.
                    RegisterAuth registerAuthInfo = new Gson().fromJson(registerAuth, RegisterAuth.class);
                    LogUtils.e(TAG, "registerAuth:"+registerAuthInfo);
                    LogUtils.e(TAG, "onActivityResult()->quickLogin");
                    quickLogin(registerAuthInfo.douban_user_id, registerAuthInfo.douban_user_name,
                            registerAuthInfo.access_token, registerAuthInfo.refresh_token, registerAuthInfo.expires_in);
                    recordRegisterState(true, "resultCode == RESULT_OK");
                    StaticsUtils.recordEvent(this, "register_success");
                } else {
                    recordRegisterState(false, "resultCode == RESULT_OK, but auth info is empty.");
                    StaticsUtils.recordEvent(this, "register_failure");
                }
            } else {
                recordRegisterState(false, "resultCode != RESULT_OK");
                StaticsUtils.recordEvent(this, "register_failure");
            }
        }
    }

    /**
     * Records RegisterSuccess or RegisterFailture with the reason as extra data; an empty reason
     * records nothing.
     */
    private void recordRegisterState(boolean success, String extra) {
        if (!TextUtils.isEmpty(extra)) {
            StaticsUtils.recordEvent(this, success ? "RegisterSuccess" : "RegisterFailture", extra);
        }
    }

    /**
     * Shared by the login button and IME Done. After the agreement check, AccountUtils validates
     * the name and password. Bind mode then binds the email without a network check. Otherwise a
     * name/password LoginTask starts when the network is connected, and the network dialog shows
     * when it is not.
     */
    private void loginOrBind(boolean isBind) {
        if (!checkAgree()) {
            return;
        }
        StaticsUtils.recordEvent(this, "login_click");

        String email = etUserName.getText().toString();
        String pwd = etPassword.getText().toString();
        if (AccountUtils.checkNameAndPassword(this, email, pwd)) {
            if (isBind) {
                bind(email, pwd);
            } else {
                if (NetworkManager.isConnected(this)) {
                    // Cancelling first keeps a repeated tap from leaving an older login running
                    // beside the new one.
                    if (loginTask != null) {
                        loginTask.cancel(true);
                    }
                    loginTask = new LoginTask(this, R.string.logining, email, pwd, LoginTask.TYPE_ACOUNT);
                    loginTask.start();
                } else {
                    showNetworkUnavailableDialog();
                }
            }
        }
    }

    /**
     * Shows a toast and returns false when the agreement box is unchecked, so every caller stops
     * there.
     */
    private boolean checkAgree() {
        if (!cbAgree.isChecked()) {
            Toaster.showShort(this, R.string.error_agree);
            return false;
        }
        return true;
    }

    /**
     * A dialog with only an OK button that the user can cancel. Its result comes back through
     * onDialogResult, which acts only on REQUEST_SHOW_EXPIRE.
     */
    private void showNetworkUnavailableDialog() {
        new AlertDialogFragment.Builder(this).setMessage(R.string.dialog_network_unavailable).setShowTitle(false)
                .setHasCancelOk(false).setCancelable(true).setOk(R.string.dialog_network_unavailable_ok).setListener(this)
                .create().show(this);
    }

    /**
     * Replaces any pending fetch with a new one. A failed fetch is ignored and leaves
     * anonymousUser as it was.
     */
    private void getAnonymousUserInfo() {
        if (getAnonymousUserInfoTask != null) {
            getAnonymousUserInfoTask.cancel(true);
            getAnonymousUserInfoTask = null;
        }

        getAnonymousUserInfoTask = new GetAnonymousUserInfoTask();
        getAnonymousUserInfoTask.execute();
    }

    /**
     * Opens the web registration page under REQUEST_DOUBAN_REGISTER. Its query carries the app
     * version, the device id, the channel, and the package name joined to this class's simple
     * name; onActivityResult handles the result.
     */
    private void registerDouban() {
        String url = String.format("https://accounts.talderex.com/app/register?app_name=radio_android&schema=doubanradio&app_version=%1$s&did=%2$s&makrter=%3$s&page=%4$s",
                MiscUtils.getAppVersion(this), ApiUtils.getUDID(), MiscUtils.getDoubanChannel(this),
                getPackageName() + "." + LoginActivity.class.getSimpleName());
        Intent intentDoubanRegister = new Intent(this, WebRegisterActivity.class);
        intentDoubanRegister.putExtra("webview_url", url);
        intentDoubanRegister.putExtra("webview_title", getString(R.string.register));
        startActivityForResult(intentDoubanRegister, REQUEST_DOUBAN_REGISTER);
        StaticsUtils.recordEvent(this, "register_view");
    }

    /**
     * Saves a successful login: the name for prefill, the user's QQ music info, and the session
     * and user with the share flag. It then switches playback quality according to whether the
     * account manager now reports pro.
     */
    private void updateAccountInfo(Session session, String nameOrEmail, User user, boolean isCanShare) {
        SharedPreferenceUtils.putString(this, "pref_prev_user_name", nameOrEmail);
        QQMusicUtil.saveQQMusicInfo(user.qqMusicInfo);
        accountManager.saveAccount(session, user, isCanShare);
        qualityManager.switchPro(accountManager.isPro());
    }

    /**
     * Returns the launching intent as the RESULT_OK data, then closes.
     */
    private void finishAndReturn() {
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Every close, including finishAndReturn and the back control, plays the slide-up transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_slide_up_in, R.anim.activity_slide_up_out);
    }

    /**
     * A full login with a progress dialog. run() logs the previous user out, reads the in-between
     * user info, signs in by the chosen method, tries to enable pro, and fetches the new user.
     * onSuccess saves the account or reports failure, resets personal caches, and then either
     * finishes or leaves the merge dialog open.
     */
    private class LoginTask extends ProgressDialogTask<Void> {

        /**
         * Type codes for the five-argument constructor; they decide what its two string arguments
         * mean.
         */
        public static final int TYPE_ACOUNT = 0;
        public static final int TYPE_WECHAT = 1;
        public static final int TYPE_QQ = 2;

        Session sn = null;
        User user = null;
        private User currentAnonymousUserInfo;
        private boolean canShareToDouban;
        private boolean enablePro;
        private final LoginType loginType;
        private String name;
        private String password;
        private String loginCode;
        Oauth2AccessToken weiboToken;
        private String wechatToken;
        private String wechatOpenId;
        private String qqToken;
        private String qqOpenId;

        /**
         * TYPE_ACOUNT stores a name and password. TYPE_WECHAT and TYPE_QQ store a token and then
         * an openid from the same two slots. Any other value falls back to DOUBAN and stores
         * nothing, so login is called with null credentials.
         */
        public LoginTask(FragmentActivity activity, int messageId, String name, String password, int type) {
            super(activity, messageId);
            switch (type) {
                case TYPE_ACOUNT:
                    this.name = name;
                    this.password = password;
                    loginType = LoginType.DOUBAN;
                    break;
                case TYPE_WECHAT:
                    wechatToken = name;
                    wechatOpenId = password;
                    loginType = LoginType.WECHAT;
                    break;
                case TYPE_QQ:
                    qqToken = name;
                    qqOpenId = password;
                    loginType = LoginType.QQ;
                    break;
                default:
                    loginType = LoginType.DOUBAN;
                    break;
            }
        }

        /**
         * A login with a single code, recorded as LoginType.CODE.
         */
        public LoginTask(FragmentActivity activity, int messageId, String loginCode) {
            super(activity, messageId);
            this.loginCode = loginCode;
            loginType = LoginType.CODE;
        }

        /**
         * A Weibo login; run() takes the uid and token from the Oauth2AccessToken.
         */
        public LoginTask(FragmentActivity activity, int messageId, Oauth2AccessToken token) {
            super(activity, messageId);
            this.weiboToken = token;
            loginType = LoginType.WEIBO;
        }

        /**
         * Records login_sina for Weibo and login_douban for every other type, WeChat and QQ
         * included.
         */
        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();

            if (loginType == LoginType.WEIBO) {

                StaticsUtils.recordEvent(LoginActivity.this, "login_sina");
            } else {
                StaticsUtils.recordEvent(LoginActivity.this, "login_douban");
            }
        }

        @Override
        protected Void run() throws Exception {
            // clear previous user info before login a new user
            FMApp.getFMApp().getFmApi().logout();
            FMApp.getFMApp().getAccountManager().clearAccount();
            FMApp.getFMApp().getQualityManager().switchLogout();

            // This is read after logout and before the new sign-in, so it describes the session in
            // between. onSuccess uses its counts to decide on the merge dialog.
            currentAnonymousUserInfo = fmApi.getUserInfo();

            if (loginType == LoginType.CODE) {
                sn = fmApi.loginWithCode(loginCode);
            } else if (loginType == LoginType.DOUBAN) {
                sn = fmApi.login(name, password);
                // The name is stored for name/password logins before it is known whether sign-in
                // succeeded.
                SharedPreferenceUtils.putString(LoginActivity.this, "user_login_name", name);
            } else if (loginType == LoginType.WEIBO) {
                sn = fmApi.loginWithSina(weiboToken.getUid(), weiboToken.getToken());
            } else if (loginType == LoginType.WECHAT) {
                sn = fmApi.loginWithWeChat(wechatOpenId, wechatToken);
            } else if (loginType == LoginType.QQ) {
                sn = fmApi.loginWithQQ(qqOpenId, qqToken);
            }

            // enablePro turns IO and API errors into false, so a pro failure does not abort the
            // login. Errors from getUserInfo do propagate to onException.
            if (sn != null) {
                enablePro = enablePro();
                user = fmApi.getUserInfo();
            }

            // Without both a session and a user, canShareToDouban stays false and the Weibo
            // account is not updated.
            if (sn != null && user != null) {
                if (loginType == LoginType.WEIBO) {
                    snsManager.updateWeiboAccount(LoginActivity.this, weiboToken, user.name);
                }
                canShareToDouban = fmApi.canShareToDouban();
            }
            return null;
        }

        @Override
        protected void onSuccess(Void result) throws Exception {
            super.onSuccess(result);
            boolean showMerge = false;
            // Success needs both a session and a user. The merge check runs first because it reads
            // the in-between counts, and a shown dialog keeps the activity open.
            if (sn != null && user != null) {
                if (currentAnonymousUserInfo != null) {
                    showMerge = checkToShowMergeDialog(currentAnonymousUserInfo.likedNum, currentAnonymousUserInfo.channelCollectedNum,
                            currentAnonymousUserInfo.programmeCollectedNum, currentAnonymousUserInfo.favArtistCount,
                            currentAnonymousUserInfo.bannedNum, currentAnonymousUserInfo.albumCollectedCount);
                }
                clearData();
                // name is set only for TYPE_ACOUNT, so Weibo, WeChat, QQ and code logins store
                // null as the previous user name.
                updateAccountInfo(sn, name, user, canShareToDouban);
                AccountUtils.broadLogin(LoginActivity.this);
                recordLoginEvent(loginType, true);
            } else {
                // The inline error line appears only for name/password failures; other types get
                // just the toast.
                if (loginType == LoginType.DOUBAN) {
                    tvLoginError.setVisibility(View.VISIBLE);
                }
                Toaster.showShort(LoginActivity.this, R.string.login_failed);
                recordLoginEvent(loginType, false);
            }

            String model = Build.MODEL;
            String udid = doubanApi.getUdid();
            // enablePro can be true only if a session was obtained. It is still reported when the
            // user fetch then returned null.
            if (enablePro) {
                Toaster.showShort(LoginActivity.this, R.string.enable_pro_success);
            }

            if (enablePro) {
                recordEnablePro(model, udid, loginType);
            }

            // These resets sit outside the success branch, so they also run after a failed login.
            AccessTokenExpiredUtil.saveLoginTime();
            AccountDataUtils accountDataUtils = new AccountDataUtils();
            accountDataUtils.ClearPersonalMHz();
            accountDataUtils.ClearPersonalSongList();
            FMApp.getFMApp().getAccountManager().requestAndUpdateUserInfo();
            GuideArtistManager.getInstance().clear();
            // With no merge items, the activity closes now. Otherwise MergeTask closes it after
            // the user chooses. After a failure the screen stays open for another try.
            if (!showMerge && sn != null && user != null) {
                finishAndReturn();
            }

            // 获取每日推荐数据
            UserDailyCacheHelper.fetchUserDailyData();
            // Like the daily fetch above it, this runs after every completed task, whether or not
            // it succeeded.
            RedHeartSongsManager.Companion.getInstance().initSongs(LoginActivity.this);
        }

        /**
         * After the base handling, a name/password error also reveals the inline error line.
         */
        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);

            if (loginType == LoginType.DOUBAN) {
                tvLoginError.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Signs in with an existing session instead of credentials. It builds a Session from the given
     * id and tokens, installs it on the Api, and checks it by fetching the user. Unlike LoginTask,
     * it does not log out or clear the account first, and it takes its merge counts from
     * anonymousUser.
     */
    private class QuickLoginTask extends ProgressDialogTask<Void> {
        Session sn = null;
        User user = null;
        private final long id;
        private boolean canShareToDouban;
        private boolean enablePro;
        private final String name;
        private final String token;
        private final long expire;
        private final String refreshToken;

        public QuickLoginTask(FragmentActivity activity, int messageId, long id, String name, String token, String refreshToken, long expire) {
            super(activity, messageId);
            this.id = id;
            this.name = name;
            this.token = token;
            this.expire = expire;
            this.refreshToken = refreshToken;
        }

        @Override
        protected Void run() throws Exception {
            sn = new Session();
            sn.userId = id;
            sn.accessToken = token;
            sn.refreshToken = refreshToken;
            sn.expiresIn = expire;
            // The previous session is restored if getUserInfo returns null, or if enablePro or
            // getUserInfo throws, and the exception is then rethrown.
            Session originSession = doubanApi.getSession();
            doubanApi.setSession(sn);

            try {
                enablePro = enablePro();
                user = fmApi.getUserInfo();
            } catch (Exception e) {
                doubanApi.setSession(originSession);
                throw e;
            }
            if (user == null) {
                doubanApi.setSession(originSession);
            }

            if (sn != null && user != null) {
                canShareToDouban = fmApi.canShareToDouban();
            }
            return null;
        }

        /**
         * Adds a stack trace to the base handling. Quick logins show no inline error and record no
         * login event.
         */
        @Override
        protected void onException(Exception e) throws RuntimeException {
            super.onException(e);
            e.printStackTrace();
        }

        @Override
        protected void onSuccess(Void result) throws Exception {
            super.onSuccess(result);
            String model = Build.MODEL;
            String udid = doubanApi.getUdid();
            boolean showMerge = false;
            if (sn != null && user != null) {
                // If GetAnonymousUserInfoTask had not stored a user, no merge dialog appears and a
                // successful quick login finishes at once.
                if (anonymousUser != null) {
                    showMerge = checkToShowMergeDialog(anonymousUser.likedNum, anonymousUser.channelCollectedNum,
                            anonymousUser.programmeCollectedNum, anonymousUser.favArtistCount, anonymousUser.bannedNum,
                            anonymousUser.albumCollectedCount);
                }
                clearData();
                updateAccountInfo(sn, name, user, canShareToDouban);
                AccountUtils.broadLogin(LoginActivity.this);

            } else {
                Toaster.showShort(LoginActivity.this, R.string.login_failed);
            }

            if (enablePro) {
                Toaster.showShort(LoginActivity.this, R.string.enable_pro_success);
            }

            if (enablePro) {
                // Recorded with QUICK_LOGIN, which gives the quick_register label.
                recordEnablePro(model, udid, LoginType.QUICK_LOGIN);
            }

            if (!showMerge && sn != null && user != null) {
                finishAndReturn();
            }
        }
    }

    /**
     * Removes three named entries from the file cache; both login tasks call it just before saving
     * the new account.
     */
    private void clearData() {
        FileUtils.deleteFromFileCache(this, "discover_hz");
        FileUtils.deleteFromFileCache(this, "discover_programme");
        FileUtils.deleteFromFileCache(this, "discover_programme_new");
    }

    /**
     * Shows a dialog that cannot be cancelled and lists the in-between user's data. Merge starts
     * MergeTask with merge set to true, and remove starts it with false. Both end by finishing, or
     * by showing the pro-expired notice first.
     */
    private void showMergeDialog(String items) {

        LinearLayout layout = new LinearLayout(this);
        TextView tv = new TextView(this);
        layout.addView(tv);
        tv.setTextColor(ContextCompat.getColor(this, R.color.newL_text_color));
        tv.setTextSize(14);

        // The params are LinearLayout params because addView has already placed the TextView in
        // the layout. The margins are 30dp at the sides and 10dp at the top.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
        layoutParams.setMargins(MiscUtils.dipToPx(this, 30), MiscUtils.dipToPx(this, 10), MiscUtils.dipToPx(this, 30), 0);

        tv.setLineSpacing(0f, 1.5f);
        tv.setText(items);

        new AlertDialog.Builder(this).setTitle(R.string.merge_anonymity).setCancelable(false)
                .setNegativeButton(R.string.remove, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                    }
                }).setPositiveButton(R.string.merge, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                merge();
            }
        }).setView(layout).create().show();
    }

    /**
     * A notice that cannot be cancelled, tagged REQUEST_SHOW_EXPIRE. Its result reaches
     * onDialogResult, which finishes with RESULT_OK.
     */
    private void showProExpireDialog() {
        new AlertDialogFragment.Builder(this).setRequestCode(REQUEST_SHOW_EXPIRE).setMessage(R.string.pro_expired)
                .setShowTitle(false).setHasCancelOk(false).setCancelable(false).setListener(this).create().show(this);
    }

    /**
     * Binds the entered email and password to the current account. On success it closes with
     * RESULT_OK; errors go to the base ProgressDialogTask handling.
     */
    private class BindTask extends ProgressDialogTask<Void> {

        private final String email;
        private final String pwd;

        public BindTask(FragmentActivity activity, int messageId, String email, String pwd) {
            super(activity, messageId);
            this.email = email;
            this.pwd = pwd;
        }

        @Override
        protected Void run() throws Exception {
            fmApi.bindEmail(email, pwd);
            return null;
        }

        @Override
        protected void onSuccess(Void result) throws Exception {
            super.onSuccess(result);
            finishAndReturn();
        }
    }

    private void bind(String email, String pwd) {
        if (bindTask != null) {
            bindTask.cancel(true);
            bindTask = null;
        }
        bindTask = new BindTask(this, R.string.binding, email, pwd);
        bindTask.start();
    }

    /**
     * Cancels any earlier quick login so only the newest session carries on to the save step.
     */
    private void quickLogin(long id, String nameOrEmail, String token, String refreshToken, long expire) {
        if (quickLoginTask != null) {
            quickLoginTask.cancel(true);
            quickLoginTask = null;
        }
        quickLoginTask = new QuickLoginTask(this, R.string.logining, id, nameOrEmail, token, refreshToken, expire);
        quickLoginTask.start();
    }

    /**
     * Merges the in-between user's data into the new account or deletes it, as the merge flag
     * says, and picks the toast from the server's boolean reply. A successful merge asks for red
     * hearts to be reloaded from the server. A successful delete first clears the local like marks
     * through ResetRedHeartData.
     */
    private class MergeTask extends ProgressDialogTask<Boolean> {

        private final boolean merge;

        public MergeTask(FragmentActivity activity, int messageId, boolean merge) {
            super(activity, messageId);
            this.merge = merge;
        }

        @Override
        protected Boolean run() throws Exception {
            if (merge) {
                return fmApi.mergeAnonymous();
            } else {
                return fmApi.deleteAnonymous();
            }
        }

        @Override
        protected void onSuccess(Boolean result) throws Exception {
            super.onSuccess(result);

            if (merge) {
                if (result) {
                    Toaster.showShort(LoginActivity.this, R.string.merge_success);
                    FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_REFRESH_RED_HEART_FROM_SERVER));
                } else {
                    Toaster.showShort(LoginActivity.this, R.string.merge_fail);
                }
            } else {
                if (result) {
                    Toaster.showShort(LoginActivity.this, R.string.delete_success);
                    new ResetRedHeartData().execute();
                } else {
                    Toaster.showShort(LoginActivity.this, R.string.delete_fail);
                }
            }

            // A false reply still finishes the activity; only pro expiry holds it open for the
            // notice.
            if (accountManager.isProExpired()) {
                showProExpireDialog();
            } else {
                finishAndReturn();
            }
        }
    }

    /**
     * Marks every cached red-heart song as not liked off the main thread, then posts the refresh
     * event. A null or empty id list skips the loop.
     */
    private class ResetRedHeartData extends SafeAsyncTask<Void> {

        @Override
        public Void call() throws Exception {
            LogUtils.e(TAG, "ResetRedHeartData()->clear red heart data");
            List<String> redHeartList = SongCacheHelper.getRedHeartIds();

            if (redHeartList == null || redHeartList.isEmpty()) {
                return null;
            }

            for (String id : redHeartList) {
                SongCacheHelper.updateLikeState(id, false);
            }
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_REFRESH_RED_HEART_FROM_SERVER));
        }
    }

    /**
     * Replaces any running MergeTask with one that merges; delete below does the same with merge
     * set to false.
     */
    private void merge() {
        if (mergeTask != null) {
            mergeTask.cancel(true);
            mergeTask = null;
        }
        mergeTask = new MergeTask(this, R.string.merging, true);
        mergeTask.start();
    }

    private void delete() {
        if (mergeTask != null) {
            mergeTask.cancel(true);
            mergeTask = null;
        }
        mergeTask = new MergeTask(this, R.string.deleting, false);
        mergeTask.start();
    }

    /**
     * Builds one bullet line per positive count for red hearts, trash and artists, and one
     * combined line for channels, playlists and albums. For example, redHeart 3, channels 2 and
     * album 1 give "· 3首红心歌曲" and "· 收藏的2个兆赫，1" followed by the album suffix string. Zero or
     * negative counts add nothing. The method shows the dialog and returns true only when some
     * line was added.
     */
    private boolean checkToShowMergeDialog(int redHeart, int channels, int programme, int artist, int trash, int album) {

        StringBuilder items = new StringBuilder();

        if (redHeart > 0) {
            items.append("· ").append(redHeart).append("首红心歌曲").append("\n");
        }

        if (trash > 0) {
            items.append("· ").append(trash).append("首垃圾桶歌曲").append("\n");
        }
        if (artist > 0) {
            items.append("· ").append(artist).append("位喜欢的艺术家").append("\n");
        }

        if (channels > 0 || programme > 0 || album > 0) {
            items.append("· 收藏的");

            if (channels > 0) {
                items.append(channels).append("个兆赫");
            }

            if (programme > 0) {
                // A comma goes in only when an earlier item is already on this line.
                String s = channels > 0 ? "，" : "";
                items.append(s).append(programme).append("个歌单");
            }

            if (album > 0) {
                String s = (channels > 0 || programme > 0) ? "，" : "";
                items.append(s).append(album).append(getString(R.string.toast_merge_collect_album_count));
            }

            items.append("\n");
        }

        if (!items.toString().isEmpty()) {
            showMergeDialog(items.toString());
            return true;
        }

        return false;
    }

    /**
     * Maps the type to a label and records LoginSuccess or LoginFailture. An empty label would
     * record nothing.
     */
    private void recordLoginEvent(LoginType loginType, boolean success) {
        String type;
        if (loginType == LoginType.DOUBAN) {
            type = "douban";
        } else if (loginType == LoginType.QUICK_LOGIN) {
            type = "quick_login";
        } else if (loginType == LoginType.CODE) {
            type = "code";
        } else if (loginType == LoginType.WEIBO) {
            type = "weibo";
        } else if (loginType == LoginType.WECHAT) {
            type = "weixin";
        } else if (loginType == LoginType.QQ) {
            type = "qq";
        } else {
            type = "";
        }

        if (!TextUtils.isEmpty(type)) {
            StaticsUtils.recordEvent(this, success ? "LoginSuccess" : "LoginFailture", type);
        }
    }

    /**
     * Asks the server to enable pro for this device, sending an MD5 of the UDID with a fixed
     * suffix, the device model and the channel. A reply of 0 means enabled. IO and API errors are
     * printed and give false instead of propagating.
     */
    private boolean enablePro() {
        boolean result = false;
        try {
            String udid = CryptoUtils.HASH.md5(doubanApi.getUdid() + "baggins");
            String model = Build.MODEL;
            String market = FMApp.getFMApp().getDoubanChannel();
            result = fmApi.enablePro(udid, model, market) == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ApiError apiError) {
            apiError.printStackTrace();
        }
        return result;
    }

    /**
     * For a WeChat login the result is "model:<model>,udid:<udid>,type:wechat", where the udid is
     * unhashed. QQ has no branch, so its string ends after the udid.
     */
    private void recordEnablePro(String model, String udid, LoginType loginType) {
        StringBuilder sb = new StringBuilder();
        sb.append("model:" + model);
        sb.append(",udid:" + udid);
        if (loginType == LoginType.DOUBAN) {
            sb.append(",type:" + LOGIN_WITH_USERNAME_PASSWORD);
        } else if (loginType == LoginType.CODE) {
            sb.append(",type:" + LOGIN_WITH_REGISTER);
        } else if (loginType == LoginType.QUICK_LOGIN) {
            sb.append(",type:" + LOGIN_WITH_QUICK_REGISTER);
        } else if (loginType == LoginType.WEIBO) {
            sb.append(",type:" + LOGIN_WITH_WEIBO);
        } else if (loginType == LoginType.WECHAT) {
            sb.append(",type:" + LOGIN_WITH_WECHAT);
        }
        StaticsUtils.recordEvent(this, "enable_pro", sb.toString());
    }

    /**
     * LoginTask never takes QUICK_LOGIN; only QuickLoginTask's pro record uses it.
     */
    enum LoginType {
        DOUBAN, QUICK_LOGIN, CODE, WEIBO, WECHAT, QQ
    }

    /**
     * Fetches the user for the session active before registration and stores it in anonymousUser.
     * Errors are ignored.
     */
    private class GetAnonymousUserInfoTask extends SafeAsyncTask<User> {

        @Override
        public User call() throws Exception {
            return FMApp.getFMApp().getFmApi().getUserInfo();
        }

        @Override
        protected void onSuccess(User user) throws Exception {
            super.onSuccess(user);
            LoginActivity.this.anonymousUser = user;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
        }
    }

    private void getWeChatTokenByCode(String code) {
        // A token exchange starts only when no task object is held. The field is cleared when an
        // exchange finishes and in onDestroy, so only one exchange runs at a time.
        if (getWXTokenTask == null) {
            getWXTokenTask = new GetWXTokenTask(code);
            getWXTokenTask.execute();
        }
    }

    /**
     * Handles QQ login results. openid and access_token are read from the JSON, and a parse
     * failure is logged and leaves that value empty. A QQ LoginTask starts only when both values
     * are present; errors and cancels are only logged.
     */
    class TencentLoginListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            JSONObject qqResult = (JSONObject) response;
            LogUtils.e(TAG, "onComplete()");

            String openid = "";
            String access_token = "";
            try {
                openid = qqResult.getString("openid");
            } catch (JSONException e) {
                LogUtils.e(TAG, "parse qq login result error:openid");
            }

            try {
                access_token = qqResult.getString("access_token");
            } catch (JSONException e) {
                LogUtils.e(TAG, "parse qq login result error:access_token");
            }
            if (!openid.isEmpty() && !access_token.isEmpty()) {
                // As TYPE_QQ expects, the token goes in the name slot and the openid in the
                // password slot.
                loginTask = new LoginTask(LoginActivity.this, R.string.logining, access_token, openid, LoginTask.TYPE_QQ);
                loginTask.execute();
            }
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.e(TAG, "QQAuthListener->uiError:" + uiError);
        }

        @Override
        public void onCancel() {
            LogUtils.e(TAG, "QQAuthListener->onCancel");
        }
    }

}
