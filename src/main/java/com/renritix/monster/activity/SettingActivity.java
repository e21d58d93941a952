/*
 * Shows and edits three server-side notification settings with switches: live alerts (openLive),
 * the switch stored as enableDt, and follow alerts (openFollow). On creation,
 * loadNotifyFromService fetches the server values, caches them as booleans in PreferenceHelper
 * under the same keys, and calls updateView. onResume also calls updateView, so the switches show
 * the cached values until the fetch returns. Each toggle writes its 0 or 1 into the shared
 * mNotifyInfo and sends all three values; only a code 200 reply writes the toggled preference. The
 * activity also has exit and about entries and a title bar back button that pops GlobalVariable's
 * screen stack.
 */
package com.renritix.monster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.NotifyInfo;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.data.loader.DataLoaderHelper;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.util.PreferenceHelper;
import com.renritix.monster.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends MyBaseActivity {
	 Switch liveSwitch,attSwitch,allowSwitch;
	
	 
	 private NotifyInfo mNotifyInfo;
	 
		/**
		 * Preference keys; they match the server field names used in the request parameters.
		 */
		private final String PRE_LIVE = "openLive";
		private final String PRE_ATT = "enableDt";
		private final String PRE_ALLOW = "openFollow";
		/**
		 * Type codes passed to updateNotifyFromService, whose success branch picks the preference
		 * to write by them.
		 */
		private final int INT_LIVE = 0;
		private final int INT_ATT = 1;
		private final int INT_ALLOW = 2;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		mNotifyInfo = new NotifyInfo();
		
		liveSwitch = (Switch) findViewById(R.id.switchLive);
		attSwitch = (Switch) findViewById(R.id.switchAtt);
		allowSwitch = (Switch) findViewById(R.id.switchAllow);

		View btnExit =   findViewById(R.id.btnExit);
		
		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLEAR_TOP with NEW_TASK brings back an existing MainTabActivity rather than
				// stacking a new one, passing type 1 in the intent extras.
				Intent login = new Intent(SettingActivity.this, MainTabActivity.class);
				login.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
				login.putExtra("type", 1);
				startActivity(login);
			}
		});
		
		findViewById(R.id.setting_about_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent about = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(about);
				// The about screen is recorded on GlobalVariable's stack, matching the pop done by
				// the title bar's back action.
				GlobalVariable.getInstance().push(SettingActivity.this, about);
			}
		});
		
		attSwitch.setOnClickListener(mOnClickListener);
		allowSwitch.setOnClickListener(mOnClickListener);
		liveSwitch.setOnClickListener(mOnClickListener);
		  
		loadNotifyFromService();
		initTitleBar();
	}
	
	 private void initTitleBar() {
         TitleBar mTitleBar = new TitleBar(this);
            
         mTitleBar.mTitle.setText("设置");
         mTitleBar.mLeft.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View arg0) {
                 finish();
                 GlobalVariable.getInstance().pop(SettingActivity.this);
           
             }
         });
     }
	
	@Override
	protected void onResume() {
		super.onResume();
		updateView();
	}
	
	View.OnClickListener mOnClickListener = new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each case reads the switch state after the tap, mirrors it into mNotifyInfo as 1
                // or 0, then posts every field, so the request also resends the other two current
                // values.
                switch (v.getId()) {
						case R.id.switchLive: {
							boolean isChecked = liveSwitch.isChecked();
							if (isChecked) {
								mNotifyInfo.openLive = 1;
							} else {
								mNotifyInfo.openLive = 0;
							}
							updateNotifyFromService(INT_LIVE, isChecked);
							break;
						}
						case R.id.switchAtt: {
							boolean isChecked = attSwitch.isChecked();
							if (isChecked) {
								mNotifyInfo.enableDt = 1;
							} else {
								mNotifyInfo.enableDt = 0;
							}
							updateNotifyFromService(INT_ATT, isChecked);
							break;
						}
						case R.id.switchAllow: {
							boolean isChecked = allowSwitch.isChecked();
							if (isChecked) {
								mNotifyInfo.openFollow = 1;
							} else {
								mNotifyInfo.openFollow = 0;
							}
							updateNotifyFromService(INT_ALLOW, isChecked);
							break;
						}
                	default:
                		break;
                }
            }
    };

    
    /**
     * Rebuilds mNotifyInfo from the cached preferences (missing keys read as false, so 0) and then
     * sets the switches, keeping the next request in line with what is shown.
     */
    void  updateView(){
    	boolean isLive = PreferenceHelper.getBoolean(this, PRE_LIVE, false);
    	boolean isAllow = PreferenceHelper.getBoolean(this, PRE_ALLOW, false);
    	boolean isatt = PreferenceHelper.getBoolean(this, PRE_ATT, false);
    	  
    	
    	
    	mNotifyInfo.openLive = isLive ? 1 : 0;
		mNotifyInfo.openFollow = isAllow ? 1 : 0;
		mNotifyInfo.enableDt = isatt ? 1 : 0;
		
    	liveSwitch.setChecked(isLive);
        attSwitch.setChecked(isatt);
        allowSwitch.setChecked(isAllow);
    	
       
    }
    
    /**
     * type selects which preference the success branch writes and isShow is the value it writes.
     * If the request fails, or the reply is not JSON, the switch keeps its tapped position while
     * the preference keeps its old value, so the next updateView puts the switch back.
     */
    private void updateNotifyFromService(final int type, final boolean isShow) {
 		RequestParams params = UKConstant.geturlParamsList(SettingActivity.this);
 		params.put("enableDt", String.valueOf(mNotifyInfo.enableDt));
 		params.put("openFollow", String.valueOf(mNotifyInfo.openFollow));
 		params.put("openLive", String.valueOf(mNotifyInfo.openLive));
 		DataLoaderHelper.postJsonInfo(SettingActivity.this,
 				UKConstant.getUpdateNotifyUrl(), params, new DataLoaderHelper.OnDataLoadListener() {

 					@Override
 					public void onSuccess(int statusCode, Object content) {

 						if (null != content) {

 							JSONObject jobj = null;
 							try {
 								jobj = new JSONObject(content.toString());

 							} catch (JSONException e) {
 								e.printStackTrace();
 							}
 							if (jobj == null) {
 								return;
 							}
 							ResultCodeMsg result = DataLoaderHelper
 									.getObject(jobj.toString(), new ResultCodeMsg());
 							// Any code other than 200 shows the server message and leaves the
 							// preference unchanged.
 							if (result.getCode() == 200) {
 								if(type == INT_LIVE){
 									PreferenceHelper.setBoolean(SettingActivity.this, PRE_LIVE, isShow);
 								}else if(type == INT_ALLOW){
 									PreferenceHelper.setBoolean(SettingActivity.this, PRE_ALLOW, isShow);
 								}else if(type == INT_ATT){
 									PreferenceHelper.setBoolean(SettingActivity.this, PRE_ATT, isShow);
 								}
 							} else {
 								Toast.makeText(SettingActivity.this, result.getMsg(), Toast.LENGTH_LONG)
 										.show();
 							}
 						}
 					}

 					@Override
 					public void onFailure(Throwable error, Object content) {
 					}
 				});

 	}

    
    /**
     * Sends only the common request parameters; on code 200 the parsed object replaces mNotifyInfo
     * entirely. Each 1 is stored as true and any other value as false, for example openLive 1,
     * openFollow 0 and enableDt 2 store true, false and false.
     */
    private void loadNotifyFromService() {
		RequestParams params = UKConstant.geturlParamsList(SettingActivity.this);
		DataLoaderHelper.postJsonInfo(SettingActivity.this,
				UKConstant.getSelectNotifyUrl(), params, new DataLoaderHelper.OnDataLoadListener() {

					@Override
					public void onSuccess(int statusCode, Object content) {

						if (null != content) {
							NotifyInfo info = NotifyInfo.parseToJson(content);
							if (info.result.getCode() == 200) {
								mNotifyInfo = info;
								if(info.openLive == 1){
									PreferenceHelper.setBoolean(SettingActivity.this, PRE_LIVE, true);
								}else{
									PreferenceHelper.setBoolean(SettingActivity.this, PRE_LIVE, false);
								}
								
								if(info.openFollow == 1){
									PreferenceHelper.setBoolean(SettingActivity.this, PRE_ALLOW, true);
								}else{
									PreferenceHelper.setBoolean(SettingActivity.this, PRE_ALLOW, false);
								}
								
								if(info.enableDt == 1){
									PreferenceHelper.setBoolean(SettingActivity.this, PRE_ATT, true);
								}else{
									PreferenceHelper.setBoolean(SettingActivity.this, PRE_ATT, false);
								}
								
								updateView();
							} else {
								Toast.makeText(SettingActivity.this, info.result.getMsg(), Toast.LENGTH_LONG)
										.show();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, Object content) {
					}
				});

	}
    
}
