/*
 * Receives the outcome of a Tinker patch attempt, logs it through the safe-mode logger and stops
 * the patch service process. On success it deletes the raw patch file. Either way it reports the
 * outcome to whatever listener PatchResultListenerHolder currently holds, so that listener must be
 * set before a result arrives to be notified.
 */
package com.lordaren.component.safemode.patch;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.lordaren.component.safemode.SafeModeLogger;

import java.io.File;

public class SafeModeTinkerResultService extends DefaultTinkerResultService {

    public void logMessage(String msg) {
        SafeModeLogger.logger.log("Tinker.SafeModeTinkerResultService", msg);
    }

    @Override
    public void onPatchResult(PatchResult result) {
        // A null result is only logged; the patch process is not killed and no listener hears
        // about it.
        if (result == null) {
            logMessage("MusicTinkerResultService received null result!!!!");
            return;
        }
        logMessage("MusicTinkerResultService received a result =  " + result.toString());

        // Runs for every non-null result, successful or not, before any file or listener handling.
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        if (result.isSuccess) {
            // Only a successful patch removes its raw file; after a failure the file stays at
            // rawPatchFilePath.
            deleteRawPatchFile(new File(result.rawPatchFilePath));
            logMessage("patch success, reset retry times");
        } else {
            logMessage("patch fail, retry times add 1");
        }

        PatchResultListener listener = PatchResultListenerHolder.getListener();
        if (listener != null) {
            // The listener's first argument is always null here; only the success flag and cost
            // time are taken from the result.
            listener.onPatchResult(null, result.isSuccess, result.costTime);
        }
    }
}
