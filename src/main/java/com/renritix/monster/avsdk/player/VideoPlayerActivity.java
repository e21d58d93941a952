/*
 * Plays one room's video with the media player, either a recorded replay or a live stream, and
 * ends with a full-screen summary popup. onCreate reads the Room from the intent and takes its
 * live RTMP URL, but the first replay URL replaces it when present and sets isReplay. A room that
 * is not a replay and whose isDone is not "0" only gets the popup. Otherwise it builds either
 * replay controls or the live chat, gift and share overlay, and initPlayer prepares the player
 * asynchronously. Completion and error listeners release and rebuild the player on the same URL,
 * and horizontal flings toggle full screen in live mode.
 */
package com.renritix.monster.avsdk.player;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.loopj.android.http.RequestParams;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.ChatViewActivity;
import com.renritix.monster.avsdk.ChatViewActivity.IChatViewActivity;
import com.renritix.monster.avsdk.GiftListMenu;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.GiftBean;
import com.renritix.monster.bean.GiftResultBean;
import com.renritix.monster.bean.Room;
import com.renritix.monster.data.loader.DataLoaderHelper;
import com.renritix.monster.data.loader.DataLoaderHelper.OnDataLoadListener;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.global.GlobalDevice;
import com.renritix.monster.http.TcpProvider;
import com.renritix.monster.util.ImageLoaderUtil;
import com.renritix.monster.util.ToastUtil;
import com.renritix.monster.util.ViewUtil;
import com.renritix.monster.util.WXShare;
import com.renritix.monster.view.UKDialog;
import com.renritix.monster.view.UKDialog.DialogItemClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All playback goes through one ksyMediaPlayer field, which is null between a release and the next
 * initPlayer, so every caller checks it before use.
 */
public class VideoPlayerActivity extends MyBaseActivity implements GestureDetector.OnGestureListener {

    public static final int UPDATE_QOS = 2;

    private static final String TAG = "VideoPlayerActivity";

    private String mVideoPath;
    private Context mContext;
    private boolean mBackPressed;
    private Handler mHandler;
    private Room room;

    private ChatViewActivity chatViewCon;
    /**
     * Last surface handed to the player, or null once the surface is destroyed; initPlayer uses it
     * to decide whether a fresh player can attach the display at once.
     */
    private Surface mSurface = null;
    private VideoSurfaceView mVideoSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    private KSYMediaPlayer ksyMediaPlayer;
    private ViewGroup heartGroup;
    private View bottomView;
    private ImageView bgImageView;
    /**
     * Both stay 0 until onPrepared reads them, and onVideoSizeChanged ignores size changes while
     * they are 0.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private ImageLoaderUtil imageLoader;

    /**
     * True for a replay, and also set for a live stream after four completions, after which the
     * next completion shows the summary popup instead of restarting.
     */
    private boolean isReplay = false;
    TextView textBeginTime, textEndTime;
    SeekBar seekBar;
    PopupWindow popupWindow;
    Timer replayTimer;
    WindowManager wm;
    /**
     * Replay duration in seconds, 0 until the replay timer first reads a nonzero duration; seeking
     * is ignored and the popup shows "00:00" while it is 0.
     */
    int endTime;
    String playUrl;
    /**
     * Overwritten on every fling with a sixth of the window width, so this starting value is never
     * used for a comparison.
     */
    private int horizontalMinDistance = 300;
    /**
     * With 0, any nonzero horizontal velocity passes the fling check.
     */
    private int minVelocity = 0;
    private GestureDetector mGestureDetector;// 用户滑动，点击，长按 事件
    private int nWindowWidth;
    GiftListMenu giftMenu;

    /**
     * Null until the gift list request succeeds, so a gift menu opened earlier gets null.
     */
    ArrayList<GiftBean> giftList;

    /**
     * Runs once prepareAsync finishes: sizes the surface view to the video and then starts
     * playback, which is why the loading dialog is dismissed here.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final IMediaPlayer mp) {
            Log.v(TAG, "onPrepared  ....");
            // Returns early if the player was released and nulled before this callback arrived.
            if (ksyMediaPlayer == null) {
                return;
            }
            mVideoWidth = ksyMediaPlayer.getVideoWidth();
            mVideoHeight = ksyMediaPlayer.getVideoHeight();
            stopLoadingDialog();
            if (mVideoSurfaceView != null) {
                mVideoSurfaceView.setVideoDimension(ksyMediaPlayer.getVideoWidth(), ksyMediaPlayer.getVideoHeight());
                mVideoSurfaceView.requestLayout();
            }

            ksyMediaPlayer.start();
        }
    };
    /**
     * Only logs; buffering progress drives no UI.
     */
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener =
            new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(final IMediaPlayer mp, final int percent) {
                    Log.v(TAG, "onBufferingUpdate");
                }
            };
    /**
     * Resizes the surface view only after onPrepared has stored a size and only when the reported
     * size differs; the new size is read back from the player rather than from the parameters.
     */
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangeListener =
            new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(final IMediaPlayer mp, final int width, final int height,
                                               final int sarNum, final int sarDen) {
                    Log.v(TAG, "onVideoSizeChanged");
                    if (mVideoWidth > 0 && mVideoHeight > 0) {
                        if (width != mVideoWidth || height != mVideoHeight) {
                            mVideoWidth = mp.getVideoWidth();
                            mVideoHeight = mp.getVideoHeight();
                            if (mVideoSurfaceView != null) {
                                mVideoSurfaceView.setVideoDimension(mVideoWidth, mVideoHeight);
                                mVideoSurfaceView.requestLayout();
                            }
                        }
                    }
                }
            };

    /**
     * A seek from the replay seek bar ends here, so the loading dialog is hidden.
     */
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompletedListener =
            new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(final IMediaPlayer mp) {
                    Log.e(TAG, "onSeekComplete...............");
                    stopLoadingDialog();
                }
            };
    /**
     * Counts completions of a live stream; it is never reset, so the limit covers the whole
     * activity lifetime.
     */
    public int completionCount = 0;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener =
            new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(final IMediaPlayer mp) {

                    // Shown on every completion, before the branch decides whether to restart.
                    ToastUtil.showLongText(VideoPlayerActivity.this, "completion");
                    // isReplay doubles as "stop retrying": for a replay, or for a live stream that
                    // has already completed four times, completion ends playback with the summary
                    // popup.
                    if (isReplay) {
                        showPopupWindow();
                        stopLoadingDialog();
                    } else {
                        // completionCount++ compares the old value, so the first three completions only
                        // restart the stream; the fourth sets isReplay, and the fifth takes the
                        // branch above and shows the end-of-show popup instead of restarting.
                        if (completionCount++ > 2) {
                            isReplay = true;
                        }

                        // The old player is released and nulled first so initPlayer can build a
                        // new one on the same playUrl.
                        videoPlayEnd();
                        initPlayer(playUrl);
                    }
                }
            };

    /**
     * Every error hides the loading dialog and rebuilds the player on the same URL; unlike
     * completions, errors are not counted, so each one triggers another rebuild.
     */
    private IMediaPlayer.OnErrorListener mOnErrorListener =
            new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(final IMediaPlayer mp, final int what, final int extra) {
                    Log.v(TAG, "OnErrorListener");
                    stopLoadingDialog();
                    videoPlayEnd();
                    initPlayer(playUrl);

                    // The rebuild has already started; the switch only chooses the log text, with
                    // code 1 logged as unknown.
                    switch (what) {
                        case 1:
                            Log.e(TAG, "OnErrorListener, Error Unknown:" + what + ",extra:" + extra);
                            break;
                        default:
                            Log.e(TAG, "OnErrorListener, Error:" + what + ",extra:" + extra);
                    }
                    return false;
                }
            };

    /**
     * Only logs the info code and extra value and returns false.
     */
    public IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(final IMediaPlayer iMediaPlayer, final int what, final int extra) {


            Log.d(TAG, "onInfo, what:" + what + ",extra:" + extra);

            return false;
        }
    };



    /**
     * Connects the player to the surface view's holder as the surface changes.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format,
                                   final int width, final int height) {
            // While a player exists, display and keep-screen-on are set on each change, but
            // setSurface is called only when the surface object is new.
            if (ksyMediaPlayer != null) {
                Surface newSurface = holder.getSurface();
                ksyMediaPlayer.setDisplay(holder);
                ksyMediaPlayer.setScreenOnWhilePlaying(true);
                if (mSurface != newSurface) {
                    mSurface = newSurface;
                    ksyMediaPlayer.setSurface(mSurface);
                }

            }
        }

        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            // after we return from this we can't use the surface any more
            Log.d(TAG, "surfaceDestroyed");
            // Clearing mSurface stops a later initPlayer from attaching the display to a destroyed
            // surface.
            if (ksyMediaPlayer != null) {
                mSurface = null;
            }
        }
    };

    public VideoPlayerActivity() {
    }

     /**
      * Must run before initReplayView or initLiveView, since both change bottomView.
      */
     void initView() {
        bottomView = findViewById(R.id.playbottomView);
    }

    /**
     * Replay mode: shows the close button and player controls, hides the live bottom bar, wires
     * the seek bar and starts a timer that refreshes progress.
     */
    private void initReplayView() {
        View close = findViewById(R.id.closeButton);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.playerControl).setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.INVISIBLE);

        textBeginTime = (TextView) findViewById(R.id.video_start_time_tv);
        textEndTime = (TextView) findViewById(R.id.video_end_time_tv);
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in milliseconds because the maximum comes from getDuration, so it
                // goes straight to seekTo; before endTime is known the drag does nothing.
                if (ksyMediaPlayer != null && endTime != 0)
                    ksyMediaPlayer.seekTo(seekBar.getProgress());
            }
        });
        replayTimer = new Timer();
        // Ticks every 500 ms after a 500 ms delay on the timer's own thread; the Handler is
        // created when the task is built in onCreate, on the main thread, so posted UI updates run
        // there.
        replayTimer.schedule(new TimerTask() {
            Handler handler = new Handler();

            public void run() {
                Log.v("123", "replaytTimer.");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ksyMediaPlayer != null) {
                            seekBar.setProgress((int) ksyMediaPlayer.getCurrentPosition());
                            // Position in milliseconds becomes whole seconds shown as mm:ss, e.g.
                            // 125000 ms gives 125 s and "02:05"; minutes are not capped at 59, so
                            // 3725 s shows "62:05".
                            int currentTime = (int) ksyMediaPlayer.getCurrentPosition() / 1000;
                            textBeginTime.setText(String.format("%02d:%02d", currentTime / 60, currentTime % 60));
                            // Duration is read once; if the player still reports 0 it stays unset
                            // and the next tick tries again.
                            if (endTime == 0) {
                                seekBar.setMax((int) ksyMediaPlayer.getDuration());
                                endTime = (int) ksyMediaPlayer.getDuration() / 1000;
                                textEndTime.setText(String.format("%02d:%02d", endTime / 60, endTime % 60));
                            }
                        }


                    }
                }, 0);
            }

        }, 500, 500);


    }

    /**
     * Live mode: builds the chat controller for the room, joins its chat group by stream ID, and
     * wires chat, share, gift and close buttons; bottomView must already be set.
     */
    private void initLiveView() {

        FrameLayout layout = (FrameLayout) findViewById(R.id.chatLayout);

        chatViewCon = new ChatViewActivity(this, room);

        heartGroup = (ViewGroup) findViewById(R.id.heartGroup);
        // Each chat state change hides the bottom bar while the chat or user menu is open and
        // shows it again afterwards.
        chatViewCon.cb = new IChatViewActivity() {
            @Override
            public void onFullScreenDisable() {
                bottomView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onChatViewStateChange(Boolean enable) {
                bottomView.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);

            }

            @Override
            public void onUserMenuStateChange(Boolean enable) {
                bottomView.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);

            }
        };
        chatViewCon.joinToGroup(room.getStreamID());


        final View btnChat = findViewById(R.id.btnChat);
        final View btnShare = findViewById(R.id.btnShare);
        final View btnGift = findViewById(R.id.btnGift);

        ViewUtil.setCorner(btnChat, 0, 300, null, "#ffffffff");
        ViewUtil.setCorner(btnShare, 0, 300, null, "#ffffffff");
        ViewUtil.setCorner(btnGift, 0, 300, null, "#ffffffff");

        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWx(room);
            }
        });

        // Hearts start at 90% of the screen width and height, e.g. (972, 1728) on a 1080 by 1920
        // screen.
        chatViewCon.heartStartPoint = new Point(GlobalDevice.getInstance().getScreenWidth() * 9 / 10
                , GlobalDevice.getInstance().getScreenHeight() * 9 / 10);
        btnChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomView.setVisibility(View.INVISIBLE);
                chatViewCon.setShowChatView(true);

            }
        });

        btnGift.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomView.setVisibility(View.INVISIBLE);
                chatViewCon.chatMsgView.setVisibility(View.INVISIBLE);
                // A new menu is built on every tap from giftList as it stands at that moment.
                giftMenu = new GiftListMenu(VideoPlayerActivity.this, giftList);
                giftMenu.btnSend.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The selection is looked up in GiftListMenu's static list by the menu's
                        // current index, and only the gift id is sent.
                        GiftBean gift = GiftListMenu.giftlist.get(giftMenu.currentSelectIndex);
                        sendGiftRequest(gift.id);

                    }
                });
                giftMenu.showInView(findViewById(R.id.btnGift));
                // Dismissing the menu restores the bottom bar and chat messages hidden above.
                giftMenu.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        bottomView.setVisibility(View.VISIBLE);
                        chatViewCon.chatMsgView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        layout.addView(chatViewCon.view);
        View btnClose = chatViewCon.btnClose;
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Builds a fresh player for url, registers all listeners and starts asynchronous preparation;
     * a null url returns with no player, leaving the loading dialog up.
     */
    private void initPlayer(final String url) {

        if (url == null) {
            return;
        }

        mVideoSurfaceView = (VideoSurfaceView) findViewById(R.id.player_surface);
        mSurfaceHolder = mVideoSurfaceView.getHolder();
        mSurfaceHolder.addCallback(mSurfaceCallback);
        mVideoSurfaceView.setKeepScreenOn(true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ksyMediaPlayer = new KSYMediaPlayer.Builder(mContext).build();
        // A player rebuilt after a completion or an error gets no surfaceChanged for the surface
        // that is still alive, so it takes the display here.
        if (mSurface != null) {
            ksyMediaPlayer.setDisplay(mSurfaceHolder);
        }

        ksyMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        ksyMediaPlayer.setOnCompletionListener(mOnCompletionListener);
        ksyMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        ksyMediaPlayer.setOnInfoListener(mOnInfoListener);
        ksyMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangeListener);
        ksyMediaPlayer.setOnErrorListener(mOnErrorListener);
        ksyMediaPlayer.setOnSeekCompleteListener(mOnSeekCompletedListener);

        ksyMediaPlayer.setScreenOnWhilePlaying(true);

        ksyMediaPlayer.setBufferTimeMax(2.0f);
        ksyMediaPlayer.setTimeout(40);

        // prepareAsync returns at once; playback begins in onPrepared, and an IOException is only
        // printed, leaving the player unprepared.
        try {
            ksyMediaPlayer.setDataSource(url);
            ksyMediaPlayer.prepareAsync();
            // textBeginTime exists only in replay mode; the raw values set here are replaced by
            // the timer's mm:ss text on its next tick.
            if (textBeginTime != null) {
                textBeginTime.setText("" + ksyMediaPlayer.getCurrentPosition());
                textEndTime.setText("" + ksyMediaPlayer.getDuration());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for replays as well as live streams: enters the room over the TCP provider and requests
     * the gift list.
     */
    private void initData() {

        TcpProvider.getInstance().enterRoom(room.getId());
        doGiftListRequest();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each cleanup step checks its own object, since an early return from onCreate or replay
        // mode leaves the chat controller, timer or popup null.
        videoPlayEnd();
        if (chatViewCon != null)
            chatViewCon.end();
        if (replayTimer != null)
            replayTimer.cancel();
        if (chatViewCon != null) {
            chatViewCon.quitGroup();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }


    /**
     * Leaves the chat group before finishing; onDestroy calls quitGroup again.
     */
    private void close() {
        if (chatViewCon != null)
            chatViewCon.quitGroup();
        // finish leads to onDestroy, which releases the player.
        finish();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // The dialog stays up until playback is prepared, a seek completes, an error occurs or the
        // summary popup appears.
        startLoadingDialog();
        // The application context is passed to the player builder and stored for later builds.
        mContext = getApplicationContext();
        setContentView(R.layout.activity_player);

        initGesture();

        Intent intent = getIntent();
        // The intent must carry a Room under "room"; the lines below dereference it without a
        // check.
        room = intent.getParcelableExtra("room");

        Log.v("123", "replay-->" + room.getReplayInfo());
        // The live RTMP URL is the default and is replaced below if a replay URL exists.
        if (room.getDownStream() != null) {
            playUrl = room.getDownStream().getRtmp();
        }

        // Replay info is a list of maps; only the first map's "url" list and its first entry are
        // used, so a replay always wins over the live stream.
        List replayList = room.getReplayInfo();
        if (replayList != null) {
            if (replayList.size() != 0) {
                Map map = (Map) replayList.get(0);
                List replayURLs = (List) map.get("url");
                if (replayURLs.size() > 0) {
                    playUrl = (String) replayURLs.get(0);
                    if (playUrl != null) isReplay = true;

                }
            }
        }
        // Returns before any view, player or chat setup, so only the delayed popup runs and
        // onDestroy finds those fields null.
        if (!isReplay && !room.getIsDone().equals("0")) {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    showPopupWindow();
                    stopLoadingDialog();
                }
            }, 1000);
            return;
        }
        initView();
        if (isReplay) {
            initReplayView();
        } else {
            initLiveView();
        }

        initPlayer(playUrl);


        initData();
        // Pressing back while the loading dialog is up closes the dialog and the activity.
        if (loadingDialog != null) {

            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        stopLoadingDialog();
                        finish();
                    }
                    return false;
                }
            });
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Does nothing while no player exists, such as between a release and a rebuild.
        if (ksyMediaPlayer != null)
            ksyMediaPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the player on return; with no player it does nothing.
        if (ksyMediaPlayer != null)
            ksyMediaPlayer.start();
    }

    /**
     * Detaches every listener before release so the released player cannot call back into the
     * activity and start another rebuild, then nulls the field; a second call does nothing to the
     * player.
     */
    private void videoPlayEnd() {
        if (ksyMediaPlayer != null) {
            ksyMediaPlayer.setOnBufferingUpdateListener(null);
            ksyMediaPlayer.setOnCompletionListener(null);
            ksyMediaPlayer.setOnPreparedListener(null);
            ksyMediaPlayer.setOnInfoListener(null);
            ksyMediaPlayer.setOnVideoSizeChangedListener(null);
            ksyMediaPlayer.setOnErrorListener(null);
            ksyMediaPlayer.setOnSeekCompleteListener(null);
            Log.v(TAG, "videoPlayEnd");
            ksyMediaPlayer.release();
            ksyMediaPlayer = null;
        }


        mHandler = null;
    }


    private void doGiftListRequest() {

        // A parse failure is only printed and a request failure is ignored, so giftList keeps its
        // old value, possibly null.
        RequestParams params = UKConstant.geturlParamsList(this);

        DataLoaderHelper.postJsonInfo(this, UKConstant.GIFT_LIST_URL, params, new OnDataLoadListener() {
            @Override
            public void onSuccess(int statusCode, Object data) {
                if (null != data) {
                    try {
                        JSONObject json = new JSONObject(data.toString());
                        giftList = GiftBean.parseToJson(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, Object data) {

            }
        });

    }

    /**
     * Sends the room id and gift id; a result code other than 200 shows the server's message,
     * otherwise the returned coin balance goes to the open gift menu.
     */
    private void sendGiftRequest(int giftID) {

        RequestParams params = UKConstant.geturlParamsList(this);
        params.put("roomID", "" + room.getId());
        params.put("giftID", "" + giftID);

        DataLoaderHelper.postJsonInfo(this, UKConstant.SEND_GIFT_URL, params, new OnDataLoadListener() {
            @Override
            public void onSuccess(int statusCode, Object data) {
                if (null != data) {
                    try {
                        JSONObject json = new JSONObject(data.toString());
                        GiftResultBean result = GiftResultBean.parseToJson(json);
                        if (result != null && result.resultCodeMsg.getCode() != 200)
                            Toast.makeText(VideoPlayerActivity.this, result.resultCodeMsg.getMsg(), 1500).show();
                        else if (result != null && giftMenu != null)
                            giftMenu.setCoin(result.android_coin);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, Object data) {

            }
        });

    }

    /**
     * Full-screen focusable popup with the room's stats; its button finishes the activity with an
     * exit animation and dismisses the popup.
     */
    public void showPopupWindow() {
        View layout = LayoutInflater.from(this).inflate(R.layout.live_complete, null);
        final Button completeBtn = (Button) layout.findViewById(R.id.complete_btn);
        TextView lookTV = (TextView) layout.findViewById(R.id.comlete_look_tv);
        TextView goodTV = (TextView) layout.findViewById(R.id.complete_good_tv);
        TextView timeTV = (TextView) layout.findViewById(R.id.comlete_time_tv);

        // Fields are filled as wired: lookTV gets the view count, goodTV the like count and timeTV
        // the duration as mm:ss. For a live stream endTime is never set, so that shows "00:00".
        if (room != null) {
            lookTV.setText("" + room.getViewCount());
            goodTV.setText("" + room.getLikeCount());
            timeTV.setText(String.format("%02d:%02d", endTime / 60, endTime % 60));
        }
        completeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.pop_dismiss);
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        ViewUtil.setCorner(completeBtn, 3, 1000, "#FF000000", "#FFB0B0B0");

        // Focusable, so the popup takes key and touch input while shown.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setAnimationStyle(R.style.popwindoAnim);
        popupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

    }

    /**
     * One-item list dialog; confirming sets UKConstant.isShare and shares the room's share_url and
     * title as a web page.
     */
    private void shareWx(final Room roomInfo) {
        UKDialog.showListDialog(this, "提示", new String[]{"分享直播"}, new DialogItemClickListener() {
            @Override
            public void confirm(String item) {

                UKConstant.isShare = true;
                WXShare.getInstance(VideoPlayerActivity.this).shareWebPage(true, roomInfo.share_url, roomInfo.getTitle(), null);

            }

        });
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Shows the bottom bar again and leaves full screen; in replay mode this also brings back the
     * bar that initReplayView hid.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
            if (chatViewCon != null) {
                chatViewCon.setNotFullScreen();
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A horizontal fling longer than a sixth of the window width toggles full screen in either
     * direction, e.g. more than 180 px on a 1080 px window.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        horizontalMinDistance = nWindowWidth / 6;
        if (e1.getX() - e2.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
            // Fling left
            toggleFullScreen();
        } else if (e2.getX() - e1.getX() > horizontalMinDistance && Math.abs(velocityX) > minVelocity) {
            // Fling right
            toggleFullScreen();
            // Only the rightward branch reports the fling consumed; dispatchTouchEvent ignores the
            // result anyway.
            return true;
        }
        return false;
    }

    /**
     * Works only in live mode and uses the bottom bar's visibility as the full-screen state, so
     * any other code that changes that bar also changes what the next toggle does.
     */
    private void toggleFullScreen() {
        if (chatViewCon != null) {
            if (bottomView.getVisibility() == View.VISIBLE) {
                bottomView.setVisibility(View.INVISIBLE);
                chatViewCon.setFullScreen();
            } else {
                bottomView.setVisibility(View.VISIBLE);
                chatViewCon.setNotFullScreen();
            }
        }
    }

    /**
     * Every touch goes to the gesture detector before normal dispatch, so flings and taps are seen
     * even over child views that consume the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        // 传给父类分发
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Must run before any touch arrives, since dispatchTouchEvent uses mGestureDetector; the
     * window width is read once here and is not updated afterwards.
     */
    private void initGesture() {
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mGestureDetector = new GestureDetector(this);
        nWindowWidth = wm.getDefaultDisplay().getWidth();
    }
}
