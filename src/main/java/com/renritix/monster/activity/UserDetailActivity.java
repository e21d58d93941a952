/*
 * Profile fragment: it reads the logged-in account ID from the "BeastCam" preferences, fetches
 * that user on a background task, and fills in the name, like, fan and follow counts and the
 * avatar. Everything flows through the static MyHandler. GetUserTask posts notifyUserInfo to
 * trigger rendering, and GetGalleryPhoto posts its done code after a crop, which starts
 * ModifyAvatarTask to upload the file and save the new avatar ID. notifyAdapter re-fetches the
 * user. initView also wires the avatar chooser, the fan and follow lists, a title tap that
 * reloads, an about screen, and a logout that blanks the stored account and returns to
 * StartupActivity.
 */
package com.renritix.monster.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renritix.monster.R;
import com.renritix.monster.bean.Cover;
import com.renritix.monster.bean.Customer;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.UserHttp;
import com.renritix.monster.service.UploadFile;
import com.renritix.monster.util.AlertUserFollowFansList;
import com.renritix.monster.util.GetGalleryPhoto;
import com.renritix.monster.util.ImageLoadUtils;

/**
 * 个人中心
 */
public class UserDetailActivity extends Fragment{
	/**
	 * TAG.
	 */
	private static final String TAG = UserDetailActivity.class.getSimpleName();
	
	/**
	 * Host activity, set in onCreateView before initView; every dialog, preference read and
	 * request here goes through it.
	 */
	private Activity ctx = null;
	  
	private UserHttp mHttp;
	/**
	 * Static, so the handler from the latest initView replaces any earlier one; the tasks read
	 * this field when they post.
	 */
	public static MyHandler mHandler;
	
	/**
	 * Kept up to date by onHiddenChanged, so onResume can tell a visible resume apart from one
	 * while the fragment is hidden.
	 */
	private boolean mHidden = false;
	
	AlertUserFollowFansList alertList;

	private  GetUserTask mTask;
	private UserInfo userinfo;
	TextView userNameTxt,likeUser_CountTxt, userFansCountTxt, userFollowsCountTxt;
	public SharedPreferences cpPreferences;
	ImageView user_avatarimg;// 头像
	
		
	private final String[] chooseAvatar=new String[]{"拍照","从相册选择","取消"};
	private GetGalleryPhoto  getGalleryPhoto;//用户头像操作
	private UserHttp userHttp;
	
	String accountID;
	private SharedPreferences.Editor editor;
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		mHidden = hidden;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if(!mHidden) {
			Log.d(TAG, "activity resume ,refresh list");
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.user_detail, container, false);
		ctx = getActivity();
		initView(mView);
		return mView;
	}
	
	/**
	 * Loads a raw resource as a BitmapDrawable and returns null instead of propagating an
	 * OutOfMemoryError; setImageDrawable(null) then leaves the avatar empty.
	 */
	private Drawable getDrawable(Activity act, int resId) {
        BitmapDrawable bd = null;
        try {
            bd = new BitmapDrawable(act.getResources()
                        .openRawResource(resId));
            
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bd = null;
        }
        return bd;
    }
	
	
	/**
	 * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest
	 * GetUserTask posts notifyUserInfo.
	 */
	public void startDownloadTask() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		mTask = new GetUserTask();
		mTask.execute();
	}
	private  void initView(View mView){
		
		cpPreferences = ctx.getSharedPreferences("BeastCam", Context.MODE_PRIVATE);
		// An empty stored ID, as written by logout, leaves accountID null for the fetch and for
		// the avatar upload.
		if(cpPreferences.getString("landed_AccountID","")!=null
				&&!"".equals(cpPreferences.getString("landed_AccountID","")))
			accountID = cpPreferences.getString("landed_AccountID","");
		user_avatarimg = (ImageView) mView.findViewById(R.id.user_avatarimg);//头像
		userNameTxt = (TextView) mView.findViewById(R.id.userNameTxt);//名字
		likeUser_CountTxt = (TextView) mView.findViewById(R.id.likeUser_CountTxt);
		userFansCountTxt = (TextView) mView.findViewById(R.id.userFansCountTxt);//粉丝数
		userFollowsCountTxt = (TextView) mView.findViewById(R.id.userFollowsCountTxt);//关注他人数
		
		ImageLoadUtils.initImageLoader(ctx);
		userHttp = new UserHttp(ctx);
		userinfo = new UserInfo();
		
		// The handler must exist before startDownloadTask, because the task posts to it when it
		// completes.
		mHandler = new MyHandler();
		startDownloadTask();
		
		Button unLoginBtn = (Button) mView.findViewById(R.id.unLoginBtn);
		unLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("退出登录").setMessage("确定退出登录吗")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Logout writes empty strings rather than removing the keys; initView's
						// empty check treats an empty ID the same as no login.
						editor = cpPreferences.edit();
						editor.putString("landed_AccountID", "");
						editor.putString("landed_token","");
						editor.commit();
						editor.clear();
						GlobalVariable.getInstance().clearUserinfo();
						
						// Starts the startup screen and finishes the host activity, so pressing
						// back does not return to the profile.
						Intent intent=new Intent(ctx, StartupActivity.class);
						ctx.startActivity(intent);
						ctx.finish();
					}
				}).setNegativeButton("取消",null).show();
			}

		});
		
		user_avatarimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
				alertBuilder.setTitle("修改头像").setItems(chooseAvatar,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Item indexes follow chooseAvatar: 0 is take photo, 1 is choose from
						// album, and 2 is cancel, which just lets the dialog close.
						if (item != 2) {
						initGalleryPhoto(item);
					}
					}
			}).create().show();
			}
		});
		
		alertList = new AlertUserFollowFansList(ctx);
		
		RelativeLayout userFansLayout = (RelativeLayout) mView.findViewById(R.id.userFansLayout);//粉丝列表
		userFansLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The second argument selects the list: 0 for the fans layout, 1 for the follows
				// layout below.
				alertList.showCustomDialog(userinfo,0);
			}
		});
		
		RelativeLayout userFollowsLayout = (RelativeLayout) mView.findViewById(R.id.userFollowsLayout);//关注列表
		userFollowsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertList.showCustomDialog(userinfo,1);
			}
		});
		RelativeLayout top_titlelayout = (RelativeLayout) mView.findViewById(R.id.top_titlelayout);
		top_titlelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startDownloadTask();
			}
		});
		RelativeLayout aboutBeastLayout = (RelativeLayout) mView.findViewById(R.id.aboutBeastLayout);
		aboutBeastLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ctx, AboutActivity.class);
				ctx.startActivity(intent);
			}
		});
	}
	/**
	 * notifyAdapter is static while notifyUserInfo is per instance. In MyHandler, 21 triggers a
	 * re-fetch and 22 renders userinfo.
	 */
	public final static int notifyAdapter = 21;
	public final int notifyUserInfo = 22;

	protected class GetUserTask extends AsyncTask<Object, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... prevID) {

			// Runs off the main thread and replaces the empty UserInfo that initView created; the
			// handler reads it only after notifyUserInfo arrives.
			userinfo = userHttp.getUserById(accountID);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 将数据填充到用户信息画面
			mHandler.sendEmptyMessage(notifyUserInfo);
		}
	}
	
	private ProgressDialog mDialog;
	/**
	 * 创建对话框
	 */
	private void createDialog(String msg) {
		// The dialog is created once and reused, so repeated uploads reset its message instead of
		// stacking dialogs.
		if(mDialog == null) {
			mDialog = new ProgressDialog(ctx);
		}
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setMessage(msg);
		mDialog.setIndeterminate(false);
		mDialog.show();
	}
	
	/**
	 * 关闭对话框
	 */
	private void cancelDialog() {
		// Does nothing when no dialog has been created yet.
		if(mDialog != null) {
			mDialog.cancel();
			mDialog.dismiss();
		}
	}
	
 
	private void initGalleryPhoto (int galleryOrCamera) {
		// Only 0 and 1 start the flow. The helper is created on first use and kept, and MyHandler
		// and ModifyAvatarTask read the picked file from that same instance through getFilePath.
		if (galleryOrCamera == 0 || galleryOrCamera == 1) {
			if(getGalleryPhoto==null)
				getGalleryPhoto = new GetGalleryPhoto(ctx, mHandler, Customer.avatarWidth, Customer.avatarHeight);
			getGalleryPhoto.toCropPhoto(ctx,galleryOrCamera);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This forwarding lets the helper finish the pick and post its done code to MyHandler;
		// getGalleryPhoto is set only once the user has chosen a source.
		getGalleryPhoto.onActivityResult(requestCode, resultCode, data);
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 1030: the cropped avatar is ready
			if(msg.what == GetGalleryPhoto.handler_msg_CropPhoto_done){
				Log.i("ModeifAvatar--------------",getGalleryPhoto.getFilePath());
				// userinfo is null after a failed fetch; the upload then sends a new UserInfo
				if (userinfo != null)
					userinfo.setAvatar(getGalleryPhoto.getFilePath());
				// Shows the local file immediately, using the helper's decode options, before the
				// upload result is known.
				user_avatarimg.setImageBitmap( BitmapFactory.decodeFile(getGalleryPhoto.getFilePath(), getGalleryPhoto.getOpts()));
				//调用上传头像接口
				if (maTask != null) {
					maTask.cancel(true);
					maTask = null;
				}
				maTask = new ModifyAvatarTask();
				maTask.execute(new String[] { });
			}
			
			if(msg.what==notifyAdapter){
				startDownloadTask();
				}
			// Ignored while userinfo is null, so the views keep whatever they already showed.
			if(msg.what==notifyUserInfo &&userinfo!=null){
				userNameTxt.setText(userinfo.getNickName());
				likeUser_CountTxt.setText(userinfo.getLikeCount()+"");
				// A null or empty avatar path falls back to the bundled default image; otherwise
				// the loader fetches the URL into the view.
				if(userinfo.getAvatar()!=null&&!"".equals(userinfo.getAvatar()))
					ImageLoadUtils.downImage(userinfo.getAvatar(),user_avatarimg);
				else
					user_avatarimg.setImageDrawable(getDrawable(ctx, R.drawable.persion_default_avatar_2x));
				// Counts are printed followed by three spaces and an arrow; for example, 12 fans
				// show as "12   >".
				userFansCountTxt.setText(userinfo.getFansCount()+"   >");
				userFollowsCountTxt.setText(userinfo.getFollowCount()+"   >");
			}
		}
	}
	
	ModifyAvatarTask maTask;
	protected class ModifyAvatarTask extends AsyncTask<String, Void, String> {
		/**
		 * Server reply, written in doInBackground and read in onPostExecute; it stays null if no
		 * cover came back or any step threw.
		 */
		ResultCodeMsg msg;
		
		@Override
		protected void onPreExecute() {
			createDialog("正在上传头像...");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... mobile) {
			try {
				UploadFile uploadfile = new UploadFile();
				if (mHttp == null) {
					mHttp = new UserHttp(ctx);
				}
				Cover cover;
				// Without a helper there is no file to send, so msg stays null and onPostExecute
				// reports failure.
				if(getGalleryPhoto!=null){
					cover = uploadfile.UploadImage(ctx, getGalleryPhoto.getFilePath());
					if(cover != null ){
						// With no fetched user, a bare UserInfo carries only the new avatar ID and
						// the account ID. Integer.parseInt throws on a null or non-numeric ID, and
						// the catch below absorbs that.
						if(userinfo == null){
							UserInfo user = new UserInfo();
							user.setAvatarID(cover.getId());
							user.setAccountID(Integer.parseInt(accountID));
							msg = mHttp.modifUserAvatar(user);
						}else{
							// The fetched user is updated in place with the uploaded cover's ID
							// and path, so the next render shows the server path.
							userinfo.setAvatarID(cover.getId());
							userinfo.setAvatar(cover.getPath());
							msg = mHttp.modifUserAvatar(userinfo);
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs in every outcome, because doInBackground catches all exceptions and always
			// returns null. Without the server's 200 the avatar it keeps is fetched back.
			cancelDialog();
			if (msg == null || msg.getCode() != 200) {
				Toast.makeText(ctx, "头像上传失败，请重试！", Toast.LENGTH_SHORT).show();
				startDownloadTask();
			}
		}
		
	}	
	
		
}
