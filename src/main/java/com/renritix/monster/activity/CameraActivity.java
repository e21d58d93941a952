/*
 * Runs a front-camera capture screen that turns one photo and a typed room name into a live room,
 * then hands off to AvPrepareActivity. When the surface is created, initCamera opens a camera and
 * sizes the preview to full screen height. Tapping the start button runs takePicture.
 * shutterCallback picks a rotation from the latest accelerometer reading, and jpegCallback saves a
 * square photo and requests a chat group. On success, MyHandler runs LiveTask to register the room
 * over HTTP, then calls createRoom, which starts the next screen and closes this one; groupID,
 * cRoom and originalPath carry the data between these steps.
 */
package com.renritix.monster.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.Room;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.service.ScreenShot;
import com.renritix.monster.service.UploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CameraActivity extends MyBaseActivity implements
		SurfaceHolder.Callback {
	private static final String TAG = CameraActivity.class.getSimpleName();
	private Camera camera = null;
	private SurfaceHolder surfaceHolder = null;
	private SurfaceView surfaceView;

	private final static int DIALOG_LOGIN = 0;
	private final static int DIALOG_LOGOUT = 1;
	private final static int DIALOG_LOGIN_ERROR = 2;
	private final static int DIALOG_CREATE_ROOM = 0;
	private final static int DIALOG_CLOSE_ROOM = 1;
	private final static int DIALOG_CREATE_ROOM_ERROR = 2;
	private final static int DIALOG_CLOSE_ROOM_ERROR = 3;
	private static final int REQUEST_CODE_CREATE_ACTIVITY = 0;
	private static final int REQUEST_CODE_ADD = 1;
	/**
	 * Filled from the display metrics in onCreate and read by initCamera to size the preview
	 * surface.
	 */
	private int screenW = 0;
	private int screenH = 0;
	private ProgressDialog mDialogLogin = null;
	private ProgressDialog mDialogLogout = null;

	/**
	 * Only logs each action it receives; registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e(TAG, "WL_DEBUG onReceive action = " + action);
			Log.e(TAG, "WL_DEBUG ANR StartContextActivity onReceive action = "
					+ action + " In");
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// destroyControl is static, so a 1 set by any code closes this screen as soon as it
		// resumes. onCreate clears it.
		if(destroyControl==1){
			finish();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.camera);
		registerReceiver(mBroadcastReceiver, new IntentFilter());

		
		surfaceView = (SurfaceView) findViewById(R.id.sv_camera);
		surfaceHolder = surfaceView.getHolder();
		// Registering this activity as the callback is what makes surfaceCreated start the camera
		// setup.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取屏幕分辨率
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		
		
		camProgress = (ProgressBar) findViewById(R.id.camProgress);
		// Cleared here so onResume does not finish this new screen straight away.
		destroyControl=0;
		closeCameraImg = (ImageView) findViewById(R.id.closeCameraImg);
		closeCameraImg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				destroyCamera();
			}});
		
	
		liveRoomNameEdit = (EditText) findViewById(R.id.liveRoomNameEdit);
		startToLiveBtn = (Button) findViewById(R.id.startToLiveBtn);
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		cpPreferences = getSharedPreferences("BeastCam", MODE_PRIVATE);
		inputRoomLayout = (RelativeLayout) findViewById(R.id.inputRoomLayout);
		createRoomLayout = (LinearLayout) findViewById(R.id.createRoomLayout);
		mHttp = new HotRoomHttp(this);
		mHandler = new MyHandler();
		// Hides the keyboard, swaps the name input for the progress view and takes the photo;
		// takePicture ignores taps while a shot is in flight.
		startToLiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

					hideSoftInputWindow();

					createRoomLayout.setVisibility(View.VISIBLE);
					camProgress.setVisibility(View.VISIBLE);
					inputRoomLayout.setVisibility(View.GONE);
					
					takePicture();
				Log.i("notifyToRoomLive------",
						cpPreferences.getString("landed_AccountID", "")); 

			}
		});
		
		// Starts feeding accelerometer values into sx and sy, which shutterCallback reads when a
		// photo is taken.
		sensorService();
		options = new BitmapFactory.Options();
		// A sample size of 1 decodes at full resolution; RGB_565 uses 2 bytes per pixel instead of
		// ARGB_8888's 4, which halves the memory of the decoded photo.
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
	}
	private void refreshWaitingDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}                 
	                                         
	/**
	 * Rejects names longer than 30 UTF-8 bytes with a toast. For example, ten 3-byte CJK
	 * characters give 30 bytes and pass, while eleven give 33 and are refused. If encoding fails,
	 * it returns without creating anything.
	 */
	private void createGroup(ArrayList<String> list, String strGroupName) {
		try {
			byte bResult[] = strGroupName.getBytes("utf8");
			if (bResult.length > 30) {
				Toast.makeText(
						getBaseContext(),
						"\u951f\u65a4\u62f7\u606f\u592a\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f30\u951f\u65a4\u62f7\u951f\u8857\u51e4\u62f7",
						Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		TIMGroupManager.getInstance().createGroup("ChatRoom",
				list, strGroupName, new TIMValueCallBack<String>() {
					@Override
					public void onError(int code, String desc) {
						Log.e(TAG, "create group failed: "
								+ "ChatRoom" + ":" + code + " desc");
						Toast.makeText(
								getBaseContext(),
								 "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u7fa4\u5931\u951f\u65a4\u62f7:" + code + ":"+ desc,
										Toast.LENGTH_SHORT).show();
						
					}

					@Override
					public void onSuccess(String s) {
						Log.d(TAG, "create group succ: "+ "ChatRoom" + "=groupID=streamID="
								+ s);
						// groupID is stored before the message is sent, because LiveTask reads it
						// as the room's stream ID.
						groupID=s;
						mHandler.sendEmptyMessage(notifyToCreateHTTPRoom);
					}

				});

	}

	/**
	 * Runs the two steps after group creation in order: notifyToCreateHTTPRoom starts LiveTask,
	 * and notifyToRoomLive opens the room with the id LiveTask stored in cRoom.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == notifyToCreateHTTPRoom) {
				lTask = new LiveTask();
				lTask.execute();
			}
			if (msg.what == notifyToRoomLive) {
				createRoom(cRoom.getId());
			}
		}
	}

	/**
	 * Busy flag for capture: 1 from takePicture until resetCamera, so a second tap cannot start
	 * another shot.
	 */
	private int cameraNum = 0;
	/**
	 * Rotation in degrees chosen by shutterCallback; jpegCallback then subtracts 180 before
	 * applying it.
	 */
	private int rotaryNum = 0;
	private float sx, sy;
	private BitmapFactory.Options options;
	private FileOutputStream fos = null;
	private String originalPath;
	private Bitmap bitmap;
	/**
	 * Side length in pixels of the square photo jpegCallback saves.
	 */
	private int picWidth = 640;
	private ProgressBar camProgress;
	public SharedPreferences cpPreferences;

	/**
	 * Passes the room id, stream ID, title, photo path and logged-in account to the next screen,
	 * then releases the camera and finishes this one.
	 */
	private void createRoom(int roomID) {
		Intent intent = new Intent(this, AvPrepareActivity.class);
		intent.putExtra("roomID", roomID);
		intent.putExtra("room_streamID", cRoom.getStreamID());
		intent.putExtra("roomTitle", cRoom.getTitle());
		intent.putExtra("originalPath", originalPath);
		intent.putExtra("identifier", "");
		intent.putExtra("selfIdentifier", cpPreferences.getString("landed_AccountID", ""));
		startActivity(intent);
		destroyCamera();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "WL_DEBUG onActivityResult");
		refreshWaitingDialog();
	}

	/**
	 * Hides the keyboard for the focused view's window; does nothing when no view has focus.
	 */
	private void hideSoftInputWindow() {

		if (inputMethodManager.isActive() && inputMethodManager != null
				&& getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Releases the camera if it is open and always finishes the activity.
	 */
	private void destroyCamera() {

		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		finish();
		
	}

	private void takePicture() {
		// Returns early when no camera is open or a shot is still being processed.
		if (camera == null||cameraNum!=0) {
			return;

		}
		
		// The flag and the disabled button stay set until resetCamera runs in jpegCallback.
		cameraNum = 1;
		startToLiveBtn.setEnabled(false);
		// Creates the folder jpegCallback writes into, because FileOutputStream does not create
		// missing directories.
		String SavePath=ScreenShot.getSDCardPath()+"/monster/";
		File f = new File(SavePath);
		if (!f.exists())
		{
			f.mkdirs();
		}
	//先删除拍照声音
	    File camera_click = new File("system/media/duidio/ui/camera_click.ogg"); 
		
	    camera_click.delete();
	    File camera_click_short = new File("system/media/duidio/ui/camera_click_short.ogg"); 
		
	    camera_click_short.delete();
	    
	    // shutterCallback runs at capture time to fix the rotation, and jpegCallback then receives
	    // the JPEG bytes; no raw callback is requested.
	    camera.takePicture(shutterCallback, null, jpegCallback);

	}

	/**
	 * Called on both success and failure in jpegCallback, so the user can try again.
	 */
	private void resetCamera() {
		cameraNum = 0;
		startToLiveBtn.setEnabled(true);

	}

	private SensorEventListener sensorListener;

	/**
	 * Listens to the accelerometer at game rate; the listener is removed in onDestroy.
	 */
	private void sensorService() {

		sensorListener = new SensorEventListener() {

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}

			@Override
			public void onSensorChanged(SensorEvent event) {

				sx = event.values[SensorManager.DATA_X];
				sy = event.values[SensorManager.DATA_Y];

			}
		};
		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		android.hardware.Sensor sensor = sensorManager
				.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(sensorListener, sensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	private Camera.Parameters parameters;
	/**
	 * Maps the device tilt to a rotation. With |sx| under 5 the phone is near upright and either
	 * sign of sy gives 90; sx above 5 gives 0 and below -5 gives 180. For example, a phone held
	 * upright reads about sx 0, sy 9.8, which gives 90. Readings of exactly ±5, or sy of 0 with
	 * |sx| under 5, leave the previous value.
	 */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
			if ((sx < 5 && sx > -5) && sy > 0) {
				rotaryNum = 90;
			}
			if ((sx < 5 && sx > -5) && sy < 0) {
				rotaryNum = 90;
			}
			if (sx > 5) {
				rotaryNum = 0;
			}
			if (sx < -5) {
				rotaryNum = 180;
			}
		}
	};

	/**
	 * Decodes the JPEG and scales it so the shorter side becomes picWidth, then crops the centre
	 * square and rotates it. For example, a 1280x960 photo gets sf = 640/960 ≈ 0.667, is cropped
	 * at x = (1280-960)/2 = 160 to 960x960, and ends as 640x640.
	 */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] _data, Camera _camera) {
			try {
				
				
				long ltime=System.currentTimeMillis();
				
				
				originalPath = ScreenShot.getSDCardPath() + "/monster/" + ltime
						+ ".png";
				File file = new File(originalPath);
				fos = new FileOutputStream(file);
				bitmap = BitmapFactory.decodeByteArray(_data, 0, _data.length,
						 options);
				Matrix matrix = new Matrix();
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				float sf=picWidth/(float)Math.min(width, height);
				matrix.postScale(sf, sf);
				
				// Subtracting 180 maps 90 to -90, 0 to -180 and 180 to 0 before the rotation is
				// applied.
				rotaryNum = rotaryNum-180;
				matrix.postRotate(rotaryNum);
				// createBitmap applies the scale and rotation in the matrix to the cropped square
				// region, with filtering.
				if (width < height) {
					bitmap = Bitmap.createBitmap(bitmap, 0, (height - width) / 2,
							width, width, matrix, true);
				} else {
					bitmap = Bitmap.createBitmap(bitmap, (width - height) / 2, 0,
							height, height, matrix, true);
				}

				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				

				fos.flush();
				fos.close();
				Log.i("picCallback--------",(System.currentTimeMillis()-ltime)+"="+bitmap.getWidth()+"="+bitmap.getHeight()+"="+_data.length+"="+rotaryNum+"="+camera.getParameters().getPictureSize().width+"="+camera.getParameters().getPictureSize().height+"="+originalPath);
				// The new group's member list holds only the logged-in account id.
				ArrayList<String> list = new ArrayList<String>();
				list.add(cpPreferences.getString("landed_AccountID", ""));
				createGroup(list, liveRoomNameEdit.getText().toString());
				// Runs as soon as the group request is sent; the group result arrives later
				// through the callback.
				resetCamera();
			} catch (Exception e) {
				e.printStackTrace();
				resetCamera();
			}

		}
	};

	
	/**
	 * Does its work on the UI thread. Opens a front-facing camera if one is listed, otherwise the
	 * default camera. The first supported size of 480x320 or 640x480 in list order becomes the
	 * preview size; if neither is listed, the default stays. The display is turned 90 degrees for
	 * portrait.
	 */
	private void initCamera(){
		
		runOnUiThread(new Runnable(){
		public void run() {
			try {
				
				boolean frontFound=false;
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

						camera = Camera.open(i);
						parameters = camera.getParameters();
						frontFound=true;
					}

				}
				if(frontFound==false){
					camera = Camera.open();
					parameters = camera.getParameters();// 获取各项参数
				}
				
				
				
				  List<Camera.Size> ls = parameters.getSupportedPreviewSizes();  
				 
				  for (int i = 0; i < ls.size(); i++) 
				  {  
				  Camera.Size size = ls.get(i);
				  Log.i("SupportedPreviewSizes=====",size.width+"="+size.height);
				  if(size.width==480&&size.height==320){
					  parameters.setPreviewSize(480, 320); // 设置预览图像大小
					  break;
				  }
				  if(size.width==640&&size.height==480){
					  parameters.setPreviewSize(640, 480); // 设置预览图像大小
					  break;
				  }
				  }  
				
				camera.setDisplayOrientation(90);
				camera.setParameters(parameters);
				
				int pw=parameters.getPreviewSize().width;
				int ph=parameters.getPreviewSize().height;
				int sw=screenW;
				
				// The preview shows turned by 90 degrees, so on screen it is ph wide and pw high.
				float pwh=ph/(float)pw;
				float swh=sw/(float)screenH;
				// Compared as floats; when the ratios differ, the width is recomputed below.
				if(pwh!=swh){
					// Size the preview so it keeps the camera's aspect ratio at full screen
					// height. With a 640x480 preview on a 720x1280 screen, sw = 1280*480/640 =
					// 960. Multiplying before dividing keeps the integer result from losing the
					// ratio.
					sw=screenH*ph/pw;
				}
				
				String log=Build.MODEL+"="+screenW+"="+screenH+"="+sw+"="+pwh+"="+swh+"="+parameters.getPreviewSize().width+"="+parameters.getPreviewSize().height+"="+parameters.getPictureSize().width+"="+parameters.getPictureSize().height+"="+surfaceView.getLayoutParams().width+"="+surfaceView.getLayoutParams().height+"=";
				Log.i("initCamera---",log);
				
				// The surface is set to the computed width at full screen height, so a preview
				// wider than the screen extends past its edges.
				surfaceView.getLayoutParams().width=sw;
				surfaceView.getLayoutParams().height=screenH;

				try {
					camera.setPreviewDisplay(surfaceHolder);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Hiding the spinner here marks that the preview is live.
				camera.startPreview();
				camProgress.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CameraActivity.this, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f", Toast.LENGTH_LONG).show();
			}

		}});
		
	
		
		
		
	}
	
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	
	}

	/**
	 * The new thread only calls initCamera, which posts its work back to the UI thread, so the
	 * camera is opened on the main thread.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		new Thread(new Runnable(){
			public void run() {
				initCamera();
			}
		}).start();
	
	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the camera when the surface goes away. camera is nulled afterwards, so a later
		// destroyCamera skips the release.
		releaseCamera();
	}
private void releaseCamera(){
	 if (camera != null) {
	        camera.stopPreview();
	        camera.release();
	        camera = null;
	    }
}
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Back releases the camera and finishes the activity; returning true stops the default back
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			destroyCamera();
			return true;
        }
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Undoes the receiver and sensor registrations made in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sensorListener);

		
	}

	/**
	 * Registers the room over HTTP off the UI thread, then reports back through mHandler from
	 * onPostExecute, which runs on the UI thread.
	 */
	protected class LiveTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... prevID) {
			// cRoom is assigned before the HTTP call, so onPostExecute finds it non-null whenever
			// doInBackground returns. The title is read again from the edit box and the stream ID
			// comes from groupID.
			cRoom = new Room();
			cRoom.setTitle(liveRoomNameEdit.getText().toString());
			cRoom.setStreamID(groupID);
			cRoom.setId(mHttp.createRoom(cRoom).getId());
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (cRoom != null) {
				mHandler.sendEmptyMessage(notifyToRoomLive);
			}
		}
	}

	private LiveTask lTask;
	/**
	 * Group id from a successful createGroup, used as the room's stream ID.
	 */
	String groupID;

	UploadService uploadservice;
	Button startToLiveBtn;
	EditText liveRoomNameEdit;
	public MyHandler mHandler;
	private HotRoomHttp mHttp;
	private InputMethodManager inputMethodManager;
	private ImageView closeCameraImg;
	RelativeLayout inputRoomLayout;
	LinearLayout createRoomLayout;
	Room cRoom;
	/**
	 * Static, so it is shared by every instance; 1 makes onResume finish the screen.
	 */
	public static int destroyControl=0;
	/**
	 * Message codes for MyHandler's two steps, sent after LiveTask finishes and after the group is
	 * created, respectively.
	 */
	public final int notifyToRoomLive = 31;
	public final int notifyToCreateHTTPRoom = 32;
	public static final int MAX_TIMEOUT = 5000;
	public static final int MSG_CREATEROOM_TIMEOUT = 1;
}
