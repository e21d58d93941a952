// Stand-in for the KSY streamer SDK's KSYStreamer (stubs/): the camera and RTMP push are not rebuilt. startStream
// succeeds when a push URL is set and reports status 0 (stream opened) on the main looper; stopStream reports
// nothing (LiveActivity handles no stop code).
package com.ralviria.recordlib.service.core;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class KSYStreamer {
	public interface OnStatusListener {
		void onStatus(int what, int arg1, int arg2, String msg);
	}

	private OnStatusListener listener;
	private String url;

	public KSYStreamer(Context context) {
	}

	public void setDisplayPreview(GLSurfaceView view) {
	}

	public void setOnStatusListener(OnStatusListener listener) {
		this.listener = listener;
	}

	public void enableDebugLog(boolean enable) {
	}

	public void setConfig(KSYStreamerConfig config) {
		url = config.getUrl();
	}

	public void updateUrl(String url) {
		this.url = url;
	}

	public boolean startStream() {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		final OnStatusListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(() -> l.onStatus(0, 0, 0, "open stream ok"));
		}
		return true;
	}

	public void stopStream() {
	}

	public void switchCamera() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
