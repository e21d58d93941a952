/*
 * Shows the details of one live room and lets the viewer follow or unfollow the room's account.
 * onCreate reads the room ID and state flags from the launching Intent and the saved account ID
 * from preferences. initView then binds the views and starts GetRoomTask, which loads the room on
 * a background thread into the shared room field and posts notifyRoomInfo. MyHandler fills in the
 * title, cover, counts, state and follow label on the UI thread. A tap on the follow button runs
 * FollowTask, whose reply comes back as notifyFollowResult so the handler can flip the local
 * follow flag and the label.
 */
package com.renritix.monster.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.Room;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.util.ImageLoadUtils;

public class LiveDetailActivity extends MyBaseActivity{
    public static final int MAX_TIMEOUT = 5000;
    public static final int MSG_CREATEROOM_TIMEOUT = 1;
    private static final String TAG = LiveDetailActivity.class.getSimpleName();

    int roomID;
    String room_streamID,room_isDone;
    public SharedPreferences cpPreferences;
    private HotRoomHttp mHttp;
    private Room room;
    public MyHandler mHandler;

    ImageView liveRoomCoverImg;
    TextView roomNameTxt, roomStateTxt, likeCountTxt, viewCountTxt, backHotPageTxt;
    Button isFollowBtn;
    ProgressBar follow_progressBar;

    private GetRoomTask mTask;
    FollowTask fTask;
    private String mSelfIdentifier = "";
    private String mPeerIdentifier = "";


    public final int notifyFollowResult = 21;
    public final int notifyRoomInfo = 22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.live_detail);
        cpPreferences = getSharedPreferences("BeastCam", MODE_PRIVATE);// 保存用户的信息
        // A missing extra gives room ID 0, which is still passed to getRoomDetailByID.
        roomID = getIntent().getIntExtra("roomID", 0);
        room_streamID = getIntent().getStringExtra("room_streamID");
        room_isDone = getIntent().getStringExtra("room_isDone");
        Log.e(TAG, roomID + "=" + room_streamID);
        mHttp = new HotRoomHttp(LiveDetailActivity.this);
        mHandler = new MyHandler();
        // Falls back to an empty string when no account ID has been saved in preferences.
        mSelfIdentifier = cpPreferences.getString("landed_AccountID", "");
        mPeerIdentifier = getIntent().getStringExtra("mPeerIdentifier");

        initView();
        Log.e(TAG, "WL_DEBUG onCreate " + " self:" + mSelfIdentifier + " peer:" + mPeerIdentifier);


    }

    private void initView() {

        liveRoomCoverImg = (ImageView) findViewById(R.id.liveRoomCoverImg);
        roomNameTxt = (TextView) findViewById(R.id.roomNameTxt);
        roomStateTxt = (TextView) findViewById(R.id.roomStateTxt);
        likeCountTxt = (TextView) findViewById(R.id.likeCountTxt);
        viewCountTxt = (TextView) findViewById(R.id.viewCountTxt);
        isFollowBtn = (Button) findViewById(R.id.isFollowBtn);
        backHotPageTxt = (TextView) findViewById(R.id.backHotPageTxt);
        follow_progressBar = (ProgressBar) findViewById(R.id.follow_progressBar);

        ImageLoadUtils.initImageLoader(this);

        mHttp = new HotRoomHttp(LiveDetailActivity.this);
        mHandler = new MyHandler();
        mTask= new GetRoomTask();
        // The room loads asynchronously, so every view filled from it keeps its layout default
        // until MyHandler receives notifyRoomInfo.
        mTask.execute();

        backHotPageTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveDetailActivity.this.finish();
            }
        });

        // This check runs right after the task is started, so it reads the Intent's value unless
        // the background fetch has already replaced it; a null value keeps the button visible,
        // since only the exact string "-1" hides it.
        if("-1".equals(room_isDone)) {
            isFollowBtn.setVisibility(View.GONE);
        }else{
            // follow state: 1 followed, 0 not followed
            isFollowBtn.setVisibility(View.VISIBLE);
            isFollowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling the earlier task keeps its onPostExecute from running, so only
                    // the newest tap's reply reaches the handler, though the earlier request may
                    // already have gone out.
                    if (fTask != null) {
                        fTask.cancel(true);
                        fTask = null;
                    }
                    fTask = new FollowTask();
                    fTask.execute();
                }
            });
        }

    }



    /**
     * Created on the UI thread in onCreate and initView, so every view update from both tasks runs
     * here; the two message codes are handled by independent checks.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            if(msg.what==notifyFollowResult){
                ResultCodeMsg rcm=( ResultCodeMsg) msg.obj;
                // rcm is set only when FollowTask found a loaded room, so room is present in this
                // branch.
                if(rcm!=null){
                    // Only code 200 counts as success. The local flag is then flipped and the
                    // label switched to match: isFollow 1 becomes 0 and the label becomes "关注",
                    // the same label shown on load for an unfollowed account.
                    if(rcm.getCode()==200){
                        if(room.getAccount().getIsFollow()==1) {
                            room.getAccount().setIsFollow(0);
                            isFollowBtn.setText("关注");
                        }else{
                            room.getAccount().setIsFollow(1);
                            isFollowBtn.setText("取消关注");
                        }

                    }else{
                        // Any other code shows the server's own message and leaves the flag and
                        // label unchanged.
                        Toast.makeText(LiveDetailActivity.this, rcm.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(LiveDetailActivity.this, "出错了，请重试~", Toast.LENGTH_SHORT).show();
                }

                // Hidden after every follow result, whether success, failure or a null reply,
                // undoing the show in FollowTask.onPreExecute.
                follow_progressBar.setVisibility(View.GONE);
            }

            if(msg.what==notifyRoomInfo){
                // A failed fetch still posts this message with room null, and in that case nothing
                // is updated.
                if(room!=null){
                    roomNameTxt.setText(room.getTitle());
                    // A null or empty cover URL falls back to the bundled default image instead of
                    // starting a download.
                    if(room.getCover()!=null && !"".equals(room.getCover())){
                        ImageLoadUtils.downImage(room.getCover(), liveRoomCoverImg);
                    }else{
                        liveRoomCoverImg.setImageDrawable(getDrawable(R.drawable.default_i6plus));
                    }
                    likeCountTxt.setText(room.getLikeCount()+"");
                    viewCountTxt.setText(room.getViewCount()+"");
                    if(room.getAccount().getIsFollow() == 1){
                        isFollowBtn.setText("取消关注");
                    }else{
                        isFollowBtn.setText("关注");
                    }

                    // "1" shows ENDED, any other non-null value shows LIVE, and null leaves the
                    // state text as laid out.
                    if(room.getIsDone() != null){
                        if(room.getIsDone().equals("1")){
                            roomStateTxt.setText("ENDED");
                        }else{
                            roomStateTxt.setText("LIVE");
                        }
                    }

                }
            }
        }
    }

    /**
     * Runs one follow request per tap. rcm carries the reply from the worker thread to
     * onPostExecute.
     */
    protected class FollowTask extends AsyncTask<Object, Void, String> {

        ResultCodeMsg rcm;

        @Override
        protected void onPreExecute() {

            follow_progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... args) {

            // No room (its request failed) leaves rcm null, which the handler reports as an error.
            if (room != null) {
                // Sends the account's current follow flag, not the desired one, and the handler
                // changes the local flag only after a 200 reply. A second tap before the first
                // reply arrives cancels the first task and sends the same flag again.
                rcm=  mHttp.doFollowUser(room.getAccount().getAccountID(), room.getAccount().getIsFollow());
            }


            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Posted through the handler rather than touching views here, so all view changes stay
            // in MyHandler.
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
                // Replaces the Intent's state with the server's, but only when a room came back.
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

}
