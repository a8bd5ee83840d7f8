/*
 * Receives recording callbacks through the IRecordResult AIDL stub and hands each one unchanged to
 * a RecordResultDispatcher. That dispatcher moves the event onto its Handler's looper, so these
 * methods only log and forward and do no listener work on the calling binder thread. Two error
 * codes get an extra verbose log line but are still forwarded like any other error. Optional debug
 * output goes through the private log helper under the "IRecordResultBinder" tag.
 */
package qrom.component.watch.record.internal;

import android.util.Log;

import com.tencent.tws.wear.record.aidl.IRecordResult;

public final class RecordResultBinder extends IRecordResult.Stub {
    /**
     * May be null; every callback then just returns after logging.
     */
    private RecordResultDispatcher dispatcher;
    /**
     * Starts false and nothing here sets it, so log() writes nothing unless this is changed.
     */
    private boolean logEnabled = false;

    public RecordResultBinder(RecordResultDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void onGetError(int error) {
        log("onGetError:" + error);
        // These checks only add a verbose line; they neither stop nor alter forwarding below.
        if (error == 30304) {
            Log.v("IRecordResultBinder", "ignore");
        }

        if (error == -305) {
            Log.v("IRecordResultBinder", "录音被占用");
        }

        if (dispatcher != null) {
            dispatcher.sendError(error);
        }
    }

    @Override
    public final void onVolumeChanged(int volume) {
        log("onVolumeChanged:" + volume);
        if (dispatcher != null) {
            dispatcher.sendVolumeChanged(volume);
        }
    }

    @Override
    public final void onGetVoiceRecordState(int state) {
        log("onGetVoiceRecordState:" + state);
        if (dispatcher != null) {
            dispatcher.sendVoiceRecordState(state);
        }
    }

    @Override
    public final void onGetResult(byte[] asrBytes, String uri, boolean hasError) {
        // Concatenating the byte array prints its identity, not its contents, so logging does not
        // copy the payload.
        log("onGetResult, bytes:" + asrBytes + ", text:" + uri + ", isEnd:" + hasError);
        if (dispatcher != null) {
            dispatcher.sendResult(asrBytes, uri, hasError);
        }
    }

    @Override
    public final void onGetDmStatus(int status) {
        log("onGetDmStatus:" + status);
        if (dispatcher != null) {
            dispatcher.sendDmStatus(status);
        }
    }

    /**
     * Arguments keep their order: len and seq reach the dispatcher as startIndex and dataLen.
     */
    @Override
    public final void onGetRecordData(byte[] data, int len, int seq, boolean end) {
        log("data: " + data + ", pos:" + len + ", size:" + seq + ", isEnd:" + end);
        if (dispatcher != null) {
            dispatcher.sendRecordData(data, len, seq, end);
        }
    }

    private void log(String string) {
        if (logEnabled) {
            Log.d("IRecordResultBinder", string);
        }
    }
}
