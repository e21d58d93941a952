/*
 * Started service that uploads a room cover image and then points the room at it. onStart reads
 * originalPath and roomID from the intent and posts message 10, and the handler starts
 * UploadPhotoTask. The task calls uploadRoomCover off the main thread. If a Cover comes back, it
 * sends a Room holding only the room ID and the new cover ID through HotRoomHttp.updateRoom.
 * Failures are printed and otherwise ignored.
 */
package com.renritix.monster.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.renritix.monster.bean.Cover;
import com.renritix.monster.bean.Room;
import com.renritix.monster.http.HotRoomHttp;

import java.net.MalformedURLException;

public class UploadService extends Service{
	 private UploadHandler uploadHandler;
	private UploadPhotoTask uploadPhotoTask = null;
	private String originalPath;
	private int roomID;
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			originalPath=intent.getStringExtra("originalPath");
			// A missing roomID extra defaults to 0, which is still sent in the room update.
			roomID=intent.getIntExtra("roomID", 0);
			if(uploadHandler == null){
				uploadHandler = new UploadHandler();
			}
			// Each start posts 10, and each 10 starts a new task without cancelling the earlier
			// one; uploadPhotoTask keeps only the latest task for onDestroy.
			uploadHandler.sendEmptyMessage(10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy() {
		if (uploadPhotoTask != null) {
			uploadPhotoTask.cancel(true);
			uploadPhotoTask = null;
		}
		super.onDestroy();
	}
	/* 上传房间封面 */
	public class UploadPhotoTask extends AsyncTask<Object, Integer, Boolean> {
		private boolean uploadResult =false; 
		@Override
		protected void onPreExecute() {	
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				Cover cover=uploadRoomCover(originalPath);
				if (cover!=null) {
					Room room=new Room();
					room.setId(roomID);
					room.setCoverID(cover.getId());
					// HotRoomHttp is created on the first successful upload and reused afterwards.
					if (rHttp==null) {
						rHttp=new HotRoomHttp(UploadService.this);
					}
					rHttp.updateRoom(room);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;	
		}
	
		@Override  
		protected void onPostExecute(Boolean result) {  
		    super.onPostExecute(result);  
		}
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	class UploadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
				if(msg.what == 10){//开始上传
					uploadPhotoTask = new UploadPhotoTask();
					uploadPhotoTask.execute();
				}
		}
	}
	private Cover uploadRoomCover(String file_path){
		try {
			// A null or empty path returns null, so no room update follows.
			if(file_path==null || "".equals(file_path))
				return null;
			// The form is posted to HotRoomHttp.HOST with "2" appended and carries device and
			// language fields.
			UploadFile uploadFile=new UploadFile(HotRoomHttp.HOST+"2");
			uploadFile.addTextParameter("version_pro", HotRoomHttp.VERSION_PRO);
			uploadFile.addTextParameter("manufacturer", HotRoomHttp.MANUFACTURER);
			uploadFile.addTextParameter("model", HotRoomHttp.MODEL);
			uploadFile.addTextParameter("os", HotRoomHttp.OS);
			uploadFile.addTextParameter("version_os", HotRoomHttp.VERSION_OS);
			uploadFile.addTextParameter("language", HotRoomHttp.language);
			SharedPreferences cpPreferences = getSharedPreferences("BeastCam", MODE_PRIVATE);
			// Account ID and token are attached only when a non-empty account ID is stored in the
			// BeastCam preferences; otherwise the upload is sent without them.
			if(cpPreferences.getString("landed_AccountID", "")!=null && !"".equals(cpPreferences.getString("landed_AccountID", ""))){
				uploadFile.addTextParameter("accountID", cpPreferences.getString("landed_AccountID", ""));
				uploadFile.addTextParameter("token", cpPreferences.getString("landed_token", ""));
			}
			uploadFile.addFileParameter("file", file_path);
			try {
				// send returns the Cover for the upload. Any exception here, or a malformed URL,
				// makes the method return null.
				return uploadFile.send();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	
	HotRoomHttp rHttp;
}
