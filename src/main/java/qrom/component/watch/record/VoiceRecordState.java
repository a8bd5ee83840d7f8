package qrom.component.watch.record;

/**
 * States of a voice recording (RecordResultDispatcher maps the watch's state codes onto them).
 */
public enum VoiceRecordState {
    Start,
    Recording,
    Canceling,
    Canceled,
    Complete,
    AllThreadEnd,
    WakeUp,
    NoWakeUp
}
