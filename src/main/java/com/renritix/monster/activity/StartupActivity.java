/*
 * Runs the entry screen: a two-page flipper that moves from the welcome buttons to a phone and
 * password form, by button or by horizontal swipe, plus Weibo and WeChat sign-in buttons. onCreate
 * hooks a reconnect-and-relogin listener onto the shared TcpProvider link and a listener onto the
 * shared LoginManager, then starts an automatic login. A successful login of any kind connects the
 * link, whose onConnect then logs it in, and opens MainTabActivity. On a first run the screen also
 * registers the install's channel and device ID over the link, and a layout listener scrolls the
 * form up while the bottom of the window is covered.
 */
package com.renritix.monster.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.demo.AccessTokenKeeper;
import com.sina.weibo.sdk.exception.WeiboException;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.global.GlobalDevice;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.TcpMessage;
import com.renritix.monster.http.TcpProvider;
import com.renritix.monster.service.LoginManager;
import com.renritix.monster.util.Util;
import com.renritix.monster.util.ViewUtil;
import com.renritix.monster.wxapi.WXEntryActivity;

import java.util.Timer;

public class StartupActivity extends WXEntryActivity {
    /**
     * Time of the last accepted WeChat click in ms. It is static, so the 3 s guard of
     * isFastDoubleClick spans every instance of this screen, and it starts at 0, so the first
     * click always passes.
     */
    private static long lastClickTime;
    Timer atimer;
    GestureDetector gd;
    ViewFlipper mViewFlipper;
    GlobalDevice device;
    LoginManager loginManager;
    EditText textMobile;
    EditText textPwd;

    TcpProvider tcpProvider;
    /**
     * The link's login listener: one for the app, so it logs in again after every reconnect, also
     * once this screen has finished.
     */
    static TcpProvider.MessageRevListener tcpListener;
    int step;
    /**
     * The form container that the global layout listener scrolls up by 133 dp while the visible
     * window frame is cut short at the bottom.
     */
    private RelativeLayout mLyContent;

    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载设备相关信息
        device = GlobalDevice.getInstance();
        // Display metrics are handed to the GlobalDevice singleton at the start of onCreate, and
        // later code reads screen width and dp sizes from that same singleton.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        device.setMetric(metric);
        //登陆管理类
        loginManager = LoginManager.getInstance();
        // The singleton login manager is pointed at this screen as its context; a newer instance
        // of this screen overwrites it.
        loginManager.context = this;
        tcpProvider = TcpProvider.getInstance();
        //TCP连接相关处理
        // a later instance (the entry screen again after a logout) replaces the earlier one's listener
        tcpProvider.removeRevListener(tcpListener);
        tcpListener = new TcpProvider.MessageRevListener() {
            @Override
            public void onConnect(boolean state) {
                // On a successful connect the link logs in with the account ID and token held in
                // GlobalVariable. On a failed connect a new connect() is tried after 5000 ms, so
                // retries continue every 5 s for as long as connect keeps reporting failure here.
                if (state) {
                    UserInfo userinfo = GlobalVariable.getInstance().getUserInfo();
                    tcpProvider.login(userinfo.getAccountID(), userinfo.getToken());
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tcpProvider.connect();
                        }
                    }, 5000);
                }
            }

            // Only a failed login is retried, after 5000 ms. The user info is read inside the
            // delayed task, so a token that changed during the wait is the one sent.
            @Override
            public void onLogin(boolean state, TcpMessage msg) {
                Log.v("123", "onLogin tcp success");
                if (!state)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UserInfo userinfo = GlobalVariable.getInstance().getUserInfo();
                            tcpProvider.login(userinfo.getAccountID(), userinfo.getToken());
                        }
                    }, 5000);
            }
        };
        tcpProvider.addRevListener(tcpListener);

        //登陆事件处理
        loginManager.setLoginListener(new LoginManager.LoginListener() {
            @Override
            public void onLoginSuccess() {
                GlobalVariable.getInstance().getUserInfo();
                // connect() leads to tcpListener.onConnect, which performs the link login, and the
                // screen opens the main tabs without waiting for that login.
                tcpProvider.connect();
                stopLoadingDialog();

                Intent intent = new Intent(StartupActivity.this, MainTabActivity.class);
                startActivity(intent);
                // LoginManager is a singleton. The listener is cleared before finish() so later
                // login events don't reach this closed screen.
                loginManager.setLoginListener(null);
                finish();

            }

            @Override
            public void onLogining() {
                startLoadingDialog();
            }

            @Override
            public void onLoginFail(UserInfo userInfo) {
                stopLoadingDialog();

                // The server code on the returned UserInfo picks the message: "1" means the phone
                // number is not registered and "2" means the number and password don't match. Any
                // other code, or a null userInfo, gives the generic login-failed text.
                String msg = "登陆失败";
                if (userInfo != null) {
                    if ("1".equals(userInfo.getCode())) {
                        msg = "手机号码未注册";
                    } else if ("2".equals(userInfo.getCode())) {
                        msg = "手机号码与密码不匹配";
                    }
                }

                Toast.makeText(StartupActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });


        // requestWindowFeature has to come before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.startup);
        gd = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            // A fling counts when it travels over 100 px horizontally at a horizontal speed above
            // 60 px/s. A move from x=50 to x=300 at 800 px/s is a rightward swipe and goes back to
            // the welcome page through switchFlipper(0), and the mirror case goes to the form.
            // Returning false leaves the event unconsumed.
            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
                if (motionEvent2.getX() - motionEvent.getX() > 100
                        && Math.abs(v) > 60) {
                    switchFlipper(0);
                } else if (motionEvent.getX() - motionEvent2.getX() > 100
                        && Math.abs(v) > 60) {
                    switchFlipper(1);
                }
                return false;
            }
        });
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        View btn = findViewById(R.id.btnLogin);
        ViewUtil.setCorner(btn, 4, 1000, "#FFFFFFFF", null);
        // This first-page button only slides to the form; btnLogin2 is the one that sends the
        // login.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchFlipper(1);
            }
        });

        btn = findViewById(R.id.btnRegister);
        ViewUtil.setCorner(btn, 4, 1000, "#FFFFFFFF", null);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartupActivity.this, RegistActivity.class);
                startActivity(intent);
            }
        });

        btn = findViewById(R.id.btnLogin2);
        ViewUtil.setCorner(btn, 4, 1000, "#FFFFFFFF", null);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the typed phone number and password unchanged, empty strings included, and
                // the result comes back through the login listener set above.
                loginManager.loginWith(textMobile.getText().toString(), textPwd.getText().toString());
            }
        });

        textMobile = (EditText) findViewById(R.id.editName);

        // Prefills the last account when LoginManager has one. Otherwise the field stays empty.
        String account = loginManager.getAccount();
        if (account != null)
            textMobile.setText(account);

        textPwd = (EditText) findViewById(R.id.editPwd);

        findViewById(R.id.loginWeibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initWeibo();
            }
        });

        findViewById(R.id.loginWeiXin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click less than 3 s after the last accepted one is dropped, so at most one
                // WeChat authorization starts in that window.
                if (!isFastDoubleClick()) {
                    UKConstant.isShare = false;
                    Log.v("123", "loginManger.loginWithWeChat");
                    authWeChat();
                }
            }
        });


        // Started after the login listener is registered, so the outcome of the automatic attempt
        // reaches onLoginSuccess or onLoginFail.
        autoLogin();


        mLyContent = (RelativeLayout) findViewById(R.id.content_ly);
        ViewTreeObserver vto = mLyContent.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass. relativeTop is the part of the root view below the
                // visible frame: with a 1920 px root and a frame ending at 1100 it is 820, which
                // is above 100, so the form scrolls up by 133 dp. Once the frame reaches the
                // bottom again, the scroll returns to 0.
                Rect r = new Rect();
                mLyContent.getWindowVisibleDisplayFrame(r);
                int screenHeight = mLyContent.getRootView().getHeight();
                int heightDiff = screenHeight - (r.bottom - r.top);
                Rect targetFrame = new Rect();
                mLyContent.getWindowVisibleDisplayFrame(targetFrame);
                int relativeTop = mLyContent.getRootView().getHeight() - targetFrame.bottom;
                if (relativeTop > 100) {
                    mLyContent.setScrollY(GlobalDevice.getInstance().getDp(133));
                } else {
                    mLyContent.setScrollY(0);
                }
            }
        });

        // Only when Util.isFirstRun reports a first run for the key "isfirst" is the install's
        // channel registered.
        boolean isFirst = Util.isFirstRun(this, "isfirst");
        if (isFirst) {
            upChannelInfo();
        }

    }

    /**
     * Reads the channel from the manifest meta-data key UMENG_CHANNEL and falls back to "unknown"
     * when it is empty or any exception occurs, such as a missing meta-data bundle. It then sends
     * the channel with the telephony device ID through sendRegister, at once if the link is
     * connected, otherwise from onConnect after connecting.
     */
    public void upChannelInfo() {
        //获取渠道名称和手机机器码
        String channel = "unknown";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String metaChannel = appInfo.metaData.getString("UMENG_CHANNEL");
            if (!TextUtils.isEmpty(metaChannel)) {
                channel = metaChannel;
            }

            Log.i(TAG, "xxxx-channel--" + channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String finalChannel = channel;
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (TcpProvider.getInstance().connected) {
            TcpProvider.getInstance().sendRegister(finalChannel, tm.getDeviceId(), 1, -1);
        } else {
            // The listener is added before connect() so the first onConnect is not missed. It
            // sends the registration whatever the state, until the server answers it.
            TcpProvider.getInstance().addRevListener(new TcpProvider.MessageRevListener() {
                @Override
                public void onConnect(boolean state) {
                    super.onConnect(state);
                    Log.i("", "xxx---regis onconnect success");
                    // The device ID is read at send time, not when this listener was created.
                    TcpProvider.getInstance().sendRegister(finalChannel, tm.getDeviceId(), 1, -1);
                }

                @Override
                public void onRegister(boolean state, TcpMessage msg) {
                    Log.i("123", "123xxx---regis onRegister success:" + msg);
                    super.onRegister(state, msg);
                    // answered: the link walks a copy of its listeners, so this one can leave at once
                    TcpProvider.getInstance().removeRevListener(this);
                }
            });
            TcpProvider.getInstance().connect();
        }
    }

    /**
     * Returns true for a call less than 3000 ms after the last accepted one and leaves that mark
     * where it is. With a mark at 10000, a call at 11500 gives 1500 and is rejected, while one at
     * 13500 gives 3500, is accepted and becomes the new mark. A zero or negative gap, as after a
     * clock change, also counts as accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 3000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * dir 0 goes from page 1 back to page 0 in 300 ms, with the new page entering from the left;
     * any other dir goes from page 0 to page 1 in 500 ms, entering from the right. Each branch
     * runs only from the expected page, so a repeated swipe or click in the same direction does
     * nothing. The slide distance is the full screen width in pixels.
     */
    void switchFlipper(int dir) {
        if (dir == 0) {
            if (mViewFlipper.getDisplayedChild() == 1) {
                int w = GlobalDevice.getInstance().getScreenWidth();
                TranslateAnimation translateAnimation1 = new TranslateAnimation(-w, 0.0f, 0.0f, 0.0f);
                translateAnimation1.setDuration(300);
                mViewFlipper.setInAnimation(translateAnimation1);

                TranslateAnimation translateAnimation2 = new TranslateAnimation(0.0f, w, 0.0f, 0.0f);
                translateAnimation2.setDuration(300);
                mViewFlipper.setOutAnimation(translateAnimation2);

                mViewFlipper.showPrevious();
            }
        } else {
            if (mViewFlipper.getDisplayedChild() == 0) {
                int w = GlobalDevice.getInstance().getScreenWidth();
                TranslateAnimation translateAnimation1 = new TranslateAnimation(w, 0.0f, 0.0f, 0.0f);
                translateAnimation1.setDuration(500);
                mViewFlipper.setInAnimation(translateAnimation1);

                TranslateAnimation translateAnimation2 = new TranslateAnimation(0.0f, -w, 0.0f, 0.0f);
                translateAnimation2.setDuration(500);
                mViewFlipper.setOutAnimation(translateAnimation2);

                mViewFlipper.showNext();
            }
        }
    }


    void scrollToxy(int x) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touches that no view consumes reach here and go to the gesture detector, which drives
        // the swipe navigation.
        return gd.onTouchEvent(motionEvent);
    }

    private void autoLogin() {
        loginManager.autoLogin();
    }


    /**
     * The AuthInfo and SsoHandler are built on the first click and reused after that. Each click
     * starts a new authorization with a fresh AuthListener, whose SSO result arrives through
     * onActivityResult.
     */
    private void initWeibo() {
        if (mAuthInfo == null) {
            mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,"
                            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                            + "follow_app_official_microblog," + "invitation_write");
        }
        if (mSsoHandler == null)
            mSsoHandler = new SsoHandler(this, mAuthInfo);

        mSsoHandler.authorize(new AuthListener());

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，
     * 该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     */
    class AuthListener implements WeiboAuthListener {

        /**
         * A valid session token is saved with AccessTokenKeeper, and its uid and token go to
         * loginWithWeibo, which reports through the same login listener as the password login. An
         * invalid session shows the failure text, plus the returned code when there is one.
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(StartupActivity.this, mAccessToken);
                Toast.makeText(StartupActivity.this, R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();

                Log.e("123", "autho success" + "=" + mAccessToken.getUid());
                loginManager.loginWithWeibo(mAccessToken.getUid(), mAccessToken.getToken());
            } else {
                // 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(StartupActivity.this, message, Toast.LENGTH_LONG).show();
                Log.v("123", "oauth error" + message);
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(StartupActivity.this, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(StartupActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e("onWeiboException--", e.getMessage());
        }
    }
}
