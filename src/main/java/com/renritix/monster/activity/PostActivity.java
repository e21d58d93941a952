/*
 * Lets the user pick and crop a photo and shows it in the add-photo image, keeping each result in
 * a list; the title bar's right text opens PostUActivity and its left image closes the screen.
 * onCreate must run initView before initGalleryPhoto, because the latter hands mHandler, which
 * initView creates, to GetGalleryPhoto. Clicking the photo starts the crop flow, and
 * onActivityResult forwards the outcome to the helper. The helper then posts its done code to
 * MyHandler, which decodes the saved file and displays it.
 */
package com.renritix.monster.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renritix.monster.R;
import com.renritix.monster.bean.Customer;
import com.renritix.monster.bean.Pics;
import com.renritix.monster.util.GetGalleryPhoto;

import java.util.ArrayList;

public class PostActivity extends Activity{
	
	private static final String TAG = PostActivity.class.getSimpleName();
	
	
	private ImageView add_PhotoImg;
	
	
	private GetGalleryPhoto  getGalleryPhoto;
	private GetListTask getListTask;
	
	private ArrayList<Pics> picList;
	private BitmapFactory.Options options;
	
	public PostActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post);
		initView();
		initGalleryPhoto();
	}
	
	private void initGalleryPhoto(){
		picList = new ArrayList<Pics>();
		
		// Decoding options shared by every picked photo. RGB_565 stores two bytes per pixel
		// instead of four for ARGB_8888, so a 1000x1000 image takes about 2 MB rather than 4 MB.
		// The purgeable and input-shareable flags let the system reclaim pixel memory on platform
		// versions that honour them.
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		
		// Built with the activity's handler and the avatar size from Customer; this must run after
		// initView, because mHandler is null until then.
		getGalleryPhoto = new GetGalleryPhoto(PostActivity.this, mHandler, Customer.avatarWidth, Customer.avatarHeight);
		add_PhotoImg = (ImageView) findViewById(R.id.add_PhotoImg);
		add_PhotoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes 1, the same index UserDetailActivity's chooser gives its second option,
				// 从相册选择 (choose from album).
				getGalleryPhoto.toCropPhoto(PostActivity.this, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding the helper never sees the picker or crop result, and MyHandler
		// never gets its done message.
		getGalleryPhoto.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private void initView() {
		mHandler = new MyHandler();
		TextView titlebar_right_tv = (TextView) findViewById(R.id.titlebar_right_tv);
		titlebar_right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostActivity.this, PostUActivity.class);
				startActivity(intent);
			}
		});
		
		ImageView titlebar_left_tv = (ImageView) findViewById(R.id.titlebar_left_tv);
		titlebar_left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public final int notifyAdapter= 21;
	public final int notifyUserInfo=22;
	public MyHandler mHandler;
	/**
	 * Runs on the main thread, so it may touch views directly; it receives the GetGalleryPhoto
	 * done message.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			
			// 1030: the picked photo is ready
			if(msg.what == GetGalleryPhoto.handler_msg_CropPhoto_done){
				Log.i("GetGalleryPhoto-----------",getGalleryPhoto.getFilePath());
				Pics pic = new Pics();
				pic.setPic(getGalleryPhoto.getFilePath());
				// decodeFile returns null if the file cannot be decoded; setImageBitmap(null) then
				// clears the image, and the Pics entry still goes into the list.
				pic.setBm( BitmapFactory.decodeFile(pic.getPic(), options));
				add_PhotoImg.setImageBitmap(pic.getBm());
				// picList grows by one on each completed pick; nothing in this class removes
				// entries.
				picList.add(pic);
			}
			
			if(msg.what==notifyAdapter&&picList!=null){
				}
			if(msg.what==notifyUserInfo){
			}
		}
	}
	
	
	protected class GetListTask extends AsyncTask<Object, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... prevID) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mHandler.sendEmptyMessage(notifyAdapter);
			mHandler.sendEmptyMessage(notifyUserInfo);
		}
	}
	
	
	
}
