/*
 * Robolectric tests of watching a room as a viewer. The host and the viewer run in one process, so
 * tests call signIn to change the current account before each side acts. Helpers imported from
 * GoLiveTest (goLive, overlay, lines, text, later, endLive) drive the host side. The local helpers
 * open the player from the hot list (watch), type and send chat (say), record hearts (hearts), log
 * an account into IM directly (asIm), and build gift messages (gift). Some tests read GiftView's
 * private queues through ReflectionHelpers or replace WeChat's API object with a recording proxy.
 */
package com.renritix.monster.avsdk.player;

import static com.renritix.monster.activity.GoLiveTest.endLive;
import static com.renritix.monster.activity.GoLiveTest.goLive;
import static com.renritix.monster.activity.GoLiveTest.hotRoom;
import static com.renritix.monster.activity.GoLiveTest.later;
import static com.renritix.monster.activity.GoLiveTest.lines;
import static com.renritix.monster.activity.GoLiveTest.open;
import static com.renritix.monster.activity.GoLiveTest.overlay;
import static com.renritix.monster.activity.GoLiveTest.signIn;
import static com.renritix.monster.activity.GoLiveTest.tabs;
import static com.renritix.monster.activity.GoLiveTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.renritix.monster.AppTestBase;
import com.renritix.monster.R;
import com.renritix.monster.activity.GoLiveTest.Got;
import com.renritix.monster.activity.LiveActivity;
import com.renritix.monster.avsdk.GiftView;
import com.renritix.monster.avsdk.HeartView;
import com.renritix.monster.avsdk.UserListView;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.bean.LiveBalance;
import com.renritix.monster.bean.Room;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.TcpMessage;
import com.renritix.monster.util.WXShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import stub.server.State;

/** J19 watching a live room and a replay, J20 gifts, J5 share: the viewer's side, with the host in the same process. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest extends AppTestBase {

    /** The player, opened by a tap on the room's picture in the hot list. */
    static VideoPlayerActivity watch(String title) throws Exception {
        // Rows are built one at a time from index 0 until one has the title; the await only
        // ensures the list is not empty, so the test relies on the room being in it.
        MainTabActivity tabs = tabs();
        ListView list = tabs.findViewById(R.id.bd_pullToRefreshListView);
        ListAdapter rooms = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        await(() -> rooms.getCount() > 0);
        for (int i = 0; ; i++) {
            View row = rooms.getView(i, null, list);
            if (title.equals(text(row, R.id.contentTxt))) {
                row.findViewById(R.id.contentPicImg).performClick();
                // The picture click starts VideoPlayerActivity; open builds that activity from the
                // recorded intent.
                return open(VideoPlayerActivity.class, shadowOf(tabs).getNextStartedActivity());
            }
        }
    }

    /**
     * The message goes out under whichever account signIn last set, so tests switch accounts
     * before each call.
     */
    static void say(View overlay, String line) {
        ((EditText) overlay.findViewById(R.id.editText)).setText(line);
        overlay.findViewById(R.id.btnSend).performClick();
    }

    /** The hearts that will float up in the overlay (each leaves when its animation ends). */
    static List<View> hearts(View overlay) {
        // Only HeartViews added after this call are recorded, and removals are ignored, so the
        // list keeps counting hearts that have already floated away. The listener replaces any
        // listener already set on contentView.
        List<View> l = new ArrayList<>();
        ((ViewGroup) overlay.findViewById(R.id.contentView)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof HeartView) l.add(child);
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return l;
    }

    @Test
    public void viewerJoinsChatsBothWaysAndSendsAHeartTheHostCounts() throws Exception {
        State.Account host = State.createAccount("13900000201", "pw", "小王");
        State.Account fan = State.createAccount("13900000202", "pw", "小李");
        signIn(host);
        LiveActivity live = goLive("小王的直播");
        View hostView = overlay(live, R.id.chatView);

        signIn(fan);
        VideoPlayerActivity player = watch("小王的直播");
        // The viewer must play the RTMP downstream URL that the hot list carries for the room.
        assertEquals(hotRoom("小王的直播").getDownStream().getRtmp(), player.playUrl);
        View fanView = overlay(player, R.id.chatLayout);
        later(100);
        // The room count includes the host, so one viewer gives 2 on both screens.
        await(() -> "2人".equals(text(hostView, R.id.textCount)) && "2人".equals(text(fanView, R.id.textCount)));
        assertTrue(lines(hostView).contains("小李 来了"));

        say(fanView, "主播好");
        await(() -> lines(hostView).contains("小李: 主播好"));
        List<View> fanHearts = hearts(fanView), hostHearts = hearts(hostView);
        // A tap on the viewer's overlay sends a heart: it appears locally at once, while the
        // host's copy arrives through the server and is awaited.
        fanView.performClick();
        assertEquals(1, fanHearts.size());
        await(() -> hostHearts.size() == 1);

        // The host speaks next, so the current account must be the host's, giving the "小王:"
        // prefix.
        signIn(host);
        say(hostView, "欢迎小李");
        await(() -> lines(fanView).contains("小王: 欢迎小李"));

        signIn(fan);
        fanView.findViewById(R.id.btnclose).performClick();
        await(() -> "1人".equals(text(hostView, R.id.textCount)));
        // The player is destroyed after leaving; a host line sent afterwards and allowed 100 ms
        // must not reach the viewer's overlay.
        destroy(player);
        signIn(host);
        // the room the viewer left no longer hears its group
        say(hostView, "再见小李");
        later(100);
        assertFalse(lines(fanView).contains("小王: 再见小李"));
        View summary = endLive(live);
        // The summary values are 1 and 1, matching the single viewer and the single heart sent
        // earlier.
        assertEquals("1", text(summary, R.id.comlete_look_tv));
        assertEquals("1", text(summary, R.id.complete_good_tv));
    }

    @Test
    public void aMemberPastTheVisibleAvatarsLeavesAndIsNoLongerCounted() throws Exception {
        State.Account host = State.createAccount("13900000211", "pw", "大房主");
        signIn(host);
        goLive("满员的房间");
        String group = hotRoom("满员的房间").getStreamID();
        List<State.Account> others = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Phones 13900000220 to 13900000229, one per i from 0 to 9.
            State.Account a = State.createAccount("1390000022" + i, "pw", "观众" + i);
            others.add(a);
            // Each extra member joins the IM group directly under its own identity, bypassing the
            // app's screens.
            asIm(a);
            TIMGroupManager.getInstance().applyJoinGroup(group, group, new Got<>());
        }
        State.Account fan = State.createAccount("13900000212", "pw", "小周");
        signIn(fan);
        View fanView = overlay(watch("满员的房间"), R.id.chatLayout);
        // 12 is the host, the ten direct members and the viewer.
        await(() -> "12人".equals(text(fanView, R.id.textCount)));

        UserListView members = fanView.findViewById(R.id.userListView);
        // Picks a member that the user list holds no info for, i.e. one beyond the visible
        // avatars; get() throws if every member has info.
        State.Account hidden = others.stream().filter(a -> members.getUserInfo(a.id) == null).findFirst().get();
        asIm(hidden);
        TIMGroupManager.getInstance().quitGroup(group, new Got<>());
        // IM is switched back to the viewer after the quit, so later IM activity runs as the
        // viewer again.
        asIm(fan);
        await(() -> "11人".equals(text(fanView, R.id.textCount)));
    }

    static void asIm(State.Account a) {
        TIMUser u = new TIMUser();
        u.setIdentifier("" + a.id);
        // The identifier is the account id as text, signed with the account's sig.
        TIMManager.getInstance().login(1400000964, u, a.sig, new Got<>());
    }

    @Test
    public void anEndedRoomPlaysAsAReplayThatTheSeekBarMoves() throws Exception {
        State.Account host = State.createAccount("13900000203", "pw", "老张");
        signIn(host);
        endLive(goLive("老张的回放"));
        // The room must be marked done in the hot list before it is opened, so the player gets the
        // replay.
        await(() -> "1".equals(hotRoom("老张的回放").getIsDone()));

        VideoPlayerActivity player = watch("老张的回放");
        // A non-RTMP URL makes the stub player treat the stream as a 60000 ms replay, which is why
        // the end time reads 01:00.
        assertTrue(player.playUrl.endsWith(".m3u8"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.playerControl).getVisibility());
        View screen = player.getWindow().getDecorView();
        SeekBar bar = player.findViewById(R.id.seekbar);
        await(() -> "01:00".equals(text(screen, R.id.video_end_time_tv)));
        // Only a few seconds can have passed since the start, so the position reads 00:0x.
        assertTrue(text(screen, R.id.video_start_time_tv).startsWith("00:0"));

        // A tap at the bar's middle (down, then up 50 ms later at the same point) should move the
        // replay to half of 60 s, i.e. 30 s, so the start time reads 00:3x.
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        await(() -> text(screen, R.id.video_start_time_tv).startsWith("00:3"));
    }

    @Test
    public void giftsWithoutEnoughCoinsAreRefusedAndOthersShowOnBothScreens() throws Exception {
        State.Account host = State.createAccount("13900000204", "pw", "阿美");
        State.Account fan = State.createAccount("13900000205", "pw", "阿强");
        // The viewer gets 100 coins on the server, shown in the menu as the balance.
        State.give(fan.id, 100, 0);
        signIn(host);
        View hostView = overlay(goLive("阿美唱歌"), R.id.chatView);
        signIn(fan);
        VideoPlayerActivity player = watch("阿美唱歌");
        View fanView = overlay(player, R.id.chatLayout);
        // Checking the balance's accountID rules out a balance that was fetched for the host
        // before signIn switched to the viewer.
        await(() -> {
            LiveBalance b = GlobalVariable.getInstance().liveBalance;
            return player.giftList != null && b != null && b.user != null && b.user.accountID == fan.id;
        });

        player.findViewById(R.id.btnGift).performClick();
        View menu = player.giftMenu.popupWindow.getContentView();
        assertEquals("我的饭团100", text(menu, R.id.textViewFT));
        GridView grid = menu.findViewById(R.id.gridView);
        // The gift at position 5 costs more than 100 coins, so sending it must give the
        // low-balance toast and never reach the chat.
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        player.giftMenu.btnSend.performClick();
        await(() -> "余额不足，请充值".equals(ShadowToast.getTextOfLatestToast()));

        View donut = grid.getAdapter().getView(1, null, grid);
        assertEquals("甜甜圈", text(donut, R.id.textViewName));
        assertEquals("10饭团", text(donut, R.id.textViewPrice));
        // The donut costs 10, so the balance goes from 100 to 90 on the server and then in the
        // menu's label.
        grid.performItemClick(donut, 1, 1);
        player.giftMenu.btnSend.performClick();
        await(() -> lines(hostView).contains("阿强送出了一个甜甜圈") && lines(fanView).contains("阿强送出了一个甜甜圈"));
        assertFalse(lines(hostView).contains("阿强送出了一个宇宙飞船"));
        later(100);
        // 100 ms after the send, the player's bottom bar must still be invisible.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.playbottomView).getVisibility());
        assertEquals("送你一个甜甜圈", text(hostView, R.id.textViewGift));
        assertEquals("送你一个甜甜圈", text(fanView, R.id.textViewGift));
        assertEquals(90, State.account(fan.id).coins);
        await(() -> "我的饭团90".equals(text(menu, R.id.textViewFT)));
    }

    @Test
    public void aSendersTwoWaitingGiftsShareOneRowAndBothRowsReturnToThePool() throws Exception {
        State.Account host = State.createAccount("13900000216", "pw", "小鹿");
        signIn(host);
        GiftView gifts = overlay(goLive("小鹿跳舞"), R.id.chatView).findViewById(R.id.giftView);
        // as the TCP link hands them over: two senders take both rows, then a third sends twice
        for (int sender : new int[] {1, 2, 3, 3}) gifts.onRevGift(gift(sender, 1));
        // GiftView's private state: gifts waiting, rows on screen keyed in a SparseArray, and idle
        // row views ready for reuse.
        Deque<?> waiting = ReflectionHelpers.getField(gifts, "giftQueue");
        SparseArray<?> shown = ReflectionHelpers.getField(gifts, "viewMap");
        Deque<?> pool = ReflectionHelpers.getField(gifts, "giftItemViewQueue");
        await(waiting::isEmpty);
        // When everything has played, no row is on screen and both row views are back in the pool,
        // so two rows serve all four gifts.
        await(() -> shown.size() == 0 && pool.size() == 2);
    }

    @Test
    public void aSpaceshipArrivingWhileAQueuedOneWaitsPlaysInTurnAndLaterOnesStillPlay() throws Exception {
        State.Account host = State.createAccount("13900000217", "pw", "小熊");
        signIn(host);
        GiftView gifts = overlay(goLive("小熊的飞船"), R.id.chatView).findViewById(R.id.giftView);
        // Gift 6 plays in imageView1: the first plays at once and the second waits for it.
        gifts.onRevGift(gift(1, 6));
        gifts.onRevGift(gift(2, 6));
        View ufo = gifts.findViewById(R.id.imageView1);
        gifts.onChangeListener(); // the first one's GIF ends; the queued one follows in 1 s
        // A third gift arrives while the second still waits. Each end signal starts the next
        // queued gift 1 s later, so the third is still showing after the second end.
        gifts.onRevGift(gift(3, 6));
        later(1000);
        gifts.onChangeListener();
        later(1000);
        assertEquals(View.VISIBLE, ufo.getVisibility());
        gifts.onChangeListener();
        // With nothing queued, the end of the third hides the view, and a fourth gift then plays
        // immediately.
        assertEquals(View.GONE, ufo.getVisibility());
        gifts.onRevGift(gift(4, 6));
        assertEquals(View.VISIBLE, ufo.getVisibility());
    }

    /**
     * Builds a single gift (count 1) as the TCP link would deliver it, with a nickname derived
     * from the sender number.
     */
    static TcpMessage.GiftRevBean gift(int sender, int giftID) {
        TcpMessage.GiftRevBean g = new TcpMessage.GiftRevBean();
        g.accountID = sender;
        g.giftID = giftID;
        g.count = 1;
        g.nickName = "送礼" + sender;
        return g;
    }

    @Test
    public void theGiftMenuOpensBeforeTheBalanceAndTheGiftListAreAnswered() throws Exception {
        State.Account host = State.createAccount("13900000214", "pw", "小雨");
        State.Account fan = State.createAccount("13900000215", "pw", "小风");
        signIn(host);
        goLive("小雨的歌");
        signIn(fan);
        VideoPlayerActivity player = watch("小雨的歌");
        // the first room after a start, tapped before its two answers are in
        GlobalVariable.getInstance().liveBalance = null;
        player.giftList = null;

        player.findViewById(R.id.btnGift).performClick();
        View menu = player.giftMenu.popupWindow.getContentView();
        // Without a balance, the coin label shows no amount; without a gift list, the grid is
        // still filled, with 星星 first.
        assertEquals("我的饭团", text(menu, R.id.textViewFT));
        GridView grid = menu.findViewById(R.id.gridView);
        assertEquals("星星", text(grid.getAdapter().getView(0, null, grid), R.id.textViewName));
    }

    @Test
    public void shareHandsTheRoomsPageAndTitleToWeChat() throws Exception {
        State.Account host = State.createAccount("13900000206", "pw", "小赵");
        State.Account fan = State.createAccount("13900000207", "pw", "小钱");
        // The room is created directly on the server, so the host never goes live through the app.
        State.createRoom(host.id, "小赵的分享", "group-share");
        signIn(fan);
        VideoPlayerActivity player = watch("小赵的分享");
        Room room = hotRoom("小赵的分享");
        List<Object> sent = new ArrayList<>();
        // WXShare's private api is replaced by a proxy that records each sendReq argument and
        // answers true; every other method answers false.
        ReflectionHelpers.setField(WXShare.getInstance(player), "api", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[] {IWXAPI.class}, (proxy, m, args) -> m.getName().equals("sendReq") && sent.add(args[0])));

        player.findViewById(R.id.btnShare).performClick();
        // Item 0 of the share dialog must choose the timeline scene, and the request must carry
        // the room's share_url and title.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(room.share_url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("小赵的分享", req.message.title);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    }
}
