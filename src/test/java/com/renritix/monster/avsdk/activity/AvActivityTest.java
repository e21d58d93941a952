/*
 * Robolectric tests of the live room screen AvActivity, for both viewer and host, run against the
 * stub server State and the IM and AV classes the app uses. start() sets a fake running task and
 * opens the screen with the extras a room entry passes, then drains the main looper. The tests
 * drive the screen by calling surface callbacks, reporting member video through QavsdkControl and
 * sending IM messages from a second identity. They then check the views, the static mHandler
 * shared by screens and the server's records. A test that sends as a viewer first logs that
 * identity into IM, then calls loginIM to log the signed-in user back in.
 */
package com.renritix.monster.avsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renritix.monster.AppTestBase;
import com.renritix.monster.R;
import com.renritix.monster.activity.GoLiveTest;
import com.renritix.monster.activity.LiveDetailActivity;
import com.renritix.monster.activity.LoginTest;
import com.renritix.monster.avsdk.MyApplication;
import com.renritix.monster.avsdk.control.QavsdkControl;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.service.LoginManager;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMFaceElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class AvActivityTest extends AppTestBase {

    /** A logged-in account, stored as a login stores it, and logged in to IM. */
    public static State.Account signIn(String mobile, String nick) {
        // The stored map carries the token and sig alongside the id and nickname, and loginIM runs
        // only after the user is in GlobalVariable.
        State.Account a = State.createAccount(mobile, "secret1", nick);
        Map<String, String> m = new HashMap<>();
        m.put("accountID", "" + a.id);
        m.put("token", a.token);
        m.put("sig", a.sig);
        m.put("nickName", nick);
        UserInfo u = new UserInfo();
        u.setMap(m);
        GlobalVariable.getInstance().clearUserinfo();
        GlobalVariable.getInstance().setUserInfo(u);
        // Clears the listener so no earlier screen receives this IM login's result.
        LoginManager.getInstance().setLoginListener(null);
        LoginManager.getInstance().loginIM();
        return a;
    }

    private AvActivity start(State.Room room, State.Account host, String identifier, int self, String cover) {
        Context app = RuntimeEnvironment.getApplication();
        // a device always has a top task; the screen checks it is on top before loading new messages
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, AvActivity.class);
        // Installs a single task whose top activity is AvActivity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        // Sets the title, the host's nickname, follow state 0, like count 3, view count 5, the
        // host identifier, the user's own id, the stream id, the room id and the cover path. The
        // host tests pass an empty identifier.
        Intent intent = new Intent(app, AvActivity.class).putExtra("roomTitle", room.title)
                .putExtra("room_avatar", "").putExtra("room_nickName", host.nickName).putExtra("room_isFollow", 0)
                .putExtra("room_likeCount", 3).putExtra("room_viewCount", 5).putExtra("identifier", identifier)
                .putExtra("selfIdentifier", "" + self).putExtra("room_streamID", room.streamID)
                .putExtra("roomID", room.id).putExtra("originalPath", cover);
        AvActivity screen = Robolectric.buildActivity(AvActivity.class, intent).setup().get();
        // Runs the startup work the screen posted before returning it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(AvActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String firstRow(ListView list, int id) {
        // Returns null for an empty list so await predicates can compare with equals.
        if (list.getAdapter().getCount() == 0) return null;
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void viewerSeesHostInMembersChatsLikesFollowsHostAndReportsRoom() throws Exception {
        State.Account host = State.createAccount("13800001101", "secret1", "主播阿明");
        State.Room room = State.createRoom(host.id, "夜跑直播", "av-group-viewer");
        State.Account me = State.createAccount("13800001102", "secret1", "观众小红");
        // Logs in through the app's login flow, unlike signIn.
        LoginTest.logInFromStart(me.mobile, "secret1");
        AvActivity a = start(room, host, "" + host.id, me.id, null);

        assertEquals("夜跑直播", text(a, R.id.roomNameTxt));
        assertEquals("主播阿明", text(a, R.id.userViewerNameTxt));
        // The like count starts from the extra value 3.
        assertEquals("3", text(a, R.id.likeViewer_CountTxt));
        List<String> members = new ArrayList<>();
        // Asks the IM group for its members directly, to wait until the viewer has joined it.
        TIMGroupManager.getInstance().getGroupMembers(room.streamID, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(List<TIMGroupMemberInfo> l) {
                for (TIMGroupMemberInfo i : l) members.add(i.getUser());
            }
        });
        await(() -> members.contains("" + me.id));

        // the host's video comes on: the host is in the viewer's member list
        SurfaceView video = a.findViewById(R.id.av_video_surfaceView);
        // Calls every registered surface callback as the system does when the surface comes up.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(video).getFakeSurfaceHolder().getCallbacks()))
            cb.surfaceCreated(video.getHolder());
        // Advances the main looper's clock by one second so delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView memberList = a.findViewById(R.id.avViewerListView);
        await(() -> memberList.getAdapter().getCount() == 1
                && "主播阿明".equals(firstRow(memberList, R.id.avMember_userNameTxt)));

        ((EditText) a.findViewById(R.id.chat_inputEdit)).setText("大家好");
        a.findViewById(R.id.btn_send_msg).performClick();
        ListView chat = a.findViewById(R.id.chatMsgListView);
        // The user's own message appears at row 0 under the user's own nickname.
        await(() -> "大家好".equals(firstRow(chat, R.id.chat_contentTxt)));
        assertEquals("观众小红", firstRow(chat, R.id.chat_userNameTxt));

        a.findViewById(R.id.sendLikeMsg).performClick();
        await(() -> Integer.parseInt(text(a, R.id.likeViewer_CountTxt)) > 3);

        a.findViewById(R.id.tofollowViewer_AddImg).performClick();
        // Following shows up both in the screen's room object and on the server.
        await(() -> a.roomObj.getIsFollow() == 1);
        assertTrue(State.follows(me.id, host.id));

        a.findViewById(R.id.live_jubaoTxt).performClick();
        await(() -> "举报成功了~".equals(ShadowToast.getTextOfLatestToast()));
        // The server's latest report must name this room and this account.
        Map<String, Object> report = State.reports().get(State.reports().size() - 1);
        assertEquals(room.id, report.get("roomID"));
        assertEquals(me.id, report.get("accountID"));
    }

    @Test
    public void aClosedRoomLeavesNoSweepOrUploadOnTheSharedHandler() throws Exception {
        State.Account me = signIn("13800001311", "主播小林");
        State.Room room = State.createRoom(me.id, "小林直播", "av-group-close");
        AvActivity a = start(room, me, "", me.id, null);
        ((EditText) a.findViewById(R.id.chat_inputEdit)).setText("开播啦");
        a.findViewById(R.id.btn_send_msg).performClick();
        ListView chat = a.findViewById(R.id.chatMsgListView);
        await(() -> "开播啦".equals(firstRow(chat, R.id.chat_contentTxt)));
        // a viewer's like: the host uploads the counts, and again every 6 s
        TIMUser viewer = new TIMUser();
        viewer.setIdentifier("" + State.createAccount("13800001312", "secret1", "观众").id);
        // Switches the IM login to the viewer so the like comes from another identity.
        TIMManager.getInstance().login(1400000964, viewer, "sig", new GoLiveTest.Got<>());
        TIMFaceElem like = new TIMFaceElem();
        like.setIndex(1);
        like.setData("观众\r".getBytes("UTF-8"));
        TIMMessage msg = new TIMMessage();
        msg.addElement(like);
        TIMManager.getInstance().getConversation(TIMConversationType.Group, room.streamID).sendMessage(msg, new GoLiveTest.Got<>());
        // Logs the host back into IM so the screen keeps receiving messages.
        LoginManager.getInstance().loginIM();
        // Waits until the server's like count has risen and both recurring messages are queued on
        // the static handler.
        await(() -> State.room(room.id).likeCount > 3 && AvActivity.mHandler.hasMessages(a.hiddenGetMessage)
                && AvActivity.mHandler.hasMessages(a.notifyUpdateLikeViewCount));

        destroy(a);
        // mHandler is static, so any message left queued would outlive the destroyed screen; none
        // may remain.
        assertFalse(AvActivity.mHandler.hasMessages(a.hiddenGetMessage));
        assertFalse(AvActivity.mHandler.hasMessages(a.notifyUpdateLikeViewCount));
    }

    @Test
    public void aRecycledRowInTheMiddleOfTheMemberListHasNoBorder() throws Exception {
        State.Account host = State.createAccount("13800001111", "secret1", "主播");
        State.Room room = State.createRoom(host.id, "三人直播", "av-group-members");
        State.Account me = signIn("13800001112", "观众");
        AvActivity a = start(room, host, "" + host.id, me.id, null);
        // the AV SDK reports the video of three members, one after another
        QavsdkControl av = ((MyApplication) a.getApplication()).getQavsdkControl();
        ListView members = a.findViewById(R.id.avViewerListView);
        int[] ids = { host.id, me.id, State.createAccount("13800001113", "secret1", "路人").id };
        // Reports each member's video one at a time and waits for one more row each time, so rows
        // arrive in the order host, viewer, passer-by.
        for (int i = 0; i < ids.length; i++) {
            av.setRemoteHasVideo(true, "" + ids[i]);
            // The copy is effectively final, so the lambda can capture it.
            int shown = i + 1;
            await(() -> members.getAdapter().getCount() == shown);
        }

        // The first row is drawn with a background.
        View first = members.getAdapter().getView(0, null, members);
        assertNotNull(first.getBackground());
        // Passing that first row as the recycled view for position 1 must clear its background.
        assertNull(members.getAdapter().getView(1, first, members).getBackground());
    }

    @Test
    public void aMemberReportedWhileTheLastLookupIsOutIsListedOnce() throws Exception {
        State.Account host = State.createAccount("13800001121", "secret1", "主播");
        State.Room room = State.createRoom(host.id, "热闹直播", "av-group-quick");
        State.Account me = signIn("13800001122", "观众");
        AvActivity a = start(room, host, "" + host.id, me.id, null);
        QavsdkControl av = ((MyApplication) a.getApplication()).getQavsdkControl();
        ListView members = a.findViewById(R.id.avViewerListView);
        // the server answers nothing while this lock is held, so the first lookup is still out when the next member comes
        synchronized (State.class) {
            av.setRemoteHasVideo(true, "" + host.id);
            // AsyncTask sets mTaskInvoked once its background work begins, so the first lookup is
            // in flight and blocked on the lock.
            await(() -> a.userTask != null && ((AtomicBoolean) ReflectionHelpers.getField(a.userTask, "mTaskInvoked")).get());
            av.setRemoteHasVideo(true, "" + me.id);
            // Handles the second report on the main thread while the first lookup is still
            // blocked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> members.getAdapter().getCount() >= 2);
        // Lets late work finish and drains the looper, so a duplicate row would have appeared by
        // now; the count must stay at exactly 2.
        settle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, members.getAdapter().getCount());
    }

    @Test
    public void hostOpensCameraUploadsCoverReportsCountsAndStopsLive() throws Exception {
        State.Account me = signIn("13800001201", "主播小厨");
        State.Room room = State.createRoom(me.id, "厨房直播", "av-group-host");
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        // Writes an 8x8 PNG to the cache as the room cover; the server's coverID becomes nonzero
        // once it is uploaded.
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AvActivity a = start(room, me, "", me.id, cover.getPath());
        await(() -> State.room(room.id).coverID != 0);

        SurfaceView preview = a.findViewById(R.id.av_video_surfaceView);
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks()))
            cb.surfaceCreated(preview.getHolder());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the camera is enabled, the camera button shows the close-camera text.
        await(() -> ((MyApplication) a.getApplication()).getQavsdkControl().getIsEnableCamera());
        assertEquals(a.getString(R.string.audio_close_camera_acc_txt), text(a, R.id.qav_bottombar_camera));
        assertEquals(-3000, ((ViewGroup.MarginLayoutParams) preview.getLayoutParams()).leftMargin);

        // the like comes from a viewer: the IM service hands nobody their own messages
        TIMUser viewer = new TIMUser();
        viewer.setIdentifier("" + State.createAccount("13800001202", "secret1", "观众").id);
        TIMManager.getInstance().login(1400000964, viewer, "sig", new TIMCallBack() {
            public void onError(int code, String desc) {
            }

            public void onSuccess() {
            }
        });
        TIMFaceElem like = new TIMFaceElem();
        like.setIndex(1);
        like.setData("观众\r".getBytes("UTF-8"));
        TIMMessage msg = new TIMMessage();
        msg.addElement(like);
        TIMManager.getInstance().getConversation(TIMConversationType.Group, room.streamID).sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(TIMMessage m) {
            }
        });
        LoginManager.getInstance().loginIM();
        await(() -> State.room(room.id).likeCount > 3);
        // The view count is still "1", since only the host is in the room.
        assertEquals("1", text(a, R.id.live_viewCountTxt));

        // the viewer enters the room: the host counts him once he has joined the group
        TIMManager.getInstance().login(1400000964, viewer, "sig", new GoLiveTest.Got<>());
        start(room, me, "" + me.id, Integer.parseInt(viewer.getIdentifier()), null);
        await(() -> a.viewCount == 2);
        LoginManager.getInstance().loginIM();

        // Tapping close opens a confirmation dialog, and its positive button ends the live.
        a.findViewById(R.id.live_closeCameraimg).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The host is sent to the detail screen for this room, the live screen finishes and the
        // server marks the room done.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(room.id, detail.getIntExtra("roomID", 0));
        assertTrue(a.isFinishing());
        await(() -> "1".equals(State.room(room.id).isDone));
    }
}
