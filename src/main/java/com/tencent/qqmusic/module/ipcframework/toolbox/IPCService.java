package com.tencent.qqmusic.module.ipcframework.toolbox;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The service of the side that answers IPC calls. The app runs in one process here (see IPC): a
 * binding hands back a binder of this process, through which the caller reaches IPC's method
 * provider.
 */
public class IPCService extends Service {

    /**
     * The binder a binding gets: it gives the method provider set on IPC.
     */
    public static class LocalBinder extends Binder {
        public Object getMethodProvider() {
            return IPC.get().getMethodProvider();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
}
