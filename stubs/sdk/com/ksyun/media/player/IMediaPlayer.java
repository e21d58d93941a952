// Stand-in for the KSY player SDK's IMediaPlayer (stubs/): the player as its listeners see it.
package com.ksyun.media.player;

/**
 * Unlike the KSY player interface, this one has no playback methods such as start.
 */
public interface IMediaPlayer {
	int getVideoWidth();

	int getVideoHeight();

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
	}

	interface OnSeekCompleteListener {
		void onSeekComplete(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}
}
