/*
 * Shows another user's profile, given as the Parcelable "userinfo" extra: avatar, follow, fan and
 * live counts, description, and a follow button whose text follows the isFollow flag. onCreate
 * fills the views from the extra, and every onResume refetches the profile from the server and
 * redraws it on a 200 code. The follow button posts to the follow or unfollow URL, flips the local
 * flag on success and broadcasts a refresh to other screens. The count rows open FansActivity or
 * UserLiveActivity for the same user, while the coin rows and user_content_ly start hidden.
 */
package com.renritix.monster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.UserCoinInfo;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.data.loader.DataLoaderHelper;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.util.ImageLoadUtils;
import com.renritix.monster.util.ViewUtil;
import com.renritix.monster.view.TitleBar;

import org.json.JSONObject;

public class UserInfoActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = FragmentMyself.class.getSimpleName();
    private Activity ctx = null;
    private ImageView mImaAvatar;
    private TextView mTvAtt;
    private TextView mTvFans;
    private TextView mTvLive;
    private TextView mTvDescript;
    private LinearLayout mLyAtt;
    private LinearLayout mLyFans;
    private LinearLayout mLyRoom;

    private Button mBtnFollow;

    private TextView mTvMili;
    private TextView mTvCoin;
    private RelativeLayout mLyMili;
    private RelativeLayout mLyCoin;

    /**
     * Set from the intent extra and replaced by each successful server fetch. The extra must be
     * supplied, since the title bar, every request and the click handlers read this field
     * directly.
     */
    private UserInfo mUserInfo;
    private UserCoinInfo mUserCoinInfo;
    TitleBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.user_detail);
        mImaAvatar = (ImageView) findViewById(R.id.imageAvatar);
        mTvAtt = (TextView) findViewById(R.id.textAtt);
        mTvFans = (TextView) findViewById(R.id.textFans);
        mTvLive = (TextView) findViewById(R.id.textLive);
        mTvDescript = (TextView) findViewById(R.id.textDesrcipt);
        mBtnFollow = (Button) findViewById(R.id.btnEdit);
        mLyAtt = (LinearLayout) findViewById(R.id.l1);
        mLyFans = (LinearLayout) findViewById(R.id.l2);
        mLyRoom = (LinearLayout) findViewById(R.id.l3);

        mLyMili = (RelativeLayout) findViewById(R.id.user_mili_ly);
        mLyCoin = (RelativeLayout) findViewById(R.id.user_coin_ly);
        mTvMili = (TextView) findViewById(R.id.user_mili_tv);
        mTvCoin = (TextView) findViewById(R.id.user_coin_tv);
        findViewById(R.id.user_content_ly).setVisibility(View.GONE);

        ImageLoadUtils.initImageLoader(this);
        mUserInfo = getIntent().getParcelableExtra("userinfo");

        mLyCoin.setVisibility(View.GONE);
        mLyMili.setVisibility(View.GONE);

        ViewUtil.setCorner(mBtnFollow, 0, 100, null, "#40000000");

        // initTitleBar has to run before updateUserInfo, which writes the title through bar.
        initTitleBar();
        initData();
        updateUserInfo();
    }


    private void initTitleBar() {
        bar = new TitleBar(this, R.id.titlebar);
        bar.mTitle.setText(mUserInfo.getNickName());
        bar.mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                GlobalVariable.getInstance().pop(UserInfoActivity.this);
            }
        });
    }

    private void updateUserInfo() {
        // Numbers are turned into text by appending "". The button reads "取消关注" (unfollow) when
        // isFollow is 1 and "关注" (follow) for any other value.
        if (mUserInfo != null) {
            ImageLoadUtils.downImage(mUserInfo.getAvatar(), mImaAvatar);
            mTvAtt.setText(mUserInfo.getFollowCount() + "");
            mTvFans.setText(mUserInfo.getFansCount() + "");
            mTvLive.setText(mUserInfo.getLiveCount() + "");
            mTvDescript.setText(mUserInfo.getDescription() + "");
            bar.mTitle.setText(mUserInfo.getNickName());
            if (mUserInfo.getIsFollow() == 1)
                mBtnFollow.setText("取消关注");
            else
                mBtnFollow.setText("关注");
        }
    }

    private void initData() {
        mLyFans.setOnClickListener(this);
        mLyAtt.setOnClickListener(this);
        mBtnFollow.setOnClickListener(this);
        mLyCoin.setOnClickListener(this);
        mLyMili.setOnClickListener(this);

        mLyRoom.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume keeps the counts and the follow flag current after returning
        // from the fans, follow or live lists.
        loadUserInfoFromService();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.l1:
                Intent intent = new Intent(ctx, FansActivity.class);
                Bundle b = new Bundle();
                // The list type goes in the "type" extra: l1 (the follow row) uses 1 and l2 (the fans row) 0.
                b.putInt("type", FansActivity.FOLLOW_TYPE);
                b.putParcelable("userinfo", mUserInfo);
                intent.putExtras(b);
                ctx.startActivity(intent);
                ctx.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.l2:
                Intent intent1 = new Intent(ctx, FansActivity.class);
                Bundle b1 = new Bundle();
                b1.putInt("type", FansActivity.FANS_TYPE);
                b1.putParcelable("userinfo", mUserInfo);
                intent1.putExtras(b1);
                ctx.startActivity(intent1);
                ctx.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.l3:
                Intent intent2 = new Intent(this, UserLiveActivity.class);
                intent2.putExtra("userinfo", mUserInfo);
                startActivity(intent2);
                break;
            case R.id.btnEdit:
                setFollow(mUserInfo.getIsFollow());
                return;

            default:
                break;
        }
    }

    /**
     * Posts the target account ID. The reply replaces mUserInfo only when it parses and its result
     * code is 200; a failure or any other code keeps the current data on screen.
     */
    private void loadUserInfoFromService() {
        RequestParams params = UKConstant.geturlParamsList(ctx);
        params.put("targetAccountID", mUserInfo.getAccountID() + "");
        DataLoaderHelper.postJsonInfo(ctx, UKConstant.getUserInfoUrl(), params, new DataLoaderHelper.OnDataLoadListener() {

            @Override
            public void onSuccess(int statusCode, Object data) {
                if (data != null) {
                    UserInfo info = UserInfo.parseToJson(data);
                    if (info != null && info.getRcm().getCode() == 200) {
                        mUserInfo = info;
                        updateUserInfo();  //动态的刷新
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, Object data) {

            }
        });
    }

    /**
     * Loads the mili and coin balances for the shown account. On code 200 it stores them and
     * updates the two texts, and on any other code it shows the server's message as a toast.
     */
    public void loadUserCoinFromSerVice() {
        RequestParams params = UKConstant.geturlParamsList(ctx);
        params.put("accountID", mUserInfo.getAccountID() + "");
        DataLoaderHelper.postJsonInfo(ctx, UKConstant.getUserCoinUrl(), params, new DataLoaderHelper.OnDataLoadListener() {

            @Override
            public void onSuccess(int statusCode, Object data) {
                if (data != null) {
                    UserCoinInfo info = UserCoinInfo.parseToJson(data);
                    if (info.msgResult.getCode() == 200) {
                        mUserCoinInfo = info;
                        updateCoinView();//更新米粒和钻石数目
                    } else {
                        Toast.makeText(ctx, info.msgResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, Object data) {

            }
        });
    }

    /**
     * 更新米粒和钻石数目
     */
    private void updateCoinView() {
        if (mUserCoinInfo != null) {
            mTvMili.setText(mUserCoinInfo.mili + "");
            mTvCoin.setText(mUserCoinInfo.android_coin + "");
        }
    }


    /**
     * isFollow 1 calls the unfollow URL and anything else calls follow. The loading dialog is
     * closed on both success and failure.
     */
    private void setFollow(final int isFollow) {
        startLoadingDialog();
        RequestParams params = UKConstant.geturlParamsList(this);
        params.put("targetAccountID", mUserInfo.getAccountID() + "");
        String url;
        if (isFollow == 1) {
            url = UKConstant.getUNFollowUrl();
        } else {
            url = UKConstant.getFollowUrl();
        }

        DataLoaderHelper.postJsonInfo(this, url, params, new DataLoaderHelper.OnDataLoadListener() {
            @Override
            public void onSuccess(int statusCode, Object info) {
                stopLoadingDialog();
                try {
                    if (info != null) {
                        // The reply is parsed as JSON text. Invalid content throws, is caught
                        // below and leaves the flag and views unchanged, the dialog having already
                        // been closed.
                        JSONObject jdata = new JSONObject(info.toString());
                        ResultCodeMsg result = DataLoaderHelper.getObject(jdata.toString(), new ResultCodeMsg());
                        // Only code 200 changes state, and any other code leaves the flag and
                        // button as they were. The toggle reads the current flag, not the isFollow
                        // argument: from 0, a follow call sets 1, and updateUserInfo then labels
                        // the button "取消关注".
                        if (result.getCode() == 200) {  //成功
                            // On success the local flag is flipped instead of refetched. The
                            // "com.renritix.homelist" broadcast lets other screens refresh their
                            // lists.
                            if (mUserInfo.getIsFollow() == 1) {
                                mUserInfo.setIsFollow(0);
                            } else {
                                mUserInfo.setIsFollow(1);
                            }
                            Intent intent = new Intent(UKConstant.HOME_ACTION);
                            sendBroadcast(intent);
                            updateUserInfo();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, Object data) {
                stopLoadingDialog();
            }
        });
    }

}
