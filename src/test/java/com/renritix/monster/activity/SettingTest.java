/*
 * Checks SettingActivity, and where it leads, for a logged-in account. The switches show and save
 * the server's flags, and a replaced token brings the login prompt. About leads to the agreement
 * page bundled in assets. Logout, from the button or from a forced IM offline, returns to the
 * entry screen signed out. Accounts come from LoginTest.storedAccount, and their State fields are
 * set or read directly; global user info is cleared around each test.
 */
package com.renritix.monster.activity;

import static com.renritix.monster.activity.LoginTest.awaitStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Switch;

import com.renritix.monster.AppTestBase;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.UserHttp;
import com.renritix.monster.util.PreferenceHelper;
import com.tencent.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTestBase {

    @Before
    @After
    public void signedOut() {
        GlobalVariable.getInstance().clearUserinfo();
    }

    /** Settings as the Me tab opens them, for a logged-in account. */
    private static SettingActivity settings() {
        // Built from a plain Intent with no extras, so the screen loads everything from the stored
        // login.
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
    }

    @Test
    public void switchesShowTheServersFlagsAndSaveAChange() throws Exception {
        State.Account acc = LoginTest.storedAccount();
        // The live flag is off on the server before the screen opens, so that switch must come up
        // unchecked.
        acc.openLive = 0;
        SettingActivity s = settings();
        Switch live = s.findViewById(R.id.switchLive), att = s.findViewById(R.id.switchAtt);
        // The att switch turning on marks that the server's flags have arrived.
        await(att::isChecked);
        assertFalse(live.isChecked());
        assertTrue(((Switch) s.findViewById(R.id.switchAllow)).isChecked());

        // Turning live on must save openLive in preferences and on the server, while enableDt is
        // still 1 afterwards.
        live.performClick();
        await(() -> PreferenceHelper.getBoolean(s, "openLive", false));
        assertEquals(1, acc.openLive);
        assertEquals(1, acc.enableDt);
    }

    @Test
    public void aRefusedChangeShowsTheServersMessage() throws Exception {
        State.Account acc = LoginTest.storedAccount();
        SettingActivity s = settings();
        Switch att = s.findViewById(R.id.switchAtt);
        await(att::isChecked);
        // the same account logs in on another phone: this phone's token is no longer good
        UserInfo other = new UserInfo();
        other.setMobile(acc.mobile);
        other.setPwd("secret1");
        // This direct login must return code "0" before the tap, so the phone's token has already
        // been replaced when the switch is used.
        assertEquals("0", new UserHttp(null).login(other).getCode());

        att.performClick();
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, both the server flag and the saved preference are still on.
        assertEquals(1, acc.enableDt);
        assertTrue(PreferenceHelper.getBoolean(s, "enableDt", false));
    }

    @Test
    public void flagsRefusedByTheServerShowItsMessage() throws Exception {
        State.Account acc = LoginTest.storedAccount();
        // Changing the token on the server makes the request for flags, sent when the screen
        // opens, come back refused.
        acc.token = "reissued";
        settings();
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutLeadsToTheAgreementPage() throws Exception {
        LoginTest.storedAccount();
        SettingActivity s = settings();
        s.findViewById(R.id.setting_about_ly).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, awaitStart(AboutActivity.class)).setup().get();
        about.findViewById(R.id.aboutBeastLayout).performClick();
        AboutDetailActivity detail = Robolectric.buildActivity(AboutDetailActivity.class,
                awaitStart(AboutDetailActivity.class)).setup().get();
        String url = shadowOf((WebView) detail.findViewById(R.id.storeWebView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/about/Lisence.html", url);
        // The prefix is stripped so that the same asset can be opened through AssetManager and
        // checked for the agreement title.
        try (InputStream page = detail.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
        }
    }

    /** MainTabActivity (singleTask) gets the logout Intent through onNewIntent: back to the entry screen, signed out. */
    private static void logoutReachesMainTabs(Intent logout) throws Exception {
        // Checks the target, the type extra of 1 and FLAG_ACTIVITY_CLEAR_TOP, and that the
        // manifest declares MainTabActivity singleTask. Only then does a running instance receive
        // the Intent through onNewIntent, as newIntent below simulates.
        assertEquals(MainTabActivity.class.getName(), logout.getComponent().getClassName());
        assertEquals(1, logout.getIntExtra("type", 0));
        assertTrue((logout.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(logout.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)).setup().newIntent(logout).get();
        assertTrue(main.isFinishing());
        awaitStart(StartupActivity.class);
        // Account id 0 is what the cleared user info reports.
        assertEquals(0, GlobalVariable.getInstance().getUserInfo().getAccountID());

        // the next start stays on the entry screen
        StartupActivity next = LoginTest.launch();
        // After a short wait and a drained looper, the entry screen has neither finished nor
        // started another screen, so no stored login carries it onward.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next.isFinishing());
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void logoutFromSettings() throws Exception {
        LoginTest.storedAccount();
        SettingActivity s = settings();
        s.findViewById(R.id.btnExit).performClick();
        logoutReachesMainTabs(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void forcedOfflineLogsOutWithItsMessage() throws Exception {
        LoginTest.storedAccount();
        LoginTest.launch();
        awaitStart(MainTabActivity.class);
        // Forcing the IM session offline must bring the reconnect toast and a logout Intent to the
        // main tabs, which is checked the same way as the button.
        TIMManager.getInstance().forceOffline();
        await(() -> "连接异常，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        logoutReachesMainTabs(awaitStart(MainTabActivity.class));
    }
}
