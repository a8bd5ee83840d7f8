package com.tencent.blackkey.backend.adapters.modular;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;

import com.tencent.blackkey.apn.ApnManager;
import com.tencent.blackkey.backend.frameworks.login.UserManager;
import com.tencent.blackkey.backend.frameworks.login.persistence.AccountType;
import com.tencent.blackkey.backend.frameworks.login.persistence.User;
import com.tencent.blackkey.backend.frameworks.login.persistence.UserDatabase;
import com.tencent.blackkey.common.frameworks.moduler.IManager;
import com.tencent.blackkey.common.frameworks.runtime.BaseContext;
import com.tencent.blackkey.common.frameworks.runtime.IModularContextProvider;
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext;
import com.tencent.qqmusicplayerprocess.network.param.CommonParamPacker;

import org.robolectric.RuntimeEnvironment;

import kotlin.UninitializedPropertyAccessException;

/** An application whose runtime is the container's own: one per process, so another test may have made it. */
public class RuntimeTestApp extends Application implements IModularContextProvider {
    @Override
    public void onCreate() {
        super.onCreate();
        // as the app's start does: the managers follow the network state
        ApnManager.init(this);
    }

    @NonNull
    @Override
    public RuntimeContext getModularContext() {
        try {
            return BaseContext.get();
        } catch (UninitializedPropertyAccessException e) {
            return new DoubanFMContext(this);
        }
    }

    /**
     * Restores uin's session as a start does (its stored user and last uin: the sign-in service is no part of the
     * build), with the common parameter that the request hook gives a signed-in user's requests; the given managers
     * are made again, after the UserManager, so that they follow the session.
     */
    @SafeVarargs
    public static RuntimeContext signIn(String uin, Class<? extends IManager>... managers) {
        return signIn(new User(uin, AccountType.QQ), managers);
    }

    @SafeVarargs
    public static RuntimeContext signIn(User user, Class<? extends IManager>... managers) {
        String uin = user.getUin();
        RuntimeContext runtime = ((IModularContextProvider) RuntimeEnvironment.getApplication()).getModularContext();
        Context root = runtime.getRootContext();
        UserDatabase users = Room.databaseBuilder(root, UserDatabase.class, "user").allowMainThreadQueries().build();
        users.userDao().insert(user);
        users.close();
        root.getSharedPreferences("user_manager", Context.MODE_PRIVATE).edit().putString("last_uin", uin).commit();
        runtime.destroyManager(UserManager.class);
        for (Class<? extends IManager> manager : managers) {
            runtime.destroyManager(manager);
        }
        runtime.getManager(UserManager.class);
        CommonParamPacker.getInstance().put("qq", uin);
        return runtime;
    }
}
