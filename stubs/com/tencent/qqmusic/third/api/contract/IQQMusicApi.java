// Stand-in for the partner music app SDK's AIDL interface IQQMusicApi (see CommonCmd). A partner sign-in
// service, not rebuilt: the interface bound from a service answers every command, at once or through the
// callback, with code 2, which the app takes as a refusal (not authorised).
package com.tencent.qqmusic.third.api.contract;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IQQMusicApi {
    Bundle execute(String action, Bundle params) throws RemoteException;

    void executeAsync(String action, Bundle params, IQQMusicApiCallback callback) throws RemoteException;

    abstract class Stub implements IQQMusicApi {
        static final int CODE_REFUSED = 2;

        public static IQQMusicApi asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return new Stub() {
                @Override
                public Bundle execute(String action, Bundle params) {
                    Bundle answer = new Bundle();
                    answer.putInt("code", CODE_REFUSED);
                    return answer;
                }

                @Override
                public void executeAsync(String action, Bundle params, IQQMusicApiCallback callback)
                        throws RemoteException {
                    callback.onReturn(execute(action, params));
                }
            };
        }
    }
}
