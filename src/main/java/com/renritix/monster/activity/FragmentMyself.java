/*
 * Shows the signed-in user's own profile page, with avatar, follow, fan and live counts,
 * description, nickname in the title bar and two balance rows, each tappable row opening another
 * activity. onCreateView binds the views, and onActivityCreated fills them from the UserInfo
 * cached in GlobalVariable. Each onResume then posts two requests, one for the user's info and one
 * for the balances, whose success callbacks replace mUserInfo or mUserCoinInfo and redraw. A fresh
 * UserInfo is also written back to GlobalVariable, and every launch from this screen is handed to
 * GlobalVariable.push.
 */
package com.renritix.monster.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.renritix.monster.R;
import com.renritix.monster.bean.UserCoinInfo;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.data.loader.DataLoaderHelper;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.util.ImageLoadUtils;
import com.renritix.monster.util.LogUtil;
import com.renritix.monster.util.ViewUtil;
import com.renritix.monster.view.TitleBar;

public class FragmentMyself extends Fragment implements View.OnClickListener {

	private static final String TAG = FragmentMyself.class.getSimpleName();

	private ImageView mImaAvatar;

	private TextView mTvAtt;
	private TextView mTvFans;
	private TextView mTvLive;
	private TextView mTvDescript;
	private TextView mTvMili;
	private TextView mTvCoin;

	private Button mBtnMyself;

	private LinearLayout mLyAtt;
	private LinearLayout mLyFans;
	private LinearLayout mLyRoom;
	private RelativeLayout mLyMili;
	private RelativeLayout mLyCoin;

	private UserInfo mUserInfo;
	private UserCoinInfo mUserCoinInfo;

	private View mView;

	private Activity ctx = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.user_detail, container, false);
		mImaAvatar = (ImageView) mView.findViewById(R.id.imageAvatar);
		mTvAtt = (TextView) mView.findViewById(R.id.textAtt);
		mTvFans = (TextView) mView.findViewById(R.id.textFans);
		mTvLive = (TextView) mView.findViewById(R.id.textLive);
		mTvDescript = (TextView) mView.findViewById(R.id.textDesrcipt);
		mBtnMyself = (Button) mView.findViewById(R.id.btnEdit);

		mLyAtt = (LinearLayout) mView.findViewById(R.id.l1);
		mLyFans = (LinearLayout) mView.findViewById(R.id.l2);
		mLyRoom = (LinearLayout) mView.findViewById(R.id.l3);

		mLyMili = (RelativeLayout) mView.findViewById(R.id.user_mili_ly);
		mLyCoin = (RelativeLayout) mView.findViewById(R.id.user_coin_ly);

		mTvMili = (TextView) mView.findViewById(R.id.user_mili_tv);
		mTvCoin = (TextView) mView.findViewById(R.id.user_coin_tv);

		ViewUtil.setCorner(mBtnMyself, 0, 100, null, "#40000000");

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept so the click handlers can start activities from the hosting activity.
		ctx = getActivity();
		ImageLoadUtils.initImageLoader(getActivity());
		// May be null; updateUserInfo then leaves the views empty.
		mUserInfo = GlobalVariable.getInstance().getUserInfo();

		// Must run before updateUserInfo, which writes the nickname into bar.mTitle and would
		// dereference a null bar otherwise.
		initTitleBar();

		initData();
		updateUserInfo();

	}

	private void initTitleBar() {
		bar = new TitleBar(getActivity(), mView, R.id.titlebar);
		bar.mLeft.setVisibility(View.GONE);

		// The right button is labelled "设置" and opens SettingActivity; the left button is hidden.
		bar.mRight.setText("设置");
		bar.mRight.setVisibility(View.VISIBLE);
		bar.mRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, SettingActivity.class);
				ctx.startActivity(intent);
				GlobalVariable.getInstance().push(getActivity(), intent);
			}
		});
	}

	TitleBar bar;

	/**
	 * Called once with the cached info and again after each successful reload. The `"" +` turns
	 * each int into a String so setText(CharSequence) is used and not setText(int), which would
	 * treat the count as a resource id.
	 */
	private void updateUserInfo() {
		if (mUserInfo != null) {
			ImageLoadUtils.downImage(mUserInfo.getAvatar(), mImaAvatar);
			mTvAtt.setText("" + mUserInfo.getFollowCount());
			mTvFans.setText("" + mUserInfo.getFansCount());
			mTvLive.setText("" + mUserInfo.getLiveCount());
			mTvDescript.setText("" + mUserInfo.getDescription());
			bar.mTitle.setText(mUserInfo.getNickName());
		}
	}

	/**
	 * This fragment is the listener for all six rows and the edit button, and onClick tells them
	 * apart by view id.
	 */
	private void initData() {
		mLyFans.setOnClickListener(this);
		mLyAtt.setOnClickListener(this);
		mBtnMyself.setOnClickListener(this);

		mLyCoin.setOnClickListener(this);
		mLyMili.setOnClickListener(this);

		mLyRoom.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both requests run on every resume, not only at creation, so the page is fetched again
		// each time it comes back to the foreground.
		loadUserInfoFromService();

		loadUserCoinFromSerVice();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The list type goes in the "type" extra: the follow row (l1) uses 1 and the fans row (l2) 0.
		case R.id.l1:
			Intent intent = new Intent(ctx, FansActivity.class);

			Bundle b = new Bundle();
			b.putInt("type", FansActivity.FOLLOW_TYPE);

			// UserInfo goes in as a Parcelable, so the next screen gets the current mUserInfo.
			b.putParcelable("userinfo", mUserInfo);
			intent.putExtras(b);
			ctx.startActivity(intent);
			GlobalVariable.getInstance().push(getActivity(), intent);
			break;
		case R.id.l2:
			intent = new Intent(ctx, FansActivity.class);
			b = new Bundle();
			b.putInt("type", FansActivity.FANS_TYPE);
			b.putParcelable("userinfo", mUserInfo);
			intent.putExtras(b);
			ctx.startActivity(intent);
			GlobalVariable.getInstance().push(getActivity(), intent);
			break;

		case R.id.l3:
			intent = new Intent(getActivity(), UserLiveActivity.class);
			intent.putExtra("userinfo", mUserInfo);
			startActivity(intent);
			GlobalVariable.getInstance().push(getActivity(), intent);
			break;

		case R.id.btnEdit:
			intent = new Intent(ctx, EditMyselfActivity.class);

			intent.putExtra("userinfo", mUserInfo);
			ctx.startActivity(intent);
			GlobalVariable.getInstance().push(getActivity(), intent);

			break;

		case R.id.user_mili_ly:
			intent = new Intent(getActivity(), EPayActivity.class);
			if (mUserCoinInfo != null) {
				// The coin extra is only added once the balances have loaded; before that
				// EPayActivity starts without it.
				intent.putExtra("coin", mUserCoinInfo.android_coin);
			}
			startActivity(intent);
			GlobalVariable.getInstance().push(getActivity(), intent);
			break;

		case R.id.user_coin_ly:
			intent = new Intent(getActivity(), UserProfitActivity.class);
			startActivity(intent);
			GlobalVariable.getInstance().push(getActivity(), intent);
			break;

		default:
			break;
		}
	}

	private void loadUserInfoFromService() {
		// The common request parameters from UKConstant, plus the signed-in user's own account ID
		// as the target, so the reply describes this user.
		RequestParams params = UKConstant.geturlParamsList(getActivity());
		params.put("targetAccountID", "" + mUserInfo.getAccountID());
		DataLoaderHelper.postJsonInfo(getActivity(),
				UKConstant.getUserInfoUrl(), params,
				new DataLoaderHelper.OnDataLoadListener() {
					@Override
					public void onSuccess(int statusCode, Object data) {
						if (data != null) {
							UserInfo info = UserInfo.parseToJson(data);
							if (info != null) {
								// Only a result code of 200 replaces the shown info; any other
								// code leaves the current values untouched.
								if (info.getRcm().getCode() == 200) {
									mUserInfo = info;
									// Written back so later reads of GlobalVariable.getUserInfo,
									// including onActivityCreated here, start from this copy.
									GlobalVariable.getInstance().setUserInfo(
											info);
									updateUserInfo();
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error, Object data) {
					}
				});
	}

	public void loadUserCoinFromSerVice() {
		// Sent with the common parameters only; the server picks the user from them.
		RequestParams params = UKConstant.geturlParamsList(getActivity());
		DataLoaderHelper.postJsonInfo(getActivity(),
				UKConstant.getUserCoinUrl(),
				params, new DataLoaderHelper.OnDataLoadListener() {

					@Override
					public void onSuccess(int statusCode, Object data) {
						if (data != null) {
							LogUtil.i("", "xxx-" + data);
							UserCoinInfo info = UserCoinInfo.parseToJson(data);
							// A non-200 result keeps the old balances and shows the server's
							// message as a toast while the screen is still there.
							if (info.msgResult.getCode() == 200) {
								// Stored before redrawing, since updateCoinView reads only this
								// field and the user_mili click passes its android_coin on.
								mUserCoinInfo = info;

								updateCoinView();
							} else if (getActivity() != null) { // null once the user has left the screen
								Toast.makeText(getActivity(),
										info.msgResult.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, Object data) {
					}
				});
	}

	/**
	 * android_coin, the value also passed to EPayActivity, fills the user_mili row and mili fills
	 * the user_coin row; nothing changes while no balances have loaded.
	 */
	private void updateCoinView() {
		if (mUserCoinInfo != null) {
			mTvMili.setText("" + mUserCoinInfo.android_coin);
			mTvCoin.setText("" + mUserCoinInfo.mili);
		}
	}

}
