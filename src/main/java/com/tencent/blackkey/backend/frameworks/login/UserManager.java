/*
 * Keeps the one signed-in user in the field user. At onCreate it restores that user from the Room
 * user table, picking the row whose uin matches the one last saved in shared preferences. login
 * chains three steps: the account type's SDK code, the login server request and, when asked,
 * MOOLoginManager's handleCancelAccountDelete. After that, signedIn writes the user to the
 * database and prefs, sets the field, and only then emits LOGIN. logout clears the field and the
 * row and emits NULL. onCreate must run before login or signedIn, which use database and prefs
 * without checking them.
 */
package com.tencent.blackkey.backend.frameworks.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Room;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.tencent.blackkey.backend.adapters.SnsApiManager;
import com.tencent.blackkey.backend.adapters.login.LoginErrorMapper;
import com.tencent.blackkey.backend.frameworks.login.error.LoginError;
import com.tencent.blackkey.backend.frameworks.login.error.LoginStep;
import com.tencent.blackkey.backend.frameworks.login.model.LoginData;
import com.tencent.blackkey.backend.frameworks.login.model.UserCredentials;
import com.tencent.blackkey.backend.frameworks.login.model.UserVipInfo;
import com.tencent.blackkey.backend.frameworks.login.persistence.AccountType;
import com.tencent.blackkey.backend.frameworks.login.persistence.User;
import com.tencent.blackkey.backend.frameworks.login.persistence.UserDatabase;
import com.tencent.blackkey.backend.frameworks.network.RequestBuilder;
import com.tencent.blackkey.backend.user.MOOLoginManager;
import com.tencent.blackkey.common.frameworks.moduler.IManager;
import com.tencent.blackkey.common.frameworks.runtime.BaseContext;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.component.logger.L;
import com.tencent.blackkey.utils.JsonUtils;
import com.tencent.qqmusiccommon.cgi.response.ModuleResp;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent;

import org.json.JSONObject;

import java.util.List;

import kotlin.Unit;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * The signed-in user of the app: kept in the user database, restored at start, announced on
 * {@link #getSource()} (changes) and {@link #getSourceSticky()} (the current state first).
 * Signing in goes through the sign-in SDK of the account type and the login server.
 */
public class UserManager implements IManager {
    private static final String TAG = "UserManager";
    /**
     * Preferences file holding KEY_LAST_UIN, the only key this class writes; onCreate looks that
     * uin up among the stored users to decide whom to restore.
     */
    private static final String PREFS = "user_manager";
    private static final String KEY_LAST_UIN = "last_uin";
    /** The login server's module and method: not shown by the code, named here. */
    private static final String LOGIN_METHOD = "music.login.LoginServer.Login";

    /** resultCode 1 is success; others carry the error. */
    public static final class LoginResult {
        private final int resultCode;
        @Nullable
        private final LoginError error;

        public LoginResult(int resultCode, @Nullable LoginError error) {
            this.resultCode = resultCode;
            this.error = error;
        }

        public int getResultCode() {
            return resultCode;
        }

        @Nullable
        public LoginError getError() {
            return error;
        }
    }

    public interface LoginCallback {
        void onResult(@NonNull LoginResult result);
    }

    /**
     * Reaches only observers subscribed when login or logout emits; a user restored at start is
     * never announced here.
     */
    private final PublishSubject<LoginStatus> source = PublishSubject.create();
    /**
     * Starts at NULL and replays its latest status to each new subscriber, so a late subscriber
     * still learns whether a user was restored.
     */
    private final BehaviorSubject<LoginStatus> sourceSticky = BehaviorSubject.createDefault(LoginStatus.NULL);
    private UserDatabase database;
    private SharedPreferences prefs;
    /**
     * Volatile because login's result, logout and readers may run on different threads; readers
     * copy it into a local before the null check so both use one value.
     */
    @Nullable
    private volatile User user;

    @Override
    public void onCreate(@NonNull RuntimeContext context) {
        Context root = context.getRootContext();
        prefs = root.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // allowMainThreadQueries lets onCreate's getAll, and signedIn's insert, which login's
        // subscriber runs on the main thread, reach the database there.
        database = Room.databaseBuilder(root, UserDatabase.class, "user")
                .addMigrations(UserDatabase.Companion.getMigrations())
                .allowMainThreadQueries()
                .build();
        // Every stored row is checked, and a later row with the same uin replaces an earlier
        // match; no match leaves user null and the sticky source at NULL.
        List<User> users = database.userDao().getAll();
        String lastUin = getLastUin();
        for (User u : users) {
            if (u.getUin().equals(lastUin)) {
                user = u;
            }
        }
        // Only the sticky source is told, because restoring is not a change that source reports.
        if (user != null) {
            sourceSticky.onNext(LoginStatus.LOGIN);
        }
    }

    @Override
    public void onDestroy(@NonNull RuntimeContext context) {
        if (database != null) {
            database.close();
        }
    }

    @Override
    public void onLifeCycle(@NonNull LifecycleEvent event) {
    }

    @NonNull
    public Observable<LoginStatus> getSource() {
        return source;
    }

    @NonNull
    public Observable<LoginStatus> getSourceSticky() {
        return sourceSticky;
    }

    public boolean isLogin() {
        return user != null;
    }

    @Nullable
    public User user() {
        return user;
    }

    /** The uin of the signed-in user, or "". */
    @NonNull
    public String uin() {
        User u = user;
        return u != null ? u.getUin() : "";
    }

    /** The uin of the user signed in last, kept after signing out. */
    @NonNull
    public String getLastUin() {
        // Before onCreate has set prefs, this answers the empty string.
        return prefs != null ? prefs.getString(KEY_LAST_UIN, "") : "";
    }

    /**
     * Signs the user out: the user's record is removed (the last uin stays) and both sources tell
     * LoginStatus.NULL.
     */
    public void logout() {
        User u = user;
        if (u == null) {
            return;
        }
        // The field is cleared before the row is deleted and the sources emit, so observers
        // hearing NULL already see isLogin false.
        user = null;
        if (database != null) {
            database.userDao().delete(u);
        }
        source.onNext(LoginStatus.NULL);
        sourceSticky.onNext(LoginStatus.NULL);
    }

    public boolean sameUser(@Nullable String uin) {
        // False whenever signed out; when signed in, a null uin never matches, while uin "123"
        // against "123" gives true.
        return isLogin() && uin().equals(uin);
    }

    /**
     * Signs in with the account of loginType: its sign-in SDK hands a code, the login server
     * (LOGIN_METHOD, through the CGI layer) answers the account for it, and the user is stored and
     * told on both sources as LoginStatus.LOGIN. An account in deletion waits for the user's choice
     * (MOOLoginManager) when handleDelete is set. The callback hears the result on the main thread.
     */
    public void login(@Nullable Activity activity, @NonNull AccountType loginType, boolean handleDelete,
                      @Nullable JSONObject wxCacheKey, @NonNull LoginCallback callback) {
        // Each stage runs only after the one before succeeds; any error or exception skips
        // straight to the error consumer below.
        authCode(activity, loginType)
                .flatMap(code -> RequestBuilder.request(LOGIN_METHOD, params -> {
                    params.put("code", new JsonPrimitive(code));
                    // The type's serverValue is sent as text; WECHAT, for example, sends "2".
                    params.put("tmeLoginType", new JsonPrimitive(String.valueOf(loginType.getServerValue())));
                    if (wxCacheKey != null) {
                        // Reparses the org.json object's text into a Gson element, since params
                        // holds Gson values.
                        params.put("wxCacheKey", JsonParser.parseString(wxCacheKey.toString()));
                    }
                    return Unit.INSTANCE;
                }))
                .flatMap(answer -> {
                    ModuleResp.ModuleData data = answer.getSecond();
                    // A nonzero module retCode, or an answer with no JSON, fails the login with
                    // that retCode.
                    if (data.retCode != 0 || data.jsonData == null) {
                        throw new LoginError(LoginStep.STEP_MODULE_REQUEST, data.retCode, "登录失败");
                    }
                    LoginData loginData = JsonUtils.get().fromJson(data.jsonData, LoginData.class);
                    // LoginErrorMapper judges the parsed answer; without handleDelete, a failure
                    // carries the answer's own code field.
                    if (LoginErrorMapper.errorCode(loginData) == 0) {
                        return Single.just(data.jsonData);
                    }
                    if (!handleDelete) {
                        throw new LoginError(LoginStep.STEP_MODULE_REQUEST, loginData.getCode(), "登录失败");
                    }
                    // The answer's JSON goes on only after MOOLoginManager's Completable
                    // completes; if that Completable errors, the login fails with its error.
                    return BaseContext.get().getManager(MOOLoginManager.class)
                            .handleCancelAccountDelete(loginData, loginType)
                            .andThen(Single.just(data.jsonData));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    // Runs on the main thread, so the user is stored and announced before the
                    // callback hears resultCode 1.
                    signedIn(loginType, json);
                    callback.onResult(new LoginResult(1, null));
                }, e -> {
                    L.warn(TAG, "[login] " + loginType + " failed: " + e);
                    // Any other exception becomes code -1 with its message; a null message becomes
                    // the text "null" through String.valueOf.
                    LoginError error = e instanceof LoginError ? (LoginError) e
                            : new LoginError(LoginStep.STEP_MODULE_REQUEST, -1, String.valueOf(e.getMessage()));
                    callback.onResult(new LoginResult(0, error));
                });
    }

    /** The code of the account type's sign-in SDK; the types without one here fail. */
    private Single<String> authCode(@Nullable Activity activity, @NonNull AccountType loginType) {
        SnsApiManager sns = BaseContext.get().getManager(SnsApiManager.class);
        // Only QQ and WECHAT have an SDK here; DouBan and PHONE get an immediate error with code
        // -1, so no request is made.
        switch (loginType) {
            case QQ:
                return sns.qqApi.login(activity);
            case WECHAT:
                return sns.wxApi.auth();
            default:
                return Single.error(new LoginError(LoginStep.STEP_MODULE_REQUEST, -1, "登录服务不可用"));
        }
    }

    private void signedIn(@NonNull AccountType loginType, @NonNull JsonObject json) {
        // The whole answer fills the profile; its "credentials" and "vip" members are parsed
        // separately into the user.
        LoginData loginData = JsonUtils.get().fromJson(json, LoginData.class);
        User u = new User(loginData.getUin(), loginType);
        u.applyProfile(loginData);
        u.applyCredentials(JsonUtils.get().fromJson(json.get("credentials"), UserCredentials.class));
        u.applyVipInfo(JsonUtils.get().fromJson(json.get("vip"), UserVipInfo.class));
        // The insert replaces any conflicting row, and the uin is saved as the last one, so
        // onCreate restores this user on the next start.
        database.userDao().insert(u);
        prefs.edit().putString(KEY_LAST_UIN, u.getUin()).apply();
        // Set before emitting, so observers hearing LOGIN already see this user.
        user = u;
        source.onNext(LoginStatus.LOGIN);
        sourceSticky.onNext(LoginStatus.LOGIN);
    }
}
