/*
 * Tests the earnings, withdrawal, mobile-binding and recharge screens against the server's State.
 * Each test signs in, either through UserScreensTest.signIn or a WeChat sign-in, and seeds coins
 * and earnings with State.give. It then drives the activities and checks both the shown text and
 * the account kept in State. The withdraw form is a web page, so submitWithdrawPage posts to its
 * URL directly, the way the form would. PayService.resultStatus is a static that the payment
 * answer reads, and tests that change it rely on the @After reset.
 */
package com.renritix.monster.activity;

import static com.renritix.monster.activity.UserScreensTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.renritix.monster.AppTestBase;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.epay.service.PayService;
import com.renritix.monster.global.GlobalVariable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest extends AppTestBase {

    @After
    public void unpaid() {
        // resultStatus is static, so a paid status set by one test would otherwise carry into
        // every later test.
        PayService.resultStatus = PayService.RESULT_UNPAID;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What the withdraw page's form sends when the user submits it. */
    private static String submitWithdrawPage(String mobile, String pwd, String amount) throws Exception {
        // Setting doOutput makes HttpURLConnection send a POST with a form-style body. Only the
        // password is URL-encoded; the mobile numbers and amounts used here are digits or empty.
        HttpURLConnection c = (HttpURLConnection) new URL(UKConstant.getWithdrawCoinUrl()).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("mobile=" + mobile + "&pwd=" + URLEncoder.encode(pwd, "UTF-8") + "&amount=" + amount)
                .getBytes(StandardCharsets.UTF_8));
        // Reading the input stream sends the request and returns the whole reply as UTF-8 text, in
        // which the tests look for the page's message. An HTTP error status would throw here
        // instead.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void earningsShownAndWithdrawnOnTheServersPage() throws Exception {
        State.Account me = signIn();
        // The second argument credits coins and the third credits earnings: 0 coins and 500
        // earnings here.
        State.give(me.id, 0, 500);
        UserProfitActivity profit = Robolectric.buildActivity(UserProfitActivity.class).setup().get();
        // The earnings load asynchronously, so the first field is awaited. Once it shows 500, the
        // second field has been filled from the same answer.
        await(() -> "500".equals(text(profit, R.id.profit_cash2_tv)));
        assertEquals("500", text(profit, R.id.profit_cash3_tv));

        // For this mobile-login user, the withdraw button opens the web view page, which must load
        // the withdraw URL.
        profit.findViewById(R.id.tiXian).performClick();
        Intent web = shadowOf(profit).getNextStartedActivity();
        assertEquals(UKWebViewActivity.class.getName(), web.getComponent().getClassName());
        UKWebViewActivity page = Robolectric.buildActivity(UKWebViewActivity.class, web).setup().get();
        assertEquals(UKConstant.getWithdrawCoinUrl(), shadowOf(page.storeWebView).getLastLoadedUrl());

        // Withdrawing 200 of 500 leaves 300 in State. A fresh profit screen then loads 300,
        // showing the figure comes from the server and is not cached on the client.
        assertTrue(submitWithdrawPage(me.mobile, "secret1", "200").contains("提现申请已提交"));
        assertEquals(300, State.account(me.id).earnCurrent);
        UserProfitActivity again = Robolectric.buildActivity(UserProfitActivity.class).setup().get();
        await(() -> "300".equals(text(again, R.id.profit_cash2_tv)));
    }

    @Test
    public void withdrawPageRefusesTooMuchWrongPasswordAndNoAmount() throws Exception {
        State.Account me = signIn();
        State.give(me.id, 0, 100);
        // 101 against 100 available is refused, as are a wrong password and an empty amount. The
        // final check shows none of the three changed the earnings.
        assertTrue(submitWithdrawPage(me.mobile, "secret1", "101").contains("可提现收益不足"));
        assertTrue(submitWithdrawPage(me.mobile, "wrong", "50").contains("手机号码或密码不正确"));
        assertTrue(submitWithdrawPage(me.mobile, "secret1", "").contains("请输入提现金额"));
        assertEquals(100, State.account(me.id).earnCurrent);
    }

    @Test
    public void aWeChatUserWithoutAMobileBindsOneToWithdraw() throws Exception {
        // A nanoTime-based id gives each run a new WeChat user, who has no mobile number.
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class,
                StartupActivityTest.signInByWeChat("wx" + System.nanoTime())).setup().visible().get();
        State.Account me = State.account(GlobalVariable.getInstance().getUserInfo().getAccountID());
        tabs.findViewById(R.id.userPage).performClick();
        // Drains the looper so the switch to the user page completes before its fragment is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.getFragmentManager().findFragmentByTag("userFragment").getView().findViewById(R.id.user_coin_ly).performClick();
        UserProfitActivity profit = Robolectric.buildActivity(UserProfitActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        // Because this user has no mobile, the withdraw button starts the binding screen instead
        // of the web page.
        profit.findViewById(R.id.tiXian).performClick();
        Intent bind = shadowOf(profit).getNextStartedActivity();
        ActivityController<WithdrawActivity> c = Robolectric.buildActivity(WithdrawActivity.class, bind).setup();
        WithdrawActivity w = c.get();
        // Builds a unique number from the account id. For example, id 42 gives "139" + 10000042 =
        // "13910000042".
        String mobile = "139" + (10000000 + me.id);
        ((TextView) w.findViewById(R.id.mobile_editText)).setText(mobile);
        w.findViewById(R.id.btnCode).performClick();
        await(() -> "验证码请求已发送".equals(ShadowToast.getTextOfLatestToast())); // its toast comes before the bind's
        ((TextView) w.findViewById(R.id.pwd_editText)).setText("newpass");
        ((TextView) w.findViewById(R.id.code_editText)).setText("x" + State.smsCode(mobile));
        w.findViewById(R.id.toRegistBtn).performClick();
        await(() -> "验证码不匹配".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) w.findViewById(R.id.code_editText)).setText(State.smsCode(mobile));
        w.findViewById(R.id.toRegistBtn).performClick();
        // The screen finishing is the sign that the binding went through.
        await(w::isFinishing);
        assertEquals(mobile, GlobalVariable.getInstance().getUserInfo().getMobile());
        assertEquals(mobile, State.account(me.id).mobile);
        c.destroy();
        // The bound mobile and new password now pass the login check. The reply is the
        // insufficient-earnings message rather than the wrong-credentials one, because this
        // account has no earnings.
        assertTrue(submitWithdrawPage(mobile, "newpass", "1").contains("可提现收益不足"));
    }

    @Test
    public void theBindScreenSaysWhenTheServerSendsNoCode() throws Exception {
        // Creates an account whose mobile is already taken. Requesting a code for that number gets
        // the already-registered answer instead of a code.
        State.Account taken = UserScreensTest.account(null);
        signIn();
        WithdrawActivity w = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        ((TextView) w.findViewById(R.id.mobile_editText)).setText(taken.mobile);
        w.findViewById(R.id.btnCode).performClick();
        // Waits for any toast and then compares its exact text, so a different message fails with
        // a clear mismatch rather than a timeout.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号已注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rechargeOrdersButThePaymentAnswersUnpaid() throws Exception {
        State.Account me = signIn();
        // Credits 5 coins and no earnings, so the balance shown is known.
        State.give(me.id, 5, 0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EPayActivity.class).putExtra("coin", 5);
        EPayActivity pay = Robolectric.buildActivity(EPayActivity.class, i).setup().visible().get();
        assertTrue(text(pay, R.id.epay_coin_tv).contains("5"));
        ListView list = pay.findViewById(R.id.epay_list);
        // The three recharge options load asynchronously. populateItems then lays out their rows
        // so getChildAt can reach them.
        await(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        assertEquals("60.0饭团", ((TextView) list.getChildAt(0).findViewById(R.id.epay_cash_tv)).getText().toString());

        // With resultStatus left unpaid, an order is still created, but the payment reports
        // failure.
        list.getChildAt(0).findViewById(R.id.epay_item_coin_btn).performClick();
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The last order in State is the one this click just placed.
        Map<String, Object> order = State.orders().get(State.orders().size() - 1);
        assertEquals(me.id, order.get("accountID"));
        assertEquals(false, order.get("paid"));
        // The balance is unchanged both in State and on screen.
        assertEquals(5, State.account(me.id).coins);
        assertTrue(text(pay, R.id.epay_coin_tv).contains("5"));
    }

    @Test
    public void aPaidAnswerReloadsTheCoins() throws Exception {
        State.Account me = signIn();
        EPayActivity pay = Robolectric.buildActivity(EPayActivity.class).setup().visible().get();
        ListView list = pay.findViewById(R.id.epay_list);
        await(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        // Sets the status this test uses for a paid answer, so the screen takes the success path
        // and reloads the balance.
        PayService.resultStatus = "9000";
        State.give(me.id, 60, 0); // what the provider's confirmation would credit
        list.getChildAt(0).findViewById(R.id.epay_item_coin_btn).performClick();
        // The success path refetches the balance, so the 60 credited above appears in the coin
        // text.
        await(() -> text(pay, R.id.epay_coin_tv).contains("60"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }
}
