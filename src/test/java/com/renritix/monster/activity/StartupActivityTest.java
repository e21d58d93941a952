package com.renritix.monster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.renritix.monster.AppTestBase;
import com.renritix.monster.R;
import com.renritix.monster.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest extends AppTestBase {

    private StartupActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(StartupActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(StartupActivity.class, launch).setup().visible().get();
    }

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
    public void weiboSignInCancelledShowsCancelMessage() throws Exception {
        StartupActivity a = start();
        a.findViewById(R.id.loginWeibo).performClick();
        String cancelled = a.getString(R.string.weibosdk_demo_toast_auth_canceled);
        await(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void weChatAuthRequestAndItsAnswerReachTheLogin() throws Exception {
        StartupActivity a = start();
        a.findViewById(R.id.loginWeiXin).performClick();
        assertFalse(a.isFinishing());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = SendAuth.Resp.ErrCode.ERR_OK;
        resp.code = "auth-code";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        // the code goes to WeChat's token service, which can't be reached here: the login fails on the entry screen
        await(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
