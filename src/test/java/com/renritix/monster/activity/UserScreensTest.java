package com.renritix.monster.activity;

import com.renritix.monster.AppTestBase;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.global.GlobalVariable;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest extends AppTestBase {

    private static int next = (int) (System.nanoTime() % 1_000_000);

    /** An account with a fresh mobile and the password "secret1". */
    static State.Account account(String nick) {
        return State.createAccount(String.format("137%08d", next++), "secret1", nick);
    }

    /** Signed in as the app keeps its user after a login. */
    static State.Account signIn(State.Account a) {
        Map<String, String> m = new HashMap<>();
        m.put("accountID", "" + a.id);
        m.put("token", a.token);
        m.put("mobile", a.mobile);
        m.put("nickName", a.nickName);
        UserInfo u = new UserInfo();
        u.setMap(m);
        GlobalVariable.getInstance().clearUserinfo();
        GlobalVariable.getInstance().setUserInfo(u);
        return a;
    }

    static State.Account signIn() {
        return signIn(account(null));
    }
}
