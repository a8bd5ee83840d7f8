package dordara.wave.visualizer;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws what VisualizerView captures: the waveform and the FFT of the audio, within bounds.
 */
public interface Renderer {
    void renderWaveform(Canvas canvas, byte[] waveform, Rect bounds);

    void renderFft(Canvas canvas, byte[] fft, Rect bounds);
}
