/*
 * Maps image URLs to file names in one folder on external storage, writes bitmaps there, and makes
 * rotated thumbnails from video files. getPhotoPath and saveBmpToSd both build the path from
 * convertUrlToFileName and getDirectory, so for the same url and size string they name the same
 * file.
 */
package com.renritix.monster.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Comparator;

public class ImageFileCache {
  private static String sdcardPath = Environment.getExternalStorageDirectory().getPath();

  private static int MB = 1024 * 1024;
  private static final int CACHE_SIZE = 20;
  private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 20;

  /**
   * kind is passed through to ThumbnailUtils; the frame is then center-cropped to width by height,
   * with the intermediate frame recycled, and turned by rotate degrees.
   */
  public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind, int rotate) {
    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    if (bitmap != null) {
      int w = bitmap.getWidth();
      int h = bitmap.getHeight();
      if (rotate != 0) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
      }
      // w and h are the sizes from before the rotation.
      Log.i("getVideoThumbnail----=" + rotate, w + "=" + h);
    }
    return bitmap;
  }

  public static String getPhotoPath(String url, String fileSize) {
    return getDirectory() + "/" + convertUrlToFileName(url, fileSize);
  }

  /**
   * Stored as JPEG at quality 100 whatever the url's extension; a null bitmap writes nothing and
   * write failures are only logged.
   */
  public void saveBmpToSd(Bitmap bm, String url, String fileSize) {
    if (bm == null) {
      return;
    }
    String filename = convertUrlToFileName(url, fileSize);
    String dir = getDirectory();
    File dirFile = new File(dir);
    if (!dirFile.exists())
      dirFile.mkdirs();
    File file = new File(dir + "/" + filename);

    OutputStream outStream = null;
    try {
      file.createNewFile();
      outStream = new FileOutputStream(file);
      bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
      outStream.flush();
      outStream.close();
    } catch (FileNotFoundException e) {
      Log.w("ImageFileCache", "FileNotFoundException");
    } catch (IOException e) {
      Log.w("ImageFileCache", "IOException" + e.getMessage());
    }

  }

  /**
   * Marks the file as just used by setting its modified time to now; the boolean result is not
   * checked.
   */
  public void updateFileTime(String path) {
    File file = new File(path);
    long newModifiedTime = System.currentTimeMillis();
    file.setLastModified(newModifiedTime);
  }

  private static int freeSpaceOnSd() {
    StatFs stat = new StatFs(sdcardPath);
    double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
    return (int) sdFreeMB;
  }

  /**
   * The size string goes after the last path segment, extension included: "a/b/c.png" with "120"
   * gives "c.png120". A null or empty size adds nothing, and a null url gives null.
   */
  public static String convertUrlToFileName(String url, String fileSize) {
    if (url == null)
      return null;
    String[] strs = url.split("/");
    return (strs[strs.length - 1] + getFileSize(fileSize));
  }

  public static String getDirectory() {
    return getSDPath() + "/" + "chaopai";
  }

  private static String getFileSize(String imgSize) {
    if (imgSize == null || "".equals(imgSize))
      return "";
    return imgSize;
  }

  private static class FileLastModifSort implements Comparator<File> {
    @Override
    public int compare(File arg0, File arg1) {
      if (arg0.lastModified() > arg1.lastModified()) {
        return 1;
      } else if (arg0.lastModified() == arg1.lastModified()) {
        return 0;
      } else {
        return -1;
      }
    }
  }

  /**
   * Uses external storage when it is mounted; otherwise it falls back to a readable sdcard folder
   * under the data directory, and to an empty string when that is unreadable, which makes
   * getDirectory return a path that starts directly with "/".
   */
  public static String getSDPath() {
    File sdDir = null;
    try {
      String sdcardExist = Environment.MEDIA_MOUNTED;
      if (sdcardExist != null) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist == false) {
          File dataSdcard = new File(Environment.getDataDirectory() + "/sdcard");
          boolean readable = dataSdcard.canRead();
          if (readable) {
            return dataSdcard.toString();
          } else {
            return "";
          }
        }
        sdDir = Environment.getExternalStorageDirectory();
        if (sdDir != null) {
          return sdDir.toString();
        } else {
          return "";
        }

      }
    } catch (Exception e) {
      Log.e("Error", e.getMessage());
    }
    return "";
  }
}
