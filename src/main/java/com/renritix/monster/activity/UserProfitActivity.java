/*
 * Fetches the user's earnings from the server once on creation and shows three amounts: today,
 * current and total. A successful response with code 200 is stored in mUserProfitInfo and written
 * to the TextViews by updateView; other codes show the server's message. The button opens the
 * mobile-binding screen when the global user has no mobile number, and otherwise opens a web page
 * at the withdraw URL.
 */
package com.renritix.monster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.UserProfitInfo;
import com.renritix.monster.data.loader.DataLoaderHelper;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.view.TitleBar;

/**
 * 用户收益
 *
 */
public class UserProfitActivity extends MyBaseActivity implements View.OnClickListener{
	/**
	 * Last successfully loaded earnings; null until a 200 response arrives.
	 */
	private UserProfitInfo mUserProfitInfo;
	private TextView mTvCash1, mTvCash2, mTvCash3;
	private Button mTiXian;
	private TextView mTvPrompt;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profit);

		mTvPrompt = (TextView) findViewById(R.id.profit_prompt);
		mTvPrompt.setText(Html.fromHtml(getString(R.string.profit_about_prompt)));
		mTvCash1 = (TextView) findViewById(R.id.profit_cash1_tv);
		mTvCash2 = (TextView) findViewById(R.id.profit_cash2_tv);
		mTvCash3 = (TextView) findViewById(R.id.profit_cash3_tv);

		mTiXian = (Button) findViewById(R.id.tiXian);
		mTiXian.setOnClickListener(this);
		initTitleBar();

		loadCashFromService();
	}

	private void initTitleBar() {
		TitleBar bar = new TitleBar(this);
		bar.mTitle.setText("我的收益");
		bar.mLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Besides finishing, the back button also removes this activity from
				// GlobalVariable's stack.
				GlobalVariable.getInstance().pop(UserProfitActivity.this);
			}
		});
	}

	private void updateView() {
		// Guards against being called before any data has loaded.
		if(mUserProfitInfo != null) {
			// Concatenating with "" turns each numeric amount into display text.
			mTvCash1.setText(mUserProfitInfo.today + "");
			mTvCash2.setText(mUserProfitInfo.current+"");
			mTvCash3.setText(mUserProfitInfo.total + "");
		}
	}


	public void loadCashFromService() {
		RequestParams params = UKConstant.geturlParamsList(this);
		DataLoaderHelper.postJsonInfo(this,UKConstant.getUserProfitUrl(), params, new DataLoaderHelper.OnDataLoadListener() {

			@Override
			public void onSuccess(int statusCode, Object data) {
				if (data != null) {
					UserProfitInfo info = UserProfitInfo.parseToJson(data);
					// A null result from parseToJson is reported with the same message as a failed
					// load.
					if(info == null ){
						Toast.makeText(UserProfitActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
					}else {
						if (info.resultCodeMsg.getCode() == 200) {
							mUserProfitInfo = info;
							updateView();
						} else {
							Toast.makeText(UserProfitActivity.this,info.resultCodeMsg.getMsg(),Toast.LENGTH_SHORT).show();
						}
					}
				}

			}

			@Override
			public void onFailure(Throwable error, Object data) {

			}
		});
	}

	@Override
	public void onClick(View arg0) {
		// WithdrawActivity stores the mobile in this same global UserInfo after a successful
		// binding, so the next click takes the web page branch.
		String mobile = GlobalVariable.getInstance().getUserInfo().getMobile();
		if (null == mobile) {
			Intent intent = new Intent(this,WithdrawActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, UKWebViewActivity.class);
			intent.putExtra("url", UKConstant.getWithdrawCoinUrl());
			startActivity(intent);
		}
		
	}

}
