/*
 * Walks a user through binding an 11-digit phone number to the WoFM service and then subscribing.
 * onCreate either queries the stored phone/pid status or shows the phone and verify inputs. The
 * user then moves through send SMS (GetVerifyCodeTask, which stores mAid), verify code
 * (PostVerifyCodeTask, which stores pid and status), confirm in the subscribe dialog, and
 * subscribe (SubscribeTask). Every task saves its outcome through WoFmManager, and
 * updateViewFromStatus reads that saved status to decide whether to jump to WoFMConsoleActivity or
 * keep showing the inputs. Fields written by one task, such as mPhoneNumber, mAid and mPid, are
 * read by the next, so the steps must run in that order.
 */
package com.talderex.radio.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.talderex.api.ApiError;
import com.talderex.radio.ErrorHandler;
import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.controller.WoFmManager;
import com.talderex.radio.fragment.WoFMSubscribeDialogFragment;
import com.talderex.radio.service.RadioService;
import com.talderex.radio.util.StatisticsUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import priberix.log.NLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WoFMVerifyActivity extends SherlockFragmentActivity implements View.OnClickListener {
    private static final String TAG = WoFMVerifyActivity.class.getSimpleName();

    /**
     * Both patterns are applied with matches(), so the whole input must be exactly 11 digits or
     * exactly 6 digits; "123456 " or a 12-digit number is rejected.
     */
    private static final String PHONE_NUMBER_RE = "\\d{11}";
    private static final String VERTIFY_CODE_RE = "\\d{6}";
    private static final Pattern PHONE_NUMBER_PT = Pattern.compile(PHONE_NUMBER_RE);
    private static final Pattern VERTIFY_CODE_PT = Pattern.compile(VERTIFY_CODE_RE);

    /**
     * Operation flags passed unchanged to the WoFM API calls for requesting and posting a verify
     * code.
     */
    private static final String GET_VERIFY = "g";
    private static final String POST_VERIFY = "y";
    /**
     * Minimum seconds between SMS requests made through the resend link.
     */
    private static final int RESEND_SMS_INTERVAL = 10;

    private InputMethodManager mImm;
    private FmApp mFmApp;

    private WoFmManager mWoFMManager;
    private EditText mEditPhoneNum;
    private EditText mEditVerifyCode;
    private TextView mPhoneNumberTv;
    private Button mSendSMSBtn;
    private Button mVerifyBtn;
    private Button mSubscribeBtn;
    private RelativeLayout mSubscribeLay;
    private Button mUnsubscribeBtn;
    private TextView mResendTv;
    private ProgressDialog mLoadingDialog;

    /**
     * Set only after a number passes both format and prefix checks, then reused by the verify and
     * subscribe requests and saved on a successful verify.
     */
    private String mPhoneNumber;
    /**
     * Returned by a successful send-code response and required by the verify request, so verifying
     * before sending posts a null aid.
     */
    private String mAid;
    private String mPid;
    private String mImei;
    /**
     * Epoch millis of the last successful send; 0 until then, which makes the first resend
     * interval huge and always allowed.
     */
    private long mSendSMSTime;

    /**
     * Each task has at most one live instance: a new request cancels the previous one, and
     * onDestroy cancels all of them.
     */
    private GetVerifyCodeTask mGetVerifyCodeTask;
    private PostVerifyCodeTask mPostVerifyCodeTask;
    private QueryWoFMStatusTask mQueryWoFMStatusTask;
    private SubscribeTask mFeedOperateTask;
    private WoFMSubscribeDialogFragment mDialogFragment;

    /**
     * Three-digit prefixes accepted by isUnicomPhoneNumber; a number that starts with none of them
     * is refused before any request is made.
     */
    private final String[] unicomNums = {"130", "131", "132", "133", "135", "136", "137", "138", "139",
            "145", "147", "150", "151", "152", "153", "155", "156", "157", "158", "159",
            "170", "176", "182", "183", "185", "186", "187", "188", "189"};

    /**
     * On confirm, any running subscribe task is cancelled and a fresh one is started; cancelling
     * the dialog leaves the state untouched.
     */
    private WoFMSubscribeDialogFragment.WoFMSubscribeDialogListener mDialogListener = new WoFMSubscribeDialogFragment.WoFMSubscribeDialogListener() {
        @Override
        public void confirmSuccess() {
            if (mFeedOperateTask != null) {
                mFeedOperateTask.cancel(true);
            }
            mFeedOperateTask = new SubscribeTask("b");
            FmApp.executeCompat(mFeedOperateTask);
        }
        @Override
        public void confirmFault() {
            // do nothing
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsUtils.recordOnCreate(this);
        setContentView(R.layout.act_wofm_verify);
        mFmApp = (FmApp) getApplicationContext();
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mWoFMManager = mFmApp.getWoFMManager();

        // The tag used for the lookup below must stay equal to the tag passed to show() in
        // clickSubscribeBtn, or a re-created dialog would not be found.
        mDialogFragment = new WoFMSubscribeDialogFragment(
                WoFMSubscribeDialogFragment.DisplayType.SUBSCRIBE,
                mDialogListener);
        // A dialog that was showing when the system re-created this activity comes back without
        // its listener, so it is given the listener again.
        WoFMSubscribeDialogFragment shownDialog = (WoFMSubscribeDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(WoFMVerifyActivity.class.getSimpleName());
        if (shownDialog != null) {
            shownDialog.setDialogListener(mDialogListener);
        }

        // The device id is read once from TelephonyManager and saved, so later launches take it
        // from WoFmManager and every request sends the same value.
        mImei = mWoFMManager.getImei();
        if (mImei == null) {
            TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
            mImei = telephonyManager.getDeviceId();
            mWoFMManager.saveImei(mImei);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(R.color.actionbarBg)));
        getSupportActionBar().setTitle(R.string.setting_wofm);

        // initView must run first because updateView can reach showVerifyLay or hideVerifyLay and
        // the task callbacks, which use the view fields.
        initView();
        updateView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtils.recordOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtils.recordOnPause(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
        StatisticsUtils.recordOnStart(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar up button just closes this screen.
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.wofm_resend_tv:
                clickResendTv();
                break;
            case R.id.wofm_send_sms_btn:
                clickSendSMSBtn();
                break;
            case R.id.wofm_subscribe_btn:
                clickSubscribeBtn();
                break;
            case R.id.wofm_verify_btn:
                clickVerifyBtn();
                break;
            default:
                break;
        }
    }

    /**
     * cancel(true) makes AsyncTask skip onPostExecute, so no callback touches views or starts
     * activities after destruction; the loading dialog is dismissed so it does not outlive the
     * window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGetVerifyCodeTask != null) {
            mGetVerifyCodeTask.cancel(true);
        }

        if (mFeedOperateTask != null) {
            mFeedOperateTask.cancel(true);
        }

        if (mQueryWoFMStatusTask != null) {
            mQueryWoFMStatusTask.cancel(true);
        }

        if (mPostVerifyCodeTask != null) {
            mPostVerifyCodeTask.cancel(true);
        }

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void initView() {
        mLoadingDialog = new ProgressDialog(this);
        mEditPhoneNum = (EditText) findViewById(R.id.wofm_edit_phone);
        mEditVerifyCode = (EditText) findViewById(R.id.wofm_edit_verify);
        mPhoneNumberTv = (TextView) findViewById(R.id.wofm_user_phone_tv);

        mSendSMSBtn = (Button) findViewById(R.id.wofm_send_sms_btn);
        mSendSMSBtn.setOnClickListener(this);

        mVerifyBtn = (Button) findViewById(R.id.wofm_verify_btn);
        mVerifyBtn.setOnClickListener(this);

        mLoadingDialog.setMessage(getResources().getString(R.string.sending));
        mSubscribeLay = (RelativeLayout) findViewById(R.id.wofm_subscribe_lay);
        mSubscribeBtn = (Button) findViewById(R.id.wofm_subscribe_btn);
        mSubscribeBtn.setOnClickListener(this);

        mUnsubscribeBtn = (Button) findViewById(R.id.wofm_unsubscribe_service_btn);
        mResendTv = (TextView) findViewById(R.id.wofm_resend_tv);
        mResendTv.setOnClickListener(this);
    }

    /**
     * Integer division truncates: a send 9.9 s ago gives interval 9, so the toast reports 10 - 9 =
     * 1 second left. Once allowed, it re-validates whatever is currently in the phone field.
     */
    private void clickResendTv() {
        long interval = (System.currentTimeMillis() - mSendSMSTime) / 1000;
        NLog.d(TAG, "interval:" + interval + "|mSendSMSTime:" + mSendSMSTime);
        if (interval < RESEND_SMS_INTERVAL) {
            Toast.makeText(this,
                    String.format(getString(R.string.send_sms_interval_limit_warning), RESEND_SMS_INTERVAL - interval),
                    Toast.LENGTH_SHORT).show();
        } else {
            clickSendSMSBtn();
        }
    }

    /**
     * A bad format is rejected locally without a request; otherwise any pending verify request is
     * cancelled so only the latest code's response is handled.
     */
    private void clickVerifyBtn() {
        String vertifyCode = mEditVerifyCode.getText().toString();
        if (VERTIFY_CODE_PT.matcher(vertifyCode).matches()) {
            if (mPostVerifyCodeTask != null) {
                mPostVerifyCodeTask.cancel(true);
            }

            mPostVerifyCodeTask = new PostVerifyCodeTask(vertifyCode);
            FmApp.executeCompat(mPostVerifyCodeTask);
        } else {
            Toast.makeText(this, getResources().getString(R.string.wrong_format_verify_code), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The checks run in order: 11 digits, then a known prefix. Only a number that passes both is
     * stored in mPhoneNumber and sent.
     */
    private void clickSendSMSBtn() {
        String phoneNumber = mEditPhoneNum.getText().toString();
        final Matcher matcher = PHONE_NUMBER_PT.matcher(phoneNumber);
        if (matcher.matches()) {
            if (isUnicomPhoneNumber(phoneNumber)) {
                mPhoneNumber = phoneNumber;
                mImm.hideSoftInputFromWindow(mEditPhoneNum.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                if (mGetVerifyCodeTask != null) {
                    mGetVerifyCodeTask.cancel(true);
                }

                mGetVerifyCodeTask = new GetVerifyCodeTask(phoneNumber);
                FmApp.executeCompat(mGetVerifyCodeTask);
            } else {
                Toast.makeText(this, getResources().getString(R.string.wrong_unicom_phone_number), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.wrong_format_phone_number), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the confirm dialog; subscribing itself waits for confirmSuccess in mDialogListener.
     */
    private void clickSubscribeBtn() {
        mDialogFragment.show(
                getSupportFragmentManager(),
                WoFMVerifyActivity.class.getSimpleName());
    }


    /**
     * Saves pid, status, phone and activation time first, because updateViewFromStatus and later
     * launches read them back from WoFmManager rather than from this response.
     */
    private void verifySuccess(JSONObject result) {
        int status = result.optInt("status");
        mPid = result.optString("pid");
        mWoFMManager.savePid(mPid);
        mWoFMManager.saveStatus(status);
        mWoFMManager.savePhoneNumber(mPhoneNumber);
        mWoFMManager.saveActiveTime(System.currentTimeMillis());
        mPhoneNumberTv.setText(String.format(getString(R.string.wofm_phone_tips), mPhoneNumber));

        NLog.d(TAG, "verifySuccess, wofm user phone:" + mPhoneNumber + ", status:" + status);
        StatisticsUtils.recordEvent(this, "wofm_bind_phone_number");
        // A normal account still needs to subscribe, so the confirm dialog opens. An
        // already-subscribed account goes straight on to the console. Any other status counts as a
        // failed verification.
        if (status == WoFmManager.WoFMStatus.STATUS_NORMAL.type()) {
            hideInputSoft();
            clickSubscribeBtn();
        } else if (status == WoFmManager.WoFMStatus.STATUS_SUBSCRIBED.type()) {
            updateViewFromStatus();
        } else {
            Toast.makeText(this, getString(R.string.error_verify_code), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Disabling the send button routes any further request through the resend link, which enforces
     * RESEND_SMS_INTERVAL from the time stored here.
     */
    private void sendSMSSuccess() {
            findViewById(R.id.wofm_resend_lay).setVisibility(View.VISIBLE);
            mSendSMSBtn.setEnabled(false);
            mSendSMSBtn.setText(getString(R.string.sended));
            mSendSMSTime = System.currentTimeMillis();
    }

    private void hideInputSoft() {
        mImm.hideSoftInputFromWindow(mEditPhoneNum.getWindowToken(), 0);
        mImm.hideSoftInputFromWindow(mEditVerifyCode.getWindowToken(), 0);
    }

    private void showSubscribeButton() {
        hideVerifyLay();
        mUnsubscribeBtn.setVisibility(View.GONE);
        mSubscribeLay.setVisibility(View.VISIBLE);
        mSubscribeBtn.setVisibility(View.VISIBLE);
    }

    private void showVerifyLay() {
        findViewById(R.id.wofm_phonenum_lay).setVisibility(View.VISIBLE);
        findViewById(R.id.wofm_verify_lay).setVisibility(View.VISIBLE);
        findViewById(R.id.wofm_activate_tips_tv).setVisibility(View.VISIBLE);
    }

    private void hideVerifyLay() {
        findViewById(R.id.wofm_phonenum_lay).setVisibility(View.GONE);
        findViewById(R.id.wofm_verify_lay).setVisibility(View.GONE);
        findViewById(R.id.wofm_resend_lay).setVisibility(View.GONE);
        findViewById(R.id.wofm_activate_tips_tv).setVisibility(View.GONE);
    }

    private void enableVerifyBtn() {
        mVerifyBtn.setEnabled(true);
    }

    private void disableVerifyBtn() {
        mVerifyBtn.setEnabled(false);
    }

    /**
     * Plain prefix match, with the format already checked by the caller; for example, 13012345678
     * passes on "130" and 13412345678 fails.
     */
    private boolean isUnicomPhoneNumber(String phoneNumber) {
        boolean isUnicomPhone = false;
        for (String uNum : unicomNums) {
            if (phoneNumber.startsWith(uNum)) {
                isUnicomPhone = true;
                break;
            }
        }

        return isUnicomPhone;
    }

    /**
     * A saved phone number and pid mean an earlier binding, so the server is asked for the current
     * state. Without them the screen falls back to the saved status, which usually shows the
     * inputs.
     */
    private void updateView() {
        String phoneNumber = mWoFMManager.getPhoneNumber();
        String pid = mWoFMManager.getPid();
        NLog.d(TAG, "update view, phone nubmer:" + phoneNumber + ", pid:" + pid);
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(pid)) {
            startQueryStatusTask(phoneNumber, pid);
        } else {
            updateViewFromStatus();
        }
    }

    /**
     * Subscribed means success: the radio service is sent command 16 and the console opens with
     * FLAG_ACTIVITY_CLEAR_TOP. This activity then finishes, so back does not return to
     * verification.
     */
    private void updateViewFromStatus() {
        WoFmManager.WoFMStatus status = mWoFMManager.getWoFMStatus();
        NLog.d(TAG, "updateViewFromStatus, status:" + status.type());
        if (status.type() == WoFmManager.WoFMStatus.STATUS_SUBSCRIBED.type()) {
            Toast.makeText(this, getString(R.string.wofm_activated), Toast.LENGTH_SHORT).show();
            RadioService.sendCommand(this, 16);
            StatisticsUtils.recordEvent(this, "wofm_activate_success");
            Intent it = new Intent(this, WoFMConsoleActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
            finish();
        } else {
            showVerifyLay();
        }
    }

    /**
     * Phone and pid go as varargs and reach doInBackground as params[0] and params[1], so their
     * order matters.
     */
    private void startQueryStatusTask(String phoneNumber, String pid) {
        if (mQueryWoFMStatusTask != null) {
            mQueryWoFMStatusTask.cancel(true);
        }

        mQueryWoFMStatusTask = new QueryWoFMStatusTask();
        FmApp.executeCompat(mQueryWoFMStatusTask, phoneNumber, pid);
    }

    /**
     * Requests an SMS code. A 200 response enables verifying and stores mAid for
     * PostVerifyCodeTask.
     */
    class GetVerifyCodeTask extends AsyncTask<Boolean, Void, JSONObject> {
        private String phone;

        public GetVerifyCodeTask(String phoneNumber) {
            phone = phoneNumber;
        }

        @Override
        protected void onPreExecute() {
            if (mLoadingDialog != null) {
                mLoadingDialog.setMessage(getString(R.string.sending));
                mLoadingDialog.show();
            }
        }

        @Override
        protected JSONObject doInBackground(Boolean... params) {
            // Starts empty rather than null; TextUtils.isEmpty below treats both alike, so only an
            // ApiError that carries a body gets parsed.
            String json = "";
            NLog.d(TAG, "get verify code, phone:" + phone + ", imei:" + mImei);
            try {
                return mFmApp.getWoFMApi().getVerifyCode(phone, mImei, GET_VERIFY, mFmApp.getAccountManager().getUserId(), mWoFMManager.buildToken(phone));
            } catch (ApiError e) {
                json = e.getJson();
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // An ApiError body is parsed so that the server's error code reaches onPostExecute. IO
            // or parse failures return null, which shows the generic send-failed toast.
            if (!TextUtils.isEmpty(json)) {
                try {
                    return new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }

            // The code field is cleared and focused on every result, success or failure, so a
            // stale code is never submitted with a new aid.
            mEditVerifyCode.setText("");
            mEditVerifyCode.requestFocus();

            if (result != null) {
                int code = result.optInt("code");
                // Only code 200 counts as sent. A missing code reads as 0 through optInt and goes
                // to the error handler like any other non-200 value.
                if (code == 200) {
                    mAid = result.optString("aid");
                    sendSMSSuccess();
                    Toast.makeText(WoFMVerifyActivity.this, getResources().getString(R.string.send_sms_success), Toast.LENGTH_SHORT).show();
                    StatisticsUtils.recordEvent(WoFMVerifyActivity.this, "wofm_send_verify_code");
                    enableVerifyBtn();
                } else {
                    StatisticsUtils.recordEvent(WoFMVerifyActivity.this, "wofm_exception");
                    ErrorHandler.handleWoFMAPIException(WoFMVerifyActivity.this, code);
                }
            } else {
                Toast.makeText(WoFMVerifyActivity.this, R.string.send_sms_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the typed code together with mPhoneNumber and mAid from the send step, and hands a 200
     * response to verifySuccess.
     */
    class PostVerifyCodeTask extends AsyncTask<Boolean, Void, JSONObject> {
        private String code;

        public PostVerifyCodeTask(String verifyCode) {
            code = verifyCode;
        }

        @Override
        protected void onPreExecute() {
            if (mLoadingDialog != null) {
                mLoadingDialog.setMessage(getString(R.string.sending));
                mLoadingDialog.show();
            }
        }

        @Override
        protected JSONObject doInBackground(Boolean... params) {
            String json = null;
            try {
                return mFmApp.getWoFMApi().verifyCode(mPhoneNumber, mAid, code, mImei, POST_VERIFY, mWoFMManager.buildToken(mPhoneNumber));
            } catch (ApiError e) {
                json = e.getJson();
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(json)) {
                try {
                    return new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }

            if (result != null) {
                int code = result.optInt("code");
                if (code == 200) {
                    verifySuccess(result);
                } else {
                    StatisticsUtils.recordEvent(WoFMVerifyActivity.this, "wofm_exception");
                    ErrorHandler.handleWoFMAPIException(WoFMVerifyActivity.this, code);
                }
            } else {
                Toast.makeText(WoFMVerifyActivity.this, getString(R.string.error_verify_code), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * option only selects the progress text: "q" shows the unsubscribing message and any other
     * value the subscribing one.
     */
    class SubscribeTask extends AsyncTask<Boolean, Void, JSONObject> {
        private String option;

        public SubscribeTask(String op) {
            option = op;
        }

        @Override
        protected void onPreExecute() {
            if (mLoadingDialog != null) {
                if (option.equals("q")) {
                    mLoadingDialog.setMessage(getString(R.string.wofm_unsubscribing));
                } else {
                    mLoadingDialog.setMessage(getString(R.string.wofm_subscribing));
                }

                mLoadingDialog.show();
            }
        }

        @Override
        protected JSONObject doInBackground(Boolean... params) {
            String json = null;
            try {
                // The request uses mPid, which is set only in verifySuccess, so this task relies
                // on a completed verification in the same activity instance.
                return mFmApp.getWoFMApi().feedOperate(mPhoneNumber, mPid, mImei, "b", mWoFMManager.buildToken(mPhoneNumber));
            } catch (ApiError e) {
                json = e.getJson();
                e.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (!TextUtils.isEmpty(json)) {
                try {
                    return new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }

            // On 200 the subscribed status and activation time are saved before
            // updateViewFromStatus, which reads them back and opens the console.
            if (result != null) {
                int code = result.optInt("code");
                if (code == 200) {
                    mWoFMManager.saveActiveTime(System.currentTimeMillis());
                    mWoFMManager.saveStatus(WoFmManager.WoFMStatus.STATUS_SUBSCRIBED.type());
                    Toast.makeText(WoFMVerifyActivity.this, getString(R.string.wofm_subscribe_success), Toast.LENGTH_SHORT).show();
                    updateViewFromStatus();
                } else {
                    StatisticsUtils.recordEvent(WoFMVerifyActivity.this, "wofm_subscribe_fail");
                    StatisticsUtils.recordEvent(WoFMVerifyActivity.this, "wofm_exception");
                    ErrorHandler.handleWoFMAPIException(WoFMVerifyActivity.this, code);
                }
            } else {
                Toast.makeText(WoFMVerifyActivity.this, R.string.wofm_error_feed_failed, Toast.LENGTH_SHORT).show();
                StatisticsUtils.recordEvent(WoFMVerifyActivity.this, "wofm_subscribe_fail");
            }
        }

    }

    /**
     * Refreshes a previously bound account. onCreate starts it through updateView when a phone and
     * pid are saved.
     */
    class QueryWoFMStatusTask extends AsyncTask<String, Void, JSONObject> {
        public QueryWoFMStatusTask() {
        }

        @Override
        protected void onPreExecute() {
            // The inputs are hidden while the query runs, so they appear only if
            // updateViewFromStatus later chooses showVerifyLay.
            hideVerifyLay();
            if (mLoadingDialog != null) {
                mLoadingDialog.setMessage(getString(R.string.query_user_status));
                mLoadingDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String json = null;
            try {
                return mFmApp.getWoFMApi().queryStatus(params[0], params[1]);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ApiError e) {
                json = e.getJson();
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(json)) {
                try {
                    return new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // No null check is needed because initView always creates the dialog before this task
            // can start.
            mLoadingDialog.dismiss();
            if (result != null) {
                int code = result.optInt("code");
                if (code == 200) {
                    // "logout" and "unsubscribe" both clear the stored binding through logout(),
                    // and "subscribe" saves the subscribed status. Any other state leaves the
                    // stored status as it was.
                    String status = result.optString("state");
                    if (status.equals("logout")) {
                        NLog.d(TAG, "check wofm status:logout");
                        mWoFMManager.logout();
                    } else if (status.equals("unsubscribe")) {
                        NLog.d(TAG, "check wofm status:unsubscribe");
                        mWoFMManager.logout();
                    } else if (status.equals("subscribe")) {
                        NLog.d(TAG, "check wofm status:subscribe");
                        mWoFMManager.saveStatus(WoFmManager.WoFMStatus.STATUS_SUBSCRIBED.type());
                    }

                } else {
                    NLog.d(TAG, "check wofm status:error, error code:" + code);
                    ErrorHandler.handleWoFMAPIException(WoFMVerifyActivity.this, code);
                }
                NLog.d(TAG, "wofm status" + result.toString());
            } else {
                NLog.d(TAG, "check wofm status:error");
            }
            // Runs on every result, errors included, so the screen always ends up on the console
            // or on the inputs, decided by whatever status is now saved.
            updateViewFromStatus();
        }
    }
}
