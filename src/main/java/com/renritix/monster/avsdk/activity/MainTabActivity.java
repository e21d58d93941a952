/*
 * Hosts the main screen's bottom tabs: four of them swap fragments in one container, and the video
 * tab starts a separate screen. changeFragment is the single switching path, used by tab clicks,
 * setUserFragment and the static handler. It hides every existing tab fragment and then shows or
 * adds the chosen one, so one tab is visible at a time. changeRadioButtonImage keeps the tab icons
 * in step. At start the screen also registers for push messages and uploads the returned token.
 * The back key exits only on a second press within two seconds.
 */
package com.renritix.monster.avsdk.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.umeng.analytics.MobclickAgent;
import com.renritix.monster.R;
import com.renritix.monster.activity.FollowLiveActivity;
import com.renritix.monster.activity.FragmentMyself;
import com.renritix.monster.activity.HotFragment;
import com.renritix.monster.activity.LiveActivity;
import com.renritix.monster.activity.MessageView;
import com.renritix.monster.activity.StartupActivity;
import com.renritix.monster.data.loader.DataLoaderHelper;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.util.ToastUtil;

public class MainTabActivity extends MyBaseActivity {
    private static String TAG = MainTabActivity.class.getSimpleName();

    private long lUnReadNum = 0;
    private Fragment hotFragment, userFragment, liveFragment, msgFragment;
    FragmentManager fgManager;
    private int currentTab = 1;

    long mExitTime = 0;
    private LinearLayout hotPage, followPage, msgPage, vedioPage, userPage;
    private ImageView hotPageimg, followPageimg, msgPageimg, userPageimg;
    public static MyHandler mHandler;
    public static final int toHotLiveClick = 53;


    /**
     * Passes the result only to the user tab, and only once it exists. The request code is masked
     * to its low 16 bits, so 0x10005 arrives as 5.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment frag = fgManager.findFragmentByTag("userFragment");

        if (frag != null) {
            frag.onActivityResult(requestCode & 0xffff, resultCode, data);
        }
    }

    /**
     * setContentView and fgManager must be set before onInit, which looks up the views and calls
     * changeFragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fgManager = getFragmentManager();

        XGPushConfig.enableDebug(this, true);
        // On success the push token is sent to the server through setUpDevice; on failure it is
        // only logged.
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.i("TPush", "+++ register push sucess. token:" + data);
                setUpDevice(data.toString());
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.i("TPush", "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg);
            }
        });
        Intent service = new Intent(this, XGPushService.class);
        startService(service);
        onInit();
        initUmengInfo();
    }

    private void initUmengInfo() {
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setDebugMode(false);
    }


    public void onInit() {
        hotPage = (LinearLayout) findViewById(R.id.hotPage);
        hotPageimg = (ImageView) findViewById(R.id.hotPageimg);

        followPage = (LinearLayout) findViewById(R.id.followPage);
        followPageimg = (ImageView) findViewById(R.id.followPageimg);

        vedioPage = (LinearLayout) findViewById(R.id.vedioPage);

        msgPage = (LinearLayout) findViewById(R.id.msgPage);
        msgPageimg = (ImageView) findViewById(R.id.msgPageimg);

        userPage = (LinearLayout) findViewById(R.id.userPage);
        userPageimg = (ImageView) findViewById(R.id.userPageimg);


        // A recreated screen gets its earlier tabs back from the framework under their tags.
        hotFragment = fgManager.findFragmentByTag("hotFragment");
        userFragment = fgManager.findFragmentByTag("userFragment");
        liveFragment = fgManager.findFragmentByTag("liveFragment");
        msgFragment = fgManager.findFragmentByTag("msgFragment");
        changeFragment(hotFragment, "hotFragment");

        hotPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(hotFragment, "hotFragment");
                changeRadioButtonImage(v.getId());
            }
        });

        userPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(userFragment, "userFragment");
                changeRadioButtonImage(v.getId());

            }
        });

        followPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(liveFragment, "liveFragment");
                changeRadioButtonImage(v.getId());
                // changeFragment always creates liveFragment before this point, so the follow list
                // refreshes on every click of this tab, including the first.
                if (liveFragment != null) {
                    ((FollowLiveActivity) liveFragment).updateFollowLive();
                }
            }
        });
        msgPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFragment(msgFragment, "msgFragment");
                changeRadioButtonImage(view.getId());
            }
        });

        //直播
        vedioPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens LiveActivity with the dialog_show enter animation and no exit animation;
                // the tab icons keep their state.
                Intent intent = new Intent(MainTabActivity.this, LiveActivity.class);

                startActivity(intent);
                overridePendingTransition(R.anim.dialog_show, 0);
            }
        });

        // The static handler stays null until this line runs, so code elsewhere can post
        // toHotLiveClick only after onInit.
        mHandler = new MyHandler();
    }

    /**
     * Lets other code switch to the user tab just as a click on it would, including the icon
     * highlight.
     */
    public void setUserFragment() {
        changeFragment(userFragment, "userFragment");
        changeRadioButtonImage(userPage.getId());
    }


    /**
     * Every counted back stack entry is popped first, so a tab switch starts with an empty back
     * stack. The hide, show or add steps then go into one transaction, so the old tab disappears
     * and the new one appears together. A new fragment is created only when its field is still
     * null, and it is added under its tag so onInit can find it again after the screen is
     * recreated.
     */
    public void changeFragment(Fragment fragment, String tag) {
        int count = fgManager.getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
            fgManager.popBackStack();
        }
        FragmentTransaction transaction = fgManager.beginTransaction();
        hideFragments(transaction);
        // Callers pass the field that matches the tag, so a null here means that tab's fragment
        // has not been made yet.
        if (fragment == null) {
            if ("hotFragment".equals(tag)) {
                if (hotFragment == null) {
                    fragment = new HotFragment();
                    hotFragment = fragment;
                }
            } else if ("userFragment".equals(tag)) {
                if (userFragment == null) {
                    fragment = new FragmentMyself();
                    userFragment = fragment;
                }

            } else if ("liveFragment".equals(tag)) {
                if (liveFragment == null) {
                    fragment = new FollowLiveActivity();
                    liveFragment = fragment;
                }

            } else if ("msgFragment".equals(tag)) {
                if (msgFragment == null) {
                    fragment = new MessageView();
                    msgFragment = fragment;
                }

            }
            transaction.add(R.id.rl_fgmanager, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    /**
     * Hides each tab fragment created so far; a null one is skipped because it has nothing to
     * hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (hotFragment != null) {
            transaction.hide(hotFragment);
        }

        if (liveFragment != null) {
            transaction.hide(liveFragment);
        }

        if (userFragment != null) {
            transaction.hide(userFragment);
        }

        if (msgFragment != null) {
            transaction.hide(msgFragment);
        }

    }

    /**
     * The four arrays line up by index as hot, follow, msg and user. The matching tab gets its
     * pressed image and the rest get their normal image. For example, R.id.msgPage sets index 2 to
     * root4s_2x and the other three to normal. An id not in the list, such as the video tab's,
     * sets all four to normal.
     */
    public void changeRadioButtonImage(int buttonId) {
        int[] image_normal = {R.drawable.root1_2x, R.drawable.root2_2x, R.drawable.root4_2x, R.drawable.root5_2x};
        int[] image_pressed = {R.drawable.root1s_2x, R.drawable.root2s_2x, R.drawable.root4s_2x, R.drawable.root5s_2x};
        ImageView[] views = new ImageView[]{hotPageimg, followPageimg, msgPageimg, userPageimg};
        int[] ids = {R.id.hotPage, R.id.followPage, R.id.msgPage, R.id.userPage};

        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == buttonId) {
                views[i].setImageResource(image_pressed[i]);
            } else {
                views[i].setImageResource(image_normal[i]);
            }
        }
    }

    /**
     * image1, image2 and rabtid line up by index, and each rabtid entry must be a RadioButton. The
     * button at index gets its image2 drawable and every other button gets image1, always placed
     * as the top drawable. All three arrays need at least image1.length entries.
     */
    public void changeImage(int[] image1, int image2[], int[] rabtid, int index) {
        for (int i = 0; i < image1.length; i++) {
            if (i != index) {
                ((RadioButton) findViewById(rabtid[i])).setCompoundDrawablesWithIntrinsicBounds(
                        0, image1[i], 0, 0);
            } else {
                ((RadioButton) findViewById(rabtid[i])).setCompoundDrawablesWithIntrinsicBounds(
                        0, image2[i], 0, 0);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first press always shows the hint and stores the time.
            // For example, a press 1500 ms later takes the exit branch, while one 2500 ms later
            // shows the hint again and resets the time.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtil.showLongText(this, "再按一次返回键退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                // Analytics are told the process is ending before the screen is finished and the
                // process is killed.
                MobclickAgent.onKillProcess(this);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            // The back key is always consumed here, so the default back handling never runs.
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    // Uploads the push token to the server
    private void setUpDevice(String token) {
        // Starts from the common request parameters and adds the token as pushToken; the reply is
        // only logged either way.
        RequestParams params = UKConstant.geturlParamsList(this);
        params.put("pushToken", token);
        DataLoaderHelper.postJsonInfo(this, UKConstant.getUpTokenUrl(), params, new DataLoaderHelper.OnDataLoadListener() {
            @Override
            public void onSuccess(int statusCode, Object data) {
                Log.i("", "xxx---code:" + data);
            }

            @Override
            public void onFailure(Throwable error, Object data) {
                Log.i("", "xxx---code error:" + data);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A type extra of 1 clears the stored user info, opens the startup screen and closes this
        // one. A missing extra reads as 0 and does nothing.
        if (intent.getIntExtra("type", 0) == 1) {
            Intent intentStart = new Intent(this, StartupActivity.class);
            startActivity(intentStart);
            GlobalVariable.getInstance().clearUserinfo();
            finish();
        }
    }

    /**
     * Runs on the thread that created it in onInit. toHotLiveClick (53) switches to the hot tab
     * and highlights its icon, and any other message is ignored.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == toHotLiveClick) {
                changeFragment(hotFragment, "hotFragment");
                changeRadioButtonImage(R.id.hotPage);
            }
        }
    }

}
