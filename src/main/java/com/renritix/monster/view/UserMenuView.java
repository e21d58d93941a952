/*
 * Profile card showing a user's avatar, nickname with description, and follow, fans and live
 * counts, plus a follow/unfollow button. setUserInfo fills the views and, if the object is not yet
 * marked loaded, asks the server for full details. A matching response merges into the same
 * object, marks it loaded and calls setUserInfo again, so the second pass sends no further
 * request. The button posts a follow or unfollow request based on the current flag and, on
 * success, flips both the flag and the label. Only the two-argument constructor inflates the
 * layout.
 */
package com.renritix.monster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.renritix.monster.R;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.data.loader.DataLoaderHelper;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.util.ImageLoadUtils;
import com.renritix.monster.util.ViewUtil;

public class UserMenuView extends RelativeLayout {
    public ImageView avatarView;
    public TextView txtDescript;
    public TextView textAtt;
    public TextView textLive;
    public TextView textFans;
    private Context context;
    /**
     * Starts false and mirrors whether the last setVisibility call passed VISIBLE; visibility set
     * from XML is not tracked.
     */
    public boolean isShow;

    @Override
    public void setVisibility(int visibility)
    {
        isShow = visibility == View.VISIBLE;
        super.setVisibility(visibility);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    UserInfo userInfo;

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (userInfo != null) {
            // Hides the button when the shown account is the logged-in one; this reads the global
            // user info, so it must be set before the call.
            if (GlobalVariable.getInstance().getUserInfo().getAccountID() == userInfo.getAccountID()) {
                btnEdit.setVisibility(View.INVISIBLE);
            } else {
                btnEdit.setVisibility(View.VISIBLE);
            }
            if (!userInfo.isLoad) {
                getUserInfoRequest(userInfo.getAccountID());
            }
            Log.v("123","userinfo isload ->" + userInfo.isLoad);
            txtDescript.setText(userInfo.getNickName() + " : " + userInfo.getDescription());
            textAtt.setText("" + userInfo.getFollowCount());
            textFans.setText("" + userInfo.getFansCount());
            textLive.setText("" + userInfo.getLiveCount());
            // An isFollow of 0 shows the follow label; any other value shows unfollow.
            btnEdit.setText(userInfo.getIsFollow() == 0 ? "关注" : "取消关注");
            ImageLoadUtils.downImage(userInfo.getAvatar(), avatarView);
        }
    }

    public Button btnEdit;

    public UserMenuView(Context context) {
        // This constructor neither inflates the layout nor stores the context, so the view fields
        // and context stay null.
        super(context);
    }

    public UserMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup gv = (ViewGroup) inflater.inflate(R.layout.user_menuview, this, true);
        avatarView = (ImageView) gv.findViewById(R.id.imageAvatar);
        txtDescript = (TextView) gv.findViewById(R.id.textDesrcipt);
        textAtt = (TextView) gv.findViewById(R.id.textAtt);
        textLive = (TextView) gv.findViewById(R.id.textLive);
        textFans = (TextView) gv.findViewById(R.id.textFans);
        btnEdit = (Button) gv.findViewById(R.id.btnEdit);
        ViewUtil.setCorner(btnEdit, 0, 100, null, "#ffe2e3e4");
        btnEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                followUserInfoRequest(userInfo);
            }
        });
        // Initialises the image loader before any setUserInfo call can download the avatar.
        ImageLoadUtils.initImageLoader(context);
    }

    private void getUserInfoRequest(int accountId) {
        RequestParams params = UKConstant.geturlParamsList(context);
        params.put("targetAccountID", "" + accountId);
        DataLoaderHelper.postJsonInfo(context, UKConstant.getUserInfoUrl(), params, new DataLoaderHelper.OnDataLoadListener() {
            @Override
            public void onSuccess(int statusCode, Object data) {
                if (data != null) {
                    UserInfo info = UserInfo.parseToJson(data);
                    // Applied only for a 200 code and only if the view still shows the same
                    // account, so a late reply for a previous user is dropped.
                    if (info != null && info.getRcm().getCode() == 200 && userInfo != null
                            && userInfo.getAccountID() == info.getAccountID()) {
                        userInfo.isLoad = true;
                        userInfo.setMap(info.toMap());
                        setUserInfo(userInfo);
                    }
                }
            }

            // Failures leave the views as they were.
            @Override
            public void onFailure(Throwable error, Object data) {
            }
        });
    }

    private void followUserInfoRequest(final UserInfo user) {
        RequestParams params = UKConstant.geturlParamsList(context);
        params.put("targetAccountID", "" + user.getAccountID());
        // The flag is captured before the request, so the success handler flips from the state
        // that chose the URL. For example, isFollow 1 posts to the unfollow URL and, on code 200,
        // sets the flag to 0 and the label back to follow.
        final int isFollow = user.getIsFollow();
        final String url = user.getIsFollow() == 0 ? UKConstant.getFollowUrl() : UKConstant.getUNFollowUrl();
        DataLoaderHelper.postJsonInfo(context, url, params, new DataLoaderHelper.OnDataLoadListener() {
            @Override
            public void onSuccess(int statusCode, Object data) {
                if (data != null) {
                    ResultCodeMsg resultMsg = DataLoaderHelper.getObject(data.toString(), new ResultCodeMsg());
                    if (resultMsg != null) {
                        if (resultMsg.getCode() == 200) {
                            if (isFollow == 1) {
                                btnEdit.setText("关注");
                                user.setIsFollow(0);
                            } else {
                                btnEdit.setText("取消关注");
                                user.setIsFollow(1);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, Object data) {
            }
        });
    }
}
