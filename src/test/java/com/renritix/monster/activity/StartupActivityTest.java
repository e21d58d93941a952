/*
 * Checks the entry screen StartupActivity: its launcher Intent, the flip between its pages, the
 * single login listener it keeps on the TCP link, and sign-in through the Weibo and WeChat SDKs.
 * Each sign-in must reach the main tabs as the server account tied to the third-party id.
 * weChatGrants and signInByWeChat are package-visible and static so other tests can reuse the
 * WeChat sign-in.
 */
package com.renritix.monster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.renritix.monster.AppTestBase;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.TcpProvider;
import com.renritix.monster.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.demo.AccessTokenKeeper;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest extends AppTestBase {

    private StartupActivity start() {
        // Starts from the package's launch Intent, so the test also proves that the manifest makes
        // StartupActivity the launch screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(StartupActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(StartupActivity.class, launch).setup().visible().get();
    }

    /**
     * Feeds down, move and up events 50 ms apart at y 200 straight to onTouchEvent. For example,
     * 40 to 300 is a 260 px drag to the right, which the test expects to flip back to page 0.
     */
    private static void fling(StartupActivity a, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void entryScreenTurnsToLoginPageAndSwipesBack() {
        StartupActivity a = start();
        ViewFlipper flipper = a.findViewById(R.id.viewFlipper);
        assertEquals(0, flipper.getDisplayedChild());
        a.findViewById(R.id.btnLogin).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        fling(a, 40, 300);
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void theEntryScreenAgainAfterALogoutLeavesOneLoginListenerOnTheLink() {
        destroy(start()); // finished after a login
        start(); // back after the logout
        // listenerList is read by reflection, and login listeners are told apart by a declared
        // onLogin method. Two entry screens existed in this test, so a count of 1 means the
        // destroyed one removed its own listener.
        List<TcpProvider.MessageRevListener> l = ReflectionHelpers.getField(TcpProvider.getInstance(), "listenerList");
        assertEquals(1, l.stream().filter(x -> Arrays.stream(x.getClass().getDeclaredMethods())
                .anyMatch(m -> m.getName().equals("onLogin"))).count());
    }

    @Test
    public void weiboSignInReachesTheMainTabsAsTheServersAccountForItsUid() throws Exception {
        GlobalVariable.getInstance().clearUserinfo();
        StartupActivity a = start();
        a.findViewById(R.id.loginWeibo).performClick();
        // The grant toast text comes from a string resource; its appearance marks the Weibo grant
        // as done.
        String granted = a.getString(R.string.weibosdk_demo_toast_auth_success);
        await(() -> granted.equals(ShadowToast.getTextOfLatestToast()));
        Oauth2AccessToken kept = AccessTokenKeeper.readAccessToken(a);
        assertTrue(kept.isSessionValid());
        LoginTest.awaitStart(MainTabActivity.class);
        // The account the app logged in as must carry the kept token's uid as its openID.
        State.Account me = State.account(GlobalVariable.getInstance().getUserInfo().getAccountID());
        assertEquals(kept.getUid(), me.openID);
        await(() -> State.tcpLogins().contains(me.id));
    }

    /** What the WeChat app hands the app's WXEntryActivity once the user grants the sign-in: sent by the SDK's channel. */
    static Intent weChatGrants(String code) {
        // Builds the response the way the SDK sends it: the response fields go into a bundle with
        // the message token key, addressed to this package, with sendresp content for the app's
        // APP_ID.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=" + WXEntryActivity.APP_ID;
        args.flags = MMessageActV2.Args.INVALID_FLAGS;
        // The wrapper reports the WeChat app's package name, so the message goes out as though
        // sent from that app.
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // MMessageActV2.send starts an Activity on the application context, and Robolectric
        // records that start on the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A new user signs in by WeChat from the entry screen; the main tabs' Intent. */
    static Intent signInByWeChat(String code) throws InterruptedException {
        GlobalVariable.getInstance().clearUserinfo();
        StartupActivity a = LoginTest.launch();
        a.findViewById(R.id.loginWeiXin).performClick();
        Intent answer = weChatGrants(code);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // WXEntryActivity handles the response during setup and finishes at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        return LoginTest.awaitStart(MainTabActivity.class);
    }

    @Test
    public void weChatSignInReachesTheMainTabsWithTheOpenidOfItsCode() throws Exception {
        // nanoTime makes the code, and so the openID, new on each run.
        String code = "wx" + System.nanoTime();
        signInByWeChat(code);
        State.Account me = State.account(GlobalVariable.getInstance().getUserInfo().getAccountID());
        // The server derives the openID as "o" followed by the MD5 of the code; for code wx12 that
        // is "o" + md5("wx12"). A WeChat account has no mobile.
        assertEquals("o" + State.md5(code), me.openID);
        assertNull(me.mobile);
        await(() -> State.tcpLogins().contains(me.id));
    }
}
