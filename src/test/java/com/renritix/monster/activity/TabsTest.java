/*
 * Exercises the main tabs' follow, message and me fragments against State data seeded per test.
 * This covers followed rooms, suggested users and search; the banner pager and message rows; and
 * the profile counters with the screens they open. setUp resets State, logs in a fresh account and
 * builds a visible MainTabActivity, which the tests drive through tab. tab clicks a button, drains
 * the looper and returns the fragment's view by tag. started pops the next started Intent and
 * checks its target, so each tap is followed by one started call in order. Two tests destroy the
 * activity mid-request and must end without failing.
 */
package com.renritix.monster.activity;

import static com.renritix.monster.avsdk.activity.MainTabTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renritix.monster.AppTestBase;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.avsdk.player.VideoPlayerActivity;
import com.renritix.monster.bean.Room;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.view.scollviewpager.AutoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTestBase {

    private State.Account me;
    private MainTabActivity tabs;

    @Before
    public void setUp() {
        // State is cleared first, so counts of followers, rows and search results see only this
        // test's accounts.
        State.reset();
        me = State.createAccount("13800000001", "secret", "me");
        logIn(me);
        // visible() attaches the window, so list rows get laid out and getChildAt can return them.
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private Intent started(Class<?> screen) {
        // Each call consumes one recorded start; if no Activity was started, the null Intent fails
        // on getComponent.
        Intent i = shadowOf(tabs).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Taps a tab button and returns its fragment's view. */
    private View tab(int button, String tag) {
        tabs.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragments are the framework android.app kind, found by the tag they were added with.
        return tabs.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private View visibleRow(ListView list, int position) {
        // getChildAt counts only rows on screen, so the adapter position is offset by the first
        // visible one; position 2 with first visible 1 is child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void followTabShowsFollowedRoomsSuggestsUsersAndSearches() throws Exception {
        State.Account star = State.createAccount(null, "x", "star");
        State.Account moon = State.createAccount(null, "x", "moon");
        State.createRoom(star.id, "star live", "@TGS#1");
        State.createRoom(moon.id, "moon live", "@TGS#2");
        State.follow(me.id, star.id);
        State.follow(me.id, moon.id);
        State.Account sun = State.createAccount(null, "x", "sunny");

        View v = tab(R.id.followPage, "liveFragment");
        ListView list = v.findViewById(R.id.bd_pullToRefreshListView);
        // Three rows: the strip at 0 and the one unfollowed account, sunny, at 2.
        await(() -> list.getAdapter().getCount() == 3);
        // the strip: one avatar per room of the users I follow; a tap opens the list of those rooms
        ViewGroup strip = visibleRow(list, 0).findViewById(R.id.imglayout);
        assertEquals(2, strip.getChildCount());
        strip.performClick();
        UserLiveActivity lives = Robolectric.buildActivity(UserLiveActivity.class, started(UserLiveActivity.class))
                .setup().get();
        ListView rooms = lives.findViewById(R.id.bd_pullToRefreshListView);
        // The list's header and footer views are subtracted, leaving the two rooms of followed
        // users.
        await(() -> rooms.getAdapter().getCount() - rooms.getHeaderViewsCount() - rooms.getFooterViewsCount() == 2);
        // suggested: users I don't follow
        assertEquals("sunny", text(visibleRow(list, 2), R.id.tofollowNameText));
        visibleRow(list, 2).findViewById(R.id.tofollow_AddImg).performClick();
        // Waits for both the server's follow record and the changed button label.
        await(() -> State.isFollowing(me.id, sun.id) && "√ 已关注".equals(text(visibleRow(list, 2), R.id.tofollow_AddImg)));

        TextView search = v.findViewById(R.id.search_textview);
        search.requestFocus();
        // Uppercase STA must still find star, so the match ignores case.
        search.setText("STA");
        ListView found = v.findViewById(R.id.listUser);
        assertEquals(View.VISIBLE, found.getVisibility());
        // Needs the adapter count and a laid-out child, because the row is read next through
        // getChildAt.
        await(() -> found.getAdapter().getCount() == 1 && found.getChildCount() == 1);
        assertEquals("star", text(found.getChildAt(0), R.id.tofollowNameText));
        assertEquals("√ 已关注", text(found.getChildAt(0), R.id.tofollow_AddImg));
        // Tapping the button of an already-followed result unfollows, and the label turns back.
        found.getChildAt(0).findViewById(R.id.tofollow_AddImg).performClick();
        await(() -> !State.isFollowing(me.id, star.id) && "＋ 关注".equals(text(found.getChildAt(0), R.id.tofollow_AddImg)));
        // An item click opens that user's profile with a parceled UserInfo.
        found.performItemClick(found.getChildAt(0), 0, 0);
        assertEquals(star.id, ((UserInfo) started(UserInfoActivity.class).getParcelableExtra("userinfo")).getAccountID());
    }

    /** Types into the follow tab's search box and waits for that many results. */
    private ListView search(View followTab, String text, int results) throws Exception {
        TextView box = followTab.findViewById(R.id.search_textview);
        box.requestFocus();
        box.setText(text);
        ListView found = followTab.findViewById(R.id.listUser);
        // Waits until both the adapter count and the laid-out rows equal results.
        await(() -> found.getAdapter().getCount() == results && found.getChildCount() == results);
        return found;
    }

    @Test
    public void followingASearchResultAndLeavingBeforeTheAnswerFollows() throws Exception {
        State.Account star = State.createAccount(null, "x", "star");
        ListView found = search(tab(R.id.followPage, "liveFragment"), "sta", 1);
        HotListTest.noCrash(() -> {
            // The tap and the destroy run while the State class lock is held; the wait below runs
            // outside it, so the follow lands only after the activity is gone.
            synchronized (State.class) { // the server answers once the screen is gone
                found.getChildAt(0).findViewById(R.id.tofollow_AddImg).performClick();
                destroy(tabs);
            }
            // The follow still reaches the server with no screen left to show it.
            await(() -> State.isFollowing(me.id, star.id));
        });
    }

    @Test
    public void theSearchBoxOfAFollowTabViewMadeAgainSearches() throws Exception {
        State.createAccount(null, "x", "star");
        State.createAccount(null, "x", "moon");
        search(tab(R.id.followPage, "liveFragment"), "sta", 1);
        android.app.Fragment follow = tabs.getFragmentManager().findFragmentByTag("liveFragment");
        // Detaching and attaching make the fragment build a new view. Each commit is executed at
        // once, so follow.getView() already returns the new view when the second search starts.
        tabs.getFragmentManager().beginTransaction().detach(follow).commit();
        tabs.getFragmentManager().executePendingTransactions();
        tabs.getFragmentManager().beginTransaction().attach(follow).commit();
        tabs.getFragmentManager().executePendingTransactions();
        search(follow.getView(), "moo", 1);
    }

    @Test
    public void messageTabTurnsBannersAndOpensMessages() throws Exception {
        State.Account star = State.createAccount(null, "x", "star");
        State.Room room = State.createRoom(star.id, "star live", "@TGS#1");
        State.follow(me.id, star.id);
        State.Account fan = State.createAccount(null, "x", "fan");
        State.follow(fan.id, me.id);

        View v = tab(R.id.msgPage, "msgFragment");
        AutoScrollViewPager pager = v.findViewById(R.id.figure_pager);
        ViewGroup dots = v.findViewById(R.id.gallery_point_linear);
        // Three banners, and one indicator dot per banner.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(3, dots.getChildCount());
        // Five seconds of main-looper time lets auto-scroll advance once, from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pager.getCurrentItem());
        long t = SystemClock.uptimeMillis();
        // A down and an up at one point are a tap on the current banner, item 1, whose link ends
        // in /banner/2.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals("http://" + System.getProperty("HOST_IP") + "/banner/2", started(UKWebViewActivity.class).getStringExtra("url"));

        ListView list = v.findViewById(R.id.listView);
        // Three message rows; row 2 is the followed star, shown as live, and its tap opens that
        // room in the player.
        await(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
        assertEquals("star", text(list.getChildAt(2), R.id.textTitle));
        assertEquals("正在直播", text(list.getChildAt(2), R.id.textSub));
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(room.id, ((Room) started(VideoPlayerActivity.class).getParcelableExtra("room")).getId());

        // After the tap on row 1's textAtt, row 2 must show the fan who follows this account.
        list.getChildAt(1).findViewById(R.id.textAtt).performClick();
        await(() -> "fan".equals(text(list.getChildAt(2), R.id.textTitle)));
        assertEquals("关注了你", text(list.getChildAt(2), R.id.textSub));
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(fan.id, ((UserInfo) started(UserInfoActivity.class).getParcelableExtra("userinfo")).getAccountID());
    }

    @Test
    public void meTabAsksForAnHttpsAvatarAtItsOwnAddress() throws Exception {
        // An https avatar on the test host. The loader's URI for the view is that address plus an
        // underscore and a size suffix, so it is checked with startsWith.
        me.avatar = "https://" + System.getProperty("HOST_IP") + "/banner/1.png";
        View v = tab(R.id.userPage, "userFragment");
        ImageView avatar = v.findViewById(R.id.imageAvatar);
        await(() -> ImageLoader.getInstance().getLoadingUriForView(avatar) != null);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(avatar).startsWith(me.avatar + "_"));
    }

    @Test
    public void meTabShowsMyProfileAndOpensItsScreens() throws Exception {
        me.description = "hello";
        me.avatar = "http://" + System.getProperty("HOST_IP") + "/banner/1.png";
        me.mili = 12;
        // give credits 30, shown in user_mili_tv and passed to the pay screen; me.mili, 12, is
        // what user_coin_tv shows.
        State.give(me.id, 30, 0);
        State.follow(me.id, State.createAccount(null, "x", "star").id);
        State.createRoom(me.id, "mine", "@TGS#1");

        View v = tab(R.id.userPage, "userFragment");
        // The wait keys on the follow count and the 30 credit, which arrive from the server; the
        // other fields are then asserted at once.
        await(() -> "1".equals(text(v, R.id.textAtt)) && "30".equals(text(v, R.id.user_mili_tv)));
        assertEquals("me", text(v, R.id.titlebar_title_tv));
        assertEquals("0", text(v, R.id.textFans));
        assertEquals("1", text(v, R.id.textLive));
        assertEquals("hello", text(v, R.id.textDesrcipt));
        assertEquals("12", text(v, R.id.user_coin_tv));
        ImageView avatar = v.findViewById(R.id.imageAvatar);
        await(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() > 48); // the 640 px picture, not the placeholder

        v.findViewById(R.id.titlebar_right_tv).performClick();
        started(SettingActivity.class);
        v.findViewById(R.id.btnEdit).performClick();
        assertEquals(me.id, ((UserInfo) started(EditMyselfActivity.class).getParcelableExtra("userinfo")).getAccountID());
        // l1 and l2 both open FansActivity, and l3 opens the account's rooms, each for this
        // account.
        v.findViewById(R.id.l1).performClick();
        assertEquals(me.id, ((UserInfo) started(FansActivity.class).getParcelableExtra("userinfo")).getAccountID());
        v.findViewById(R.id.l2).performClick();
        started(FansActivity.class);
        v.findViewById(R.id.l3).performClick();
        assertEquals(me.id, ((UserInfo) started(UserLiveActivity.class).getParcelableExtra("userinfo")).getAccountID());
        v.findViewById(R.id.user_mili_ly).performClick();
        assertEquals(30, started(EPayActivity.class).getIntExtra("coin", 0));
        v.findViewById(R.id.user_coin_ly).performClick();
        started(UserProfitActivity.class);
    }

    @Test
    public void leavingTheMeTabBeforeItsCoinsAreRefusedIsQuiet() throws Exception {
        me.token = "stale"; // signed in elsewhere since: the coin request is refused
        tabs.findViewById(R.id.userPage).performClick();
        // Runs the tab switch at once, so the me fragment has sent its request before the activity
        // is destroyed.
        tabs.getFragmentManager().executePendingTransactions();
        destroy(tabs);
        // No assertion follows: the test fails only if something throws while settle runs.
        settle();
    }
}
