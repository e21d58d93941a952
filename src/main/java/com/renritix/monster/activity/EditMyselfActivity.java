/*
 * Lets the user edit nickname, gender, birthday, signature and avatar, then submits them to the
 * server. Starting values come from the UserInfo parcelable in the "userinfo" extra, and
 * updateMyselfView copies them into the views. An avatar comes from the camera or gallery and
 * passes through the system crop activity, which writes a PNG to urlpath. That file is shown and
 * uploaded at once, and the returned id and path are kept for the final save. The title bar's
 * right button reads the views back into mUserInfo and posts them. On code 200 the object is
 * stored in GlobalVariable and the screen closes.
 */
package com.renritix.monster.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.renritix.monster.R;
import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.data.loader.DataLoaderHelper;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.util.ImageLoadUtils;
import com.renritix.monster.util.UKImageFileUtils;
import com.renritix.monster.view.TitleBar;
import com.renritix.monster.view.UKChangeBirthDialog;
import com.renritix.monster.view.UKChangeSexDialog;
import com.renritix.monster.view.UKChangeSignatureDialog;
import com.renritix.monster.view.UKDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑个人资料
 */
public class EditMyselfActivity extends MyBaseActivity implements View.OnClickListener{

    /**
     * Request codes for startActivityForResult. onActivityResult uses them to chain camera or
     * gallery into crop, and crop into upload.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    private static final int TAKE_PICTURE = 0;
    private static final int CUT_PHOTO_REQUEST_CODE = 2;

    private TextView mTvPhone, mTvBirthday, mTvSex, mTvSign;
    private ImageView mImgPhoto;
    private EditText mEdtUserName;
    /**
     * File URI passed to the camera as EXTRA_OUTPUT. The camera's result intent is not read, so
     * the crop step starts from this value.
     */
    private Uri photoUri;
    private LinearLayout mLyBirthday, mLyPhoto, mLySex, mLySign;
    private Bitmap mBitmap;
    /**
     * path keeps the camera file path. urlpath is where the crop activity writes its output, and
     * it is the file later decoded and uploaded.
     */
    private String path = "", urlpath;
    /**
     * Set from the avatar upload reply. mAvatarID stays 0 until an upload succeeds, and
     * updateUserInfo sends avatarID only when it is non-zero.
     */
    private String avatarUrl = null;
    private int mAvatarID;

    private UserInfo mUserInfo = null;

    /**
     * Last date picked in the birthday dialog; here these values are only logged.
     */
    private String resultYear = "";
    private String resultMonth = "";
    private String resultDay = "" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_myself);
        // The image loader is set up first because updateMyselfView may download the avatar.
        // initView must run before updateMyselfView, since it reads mUserInfo from the intent.
        ImageLoadUtils.initImageLoader(this);
        initView();
        initData();
        updateMyselfView();
        initTitleBar();
    }

    private void initTitleBar() {
        TitleBar bar = new TitleBar(this);
        bar.mTitle.setText("编辑个人资料");
        bar.mRight.setVisibility(View.VISIBLE);
        bar.mRight.setText("完成");
        bar.mRight.setOnClickListener(this);
        // The back button closes the screen and removes it from GlobalVariable's stack without
        // submitting anything.
        bar.mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                GlobalVariable.getInstance().pop(EditMyselfActivity.this);
            }
        });
    }


    private void initView() {
        mUserInfo = getIntent().getParcelableExtra("userinfo");
        mLyBirthday = (LinearLayout) findViewById(R.id.edit_myself_birthday_ly);
        mLyPhoto = (LinearLayout) findViewById(R.id.edit_myself_photo_ly);
        mLySex = (LinearLayout) findViewById(R.id.edit_myself_sex_ly);
        mLySign = (LinearLayout) findViewById(R.id.edit_myself_sign_ly);
        mEdtUserName = (EditText) findViewById(R.id.edit_myself_username_tv);
        mTvBirthday = (TextView) findViewById(R.id.edit_myself_birthday_tv);
        mTvPhone = (TextView) findViewById(R.id.edit_myself_phone_tv);
        mTvSign = (TextView) findViewById(R.id.edit_myself_sign_tv);
        mTvSex = (TextView) findViewById(R.id.edit_myself_sex_tv);
        mImgPhoto = (ImageView) findViewById(R.id.edit_myself_photo_img);
    }

    private void initData() {
        mLyPhoto.setOnClickListener(this);
        mLySex.setOnClickListener(this);
        mLyBirthday.setOnClickListener(this);
        mLySign.setOnClickListener(this);
        // The name field is registered too, so a tap on it makes its cursor visible.
        mEdtUserName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {


        // Every clickable row and the title bar's right button, whose id is titlebar_right_tv,
        // share this handler.
        switch (v.getId()) {
            case R.id.edit_myself_photo_ly:     //更换头像
                showPhotoDialog();
                break;
            case R.id.edit_myself_username_tv:
                mEdtUserName.setCursorVisible(true);
                break;
            case R.id.edit_myself_sign_ly:
                // The dialog changes only the shown text. The value reaches mUserInfo when
                // updateUserInfo reads mTvSign back; the sex dialog below works the same way.
                UKChangeSignatureDialog mChangeSignatureDialog = new UKChangeSignatureDialog(this,0);
                mChangeSignatureDialog.setSignature(mTvSign.getText().toString());
                mChangeSignatureDialog.show();
                mChangeSignatureDialog.setSignatureCListener(new UKChangeSignatureDialog.OnSignatureCListener() {

                    @Override
                    public void onClick(String signature) {
                        Log.i(TAG,"signature=="+signature);
                        mTvSign.setText(signature);
                    }
                });
                break;
            case R.id.edit_myself_sex_ly:
                UKChangeSexDialog changeSexDialog = new UKChangeSexDialog(this);
                changeSexDialog.setSex(mTvSex.getText().toString());
                changeSexDialog.show();
                changeSexDialog.setSexCListener(new UKChangeSexDialog.OnSexCListener() {
                    @Override
                    public void onClick(String sex) {
                        mTvSex.setText(sex);
                    }
                });
                break;
            case R.id.edit_myself_birthday_ly:  //更换生日
                // The stored birthday is split on "-" and needs at least three parts; for example,
                // "1990-5-20" gives 1990, 5 and 20. An empty or shorter value falls back to
                // 1995-1-1, the same default updateMyselfView shows. Integer.valueOf throws on a
                // part that is not a number.
                String[] arrayBirthday = null;
                if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo.getBirthday()))
                    arrayBirthday = mUserInfo.getBirthday().split("-");
                UKChangeBirthDialog mChangeBirthDialog = new UKChangeBirthDialog(this);
                if (arrayBirthday != null && arrayBirthday.length >= 3) {
                    mChangeBirthDialog.setDate(Integer.valueOf(arrayBirthday[0]),
                            Integer.valueOf(arrayBirthday[1]), Integer.valueOf(arrayBirthday[2]));
                } else {
                    mChangeBirthDialog.setDate(1995,1,1);
                }
                mChangeBirthDialog.show();
                mChangeBirthDialog.setBirthdayListener(new UKChangeBirthDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {

                        resultYear = year;
                        resultMonth = month;
                        resultDay = day;
                        String birthday = year + "-" + month + "-" + day;
                        // Writes the picked date into mUserInfo at once, as year-month-day, and
                        // into the TextView that updateUserInfo later reads.
                        mUserInfo.setBirthday(birthday);
                        mTvBirthday.setText("" + birthday);

                        Log.i(TAG,resultYear+"-"+resultMonth+"-"+resultDay);
                    }
                });

                break;

            case R.id.titlebar_right_tv:
                updateUserInfo();
                break;
        }
    }

    private void showPhotoDialog() {
        final String items[] = {"拍照", "我的相册"};
        UKDialog.showListDialog(this, null, items, new UKDialog.DialogItemClickListener() {
            @Override
            public void confirm(String result) {
                // Matches on the chosen label text, so these checks must use the same strings as
                // items.
                if (result.equals(items[0])) {
                    takePhoto();
                } else if (result.equals(items[1])) {
                    pickPhoto();
                }
            }
        });
    }

    private void pickPhoto() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }


    /**
     * Builds a PNG path named by the current time, in a tempImage folder on external storage, and
     * asks the camera to write there. When storage is not mounted, file stays null and no camera
     * starts; exceptions are printed and dropped.
     */
    public void takePhoto() {

        try {

            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 判断是否有SD卡
            String sdcardState = Environment.getExternalStorageState();
            String sdcardPathDir = Environment.getExternalStorageDirectory().getPath() + "/tempImage/";
            File file = null;
            if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                // 有sd卡，是否有tempImage文件夹
                File fileDir = new File(sdcardPathDir);
                if (!fileDir.exists()) {
                    // 没有文件夹，创建文件夹
                    fileDir.mkdirs();
                }
                // 照片命名
                file = new File(sdcardPathDir + System.currentTimeMillis() + ".png");
            }

            if (file != null) {
                path = file.getPath();
                photoUri = Uri.fromFile(file);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result at any step ends the chain, and no field is reset.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    // The camera wrote its image to photoUri, so that URI is cropped.
                    startPhotoZoom(photoUri);
                    break;
                case RESULT_LOAD_IMAGE:
                    // A gallery reply with no intent throws NullPointerException here; it is
                    // caught, and no crop starts.
                    try {
                        startPhotoZoom(data.getData());
                    }catch (NullPointerException ex){
                        ex.printStackTrace();
                    }
                    break;
                case CUT_PHOTO_REQUEST_CODE:
                    if (data != null) {
                        Log.i(TAG, "==urlpath==" + urlpath);
                        try {
                            if (mBitmap != null) {
                                mBitmap = null;
                                System.gc();
                            }
                            mBitmap = BitmapFactory.decodeStream(new FileInputStream(urlpath));

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        // The crop is shown and uploaded right away, before the user saves. The
                        // avatar reaches the profile only through updateUserInfo, using the id
                        // returned by the upload.
                        mImgPhoto.setImageBitmap(mBitmap);
                        saveMyselfUpdateData();
                    }
                    break;
            }
        }


    }

    /**
     * Starts the system crop intent on the given image with a 1:1 frame scaled to 540x540. It
     * writes PNG output to a new file under UKImageFileUtils.SDPATH, named by the current time.
     * return-data is false, so the result is read from that file and not from the returned intent.
     */
    private void startPhotoZoom(Uri uri) {
        try {
            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyyMMddhhmmss");
            String address = sDateFormat.format(new java.util.Date());
            // Creates the SDPATH directory, passed as an empty subpath, when it does not exist.
            if (!UKImageFileUtils.isFileExist("")) {
                UKImageFileUtils.createSDDir("");
            }

            urlpath = UKImageFileUtils.SDPATH + address + ".png";
            Uri imageUri = Uri.fromFile(new File(urlpath));
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");// 是否可裁剪
            intent.putExtra("aspectX", 1);// 宽高比
            intent.putExtra("aspectY", 1);// 宽高比
            intent.putExtra("outputX", 540);
            intent.putExtra("outputY", 540);
            intent.putExtra("output", imageUri);
            intent.putExtra("outputFormat",  Bitmap.CompressFormat.PNG.toString());
            intent.putExtra("noFaceDetection", false);
            intent.putExtra("return-data", false);
            startActivityForResult(intent, CUT_PHOTO_REQUEST_CODE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交修改的个人资料
     */

    private void updateUserInfo() {
        // Values are read back from the views, not from mUserInfo, so every dialog edit and the
        // typed nickname are included. The loading dialog opened here is closed on every path
        // below.
        startLoadingDialog();
        final String birthday = mTvBirthday.getText().toString();
        final String motto = mTvSign.getText().toString();
        String sex = mTvSex.getText().toString();
        final String username = mEdtUserName.getText().toString();

        final int gender;
        // Gender is 1 only for the exact text "男"; any other text, including empty, is sent as 0.
        // updateMyselfView uses the same mapping in reverse.
        if (sex.equals("男")) gender = 1;
        else gender = 0;

        // An empty nickname stops before any request is sent.
        if (TextUtils.isEmpty(username)) {
            stopLoadingDialog();
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
        } else {

            // mUserInfo is changed before the request is sent. If the server refuses, the changes
            // remain in this object but are not stored in GlobalVariable.
            mUserInfo.setNickName(username);
            mUserInfo.setGender(gender);
            mUserInfo.setDescription(motto);
            mUserInfo.setBirthday(birthday);
            RequestParams params = UKConstant.geturlParamsList(this);
            params.put("gender", "" + gender);
            params.put("description", motto);
            params.put("birthday", birthday);
            params.put("nickName", username);

            // The avatar is sent only after an upload has returned a non-zero id; avatarUrl goes
            // into mUserInfo alongside it.
            if (mAvatarID != 0) {
                params.put("avatarID", "" +mAvatarID);
                mUserInfo.setAvatar(avatarUrl);
                mUserInfo.setAvatarID(mAvatarID);
            }
            DataLoaderHelper.postJsonInfo(this, UKConstant.getUpdateUserInfoUrl(), params, new DataLoaderHelper.OnDataLoadListener() {
                @Override
                public void onSuccess(int statusCode, Object data) {
                    stopLoadingDialog();
                    if (data != null) {
                        try {

                            JSONObject jobj = new JSONObject(data.toString());
                            int code = jobj.optInt("code");
                            String msg = jobj.optString("msg");
                            // Only code 200 stores mUserInfo in GlobalVariable and closes the
                            // screen. Any other code shows the server message and keeps the edits
                            // on screen.
                            if (code == 200) {
                                GlobalVariable.getInstance().setUserInfo(mUserInfo);
                                finish();
                                GlobalVariable.getInstance().pop(EditMyselfActivity.this);
                            }else {
                                Toast.makeText(EditMyselfActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(Throwable error, Object data) {
                    stopLoadingDialog();
                }
            });
        }


    }

    private void updateMyselfView() {
        if (mUserInfo != null) {
            // The server avatar is downloaded only while no local crop has been decoded into
            // mBitmap.
            if (!TextUtils.isEmpty(mUserInfo.getAvatar()) && mBitmap == null) {
                ImageLoadUtils.downImage(mUserInfo.getAvatar(), mImgPhoto);
            }
            if (!TextUtils.isEmpty(mUserInfo.getNickName())) {
                mEdtUserName.setText(mUserInfo.getNickName());
            }
            if (mUserInfo.getGender() == 1) {
                mTvSex.setText("男");
            } else {
                mTvSex.setText("女");
            }
            // An empty birthday shows 1995-1-1, and updateUserInfo then submits that text as the
            // birthday.
            if (TextUtils.isEmpty(mUserInfo.getBirthday())) {
                mTvBirthday.setText("1995-1-1");
            }else {
                mTvBirthday.setText(mUserInfo.getBirthday());
            }
            if (!TextUtils.isEmpty(mUserInfo.getDescription())) {
                mTvSign.setText(mUserInfo.getDescription());
            }
            if (!TextUtils.isEmpty(mUserInfo.getMobile())) {
                mTvPhone.setText(mUserInfo.getMobile());
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Passes SDPATH, the folder that holds the crop output, to deleteDir before the activity
        // is torn down.
        UKImageFileUtils.deleteDir(UKImageFileUtils.SDPATH);
        super.onDestroy();
    }

    /**
     * Uploads the cropped file at urlpath as the "file" part, only when a bitmap was decoded. On
     * code 200 it stores the returned id and path for the later profile save; other codes show the
     * server message. No loading dialog is shown, so a save tapped before this reply arrives goes
     * out without avatarID.
     */
    private void saveMyselfUpdateData() {
        String imgUrl;
        RequestParams params = UKConstant.geturlParamsList(this);
        if (mBitmap != null) {
            File imgfile = new File(urlpath);
            try {
                params.put("file", imgfile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            imgUrl = UKConstant.getUpdateUserinfoPhotoUrl();
            DataLoaderHelper.postJsonInfo(this, imgUrl, params, new DataLoaderHelper.OnDataLoadListener() {
                @Override
                public void onSuccess(int statusCode, Object data) {
                    if (data != null) {
                        Log.i("", "xxxx-update photo:" + data);
                        try {
                            JSONObject jobj = new JSONObject(data.toString());
                            int code = jobj.optInt("code");
                            String msg = jobj.optString("msg");
                            if (code == 200) {
                                JSONObject jdata = jobj.optJSONObject("data");
                                mAvatarID = jdata.optInt("id");
                                avatarUrl = jdata.optString("path");
                            }else {
                                Toast.makeText(EditMyselfActivity.this, msg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(Throwable error, Object data) {
                    Log.i(TAG, "xxx-error:" + data + "  --:" + error);
                }
            });
        }
    }

}
