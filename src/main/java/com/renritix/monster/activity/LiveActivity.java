/*
 * Runs the host side of a live broadcast: a camera preview is pushed to a server once the host
 * drags a slider to 90 or more. The start chain goes liveStart, then createGroup (which makes a
 * chat group once), then createRoom and LiveTask, which creates the room on a worker thread. The
 * result comes back through MyHandler to startLive, which sets the push URL, starts the streamer
 * and, on success, opens the chat view and a thread that reports likes every 5 seconds. The main
 * thread, that update thread and the stream retry threads started from the status listener share
 * liveStarting, exit, mActivityResumed and rtmpRoom. back() ends the stream and the group, then
 * either finishes at once or goes through a close popup and a summary popup.
 */
package com.renritix.monster.activity;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.recordlib.service.core.KSYStreamer;
import com.ralviria.recordlib.service.core.KSYStreamerConfig;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.ChatViewActivity;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.Room;
import com.renritix.monster.bean.RtmpRoom;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.http.TcpProvider;
import com.renritix.monster.util.DateTimeUtil;
import com.renritix.monster.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends MyBaseActivity{

    /* view */
    PopupWindow mPopWindowClose;
    /**
     * Hint beside the slider; its alpha fades as the slider moves, and it hides and reappears with
     * the slider.
     */
    TextView textSwap;
    EditText titleText;
    View mLyContent;
    SeekBar seekBar;
    private GLSurfaceView mSurfaceView;
    private ChatViewActivity chatViewCon;
    private TextView bitrate;
    View topView;//管理视图
    private View bottomView;
    PopupWindow popupWindow;
    View btnChat;//聊天气泡按钮
    View btnRev;//翻转按钮
    /* 业务数据 */
    public MyHandler mHandler;
    private LiveTask liveTask;
    /**
     * Progress the slider is snapped back to when the finger lifts.
     */
    int seekbarPos;
    /**
     * Last push URL given to makeConfig; the status listener's retry path points the streamer back
     * at it.
     */
    String mUrl;
    private HotRoomHttp mHttp;
    /**
     * Message code LiveTask posts when room creation finishes; MyHandler acts on no other code.
     */
    public final int notifyToRoomLive=31;
    /**
     * Set once the chat group exists and reused by later attempts, so a retry does not create a
     * second group.
     */
    private String groupId;//组ID
    /**
     * Wall-clock milliseconds of leaving and, below, of a successful start; their difference is
     * the duration in the summary.
     */
    private long mEndTime;
    private long mStartTime;
    boolean liveStarting;
    /**
     * True between onResume and onPause; the retry thread skips startStream while it is false.
     */
    boolean mActivityResumed;
    /**
     * Volatile because the room update thread and the retry threads poll it while the main thread
     * sets it in back().
     */
    volatile boolean exit;
    /**
     * Time of the last accepted camera switch, used by the one-second guard.
     */
    long lastClickTime;
    /**
     * Chooses back()'s path: finish at once, or show the close and summary popups.
     */
    private boolean isLiveSuccess = false;
    private int mHeightDifference = 0;
    /**
     * Room sent to the server: the account is set in initView, title and stream id in LiveTask,
     * and the id is copied back from the reply.
     */
    private Room cRoom;
    /**
     * Server reply from createRoom; null means creation failed, and MyHandler checks that before
     * startLive uses its id and source address.
     */
    private RtmpRoom rtmpRoom;
    /* 直播推流 */
    private KSYStreamer mStreamer;                      // 金山直播推流器
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        // initView also builds the streamer through initLive, which onResume and the listeners
        // rely on; initData then creates the handler that LiveTask and the status listener post
        // to.
        initView();
        initData();
    }
    /**
     * Switches to the live layout by hiding the setup controls and turning on the chat button that
     * initView left disabled at half opacity.
     */
    void setLiveView() {
        topView.setVisibility(View.INVISIBLE);
        btnChat.setEnabled(true);
        btnChat.setAlpha(1.0f);
    }

    /**
     * Shows the slider and its hint again after a failed start, so the host can slide once more.
     */
    void recovery() {
        seekBar.setVisibility(View.VISIBLE);
        textSwap.setVisibility(View.VISIBLE);
    }


    /**
     * This runs on the UI thread after LiveTask posts notifyToRoomLive. It sets isLiveSuccess, the
     * start time, the chat view, the like reporting and the live layout only when startStream
     * returns true. Otherwise the slider comes back for another try.
     */
    void startLive() {
       // Joins the room on the TCP connection before streaming, using the id from the server
       // reply.
       TcpProvider.getInstance().enterRoom(rtmpRoom.getId());
        // The streamer gets the real push address here; until now it held the URL set in initLive.
        makeConfig(rtmpRoom.getSteramList().getSourceAddress());
        if (mStreamer.startStream()) {
            isLiveSuccess = true;
            mStartTime = System.currentTimeMillis();
            setChatView();
            // startUpdateRoom reads chatViewCon, so setChatView must come first.
            startUpdateRoom();
            setLiveView();
        }
        else {
            liveStarting = false;
            recovery();
        }
        // Closes the loading dialog started in liveStart on both outcomes.
        stopLoadingDialog();
    }

    private void initView(){
        // Keeps the screen on for the whole session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSurfaceView = (GLSurfaceView) findViewById(R.id.textureview);
        this.btnRev = findViewById(R.id.btn_rev);
        btnChat = findViewById(R.id.btn_chat);
        // Chat stays disabled and half transparent until setLiveView turns it on after a
        // successful start.
        btnChat.setAlpha(0.5f);
        btnChat.setEnabled(false);
        View btnRev = findViewById(R.id.btn_rev);
        btnRev.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                long curTime = System.currentTimeMillis();
                // Clicks within one second of the last accepted one are dropped; taps at 0, 600
                // and 1200 ms switch the camera at 0 and 1200 only, because lastClickTime moves
                // only on accepted taps.
                if (curTime - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = curTime;
                mStreamer.switchCamera();
            }
        });
        final View btnClose = findViewById(R.id.button);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });
        bitrate=(TextView)findViewById(R.id.textView);
        //进入聊天页面
        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the bottom controls while chat is shown; the chat view callbacks bring
                // them back.
                bottomView.setVisibility(View.INVISIBLE);
                if (chatViewCon != null) {
                    chatViewCon.setShowChatView(true);
                }
            }
        });
        titleText = (EditText)findViewById(R.id.editText);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Lifting the finger snaps the slider back to seekbarPos, so only a drag that
                // reaches 90 has any effect.
                seekBar.setProgress(seekbarPos);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The hint fades linearly over the first 20 steps: progress 5 gives alpha 1 - 5/20
                // = 0.75, and 20 or more hides it fully.
                if (seekBar.getProgress() < 20) {
                    textSwap.setAlpha(1.0f - (float)seekBar.getProgress() / 20);
                }
                else {
                    textSwap.setAlpha(0.0f);
                }
                // This fires for each further change at or above 90 (90, 95, ...), so several
                // delayed liveStart calls can be queued; liveStarting lets only the first through.
                if (seekBar.getProgress() >= 90) {
                    ViewUtil.setKeyboardState(titleText,false);
                    seekBar.setVisibility(View.INVISIBLE);
                    textSwap.setVisibility(View.INVISIBLE);
                    // The 100 ms delay posts liveStart to the main looper instead of running it
                    // inside the slider callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            liveStart();
                        }
                    }, 100);

                }
            }
        });
        textSwap = (TextView) findViewById(R.id.textSwap);
        cRoom = new Room();
        cRoom.setAccount(GlobalVariable.getInstance().getUserInfo());
        bottomView = findViewById(R.id.bottomView);
        topView = findViewById(R.id.topView);
        ViewUtil.setCorner(btnChat, 0, 300, null, "#ffffffff");
        ViewUtil.setCorner(btnRev, 0, 300, null, "#ffffffff");
        // initLive needs mSurfaceView, found earlier in this method.
        initLive();
    }

    //直播
    public void initLive(){
        //创建直播推流器对象
        mStreamer = new KSYStreamer(this);
        //设置预览界面
        mStreamer.setDisplayPreview(mSurfaceView);
        //设置Streamer的事件监听
        mStreamer.setOnStatusListener(mOnErrorListener);
        // makeConfig needs mStreamer to exist, so it comes after construction; startLive later
        // replaces this URL with the room's source address.
        makeConfig("");
        //设置Log开关
        mStreamer.enableDebugLog(false);

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    void setChatView() {
        FrameLayout layout = (FrameLayout)findViewById(R.id.chatView);
        chatViewCon = new ChatViewActivity(this, cRoom);
        chatViewCon.host = true;
        // Each callback hides the bottom controls while the chat view or user menu is out and
        // shows them when it closes.
        chatViewCon.cb = new ChatViewActivity.IChatViewActivity() {

             @Override
            public   void onFullScreenDisable() {
                bottomView.setVisibility(View.VISIBLE);
             }

            @Override
            public  void onChatViewStateChange(Boolean out) {
                bottomView.setVisibility(out ?  View.INVISIBLE  : View.VISIBLE);
            }
            @Override
            public  void onUserMenuStateChange(Boolean out) {
                bottomView.setVisibility(out ?  View.INVISIBLE  : View.VISIBLE);
            }
        };
        // The chat view's own close button takes the same exit path as the screen's close button.
        chatViewCon.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        layout.addView(chatViewCon.view);
        // Members are loaded for the chat group created in createGroup.
        chatViewCon.initMember(groupId);

    }

    /**
     * Before a successful start, leaving stops the stream, quits the group and finishes at once.
     * After a successful start, it saves the end time and shows the close popup instead of
     * finishing, unless the screen is already being destroyed. Both paths set exit, which stops the
     * room update thread and the stream retry thread.
     */
    void back(){
        if (!isLiveSuccess) {

            // Both paths stop the stream and quit the group; only the ending differs.
            mStreamer.stopStream();
            if (chatViewCon != null) {
                chatViewCon.quitGroup();
            }
           exit=true;
            finish();
            // No enter animation, and pop_dismiss for the leaving screen.
            LiveActivity.this.overridePendingTransition(0, R.anim.pop_dismiss);
        }else {
            // Recorded before the popup so showPopupWindow can compute the duration.
            mEndTime=System.currentTimeMillis();
            mStreamer.stopStream();
            if (chatViewCon != null) {
                chatViewCon.quitGroup();
            }
            exit=true;
            // No close popup on a screen that is being destroyed.
            if (!isDestroyed()) {
                closePop();
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key handled here, so back() alone decides whether the
        // screen closes; other keys return false.
        boolean re = false;
        //返回键时执行退出逻辑
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            re = true;
        }
        return re;
    }

    private void makeConfig(String url){
        // Kept for the status listener, which applies it again before retrying the stream.
        mUrl=url;


        KSYStreamerConfig.Builder builder = new KSYStreamerConfig.Builder();
        /* 推流地址 */
        builder.setmUrl(url);
        //设置推流的帧率，fps
        builder.setFrameRate(15);

        // Video bitrate starts at 400 and may move between the 300 minimum and the 800 maximum;
        // audio is fixed at 48.
        builder.setInitVideoBitrate(400);
        builder.setMaxVideoBitrate(800);
        builder.setMinVideoBitrate(300);
        builder.setAudioBitrate(48);
        builder.setVideoResolution(2);
        builder.setDefaultLandscape(false);
        // Current time in whole seconds, as a string; for example, 12,345,678 ms gives "12345".
        builder.setTimeSecond(String.valueOf(System.currentTimeMillis() / 1000));
        // The built config replaces the streamer's previous one, which is how startLive swaps in
        // the push address.
        mStreamer.setConfig(builder.build());
    }

    //----------------------------------------------以下是KSYStreamer相关函数---------------------------------------//
    @Override
    public void onResume() {
        super.onResume();
        // The streamer follows the activity lifecycle. mActivityResumed is read by the retry
        // thread in the status listener.
        mStreamer.onResume();
        mActivityResumed = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also clears mActivityResumed, so retry threads wait until onResume.
        mStreamer.onPause();
        mActivityResumed = false;
    }

    private void initData( ) {
        mHttp=new HotRoomHttp(this);
        // The handler is created here on the main thread, so messages from LiveTask and the
        // streamer callback are handled on it.
        mHandler=new MyHandler();

    }

    private void startBitrateTimer () {
    }


    /**
     * liveStarting blocks repeated starts. A failed group creation, room creation or stream start
     * clears it, so the slider that comes back can start again.
     */
    private void liveStart() {
        if (!liveStarting) {
            startLoadingDialog();
            liveStarting = true;
            createGroup();
        }
    }

    /**
     * Runs the blocking room creation off the main thread; onPostExecute then hands the outcome to
     * MyHandler, which calls startLive or recovers.
     */
    protected class LiveTask extends AsyncTask<Integer,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... integers) {

            // An empty title falls back to the user's nickname followed by 的直播.
            final String   title=titleText.getText().toString();
            if(title!=null&&! "".equals(title)){
                cRoom.setTitle(title);
            }else{
                cRoom.setTitle( GlobalVariable.getInstance().getUserInfo().getNickName()+"的直播");
            }
            // The chat group id is sent as the room's stream id.
            cRoom.setStreamID(groupId);
        // rtmpRoom is written on the worker thread; MyHandler reads it only after onPostExecute
        // posts notifyToRoomLive.
        rtmpRoom=	mHttp.createRoom(cRoom);


            if (rtmpRoom != null) {
                // The server's room id is copied into cRoom, which the chat view receives later.
                cRoom.setId(rtmpRoom.getId());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Posted whatever the outcome; MyHandler tells success from failure by whether
            // rtmpRoom is null.
            mHandler.sendEmptyMessage(notifyToRoomLive);
        }
    }

    private void createRoom(String groupID) {
        liveTask=new LiveTask();
        // Runs on the thread pool executor, so the task does not wait behind other serial
        // AsyncTasks.
        liveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void createGroup() {

        // The first attempt creates a group whose member list holds just the host; later attempts
        // reuse groupId and go straight to createRoom.
        if (groupId == null) {
            String aid = "" + GlobalVariable.getInstance().getUserInfo().getAccountID();
            List<String> members = new ArrayList<>();
            members.add(aid);
            TIMGroupManager.getInstance().createGroup("ChatRoom", members,
                    "mygroup", new TIMValueCallBack<String>() {
                        @Override
                        public void onError(int code, String desc) {
                            // Clears liveStarting, closes the loading dialog and brings back the
                            // slider, so the host can try again.
                            liveStarting = false;
                            stopLoadingDialog();
                            recovery();
                            Toast.makeText(LiveActivity.this, "创建失败" + desc, 2000).show();
                        }

                        @Override
                        public void onSuccess(String newGroupId) {
                            // Stored so a retry after a failed room creation does not create a new
                            // group.
                            groupId = newGroupId;
                            createRoom(newGroupId);
                        }
                    });
        }
        else {
            createRoom(groupId);
            recovery();
        }
    }


    /** TextureView回调*/
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }


    /**
     * Runs until exit is set. It ticks once a second, and every 5th tick sends the current like
     * count for this room. When exit ends the loop, the live is reported as stopped (api/7). An
     * interrupt also sets exit, but returns without that report.
     */
    void startUpdateRoom() {
        Log.v("123", "updateRoom enter");

        Thread viewThread= new Thread(new Runnable() {
            @Override
            public void run() {
                int timeCount = 0;
                // A separate Room holding the live room id, used for the periodic updates and for
                // the final stop call.
                final   Room room=new Room();
                room.setId(rtmpRoom.getId());
                HotRoomHttp rHttp = new HotRoomHttp(LiveActivity.this);
                Log.v("123", "updateRoom while" + exit + " m " + Thread.currentThread().getName());
                while( !exit) {
                    try {
                        // The thread sleeps first and timeCount counts elapsed seconds, so the
                        // first report goes out after 5 seconds, then at 10, 15 and so on.
                        Thread.sleep(1000);
                        timeCount++;
                       if(timeCount==60){
                       }
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                        exit=true;
                        Log.v("123", "updateRoom exit" );
                        return;
                    }
                    // 每5秒上报一次点赞数
                    if (timeCount % 5 == 0) {
                        // chatViewCon is set by setChatView before this thread starts.
                        room.setLikeCount(chatViewCon.zanCount);
                     rHttp.updateRoom(room);
                    }
                }
                Log.v("123", "updateRoom exit2" );
                // Reached when exit ends the loop, not after an interrupt.
                rHttp.stopLiveByID(room.getId());

            }
        },"liveThread");
        viewThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A host who already left (the close button or back) is not taken through back() again.
        if (!exit) {
            back();
        }
            // The chat view is ended and the streamer destroyed after back() has already stopped
            // the stream.
            if (chatViewCon != null) {
                chatViewCon.end();
            }
        mStreamer.onDestroy();
        if (mHandler != null) {
            //清空消息队列
            mHandler.removeCallbacksAndMessages(null);
            mHandler=null;
        }
    }

    /*
     * 消息处理类
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Acts only on notifyToRoomLive; any other what value is left unhandled.
            switch(msg.what) {
                case notifyToRoomLive:
                    // Null means createRoom failed, so the state is reset and the slider can be
                    // used again.
                    if(rtmpRoom==null){
                           liveStarting = false;
                           stopLoadingDialog();
                           recovery();
                    }else{
                       startLive();
                    }
                    break;
            }
        }
    }

    /*
     * 推流状态监听
     */
    public KSYStreamer.OnStatusListener mOnErrorListener = new KSYStreamer.OnStatusListener() {
        @Override
        public void onStatus(int what, int arg1, int arg2, String msg) {
            Log.d(TAG, "------------mOnErrorListener callback: onError, what = " + what);
            // Every case logs; cases 0, -1002 and -3001 and the default branch also forward the
            // code and message to mHandler.
            switch (what) {
                case -1001:
                    Log.d(TAG, "KSYVIDEO_AUTH_ERROR");
                    break;
                case 0:
                    Log.d(TAG, "KSYVIDEO_OPEN_STREAM_SUCC");
                    // mHandler is null after onDestroy, here and below.
                    if (mHandler != null) {
                        mHandler.obtainMessage(what, "start stream succ").sendToTarget();
                    }
                    break;
                case -1002:
                    Log.d(TAG, "KSYVIDEO_ENCODED_FRAME_THRESHOLD");
                    if (mHandler != null) {
                        mHandler.obtainMessage(what, "KSYVIDEO_ENCODED_FRAME_THRESHOLD").sendToTarget();
                    }
                    break;
                case -3002:
                    Log.e(TAG, "---------KSYVIDEO_EST_BW_RAISE");
                    break;
                case -3003:
                    Log.e(TAG, "---------KSYVIDEO_EST_BW_DROP");
                    break;
                case -1003:
                    Log.e(TAG, "---------KSYVIDEO_ENCODED_FRAMES_FAILED");
                    break;
                case -3001:
                    if (mHandler != null) {
                        mHandler.obtainMessage(what, "network not good").sendToTarget();
                    }
                    break;
                // Any other status code is handled here: the streamer is pointed back at the last
                // configured URL, and a background thread then calls startStream every 2 seconds
                // until one call succeeds or the host leaves (exit).
                default:
                    // Retry starts only when a message string comes with the status; the forward
                    // to mHandler below happens either way.
                    if (msg != null) {
                        mStreamer.updateUrl(mUrl);
                        // 每2秒重试推流，直到成功
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Each pass sleeps 2 seconds, then tries startStream only while
                                // the activity is resumed; an interrupted sleep is logged and the
                                // loop goes on.
                                boolean trying = true;
                                while (trying && !exit) {
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // While paused, the loop keeps sleeping without trying, so a
                                    // long pause is waited out in 2-second steps.
                                    if (!mActivityResumed) {
                                        continue;
                                    }
                                    if (mStreamer.startStream()) {
                                        trying = false;
                                    }


                                }
                            }
                        }).start();
                    }
                    if (mHandler != null) {
                        mHandler.obtainMessage(what, msg).sendToTarget();
                    }
                    break;
            }
        }
    };
    /**
     * Full-screen popup shown after a successful live ends: one button just closes it, the other
     * opens the summary in showPopupWindow.
     */
    private void closePop() {

        final View layout = LayoutInflater.from(this).inflate(R.layout.live_cloce_pop,null);
         TextView completeBtn = (TextView)layout.findViewById(R.id.cloce_complete_tv);
         TextView tvSee = (TextView)layout.findViewById(R.id.cloce_see_tv);

        tvSee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this popup; the activity stays open, with the stream already stopped
                // by back().
                mPopWindowClose.dismiss();
            }
        });
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The summary popup is shown before this one is dismissed.
                showPopupWindow();
                mPopWindowClose.dismiss();

            }
        });

        ViewUtil.setCorner(completeBtn,3,1000,"#ffffffff","#00000000");
        ViewUtil.setCorner(tvSee,3,1000,"#ffffffff","#00000000");
        // MATCH_PARENT for width and height, so the popup covers the screen; it also takes focus.
        mPopWindowClose=new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        mPopWindowClose.setBackgroundDrawable(null);
        mPopWindowClose.showAtLocation(layout,Gravity.BOTTOM, 0, 0);
    }

    /**
     * Fills the summary with the viewer count, like count and duration taken from chatViewCon;
     * without a chat view the fields keep their layout text.
     */
    public void showPopupWindow() {
        // 一个自定义的布局，作为显示的内容

        View contentView =  LayoutInflater.from(this).inflate(R.layout.live_complete, null);
        Button completeBtn = (Button)contentView.findViewById(R.id.complete_btn);
        TextView tvLook = (TextView)contentView.findViewById(R.id.comlete_look_tv);
        TextView tvGood = (TextView)contentView.findViewById(R.id.complete_good_tv);
        TextView tvTime =  (TextView)contentView.findViewById(R.id.comlete_time_tv);
        if (chatViewCon!=null){
            tvLook.setText(""+chatViewCon.viewCount);
            tvGood.setText(""+chatViewCon.zanCount);
            // Duration in ms from the start in startLive to the end saved in back(); for example,
            // 90,000 ms is handed to DateTimeUtil.formatTime.
            long time=mEndTime-mStartTime;
            tvTime.setText(DateTimeUtil.formatTime(time));
        }

        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a successful live, the activity finishes only from this button.
                finish();
                LiveActivity.this.overridePendingTransition(0, R.anim.pop_dismiss);
                popupWindow.dismiss();
            }
        });

        ViewUtil.setCorner(completeBtn,3,1000,"#FF000000","#FFB0B0B0");

        popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(null);
        // popwindoAnim supplies the show and dismiss animation.
        popupWindow.setAnimationStyle(R.style.popwindoAnim);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

    }
}
