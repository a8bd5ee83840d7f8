package com.lordaren.component.safemode.patch;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.lordaren.component.safemode.SafeModeLogger;

import java.io.File;

public class SafeModeTinkerResultService extends DefaultTinkerResultService {

    public void logMessage(String msg) {
        SafeModeLogger.logger.log("Tinker.SafeModeTinkerResultService", msg);
        throw null;
    }

    @Override
    public void a(com.tencent.tinker.lib.service.a result) {
        // A null result is only logged, and the method stops here.
        if (result == null) {
            logMessage("MusicTinkerResultService received null result!!!!");
            return;
        }
        logMessage("MusicTinkerResultService received a result =  " + result.toString());

        com.tencent.tinker.lib.e.b.e(getApplicationContext());

        if (result.b) {
            a(new File(result.c));
            logMessage("patch success, reset retry times");
        } else {
            logMessage("patch fail, retry times add 1");
        }

        // The listener is optional and is checked for null before use.
        PatchResultListener listener = PatchResultListenerHolder.getListener();
        if (listener != null) {
            listener.onPatchResult(null, result.b, result.d);
            throw null;
        }
    }
}
