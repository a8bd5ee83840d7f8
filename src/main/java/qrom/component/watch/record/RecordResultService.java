/*
 * Bound service whose every bind returns a fresh binder that feeds the shared dispatcher held by
 * RecordManager.
 */
package qrom.component.watch.record;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import qrom.component.watch.record.internal.RecordResultBinder;
import qrom.component.watch.record.internal.RecordManager;

public class RecordResultService extends Service {

    @Override
    public IBinder onBind(Intent intent) {

        return new RecordResultBinder(RecordManager.getInstance().getDispatcher());
    }

}
