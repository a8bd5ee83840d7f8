package qrom.component.watch.record.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import qrom.component.watch.record.RecordResultListener;
import qrom.component.watch.record.VoiceRecordState;

/**
 * Moves recording events onto one Handler's thread and turns them into calls on a
 * RecordResultListener. The send methods wrap each event in a Message (ints in arg1/arg2, arrays
 * and strings in a Bundle), and MessageCallback unpacks them on the looper thread. Remote
 * record-state codes are translated into local message ids on the way in and into VoiceRecordState
 * values on the way out. setLooper (optional) must come before initHandler, and initHandler before
 * any send method.
 */
public final class RecordResultDispatcher {
    /**
     * Null until initHandler runs; every send method dereferences it, so sending earlier throws a
     * NullPointerException.
     */
    private Handler handler;
    /**
     * Only read by initHandler; changing it later does not move an existing handler.
     */
    private Looper looper;
    /**
     * Read on the handler thread at delivery time; when it is null, messages are consumed and
     * dropped.
     */
    private RecordResultListener listener;

    final class MessageCallback implements Handler.Callback {

        @Override
        public final boolean handleMessage(Message msg) {
            // Events reach the listener in the order they were sent, since they share one message
            // queue.
            switch (msg.what) {
                case MsgVoiceRecordState_Start: {
                    if (listener != null) {
                        listener.onGetVoiceRecordState(VoiceRecordState.Start);
                    }
                    break;
                }
                case MsgVoiceRecordState_Recording: {
                    if (listener != null) {
                        listener.onGetVoiceRecordState(VoiceRecordState.Recording);
                    }
                    break;
                }
                case MsgVoiceRecordState_Canceling: {
                    if (listener != null) {
                        listener.onGetVoiceRecordState(VoiceRecordState.Canceling);
                    }
                    break;
                }
                case MsgVoiceRecordState_Canceled: {
                    if (listener != null) {
                        listener.onGetVoiceRecordState(VoiceRecordState.Canceled);
                    }
                    break;
                }
                case MsgVoiceRecordState_Complete: {
                    if (listener != null) {
                        listener.onGetVoiceRecordState(VoiceRecordState.Complete);
                    }
                    break;
                }
                case MsgVoiceRecordState_AllThreadEnd: {
                    if (listener != null) {
                        listener.onGetVoiceRecordState(VoiceRecordState.AllThreadEnd);
                    }
                    break;
                }
                case MsgVolumeChanged: {
                    if (listener != null) {
                        listener.onVolumeChanged(msg.arg1);
                    }
                    break;
                }
                case MsgError: {
                    if (listener != null) {
                        listener.onGetError(msg.arg1);
                    }
                    break;
                }
                case MsgGetResult_Asr: {
                    if (listener != null) {
                        Bundle bundle = msg.getData();
                        // Any key missing from the bundle yields null or false rather than an
                        // error.
                        listener.onGetResult(bundle.getByteArray(MsgKeyBytes), bundle.getString(MsgKeyText), bundle.getBoolean(MsgKeyIsEnd));
                    }
                    break;
                }
                case MsgGetDmStatus: {
                    if (listener != null) {
                        listener.onGetDmStatus(msg.arg1);
                    }
                    break;
                }
                case MsgGetRecordData: {
                    if (listener != null) {
                        Bundle bundle = msg.getData();
                        // A call sendRecordData(d, 0, 320, true) sets arg1 0 and arg2 320, so the
                        // listener gets onGetRecordData(d, 0, 320, true) with 0 in its len slot
                        // and 320 in its seq slot.
                        listener.onGetRecordData(bundle.getByteArray(MsgKeyBytes), msg.arg1, msg.arg2, bundle.getBoolean(MsgKeyIsEnd));
                    }
                    break;
                }
                case MsgVoiceRecordState_WakeEnd: {
                    if (listener != null) {
                        listener.onGetVoiceRecordState(VoiceRecordState.WakeUp);
                    }
                    break;
                }
                case MsgVoiceRecordState_NoWakeEnd: {
                    if (listener != null) {
                        listener.onGetVoiceRecordState(VoiceRecordState.NoWakeUp);
                    }
                    break;
                }
                default:
                    break;
            }

            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // for a plain Handler.
            return false;
        }
    }

    public RecordResultDispatcher() {
    }

    public final void setListener(RecordResultListener listener) {
        this.listener = listener;
    }

    public final void setLooper(Looper looper) {
        this.looper = looper;
    }

    /**
     * Without a looper, Handler(callback) binds to the calling thread's looper and throws if that
     * thread has none. Calling again replaces the handler, and messages queued on the old one are
     * still delivered.
     */
    public final void initHandler() {
        MessageCallback callback = new MessageCallback();
        if (looper != null) {
            handler = new Handler(looper, callback);
        } else {
            handler = new Handler(callback);
        }
    }

    /**
     * Local ids whose numbers do not match the remote state codes; sendVoiceRecordState does the
     * translation.
     */
    static final int MsgVoiceRecordState_Start = 1;
    static final int MsgVoiceRecordState_Recording = 2;
    static final int MsgVoiceRecordState_Canceling = 3;
    static final int MsgVoiceRecordState_Canceled = 4;
    static final int MsgVoiceRecordState_Complete = 5;
    static final int MsgVoiceRecordState_AllThreadEnd = 6;
    static final int MsgVolumeChanged = 7;
    static final int MsgError = 8;
    static final int MsgGetResult_Asr = 9;
    static final int MsgGetDmStatus = 10;
    static final int MsgGetRecordData = 11;
    static final int MsgVoiceRecordState_WakeEnd = 12;
    static final int MsgVoiceRecordState_NoWakeEnd = 13;

    /**
     * Bundle keys shared by the send methods and MessageCallback; renaming one side alone loses
     * the data.
     */
    static final String MsgKeyBytes = "msg_key_bytes";
    static final String MsgKeyText = "msg_key_text";
    static final String MsgKeyIsEnd = "msg_key_is_end";

    public final void sendError(int error) {
        Message msg = handler.obtainMessage(MsgError);
        msg.arg1 = error;
        handler.sendMessage(msg);
    }

    public final void sendVolumeChanged(int volume) {
        Message msg = handler.obtainMessage(MsgVolumeChanged);
        msg.arg1 = volume;
        handler.sendMessage(msg);
    }

    // Maps the remote record state codes to local message ids
    public final void sendVoiceRecordState(int state) {
        Message msg = null;
        // Remote 3 becomes Complete (local 5) and remote 4 becomes Canceling (local 3); remote 7,
        // and any code not listed, match no case.
        switch (state) {
            case 1:
                msg = handler.obtainMessage(MsgVoiceRecordState_Start);
                break;
            case 2:
                msg = handler.obtainMessage(MsgVoiceRecordState_Recording);
                break;
            case 3:
                msg = handler.obtainMessage(MsgVoiceRecordState_Complete);
                break;
            case 4:
                msg = handler.obtainMessage(MsgVoiceRecordState_Canceling);
                break;
            case 5:
                msg = handler.obtainMessage(MsgVoiceRecordState_Canceled);
                break;
            case 6:
                msg = handler.obtainMessage(MsgVoiceRecordState_AllThreadEnd);
                break;
            case 8:
                msg = handler.obtainMessage(MsgVoiceRecordState_WakeEnd);
                break;
            case 9:
                msg = handler.obtainMessage(MsgVoiceRecordState_NoWakeEnd);
                break;
            default:
                break;
        }

        // Unmapped codes leave msg null and are silently dropped; the obtained-message path is
        // never taken for them.
        if (msg != null) {
            handler.sendMessage(msg);
        }
    }

    public final void sendDmStatus(int status) {
        Message msg = null;
        msg = handler.obtainMessage(MsgGetDmStatus);
        msg.arg1 = status;

        handler.sendMessage(msg);
    }

    /**
     * The byte array and text do not fit in a Message's int fields, so they travel in a Bundle.
     */
    public final void sendResult(byte[] bytes, String text, boolean isEnd) {
        Message msg = null;
        msg = handler.obtainMessage(MsgGetResult_Asr);

        Bundle bundle = new Bundle();
        bundle.putByteArray(MsgKeyBytes, bytes);
        bundle.putString(MsgKeyText, text);
        bundle.putBoolean(MsgKeyIsEnd, isEnd);

        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * The offsets go in arg1/arg2, and only the array and the end flag use the Bundle.
     */
    public final void sendRecordData(byte[] data, int startIndex, int dataLen, boolean isEnd) {
        Message msg = handler.obtainMessage(MsgGetRecordData);
        Bundle bundle = new Bundle();
        bundle.putByteArray(MsgKeyBytes, data);
        bundle.putBoolean(MsgKeyIsEnd, isEnd);
        msg.setData(bundle);
        msg.arg1 = startIndex;
        msg.arg2 = dataLen;
        handler.sendMessage(msg);
    }

}
