/*
 * Drives the host's live-broadcast screen from start to end against the stub server and its State.
 * signIn leaves the same login the app would. goLive opens the centre tab, sets a title and slides
 * the seek bar until the chat button is enabled and the member count shows one. endLive taps close
 * and then end to reach the summary popup. sendAs fakes viewer traffic: it logs the IM client in
 * as another account, sends a face element, then logs back in as the host.
 */
package com.renritix.monster.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renritix.monster.AppTestBase;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.avsdk.activity.MainTabTest;
import com.renritix.monster.bean.Room;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.http.TcpProvider;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMFaceElem;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.State;

/** J18: the host goes live, chats, gets likes and ends the live. Its helpers serve the viewer's tests too. */
@RunWith(RobolectricTestRunner.class)
public class GoLiveTest extends AppTestBase {

    /** Starts a screen; AppTestBase destroys it after the test, so no overlay outlives its test. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume. AppTestBase's lifecycle tracker therefore records
        // the screen as resumed and later pauses, stops and destroys it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A TIM callback that fails the test on error and keeps the value. */
    public static final class Got<T> implements TIMCallBack, TIMValueCallBack<T> {
        /**
         * Stays null until onSuccess(T) runs. Tests poll it with await because the callback can
         * arrive after the call has returned.
         */
        public T value;

        public void onError(int code, String desc) {
            throw new AssertionError(code + " " + desc);
        }

        public void onSuccess() {
        }

        public void onSuccess(T t) {
            value = t;
        }
    }

    /**
     * Holds the account from the last signIn. sendAs logs back in as this account, so it needs a
     * signIn first.
     */
    private static State.Account me;

    /** Logs in as a login leaves the app: the saved user (MainTabTest.logIn), the IM login and the TCP login. */
    public static void signIn(State.Account a) throws Exception {
        MainTabTest.logIn(a);
        me = a;
        im(a.id, a.sig);
        TcpProvider tcp = TcpProvider.getInstance();
        // TcpProvider is a singleton shared across tests, so it only connects when not already
        // connected.
        if (!tcp.connected) tcp.connect();
        // The connected flag changes on another thread; await idles the main looper until it does.
        await(() -> tcp.connected);
        assertTrue(tcp.login(a.id, a.token));
    }

    static void im(int id, String sig) {
        TIMUser u = new TIMUser();
        u.setIdentifier("" + id);
        // A fresh Got that keeps no value; nothing here waits for the login to complete.
        TIMManager.getInstance().login(1400000964, u, sig, new Got<>());
    }

    /** Another member of the group sends one of the overlay's face messages through the IM replacement. */
    public static void sendAs(State.Account a, String group, int index, String data) {
        im(a.id, a.sig);
        TIMMessage msg = new TIMMessage();
        TIMFaceElem e = new TIMFaceElem();
        e.setIndex(index);
        // In these tests, index 1 with null data counts as a like (two give likeCount 2), and
        // index 3 carries "name\0text" chat lines.
        e.setData(data == null ? null : data.getBytes(UTF_8));
        msg.addElement(e);
        TIMManager.getInstance().getConversation(TIMConversationType.Group, group).sendMessage(msg, new Got<>());
        // Switching back means later IM calls in the test run as the signed-in host.
        im(me.id, me.sig);
    }

    public static void later(long ms) {
        // idleFor moves the main looper's clock forward by ms, running the delayed posts due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The main tabs, as a login opens them. */
    public static MainTabActivity tabs() {
        return open(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
    }

    /** The centre tab's screen, opened from the main tabs, before a title or a slide. */
    static LiveActivity liveScreen() {
        MainTabActivity tabs = tabs();
        tabs.findViewById(R.id.vedioPage).performClick();
        // The tab click only records a started intent. getNextStartedActivity returns that intent
        // and open builds the screen from it.
        return open(LiveActivity.class, shadowOf(tabs).getNextStartedActivity());
    }

    /** The centre tab's screen, live after a title and a slide past 90, its member list loaded (UserListView.addUser needs that) and its requests answered. */
    public static LiveActivity goLive(String title) throws Exception {
        LiveActivity live = liveScreen();
        ((EditText) live.findViewById(R.id.editText)).setText(title);
        ((SeekBar) live.findViewById(R.id.seekBar)).setProgress(95);
        // Lets the seek bar's delayed handling run before polling.
        later(100);
        // The chat button becomes enabled only once the screen has gone live, so this marks the
        // room as created.
        await(() -> live.findViewById(R.id.btn_chat).isEnabled());
        // The count text reads one member, meaning the host alone, once the overlay's member list
        // has loaded.
        await(() -> "1人".equals(text(overlay(live, R.id.chatView), R.id.textCount)));
        settle(); // the host's answers (its balance among them) are in before anyone else signs in
        return live;
    }

    /** Close, then "end" in the popup; answers the summary. */
    public static View endLive(LiveActivity live) {
        live.findViewById(R.id.button).performClick();
        // The close button shows mPopWindowClose, and its complete item ends the live; popupWindow
        // then holds the summary.
        live.mPopWindowClose.getContentView().findViewById(R.id.cloce_complete_tv).performClick();
        return live.popupWindow.getContentView();
    }

    /** The room of that title in the hot list's first page, as the app reads it (api/6). */
    public static Room hotRoom(String title) {
        Context app = RuntimeEnvironment.getApplication();
        // Reads the first page through the app's own HotRoomHttp on the test thread and returns
        // the result directly. It returns null when no room on that page has the title.
        for (Room r : new HotRoomHttp(app).getHotRoom(new ArrayList<>(), "", 0, app.getSharedPreferences("hot", 0)))
            if (title.equals(r.getTitle())) return r;
        return null;
    }

    /** The chat overlay that the screen put into that container. */
    public static View overlay(Activity a, int container) {
        // The overlay is taken as the container's first child.
        return ((ViewGroup) a.findViewById(container)).getChildAt(0);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The overlay's chat lines, name and comment. */
    public static List<String> lines(View overlay) {
        ViewGroup chat = overlay.findViewById(R.id.chatMsgView);
        List<String> l = new ArrayList<>();
        // Starts at child 1, skipping child 0. Name and comment texts are joined with no
        // separator, so "听众: 唱首歌吧" is whatever the two views show side by side.
        for (int i = 1; i < chat.getChildCount(); i++)
            l.add(text(chat.getChildAt(i), R.id.textName) + text(chat.getChildAt(i), R.id.textComment));
        return l;
    }

    @Test
    public void goLiveCountsLikesOnTheServerAndEndsTheRoomOnClose() throws Exception {
        State.Account host = State.createAccount("13900000101", "pw", "夜谈主播");
        State.Account fan = State.createAccount("13900000102", "pw", "夜猫子");
        signIn(host);
        LiveActivity live = goLive("周末夜谈");

        Room room = hotRoom("周末夜谈");
        // "0" marks the room as live; after endLive the last await expects "1".
        assertEquals("0", room.getIsDone());
        assertEquals(host.id, room.getAccount().getAccountID());
        assertEquals(room.getDownStream().getRtmp(), live.mUrl);
        // The host has joined the room on the TCP link as well as in the listing.
        assertTrue(State.tcpRoom(room.getId()).contains(host.id));

        // Three messages go out: one at index 2 with the fan's name and a NUL, then two at index 1
        // with no data. Only the latter two are counted, so likeCount reaches 2.
        sendAs(fan, room.getStreamID(), 2, "夜猫子\0");
        sendAs(fan, room.getStreamID(), 1, null);
        sendAs(fan, room.getStreamID(), 1, null);
        await(() -> State.room(room.getId()).likeCount == 2);

        View summary = endLive(live);
        // The summary fields read 1 and 2; the 2 matches the two likes sent above.
        assertEquals("1", text(summary, R.id.comlete_look_tv));
        assertEquals("2", text(summary, R.id.complete_good_tv));
        assertTrue(text(summary, R.id.comlete_time_tv).matches(".*\\d.*"));
        // The server's change to the room may land after the popup shows, so the test polls.
        await(() -> "1".equals(hotRoom("周末夜谈").getIsDone()));
    }

    @Test
    public void finishingFromTheSummaryLeavesNoClosePopupBehind() throws Exception {
        signIn(State.createAccount("13900000108", "pw", "收工的主播"));
        LiveActivity live = goLive("早点收工");
        endLive(live).findViewById(R.id.complete_btn).performClick();
        assertTrue(live.isFinishing());
        // destroy runs pause, stop and destroy now, so the popup check below sees the state after
        // onDestroy.
        destroy(live);
        assertFalse(live.mPopWindowClose.isShowing());
    }

    @Test
    public void closingBeforeTheSlideLeavesAtOnceWithoutARoom() throws Exception {
        State.Account host = State.createAccount("13900000105", "pw", "犹豫的主播");
        signIn(host);
        LiveActivity live = liveScreen();
        ((EditText) live.findViewById(R.id.editText)).setText("算了不播了");
        live.findViewById(R.id.button).performClick();
        assertTrue(live.isFinishing());
        // Closing before the slide never creates the close popup, and no room is listed under the
        // title.
        assertEquals(null, live.mPopWindowClose);
        assertEquals(null, hotRoom("算了不播了"));
    }

    @Test
    public void aRoomTheServerRefusesBringsTheSliderBackForAnotherTry() throws Exception {
        State.Account host = State.createAccount("13900000106", "pw", "再来的主播");
        signIn(host);
        LiveActivity live = liveScreen();
        ((EditText) live.findViewById(R.id.editText)).setText("再试一次");
        String token = host.token;
        // With the token changed, the server refuses the room request. The test then expects the
        // slider back and the dialog dismissed.
        host.token = "reissued"; // the room request is answered 请先登录
        SeekBar slider = live.findViewById(R.id.seekBar);
        slider.setProgress(95);
        later(100);
        await(() -> slider.getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, hotRoom("再试一次"));

        host.token = token;
        // Resetting to 0 first makes the move to 95 a fresh slide.
        slider.setProgress(0);
        slider.setProgress(95);
        later(100);
        await(() -> live.findViewById(R.id.btn_chat).isEnabled());
        assertEquals("0", hotRoom("再试一次").getIsDone());
    }

    @Test
    public void streamRetriesEndWhenTheHostLeavesAndLaterStatusesAreIgnored() throws Exception {
        signIn(State.createAccount("13900000107", "pw", "断线的主播"));
        LiveActivity live = liveScreen();
        // This status is retried on a thread of one of LiveActivity's inner classes.
        live.mOnErrorListener.onStatus(-2001, 0, 0, "connect failed"); // a status with no case of its own: retried
        live.findViewById(R.id.button).performClick();
        assertTrue(live.isFinishing());
        // Waits until no thread has a stack frame from LiveActivity's nested classes, meaning the
        // retries stopped once the screen finished.
        await(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().startsWith(LiveActivity.class.getName() + "$")));
        destroy(live);
        // These statuses arrive after destroy; the test passes only if handling them throws
        // nothing on this thread.
        live.mOnErrorListener.onStatus(-1002, 0, 0, "KSYVIDEO_ENCODED_FRAME_THRESHOLD"); // the streamer's last word
        live.mOnErrorListener.onStatus(0, 0, 0, "open stream ok");
    }

    @Test
    public void hostChatGoesToTheGroupAndAViewersLineIsShown() throws Exception {
        State.Account host = State.createAccount("13900000103", "pw", "歌手");
        State.Account fan = State.createAccount("13900000104", "pw", "听众");
        signIn(host);
        LiveActivity live = goLive("晚安歌会");
        String group = hotRoom("晚安歌会").getStreamID();
        View overlay = overlay(live, R.id.chatView);

        live.findViewById(R.id.btn_chat).performClick();
        ((EditText) overlay.findViewById(R.id.editText)).setText("大家好");
        overlay.findViewById(R.id.btnSend).performClick();
        // The host's own line appears at once, before any group message comes back.
        assertEquals(List.of("歌手: 大家好"), lines(overlay));
        Got<List<TIMMessage>> sent = new Got<>();
        // Fetches the single latest group message, to check what was actually sent.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, group).getMessage(1, null, sent);
        await(() -> sent.value != null);
        TIMFaceElem e = (TIMFaceElem) sent.value.get(0).getElement(0);
        assertEquals(3, e.getIndex());
        assertEquals("歌手\0大家好", new String(e.getData(), UTF_8));

        sendAs(fan, group, 3, "听众\0唱首歌吧");
        await(() -> lines(overlay).contains("听众: 唱首歌吧"));
        // Exactly two lines: the host's own and the fan's. The host's line is not shown a second
        // time.
        assertEquals(2, lines(overlay).size());
        endLive(live);
    }

    @Test
    public void twoLinesArrivingInOneFrameEndAtTheChatsBottom() throws Exception {
        State.Account host = State.createAccount("13900000109", "pw", "鼓手");
        State.Account fan = State.createAccount("13900000110", "pw", "乐迷");
        signIn(host);
        LiveActivity live = goLive("鼓点之夜");
        String group = hotRoom("鼓点之夜").getStreamID();
        View overlay = overlay(live, R.id.chatView);

        sendAs(fan, group, 3, "乐迷\0来了来了");
        sendAs(fan, group, 3, "乐迷\0再来一首");
        await(() -> lines(overlay).contains("乐迷: 再来一首"));
        // Lets the posted layout and scroll run after both lines have been added.
        later(100);
        ViewGroup chat = overlay.findViewById(R.id.chatMsgView);
        // The last line's bottom equals the chat view's height, so the list is scrolled to its
        // end.
        assertEquals(chat.getHeight(), chat.getChildAt(chat.getChildCount() - 1).getBottom());
    }
}
