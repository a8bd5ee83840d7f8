package com.tencent.blackkey.backend.frameworks.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Room;

import com.tencent.blackkey.backend.frameworks.login.error.LoginError;
import com.tencent.blackkey.backend.frameworks.login.error.LoginStep;
import com.tencent.blackkey.backend.frameworks.login.persistence.LoginType2;
import com.tencent.blackkey.backend.frameworks.login.persistence.User;
import com.tencent.blackkey.backend.frameworks.login.persistence.UserDatabase;
import com.tencent.blackkey.common.frameworks.moduler.IManager;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.blackkey.component.logger.L;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent;

import org.json.JSONObject;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * The signed-in user of the app: kept in the user database, restored at start, announced on
 * {@link #getSource()} (changes) and {@link #getSourceSticky()} (the current state first).
 * Signing in goes through the sign-in service of the account type.
 */
public class UserManager implements IManager {
    private static final String TAG = "UserManager";
    private static final String PREFS = "user_manager";
    private static final String KEY_LAST_UIN = "last_uin";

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

    private final PublishSubject<LoginStatus> source = PublishSubject.create();
    private final BehaviorSubject<LoginStatus> sourceSticky = BehaviorSubject.createDefault(LoginStatus.NULL);
    private UserDatabase database;
    private SharedPreferences prefs;
    @Nullable
    private volatile User user;

    @Override
    public void onCreate(@NonNull RuntimeContext context) {
        Context root = context.getRootContext();
        prefs = root.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        database = Room.databaseBuilder(root, UserDatabase.class, "user")
                .addMigrations(UserDatabase.Companion.getMigrations())
                .allowMainThreadQueries()
                .build();
        List<User> users = database.userDao().getAll();
        String lastUin = getLastUin();
        for (User u : users) {
            if (u.getUin().equals(lastUin)) {
                user = u;
            }
        }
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
        user = null;
        if (database != null) {
            database.userDao().delete(u);
        }
        source.onNext(LoginStatus.NULL);
        sourceSticky.onNext(LoginStatus.NULL);
    }

    public boolean sameUser(@Nullable String uin) {
        return isLogin() && uin().equals(uin);
    }

    /**
     * Signs in with the account of loginType. The third-party sign-in (its SDK and the login
     * server) is not part of this build, so the callback hears a failure of the request step.
     */
    public void login(@Nullable Activity activity, @NonNull LoginType2 loginType, boolean handleDelete,
                      @Nullable JSONObject wxCacheKey, @NonNull LoginCallback callback) {
        L.warn(TAG, "[login] no sign-in service for " + loginType);
        callback.onResult(new LoginResult(0, new LoginError(LoginStep.STEP_MODULE_REQUEST, -1, "登录服务不可用")));
    }
}
