/*
 * Runs the final sign-up step: it takes the mobile number, password and code handed over by the
 * previous screen, collects a nickname and an optional cropped avatar, then uses RegistTask to
 * register, log in, open the TCP link, upload the avatar and update the profile. All of that runs
 * off the UI thread. onPostExecute reports back through MyHandler with two messages: registMsg
 * shows the registration or profile result, and loginMsg decides whether to open MainTabActivity.
 * The avatar flow goes through GetGalleryPhoto: it is started from a dialog, its result is routed
 * through onActivityResult, and it reports completion to MyHandler, which stores the file path on
 * the shared user object that RegistTask later uploads.
 */
package com.renritix.monster.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.Cover;
import com.renritix.monster.bean.Customer;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.TcpMessage;
import com.renritix.monster.http.TcpProvider;
import com.renritix.monster.http.UserHttp;
import com.renritix.monster.service.LoginManager;
import com.renritix.monster.service.UploadFile;
import com.renritix.monster.util.GetGalleryPhoto;

public class RegistDoneActivity extends MyBaseActivity {
	Button toRegistBtn;
	public MyHandler mHandler;
	UserInfo user;
	private UserHttp mHttp;
	public EditText nickName_editText;
	private ProgressDialog mDialog;
	private GetGalleryPhoto getGalleryPhoto;

	private SharedPreferences.Editor editor;
	public SharedPreferences cpPreferences;
	ImageView uploadAvatar;
	RegistTask rTask;
	/**
	 * Dialog rows by index: 0 takes a photo, 1 picks from the gallery, 2 cancels. initGalleryPhoto
	 * passes 0 and 1 straight to GetGalleryPhoto, and the item listener skips 2.
	 */
	private final String[] chooseAvatar = new String[] { "拍照", "从相册选择","取消" };
	/**
	 * What codes sent to mHandler by RegistTask.onPostExecute; they must differ from
	 * GetGalleryPhoto.handler_msg_CropPhoto_done because all three share one handler.
	 */
	public final int registMsg = 22;
	public final int loginMsg = 23;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_done);
		initView();
	}

	private void initView() {
		cpPreferences = this.getSharedPreferences("BeastCam",
				Context.MODE_PRIVATE);
		mHttp = new UserHttp(this);
		mHandler = new MyHandler();
		user = new UserInfo();
		// The account id defaults to 0 when the extra is absent; the mobile extra is read under
		// the key "moblie" as written.
		user.setAccountID(getIntent().getIntExtra("landed_AccountID", 0));
		user.setDescription("hello");
		user.setLoginTyp(0);
		user.setMobile(getIntent().getStringExtra("moblie"));
		user.setPwd(getIntent().getStringExtra("pwd"));
		user.setCode(getIntent().getStringExtra("code"));

		nickName_editText = (EditText) findViewById(R.id.mobile_editText);
		toRegistBtn = (Button) findViewById(R.id.toRegistBtn);
		toRegistBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (nickName_editText.getText().toString().trim() == null) {
					Toast.makeText(RegistDoneActivity.this, "设置你的昵称", Toast.LENGTH_SHORT)
							.show();
				} else if ("".equals(nickName_editText.getText().toString()
						.trim())) {
					Toast.makeText(RegistDoneActivity.this, "设置你的昵称", Toast.LENGTH_SHORT)
							.show();
				} else {
					user.setNickName(nickName_editText.getText().toString()
							.trim());
					// Each tap cancels and drops any earlier task before starting a new one, so
					// the dialog and messages follow the latest attempt.
					if (rTask != null) {
						rTask.cancel(true);
						rTask = null;
					}
					rTask = new RegistTask();
					rTask.execute();
				}
			}

		});

		RelativeLayout uploadAvatarLayout = (RelativeLayout) findViewById(R.id.uploadAvatarLayout);
		uploadAvatar = (ImageView) findViewById(R.id.uploadAvatar);
		uploadAvatarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(RegistDoneActivity.this)
						.setTitle("上传头像")
						.setItems(chooseAvatar,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int item) {
										if(item!=2){
											initGalleryPhoto(item);
										}
									}
								}).create().show();
			}
		});
		
		TextView titlebar_left_tv = (TextView)findViewById(R.id.titlebar_left_tv);
		titlebar_left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The single ProgressDialog is created once and reused, with only its message changing between
	 * the upload and profile texts.
	 */
	private void createDialog(String sMsg) {
		if (mDialog == null)
			mDialog = new ProgressDialog(this);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage(sMsg);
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
	 * The picker is created lazily with the avatar size from Customer and keeps mHandler, so the
	 * crop result comes back as a message rather than a return value.
	 */
	private void initGalleryPhoto(int galleryOrCamera) {
		if (galleryOrCamera == 0 || galleryOrCamera == 1) {// 拍照或相册选取
			if (getGalleryPhoto == null) {
				getGalleryPhoto = new GetGalleryPhoto(this, mHandler,
						Customer.avatarWidth, Customer.avatarHeight);
			}
			getGalleryPhoto.toCropPhoto(this, galleryOrCamera);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// null when the system recreated this screen while the camera or gallery was open: the pick is lost
		if (getGalleryPhoto != null)
			getGalleryPhoto.onActivityResult(requestCode, resultCode, data);
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GetGalleryPhoto.handler_msg_CropPhoto_done) {// GetGalleryPhoto 取图完成
				// The cropped file path becomes the user's avatar, and the preview is decoded from
				// that file with the picker's own decode options.
				Log.i("RegistDone--------------", getGalleryPhoto.getFilePath());
				user.setAvatar(getGalleryPhoto.getFilePath());
				uploadAvatar.setImageBitmap(BitmapFactory.decodeFile(
								user.getAvatar(), getGalleryPhoto.getOpts()));
			} else if (msg.what == loginMsg) {
				// This local shadows the field. It is the login result posted by onPostExecute.
				// Code "0" logs in to IM and opens MainTabActivity; "1" and "2" show a toast; any
				// other code does nothing.
				UserInfo user = (UserInfo) msg.obj;
				if (user == null) {
					Toast.makeText(RegistDoneActivity.this, "失败，请重试！", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if ("1".equals(user.getCode())) {
					Toast.makeText(RegistDoneActivity.this, "手机号码未注册！",
							Toast.LENGTH_SHORT).show();
				} else if ("2".equals(user.getCode())) {
					Toast.makeText(RegistDoneActivity.this, "手机号码已被注册！",
							Toast.LENGTH_SHORT).show();
				} else if ("0".equals(user.getCode())) {
					LoginManager.getInstance().loginIM();
					Intent intent = new Intent(RegistDoneActivity.this,
							MainTabActivity.class);
					startActivity(intent);
					finish();
				}
			} else if (msg.what == registMsg) {
				// A null result means the registration request gave nothing back; otherwise the
				// server message is shown as is, whether it came from registration, login or the
				// profile update.
				ResultCodeMsg rcm = (ResultCodeMsg) msg.obj;
				if (rcm == null) {
					Toast.makeText(RegistDoneActivity.this, "注册失败，请重试！",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RegistDoneActivity.this, rcm.getMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Carries the whole registration sequence; its msg field holds the latest server result, and
	 * each step that succeeds overwrites it.
	 */
	protected class RegistTask extends AsyncTask<String, Void, String> {
		ResultCodeMsg msg;
		// the form's user, kept for another tap when the login answers nothing
		UserInfo form = user;

		@Override
		protected void onPreExecute() {
			// The spinner text depends only on whether a picked file path exists, not on whether
			// the upload later succeeds.
			if (getGalleryPhoto != null && getGalleryPhoto.getFilePath() !=null && !"".equals(getGalleryPhoto.getFilePath())) 
				createDialog("正在上传头像...");
			else
				createDialog("正在完善用户资料...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... mobile) {
			UploadFile uploadfile = new UploadFile();
			msg = mHttp.regist(user);
			// Login is attempted only when registration returns code 200; otherwise user stays the
			// form object and msg keeps the registration result.
			if (msg != null && msg.getCode() == 200) {
				// 注册成功后登录
				user = mHttp.login(user);
				if (user != null) {
					msg = user.getRcm();
					// Code "0" is the only login result that goes on to the TCP link and avatar
					// upload; other codes return with the login's result message.
					if ("0".equals(user.getCode())) {
						user.setNickName(nickName_editText.getText().toString()
								.trim());
						// stored first: the TCP login, the upload and the profile update send its account and token
						GlobalVariable.getInstance().setUserInfo(user);

						// The channel comes from the manifest meta-data UMENG_CHANNEL and falls
						// back to "unknown" when it is missing, empty or unreadable.
						String channel = "unknown";
						try {
							ApplicationInfo appinfo = getPackageManager()
									.getApplicationInfo(getPackageName(),
											PackageManager.GET_META_DATA);
							String tempChannel = appinfo.metaData
									.getString("UMENG_CHANNEL");
							if (!TextUtils.isEmpty(tempChannel))
								channel = tempChannel;
							Log.i(TAG, "xxxx-channel--" + channel);
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						final String finalChannel = channel;

						// When already connected, registration and the TCP login are sent at once.
						// Otherwise a listener sends the registration on onConnect until the server
						// answers it (StartupActivity's sends the login), and it is added before
						// connect() so that callback is not missed.
						if (TcpProvider.getInstance().connected) {
							TcpProvider.getInstance().sendRegister(finalChannel,
									tm.getDeviceId(), 2,
									user.getAccountID());
							TcpProvider.getInstance().login(user.getAccountID(), user.getToken());
						} else {
							TcpProvider.getInstance().addRevListener(
									new TcpProvider.MessageRevListener() {								
										@Override
										public void onConnect(boolean paramBoolean) {
											super.onConnect(paramBoolean);
											Log.i("", "xxx---regis onconnect success");
											TcpProvider
											.getInstance()
											.sendRegister(finalChannel,
													tm.getDeviceId(),
													2,user.getAccountID());
										}
										@Override
										public void onRegister(boolean ifSuccess,
												TcpMessage tcpMessage) {
											Log.i("123", "123xxx---regis onRegister success:" + tcpMessage);
											super.onRegister(ifSuccess, tcpMessage);
											// answered: the link walks a copy of its listeners, so this one can leave at once
											TcpProvider.getInstance().removeRevListener(this);
										}
									});
							//连接socket
							TcpProvider.getInstance().connect();
						}

						// The avatar is uploaded only if the picker was ever opened; a returned
						// Cover id is saved as avatarID and the profile update's result replaces
						// msg.
						if (getGalleryPhoto != null) {
							Cover cover = uploadfile.UploadImage(
									RegistDoneActivity.this,
									getGalleryPhoto.getFilePath());
							if (cover != null) {
								user.setAvatarID(cover.getId());
								msg = mHttp
										.modifUserInfo(user);
							}
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// registMsg is sent before loginMsg, so the result toast shows before any move to the
			// main screen.
			mHandler.sendMessage(mHandler.obtainMessage(registMsg, msg));
			mHandler.sendMessage(mHandler.obtainMessage(loginMsg, user));
			// Restoring the form object lets another tap on the button register again with the
			// same data after a failed login.
			if (user == null)
				user = form;
			cancelDialog();
		}
	}
}
