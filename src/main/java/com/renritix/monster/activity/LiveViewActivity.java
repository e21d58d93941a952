/*
 * Opens a live room as a viewer, showing the host's avatar and nickname from the launching Intent
 * while the room's details load. initView fills the host views, dims the cover and starts
 * GetRoomTask, which stores the fetched room in the shared room field and posts notifyRoomInfo.
 * MyHandler then shows the title, cover, like count and follow icon. When the room's state is "0",
 * it calls startAvActivity, which hands the room's details to AvActivity and finishes this screen.
 * The follow icon runs FollowTask, whose reply returns as notifyFollowResult and flips the local
 * follow flag and icon.
 */
package com.renritix.monster.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.AvActivity;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.Room;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.util.ImageLoadUtils;

import java.util.ArrayList;

public class LiveViewActivity extends MyBaseActivity {
    private static final String TAG = LiveViewActivity.class.getSimpleName();

    private static final int DIALOG_WAITING = 0;
    private static final int DIALOG_CLOSE_ROOM = 1;
    private static final int DIALOG_JOIN_ROOM_ERROR = 1;
    private static final int DIALOG_LOGIN_ERROR = 2;
    private static final int DIALOG_CREATE_ROOM_ERROR = 3;
    private static final int DIALOG_LOGIN = 3;
    private static final int DIALOG_LOGOUT = 4;
    private ProgressDialog mDialogWaiting = null;
    private ProgressDialog mDialogCloseRoom = null;
    private ProgressDialog mDialogAtJoinRoom = null;
    private ProgressDialog mDialogLogin = null;
    private ProgressDialog mDialogLogout = null;

    private static final int FOR_START_AVCHAT = 4;
    public static final int MSG_CREATEROOM_TIMEOUT = 1;
    public static final int MAX_TIMEOUT = 5000;

    private boolean mIsVideo = true;

    // identifier
    private String mSelfIdentifier = "";
    private String mPeerIdentifier = "";

    // sender or receiver
    private boolean isSender = false;
    private boolean isReceiver = false;

    /**
     * Filled from the Intent in onCreate. roomID defaults to 0, and room_isDone is replaced by the
     * server's value once a room loads.
     */
    int roomID;
    String room_streamID,room_isDone;
    public SharedPreferences cpPreferences;
    private HotRoomHttp mHttp;
    private GetRoomTask mTask;
    public MyHandler mHandler;
    private Room room;

    ImageView liveRoomCoverImg,tofollowViewer_AddImg,userViewer_avatarimg;
    ProgressBar toLiveView_progressBar;
    TextView toLiveView_progressTxt,roomNameTxt,likeViewer_CountTxt,userViewerNameTxt;
    FollowTask fTask;

    /**
     * Message codes shared by both tasks and MyHandler; they must stay distinct for the handler's
     * two checks to tell the results apart.
     */
    public final int notifyFollowResult = 21;
    public final int notifyRoomInfo = 22;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.live_view);

        // Initialised before initView(), which may already call downImage for the avatar.
        ImageLoadUtils.initImageLoader(this);
        cpPreferences = getSharedPreferences("BeastCam", MODE_PRIVATE);// 保存用户的信息
        roomID = getIntent().getIntExtra("roomID", 0);
        room_streamID = getIntent().getStringExtra("room_streamID");
        room_isDone = getIntent().getStringExtra("room_isDone");
        Log.e(TAG, roomID + "=" + room_streamID);
        mHttp = new HotRoomHttp(LiveViewActivity.this);
        // Created on the UI thread, so the handler's messages, and with them all view updates, run
        // on that thread.
        mHandler = new MyHandler();


        initView();
    }

    private void initView() {


        liveRoomCoverImg = (ImageView) findViewById(R.id.liveRoomCoverImg);
        tofollowViewer_AddImg = (ImageView) findViewById(R.id.tofollowViewer_AddImg);
        toLiveView_progressBar = (ProgressBar) findViewById(R.id.toLiveView_progressBar);
        toLiveView_progressTxt = (TextView) findViewById(R.id.toLiveView_progressTxt);
        roomNameTxt = (TextView) findViewById(R.id.roomNameTxt);
        likeViewer_CountTxt = (TextView) findViewById(R.id.likeViewer_CountTxt);
        userViewer_avatarimg = (ImageView) findViewById(R.id.userViewer_avatarimg);
        userViewerNameTxt = (TextView)  findViewById(R.id.userViewerNameTxt);
        String userAvatar = getIntent().getStringExtra("room_avatar");
        // A null or empty avatar URL shows the bundled default icon instead of starting a
        // download.
        if (userAvatar != null && !"".equals(userAvatar)) {
            ImageLoadUtils.downImage(userAvatar, userViewer_avatarimg);
        }else{
            userViewer_avatarimg.setImageResource(R.drawable.home_avatar_icon);
        }
        userViewerNameTxt.setText(getIntent().getStringExtra("room_nickName"));

        // Dims the cover view to 30% opacity (alpha 0.3). This is a property of the view, so it
        // also applies to the cover image set later by MyHandler.
        liveRoomCoverImg.setAlpha(0.3f);

        mHttp = new HotRoomHttp(LiveViewActivity.this);
        mHandler = new MyHandler();
        mTask= new GetRoomTask();
        // The room loads on a background thread; until notifyRoomInfo arrives, the title, cover,
        // like count and follow icon keep their layout defaults.
        mTask.execute();

        tofollowViewer_AddImg.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the earlier task stops its onPostExecute, so only the newest tap's
                // reply reaches the handler, though the earlier request may already have gone out.
                if (fTask != null) {
                    fTask.cancel(true);
                    fTask = null;
                }
                fTask = new FollowTask();
                fTask.execute();
            }
        });


        ImageView viewer_closeCameraimg = (ImageView) findViewById(R.id.viewer_closeCameraimg);
        viewer_closeCameraimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen without starting AvActivity.
                LiveViewActivity.this.finish();
            }
        });
    }

    private void closeRoom() {

    }

    /**
     * Handles both task results on the UI thread, with one independent check per message code.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            if(msg.what==notifyFollowResult){
                ResultCodeMsg rcm=( ResultCodeMsg) msg.obj;
                // rcm is set only when FollowTask found a loaded room, so room is present for the
                // success branch below.
                if(rcm!=null){
                    if(rcm.getCode()==200){
                        // On a 200 reply the local flag flips and the icon follows it: isFollow 1
                        // becomes 0 and the icon becomes live_user_att, the same image shown on
                        // load for an unfollowed account.
                        if(room.getAccount().getIsFollow()==1) {
                            room.getAccount().setIsFollow(0);
                            tofollowViewer_AddImg.setImageResource(R.drawable.live_user_att);
                        }else{
                            room.getAccount().setIsFollow(1);
                            tofollowViewer_AddImg.setImageResource(R.drawable.live_user_atted_3x);
                        }

                    }else{
                        // Any other code shows the server's message and leaves the flag and icon
                        // as they were.
                        Toast.makeText(LiveViewActivity.this, rcm.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // A null rcm, as left when no room was loaded, shows this fixed toast text
                    // instead of a server message.
                    Toast.makeText(LiveViewActivity.this,
                            "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u527f\uff4f\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7~",
                            Toast.LENGTH_SHORT).show();
                }
            }
            if(msg.what==notifyRoomInfo){
                // A failed fetch still posts notifyRoomInfo with room null. In that case nothing
                // is updated and the stream is never started.
                if(room!=null){
                    roomNameTxt.setText(room.getTitle());
                    // A null or empty cover URL falls back to the bundled default image.
                    if(room.getCover()!=null && !"".equals(room.getCover())){
                        ImageLoadUtils.downImage(room.getCover(),liveRoomCoverImg);
                    }else{
                        liveRoomCoverImg.setImageDrawable(getDrawable(R.drawable.default_i6plus));
                    }
                    likeViewer_CountTxt.setText(room.getLikeCount()+"");
                    if(room.getAccount().getIsFollow() == 1){
                        tofollowViewer_AddImg.setImageResource(R.drawable.live_user_atted_3x);
                    }else{
                        tofollowViewer_AddImg.setImageResource(R.drawable.live_user_att);
                    }
                    // room_isDone holds room.getIsDone() here, since GetRoomTask copies it
                    // whenever room is non-null. Only "0" opens the stream, so "1" or null keeps
                    // this screen showing the room.
                    if("0".equals(room_isDone)){
                        startAvActivity();
                    }

                }
            }
        }
    }

    /**
     * One follow request per tap. rcm carries the reply from the worker thread to onPostExecute,
     * and no progress indicator is shown while it runs.
     */
    protected class FollowTask extends AsyncTask<Object, Void, String> {

        ArrayList list;
        ResultCodeMsg rcm;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... args) {

            // No room (its request failed) leaves rcm null, which the handler reports as an error.
            if (room != null) {
                // Sends the current flag, not the desired one, and the handler flips it only after
                // a 200 reply. A second tap before the first reply cancels that task and sends the
                // same flag again.
                rcm=  mHttp.doFollowUser(room.getAccount().getAccountID(), room.getAccount().getIsFollow());
            }


            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Posting through mHandler keeps all view updates in MyHandler.
            mHandler.sendMessage(mHandler.obtainMessage(notifyFollowResult, rcm));
        }
    }


    /**
     * Runs once from initView. It writes room and room_isDone on the worker thread and only
     * signals the handler from onPostExecute on the UI thread.
     */
    protected class GetRoomTask extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... args) {
            room = mHttp.getRoomDetailByID(roomID);
            if (room != null) {
                // Overwrites the Intent's state with the server's only when a room came back, so a
                // failed fetch keeps the Intent's value.
                room_isDone = room.getIsDone();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Sent even when room is null, which is why the handler checks room first.
            mHandler.sendEmptyMessage(notifyRoomInfo);
        }
    }


    private void refreshWaitingDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Needs a loaded room; it is called only from MyHandler after the room null check.
     */
    private void startAvActivity() {
        Intent intent = new Intent(LiveViewActivity.this, AvActivity.class);
        intent.putExtra("room_streamID", room.getStreamID());
        intent.putExtra("roomID", room.getId());
        intent.putExtra("roomTitle", room.getTitle());
        // The host's account ID is turned into a String by concatenation, while selfIdentifier is
        // the saved account ID, or an empty string when none was saved.
        intent.putExtra("identifier", room.getAccount().getAccountID() + "");
        intent.putExtra("selfIdentifier", cpPreferences.getString("landed_AccountID", ""));
        intent.putExtra("room_avatar", room.getAccount().getAvatar());
        intent.putExtra("room_nickName", room.getAccount().getNickName());
        // The follow flag and counts are passed as loaded or as changed by follow replies, so
        // AvActivity starts with the current follow state.
        intent.putExtra("room_isFollow", room.getAccount().getIsFollow());
        intent.putExtra("room_likeCount", room.getLikeCount());
        intent.putExtra("room_viewCount", room.getViewCount());
        startActivity(intent);
        // Finishing right after startActivity removes this screen from the back stack, so leaving
        // AvActivity does not return here.
        LiveViewActivity.this.finish();
    }
}
