/*
 * Plays audio files through one MediaPlayer as a toggle: playAudio starts a file when the static
 * isPlaying flag is clear, and stops and releases the player when it is set. stopAudio releases
 * the player and nulls it. pauseAudio and resumeAudio act only when a player exists and is in the
 * matching state.
 */
package com.renritix.monster.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

public class AudioPlayer
{
	private final String	TAG = AudioPlayer.class.getSimpleName();

	private Context			mContext = null;
	private MediaPlayer		mMediaPlayer;
	
	/**
	 * Static, so one flag is shared by every AudioPlayer instance.
	 */
	private static boolean isPlaying = false;

	public AudioPlayer(Context context)
	{
		mContext = context;
		mMediaPlayer = new MediaPlayer();
	}
	
	public boolean playAudio(String path){
		boolean ret = false;
		try
		{
			if(!isPlaying){
				isPlaying = true;
				// stopAudio released the player; a finished track leaves it completed until reset.
				if (mMediaPlayer == null)
					mMediaPlayer = new MediaPlayer();
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(path);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				// The listener is attached after start; it clears the flag when the track ends, so
				// the next playAudio call starts playback instead of stopping it.
				mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						if (isPlaying) {
							isPlaying = false;
						}
					}
				});
			}else{
				// Clearing the flag first means the following call plays again, even if stopping
				// fails.
				isPlaying = false;
				stopAudio();
			}
			
			ret = true;
		}
		catch(Exception e)
		{
			LogUtil.e(TAG, "audio play failed:", e);
		}
		return ret;
	}

	public boolean stopAudio()
	{
		boolean ret = false;
		if (mMediaPlayer != null) {
			try{
				mMediaPlayer.stop();
				ret = true;
			}catch(Exception e){
				LogUtil.e(TAG, "audio stop failed:", e);
			}
			
			// Release runs even when stop threw; afterwards the pause and resume calls return
			// false until playAudio creates a new player.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		return ret;
	}
	
	public boolean resumeAudio()
	{
		boolean ret = false;
		if(mMediaPlayer != null && !mMediaPlayer.isPlaying()){
			try
			{
				mMediaPlayer.start();
				
				ret = true;
			}
			catch(Exception e)
			{
				LogUtil.e(TAG, "audio resume failed:", e);
			}
		}
		return ret;
	}
	
	public boolean pauseAudio()
	{
		boolean ret = false;
		if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
			try{
				mMediaPlayer.pause();
				ret = true;
			}catch(Exception e){
				LogUtil.e(TAG, "audio pause failed:", e);
			}
		}
		return ret;
	}
}
