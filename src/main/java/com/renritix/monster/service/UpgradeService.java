/*
 * Started service that downloads an update package from the URL in the updatepackage extra, shows
 * a download notification, and opens the system installer when the file matches this app. onStart
 * posts message 15 to an inner handler, which starts DownloadApkTask. The task streams the file to
 * disk, posting 17 after each chunk, and its completion posts 16. On 16 the notification is
 * removed, and the file is installed only if its package name and signatures equal those of the
 * installed app. file, count and total are written by the background download and read by the
 * handler.
 */
package com.renritix.monster.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.renritix.monster.R;
import com.renritix.monster.bean.Customer;
import com.renritix.monster.http.SuperHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpgradeService extends Service {
	private String updatepackage;
	private NotificationManager notificationManager;
	private PendingIntent contentIntent;
	private UpgradeHandler upgradeHandler;
	private DownloadApkTask downloadApkTask = null;
	private File file;
	/**
	 * Byte counters for the current download: total is the reported content length and count is
	 * the number of bytes written so far.
	 */
	private float total = 0,count = 0;
	private Intent intent;
	private Notification notification;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			updatepackage = intent.getStringExtra("updatepackage");
			if(upgradeHandler == null){
				// The handler is created in onStart on the main thread, so all of its cases run
				// there.
				upgradeHandler = new UpgradeHandler();
			}
			upgradeHandler.sendEmptyMessage(15);
			if(SuperHttp.isDebug)
				Log.i("UpgradeTask-------","onStart");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy() {
		if(notificationManager != null)
			notificationManager.cancelAll();
		if (downloadApkTask != null) {
			// Stopping the service cancels any running download and removes the notifications this
			// app posted.
			downloadApkTask.cancel(true);
			downloadApkTask = null;
		}
		super.onDestroy();
	}
	private void notif(String msg) {
		try {
			if(notificationManager == null){
				//创建一个NotificationManager的引用
				notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE); 
			}
			// The notification and its Intent are built once and reused; later calls only refresh
			// fields such as the timestamp.
			if(notification==null){
				notification = new Notification();
				intent = new Intent();
			}
			notification.icon = android.R.drawable.stat_sys_download;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.when = System.currentTimeMillis();
			notification.iconLevel = 5;
			contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
			//把Notification传递给NotificationManager 
			notificationManager.notify(1060, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/* 下载更新包 */
	public class DownloadApkTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// Downloads from the updatepackage field rather than from the task parameters. The
			// null result means onPostExecute posts 16 whether or not the download succeeded.
			downloadNewApk(updatepackage);
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			upgradeHandler.sendEmptyMessage(16);
		}

	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	* 校验安装包与当前应用的包名和签名是否一致
	*/
	private boolean matchesInstalledApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// A file that cannot be parsed gives null archive info, which counts as a mismatch.
			if (archive == null || archive.signatures == null || installed.signatures == null) {
				return false;
			}
			// Both the package name and the signature arrays must be equal; Arrays.equals compares
			// them element by element and in order.
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	* 下载更新文件
	*/
	private void downloadNewApk(String mUrl) {
		// A null or empty URL returns at once and leaves file unset, so message 16 installs
		// nothing.
		if(mUrl==null || "".equals(mUrl)){
			return;
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			String urlStr = mUrl;
			// The local name is the text after the last slash, e.g. a URL ending in /app-2.apk is
			// saved as LOCAL_APK_PATH + "app-2.apk". Plain concatenation means LOCAL_APK_PATH must
			// end with a separator.
			String fileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
			File file_path = new File(Customer.LOCAL_APK_PATH);
			if (!file_path.exists()) {
				file_path.mkdir();
			}
			file = new File(Customer.LOCAL_APK_PATH + fileName);
			// The file is created before connecting, so a failed request can leave an empty file,
			// which matchesInstalledApp then rejects.
			file.createNewFile();
			URL url = new URL(urlStr);
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			is = uc.getInputStream();

			os = new FileOutputStream(file);
			// Uses a 4 KB buffer, and each read posts one 17 message, so a 2 MB file posts at
			// least 512 of them.
			int step = 4 * 1024;
			byte[] buffer = new byte[step];
			int len = 0;
			total = uc.getContentLength();
			count = 0;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
				count += len;
				upgradeHandler.sendEmptyMessage(17);
			}
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null)
					os.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	class UpgradeHandler extends Handler {
		public void handleMessage(Message msg) {

			if (msg.what == 17) {// 正在下载
				float progress = (float) Math.round(((float) count / (float) total) * 1000) / 10;
				
					if(intent==null){
					}
					if(contentIntent==null){//创建PendingIntent  
						contentIntent = PendingIntent.getActivity(UpgradeService.this, 0, intent, 0);
					}
					//把Notification传递给NotificationManager 
					notificationManager.notify(1060, notification);
	
			} else if (msg.what == 15) {// 准备下载
				notif(getString(R.string.upgrade_start));
				if (downloadApkTask != null) {
						downloadApkTask.cancel(true);
						downloadApkTask = null;
				}
				downloadApkTask = new DownloadApkTask();
				downloadApkTask.execute();
			} else if (msg.what == 16) {// 下载完成
				notif(getString(R.string.uploaddone));
				if(notificationManager!=null)
					notificationManager.cancel(1060);
				// Install runs only when the download left a file that passes the package and
				// signature check.
				if (file != null && file.exists() && matchesInstalledApp(file)) {
					try {
							Intent install = new Intent();
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							install.setAction(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							startActivity(install);
							// After handing the file to the installer, the service stops itself,
							// which also runs onDestroy.
							Intent upgrade = new Intent(UpgradeService.this,UpgradeService.class);
							UpgradeService.this.stopService(upgrade);
					} catch (Exception e) {
						e.printStackTrace();
					}
	
				}
			}
		}
	}

}
