/*
 * Implements every RecordResultListener callback as an empty method, so a subclass overrides only
 * the events it handles.
 */
package qrom.component.watch.record;

public class RecordResultDefault implements RecordResultListener {

    @Override
    public void onGetResult(byte[] asrBytes, String uri, boolean error) {
    }

    @Override
    public void onGetError(int error) {
    }

    @Override
    public void onGetVoiceRecordState(VoiceRecordState state) {
    }

    @Override
    public void onGetRecordData(byte[] data, int len, int seq, boolean end) {
    }

    @Override
    public void onGetDmStatus(int status) {
    }

    @Override
    public void onVolumeChanged(int volume) {
    }
}
