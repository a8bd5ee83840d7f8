/*
 * Shows an audio visualization for an Android audio session. connect creates a platform Visualizer
 * and starts a Choreographer frame loop that copies FFT data into a shared buffer and invalidates
 * the view. onDraw then has the Renderer draw that data into an offscreen bitmap sized to the
 * view. disconnect releases the Visualizer, and a detach remembers the session so the next attach
 * reconnects it.
 */
package dordara.wave.visualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.Choreographer;
import android.view.View;

import androidx.annotation.Nullable;

import com.tencent.blackkey.component.logger.L;

public class VisualizerView extends View {
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private final Rect bounds = new Rect();
    /**
     * Nanoseconds between captures; the default 1e9 / 30 is about 33,333,333 ns.
     */
    private double frameIntervalNs = 1000000000.0 / 30.0;

    private boolean paused = false;

    /**
     * Time of the last render exception, in milliseconds; the initial 0 is far enough in the past
     * that rendering is not skipped.
     */
    private long lastFailureTime = 0;
    /**
     * Status from the previous getFft call, compared so that only changes in status are logged.
     */
    private int fftStatus = Visualizer.SUCCESS;
    /**
     * Set by disconnect and cleared by connect; while true onDraw only clears the canvas.
     */
    private boolean released = false;

    private Renderer renderer;

    private int progress;
    private int secondaryProgress;
    private int max;

    private byte[] waveform;
    private byte[] fft;

    private Visualizer visualizer;

    private Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        private long lastFrameTime = 0L;

        @Override
        public void doFrame(long frameTimeNanos) {
            if (paused) {
                return;
            }

            // Milliseconds still left before a full interval has passed since the last capture; a
            // positive value means too early. Example: at 30 fps with 10 ms elapsed, round(33.33 -
            // 10) = 23, so the frame is dropped.
            long dropFrameThreshold = Math.round((frameIntervalNs - (frameTimeNanos - lastFrameTime)) / 1000000f);

            // Invalidates once and does not repost, so the loop stops until connect posts the
            // callback again.
            if (visualizer == null || !visualizer.getEnabled()) {
                invalidate();
                return;
            }

            // lastFrameTime of 0 means no capture yet, so the first frame is never dropped.
            if (lastFrameTime != 0 && dropFrameThreshold > 0) {
                // drop
                invalidate();
                Choreographer.getInstance().postFrameCallback(this);
                return;
            }

            // The buffer is created lazily at the capture size; setFft can replace it.
            if (fft == null) {
                fft = new byte[visualizer.getCaptureSize()];
            }

            int fftStatus = visualizer.getFft(fft);

            if (fftStatus != Visualizer.SUCCESS) {
                if (fftStatus != VisualizerView.this.fftStatus) {
                    // error
                    L.w("VisualizerView", "failed to get fft: " + fftStatus);
                }
            }

            VisualizerView.this.fftStatus = fftStatus;

            invalidate();

            // Only captured frames update this, so dropped frames are measured from the last real
            // capture.
            lastFrameTime = frameTimeNanos;
            Choreographer.getInstance().postFrameCallback(this);
        }
    };

    /**
     * Session of the live Visualizer; null after disconnect or before any successful connect.
     */
    private Integer audioSessionId = null;

    /**
     * Session to reconnect when the view is attached again after a detach.
     */
    private Integer detachedSessionId = null;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getFps() {
        // Inverse of setFps: 1e9 / 33,333,333.3 gives 30.
        return (float)(1000000000 / frameIntervalNs);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Nullable
    public Renderer getRenderer() {
        return renderer;
    }

    public int getSecondaryProgress() {
        return secondaryProgress;
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (detachedSessionId != null) {
            // Cleared before connect so the saved session is reconnected only once.
            int id = detachedSessionId;
            detachedSessionId = null;
            connect(id);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Read before disconnect because disconnect nulls both audioSessionId and
        // detachedSessionId.
        Integer id = audioSessionId;
        disconnect();
        detachedSessionId = id;
        // Stops the frame loop; the bitmap is rebuilt by onDraw when drawing resumes.
        Choreographer.getInstance().removeFrameCallback(frameCallback);

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (released) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }

        // A recycled bitmap cannot be drawn into, so the frame is skipped.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }

        bounds.set(0, 0, getWidth(), getHeight());

        // Rebuilt whenever the view size changes, so the renderer always gets a bitmap matching
        // bounds.
        if (bitmap == null || bitmap.getWidth() != bounds.width() || bitmap.getHeight() != bounds.height()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_4444);
            bitmapCanvas = new Canvas(bitmap);
        }

        // Cleared every draw so the renderer starts from a transparent bitmap.
        bitmap.eraseColor(0);

        // skip rendering for a while after a failure
        if (System.currentTimeMillis() - lastFailureTime <= 10 * 1000) {
            return;
        }

        // The bitmap reaches the screen only if both render calls succeed; an exception blanks the
        // view for the next 10 seconds.
        try {
            if (waveform != null && renderer != null) {
                renderer.renderWaveform(bitmapCanvas, waveform, bounds);
            }

            if (fft != null && renderer != null) {
                renderer.renderFft(bitmapCanvas, fft, bounds);
            }

            canvas.drawBitmap(bitmap, 0, 0, null);
            lastFailureTime = 0;
        } catch (Exception e) {
            lastFailureTime = System.currentTimeMillis();
            L.warn("VisualizerView", e, "failed to render fft");
        }
    }

    public void setAudioSessionId(@Nullable Integer audioSessionId) {
        // The same session is a no-op; null only disconnects.
        if (audioSessionId != null) {

            if (audioSessionId.equals(this.audioSessionId)) {
                return;
            }

            disconnect();
            connect(audioSessionId);
        } else {
            disconnect();
        }
    }

    public void setFft(byte[] fft) {
        this.fft = fft;
        invalidate();
    }

    public void setFps(float fps) {
        // Example: 60 fps gives about 16,666,667 ns; the frame callback reads it on its next run.
        frameIntervalNs = 1000000000.0 / fps;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
    }

    public void connect(int audioSessionId) {

        try {
            // Already connected to this session, so the existing Visualizer and frame loop are
            // kept.
            if (this.audioSessionId != null && this.audioSessionId == audioSessionId) {
                return;
            }

            visualizer = new Visualizer(audioSessionId);
            if (!visualizer.getEnabled()) {
                // The capture size is set to the upper bound of the supported range, and only
                // while capture is disabled.
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                visualizer.setEnabled(true);
            }

            released = false;

            // Removing before posting keeps the callback from being queued twice.
            Choreographer.getInstance().removeFrameCallback(frameCallback);
            Choreographer.getInstance().postFrameCallback(frameCallback);

            // Assigned only after setup succeeds, so a failed connect leaves the previous value.
            this.audioSessionId = audioSessionId;
        } catch (RuntimeException e) {
            L.warn("VisualizerView", e, "[connect] failed to create visualizer");
            Choreographer.getInstance().removeFrameCallback(frameCallback);
        }
    }

    public void disconnect() {
        // An explicit disconnect cancels any pending reconnect; onDetachedFromWindow restores it
        // afterwards.
        detachedSessionId = null;
        if (visualizer == null) {
            return;
        }

        released = true;
        audioSessionId = null;

        try {
            visualizer.setEnabled(false);
            visualizer.release();
        } catch (IllegalStateException e) {
            L.warn("VisualizerView", e, "[connect] failed to release visualizer");
        }

        // With no Visualizer, the next frame callback stops reposting itself.
        visualizer = null;
    }

}
