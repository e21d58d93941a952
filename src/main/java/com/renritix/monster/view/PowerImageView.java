/*
 * Plays a GIF as a Movie. The constructor reads auto_play and decodes the android:src resource.
 * onMeasure sizes the view to the movie. onDraw starts the clock on the first frame it draws,
 * redraws every frame until the movie's duration has passed, then stops and posts the end
 * callback. setVisibility rewinds playback when the view goes from hidden to visible, so each
 * showing plays it again.
 */
package com.renritix.monster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renritix.monster.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageView that plays the GIF given as its android:src once (when auto_play is set) each time
 * it is shown, then tells its OnGifEndChangeListener. Without a decodable GIF it draws src as a
 * still and counts as ended at once.
 */
public class PowerImageView extends ImageView {

	public interface OnGifEndChangeListener {
		void onChangeListener();
	}

	private Movie mMovie;
	private final boolean mAutoPlay;
	private boolean mPlaying;
	private long mMovieStart;
	private OnGifEndChangeListener mListener;

	/**
	 * Posted from onDraw rather than called there, so the listener runs after the draw pass ends.
	 */
	private final Runnable mEnd = new Runnable() {
		public void run() {
			if (mListener != null)
				mListener.onChangeListener();
		}
	};

	public PowerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PowerImageView);
		mAutoPlay = a.getBoolean(R.styleable.PowerImageView_auto_play, false);
		a.recycle();
		// Reads the raw resource ID given for android:src; it is 0 when the attribute is absent or
		// is not a resource reference.
		int src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		if (src != 0) {
			InputStream is = getResources().openRawResource(src);
			// decodeStream returns null when the data cannot be decoded as a movie; the view then
			// behaves as a plain ImageView.
			mMovie = Movie.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mMovie != null)
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		mPlaying = mAutoPlay;
	}

	public void setOnGifEndChangeListener(OnGifEndChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void setVisibility(int visibility) {
		// Only a change from hidden to visible rewinds; setting VISIBLE again while already
		// visible does not restart playback.
		if (visibility == VISIBLE && getVisibility() != VISIBLE) {
			// 0 means not yet started; the next onDraw records the current time as the start.
			mMovieStart = 0;
			mPlaying = mAutoPlay;
		}
		super.setVisibility(visibility);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// resolveSize keeps the movie's size within the spec: an EXACTLY spec gives the spec size,
		// and an AT_MOST spec caps the movie size.
		setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
				resolveSize(mMovie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int time = 0;
		if (mPlaying) {
			long now = SystemClock.uptimeMillis();
			if (mMovieStart == 0)
				mMovieStart = now;
			// With no movie the duration is 0, so the first drawn frame ends playback and fires
			// the listener at once.
			int duration = mMovie == null ? 0 : mMovie.duration();
			time = (int) (now - mMovieStart);
			// Example: with a duration of 1200 ms, a frame drawn 1250 ms after start is clamped to
			// 1200, stops playback and posts mEnd once.
			if (time >= duration) {
				time = duration;
				mPlaying = false;
				post(mEnd);
			} else {
				// Schedules the next frame while the movie is still running.
				invalidate();
			}
		}
		if (mMovie == null) {
			super.onDraw(canvas);
			return;
		}
		mMovie.setTime(time);
		canvas.save();
		// Stretches the movie to the view's size and ignores scaleType: a 100x50 movie in a
		// 200x200 view is scaled 2 across and 4 down.
		canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
	}
}
