/*
 * Wraps the user-related server calls. Each request method starts from the shared parameter list
 * of getModelParams, adds its own name-value pairs, and sends them through getInputStream to an
 * endpoint formed by appending a number to HOST. It turns the response stream into a string with
 * ConvertStream2Json and hands that string to one of the parse methods. The parse methods read a
 * JSON envelope: Gson maps its top level to ResultCodeMsg, and its "data" field holds a user, a
 * user array, or an object with a "next" value and a nested array. WeChat login takes two calls in
 * order, getWeChatOpenid and then loginWithWeChat with its result.
 */
package com.renritix.monster.http;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.bean.WeChatRsp;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHttp extends SuperHttp {
    /**
     * Endpoint URLs differ only in the number appended to HOST. modifUserAvatar and modifUserInfo
     * share the first one, and login, loginByWeibo and loginWithWeChat all share login_URL.
     */
    private static String modifUserInfo_URL = HOST + "15";
    private static String getCode_URL = HOST + "18";
    private static String regist_URL = HOST + "19";
    private static String login_URL = HOST + "1";
    private static String getUser_URL = HOST + "9";
    private static String getRandomUser_URL = HOST + "14";
    private static String getUserFans_URL = HOST + "12";
    private static String getUserFollows_URL = HOST + "13";
    private static String searchUser_URL = HOST + "31";

    public UserHttp(Context context) {
        super(context);
    }

    /**
     * 修改头像
     *
     * @param user
     * @return
     */
    public ResultCodeMsg modifUserAvatar(UserInfo user) {
        // Sends to the same endpoint as modifUserInfo, but names the account explicitly through
        // targetAccountID and sends only the avatar ID.
        List<NameValuePair> params = getModelParams();
        params.add(new BasicNameValuePair("targetAccountID", user.getAccountID() + ""));
        params.add(new BasicNameValuePair("avatarID", user.getAvatarID() + ""));

        // Every exception from the request, the stream conversion or the parse lands in one of
        // these catch blocks and is only printed. Callers get null instead of an exception and
        // must check for it.
        try {
            InputStream is = getInputStream(modifUserInfo_URL, params);
            String jString = ConvertStream2Json(is);
            if (isDebug)
                Log.i("modifUserAvatar------=", jString + "");
            return parseCodeFromJson(jString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 修改个人资料
     *
     * @return
     */
    public ResultCodeMsg modifUserInfo(UserInfo user) {
        List<NameValuePair> params = getModelParams();
        // An avatar ID of 0 is left out of the request. Any other value is sent, so this one
        // method covers edits with and without an avatar change.
        if (user.getAvatarID() != 0) {
            params.add(new BasicNameValuePair("avatarID", user.getAvatarID() + ""));
        }
        params.add(new BasicNameValuePair("nickName", user.getNickName()));
        params.add(new BasicNameValuePair("gender", user.getGender() + ""));
        params.add(new BasicNameValuePair("description", user.getDescription()));
        params.add(new BasicNameValuePair("birthday", user.getBirthday()));

        try {
            InputStream is = getInputStream(modifUserInfo_URL, params);
            String jString = ConvertStream2Json(is);
            if (isDebug)
                Log.i("modifUserInfo_URL------=", jString + "");
            return parseCodeFromJson(jString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 注册获取验证码
     *
     * @return
     */
    public ResultCodeMsg getCode(String mobile) {
        List<NameValuePair> params = getModelParams();
        params.add(new BasicNameValuePair("mobile", mobile));

        try {
            InputStream is = getInputStream(getCode_URL, params);
            String jString = ConvertStream2Json(is);
            if (isDebug)
                Log.i("getCode------=", jString + "");
            return parseCodeFromJson(jString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 注册
     *
     * @param user
     * @return
     */
    public ResultCodeMsg regist(UserInfo user) {
        List<NameValuePair> params = getModelParams();
        params.add(new BasicNameValuePair("mobile", user.getMobile()));
        params.add(new BasicNameValuePair("verifyCode", user.getCode()));
        // The password is sent only after passing through getMd5Hash, and login does the same.
        // Registration and login therefore send the password in the same transformed form.
        params.add(new BasicNameValuePair("pwd", getMd5Hash(user.getPwd())));
        params.add(new BasicNameValuePair("avatarID", user.getAvatarID() + ""));
        // A null nickname is replaced with an empty string on the caller's own UserInfo, so
        // registering changes that object as a side effect.
        if (user.getNickName() == null)
            user.setNickName("");
        params.add(new BasicNameValuePair("nickName", user.getNickName()));
        params.add(new BasicNameValuePair("gender", user.getGender() + ""));
        params.add(new BasicNameValuePair("description", user.getDescription()));
        try {
            InputStream is = getInputStream(regist_URL, params);
            String jString = ConvertStream2Json(is);
            if (isDebug)
                Log.i("regist------=", jString + "");
            return parseCodeFromJson(jString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 微博登陆
     *
     * @param user
     * @return
     */
    public UserInfo loginByWeibo(UserInfo user) {
        List<NameValuePair> params = getModelParams();
        // Sends openID and accessToken where login sends mobile and pwd. Both requests go to
        // login_URL, with loginType taken from the caller's UserInfo.
        params.add(new BasicNameValuePair("loginType", user.getLoginTyp() + ""));
        params.add(new BasicNameValuePair("openID", user.getOpenID()));
        params.add(new BasicNameValuePair("accessToken", user.getAccessToken()));

        try {
            InputStream is = getInputStream(login_URL, params);
            String jString = ConvertStream2Json(is);
            if (isDebug)
                Log.i("loginByWeibo------=", jString + "");
            // parseUserFromJson returns null when the response has no "data" object, so a rejected
            // login arrives here as null and carries no status.
            return parseUserFromJson(jString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用户登陆
     *
     * @return
     */
    public UserInfo login(UserInfo user) {
        List<NameValuePair> params = getModelParams();
        params.add(new BasicNameValuePair("loginType", user.getLoginTyp() + ""));
        params.add(new BasicNameValuePair("mobile", user.getMobile()));
        params.add(new BasicNameValuePair("pwd", getMd5Hash(user.getPwd())));
        try {
            InputStream is = getInputStream(login_URL, params);
            String jString = ConvertStream2Json(is);
            if (isDebug)
                Log.i("login------=", jString + "");
            return parseUserFromJson(jString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取个人信息
     *
     * @return
     */
    public UserInfo getUserById(String accountID) {
        List<NameValuePair> params = getModelParams();
        // The account ID is sent exactly as given, with no check for null or format.
        params.add(new BasicNameValuePair("targetAccountID", accountID));
        try {
            InputStream is = getInputStream(getUser_URL, params);
            String jString = ConvertStream2Json(is);
            if (isDebug)
                Log.i("getUser_URL------=", jString + "");
            return parseUserFromJson(jString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取随机用户
     *
     * @return
     */
    public ArrayList<UserInfo> getRandomUser(int count) {
        // The list is created before the request, so the method returns a non-null list even on
        // failure. It is empty, or partly filled if an exception other than JSONException stopped
        // parsing midway.
        ArrayList<UserInfo> listUser = new ArrayList<UserInfo>();
        List<NameValuePair> params = getModelParams();
        params.add(new BasicNameValuePair("count", count + ""));

        try {
            InputStream is = getInputStream(getRandomUser_URL, params);
            String jString = ConvertStream2Json(is);
            if (isDebug)
                Log.i("getRaddomUser------=", jString + "");
            listUser = parseRandomUserFromJson(listUser, jString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listUser;
    }

    /**
     * 获取粉丝或关注列表（followOrFans 为 0 时取粉丝）
     *
     * @return
     */
    public ResultCodeMsg getUserFollowsOrFans(ArrayList<UserInfo> mList, int targetAccountID, int count, int prevAccountID, int followOrFans) {
        List<NameValuePair> params = getModelParams();
        params.add(new BasicNameValuePair("targetAccountID", targetAccountID + ""));
        // A prevAccountID of 0 omits the parameter. Any other value is sent as prevAccountID
        // alongside targetAccountID and count.
        if (prevAccountID != 0)
            params.add(new BasicNameValuePair("prevAccountID", prevAccountID + ""));
        params.add(new BasicNameValuePair("count", count + ""));
        try {
            InputStream is;
            // A followOrFans of 0 selects the fans endpoint. Every other value, not only 1,
            // selects the follows endpoint.
            if (followOrFans == 0)
                is = getInputStream(getUserFans_URL, params);
            else
                is = getInputStream(getUserFollows_URL, params);
            String jString = ConvertStream2Json(is);
            if (isDebug)
                Log.i("getUserFollowsOrFans------=", jString + "");
            // Users are appended to mList, which is never cleared here, so repeated calls build up
            // pages. The returned ResultCodeMsg carries the response's next value.
            return parseUserFromJson(mList, jString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //获取微信用户openid
    public WeChatRsp getWeChatOpenid(String code) {
        List<NameValuePair> params = getModelParams();
        // These pairs are added after the shared model parameters, so this request also carries
        // whatever getModelParams supplies.
        params.add(new BasicNameValuePair("appid", "YOUR_WECHAT_APP_ID"));
        params.add(new BasicNameValuePair("secret", "YOUR_WECHAT_APP_SECRET"));
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("grant_type", "authorization_code"));

        try {
            // The base address comes from the WECHAT_API system property when it is set, otherwise
            // from the public WeChat API host. The OAuth2 access-token path is appended to it.
            InputStream is = getInputStream(System.getProperty("WECHAT_API", "https://api.weixin.qq.com") + "/sns/oauth2/access_token", params);
            String jString = ConvertStream2Json(is);
            if (isDebug)
                Log.i("modifUserAvatar------=", jString + "");
            return parseOpenidFromJson(jString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //微信登陆
    public UserInfo loginWithWeChat(WeChatRsp rsp) {
        List<NameValuePair> params = getModelParams();
        // rsp is read before the try block. A null rsp, such as a failed getWeChatOpenid result,
        // throws here instead of returning null, so callers must check the earlier result first.
        params.add(new BasicNameValuePair("openID", rsp.getOpenid()));
        params.add(new BasicNameValuePair("accessToken", rsp.getAccess_token()));
        params.add(new BasicNameValuePair("expire", "2592000"));
        params.add(new BasicNameValuePair("loginType", "4"));
        try {
            InputStream is = getInputStream(login_URL, params);
            String jString = ConvertStream2Json(is);
            if (isDebug)
                Log.i("modifUserAvatar------=", jString + "");
            return parseUserFromJson(jString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 分析微信用户openid
     *
     * @param jsonData
     * @return
     */
    public WeChatRsp parseOpenidFromJson(String jsonData) {
        WeChatRsp rsp = null;
        try {
            JSONObject dataJson = new JSONObject(jsonData);
            rsp = new WeChatRsp();
            // Both openid and access_token must be present, because getString throws JSONException
            // for a missing key. The catch then resets rsp to null, so a half-filled object is
            // never returned.
            rsp.setOpenid(dataJson.getString("openid"));
            rsp.setAccess_token(dataJson.getString("access_token"));
        } catch (JSONException e) {
            e.printStackTrace();
            rsp = null;
        }
        return rsp;
    }

    /**
     * 分析随机用户列表
     *
     * @param mList
     * @param jsonData
     * @return
     */
    public ArrayList<UserInfo> parseRandomUserFromJson(ArrayList mList, String jsonData) {
        try {
            JSONObject dataJson = new JSONObject(jsonData);
            JSONArray data = dataJson.getJSONArray("data");
            Gson gson = new Gson();
            // The whole envelope is mapped to a single ResultCodeMsg, and that same instance is
            // attached to every user added below.
            ResultCodeMsg rcm = gson.fromJson(dataJson.toString(), ResultCodeMsg.class);
            // An empty array adds nothing. A response with no "data" array throws JSONException,
            // which is caught, so mList comes back with whatever it already held.
            if (data != null&&data.length()>0) {
                for (int j = 0; j < data.length(); j++) {
                    UserInfo user = gson.fromJson(data.get(j).toString(), UserInfo.class);
                    user.setRcm(rcm);
                    mList.add(user);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * 分析用户列表列表
     *
     * @param mList
     * @param jsonData
     * @return
     */
    public ArrayList<UserInfo> parseUserListFromJson(ArrayList<UserInfo> mList, String jsonData) {
        try {
            JSONObject dataJson = new JSONObject(jsonData);
            JSONArray dataObj = dataJson.getJSONArray("data");
            Gson gson = new Gson();
            ResultCodeMsg rcm = gson.fromJson(dataJson.toString(), ResultCodeMsg.class);
            // Clearing first means the parsed users replace the caller's earlier contents. The
            // clear happens before the emptiness check, so an empty array leaves the caller's list
            // empty even though null is returned. A JSON error before this line leaves the list
            // untouched.
            mList.clear();
            if (dataObj != null&&dataObj.length()>0) {
                for (int j = 0; j < dataObj.length(); j++) {
                    UserInfo user = gson.fromJson(dataObj.get(j).toString(), UserInfo.class);
                    user.setRcm(rcm);
                    if (isDebug)
                        Log.i("pareCasesFromJson--user=" + mList.size(), user.getAccountID() + "=" + user.getNickName());
                    mList.add(user);
                }
            } else {
                // Setting the local reference to null only changes what is returned. The caller's
                // list object stays cleared, not nulled.
                mList = null;
            }
        } catch (JSONException e) {
            mList = null;
            e.printStackTrace();
        }
        return mList;
    }

    /**
     * 分析用户列表列表
     *
     * @param mList
     * @param jsonData
     * @return
     */
    public ResultCodeMsg parseUserFromJson(ArrayList<UserInfo> mList, String jsonData) {
        try {
            JSONObject dataJson = new JSONObject(jsonData);
            // Expects "data" to be an object that holds "next" and an inner "data" array. For
            // example, {"data":{"next":20,"data":[{...},{...}]}} appends two users and returns a
            // ResultCodeMsg whose next is set to 20. A missing key throws JSONException and gives
            // null.
            JSONObject dataObj = dataJson.getJSONObject("data");
            JSONArray dataArr = dataObj.getJSONArray("data");
            Gson gson = new Gson();
            ResultCodeMsg msg = gson.fromJson(dataJson.toString(), ResultCodeMsg.class);
            // The next value is set explicitly from the nested object, because Gson mapped only
            // the top level of the envelope into msg.
            msg.setNext(dataObj.getInt("next"));
            if (dataArr != null&&dataArr.length()>0) {
                for (int j = 0; j < dataArr.length(); j++) {
                    // Unlike the other list parsers, these users get no ResultCodeMsg attached.
                    // The status travels only in the returned msg.
                    UserInfo user =  gson.fromJson(dataArr.get(j).toString(), UserInfo.class);
                    if (isDebug)
                        Log.i("pareCasesFromJson--user=" + mList.size(), user.getAccountID() + "=" + user.getNickName());
                    mList.add(user);
                }
            } else {
                // An empty page returns null, the same value an error gives. A caller that pages
                // until null cannot tell the end of the list from a failure.
                return null;
            }
            return msg;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 分析用户
     *
     * @param jsonData
     * @return
     */
    public UserInfo parseUserFromJson(String jsonData) {
        UserInfo info = null;
        try {
            JSONObject dataJson = new JSONObject(jsonData);
            JSONObject dataObj = dataJson.getJSONObject("data");
            Gson gson = new Gson();
            ResultCodeMsg rcm = gson.fromJson(dataJson.toString(), ResultCodeMsg.class);
            // The top level goes to ResultCodeMsg and the "data" object goes to UserInfo. The
            // status is then attached to the user, so login and lookup callers read both from one
            // object.
            info = gson.fromJson(dataObj.toString(), UserInfo.class);
            info.setRcm(rcm);
            if (isDebug)
                Log.i("login---", info.getAccountID() + "=" + rcm.getCode() + "=" + info.getCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 搜索用户
     *
     * @return
     */
    public ArrayList<UserInfo> searchUser(ArrayList<UserInfo> mList, String name, int count) {
        List<NameValuePair> params = getModelParams();
        // Sends the nickname and count only. The results replace mList's contents, and null covers
        // no match, an unparsable response and a failed request alike.
        params.add(new BasicNameValuePair("nickName", name));
        params.add(new BasicNameValuePair("count", count + ""));
        try {
            InputStream is = getInputStream(searchUser_URL, params);
            String jString = ConvertStream2Json(is);
            if (isDebug)
                Log.i("getUserFollowsOrFans------=", jString + "");
            return parseUserListFromJson(mList, jString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
