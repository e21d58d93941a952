/*
 * Robolectric tests of the tabbed main screen, each starting from a reset fake server holding one
 * account that logIn stores as the signed-in user. Each test builds MainTabActivity, clicks its
 * views, and waits with await until a fragment, a started intent, a toast or the server's state
 * shows the expected result. shown() is the shared check: a fragment found by its tag must have
 * the expected type and be visible. The login test instead begins signed out and goes through
 * StartupActivity, then builds the tabs from the intent that screen started.
 */
package com.renritix.monster.avsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renritix.monster.AppTestBase;
import com.renritix.monster.R;
import com.renritix.monster.activity.FollowLiveActivity;
import com.renritix.monster.activity.FragmentMyself;
import com.renritix.monster.activity.HotFragment;
import com.renritix.monster.activity.LiveActivity;
import com.renritix.monster.activity.MessageView;
import com.renritix.monster.activity.StartupActivity;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.global.GlobalDevice;
import com.renritix.monster.global.GlobalVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest extends AppTestBase {

    /**
     * The account created in setUp and signed in before every test; tests read its id to look up
     * what the fake server holds for it.
     */
    private State.Account me;

    /** Stores the account as the app does after a login, and the screen size as StartupActivity does. */
    public static void logIn(State.Account a) {
        GlobalDevice.getInstance().setMetric(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        Map<String, String> m = new HashMap<>();
        // The numeric id is stored as text, since the map holds only strings.
        m.put("accountID", "" + a.id);
        m.put("token", a.token);
        m.put("nickName", a.nickName);
        UserInfo u = new UserInfo();
        u.setMap(m);
        GlobalVariable.getInstance().clearUserinfo();
        GlobalVariable.getInstance().setUserInfo(u);
    }

    @Before
    public void setUp() {
        // The server is reset before the account is created, so every test starts with only this
        // account (phone 13800000001, password "secret"), the same credentials the login test
        // types into the entry screen.
        State.reset();
        me = State.createAccount("13800000001", "secret", "me");
        logIn(me);
    }

    /**
     * isInstance is false for null, so a tag with no fragment gives false before isVisible is
     * reached; a fragment of another type under the tag also gives false.
     */
    private static boolean shown(MainTabActivity a, String tag, Class<?> type) {
        Fragment f = a.getFragmentManager().findFragmentByTag(tag);
        return type.isInstance(f) && f.isVisible();
    }

    @Test
    public void tabsShowTheirFragmentsAndTheCentreButtonGoesLive() throws Exception {
        MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        await(() -> shown(a, "hotFragment", HotFragment.class));
        // the push token reaches the server
        await(() -> State.account(me.id).pushToken != null && !State.account(me.id).pushToken.isEmpty());

        a.findViewById(R.id.followPage).performClick();
        // Each tab click must also hide the previously shown tab's fragment, which is why the
        // follow check also requires the hot tab to be hidden.
        await(() -> shown(a, "liveFragment", FollowLiveActivity.class) && !shown(a, "hotFragment", HotFragment.class));
        a.findViewById(R.id.msgPage).performClick();
        await(() -> shown(a, "msgFragment", MessageView.class));
        a.findViewById(R.id.userPage).performClick();
        await(() -> shown(a, "userFragment", FragmentMyself.class) && !shown(a, "msgFragment", MessageView.class));
        a.findViewById(R.id.hotPage).performClick();
        await(() -> shown(a, "hotFragment", HotFragment.class) && !shown(a, "userFragment", FragmentMyself.class));

        a.findViewById(R.id.vedioPage).performClick();
        // The centre button only starts an activity; the test reads the recorded intent and checks
        // its target class without building the live screen.
        Intent live = shadowOf(a).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
    }

    @Test
    public void aRecreatedScreenShowsTheHotTabOverItsRestoredTabsWithoutDuplicates() throws Exception {
        // The controller is kept so the same activity can be recreated later in the test.
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup().visible();
        MainTabActivity a = c.get();
        a.findViewById(R.id.userPage).performClick();
        await(() -> shown(a, "userFragment", FragmentMyself.class));

        // Recreation rebuilds the activity from saved state, and the fragment manager restores the
        // fragments that were added. The new activity must show the hot tab and hide the restored
        // user tab, and the counts below require exactly one fragment of each type, so the
        // restored fragments have to be reused rather than added again.
        MainTabActivity b = c.recreate().get();
        await(() -> shown(b, "hotFragment", HotFragment.class) && !shown(b, "userFragment", FragmentMyself.class));
        List<Fragment> tabs = b.getFragmentManager().getFragments();
        assertEquals(1, tabs.stream().filter(f -> f instanceof HotFragment).count());
        assertEquals(1, tabs.stream().filter(f -> f instanceof FragmentMyself).count());
    }

    @Test
    public void loginFromTheEntryScreenOpensTheTabsOnTheServersRooms() throws Exception {
        // Clears the user that setUp's logIn stored, so the tabs can only be reached by logging in
        // through the entry form.
        GlobalVariable.getInstance().clearUserinfo();
        // Two rooms hosted by accounts created without a phone; the second one created, "moon
        // live", is expected in row 0 of the list.
        State.createRoom(State.createAccount(null, "x", "star").id, "star live", "@TGS#1");
        State.createRoom(State.createAccount(null, "x", "moon").id, "moon live", "@TGS#2");
        StartupActivity s = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ((EditText) s.findViewById(R.id.editName)).setText("13800000001");
        ((EditText) s.findViewById(R.id.editPwd)).setText("secret");
        s.findViewById(R.id.btnLogin2).performClick();
        // The entry screen finishes itself once the login is done; only then is its started intent
        // read.
        await(s::isFinishing);
        Intent tabs = shadowOf(s).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());

        // The tabs are built from that exact intent, so whatever the entry screen put into it
        // reaches MainTabActivity.
        MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class, tabs).setup().visible().get();
        ListView list = a.findViewById(R.id.bd_pullToRefreshListView);
        // The list's adapter is a HeaderViewListAdapter, so the wrapped adapter is used to count
        // rooms without header rows.
        ListAdapter rooms = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        await(() -> rooms.getCount() == 2);
        View row = rooms.getView(0, null, list);
        assertEquals("moon live", ((TextView) row.findViewById(R.id.contentTxt)).getText().toString());
    }

    @Test
    public void firstBackPressOnlyShowsTheExitHint() {
        MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // onKeyDown is called directly and must report the key as handled, show the hint toast,
        // and leave the activity running.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
