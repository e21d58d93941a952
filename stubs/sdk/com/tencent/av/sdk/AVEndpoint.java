// Stand-in for the Tencent AV SDK's AVEndpoint (stubs/): a room member's video; no renderer here, so view
// requests just complete with 0 on the main looper.
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

public class AVEndpoint {
	public static class View {
		public int videoSrcType;
	}

	public abstract static class RequestViewCompleteCallback {
		protected abstract void OnComplete(AVEndpoint endpoint, int result);
	}

	public abstract static class CancelViewCompleteCallback {
		protected abstract void OnComplete(AVEndpoint endpoint, int result);
	}

	public void requestView(View view, final RequestViewCompleteCallback cb) {
		new Handler(Looper.getMainLooper()).post(() -> cb.OnComplete(this, 0));
	}

	public void cancelView(final CancelViewCompleteCallback cb) {
		new Handler(Looper.getMainLooper()).post(() -> cb.OnComplete(this, 0));
	}
}
