/*
 * Drives the login flow through Robolectric against the server's State: accounts are created in
 * State, the launcher activity is started, the login form is filled and submitted, and each test
 * waits for the main tabs to open. The GlobalVariable user lives in a static, so it is cleared
 * before and after every test. The static helpers launch, awaitStart, storedAccount and
 * logInFromStart are also called from other test classes. logInFromStart signs out first, so it
 * can be called with a user still stored. The tests cover the first-run channel registration,
 * saved login data, failed logins that change nothing, a stored login surviving a partial update
 * across restarts, and auto-login on the next start.
 */
package com.renritix.monster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.renritix.monster.AppTestBase;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.global.GlobalVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Seeded from the clock's low eight digits so separate runs start at different numbers. It is
     * atomic so two callers never get the same value.
     */
    private static final AtomicLong MOBILE = new AtomicLong(System.currentTimeMillis() % 100_000_000);

    /** A mobile number no test has used yet. */
    static String newMobile() {
        // Keeps the counter's low eight digits and zero-pads them after "138", giving an 11-digit
        // number. For example, a counter value of 12345 gives "13800012345". At 100,000,000 the
        // number wraps back to "13800000000".
        return String.format("138%08d", MOBILE.incrementAndGet() % 100_000_000);
    }

    /** The stored user lives in a static across tests: start and end signed out, as after a logout. */
    @Before
    @After
    public void signedOut() {
        // Runs on both sides of each test, so a login left by a test that failed partway cannot
        // leak into the next one.
        GlobalVariable.getInstance().clearUserinfo();
    }

    /** The app started from the launcher. */
    static StartupActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent is handed to StartupActivity, so the screen starts
        // with the same intent a launcher tap would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through creation to resumed before it is returned, so its
        // views can be clicked at once.
        return Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
    }

    /** Waits until the app starts that screen; the Intent it sent. */
    static Intent awaitStart(Class<? extends Activity> screen) throws InterruptedException {
        // A one-element array lets the lambda hand back the matched Intent, since a lambda may
        // capture only effectively final locals.
        Intent[] started = new Intent[1];
        await(() -> {
            // Each call pops one Intent from the queue. Intents for other screens started before
            // the match are consumed and dropped, while those started after it stay queued.
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The null checks skip polls where nothing has started yet, and skip Intents that name
            // no explicit component.
            return started[0] != null && started[0].getComponent() != null
                    && screen.getName().equals(started[0].getComponent().getClassName());
        });
        return started[0];
    }

    /** An account stored as a login leaves it, so the next start logs in by itself. */
    static State.Account storedAccount() {
        State.Account a = State.createAccount(newMobile(), "secret1", null);
        UserInfo u = new UserInfo();
        // Stores only the id, token and sig, the parts the next start needs to log in by itself.
        // The id becomes a string through + "".
        u.setMap(Map.of("accountID", a.id + "", "token", a.token, "sig", a.sig));
        GlobalVariable.getInstance().setUserInfo(u);
        return a;
    }

    private static void login(StartupActivity a, String mobile, String pwd) {
        // Does not wait for any answer; callers await the toast or the started screen themselves.
        a.findViewById(R.id.btnLogin).performClick();
        ((EditText) a.findViewById(R.id.editName)).setText(mobile);
        ((EditText) a.findViewById(R.id.editPwd)).setText(pwd);
        a.findViewById(R.id.btnLogin2).performClick();
    }

    /** Logs in from the entry screen as a user does, signed out first; the Intent of the main tabs it opens. */
    public static Intent logInFromStart(String mobile, String pwd) throws InterruptedException {
        // Without this, a stored user would make launch() skip the form and log in by itself, as
        // storedAccountLogsInOnTheNextStart shows.
        GlobalVariable.getInstance().clearUserinfo();
        login(launch(), mobile, pwd);
        return awaitStart(MainTabActivity.class);
    }

    @Test
    public void phoneLoginOpensMainTabsAndLogsInOverTcp() throws Exception {
        String mobile = newMobile();
        State.Account acc = State.createAccount(mobile, "secret1", "阿明");
        // The count is taken before launch, so the new registration is found at index sent even
        // when earlier tests left registrations in State.
        int sent = State.registrations().size();
        StartupActivity a = launch();
        // first run: the channel registration goes out over TCP before anyone logs in
        await(() -> State.registrations().size() > sent);
        Map<String, Object> reg = State.registrations().get(sent);
        // Expects channel "official", event 1 and no accountID key, since no one is logged in yet.
        assertEquals(List.of("official", 1, false),
                List.of(reg.get("channel"), reg.get("event"), reg.containsKey("accountID")));

        login(a, mobile, "secret1");
        awaitStart(MainTabActivity.class);
        // Once the main tabs open, the entry screen finishes itself.
        assertTrue(a.isFinishing());
        assertEquals(acc.id, GlobalVariable.getInstance().getUserInfo().getAccountID());
        // The account id, token and nickname of the landed login are saved in the "BeastCam"
        // preferences.
        SharedPreferences landed = a.getSharedPreferences("BeastCam", 0);
        assertEquals(acc.id + "", landed.getString("landed_AccountID", ""));
        assertEquals(acc.token, landed.getString("landed_token", ""));
        assertEquals("阿明", landed.getString("landed_Nickname", ""));
        // The TCP login happens after the main tabs start, so it is awaited rather than asserted
        // at once.
        await(() -> State.tcpLogins().contains(acc.id));
    }

    @Test
    public void wrongPasswordUnknownMobileAndEmptyMobile() throws Exception {
        String mobile = newMobile();
        State.createAccount(mobile, "secret1", null);
        StartupActivity a = launch();
        // The right number with a wrong password gives the mismatch toast. A fresh number that was
        // never created gives the not-registered toast.
        login(a, mobile, "secret2");
        await(() -> "手机号码与密码不匹配".equals(ShadowToast.getTextOfLatestToast()));
        login(a, newMobile(), "secret1");
        await(() -> "手机号码未注册".equals(ShadowToast.getTextOfLatestToast()));

        // Snapshot of the stored "user" entry after the two failed logins. The empty-mobile
        // attempt below must leave it unchanged.
        String unknown = a.getSharedPreferences("LoginManger_userinfo", 0).getString("user", null);
        // Clears the toast record so the count below only sees toasts from the empty-mobile
        // attempt.
        ShadowToast.reset();
        login(a, "", "secret1");
        // There is no event to await when nothing should happen. The test sleeps briefly and then
        // drains the main looper, so any late toast or callback has run before the assertions.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(unknown, a.getSharedPreferences("LoginManger_userinfo", 0).getString("user", null));
        assertFalse(a.isFinishing());
        // An account id of 0 shows that no user was set by any of the three attempts.
        assertEquals(0, GlobalVariable.getInstance().getUserInfo().getAccountID());
    }

    @Test
    public void aPartialUpdateRightAfterARestartKeepsTheStoredLogin() throws Exception {
        State.Account acc = storedAccount();
        // the process restarts: the stored user stays, nothing is cached yet
        ReflectionHelpers.setStaticField(GlobalVariable.class, "instance", null);
        UserInfo renamed = new UserInfo();
        renamed.setMap(Map.of("nickName", "新名字"));
        // This UserInfo carries only a nickname, like a partial profile update.
        GlobalVariable.getInstance().setUserInfo(renamed);
        // A second restart makes getUserInfo read back from storage. This proves the partial
        // update was merged into the stored id and token rather than replacing them.
        ReflectionHelpers.setStaticField(GlobalVariable.class, "instance", null);
        UserInfo stored = GlobalVariable.getInstance().getUserInfo();
        assertEquals(acc.id, stored.getAccountID());
        assertEquals(acc.token, stored.getToken());
        assertEquals("新名字", stored.getNickName());
    }

    @Test
    public void storedAccountLogsInOnTheNextStart() throws Exception {
        State.Account acc = storedAccount();
        // With a login already stored, launch goes straight to the main tabs without the form
        // being touched.
        StartupActivity a = launch();
        awaitStart(MainTabActivity.class);
        assertTrue(a.isFinishing());
        await(() -> State.tcpLogins().contains(acc.id));
    }
}
