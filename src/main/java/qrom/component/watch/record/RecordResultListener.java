package qrom.component.watch.record;

/**
 * Results of a voice recording made by the watch, delivered on the dispatcher's looper.
 */
public interface RecordResultListener {
    void onGetResult(byte[] asrBytes, String uri, boolean error);

    void onGetError(int error);

    void onGetVoiceRecordState(VoiceRecordState state);

    void onGetRecordData(byte[] data, int len, int seq, boolean end);

    void onGetDmStatus(int status);

    void onVolumeChanged(int volume);
}
