/*
 * Drives phone-number sign-up, and it can also log in directly when the launching intent sets
 * "toLand". Clicking the code button sends a GetCodeTask and runs a 60-second countdown on a
 * Timer. Clicking the submit button validates the inputs, then either starts LoginTask or opens
 * RegistDoneActivity. Both tasks return their results through MyHandler by message code. The
 * getCode flag is set by the handler and read by the submit listener, which rejects registration
 * until a code request has succeeded.
 */
package com.renritix.monster.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.UserHttp;
import com.renritix.monster.util.ToastUtil;
import com.renritix.monster.util.ViewUtil;
import com.renritix.monster.view.TitleBar;

import java.util.Timer;
import java.util.TimerTask;

public class RegistActivity extends MyBaseActivity {
	UserHttp mHttp;
	public MyHandler mHandler;
	
	public SharedPreferences cpPreferences;
	private SharedPreferences.Editor editor;
	
	EditText mobile_editText; 
	EditText pwd_editText; 
	EditText code_editText; 
	Button toRegistBtn;

	UserInfo user;
	
	private ProgressDialog mDialog;
	
	LoginTask loginTask;
	GetCodeTask mTask;
	
	Timer timer;
	int timerCount;

	boolean toLand = false;
	boolean getCode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist);
		
		initView();
	}

	private void initView() {
		cpPreferences = getSharedPreferences("BeastCam", MODE_PRIVATE);
		mHttp = new UserHttp(RegistActivity.this);
		mHandler = new MyHandler();
		// Chooses the submit behaviour: true logs in with the entered credentials, false continues
		// registration with the SMS code.
		toLand = getIntent().getBooleanExtra("toLand", false);
		
		final Button getCodeBtn = (Button) findViewById(R.id.btnCode);
		getCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// mobile_editText is assigned later in initView, but a click cannot arrive before
				// initView returns, so the field is set by then.
				if (TextUtils.isEmpty(mobile_editText.getText().toString())) {
					Toast.makeText(RegistActivity.this, "请输入11位手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (!mHttp.isMobileNO(mobile_editText.getText()
						.toString())) {
					Toast.makeText(RegistActivity.this, "请输入11位手机号码",
							Toast.LENGTH_SHORT).show();
				} else {
					// Cancels any earlier code request so that only the newest task posts a
					// codeMsg.
					if (mTask != null) {
						mTask.cancel(true);
						mTask = null;
					}
					mTask = new GetCodeTask();
					mTask.execute(mobile_editText.getText().toString());
					
					// count down once per second before allowing another request
					timerCount = 60;
					// The button stays disabled until the countdown reaches zero, so repeat
					// requests are blocked for about 60 seconds.
					getCodeBtn.setEnabled(false);
					// A running timer is reused rather than duplicated, so at most one countdown
					// ticks at a time.
					if (timer == null) {
						timer = new Timer();
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								// TimerTask runs on a background thread, so text and enabled-state
								// changes are posted to the button for the UI thread.
								getCodeBtn.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										getCodeBtn.setText(timerCount+"秒后重新获取"); 
									}
								}, 0);
								
								// First tick at time 0 shows 60 and decrements to 59; the 60th
								// tick brings the count to 0, re-enables the button and stops the
								// timer.
								if (--timerCount == 0) {
									getCodeBtn.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											getCodeBtn.setEnabled(true); 
											getCodeBtn.setText("获取验证码");
										}
									}, 0);
									
									timer.cancel();
									timer = null;
								}
							}
						}, 0, 1000);
					}
					
				}
			}
		});
		mobile_editText = (EditText) findViewById(R.id.mobile_editText);
		pwd_editText = (EditText) findViewById(R.id.pwd_editText);
		code_editText = (EditText) findViewById(R.id.code_editText);
		toRegistBtn = (Button) findViewById(R.id.toRegistBtn);
		ViewUtil.setCorner(toRegistBtn, 3, 1000, "#FF1E1E1E", null);
		ViewUtil.setCorner(getCodeBtn, 3, 1000, "#FF1E1E1E", null);
		toRegistBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in order and stop at the first failure: empty mobile, invalid mobile
				// format, empty password, then a password shorter than 6 characters. For example,
				// "abc12" has length 5 and fails the last check.
				if (null == mobile_editText.getText().toString().trim()) {
					Toast.makeText(RegistActivity.this, "请输入11位手机号码",
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(mobile_editText.getText().toString()
						.trim())) {
					Toast.makeText(RegistActivity.this, "请输入11位手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (!mHttp.isMobileNO(mobile_editText.getText()
						.toString().trim())) {
					Toast.makeText(RegistActivity.this, "请输入11位手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (null == pwd_editText.getText().toString().trim()) {
					Toast.makeText(RegistActivity.this, "输入6位字符以上的密码",
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(pwd_editText.getText().toString().trim())) {
					Toast.makeText(RegistActivity.this, "输入6位字符以上的密码",
							Toast.LENGTH_SHORT).show();
				} else if (pwd_editText.getText().toString().trim().length() < 6) {
					Toast.makeText(RegistActivity.this, "输入6位字符以上的密码",
							Toast.LENGTH_SHORT).show();
				} else {
					user = new UserInfo();
					// Stores the untrimmed mobile and password even though validation used the
					// trimmed values.
					user.setMobile(mobile_editText.getText().toString());
					user.setPwd(pwd_editText.getText().toString());
					user.setCode(code_editText.getText().toString());
					user.setDescription("hello");
					user.setLoginTyp(0);
					
					if (toLand) {
						// Cancels a previous login task so that only one task writes the shared
						// user field.
						if (loginTask != null) {
							loginTask.cancel(true);
							loginTask = null;
						}
						loginTask = new LoginTask();
						loginTask.execute();
						
					} else {
						if (null == code_editText.getText().toString().trim()) {
							Toast.makeText(RegistActivity.this, "请输入验证码",Toast.LENGTH_SHORT).show();
						} else if ("".equals(code_editText.getText().toString().trim())) {
							Toast.makeText(RegistActivity.this, "请输入验证码",Toast.LENGTH_SHORT).show();
						} else if (!getCode) {
							Toast.makeText(RegistActivity.this, "请先获取验证码",Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent().setClass(
									RegistActivity.this, RegistDoneActivity.class);
							// Extras are read under these exact keys, including "moblie", by
							// whatever consumes RegistDoneActivity's intent.
							intent.putExtra("landed_AccountID", user.getAccountID());
							intent.putExtra("moblie", user.getMobile());
							intent.putExtra("pwd", user.getPwd());
							intent.putExtra("code", user.getCode());
							startActivity(intent);
						}
					}
				}
			}
		});

		initTitleBar();
	}
	
	private void initTitleBar(){
		TitleBar bar = new TitleBar(this);
		bar.mTitle.setText("注册");
	}
	
	/**
	 * Reuses a single ProgressDialog instance and only replaces its message, so repeated calls
	 * never stack several dialogs.
	 */
	private void createDialog(String msg) {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage(msg);
		mDialog.setIndeterminate(false);
		mDialog.show();
	}

	private void cancelDialog() {
		if (mDialog != null) {
			mDialog.cancel();
			mDialog.dismiss();
		}
	}

	/**
	 * Message codes shared by the tasks and MyHandler. The values only need to be distinct from
	 * each other.
	 */
	public final int codeMsg = 21;
	public final int registMsg = 22;
	public final int loginMsg = 23;

	@Override
	protected void onDestroy() {
		// Stops the countdown so it does not post updates to views of a destroyed activity.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Created in initView on the UI thread, so it uses the main looper and can touch views and
	 * start activities directly.
	 */
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == codeMsg) {
				// A null result means the request produced nothing, and a retry prompt is shown.
				// Server code 200 marks a code as sent, code 1 means the number is already
				// registered, and any other code shows the server's message.
				ResultCodeMsg rcm = (ResultCodeMsg) msg.obj;
				if (rcm == null) {
					Toast.makeText(RegistActivity.this, "验证码获取失败，请重试！", Toast.LENGTH_SHORT).show();
				} else {
					if (rcm.getCode() == 200) {
						getCode = true;
						Toast.makeText(RegistActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
						
					} else if(rcm.getCode() == 1){
						ToastUtil.showLongText(RegistActivity.this, "手机号已注册");
					}else{
						Toast.makeText(RegistActivity.this, rcm.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == loginMsg) {
				UserInfo user = (UserInfo) msg.obj;
				if (user == null) {
					Toast.makeText(RegistActivity.this, "登陆失败，请重试！", Toast.LENGTH_SHORT).show();
				} else {
					// Login status is carried as a string code. "1" means the number is unknown,
					// "2" means the password does not match, "0" means success, and anything else
					// shows the nested result message if there is one.
					if ("1".equals(user.getCode())) {
						Toast.makeText(RegistActivity.this, "手机号码未注册！", Toast.LENGTH_SHORT).show();
					} else if ("2".equals(user.getCode())) {
						Toast.makeText(RegistActivity.this, "手机号码和密码不匹配！", Toast.LENGTH_SHORT).show();
					} else if("0".equals(user.getCode())) {
						Toast.makeText(RegistActivity.this, "登陆成功了~", Toast.LENGTH_SHORT).show();
						cpPreferences = getSharedPreferences("BeastCam", MODE_PRIVATE);
						editor = cpPreferences.edit();
						// Appending "" turns null account, mobile or token values into the text
						// "null" rather than storing null.
						editor.putString("landed_AccountID", user.getAccountID()+"");
						editor.putString("landed_mobile", user.getMobile()+"");
						editor.putString("landed_token", user.getToken()+"");
						editor.putString("landed_pwd", user.getPwd());
						editor.putString("landed_sig", user.getSig());
						editor.putString("landed_Nickname", user.getNickName());
						editor.putString("landed_Avatar", user.getAvatar());
						editor.commit();
						editor.clear();

						// Session data is written to preferences before the global user is set and
						// the main tab opens. finish() then removes this screen from the back
						// stack.
						GlobalVariable.getInstance().setUserInfo(user);
						Intent intent = new Intent(RegistActivity.this,MainTabActivity.class);
						startActivity(intent);
						finish();
					}else{
						if(user.getRcm()!=null)
						Toast.makeText(RegistActivity.this,user.getRcm().getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	
	protected class LoginTask extends AsyncTask<String, Void, String> {
		ResultCodeMsg msg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			createDialog("正在 登录...");
		}

		@Override
		protected String doInBackground(String... mobile) {
			// Overwrites the activity's user field with the login result, which may be null.
			// onPostExecute then reads that same field.
			user = mHttp.login(user);
			
			if(user != null)
				msg = user.getRcm();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Runs on the UI thread after doInBackground, handing the result to MyHandler before
			// hiding the spinner.
			mHandler.sendMessage(mHandler.obtainMessage(loginMsg, user));
			cancelDialog();
		}
	}
	
	protected class GetCodeTask extends AsyncTask<String, Void, String> {
		ResultCodeMsg msg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... mobile) {
			// Only the first argument is used as the phone number. A null result reaches the
			// handler as a failed request.
			msg = mHttp.getCode(mobile[0]);
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			mHandler.sendMessage(mHandler.obtainMessage(codeMsg, msg));
		}
	}
}
