package com.renritix.monster.avsdk.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.renritix.monster.R;
import com.renritix.monster.avsdk.MemberInfo;
import com.renritix.monster.avsdk.MyApplication;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The app's hold on the AV SDK: context, room, camera and audio state. Results and changes reach the
 * AV screen as com.tencent.avsdk.ACTION_* broadcasts. Members known to the room are those with video.
 */
public class QavsdkControl {

	private static final String ACTION = "com.tencent.avsdk.";

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final AVContext mAVContext;
	private AVRoomMulti mRoom;
	private String mSelfIdentifier = "";
	private SurfaceView mSurfaceView;
	private boolean mIsEnableCamera, mIsFrontCamera = true, mIsInOnOffCamera, mIsInSwitchCamera;
	private int mOutputMode = 1;
	private final LinkedHashSet<String> mVideoIds = new LinkedHashSet<String>();
	private ArrayList<MemberInfo> mMemberList = new ArrayList<MemberInfo>();

	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			broadcast(new Intent(ACTION + "ACTION_SURFACE_CREATED"));
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};

	public QavsdkControl(Context context) {
		mContext = context.getApplicationContext();
		final AVAudioCtrl audioCtrl = new AVAudioCtrl() {
			// the SDK reports no mode change, so the control notes it and tells the screen
			@Override
			public void setAudioOutputMode(int mode) {
				super.setAudioOutputMode(mode);
				mOutputMode = mode;
				broadcast(new Intent(ACTION + "ACTION_OUTPUT_MODE_CHANGE"));
			}
		};
		mAVContext = new AVContext() {
			@Override
			public AVAudioCtrl getAudioCtrl() {
				return audioCtrl;
			}
		};
	}

	private void broadcast(Intent intent) {
		mContext.sendBroadcast(intent);
	}

	public AVContext getAVContext() {
		return mAVContext;
	}

	/** Enters the room, if not in one, and watches the screen's video surface. */
	public void onCreate(MyApplication app, View contentView) {
		if (mRoom == null) {
			mRoom = new AVRoomMulti();
		}
		mSurfaceView = (SurfaceView) contentView.findViewById(R.id.av_video_surfaceView);
		mSurfaceView.getHolder().addCallback(mSurfaceCallback);
	}

	// Nothing renders video in this build, so there is nothing to pause, resume or rotate.
	public void onResume() {
	}

	public void onPause() {
	}

	public void setRotation(int degrees) {
	}

	public void onDestroy() {
		if (mSurfaceView != null) {
			mSurfaceView.getHolder().removeCallback(mSurfaceCallback);
			mSurfaceView = null;
		}
	}

	public AVRoomMulti getRoom() {
		return mRoom;
	}

	public void closeRoom() {
		mRoom = null;
		mIsEnableCamera = false;
		mVideoIds.clear();
		mMemberList = new ArrayList<MemberInfo>();
	}

	public String getSelfIdentifier() {
		return mSelfIdentifier;
	}

	public void setSelfId(String id) {
		mSelfIdentifier = id;
	}

	public boolean getIsEnableCamera() {
		return mIsEnableCamera;
	}

	public boolean getIsFrontCamera() {
		return mIsFrontCamera;
	}

	public boolean getIsInOnOffCamera() {
		return mIsInOnOffCamera;
	}

	public boolean getIsInSwitchCamera() {
		return mIsInSwitchCamera;
	}

	/** Starts turning the camera on or off; 0 = accepted, the result comes as ACTION_ENABLE_CAMERA_COMPLETE. */
	public int toggleEnableCamera() {
		mIsInOnOffCamera = true;
		mHandler.post(new Runnable() {
			public void run() {
				mIsInOnOffCamera = false;
				mIsEnableCamera = !mIsEnableCamera;
				broadcast(new Intent(ACTION + "ACTION_ENABLE_CAMERA_COMPLETE").putExtra("av_error_result", 0)
						.putExtra("isEnable", mIsEnableCamera));
			}
		});
		return 0;
	}

	/** Starts switching front/back; 0 = accepted, the result comes as ACTION_SWITCH_CAMERA_COMPLETE. */
	public int toggleSwitchCamera() {
		mIsInSwitchCamera = true;
		mHandler.post(new Runnable() {
			public void run() {
				mIsInSwitchCamera = false;
				mIsFrontCamera = !mIsFrontCamera;
				broadcast(new Intent(ACTION + "ACTION_SWITCH_CAMERA_COMPLETE").putExtra("av_error_result", 0)
						.putExtra("isFront", mIsFrontCamera));
			}
		});
		return 0;
	}

	/** True in headset mode (output mode 0); the button then offers the speaker. */
	public boolean getHandfreeChecked() {
		return mOutputMode == 0;
	}

	public void setLocalHasVideo(boolean hasVideo, String identifier) {
		setHasVideo(identifier, hasVideo);
	}

	public void setRemoteHasVideo(boolean hasVideo, String identifier) {
		setHasVideo(identifier, hasVideo);
	}

	public void setRemoteHasVideo(String identifier, int videoSrcType, boolean hasVideo) {
		setHasVideo(identifier, hasVideo);
	}

	private void setHasVideo(String identifier, boolean hasVideo) {
		if (identifier == null || "".equals(identifier)) {
			return;
		}
		if (hasVideo ? mVideoIds.add(identifier) : mVideoIds.remove(identifier)) {
			Intent intent = new Intent(ACTION + "ACTION_MEMBER_CHANGE");
			broadcast(hasVideo ? intent : intent.putExtra("identifier_OUT", identifier));
		}
	}

	/** Takes the room's current members into the list getMemberList gives. */
	public void onMemberChange() {
		mMemberList = new ArrayList<MemberInfo>();
		for (String id : mVideoIds) {
			mMemberList.add(new MemberInfo(id));
		}
	}

	public ArrayList<MemberInfo> getMemberList() {
		return mMemberList;
	}
}
