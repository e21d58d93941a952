/*
 * Runs a multi-step image pick through the owning Activity's result callbacks: toCropPhoto
 * reserves a timestamped target path and launches either the camera or a content picker, and
 * onActivityResult acts on the request code that comes back. Gallery results are resolved to a
 * file path, turned upright from the EXIF orientation or converted to JPEG, then either sent to a
 * crop screen or copied straight to the target. Camera results carry a small bitmap that goes to a
 * crop screen and is saved when it returns. fileName, filePath, fileNew and intentCrop are set by
 * toCropPhoto, so it must run before any result is handled.
 */
package com.renritix.monster.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.renritix.monster.R;
import com.renritix.monster.bean.Customer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks a photo from the gallery or camera, can crop it, and writes the result as a JPEG under
 * Customer.LOCAL_pic_PATH. The owning Activity must forward its onActivityResult here, and
 * completion is reported to mHandler as handler_msg_CropPhoto_done.
 */
public class GetGalleryPhoto {
  /**
   * Request codes passed to startActivityForResult; onActivityResult tells the steps apart only by
   * these values, so they must stay distinct from other request codes the owning Activity uses.
   */
  final public int toGallery = 1010;
  final public int toCamera = 1011;
  final public int tocropPhoto = 1020;
  final public int toCropCamera = 1021;

  /**
   * Message what-value sent to mHandler, each time after a 500 ms delay, when the target JPEG has
   * been written or the crop screen has returned.
   */
  final public static int handler_msg_CropPhoto_done = 1030;

  final public static int uploadAvatar = 2031;

  private Activity context;

  private Handler mHandler;
  /**
   * Shared by every decode in this class: sample size 1 keeps full resolution, and RGB_565 stores
   * 2 bytes per pixel with no alpha channel, so PNG transparency is not carried into the JPEG
   * output.
   */
  public BitmapFactory.Options opts;
  public String fileName = "";
  public String filePath = "";

  public BitmapFactory.Options getOpts() {
    return opts;
  }

  public String getFileName() {
    return fileName;
  }

  public String getFilePath() {
    return filePath;
  }

  /**
   * picWantW and picWantH are the crop output size; only when they equal Customer.avatarWidth and
   * Customer.avatarHeight do gallery images go through the crop screen, otherwise they are just
   * copied.
   */
  public GetGalleryPhoto(Activity context, Handler mHandler, int picWantW, int picWantH) {
    this.context = context;
    this.picWantH = picWantH;
    this.picWantW = picWantW;
    this.mHandler = mHandler;

    opts = new BitmapFactory.Options();
    opts.inSampleSize = 1;
    opts.inPreferredConfig = Bitmap.Config.RGB_565;
    opts.inPurgeable = true;
    opts.inInputShareable = true;

  }


  private Intent intentCrop;
  /**
   * Same path as filePath; the gallery crop screen is given this file as its output and the camera
   * crop result is saved here.
   */
  private File fileNew;
  private int picWantH;
  private int picWantW;
  /**
   * Size of the last image read; the decode helpers overwrite it, and the EXIF read keeps the
   * previous value when a size tag is missing.
   */
  private int picSizeW;
  private int picSizeH;

  public void toCropPhoto(Activity context, int galleryOrCamera) {
    // A new name on each call, so each pick gets its own file: "beast" followed by the current
    // milliseconds, with ".jpg" added by getFilePath.
    fileName = "beast" + System.currentTimeMillis();
    filePath = getFilePath(fileName);

    // Created before either launch so that later writes to filePath find their directory.
    File dir = new File(Customer.LOCAL_pic_PATH);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    fileNew = new File(filePath);
    switch (galleryOrCamera) {
    // 0 opens the camera; every other value opens the content picker, and only that branch sets
    // intentCrop, which the failure paths reuse to reopen the picker.
    case 0:
      // With no output extra the camera returns a small bitmap in the "data" extra, which the
      // toCamera branch reads.
      Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE");
      context.startActivityForResult(intentCamera, toCamera);
      break;
    default:
      intentCrop = new Intent();
      intentCrop.setType("image/*");
      intentCrop.setAction(Intent.ACTION_GET_CONTENT);
      context.startActivityForResult(intentCrop, toGallery);
      break;
    }
  }

  public String getFilePath(String fileName) {
    // Plain concatenation with no separator added, so LOCAL_pic_PATH is used as the directory
    // prefix exactly as it stands.
    return Customer.LOCAL_pic_PATH + fileName + ".jpg";
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Cursor cursor = null;
    // Resolves the picked content Uri to a file path through the DATA column; a null cursor means
    // the provider gave none, so the Uri string itself is used.
    if (requestCode == toGallery && (data != null)) {
      @SuppressWarnings("deprecation")
      Cursor mCursor = context.managedQuery(data.getData(), new String[] { MediaStore.Images.Media.DATA,
          MediaStore.Images.Media.DESCRIPTION,
          MediaStore.Images.ImageColumns.LATITUDE,
          MediaStore.Images.ImageColumns.LONGITUDE }, null, null, null);

      if (mCursor == null) {
        String photoCrop = data.getData().toString();
        if (photoCrop != null && !"".equals(photoCrop)) {
          Log.i("onActivityResult-----crop==" + photoCrop, resultCode + "=");

          photoCrop = photoCrop.replace("file://", "");
          cropPostBitmap(photoCrop, requestCode, cursor);
        } else {
          Toast.makeText(context, context.getString(R.string.crop_photo_fail), Toast.LENGTH_SHORT).show();
          context.startActivityForResult(intentCrop, requestCode);
        }
      } else {
        // Only the first row is read; an empty cursor ends the gallery step with no toast and no
        // done message.
        if (mCursor.moveToNext()) {
          cropPostBitmap(mCursor.getString(0), requestCode, mCursor);
        }

      }
    }
    // Both camera branches read the bitmap from the "data" extra; a null bitmap ends the step
    // silently.
    if (requestCode == toCamera && (data != null)) {
      Bitmap photo = (Bitmap) data.getParcelableExtra("data");

      if (photo != null) {
        doCropPhoto(photo);
      }
    }
    if (requestCode == toCropCamera && (data != null)) {
      Bitmap photo = (Bitmap) data.getParcelableExtra("data");

      if (photo != null) {
        saveBitmapToSd(photo, fileNew);
        mHandler.sendEmptyMessageDelayed(handler_msg_CropPhoto_done, 500);
      }
    }
    // The crop screen was given fileNew as its output, so only the done message is sent here; the
    // result code is not checked.
    if (requestCode == tocropPhoto) {
      mHandler.sendEmptyMessageDelayed(handler_msg_CropPhoto_done, 500);
    }
  }


  protected void doCropPhoto(Bitmap data) {
    Intent intent = getCropImageIntent(data);
    context.startActivityForResult(intent, toCropCamera);
  }

  /**
   * Requests a square crop at the avatar size and asks for the result back as the "data" extra
   * rather than as a file, which is why the toCropCamera branch saves it itself.
   */
  public Intent getCropImageIntent(Bitmap data) {
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setType("image/*");
    intent.putExtra("data", data);
    intent.putExtra("crop", "true");
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    intent.putExtra("outputX", Customer.avatarWidth);
    intent.putExtra("outputY", Customer.avatarHeight);
    intent.putExtra("return-data", true);
    return intent;
  }

  /**
   * Works in three stages: rotate or convert the picked image into the target file, then crop or
   * copy it, then signal completion.
   */
  public void cropPostBitmap(String photoCrop, int requestCode, Cursor cursor) {
    // The check is a case-insensitive substring match anywhere in the path. No path, or anything
    // else, shows the failure toast and reopens the gallery picker.
    if (photoCrop == null || !photoCrop.toLowerCase().contains(".jpg") && !photoCrop.toLowerCase().contains(".jpeg") && !photoCrop.toLowerCase().contains(".png")) {
      Toast.makeText(context, context.getString(R.string.crop_photo_fail), Toast.LENGTH_SHORT).show();
      context.startActivityForResult(intentCrop, requestCode);
    } else {
      int angle = 0;
      try {
        final ExifInterface exif = new ExifInterface(photoCrop);
        if (exif.getAttribute(ExifInterface.TAG_MODEL) != null && !"".equals(exif.getAttribute(ExifInterface.TAG_MODEL))) {
        }

        final String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        // Reads the raw EXIF orientation code; a missing tag counts as upright.
        angle = orientation == null ? 0 : Integer.parseInt(orientation);

        // map the EXIF orientation value to a rotation in degrees
        if (angle == ExifInterface.ORIENTATION_ROTATE_90) {
          angle = 90;
        } else if (angle == ExifInterface.ORIENTATION_ROTATE_180) {
          angle = 180;
        } else if (angle == ExifInterface.ORIENTATION_ROTATE_270) {
          // postRotate(-90) is the same turn as 270 degrees; mirrored and transposed orientations
          // fall to 0 and are left as stored.
          angle = -90;
        } else {
          angle = 0;
        }
        // The current field value is the default, so a missing size tag keeps the size recorded
        // for the previous image.
        picSizeW = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, picSizeW);
        picSizeH = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, picSizeH);
        // Builds a log dump of tags and ExifInterface constants; it does not affect the result.
        final StringBuilder sb = new StringBuilder();
        sb.append(exif.hasThumbnail() + "\n");
        sb.append("=datetime=" + exif.getAttribute(ExifInterface.TAG_DATETIME) + "\n");
        sb.append("=flash=" + exif.getAttribute(ExifInterface.TAG_FLASH) + "\n");
        sb.append("=latitude=" + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) + "\n");
        sb.append("=latitude_ref=" + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) + "\n");
        sb.append("=longitude=" + exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) + "\n");
        sb.append("=longitude_ref=" + exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) + "\n");
        sb.append("=length=" + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH) + "\n");
        sb.append("=width=" + exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + "\n");
        sb.append("=make=" + exif.getAttribute(ExifInterface.TAG_MAKE) + "\n");
        sb.append("=model=" + exif.getAttribute(ExifInterface.TAG_MODEL) + "\n");
        sb.append("=orientation=" + exif.getAttribute(ExifInterface.TAG_ORIENTATION) + "\n");
        sb.append("=balance=" + exif.getAttribute(ExifInterface.TAG_WHITE_BALANCE) + "\n");
        sb.append("=horizontal=" + ExifInterface.ORIENTATION_FLIP_HORIZONTAL + "\n");
        sb.append("=vertical=" + ExifInterface.ORIENTATION_FLIP_VERTICAL + "\n");
        sb.append("=normal=" + ExifInterface.ORIENTATION_NORMAL + "\n");
        sb.append("=rotate180=" + ExifInterface.ORIENTATION_ROTATE_180 + "\n");
        sb.append("=rotate270=" + ExifInterface.ORIENTATION_ROTATE_270 + "\n");
        sb.append("=rotate90=" + ExifInterface.ORIENTATION_ROTATE_90 + "\n");
        sb.append("=transpose=" + ExifInterface.ORIENTATION_TRANSPOSE + "\n");
        sb.append("=transverse=" + ExifInterface.ORIENTATION_TRANSVERSE + "\n");
        sb.append("=orientation_undefined=" + ExifInterface.ORIENTATION_UNDEFINED + "\n");
        sb.append("=datetime=" + ExifInterface.TAG_DATETIME + "\n=" + exif.hashCode());
        Log.i("exif--------", sb.toString());

      } catch (IOException e1) {
        e1.printStackTrace();
      }
      // Rotated images are re-encoded upright into the target file and the later steps read that
      // copy. Example: orientation 6 maps to 90, the bitmap is turned 90 degrees, and photoCrop
      // now names the new JPEG.
      if (angle != 0) {
        makeOrientation_copyPngBitmap(photoCrop, getFilePath(fileName), angle);
        Log.i("onActivityResult-----png=" + angle, photoCrop + "=" + getFilePath(fileName));

        photoCrop = getFilePath(fileName);
      } else if (photoCrop.toLowerCase().contains(".png")) {
        copyPngBitmap(photoCrop, getFilePath(fileName));
        Log.i("onActivityResult-----png=" + angle, photoCrop + "=" + getFilePath(fileName));
        photoCrop = getFilePath(fileName);
      }

      Log.i("onActivityResult-----wh=" + angle, photoCrop + "=" + getFilePath(fileName) + "=" + picSizeW + "=" + picSizeH + "=" + Customer.avatarHeight + "=" + picWantH + "="
          + Customer.avatarWidth + "=" + picWantW);

      // A match sends the image through the crop screen; any other wanted size copies it at full
      // decoded size to the target path. When photoCrop already names the target, the copy decodes
      // and rewrites that same file.
      if (Customer.avatarHeight == picWantH && Customer.avatarWidth == picWantW) {
        startCropImageActivity(new File(photoCrop));
      } else {
        copyPngBitmap(photoCrop, getFilePath(fileName));

        mHandler.sendEmptyMessageDelayed(handler_msg_CropPhoto_done, 500);
      }
    }
  }

  /**
   * Launches a square crop through a chooser, reading from file and writing to fileNew; after a
   * rotation or PNG conversion both name the same file, so the crop replaces its own input.
   */
  public void startCropImageActivity(File file) {
    try {
      Uri uri = Uri.fromFile(file);
      if (uri != null) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setClassName("com.android.camera", "com.android.camera.CropImage");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", picWantW);
        intent.putExtra("outputY", picWantH);
        intent.putExtra("noFaceDetection", true);

        // JPEG quality 85, the same level the save helpers in this class use.
        intent.putExtra("jpeg-quality", 85);
        intent.putExtra("output", Uri.fromFile(fileNew));

        context.startActivityForResult(Intent.createChooser(intent, context.getString(R.string.crop_photo)), tocropPhoto);
      } else {
        Toast.makeText(context, context.getString(R.string.crop_photo_fail), Toast.LENGTH_SHORT).show();
        context.startActivityForResult(intentCrop, toGallery);
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();

    }
  }

  /**
   * Decodes any format BitmapFactory can read, not only PNG, writes it as JPEG at quality 85 and
   * records the decoded size. If decodeFile returns null, the NullPointerException that follows is
   * caught and nothing is written.
   */
  public void copyPngBitmap(String srcFile, String dstFile) {
    try {
      Bitmap bmp = BitmapFactory.decodeFile(srcFile, opts);
      picSizeW = bmp.getWidth();
      picSizeH = bmp.getHeight();
      FileOutputStream fos = new FileOutputStream(dstFile);
      bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
      // compress has finished writing by this point, so the bitmap can be recycled before the
      // stream is closed.
      bmp.recycle();
      fos.flush();
      fos.close();
      System.gc();
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      System.gc();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Recycles the bitmap the caller hands over, so the caller must not use bmp after this returns.
   */
  public void saveBitmapToSd(Bitmap bmp, File dstFile) {
    try {
      FileOutputStream fos = new FileOutputStream(dstFile);
      bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
      bmp.recycle();
      fos.flush();
      fos.close();
      System.gc();
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      System.gc();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Like copyPngBitmap with a rotation first; a 90 or -90 turn swaps the sides, e.g. 4000x3000
   * becomes 3000x4000, and picSizeW and picSizeH record the rotated size.
   */
  public void makeOrientation_copyPngBitmap(String srcFile, String dstFile, int angle) {
    try {
      Bitmap bmp = BitmapFactory.decodeFile(srcFile, opts);
      if (angle != 0) {
        int W = bmp.getWidth();
        int H = bmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Log.i("onActivityResult-----angle=" + angle, srcFile + "=" + dstFile + "=" + W + "=" + H);
        bmp = Bitmap.createBitmap(bmp, 0, 0, W, H, matrix, false);
      }
      picSizeW = bmp.getWidth();
      picSizeH = bmp.getHeight();
      FileOutputStream fos = new FileOutputStream(dstFile);
      bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
      bmp.recycle();
      fos.flush();
      fos.close();
      System.gc();
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      System.gc();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Caps the shorter side at 960 pixels and applies the rotation, writing only when one of these
   * is needed; otherwise dstFile is left untouched. Example: 3000x2000 gives scale 960/2000 = 0.48
   * and an output of 1440x960.
   */
  public void makeOtherSizeOrientationBitmap(String srcFile, String dstFile, int angle) {
    try {
      Bitmap bmp = BitmapFactory.decodeFile(srcFile, opts);
      int W = bmp.getWidth();
      int H = bmp.getHeight();
      Matrix matrix = new Matrix();
      if (Math.min(W, H) > 960 || angle != 0) {
        float scale;
        if (Math.min(W, H) > 960) {
          if (W > H) {
            scale = 960.0f / bmp.getHeight();
          } else {
            scale = 960.0f / bmp.getWidth();
          }
          matrix.postScale(scale, scale);
        }

        // Added after the scale, so the image is scaled and then turned; with angle 0 it changes
        // nothing.
        matrix.postRotate(angle);
        Log.i("onActivityResult-----angle=" + angle, srcFile + "=" + dstFile + "=" + W + "=" + H);
        bmp = Bitmap.createBitmap(bmp, 0, 0, W, H, matrix, false);
        picSizeW = bmp.getWidth();
        picSizeH = bmp.getHeight();
        FileOutputStream fos = new FileOutputStream(dstFile);
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
        bmp.recycle();
        fos.flush();
        fos.close();
        System.gc();
      }
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      System.gc();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
