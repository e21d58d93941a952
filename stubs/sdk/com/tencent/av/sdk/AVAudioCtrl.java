// Stand-in for the Tencent AV SDK's AVAudioCtrl (stubs/): audio device control; no audio engine here.
package com.tencent.av.sdk;

public class AVAudioCtrl {
	public void enableMic(boolean enable) {
	}

	public void startTRAEService() {
	}

	public void stopTRAEService() {
	}

	public void setAudioOutputMode(int mode) {
	}
}
