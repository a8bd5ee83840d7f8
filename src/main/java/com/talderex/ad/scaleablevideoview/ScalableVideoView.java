/*
 * Plays a single video in a TextureView through one MediaPlayer at a time and fits the picture to
 * the view. setVideoPath releases any earlier player, makes a new one and prepares it
 * asynchronously. The surface from the TextureView is handed to the player as soon as both exist,
 * whichever comes first. The player's callbacks go through wrappers that forward to the listeners
 * held in this view. The size callback also records the video size and recomputes the transform
 * matrix, which is redone when the view or texture is resized.
 */
package com.talderex.ad.scaleablevideoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A TextureView that plays one video with a MediaPlayer and scales the picture by its ScalableType. The
 * player is made by setVideoPath and prepared at once; the prepared listener starts it.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Told the new video size after the transform has already been updated for it.
     */
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height);
    }

    /**
     * The current player, or null before setVideoPath and after release; every control method
     * checks it for null.
     */
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private ScalableType mScalableType = ScalableType.FIT_CENTER;
    /**
     * Last size reported by the player; zero until then, which keeps scaleVideo from changing the
     * transform.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The view is its own texture listener, so it learns when the surface appears, resizes and
        // goes away.
        setSurfaceTextureListener(this);
    }

    /**
     * Takes effect at once when both sizes are known; otherwise on the next size callback.
     */
    public void setScalableType(ScalableType scalableType) {
        mScalableType = scalableType;
        scaleVideo();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    /**
     * A source that can't be opened is reported to the error listener (MEDIA_ERROR_IO), as VideoView does.
     */
    public void setVideoPath(String path) {
        // Any player in use is released first; the new one reports through the prepared listener
        // once ready.
        MediaPlayer player = newPlayer();
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            openFailed(player);
        }
    }

    public void setVideoPath(FileDescriptor fd) {
        MediaPlayer player = newPlayer();
        try {
            player.setDataSource(fd);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            openFailed(player);
        }
    }

    /**
     * The player passed is the one just made; it stays in mMediaPlayer until the next
     * setVideoPath, stopPlayback or detach.
     */
    private void openFailed(MediaPlayer player) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private MediaPlayer newPlayer() {
        release();
        final MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        if (mSurface != null) {
            player.setSurface(mSurface);
        }
        // The wrappers read the listener fields when the callback fires, so listeners set after
        // setVideoPath still take effect.
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false when no listener handles the error makes MediaPlayer go on to
                // call the completion listener.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                scaleVideo();
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(width, height);
                }
            }
        });
        return player;
    }

    public void setVolume(float volume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
    }

    /**
     * Stops the video and lets the player go.
     */
    public void stopPlayback() {
        // stop throws IllegalStateException in states where stopping isn't allowed, such as while
        // still preparing; that is ignored because the player is released right after.
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException ignore) {
                // not prepared yet
            }
        }
        release();
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void scaleVideo() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Without both sizes there is nothing to scale by, and the current transform is left as it
        // is.
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        // For a 1080×1920 view and a 1920×1080 video, scale is min(0.5625, 1.78) = 0.5625, so sx =
        // 1920×0.5625/1080 = 1 and sy = 1080×0.5625/1920 ≈ 0.316: full width, about 607 px tall,
        // centred.
        if (mScalableType == ScalableType.FIT_CENTER) {
            // The texture is stretched to the view first; undo that along the longer side.
            float scale = Math.min((float) viewWidth / mVideoWidth, (float) viewHeight / mVideoHeight);
            float sx = mVideoWidth * scale / viewWidth;
            float sy = mVideoHeight * scale / viewHeight;
            matrix.setScale(sx, sy, viewWidth / 2f, viewHeight / 2f);
        }
        // For FIT_XY the matrix stays identity, leaving the texture stretched to the whole view.
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scaleVideo();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach the player is gone; playing again needs a new setVideoPath.
        release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A player made before the surface existed gets it here.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        scaleVideo();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mMediaPlayer != null) {
            // The player lets go of the surface before the surface is released, so it never draws
            // into a released surface.
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
