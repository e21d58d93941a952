/*
 * Exercises the hot-room list on the main tabs against the stub server's State. Each test resets
 * State, logs in a fresh account and creates rooms, then opens MainTabActivity and waits for the
 * expected row count. Rows are read through the wrapped adapter, so header and footer are skipped.
 * A pull-down is faked with raw touch events, and row taps become the intents the tabs started.
 * noCrash fails a test on exceptions thrown by background threads.
 */
package com.renritix.monster.activity;

import static com.renritix.monster.avsdk.activity.MainTabTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renritix.monster.AppTestBase;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.avsdk.player.VideoPlayerActivity;
import com.renritix.monster.bean.Room;
import com.renritix.monster.view.CustomerImageView;
import com.renritix.monster.view.PullImageToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class HotListTest extends AppTestBase {

    private State.Account me;
    private MainTabActivity tabs;
    private PullImageToRefreshListView list;

    @Before
    public void setUp() {
        State.reset();
        me = State.createAccount("13800000001", "secret", "me");
        // The list's follow requests run as me. Changing me.token later makes the server refuse
        // them.
        logIn(me);
    }

    private State.Room room(String host, String title) {
        // Each room gets its own new host account. Its group id is "@TGS#" plus the title, so
        // distinct titles give distinct ids.
        return State.createRoom(State.createAccount(null, "x", host).id, title, "@TGS#" + title);
    }

    private void open(int rooms) throws Exception {
        // visible() attaches the window, so the list lays out real children that getChildAt can
        // return.
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        list = tabs.findViewById(R.id.bd_pullToRefreshListView);
        // Rows arrive asynchronously; await idles the main looper until the count matches.
        await(() -> rows().getCount() == rooms);
    }

    private ListAdapter rows() {
        // The list's adapter wraps the rooms with a header and footer; row index 0 here is the
        // first room.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private View row(int i) {
        // A null convertView builds a fresh row, so the read does not depend on what is on screen.
        return rows().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private View footer() {
        // The outer adapter's last position is the footer.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private void pullDown() {
        // The finger goes down at y=10, moves to 100, 200, 300 and 400, then lifts at 400. That is
        // a 390-pixel drag, with event times offset from the same start.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 100; y <= 400; y += 100)
            list.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    private Intent tapRow(int i) {
        // The header count is added so that i addresses room rows; i is also passed as the id.
        list.performItemClick(null, i + list.getHeaderViewsCount(), i);
        return shadowOf(tabs).getNextStartedActivity();
    }

    @Test
    public void hotListShowsTheServerRoomsRefreshesAndPagesToTheEnd() throws Exception {
        for (int i = 1; i <= 21; i++)
            room("host" + i, "room" + i);
        // 21 rooms fill one page of 20, newest first: row 0 is room21 and row 19 is room2.
        open(20);
        assertEquals("room21", text(row(0), R.id.contentTxt));
        assertEquals("host21", text(row(0), R.id.userNameTxt));
        assertEquals("room2", text(row(19), R.id.contentTxt));
        assertEquals("LIVE", text(row(0), R.id.liveTextView));

        room("host22", "room22");
        pullDown();
        await(() -> "room22".equals(text(row(0), R.id.contentTxt)));
        // The refresh reloads only the first page, so room22 goes on top and the count stays at
        // 20.
        assertEquals(20, rows().getCount());

        footer().performClick();
        // The next page adds room2 and room1 after room22 to room3, giving 22 rows with room1 at
        // index 21.
        await(() -> rows().getCount() == 22);
        assertEquals("room1", text(row(21), R.id.contentTxt));
        // next == 0: the footer says there is no more instead of loading for ever
        footer().performClick();
        assertEquals(tabs.getString(R.string.no_more), text(footer(), R.id.iv_loding_end));
        assertEquals(View.GONE, footer().findViewById(R.id.ll_lading_more).getVisibility());
    }

    @Test
    public void aSecondPullDuringARefreshStartsNoSecondLoad() throws Exception {
        room("host1", "room1");
        open(1);
        pullDown();
        // the refresh's answer is in but not yet handled when the list is pulled again
        AsyncTask<?, ?, ?> load = ReflectionHelpers.getField(tabs.getFragmentManager().findFragmentByTag("hotFragment"), "getListTask");
        load.get();
        room("host2", "room2");
        pullDown();
        settle();
        // room2 was created after the first answer; the second pull loaded nothing, so one row
        // remains and the refresh flag is cleared.
        assertEquals(1, rows().getCount());
        assertFalse(list.mPullRefreshing);
    }

    @Test
    public void aPullInImageModeWithPullRefreshOffStartsNoRefresh() throws Exception {
        room("host1", "room1");
        open(1);
        // no screen uses image mode yet: the list is set up here as such a screen would, with refresh turned off
        CustomerImageView image = new CustomerImageView(tabs, null);
        image.setLayoutParams(new RelativeLayout.LayoutParams(100, 100));
        image.layout(0, 0, 100, 10_000);
        RelativeLayout content = new RelativeLayout(tabs);
        content.setLayoutParams(new RelativeLayout.LayoutParams(100, 100));
        list.setPullImageView(image);
        list.setRefreshViewContent(content);
        list.setPullRefreshEnable(false);
        pullDown();
        // With pull refresh off, the drag leaves the list not refreshing.
        assertFalse(list.mPullRefreshing);
    }

    @Test
    public void aPageAskedForDuringARefreshLeavesTheRefreshedList() throws Exception {
        for (int i = 1; i <= 21; i++)
            room("host" + i, "room" + i);
        open(20);
        room("host22", "room22");
        pullDown();
        footer().performClick(); // before the refresh is answered
        // The refreshed first page wins: 20 rows with room22 on top, and the requested page is not
        // appended.
        await(() -> rows().getCount() == 20 && "room22".equals(text(row(0), R.id.contentTxt)));
    }

    @Test
    public void rowsOpenTheScreenForTheRoomAndFollowItsHost() throws Exception {
        State.Room ended = room("old", "ended");
        ended.isDone = "1";
        State.Room live = room("star", "live");
        open(2);
        // Rooms are listed newest first, so live is row 0 and ended is row 1; ended shows END.
        assertEquals("END", text(row(1), R.id.liveTextView));

        Intent detail = tapRow(0);
        assertEquals(LiveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(live.id, detail.getIntExtra("roomID", 0));
        // A finished room opens the player with the Room as a parcel; a live one opens the detail
        // screen with its id.
        Intent player = tapRow(1);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(ended.id, ((Room) player.getParcelableExtra("room")).getId());

        View row = list.getChildAt(list.getHeaderViewsCount());
        // The cover picture opens the player even for the live room.
        row.findViewById(R.id.contentPicImg).performClick();
        player = shadowOf(tabs).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(live.id, ((Room) player.getParcelableExtra("room")).getId());

        row.findViewById(R.id.attBtn).performClick();
        // Following shows first in State and then in the button text of the row currently at that
        // position.
        await(() -> State.isFollowing(me.id, live.hostID));
        await(() -> "√ 已关注".equals(text(list.getChildAt(list.getHeaderViewsCount()), R.id.attBtn)));
    }

    @Test
    public void aRecycledRowKeepsNoPictureOfItsLastRoom() throws Exception {
        room("plain", "plain");
        State.Room pictured = room("star", "pictured");
        // The host's avatar URL is built from the HOST_IP system property. pictured was created
        // last, so it is row 0.
        State.account(pictured.hostID).avatar = "http://" + System.getProperty("HOST_IP") + "/banner/1.png";
        open(2);
        View row = list.getChildAt(list.getHeaderViewsCount());
        ImageView cover = row.findViewById(R.id.contentPicImg), avatar = row.findViewById(R.id.user_avatarimg);
        // The row must hold a downloaded picture before reuse, so the checks below prove that
        // reuse clears it.
        await(() -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() > 48);

        // the row scrolls out and comes back for the room whose host has no avatar
        rows().getView(1, row, list);
        assertEquals("plain", text(row, R.id.contentTxt));
        assertNull(cover.getDrawable());
        // The avatar falls back to the home_avatar_icon resource.
        assertEquals(R.drawable.home_avatar_icon, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aListOfOneRoomOpensIt() throws Exception {
        State.Room live = room("solo", "solo");
        open(1);
        assertEquals(live.id, tapRow(0).getIntExtra("roomID", 0));
    }

    @Test
    public void tapsOnTheHeaderOrTheFooterOpenNothing() throws Exception {
        room("solo", "solo");
        open(1);
        list.performItemClick(null, 0, 0);
        // Position 0 is the header and the last position is the footer; neither tap starts a
        // screen.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertEquals(null, shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void followRefusedByTheServerShowsItsMessage() throws Exception {
        State.Room live = room("star", "live");
        room("other", "other");
        open(2);
        me.token = "reissued";
        list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.attBtn).performClick();
        // The refused follow shows the server's message as a toast, and no follow is stored.
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(State.isFollowing(me.id, live.hostID));
    }

    @Test
    public void roomDetailShowsTheRoomAndFollowsItsHost() throws Exception {
        State.Room live = room("star", "live");
        live.likeCount = 7;
        live.viewCount = 3;
        room("other", "other");
        open(2);
        Intent intent = tapRow(1);

        LiveDetailActivity d = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup().get();
        // Waits for the room name, which the screen loads after opening.
        await(() -> "live".equals(text(d.getWindow().getDecorView(), R.id.roomNameTxt)));
        View v = d.getWindow().getDecorView();
        assertEquals("LIVE", text(v, R.id.roomStateTxt));
        assertEquals("7", text(v, R.id.likeCountTxt));
        assertEquals("3", text(v, R.id.viewCountTxt));
        // The detail screen shows the like and view counts set on the room, and a follow button in
        // the not-following state.
        assertEquals("关注", text(v, R.id.isFollowBtn));

        v.findViewById(R.id.isFollowBtn).performClick();
        await(() -> State.isFollowing(me.id, live.hostID) && "取消关注".equals(text(v, R.id.isFollowBtn)));
        v.findViewById(R.id.isFollowBtn).performClick();
        await(() -> !State.isFollowing(me.id, live.hostID) && "关注".equals(text(v, R.id.isFollowBtn)));

        // the room ended after the list was loaded
        live.isDone = "1";
        // The same intent opens a new screen that shows ENDED after isDone changed on the server.
        LiveDetailActivity later = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup().get();
        await(() -> "ENDED".equals(text(later.getWindow().getDecorView(), R.id.roomStateTxt)));
    }

    /** Steps a test takes on the app's screens. */
    interface Steps {
        /**
         * May throw, so steps can call await or settle directly.
         */
        void run() throws Exception;
    }

    /** Takes the steps, settles, and fails on anything the app's other threads threw meanwhile: it would end the app. */
    static void noCrash(Steps steps) throws Exception {
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Collects exceptions from every thread without a handler of its own; finally removes the
        // collector even when the steps fail.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            steps.run();
            settle();
            // Sleeping briefly lets any late exception reach the collector before the check.
            Thread.sleep(100); // a pool thread's exception reaches the handler just after the pool counts its task done
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        // Checked after the handler is removed, so a failure in the steps themselves is reported
        // first.
        assertEquals(List.of(), thrown);
    }

    @Test
    public void roomDetailOfARoomGoneFromTheServerSaysSoOnFollow() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveDetailActivity.class)
                .putExtra("roomID", 999999).putExtra("room_isDone", "0");
        noCrash(() -> {
            LiveDetailActivity d = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup().get();
            d.findViewById(R.id.isFollowBtn).performClick(); // before the answer that there is no such room
            await(() -> "出错了，请重试~".equals(ShadowToast.getTextOfLatestToast()));
        });
    }
}
