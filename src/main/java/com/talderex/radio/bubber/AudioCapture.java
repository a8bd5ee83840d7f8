package com.talderex.radio.bubber;

import android.media.audiofx.Visualizer;

/**
 * Captures the waveform of the audio output (session 0, the output mix) for the cover's
 * visualizer line.
 */
public class AudioCapture {

    private final Visualizer mVisualizer;
    private final byte[] mWaveform;

    public AudioCapture() {
        mVisualizer = new Visualizer(0);
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mWaveform = new byte[mVisualizer.getCaptureSize()];
    }

    public void start() {
        mVisualizer.setEnabled(true);
    }

    public void stop() {
        mVisualizer.setEnabled(false);
    }

    public void release() {
        mVisualizer.release();
    }

    /**
     * The latest waveform, each sample as a signed offset from the centre line scaled by
     * num / den (samples are unsigned 8-bit, 128 being silence).
     */
    public int[] getFormattedData(int num, int den) {
        int[] data = new int[mWaveform.length];
        if (mVisualizer.getEnabled() && mVisualizer.getWaveForm(mWaveform) == Visualizer.SUCCESS) {
            for (int i = 0; i < mWaveform.length; i++) {
                data[i] = ((mWaveform[i] & 0xff) - 128) * num / den;
            }
        }
        return data;
    }
}
