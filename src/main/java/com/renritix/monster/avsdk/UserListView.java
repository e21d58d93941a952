package com.renritix.monster.avsdk;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMValueCallBack;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.global.GlobalDevice;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.util.ImageLoadUtils;
import com.renritix.monster.util.ViewUtil;
import com.renritix.monster.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Horizontal strip of round avatars for group members. userViews maps the account id string to its
 * avatar view, and userInfos holds every loaded member, including those with no view.
 */
public class UserListView extends HorizontalScrollView {
    LinearLayout mContainer;
    Map<String, View> userViews;
    HotRoomHttp mHttp;
    ArrayList<UserInfo> userInfos;
    ICountListener countListener;
    ItemTouchListener itemTouchListener;
    final int notifyUsersLoaded = 0;
    final int notifyLoadUser = 1;
    MyHandler mHandler = new MyHandler();
    Context context;
    final String myTag = "123";
    /**
     * Avatar width and height, 30dp converted through GlobalDevice. reload() uses it to work out
     * how many avatars fit.
     */
    final int ITEM_WIDTH=GlobalDevice.getInstance().getDp(30 ) ;
    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return false;
    }

    public UserListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ImageLoadUtils.initImageLoader(context);

        this.context = context;
        userViews = new HashMap<String, View>();
        mHttp = new HotRoomHttp(context);
        userInfos = new ArrayList<UserInfo>();

    }

    public void initMember(String group) {
        if (group != null) {
            Log.v(myTag, "initMember");
            TIMGroupManager.getInstance().getGroupMembers(group, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
                @Override
                public void onError(int i, String s) {
                    Toast.makeText(context, "获取成员列表失败" + s, 2000).show();
                }

                @Override
                public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                    appendUsers(timGroupMemberInfos);
                }
            });
        }
    }

    /**
     * Joins member ids into one comma list for a single HTTP lookup. A null id still adds its
     * comma, so ids a, null, b give "a,,b". An empty list still starts the task, with "".
     */
    public void appendUsers(List<TIMGroupMemberInfo> timGroupMemberInfos) {

        ArrayList<String> idLists = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        for (TIMGroupMemberInfo info : timGroupMemberInfos) {
            String id = info.getUser();
            if (id != null) {
                builder.append(id);
            }
            builder.append(",");
        }

        // Drops the trailing comma: "a,b," becomes "a,b".
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        Log.v(myTag, "appendUsers" + builder);
        GetUserListTask task = new GetUserListTask();
        // Uses the thread pool executor, so this lookup runs alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, builder.toString());
    }

    /**
     * A user can come in before the first reload(), so the container is taken here too. A repeated
     * account id is ignored, so the count listener fires only for new users.
     */
    public void addUser(UserInfo info) {
        String key = "" + info.getAccountID();
        if (mContainer == null) {
            mContainer = (LinearLayout) this.getChildAt(0);
        }
        if (!userViews.containsKey(key)) {
            View v = addView(0, mContainer, info);
            userViews.put(key, v);
            userInfos.add(info);
            v.setTag(info);

            if (countListener != null) {
                countListener.onCountUpdate(userInfos.size());
            }

        }

    }

    /**
     * id must use the same string form as the keys, the account id as decimal text. The userInfos
     * removal matches on the UserInfo stored as the view's tag, or on the account id for a loaded
     * user past the visible count, who has no view.
     */
    public void removeUser(String id) {
        if (userViews.containsKey(id)) {
            View v = userViews.remove(id);
            mContainer.removeView(v);

            userInfos.remove(v.getTag());

            if (countListener != null) {
                countListener.onCountUpdate(userInfos.size());
            }
        } else {
            for (UserInfo info : userInfos) {
                if (id.equals("" + info.getAccountID())) {
                    userInfos.remove(info);
                    if (countListener != null) {
                        countListener.onCountUpdate(userInfos.size());
                    }
                    break;
                }
            }
        }
    }

    void reload() {

        // The first child of this scroll view must be a LinearLayout. It becomes the avatar
        // container.
        mContainer = (LinearLayout) this.getChildAt(0);
        mContainer.removeAllViews();

        // Integer division, e.g. a 1080px screen with 90px items gives 12 avatars. Users past that
        // count get no view.
        int count = GlobalDevice.getInstance().getScreenWidth() / ITEM_WIDTH;

        for (int i = 0; i < count && i < userInfos.size(); i++) {
            UserInfo info = userInfos.get(i);
            userViews.put("" + info.getAccountID(), addView(i, mContainer, info));
        }

    }

    /**
     * Appends an avatar sized ITEM_WIDTH square with a 3dp margin on the left and right. The click
     * listener reads the tag when clicked, so it reports whatever UserInfo the view holds at that
     * moment.
     */
    public ImageView addView(int pos, ViewGroup parent, UserInfo info) {
        ImageView imageView = new RoundImageView(context);
        mContainer.addView(imageView);
        int dp3= GlobalDevice.getInstance().getDp(3);
        ViewUtil.setViewSize(imageView, ITEM_WIDTH, ITEM_WIDTH);
        ViewUtil.setViewMargin(imageView, dp3, 0, dp3, 0);
        imageView.setTag(info);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemTouchListener!=null){
                    itemTouchListener.onItemTouch((UserInfo) view.getTag());
                }
            }
        });
        ImageLoadUtils.downImage(info.getAvatar(), imageView);

        return imageView;
    }

    /**
     * Returns null for users without a view, including loaded users beyond the visible count.
     */
    public UserInfo getUserInfo(int accountId) {
        View view = userViews.get(accountId+"");
        return view == null ? null : (UserInfo) view.getTag();
    }

    protected class GetUserListTask extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            String uids = (String) params[0];

            final ArrayList<UserInfo> users = new ArrayList<UserInfo>();
            mHttp.getUserByIDs(users, uids);
            // Runs on a worker thread, so the fetched users are appended to the shared list that
            // reload() reads on the view's looper, where addUser and removeUser change it too.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    userInfos.addAll(users);
                }
            });

            Log.v(myTag, "doInBackground ids" + uids + "size" + userInfos.size());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.v(myTag, " onPostExecute ");
            super.onPostExecute(result);

            // reload() goes through the handler, which runs it on the looper the view was built
            // on. The count reported next includes users that get no avatar.
            mHandler.sendEmptyMessage(notifyUsersLoaded);
            if (countListener != null) {
                countListener.onCountUpdate(userInfos.size());
            }
        }
    }

    public void setCountListener(ICountListener countListener) {
        this.countListener = countListener;
    }

    public void setItemTouchListener(ItemTouchListener itemTouchListener){
        this.itemTouchListener=itemTouchListener;
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case notifyUsersLoaded: {
                    Log.v(myTag, "load user end");
                    reload();
                    break;
                }
            }
        }
    }

    public static interface ICountListener {
        void onCountUpdate(int count);
    }

    public static  interface ItemTouchListener{
        void onItemTouch(UserInfo info);
    }


}
