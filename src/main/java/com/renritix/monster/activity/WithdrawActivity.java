/*
 * Binds a mobile number to the current account. Tapping the code button sends the typed number to
 * the verification-code URL and turns the button into a 60-second countdown driven by a Timer.
 * Tapping the submit button checks that mobile, password and code are filled in, hashes the
 * password with MD5 and posts all three to the bind URL. A server result of 0 writes the mobile
 * into the global UserInfo and closes the screen; other results are shown as messages. The
 * countdown state in timerCount and timer is shared between the click handler, the timer thread
 * and onDestroy.
 */
package com.renritix.monster.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.data.loader.DataLoaderHelper;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.UserHttp;
import com.renritix.monster.util.ToastUtil;
import com.renritix.monster.util.ViewUtil;
import com.renritix.monster.view.TitleBar;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends MyBaseActivity {

    Button getCodeBtn;
    Button toRegistBtn;
    /**
     * Seconds left in the countdown, set to 60 on each code request and decremented once per timer
     * tick.
     */
    int timerCount;
    /**
     * Non-null only while a countdown is running; cleared when it ends or the activity is
     * destroyed.
     */
    Timer timer;

    TextView mobile_editText;
    TextView code_editText;
    TextView pwd_editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        getCodeBtn = (Button)findViewById(R.id.btnCode);
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // mobile_editText is assigned further down in onCreate, which works because clicks
                // can only arrive after onCreate has returned.
                if (TextUtils.isEmpty(mobile_editText.getText().toString())) {
                    Toast.makeText(WithdrawActivity.this,"请输入11位手机号码",Toast.LENGTH_SHORT).show();
                    return;
                }else if("".equals(mobile_editText.getText().toString())){
                    Toast.makeText(WithdrawActivity.this,"请输入11位手机号码",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The request is sent before the countdown starts, and the countdown runs whether
                // or not the server accepts the number.
                getCode(mobile_editText.getText().toString());
                //验证码点击按钮事件
                timerCount = 60;
                // Disabling the button blocks further requests until the countdown re-enables it.
                getCodeBtn.setEnabled(false);
                // The null check keeps a second Timer from starting while one is still counting
                // down.
                if (timer == null) {
                    timer = new Timer();
                    // The first tick runs at once, then one runs every 1000 ms on the Timer's own
                    // thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // A TimerTask runs off the main thread, so text changes are posted to
                            // the button to run on the UI thread.
                            getCodeBtn.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getCodeBtn.setText(timerCount + "秒后重新获取");
                                }
                            }, 0);

                            // The check uses post-decrement: starting from 60, it reads 0 on the
                            // 61st tick, 60 seconds after the first, and leaves timerCount at -1.
                            if (timerCount-- == 0) {
                                getCodeBtn.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                         getCodeBtn.setEnabled(true);
                                        getCodeBtn.setText("获取验证码");
                                    }
                                }, 0);

                                // A cancelled Timer cannot schedule again, so it is set to null
                                // and the next tap creates a new one.
                                timer.cancel();
                                timer = null;
                            }
                        }
                    },0,1000);
                }
            }
        });

        mobile_editText = (EditText)findViewById(R.id.mobile_editText);
        pwd_editText = (EditText)findViewById(R.id.pwd_editText);
        code_editText = (EditText)findViewById(R.id.code_editText);
        toRegistBtn = (Button)findViewById(R.id.toRegistBtn);
        ViewUtil.setCorner(toRegistBtn,3,1000, "#FF1E1E1E", null);
        ViewUtil.setCorner(getCodeBtn,3,1000,"#FF1E1E1E",null);

        toRegistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("123"," binding mobile ");

                final String mobile = mobile_editText.getText().toString();
                // The checks run in the order mobile, password, code, and the first empty field
                // stops the submit with its own message.
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(WithdrawActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    String password = pwd_editText.getText().toString();
                    if(TextUtils.isEmpty(password)){
                        Toast.makeText(WithdrawActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
                        return;
                    }else{
                        // bindMobile receives only the MD5 hash of the trimmed password, not the
                        // typed text.
                        final String pwd = UserHttp.getMd5Hash(password.trim());
                        final String code = code_editText.getText().toString();
                        if (TextUtils.isEmpty(code)) {
                            Toast.makeText(WithdrawActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            // Mobile and code are trimmed before sending.
                            bindMobile(mobile.trim(),pwd,code.trim());
                        }
                    }
                }
            }
        });

        initTitleBar();
    }

    private void initTitleBar() {
        TitleBar bar = new TitleBar(this);
        bar.mTitle.setText("绑定手机");
    }

    /**
     * 根据手机号码请求验证码
     */
    public void getCode(String mobile) {
        // Starts from the shared base parameters from UKConstant and adds the number.
        RequestParams params = UKConstant.geturlParamsList(this);
        params.put("mobile", mobile);

        DataLoaderHelper.postJsonInfo(this, UKConstant.GET_CODE_URL, params, new DataLoaderHelper.OnDataLoadListener() {
            @Override
            public void onSuccess(int statusCode, Object data) {
                if (data != null) {
                    JSONObject jobj = null;
                    try {
                        // A body that is not valid JSON gets the same message as a failed request.
                        jobj = new JSONObject(data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(WithdrawActivity.this,"验证码请求发送失败",1000).show();
                        return;
                    }
                    // The top-level code must be 200 for the request to count as sent; otherwise
                    // the server's msg is shown.
                    if(jobj.optInt("code") != 200) {
                        jobj.optJSONObject("data");
                        // refused (e.g. the number is taken): no code was sent
                        Toast.makeText(WithdrawActivity.this,jobj.optString("msg"),1000).show();
                        return;
                    }
                    Log.v("123", " binding jobj " + jobj);
                    Toast.makeText(WithdrawActivity.this,"验证码请求已发送",1000).show();
                }
            }

            @Override
            public void onFailure(Throwable error, Object data) {
                Log.v("123", " binding ERROR ");
                Toast.makeText(WithdrawActivity.this,"验证码请求发送失败",1000).show();
            }
        });
    }

    /**
     * 输入手机号码跟验证码，绑定手机号
     */
    public void bindMobile(final String mobile, String pwd, String code) {

        // The shared base parameters plus mobile, verifyCode and the hashed pwd.
        RequestParams params = UKConstant.geturlParamsList(this);
        params.put("mobile", mobile);
        params.put("verifyCode", code);
        params.put("pwd", pwd);

        Log.v("123", "bindmobile " + mobile);
        DataLoaderHelper.postJsonInfo(this, UKConstant.BIND_MOBILE_URL, params, new DataLoaderHelper.OnDataLoadListener() {
            @Override
            public void onSuccess(int statusCode, Object data) {
                if (data != null) {
                    JSONObject jobj = null;
                    try {
                        jobj = new JSONObject(data.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showLongText(WithdrawActivity.this, "绑定失败");
                        return;
                    }
                    // There are two levels of result: the top-level code must be 200, and then the
                    // integer in "data" tells which binding outcome occurred.
                    if(jobj.optInt("code") == 200) {
                        try {
                            // getInt throws if "data" is missing or not a number, which ends in
                            // the catch below with the generic failure message.
                            int resultCode = jobj.getInt("data");
                            String resultText = "";
                            switch (resultCode) {
                                case 0:
                                    ToastUtil.showLongText(WithdrawActivity.this, "绑定成功");
                                    // Updating the shared UserInfo lets other screens, such as the
                                    // earnings screen, see that a mobile is now bound.
                                    UserInfo userinfo = GlobalVariable.getInstance().getUserInfo();
                                    userinfo.setMobile(mobile);
                                    GlobalVariable.getInstance().setUserInfo(userinfo);
                                    finish();
                                    // Returning here skips the shared toast and the log below, so
                                    // those run only for the other outcomes.
                                    return;
                                case 2:
                                    resultText = "验证码过期";
                                    break;
                                case 3:
                                    resultText = "验证码不匹配";
                                    break;
                                case 4:
                                    resultText = "手机号码已注册";
                                    break;
                                case 5:
                                    resultText = "手机号已绑定本帐户";
                                    break;
                                // Any other value, including 1 and negative numbers, falls here.
                                default:
                                    resultText = "未知错误";
                                    break;
                            }
                            ToastUtil.showLongText(WithdrawActivity.this, resultText);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showLongText(WithdrawActivity.this, "绑定失败");
                        }
                    } else {
                        ToastUtil.showLongText(WithdrawActivity.this, "绑定失败");
                    }
                    Log.v("123", " bindMobile  " + jobj);
                }
            }

            @Override
            public void onFailure(Throwable error, Object data) {
                Log.v("123", " bindMobile ERROR ");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops ticks from posting to the button after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
