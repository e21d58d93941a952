// Stand-in for the KSY player SDK's KSYMediaPlayer (stubs/): no decoder or renderer. It keeps the URL and plays on
// a clock: an rtmp:// stream is live (duration 0, never completes), any other URL is a replay of REPLAY_DURATION_MS
// that reports completion at its end. prepareAsync reports onPrepared, seekTo onSeekComplete, on the main looper.
package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

public class KSYMediaPlayer implements IMediaPlayer {
	public static final long REPLAY_DURATION_MS = 60000;
	private static final int WIDTH = 360, HEIGHT = 640;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable complete = this::onEnd;
	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnSeekCompleteListener onSeekComplete;
	private String url;
	private boolean prepared, playing;
	private long position, startedAt;

	public static class Builder {
		public Builder(Context context) {
		}

		public KSYMediaPlayer build() {
			return new KSYMediaPlayer();
		}
	}

	public void setDataSource(String url) throws IOException {
		this.url = url;
	}

	public void prepareAsync() {
		handler.post(() -> {
			prepared = true;
			if (onPrepared != null) {
				onPrepared.onPrepared(this);
			}
		});
	}

	public void start() {
		if (prepared && !playing) {
			playing = true;
			startedAt = SystemClock.uptimeMillis();
			schedule();
		}
	}

	public void pause() {
		position = getCurrentPosition();
		playing = false;
		handler.removeCallbacks(complete);
	}

	public void seekTo(long ms) {
		position = Math.max(0, getDuration() > 0 ? Math.min(ms, getDuration()) : ms);
		startedAt = SystemClock.uptimeMillis();
		schedule();
		handler.post(() -> {
			if (onSeekComplete != null) {
				onSeekComplete.onSeekComplete(this);
			}
		});
	}

	public long getCurrentPosition() {
		if (!playing) {
			return position;
		}
		long now = position + SystemClock.uptimeMillis() - startedAt;
		return getDuration() > 0 ? Math.min(now, getDuration()) : now;
	}

	public long getDuration() {
		return url == null || url.startsWith("rtmp://") ? 0 : REPLAY_DURATION_MS;
	}

	public void release() {
		playing = prepared = false;
		handler.removeCallbacksAndMessages(null);
	}

	private void schedule() {
		handler.removeCallbacks(complete);
		if (playing && getDuration() > 0) {
			handler.postDelayed(complete, getDuration() - position);
		}
	}

	private void onEnd() {
		position = getDuration();
		playing = false;
		if (onCompletion != null) {
			onCompletion.onCompletion(this);
		}
	}

	@Override
	public int getVideoWidth() {
		return prepared ? WIDTH : 0;
	}

	@Override
	public int getVideoHeight() {
		return prepared ? HEIGHT : 0;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		onSeekComplete = l;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
	}

	public void setOnInfoListener(OnInfoListener l) {
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
	}

	/**
	 * The listener is dropped, so this stub never reports an error, whereas the SDK's player calls
	 * it when playback fails.
	 */
	public void setOnErrorListener(OnErrorListener l) {
	}

	public void setDisplay(SurfaceHolder holder) {
	}

	public void setSurface(Surface surface) {
	}

	public void setScreenOnWhilePlaying(boolean on) {
	}

	public void setBufferTimeMax(float seconds) {
	}

	public void setTimeout(int seconds) {
	}
}
