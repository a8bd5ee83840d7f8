// Stand-in for the partner music app SDK's AIDL callback IQQMusicApiCallback (see CommonCmd): the answer of
// an asynchronous command, as a Bundle with its "code".
package com.tencent.qqmusic.third.api.contract;

import android.os.Bundle;
import android.os.RemoteException;

public interface IQQMusicApiCallback {
    void onReturn(Bundle bundle) throws RemoteException;

    abstract class Stub implements IQQMusicApiCallback {
    }
}
