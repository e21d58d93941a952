// Stand-in for the Tencent AV SDK's AVContext (stubs/): the AV engine context, giving its audio control.
package com.tencent.av.sdk;

public class AVContext {
	private final AVAudioCtrl audioCtrl = new AVAudioCtrl();

	public AVAudioCtrl getAudioCtrl() {
		return audioCtrl;
	}
}
