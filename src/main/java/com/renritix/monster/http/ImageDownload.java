/*
 * Loads a bitmap for an image URL through a local file cache. getBitMapFromUrl maps the URL and a
 * size suffix to a file name under Customer.LOCAL_pic_PATH. If that file exists it decodes it;
 * otherwise it downloads the body over HTTP into the file and decodes the result. loadSDCardBitmap
 * does the decoding with a reduced-memory config. Both methods call clearCache on OutOfMemoryError
 * and then give back null. getBitMapFromUrl is synchronized because it reuses the file and
 * filename fields between its steps.
 */
package com.renritix.monster.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.renritix.monster.bean.Customer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownload {

    static {
        // Sets the process-wide default for every HttpURLConnection created afterwards, not only
        // for this class's connections.
        HttpURLConnection.setFollowRedirects(true);
    }

    private static final int BUFFER_SIZE = 8 * 1024;

    private int fileSize = 0;

    private int downloadSize = 0;

    private File file;

    private String filename;

    /**
     * Keeps only the text after the last slash and appends the size suffix, e.g. ".../a/photo.png"
     * with "_200" gives "photo.png_200".
     */
    public static String convertUrlToFileName(String urlString, String imgSize) {
        if (urlString == null)
            return null;
        String[] sp = urlString.split("/");
        return sp[sp.length - 1] + getFileSize(imgSize);
    }

    private static String getFileSize(String imgSize) {
        return (imgSize == null || "".equals(imgSize)) ? "" : imgSize;
    }

    public synchronized Bitmap getBitMapFromUrl(String urlStr, String imgSize) {

        if (urlStr == null || "".equals(urlStr))
            return null;

        FileOutputStream fos = null;
        InputStream is = null;
        Bitmap bit = null;
        URL myFileUrl = null;
        try {

            file = new File(Customer.LOCAL_pic_PATH);
            if (!file.exists())
                file.mkdirs();
            filename = convertUrlToFileName(urlStr, imgSize);
            // Any name without ".jpg" somewhere in it gets the extension, so the example above is
            // stored as "photo.png_200.jpg".
            if (filename.lastIndexOf(".jpg") == -1) {
                filename = filename + ".jpg";
            }
            file = new File(Customer.LOCAL_pic_PATH + "/" + filename);
            // A cached file is returned without any network check, so whatever bytes were saved
            // under this name are decoded from then on.
            if (file.exists()) {
                return loadSDCardBitmap(file.getAbsolutePath()); // 本地文件存在则加载本地文件
            } else {
                // Only strings containing "http" are fetched; anything else not in the cache gives
                // null. The size suffix is appended to the request URL as well as to the file
                // name.
                if (urlStr.indexOf("http") != -1) {
                    String imgPath = urlStr + getFileSize(imgSize);
                    myFileUrl = new URL(imgPath); // 不存在且是网络图片则从网络下载
                } else {
                    return bit;
                }
            }

            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setInstanceFollowRedirects(true);
            is = conn.getInputStream();

            // An unknown length (-1), an empty body or a one-byte body is never written; the
            // method then returns null without creating the cache file.
            if (conn.getContentLength() > 1 && is != null) {
                fos = new FileOutputStream(file);
                byte[] buf = new byte[BUFFER_SIZE];
                int downloadSize = 0;
                while (true) {
                    int numread = is.read(buf, 0, BUFFER_SIZE);
                    if (numread == -1) {
                        break;
                    }
                    fos.write(buf, 0, numread);
                    downloadSize += numread - 50;
                }

                conn.disconnect();
                bit = loadSDCardBitmap(file.getAbsolutePath());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            // HttpURLConnection raises this for a 404 response, and FileOutputStream raises it
            // when the cache file cannot be created.
            Log.e("request", urlStr + " not found");
        } catch (IOException e1) {
            e1.printStackTrace();
            // A body cut off mid-read leaves a partial file, which the cache would return from now on.
            if (fos != null)
                file.delete();
        } catch (OutOfMemoryError error) {
            // Only asks the VM to collect garbage; the method still returns null.
            clearCache();
        } finally {
            // Closes both streams whatever happened before, ignoring close errors, so no file or
            // connection stream is left open.
            try {
                if (is != null) {
                    is.close();
                    is = null;
                }
                if (fos != null)
                    fos.close();
            } catch (IOException e2) {
            }
        }
        return bit;
    }

    public Bitmap loadSDCardBitmap(String loadPath) {

        InputStream is = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and no alpha, half of ARGB_8888, so transparent
        // images lose their alpha channel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // Purgeable and input-shareable are deprecated options that newer Android releases ignore.
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        try {
            File file = new File(loadPath);
            // A missing file gives null rather than an exception, as does a file that
            // BitmapFactory cannot decode.
            if (!file.exists()) {
                return null;
            }
            is = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
            if (null != bitmap) {
                return bitmap;
            } else {
                return null;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            clearCache();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Only hints the VM to run garbage collection; no cache entries or files are removed.
     */
    public void clearCache() {
        System.gc();
    }
}
