/*
 * Runs one live video room screen in two roles, chosen by the "identifier" extra: empty means this
 * device hosts and sends its camera, and non-empty means it watches that peer's video. onCreate
 * builds the room state from intent extras, inflates the pager pages, registers an AV SDK
 * broadcast receiver and a chat listener, and joins the group named by room_streamID. Chat text,
 * likes (face index 1) and join notices (face index 2) travel as group messages; getMessage
 * rebuilds the chat list and raises the counters from them. MyHandler is the UI-thread hub that
 * tasks and callbacks post to; on the host, after the first face message, it repeats a like/view
 * count upload every six seconds. onBack either leaves the group or stops the live and closes the
 * room, then finishes.
 */
package com.renritix.monster.avsdk.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mydemo.utils.ChatEntity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.demo.AccessTokenKeeper;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;
import com.tencent.TIMFaceElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.utils.PhoneStatusTools;
import com.renritix.monster.R;
import com.renritix.monster.activity.CameraActivity;
import com.renritix.monster.activity.LiveDetailActivity;
import com.renritix.monster.adapter.AvMemberListLAdapter;
import com.renritix.monster.adapter.AvViewerListAdapter;
import com.renritix.monster.adapter.ChatMsgListAdapter;
import com.renritix.monster.avsdk.MemberInfo;
import com.renritix.monster.avsdk.MyApplication;
import com.renritix.monster.avsdk.MyCheckable;
import com.renritix.monster.avsdk.Util;
import com.renritix.monster.avsdk.control.QavsdkControl;
import com.renritix.monster.bean.Cover;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.Room;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.service.UploadFile;
import com.renritix.monster.util.ImageLoadUtils;
import com.renritix.monster.view.LikeImageView;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class AvActivity extends Activity implements OnClickListener{

	private static final String TAG = "AvActivity";

	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds the dialog for each id and
	 * onPrepareDialog fills in the error code for the failure ids.
	 */
	private static final int DIALOG_INIT = 0;
	private static final int DIALOG_AT_ON_CAMERA = 1;
	private static final int DIALOG_ON_CAMERA_FAILED = 2;
	private static final int DIALOG_AT_OFF_CAMERA = 3;
	private static final int DIALOG_OFF_CAMERA_FAILED = 4;
	private static final int DIALOG_AT_SWITCH_FRONT_CAMERA = 5;
	private static final int DIALOG_SWITCH_FRONT_CAMERA_FAILED = 6;
	private static final int DIALOG_AT_SWITCH_BACK_CAMERA = 7;
	private static final int DIALOG_SWITCH_BACK_CAMERA_FAILED = 8;
	private static final int DIALOG_JOIN_ROOM_ERROR = 8;

	/**
	 * Preferences file "BeastCam", opened in private mode (0); read for landed_AccountID,
	 * landed_token, landed_Nickname and landed_Avatar.
	 */
	public SharedPreferences cpPreferences;
	private Context ctx;
	/**
	 * Group conversation for room_streamID; getMessage, sendText and sendLikeMsg all go through
	 * it, and getMessage returns early while it is null.
	 */
	private TIMConversation conversation;
	/**
	 * Chat entries the chat list shows; each successful getMessage clears and refills it, and the
	 * hiddenGetMessage sweep removes entries older than five seconds.
	 */
	private List<ChatEntity> listChatEntity;

	SurfaceView localVideo;
	
	/**
	 * Room built from intent extras; FollowTask flips its follow flag, and onBack copies its
	 * fields into the LiveDetailActivity intent.
	 */
	Room roomObj;
	/**
	 * Members come from QavsdkControl on each member-change broadcast; GetUserListTask turns their
	 * identifiers into user records.
	 */
	ArrayList<MemberInfo> memberList;
	ArrayList<UserInfo> userList;

	HotRoomHttp rHttp;
	StopLiveTask stopLiveTask;
	GetUploadCoverTask getUploadCoverTask;
	JubaoTask jubaoTask;
	FollowTask followTask;
	GetUserListTask userTask;
	UploadLikeViewCountTask uploadLikeViewCountTask;
	
	/**
	 * Shared counters: getMessage raises likeCount for face index 1 and viewCount for index 2,
	 * notifyMemberList replaces viewCount with the member count, and the upload tasks send both
	 * values.
	 */
	public int likeCount;
	public int viewCount = 1;
	Cover  cover;
	private LikeImageView likeview;
	
	/**
	 * Message codes handled by MyHandler.handleMessage; each one names the UI or network step it
	 * triggers.
	 */
	public final int notifyGetMessage = 33;
	public final int hiddenGetMessage = 34;
	public final int notifyLikeCount = 35;	
	public final int notifyViewCount = 36;
	public final int notifyOpenCamera = 37;
	public final int notifyGetCover = 38;
	public final int notifyMemberAdapter = 39;
	public final int notifyMemberList = 40;
	public final int notifyJubao = 41;
	public final int notifyUpdateLikeViewCount = 42;
	public final int notifySeePeerVideo = 43;
	/**
	 * Static so it can be used without an activity instance; msg.arg1 carries the child position
	 * to remove from likeViewLayout.
	 */
	public static final int removeAddLikeview = 44;
	
	/**
	 * Raised before each like view is made, so the first LikeImageView gets index 2, the next 3,
	 * and so on.
	 */
	private int addLikeViewIndex = 1;
	/**
	 * One 200 by 500 pixel LayoutParams object shared by every like view added in likeAnimation.
	 */
	private RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(200, 500);
	
	/**
	 * Listens on TIMManager; new messages refresh the chat only while this activity is on top of
	 * the task.
	 */
	private TIMMessageListener msgListener = new TIMMessageListener() {
		@Override
		public boolean onNewMessages(List<TIMMessage> arg0) {
			Log.d(TAG, "new messge listnener:" + arg0.size());             
			if(isTopActivity()){
				// the whole batch is fetched, not only its latest message
				mLoadMsgNum = arg0.size();
				getMessage();
				// Reset so later getMessage calls fetch only the newest message; the count was
				// already passed when getMessage started its request, so resetting here does not
				// change that fetch.
				mLoadMsgNum = 1;
			}
			return false;
		}
	};

	private final int MAX_PAGE_NUM = 1; 
	/**
	 * Number of messages the next getMessage asks for; it stays 1 except while the listener
	 * fetches a whole batch.
	 */
	private int mLoadMsgNum = 1;
	private boolean mIsLoading = false;
	/**
	 * While this stays true, getMessage never clears mBMore; only when it is false does a fetch
	 * that returns fewer messages than requested set mBMore to false.
	 */
	private boolean mBNeverLoadMore=true;		
	private boolean mBMore=true;
	
	View viewLive;

	RelativeLayout likeViewLayout;
	TextView likeView_CountTxt,live_viewCountTxt,viewer_viewCountTxt,likeViewer_CountTxt;
	EditText chat_inputEdit;
	TextView btn_send_msg,hiddenViewerText;
	ListView chatMsgListView,viewerListView;
	ChatMsgListAdapter chatAdapter;
	AvMemberListLAdapter memberAdapter;
	ImageView hiddenViewerImg;
	String accountIds="";
	
	
	/**
	 * Shared AV control taken from MyApplication; it holds the AV context, room, camera state and
	 * member list used throughout.
	 */
	private QavsdkControl mQavsdkControl;
	/**
	 * Set in onPause and cleared in onResume; the enable-camera broadcast skips setting local
	 * video while it is true.
	 */
	private boolean mIsPaused = false;
	/**
	 * Last error codes from camera on/off and camera switch; onPrepareDialog appends them to the
	 * failure dialog text.
	 */
	private int mOnOffCameraErrorCode = 0;
	private int mJoinRoomErrorCode = 0;
	private int mSwitchCameraErrorCode = 0;
	/**
	 * Progress dialogs kept after onCreateDialog first builds them, so refreshCameraUI can show or
	 * hide them through Util.switchWaitingDialog.
	 */
	private ProgressDialog mDialogInit = null;
	private ProgressDialog mDialogAtOnCamera = null;
	private ProgressDialog mDialogAtOffCamera = null;
	private ProgressDialog mDialogAtSwitchFrontCamera = null;
	private ProgressDialog mDialogAtSwitchBackCamera = null;
	
	/**
	 * Peer being watched; empty or null marks this device as the host. The VIDEO_SHOW and
	 * VIDEO_CLOSE broadcasts overwrite it with the identifier they carry.
	 */
	private String mRecvIdentifier = "";
	private String mSelfIdentifier = "";
	
	/**
	 * Created only by registerOrientationListener; mRotationAngle keeps the last rotation bucket
	 * (0, 90, 180 or 270) set by the listener.
	 */
	OrientationEventListener mOrientationEventListener = null;
    int mRotationAngle = 0 ;
	
	/**
	 * Order matters here: the handler and room must exist before initViewPager and the cover
	 * message, and viewLive must be inflated before any lookup on it; a missing AV context sends
	 * the screen straight to onBack.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.d("AvActivity", "WL_DEBUG onCreate start");
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.av_activity);
		ctx=this;
		mHandler = new MyHandler();
		
		// Mode 0 is Context.MODE_PRIVATE.
		cpPreferences = getSharedPreferences("BeastCam", 0);
		
		roomObj = new Room();
	    if(cpPreferences.getString("landed_AccountID", "")!=null){
	    	// A missing or non-numeric identifier throws here; the exception is only printed and
	    	// the room's account ID stays unset, which FollowTask later sends.
	    	try {
	    		roomObj.setAccountID(Integer.parseInt(getIntent().getStringExtra("identifier")));
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }	    
		// The int extras default to 0, so a room opened without counts starts at zero likes and
		// views.
		roomObj.setTitle(getIntent().getStringExtra("roomTitle"));
		roomObj.setAvatar(getIntent().getStringExtra("room_avatar"));
		roomObj.setNickName(getIntent().getStringExtra("room_nickName"));	
		roomObj.setIsFollow(getIntent().getIntExtra("room_isFollow", 0));
		roomObj.setLikeCount(getIntent().getIntExtra("room_likeCount", 0));
		roomObj.setViewCount(getIntent().getIntExtra("room_viewCount", 0));
	

		mQavsdkControl = ((MyApplication) this.getApplication()).getQavsdkControl();
		mRecvIdentifier = this.getIntent().getExtras()
				.getString("identifier");
		mSelfIdentifier = this.getIntent().getExtras()
				.getString("selfIdentifier");
		
		Log.e("AvActivity", mRecvIdentifier+"="+mSelfIdentifier+"="+getIntent().getStringExtra("room_streamID"));
		
		ImageLoadUtils.initImageLoader(AvActivity.this);
		
		// A non-empty cover path starts the cover upload through the handler's notifyGetCover
		// branch.
		filepath=getIntent().getStringExtra("originalPath");
		
		if(filepath!=null&&!"".equals(filepath)){
			mHandler.sendEmptyMessage(notifyGetCover);
		}
		
		// Inflates viewLive, so it must run before every viewLive.findViewById below.
		initViewPager();
		
		this.viewLive.findViewById(R.id.qav_bottombar_handfree).setOnClickListener(this);
		this.viewLive.findViewById(R.id.qav_bottombar_mute).setOnClickListener(this);
		this.viewLive.findViewById(R.id.live_closeCameraimg).setOnClickListener(this);
		this.viewLive.findViewById(R.id.qav_bottombar_switchcamera).setOnClickListener(this);
		
		likeViewLayout=(RelativeLayout) viewLive.findViewById(R.id.likeViewLayout);
		likeView_CountTxt=(TextView) viewLive.findViewById(R.id.likeView_CountTxt);
		live_viewCountTxt=(TextView) viewLive.findViewById(R.id.live_viewCountTxt);
		// Likes start from the room's stored count, while views start at 1, counting this screen.
		likeCount=roomObj.getLikeCount();
		likeView_CountTxt.setText(likeCount+"");
		live_viewCountTxt.setText(viewCount+"");
		
		chatMsgListView = (ListView) viewLive.findViewById(R.id.chatMsgListView);
		chatAdapter = new ChatMsgListAdapter(this, listChatEntity);
		chatMsgListView.setAdapter(chatAdapter);
		
		getMessage();
		setMessageListener();
			
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.tencent.avsdk.ACTION_SURFACE_CREATED");
		intentFilter.addAction("com.tencent.avsdk.ACTION_VIDEO_SHOW");
		intentFilter.addAction("com.tencent.avsdk.ACTION_VIDEO_CLOSE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_SWITCH_CAMERA_COMPLETE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_MEMBER_CHANGE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_OUTPUT_MODE_CHANGE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_PEER_LEAVE");
		// Receives the AV SDK broadcasts listed above; onDestroy unregisters it.
		this.registerReceiver(mBroadcastReceiver, intentFilter);

		if (mQavsdkControl.getAVContext() != null) {
			// A viewer joins with its microphone off; the host's microphone is left as the SDK set
			// it.
			if ((mRecvIdentifier != null) && !"".equals(mRecvIdentifier)) {
				if (mQavsdkControl.getAVContext().getAudioCtrl() != null) {
					mQavsdkControl.getAVContext().getAudioCtrl().enableMic(false);
				}
			}

			mQavsdkControl.onCreate((MyApplication) this.getApplication(), findViewById(android.R.id.content));

				viewLive.findViewById(R.id.qav_bottombar_camera).setVisibility(
						View.VISIBLE);

			updateHandfreeButton();
		} else {
			onBack();
		}
		
		// A viewer gets the report button; the host instead gets the double-tap area that switches
		// cameras.
		TextView live_jubaoTxt=(TextView) viewLive.findViewById(R.id.live_jubaoTxt);
		if(mRecvIdentifier!=null&&!"".equals(mRecvIdentifier)){
			TextView double_tapTxt=(TextView) viewLive.findViewById(R.id.double_tapTxt);
			double_tapTxt.setVisibility(View.INVISIBLE);
			live_jubaoTxt.setVisibility(View.VISIBLE);
			live_jubaoTxt.setOnClickListener(jubaoClick);
			
		}else{
			// double tap on the preview switches between front and back camera
			OnTouchListener imageViewTouchListener= new View.OnTouchListener() {
				// Times of the last two touch-downs: a down moves the previous one into firClick,
				// so two downs 600 ms apart (for example at 5000 and 5600 ms) give 600 < 1000 and
				// switch the camera, and a third quick tap switches again.
				long firClick,secClick;
				public boolean onTouch(View v, MotionEvent event) {
					if((mRecvIdentifier==null||"".equals(mRecvIdentifier))&&event.getAction() == MotionEvent.ACTION_DOWN){ 
						firClick=secClick;                                                                                        
						secClick=System.currentTimeMillis();
						if(secClick-firClick<1000){

							// Read before the toggle so that, if switching fails while on the
							// front camera, the back-camera failure dialog is shown.
							boolean isFront = mQavsdkControl.getIsFrontCamera();
							Log.e("double---------", "getIsFrontCamera="+isFront);
							mSwitchCameraErrorCode = mQavsdkControl.toggleSwitchCamera();
							AvActivity.this.refreshCameraUI();
							if (mSwitchCameraErrorCode != 0)
							{	
								AvActivity.this.showDialog((isFront) ? DIALOG_SWITCH_BACK_CAMERA_FAILED : DIALOG_SWITCH_FRONT_CAMERA_FAILED);
							}
						}
					}
					// Returning false leaves the touch unconsumed, so other handlers still see it.
					return false;
				}
			};
			ImageView double_tapimg=(ImageView) viewLive.findViewById(R.id.double_tapimg);
			double_tapimg.setOnTouchListener(imageViewTouchListener);
			
			live_jubaoTxt.setVisibility(View.INVISIBLE);
			
		}
		
		chat_inputEdit=(EditText) viewLive.findViewById(R.id.chat_inputEdit);
		btn_send_msg=(TextView) viewLive.findViewById(R.id.btn_send_msg);
		btn_send_msg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String  msg=chat_inputEdit.getText().toString();
				// sendText ignores an empty string, so tapping send with no text only clears the
				// field.
				sendText(msg);
				chat_inputEdit.setText("");
			}
		});
		listChatEntity = new ArrayList<ChatEntity>();
		
		// The group id and the stream id are the same value, room_streamID.
		conversation = TIMManager.getInstance().getConversation(
				TIMConversationType.Group, getIntent().getStringExtra("room_streamID"));
		// Only a viewer sets up Weibo sharing; the host instead turns its camera on after one
		// second through notifyOpenCamera.
		if(mRecvIdentifier!=null&&!"".equals(mRecvIdentifier)){
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
			mWeiboShareAPI.registerApp(); 
		}else{
			mHandler.sendEmptyMessageDelayed(notifyOpenCamera, 1000);
		}
		
		// Joins the chat group as mSelfIdentifier; on success a viewer sends a face with index 2,
		// which every receiving getMessage counts as one more viewer.
		TIMGroupManager.getInstance().applyJoinGroup(
				getIntent().getStringExtra("room_streamID"), mSelfIdentifier, new TIMCallBack() {

			@Override
			public void onError(int code, String desc) {
				Log.e("AvActivity", "applyJoinGroup group error:" + code
						+ ":" + desc);
			}

			@Override
			public void onSuccess() {
				Log.e("AvActivity", "applyJoinGroup group onSuccess:");
				if(mRecvIdentifier!=null&&!"".equals(mRecvIdentifier)){
					sendLikeMsg(2);
				}
			}

		});

	}
	
	/**
	 * Builds the pager pages: a viewer gets the viewer page at position 0 and the live page at 1
	 * and starts on 1, while the host gets only the live page. The viewer page is inflated and
	 * filled in both roles.
	 */
	private void initViewPager(){
		ViewPager viewPager=(ViewPager) this.findViewById(R.id.avViewPager);
		viewLive = LayoutInflater.from(AvActivity.this).inflate(R.layout.av_live_list, null);
		
		View viewViewer=LayoutInflater.from(AvActivity.this).inflate(R.layout.av_viewer_list, null);
		ArrayList<View> views=new ArrayList<View>();
		
		if(mRecvIdentifier!=null&&!"".equals(mRecvIdentifier))
			views.add(viewViewer);
		views.add(viewLive);
		
		AvViewerListAdapter adapter=new AvViewerListAdapter();
		adapter.setViews(views);
		viewPager.setAdapter(adapter);	
		if(mRecvIdentifier!=null&&!"".equals(mRecvIdentifier))
			viewPager.setCurrentItem(1);
		
		TextView roomNameTxt=(TextView) viewViewer.findViewById(R.id.roomNameTxt);
		roomNameTxt.setText(roomObj.getTitle());		
		ImageView userViewer_avatarimg=(ImageView) viewViewer.findViewById(R.id.userViewer_avatarimg);
		if(roomObj.getAvatar()!=null&&!"".equals(roomObj.getAvatar()))
			ImageLoadUtils.downImage(roomObj.getAvatar(), userViewer_avatarimg);
		else
			userViewer_avatarimg.setImageResource(R.drawable.home_avatar_icon);
		TextView userViewerNameTxt=(TextView) viewViewer.findViewById(R.id.userViewerNameTxt);
		userViewerNameTxt.setText(roomObj.getNickName());
		
		viewer_viewCountTxt=(TextView) viewViewer.findViewById(R.id.viewer_viewCountTxt);
		viewer_viewCountTxt.setText(roomObj.getViewCount()+"");
		likeViewer_CountTxt=(TextView) viewViewer.findViewById(R.id.likeViewer_CountTxt);
		likeViewer_CountTxt.setText(roomObj.getLikeCount()+"");
		
		final ImageView tofollowViewer_AddImg=(ImageView) viewViewer.findViewById(R.id.tofollowViewer_AddImg);
		// Follow flag 0 shows the follow icon; any other value shows the followed icon.
		if(roomObj.getIsFollow()==0)
			tofollowViewer_AddImg.setImageResource(R.drawable.live_user_att);
		else
			tofollowViewer_AddImg.setImageResource(R.drawable.live_user_atted_3x);
		tofollowViewer_AddImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The icon flips at once from the current flag, while roomObj's flag flips only in
				// FollowTask.onPostExecute, after a reply with code 200.
				if(roomObj.getIsFollow()==1)
					tofollowViewer_AddImg.setImageResource(R.drawable.live_user_att);
				else
					tofollowViewer_AddImg.setImageResource(R.drawable.live_user_atted_3x);
				
				// Cancels a follow request still in flight, so only the newest tap's task reaches
				// onPostExecute.
				if (followTask != null) {
					followTask.cancel(true);
					followTask = null;
				}
				followTask = new FollowTask();
				followTask.execute(roomObj);
			}
		});
	
		viewerListView=(ListView) viewViewer.findViewById(R.id.avViewerListView);
		
		// The adapter is given this userList; GetUserListTask later replaces the field, and
		// notifyMemberAdapter passes the new list to the adapter.
		memberList = new ArrayList<MemberInfo>();
		userList= new ArrayList<UserInfo>();
		
		memberAdapter = new AvMemberListLAdapter(this, userList);
		viewerListView.setAdapter(memberAdapter);

		
		LinearLayout hiddenViewerLayout=(LinearLayout) viewViewer.findViewById(R.id.hiddenViewerLayout);
		hiddenViewerText=(TextView) viewViewer.findViewById(R.id.hiddenViewerText);
		hiddenViewerImg=(ImageView) viewViewer.findViewById(R.id.hiddenViewerImg);
		hiddenViewerLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the viewer list only when users exist; the labels read "show view" when
				// hidden and "hide view" when shown.
				if(userList!=null&&userList.size()>0){
					if(viewerListView.getVisibility()==View.VISIBLE){
						viewerListView.setVisibility(View.GONE);
						hiddenViewerText.setText("显示视图");
						hiddenViewerImg.setImageResource(R.drawable.live_show_btn_3x);
					}else{
						viewerListView.setVisibility(View.VISIBLE);
						hiddenViewerText.setText("隐藏视图");
						hiddenViewerImg.setImageResource(R.drawable.live_hiden_btn_3x);
					}
				}
			}
		});
		// Viewer-only controls: like, report, close and share, and the live page's "living" label
		// is hidden.
		if(mRecvIdentifier!=null&&!"".equals(mRecvIdentifier)){
			RelativeLayout sendLikeMsg=(RelativeLayout) viewLive.findViewById(R.id.sendLikeMsg);
			sendLikeMsg.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					Log.e("AvActivity", "sendLikeMsg-----------------");
					sendLikeMsg(1);
				}
			});
			viewLive.findViewById(R.id.user_liveingTxt).setVisibility(View.INVISIBLE);
			TextView viewer_jubaoTxt=(TextView) viewViewer.findViewById(R.id.viewer_jubaoTxt);
			viewer_jubaoTxt.setOnClickListener(jubaoClick);	
			viewViewer.findViewById(R.id.viewer_closeCameraimg).setOnClickListener(this);	
			
			LinearLayout  viewer_shareLayout=(LinearLayout) viewViewer.findViewById(R.id.viewer_shareLayout);
			viewer_shareLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareWeibo();
				}
			});
		}
		
	}
	
	/**
	 * Set by shareWeibo; the next VIDEO_CLOSE broadcast then asks for the peer video again and
	 * clears the flag, instead of treating the close as normal.
	 */
	private boolean sharedWeibo = false; 
	private IWeiboShareAPI  mWeiboShareAPI = null;
	/**
	 * Sends the share request as an image-only Weibo message with the current time in milliseconds
	 * as its transaction id, plus any stored access token; a fresh token from the auth flow is
	 * saved and shown in a toast.
	 */
	private void shareWeibo(){
		sharedWeibo = true;
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.imageObject = getImageObj();
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
	
			// Auth settings for the share call: app key, redirect address and the list of
			// requested permission scopes.
			AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
	
				@Override
				public void onWeiboException(WeiboException arg0) {
				}
	
				@Override
				public void onComplete(Bundle bundle) {
					Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
					AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
					Toast.makeText(getApplicationContext(), "onAuthorizeComplete token = " + newToken.getToken(), Toast.LENGTH_SHORT).show();
				}
	
				@Override
				public void onCancel() {
				}
			});
	}

	/**
	 * Decodes the drawable download_code into a bitmap and wraps it as the shared image.
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.download_code);
		imageObject.setImageObject(bitmap);
	
		return imageObject;
	}
	
	
	/**
	 * Checks the top activity of the most recent running task; any class name containing
	 * "AvActivity" counts as on top.
	 */
	private boolean isTopActivity(){
		boolean isTop = false;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if(cn.getClassName().contains("AvActivity")){
			isTop = true;
		}
		Log.d(TAG, "is Top Activity:" + isTop);
		return isTop;
	}
	
	/**
	 * Registers msgListener globally with TIMManager; onDestroy removes it.
	 */
	private void setMessageListener() {
		TIMManager.getInstance().addMessageListener(msgListener);
	}
	
	/**
	 * Sets CameraActivity.destroyControl to 1 in both roles. A viewer only leaves the chat group.
	 * The host stops the live on the server, stops the audio service, closes the room and opens
	 * LiveDetailActivity with the room details and room_isDone "-1". Both roles then finish.
	 */
	public void onBack(){
		CameraActivity.destroyControl=1;
		if(mRecvIdentifier!=null&&!"".equals(mRecvIdentifier)){
			TIMGroupManager.getInstance().quitGroup(
					getIntent().getStringExtra("room_streamID"), new TIMCallBack() {

						@Override
						public void onError(int code, String desc) {
							Log.e("AvActivity", "quitGroup group error:" + code
									+ ":" + desc);
						}

						@Override
						public void onSuccess() {
							Log.e("AvActivity", "quitGroup group onSuccess:");
						}

					});
		}else{	
			if (stopLiveTask != null) {
				stopLiveTask.cancel(true);
				stopLiveTask = null;
			}
			// Any earlier stop request still running is cancelled before a new one starts.
			stopLiveTask = new StopLiveTask();
			stopLiveTask.execute();
			
			try {
				// closeRoom runs only when the audio controller exists; any exception from either
				// call is printed so the finish below still happens.
				if (mQavsdkControl != null && mQavsdkControl.getAVContext() != null) {
					if (mQavsdkControl.getAVContext().getAudioCtrl() != null) {
						Log.e("AvActivity","WL_DEBUG stopTRAEService");
						mQavsdkControl.getAVContext().getAudioCtrl()
								.stopTRAEService();
						
						mQavsdkControl.closeRoom();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Intent intent=new Intent(ctx,LiveDetailActivity.class);
			intent.putExtra("roomID", getIntent().getIntExtra("roomID", 0));
			intent.putExtra("room_streamID", getIntent().getStringExtra("room_streamID"));
			intent.putExtra("mPeerIdentifier", mRecvIdentifier);
			intent.putExtra("room_isDone", "-1");
			intent.putExtra("roomTitle", roomObj.getTitle());
			intent.putExtra("room_avatar", roomObj.getAvatar());
			intent.putExtra("room_nickName", roomObj.getNickName());
			intent.putExtra("room_isFollow", roomObj.getIsFollow());
			intent.putExtra("room_viewCount", roomObj.getViewCount());
			intent.putExtra("room_likeCount", roomObj.getLikeCount());
			ctx.startActivity(intent);
		}
		this.finish();
	} 
	
	/**
	 * A viewer leaves at once; the host must confirm the dialog ("you are live, close the live?")
	 * before onBack runs.
	 */
	public void closeLive(){
		if(mRecvIdentifier!=null&&!"".equals(mRecvIdentifier)){
			onBack();
		}else{
			new AlertDialog.Builder(this)
			.setMessage("你正在直播，确定要关闭直播？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					onBack();
				}
			}).setNegativeButton("取消", null).create().show();
		}
	}
	
	/**
	 * Uploads the cover file as a multipart request to HotRoomHttp.HOST with "2" appended, sending
	 * the device fields and, when logged in, the account ID and token. It returns the server's
	 * Cover, or null when there is no path or any step throws.
	 */
	private Cover uploadRoomCover(){
		try {
			if(filepath!=null&&!"".equals(filepath)){
				UploadFile uploadFile = new UploadFile(HotRoomHttp.HOST + 2 + "");
				uploadFile.addTextParameter("version_pro",HotRoomHttp.VERSION_PRO);
				uploadFile.addTextParameter("manufacturer",HotRoomHttp.MANUFACTURER);
				uploadFile.addTextParameter("model", HotRoomHttp.MODEL);
				uploadFile.addTextParameter("os", HotRoomHttp.OS);							
				uploadFile.addTextParameter("version_os", HotRoomHttp.VERSION_OS);		
				uploadFile.addTextParameter("language", HotRoomHttp.language);	
				
				// The account fields are added only when a non-empty landed_AccountID is stored.
				if(cpPreferences.getString("landed_AccountID", "")!=null&&!"".equals(cpPreferences.getString("landed_AccountID", ""))){
					uploadFile.addTextParameter("accountID",
							cpPreferences.getString("landed_AccountID", ""));
					uploadFile.addTextParameter("token",
							cpPreferences.getString("landed_token", ""));
				}

				uploadFile.addFileParameter("file", filepath);
				try {
					return uploadFile.send();
	
				} catch (Exception e) {		
					e.printStackTrace();
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String filepath;
	/**
	 * Runs uploadRoomCover off the main thread, keeps the result in the cover field for later
	 * count uploads, and on success saves the room with its current counts and the new cover id.
	 */
	protected class GetUploadCoverTask extends AsyncTask<Integer, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... prevID) {
		
			cover = uploadRoomCover();
			if(cover!=null){
				Room  room =new Room();			
				room.setId(getIntent().getIntExtra("roomID", 0));
				room.setLikeCount(likeCount);
				room.setViewCount(viewCount);
				room.setCoverID(cover.getId());

		        // rHttp is created lazily by whichever task runs first and then shared by all the
		        // tasks.
		        if(rHttp==null)
		        	rHttp=new HotRoomHttp(ctx);
		        rHttp.updateRoom(room);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Tells the server the live for this room id has stopped; started from onBack for the host
	 * only.
	 */
	protected class StopLiveTask extends AsyncTask<Integer, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... prevID) {
			
			if(rHttp==null)
	        	rHttp=new HotRoomHttp(ctx);
			rHttp.stopLiveByID(getIntent().getIntExtra("roomID", 0));
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sends the room's like and view counts, plus the cover id when a cover was uploaded. Its
	 * onPostExecute posts the same handler message again six seconds later, so uploads repeat for
	 * as long as the host keeps the screen open.
	 */
	protected class UploadLikeViewCountTask extends AsyncTask<Integer, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String  doInBackground(Integer... prevID) {
			Room  room =new Room();			
			room.setId(getIntent().getIntExtra("roomID", 0));
			room.setLikeCount(likeCount);
			room.setViewCount(viewCount);						
	        if(rHttp==null)
	        	rHttp=new HotRoomHttp(ctx);
	        
	        if(cover!=null)
	        	room.setCoverID(cover.getId());
	        rHttp.updateRoomLikeViewCount(room,cover);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A cancelled task never reaches here, so each restart from a new face message
			// replaces the loop instead of doubling it.
			mHandler.sendEmptyMessageDelayed(notifyUpdateLikeViewCount, 6000);
		}
	}
	
	/**
	 * Fetches the last mLoadMsgNum messages and rebuilds listChatEntity from their non-null
	 * elements. Face index 1 adds a like and index 2 a viewer; text elements and every non-like
	 * element are shown. Example: a batch of text, face 1 and face 2 leaves likeCount +1,
	 * viewCount +1, and two chat entries, the text and the join notice.
	 */
	private void getMessage(){
		
		Log.d(TAG, "getMessage begin");
		if(conversation==null){
			Log.e(TAG, "conversation null");
			return;
		}
		conversation.getMessage(mLoadMsgNum, null, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onError(int code, String desc){
				Log.e(TAG, "get msgs failed:" + code + ":" + desc);		
				mIsLoading = false;
			}
			
			@Override
			public void onSuccess(final List<TIMMessage> msgs){
				Log.d(TAG, "getMessage success:" + msgs.size() + "|" + mLoadMsgNum + "|mIsLoading:" + mIsLoading);
					
				if (msgs.size() > 0)
				{
					// The first returned message is passed to setReadMessage.
					conversation.setReadMessage(msgs.get(0));
				}
						
				if(!mBNeverLoadMore && msgs.size() < mLoadMsgNum)
				{
					mBMore = false;
				}
						
				// Clearing first means the chat shows only the batch just fetched, normally the
				// single newest message.
				listChatEntity.clear();
				for (int i = 0; i < msgs.size(); ++i) {
					TIMMessage msg = msgs.get(i);
					for(int j = 0; j < msg.getElementCount(); j ++){
						if(msg.getElement(j) == null)continue;
						
						ChatEntity entity = new ChatEntity();
						entity.setElem(msg.getElement(j));
						entity.setIsSelf(msg.isSelf());
						// The time stored is the fetch time, so the five-second sweep counts from
						// when the entry was loaded.
						entity.setTime(System.currentTimeMillis());
						entity.setType(msg.getConversation().getType());
						entity.setSenderName(msg.getSender());
						entity.setStatus(msg.status());
						
						// face index 1 is a like, index 2 is a new viewer
						boolean isLike=false;
						if(msg.getElement(j).getType()==TIMElemType.Face){
							TIMFaceElem faceElem=(TIMFaceElem)msg.getElement(j);
								
								// A new String is never null, so every face element reaches the
								// index checks.
								String strTmp = new String(faceElem.getData());
								if(strTmp!=null){
									if(faceElem.getIndex()==1){
										isLike=true;
										likeCount++;
										mHandler.sendEmptyMessage(notifyLikeCount);
									}
									if(faceElem.getIndex()==2){
										viewCount++;										
										mHandler.sendEmptyMessage(notifyViewCount);
									}
									// Every face element, whatever its index, posts an immediate
									// count upload; the handler ignores it on a viewer.
									mHandler.sendEmptyMessage(notifyUpdateLikeViewCount);
									Log.e("AvActivity", faceElem.getIndex()+"="+strTmp+"=likeCount:"+likeCount+"=ViewCount="+viewCount);
								}
						}
						
						if(msg.getElement(j).getType()==TIMElemType.Text){
							listChatEntity.add(entity);
							mHandler.sendEmptyMessage(notifyGetMessage);
						}else{
							if(!isLike){
								listChatEntity.add(entity);
								mHandler.sendEmptyMessage(notifyGetMessage);
							}
						}
					}
				}				
				// Cleared on success as on error.
				mIsLoading = false;
			}
		});
	}
	
		/**
		 * Sends a face element whose data is nick + '\r' + avatar in UTF-8, with index 1 for a
		 * like or 2 for a join. Payloads over 1024 bytes are refused with a "message too long"
		 * toast. After success or failure the chat is fetched again, so the sender sees the
		 * result.
		 */
		private void sendLikeMsg(int index){
			String nick = cpPreferences.getString("landed_Nickname", "");
			String head = cpPreferences.getString("landed_Avatar", "");
			String  s=nick + '\r' + head;
			try {
				byte[] byte_num = s.getBytes("utf8");
				if(byte_num.length > 1024){
					Toast.makeText(getBaseContext(), "消息太长，最多1024个字符", Toast.LENGTH_SHORT).show();
					return;
					}
				
				TIMFaceElem faceElem=new TIMFaceElem();
				faceElem.setData(byte_num);
				faceElem.setIndex(index);
				
				TIMMessage  msg=new TIMMessage();
				int iRet = msg.addElement(faceElem);
				if(iRet != 0){
					Log.d(TAG, "add element error:" + iRet);
				}else{
					Log.d(TAG, "ready send text msg");
					conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {

						@Override
						public void onError(int code, String desc) {				
							// Codes 85 and 6011 get readable Chinese texts ("message too long" and
							// "peer account missing or never logged in"); other codes keep the
							// SDK's description in the toast.
							if(code == 85)
								desc = "消息太长";
							else if(code == 6011)
								desc = "对方账号不存在或未登陆过！";
							Log.e(TAG, "send message failed. code: " + code + " errmsg: " + desc);
							Toast.makeText(getBaseContext(), "发送消息失败. code: " + code + " errmsg: " + desc, Toast.LENGTH_SHORT).show();		
							getMessage();
						}

						@Override
						public void onSuccess(TIMMessage msg) {
							Log.e(TAG, "Send text Msg ok");
							getMessage();
						}
					});
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	/**
	 * Sends a text element formatted as nick, tab, avatar, tab, message. The 1024 limit counts
	 * UTF-8 bytes, not characters: each CJK character takes 3 bytes, so a 300-character Chinese
	 * message alone is 900 bytes before the name and avatar are added.
	 */
	private void sendText(String str){
		if(str.length()==0)
			return;
		String nick = cpPreferences.getString("landed_Nickname", "");
		String head = cpPreferences.getString("landed_Avatar", "");
		
		String  s=nick + '\t' + head +'\t'+str;
		
				try {
					byte[] byte_num = s.getBytes("utf8");
					if(byte_num.length > 1024){
						Toast.makeText(getBaseContext(), "消息太长，最多1024个字符", Toast.LENGTH_SHORT).show();
						return;
						}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
		
				TIMMessage msg = new TIMMessage();
				TIMTextElem elem = new TIMTextElem();
				elem.setText(s);
				
				int iRet = msg.addElement(elem);
				if(iRet != 0){
					Log.d(TAG, "add element error:" + iRet);
				}else{
					Log.d(TAG, "ready send text msg");
					conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {

						@Override
						public void onError(int code, String desc) {				
							if(code == 85)
								desc = "消息太长";
							else if(code == 6011)
								desc = "对方账号不存在或未登陆过！";
							Log.e(TAG, "send message failed. code: " + code + " errmsg: " + desc);
							Toast.makeText(getBaseContext(), "发送消息失败. code: " + code + " errmsg: " + desc, Toast.LENGTH_SHORT).show();
							
							getMessage();
						}

						@Override
						public void onSuccess(TIMMessage msg) {
							Log.e(TAG, "Send text Msg ok");
							getMessage();
						}
					});
				}
			
	}
	
	/**
	 * Adds one new LikeImageView per like to likeViewLayout, with a 50 pixel bottom margin set on
	 * the shared params; the removeAddLikeview handler message removes these views by child
	 * position.
	 */
	private void likeAnimation(){
		if(rlp==null)
			rlp = new RelativeLayout.LayoutParams(200, 500);
		addLikeViewIndex++;
		likeview=new LikeImageView(ctx, addLikeViewIndex);
		rlp.bottomMargin = 50;
		likeview.setLayoutParams(rlp);
		likeViewLayout.addView(likeview);
	}

	/**
	 * Resumes the AV control, redraws the camera buttons, and shows the camera-on failure dialog
	 * again if the last on/off attempt left an error code.
	 */
	@Override
	public void onResume() {
		super.onResume();

		mIsPaused = false;
		mQavsdkControl.onResume();
		refreshCameraUI();

		if (mOnOffCameraErrorCode != 0) {
			showDialog(DIALOG_ON_CAMERA_FAILED);
		}
	}

	/**
	 * Marks the screen paused so camera-complete broadcasts skip local video, then pauses the AV
	 * control.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		mIsPaused = true;
		mQavsdkControl.onPause();
		refreshCameraUI();

		if (mOnOffCameraErrorCode != 0) {
			showDialog(DIALOG_OFF_CAMERA_FAILED);
		}
	}

	/**
	 * Releases the AV control, the broadcast receiver and the global message listener.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		mQavsdkControl.onDestroy();
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		
		TIMManager.getInstance().removeMessageListener(msgListener);
		// the handler's sweeps and count uploads repost themselves; they end with the screen
		if (uploadLikeViewCountTask != null) {
			uploadLikeViewCountTask.cancel(true);
		}
		mHandler.removeCallbacksAndMessages(null);
		
		Log.d(TAG, "WL_DEBUG onDestroy");
	}

	/**
	 * Runs for the host when the video surface is created: the local preview surface is pushed
	 * 3000 pixels to the left so it draws off-screen, and any initialization dialog is closed.
	 */
	private void locateCameraPreview() {

		localVideo = (SurfaceView) this.findViewById(R.id.av_video_surfaceView);
		
		// move the local surface off-screen
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) localVideo.getLayoutParams();
	    params.leftMargin = -3000;
	    localVideo.setLayoutParams(params);
		

		if (mDialogInit != null && mDialogInit.isShowing()) {
			mDialogInit.dismiss();
		}
	} 

	/**
	 * Back goes through closeLive, so a host is asked to confirm; returning true stops the default
	 * finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeLive();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.live_closeCameraimg:
			closeLive();
			break;
		case R.id.viewer_closeCameraimg:
			closeLive();
			break;
		case R.id.qav_bottombar_handfree:
			// Output mode 1 is used when hands-free is checked, otherwise 0; the button label
			// updates when the SDK broadcasts ACTION_OUTPUT_MODE_CHANGE.
			mQavsdkControl.getAVContext().getAudioCtrl()
					.setAudioOutputMode(mQavsdkControl.getHandfreeChecked() ? 1 : 0);
			break;
		case R.id.qav_bottombar_mute:
			// Flips mMuteCheckable, whose onCheckedChanged switches the microphone and the button
			// label.
			mMuteCheckable.toggle();
			break;
		case R.id.qav_bottombar_switchcamera:

			// Same switch-and-report sequence as the double-tap handler in onCreate.
			boolean isFront = mQavsdkControl.getIsFrontCamera();
			mSwitchCameraErrorCode = mQavsdkControl.toggleSwitchCamera();
			AvActivity.this.refreshCameraUI();
			if (mSwitchCameraErrorCode != 0)
			{	
				AvActivity.this.showDialog((isFront) ? DIALOG_SWITCH_BACK_CAMERA_FAILED : DIALOG_SWITCH_FRONT_CAMERA_FAILED);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts checked (true); checked means the microphone is on and the button offers to close it,
	 * unchecked means off and selected.
	 */
	private MyCheckable mMuteCheckable = new MyCheckable(true) {
		@Override
		protected void onCheckedChanged(boolean newState) {
			Button buttonMute = (Button) viewLive.findViewById(R.id.qav_bottombar_mute);
			AVAudioCtrl avAudioCtrl = AvActivity.this.mQavsdkControl.getAVContext()
					.getAudioCtrl();
			if (newState) {
				buttonMute.setSelected(false);
				buttonMute.setText(R.string.gaudio_close_mic_acc_txt);
				avAudioCtrl.enableMic(true);
			} else {
				buttonMute.setSelected(true);
				buttonMute.setText(R.string.gaudio_open_mic_acc_txt);
				avAudioCtrl.enableMic(false);
			}
		}
	};

	/**
	 * The activity caches each dialog by id after the first call, so the progress dialog fields
	 * are assigned once and reused by refreshCameraUI.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		
		case DIALOG_INIT:{
			dialog = mDialogInit = Util.newProgressDialog(this, R.string.interface_initialization);
			break;
		}
		case DIALOG_AT_ON_CAMERA:{
			dialog = mDialogAtOnCamera = Util.newProgressDialog(this, R.string.at_on_camera);
			break;
		}
		case DIALOG_ON_CAMERA_FAILED:{
			dialog = Util.newErrorDialog(this, R.string.on_camera_failed);
			break;
		}
		case DIALOG_AT_OFF_CAMERA:{
			dialog = mDialogAtOffCamera = Util.newProgressDialog(this, R.string.at_off_camera);
			break;
		}
		case DIALOG_OFF_CAMERA_FAILED:{
			dialog = Util.newErrorDialog(this, R.string.off_camera_failed);
			break;
		}
		case DIALOG_AT_SWITCH_FRONT_CAMERA:{
			dialog = mDialogAtSwitchFrontCamera = Util.newProgressDialog(this, R.string.at_switch_front_camera);
			break;
		}
		case DIALOG_SWITCH_FRONT_CAMERA_FAILED:
		{
			dialog = Util.newErrorDialog(this, R.string.switch_front_camera_failed);
			break;
		}
		case DIALOG_AT_SWITCH_BACK_CAMERA:{
			dialog = mDialogAtSwitchBackCamera = Util.newProgressDialog(this, R.string.at_switch_back_camera);
			break;
		}
		case DIALOG_SWITCH_BACK_CAMERA_FAILED: {
			dialog = Util.newErrorDialog(this, R.string.switch_back_camera_failed);
			break;
		}
		}
		return dialog;
	}

	/**
	 * Runs before every showing, so a cached error dialog always shows the latest error code.
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id) {
		case DIALOG_ON_CAMERA_FAILED:
		case DIALOG_OFF_CAMERA_FAILED: {
			((AlertDialog)dialog).setMessage(getString(R.string.error_code_prefix) + mOnOffCameraErrorCode);
			break;
		}
		case DIALOG_SWITCH_FRONT_CAMERA_FAILED:
		case DIALOG_SWITCH_BACK_CAMERA_FAILED: {
			((AlertDialog)dialog).setMessage(getString(R.string.error_code_prefix) + mSwitchCameraErrorCode);
			break;
		}
	}
	}

	/**
	 * Copies the control's camera state to the buttons and waiting dialogs. While an on/off is
	 * running, a camera still enabled is turning off, so the "turning off" dialog shows; while a
	 * switch is running, a front camera is moving to back, so the "switching to back" dialog
	 * shows. When idle, all four hide.
	 */
	private void refreshCameraUI() {
		boolean isEnableCamera = mQavsdkControl.getIsEnableCamera();
		boolean isFrontCamera = mQavsdkControl.getIsFrontCamera();
		boolean isInOnOffCamera = mQavsdkControl.getIsInOnOffCamera();
		boolean isInSwitchCamera = mQavsdkControl.getIsInSwitchCamera();

		Button buttonEnableCamera = (Button) viewLive
				.findViewById(R.id.qav_bottombar_camera);
		Button buttonSwitchCamera = (Button) viewLive
				.findViewById(R.id.qav_bottombar_switchcamera);
		if (isEnableCamera) {
			 buttonEnableCamera.setSelected(true);
			 buttonEnableCamera.setText(R.string.audio_close_camera_acc_txt);
			 buttonSwitchCamera.setVisibility(View.VISIBLE);
		} else {
			 buttonEnableCamera.setSelected(false);
			 buttonEnableCamera.setText(R.string.audio_open_camera_acc_txt);
			 buttonSwitchCamera.setVisibility(View.GONE);
		}
		if (isFrontCamera) {
			buttonSwitchCamera
					.setText(R.string.gaudio_switch_camera_front_acc_txt);
		} else {
			buttonSwitchCamera
					.setText(R.string.gaudio_switch_camera_back_acc_txt);
		}

		if (isInOnOffCamera) {
			if (isEnableCamera) {
				Util.switchWaitingDialog(this, mDialogAtOffCamera,
						DIALOG_AT_OFF_CAMERA, true);
				Util.switchWaitingDialog(this, mDialogAtOnCamera,
						DIALOG_AT_ON_CAMERA, false);
			} else {
				Util.switchWaitingDialog(this, mDialogAtOffCamera,
						DIALOG_AT_OFF_CAMERA, false);
				Util.switchWaitingDialog(this, mDialogAtOnCamera,
						DIALOG_AT_ON_CAMERA, true);
			}
		} else {
			Util.switchWaitingDialog(this, mDialogAtOffCamera,
					DIALOG_AT_OFF_CAMERA, false);
			Util.switchWaitingDialog(this, mDialogAtOnCamera,
					DIALOG_AT_ON_CAMERA, false);
		}
		if (isInSwitchCamera) {
			if (isFrontCamera) {
				Util.switchWaitingDialog(this, mDialogAtSwitchBackCamera,
						DIALOG_AT_SWITCH_BACK_CAMERA, true);
				Util.switchWaitingDialog(this, mDialogAtSwitchFrontCamera,
						DIALOG_AT_SWITCH_FRONT_CAMERA, false);
			} else {
				Util.switchWaitingDialog(this, mDialogAtSwitchBackCamera,
						DIALOG_AT_SWITCH_BACK_CAMERA, false);
				Util.switchWaitingDialog(this, mDialogAtSwitchFrontCamera,
						DIALOG_AT_SWITCH_FRONT_CAMERA, true);
			}
		} else {
			Util.switchWaitingDialog(this, mDialogAtSwitchBackCamera,
					DIALOG_AT_SWITCH_BACK_CAMERA, false);
			Util.switchWaitingDialog(this, mDialogAtSwitchFrontCamera,
					DIALOG_AT_SWITCH_FRONT_CAMERA, false);
		}
	}

	/**
	 * The label shows the mode the button will switch to, based on the control's hands-free flag.
	 */
	private void updateHandfreeButton() {
		Button button = (Button) viewLive.findViewById(R.id.qav_bottombar_handfree);
		if (mQavsdkControl.getHandfreeChecked()) {
			button.setSelected(true);
			button.setText(R.string.audio_switch_to_speaker_mode_acc_txt);
		} else {
			button.setSelected(false);
			button.setText(R.string.audio_switch_to_headset_mode_acc_txt);

		}
	}
	
	protected class GetUserListTask extends AsyncTask<Object, Void, String> {
		// each lookup's own ids and members: a later one, started before this one is answered, no
		// longer adds to them; the screen takes them in onPostExecute, which a cancelled one never reaches
		String accountIds;
		/**
		 * Fresh per run in onPreExecute, so each lookup starts with no ids and no users.
		 */
		ArrayList<UserInfo> userList;

		protected void onPreExecute() {
			super.onPreExecute();
			accountIds="";
			userList= new ArrayList<UserInfo>();
		}

		@Override
		protected String doInBackground(Object... obj) {
			if(rHttp==null)
				rHttp=new HotRoomHttp(ctx);

			// comma separated list of distinct member identifiers
			if(memberList!=null&&memberList.size()>0)
				for(int i=0;i<memberList.size();i++){
					MemberInfo  memberInfo=memberList.get(i);
					// Skips an identifier already present as ",id" or "id,". For members a, b, a:
					// "a" is added, then "a,b", and the second a matches "a," and is skipped.
					if(accountIds.indexOf(","+memberInfo.identifier)==-1&&accountIds.indexOf(memberInfo.identifier+",")==-1)
						if(i==0)
							accountIds+=memberInfo.identifier;
						else
							accountIds+=","+memberInfo.identifier;		
				}
				// The lookup receives the task's empty list and the id string; its return value
				// becomes the task's user list.
				userList=rHttp.getUserByIDs(userList,accountIds);		
				Log.e(TAG, "GetUserListTask--"+accountIds+"="+userList.size());
				return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The activity's list is replaced only here, on the main thread, before the adapter is
			// told.
			AvActivity.this.userList = userList;
			mHandler.sendEmptyMessage(notifyMemberAdapter);
		}
	}
	
	/**
	 * Each tap cancels a report still running and sends a new report for this room id.
	 */
	OnClickListener   jubaoClick=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(jubaoTask!=null){
				jubaoTask.cancel(true);
				jubaoTask = null;
			}
			jubaoTask = new JubaoTask();
			jubaoTask.execute();
		}
	};
	
	protected class JubaoTask extends AsyncTask<Integer, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... prevID) {
			
			if(rHttp==null)
	        	rHttp=new HotRoomHttp(ctx);
			rHttp.reportRoom(getIntent().getIntExtra("roomID", 0));
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The "report succeeded" toast is posted whenever the task finishes; the server reply
			// is not checked here.
			mHandler.sendEmptyMessage(notifyJubao);
		}
	}
	
	/**
	 * Sends the room owner's account ID and the current follow flag; only a reply with code 200
	 * flips roomObj's flag.
	 */
	protected class FollowTask extends AsyncTask<Object, Void, String> {

		ResultCodeMsg rcm;
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... obj) {
			if(rHttp==null)
				rHttp=new HotRoomHttp(ctx);
			Room  room = (Room) obj[0];
			
			Log.e("FollowTask-----------", room.getNickName()+"="+room.getAccountID()+"="+room.getIsFollow());

			rcm=rHttp.doFollowUser(room.getAccountID(), room.getIsFollow());

			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(rcm!=null&&rcm.getCode()==200){
				if(roomObj.getIsFollow()==0)
					roomObj.setIsFollow(1);
				else
					roomObj.setIsFollow(0);
			}
		}
	}
	
	/**
	 * Static and assigned in onCreate; it is created on the main thread, so every branch below
	 * runs on the UI thread whichever thread posted the message.
	 */
	public static MyHandler mHandler;
	public class MyHandler extends Handler {

		public void handleMessage(Message msg) {
			if (msg.what == notifyMemberList) {
				if(memberList!=null&&memberList.size()>0){
					// With members known, the view count becomes their number, e.g. 4 members
					// shows 4; an empty list keeps the old count.
					viewCount=memberList.size();
				}
				live_viewCountTxt.setText(viewCount+"");
				viewer_viewCountTxt.setText(viewCount+"");
				
				// A new member change cancels the previous user lookup, so only the newest list
				// reaches the adapter.
				if (userTask != null) {
					userTask.cancel(true);
					userTask = null;
				}
				userTask = new GetUserListTask();
				userTask.execute();
			} else if(msg.what == notifyMemberAdapter){	
				if(memberAdapter!=null&&userList!=null){
	
					memberAdapter.notifyDataChanged(userList);
					viewerListView.setVisibility(View.VISIBLE);
	
				}
			} else if (msg.what == notifyGetMessage) {
				   
				chatMsgListView.setVisibility(View.VISIBLE);
				if(chatAdapter!=null)
					chatAdapter.notifyDataChanged(listChatEntity);
				
				// Scrolls to the last entry only when there is more than one.
				if(listChatEntity.size()>1){
					chatMsgListView.setSelection(listChatEntity.size()-1);
				}
				
				// Removing the pending sweep first leaves at most one hiddenGetMessage queued.
				removeMessages(hiddenGetMessage);
				sendEmptyMessageDelayed(hiddenGetMessage, 1000);
			} else if(msg.what == hiddenGetMessage){	
				// drop chat entries older than five seconds
				if(listChatEntity!=null){
					
					for (int i = 0; i < listChatEntity.size(); ++i) {
						ChatEntity  entity=listChatEntity.get(i);
						// Example: an entry loaded at t is still shown at t+4000 and removed at
						// the sweep after t+5000; i-- keeps the next entry from being skipped
						// after a removal.
						long timeTemp=Math.abs(System.currentTimeMillis()-entity.getTime());
						Log.e("AvActivity", timeTemp+"=likeCount:"+likeCount+"=ViewCount="+viewCount);
						if(timeTemp>5000){
							listChatEntity.remove(i);	
							i--;
						}
					}			
		
					// The sweep reposts itself every second for as long as the list exists.
					sendEmptyMessageDelayed(hiddenGetMessage, 1000);
				}else{
					
					return;
				}
			} else if (msg.what == notifyLikeCount) {
				   
				// Updates the like counts on both pages and starts one animation per like.
				likeView_CountTxt.setText(likeCount+"");
				likeViewer_CountTxt.setText(likeCount+"");
				likeAnimation();

			} else if (msg.what == notifyViewCount) {				   
				live_viewCountTxt.setText(viewCount+"");
				viewer_viewCountTxt.setText(viewCount+"");
			} else if (msg.what == notifyOpenCamera) {				   
				// Read before the toggle so a failure picks the right dialog: off-failed if the
				// camera was on, on-failed if it was off.
				boolean isEnableCamera = mQavsdkControl.getIsEnableCamera();
				mOnOffCameraErrorCode = mQavsdkControl.toggleEnableCamera();
				AvActivity.this.refreshCameraUI();
				if (mOnOffCameraErrorCode != 0)
				{
					AvActivity.this.showDialog((isEnableCamera) ? DIALOG_OFF_CAMERA_FAILED : DIALOG_ON_CAMERA_FAILED);
				}
			} else if (msg.what == notifyGetCover) {	
	        	// A cover upload still running is cancelled before a new one starts.
	        	if (getUploadCoverTask != null) {
	        		getUploadCoverTask.cancel(true);
	        		getUploadCoverTask = null;
	        	}
	        	getUploadCoverTask = new GetUploadCoverTask();
	        	getUploadCoverTask.execute();
	        	
			}else if(msg.what == notifyJubao){
				Toast.makeText(ctx, "举报成功了~", Toast.LENGTH_SHORT).show();
			}else if(msg.what == notifyUpdateLikeViewCount){
				// Only the host uploads counts; each message restarts the upload task.
				if(mRecvIdentifier==null||"".equals(mRecvIdentifier)){
					if (uploadLikeViewCountTask != null) {
						uploadLikeViewCountTask.cancel(true);
						uploadLikeViewCountTask = null;
					}
					uploadLikeViewCountTask = new UploadLikeViewCountTask();
					uploadLikeViewCountTask.execute();
				}
			}else if(msg.what==notifySeePeerVideo){
				seePeerVideo();
			}else if(msg.what==removeAddLikeview){
				int viewIndex=msg.arg1;
				Log.e("AvActivity", viewIndex+"="+addLikeViewIndex);
				if(likeViewLayout!=null)
					try {
						// Removes by child position; an out-of-range position throws, and the
						// exception is only printed.
						likeViewLayout.removeViewAt(viewIndex);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		};
	}

	
	    /**
	     * State for seePeerVideo: whether the peer's video is currently requested, and for which
	     * identifier.
	     */
	    private boolean mRemoteHasVideo = false;
	    private String mRemoteVideoIdentifier = "";

		/**
		 * Completion callbacks for cancelling and requesting a peer view; both only log.
		 */
		private AVEndpoint.CancelViewCompleteCallback mCancelViewCompleteCallback = new AVEndpoint.CancelViewCompleteCallback()
		{
	            @Override
	            protected void OnComplete(AVEndpoint avEndpoint, int result)
	            {
	    			Log.d(TAG, "CancelViewCompleteCallback.OnComplete");
	            }
		};

		private AVEndpoint.RequestViewCompleteCallback mRequestViewCompleteCallback = new AVEndpoint.RequestViewCompleteCallback()
		{
	            @Override
	            protected void OnComplete(AVEndpoint avEndpoint, int result)
	            {
	    			Log.d(TAG, "RequestViewCompleteCallback.OnComplete");
	            }
		};
		
	/**
	 * Handles the AV SDK broadcasts registered in onCreate; all runs on the main thread.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			Log.e(TAG, "WL_DEBUG onReceive action = " + action);

			if (action.equals("com.tencent.avsdk.ACTION_SURFACE_CREATED"))
			{
				
				// A viewer asks for the peer video one second after the surface exists; the host
				// hides its own preview instead.
				if (mRecvIdentifier != null && !"".equals(mRecvIdentifier)) {
					mHandler.sendEmptyMessageDelayed(notifySeePeerVideo, 1000);	
				} else {
					locateCameraPreview();
				}
			} else if (action.equals("com.tencent.avsdk.ACTION_VIDEO_CLOSE"))
			{
				if(!sharedWeibo){
					// The intent's identifier becomes mRecvIdentifier only after the old peer's
					// video has been marked as gone.
					String identifier = intent.getStringExtra("identifier");
					intent.getIntExtra("videoSrcType", 0);
					if (mRecvIdentifier != null && !"".equals(mRecvIdentifier)) {
						mQavsdkControl.setRemoteHasVideo(false, mRecvIdentifier);
					} else {
						mQavsdkControl.setRemoteHasVideo(false, mSelfIdentifier);
					}
					mRecvIdentifier = identifier;
				}else{
					// returning from the Weibo share screen: request the peer video again
					if (mRecvIdentifier != null && !"".equals(mRecvIdentifier)) {
						seePeerVideo();
					}
					sharedWeibo = false;
				}
			} else if (action.equals("com.tencent.avsdk.ACTION_VIDEO_SHOW"))
			{
				String identifier = intent.getStringExtra("identifier");
				// The shown identifier replaces the watched peer; an empty one marks video for the
				// room's stream id with the given source type instead.
				mRecvIdentifier = identifier;
				int videoSrcType = intent.getIntExtra("videoSrcType", 0);
				if (mRecvIdentifier != null && !"".equals(mRecvIdentifier)) {
					mQavsdkControl.setRemoteHasVideo(true, mRecvIdentifier);
				} else {
					mQavsdkControl.setRemoteHasVideo(getIntent().getStringExtra("room_streamID"),videoSrcType, true);
				}

			} else if (action.equals("com.tencent.avsdk.ACTION_ENABLE_CAMERA_COMPLETE"))
			{
				AvActivity.this.refreshCameraUI();

				// Error code 0 means the camera change succeeded; isEnable tells whether it was an
				// enable or a disable.
				mOnOffCameraErrorCode = intent.getIntExtra("av_error_result", 0);
				boolean isEnable = intent.getBooleanExtra("isEnable", false);
				if (mOnOffCameraErrorCode == 0)
				{
					// Local video is bound to mSelfIdentifier only while the screen is not paused.
					if (!mIsPaused) {
						mQavsdkControl.setSelfId(mSelfIdentifier);
						mQavsdkControl.setLocalHasVideo(isEnable, mSelfIdentifier);
					}
				} else {
                    AvActivity.this.showDialog((isEnable) ? DIALOG_ON_CAMERA_FAILED : DIALOG_OFF_CAMERA_FAILED);
				}
			} else if (action.equals("com.tencent.avsdk.ACTION_SWITCH_CAMERA_COMPLETE"))
			{
				AvActivity.this.refreshCameraUI();

				// isFront from the broadcast picks the front or back switch failure dialog.
				mSwitchCameraErrorCode = intent.getIntExtra("av_error_result", 0);
				boolean isFront = intent.getBooleanExtra("isFront",
						false);
				if (mSwitchCameraErrorCode != 0)
                {
                    AvActivity.this.showDialog((isFront) ? DIALOG_SWITCH_FRONT_CAMERA_FAILED : DIALOG_SWITCH_BACK_CAMERA_FAILED);
				}
			} else if (action.equals("com.tencent.avsdk.ACTION_MEMBER_CHANGE"))
			{
				// The member list is refreshed and the view count recomputed unless the member in
				// identifier_OUT is the peer being watched.
				String identifier = intent
						.getStringExtra("identifier_OUT");
				
				if (mRecvIdentifier == null || "".equals(mRecvIdentifier)
						|| !mRecvIdentifier.equals(identifier)) {
					mQavsdkControl.onMemberChange();
					
					memberList = mQavsdkControl.getMemberList();
					if (memberList != null)
					Log.e(TAG, "memberList--------="+memberList.size()+"="+identifier+"="+mRecvIdentifier);
					
					mHandler.sendEmptyMessage(notifyMemberList);
				} else {
					getIntent().hasExtra("roomTitle");
				}

			} else if (action.equals("com.tencent.avsdk.ACTION_OUTPUT_MODE_CHANGE")){
				// Keeps the hands-free label in step after the output mode changes.
				updateHandfreeButton();
			} 
			else if (action.equals("com.tencent.avsdk.ACTION_PEER_LEAVE")){
				Toast.makeText(context, R.string.peer_leave, Toast.LENGTH_LONG).show();
			}
		}
	};
		
	    /**
	     * Starts the audio service with the microphone off, then requests the watched peer's video
	     * source 1. Calling it again for the same peer toggles the view off and on; a different
	     * peer is always requested. With no endpoint yet, it shows a "connecting, please wait"
	     * toast.
	     */
	    private void seePeerVideo(){
			if(mQavsdkControl.getAVContext() != null && mQavsdkControl.getAVContext().getAudioCtrl()!=null){
				mQavsdkControl.getAVContext().getAudioCtrl().startTRAEService();
				mQavsdkControl.getAVContext().getAudioCtrl().enableMic(false);
			}
			
			AVRoomMulti room = (AVRoomMulti) mQavsdkControl.getRoom();
			AVEndpoint endpoint = room.getEndpointById(mRecvIdentifier);
			
			int videoSrcType = 1 ;
			
			if(endpoint!=null){
				// Nothing is requested when the watched identifier is this device's own.
				if (!mRecvIdentifier.equals(mQavsdkControl.getSelfIdentifier())){
					Log.e(TAG, mRecvIdentifier+"=mRequestViewCompleteCallback="+mSelfIdentifier);
					
					// same peer as before: toggle its video, otherwise request it
					if (mRemoteVideoIdentifier.endsWith(mRecvIdentifier)){
						if (mRemoteHasVideo){
							endpoint.cancelView(mCancelViewCompleteCallback);
							ctx.sendBroadcast(new Intent("com.tencent.avsdk.ACTION_VIDEO_CLOSE")
							.putExtra("identifier", mRecvIdentifier)
							.putExtra("videoSrcType", videoSrcType));
						}else{
							AVEndpoint.View view = new AVEndpoint.View();
			                view.videoSrcType = videoSrcType;
			                endpoint.requestView(view, mRequestViewCompleteCallback);
			                ctx.sendBroadcast(new Intent("com.tencent.avsdk.ACTION_VIDEO_SHOW")
			                .putExtra("identifier", mRecvIdentifier)
			                .putExtra("videoSrcType", videoSrcType));
						}
						// Flips after either branch, so successive calls for one peer alternate
						// between cancel and request.
						mRemoteHasVideo = !mRemoteHasVideo;
					}else{
						AVEndpoint.View view = new AVEndpoint.View();
		                view.videoSrcType = videoSrcType;
		                endpoint.requestView(view, mRequestViewCompleteCallback);
		                ctx.sendBroadcast(new Intent("com.tencent.avsdk.ACTION_VIDEO_SHOW")
		                .putExtra("identifier", mRecvIdentifier)
		                .putExtra("videoSrcType", videoSrcType));
						
						mRemoteHasVideo = true;
					}
					// Remembered so the next call can tell whether the peer is the same one.
					mRemoteVideoIdentifier = mRecvIdentifier;				
				}
			}else{
				Toast.makeText(ctx, "正在连接,请稍后...", Toast.LENGTH_LONG).show();
			}
					
			
	    }
		
		private static final int TIMER_INTERVAL = 2000;
		/**
		 * Maps sensor angles to a rotation of 0, 90, 180 or 270 for the AV control, and reacts
		 * only when the angle moves 20 degrees or more from the last accepted one. Example: last
		 * 0, new 100 gives a move of 100, inside 45 to 134, so 90. On a tablet the angle is first
		 * reduced by 90, so 100 becomes 10 and maps to 0.
		 */
		class VideoOrientationEventListener extends OrientationEventListener
	    {
	    	boolean mbIsTablet = false;
	    	public VideoOrientationEventListener(Context context, int rate)
	    	{
	    		super(context, rate);
	    		mbIsTablet = PhoneStatusTools.isTablet(context);
	    	}
	    	/**
	    	 * Starts below zero, like ORIENTATION_UNKNOWN, so the first real reading compares
	    	 * against 0.
	    	 */
	    	int mLastOrientation = -25;
	    	@Override
	    	public void onOrientationChanged(int orientation) {
	    		// An unknown angle is stored and ignored; the next valid reading then compares
	    		// against 0.
	    		if(orientation == ORIENTATION_UNKNOWN) {
	    			mLastOrientation = orientation;
	    			return;
	    		}
	    		if(mLastOrientation < 0)
	    			mLastOrientation = 0;
	    		if(orientation - mLastOrientation >= 20
	    				|| orientation - mLastOrientation <= -20) {

	    			if(mbIsTablet) {
	                    orientation -= 90;
	                    if(orientation < 0)
	                        orientation += 360;
	                }
	                mLastOrientation = orientation;

	                // Buckets: above 314 or below 45 gives 0, 45 to 134 gives 90, 135 to 224 gives
	                // 180, and the rest (225 to 314) gives 270.
	                if(orientation > 314 || orientation < 45){
	                	if(mQavsdkControl != null){
	                		mQavsdkControl.setRotation(0);
	                	}
	        			mRotationAngle = 0;                	
	                }else if(orientation > 44 && orientation < 135){
	                	if(mQavsdkControl != null){
	                		mQavsdkControl.setRotation(90);
	                	}
	        			mRotationAngle = 90;
	                }else if(orientation > 134 && orientation < 225){
	                	if(mQavsdkControl != null){
	                		mQavsdkControl.setRotation(180);
	                	}
	        			mRotationAngle = 180;
	                }else{
	                	if(mQavsdkControl != null){
	                		mQavsdkControl.setRotation(270);
	                	}
	        			mRotationAngle = 270;
	                }
	    		}
	    	}
	    	
	    }
		
		/**
		 * Creates the listener once, on the application context at UI sensor rate; later calls
		 * keep the existing one.
		 */
		void registerOrientationListener() {
			if (mOrientationEventListener == null)
			{
				mOrientationEventListener  = new VideoOrientationEventListener(super.getApplicationContext(), SensorManager.SENSOR_DELAY_UI);
			}
		}
		
	    /**
	     * enable and disable do nothing until registerOrientationListener has created the
	     * listener.
	     */
	    void startOrientationListener() {
			if (mOrientationEventListener != null)
			{
				mOrientationEventListener.enable();
			}
		}
	    
	    void stopOrientationListener() {
			if (mOrientationEventListener != null)
			{
				mOrientationEventListener.disable();
			}
		}
	    
	    
	/**
	 * When neither mobile nor Wi-Fi reports connected, shows the no-network toast and leaves
	 * through onBack, which also finishes the activity.
	 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			Log.e(TAG, "WL_DEBUG netinfo mobile = " + mobNetInfo.isConnected() + ", wifi = " + wifiNetInfo.isConnected());

			 if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected())
			{
				Log.e(TAG, "WL_DEBUG connectionReceiver no network = " );
				
				if((ctx instanceof Activity)){
					Toast.makeText(getApplicationContext(), ctx.getString(R.string.notify_no_network), Toast.LENGTH_SHORT).show();
					onBack();
				}
			} 
		}
	};
}
