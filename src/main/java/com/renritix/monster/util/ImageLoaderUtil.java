/*
 * Builds wrappers around the Universal Image Loader singleton: each factory initializes
 * ImageLoader.getInstance() with the same configuration and keeps its own display options, which
 * downImage applies. The configuration sets lower-priority worker threads, newest-first task
 * order, one cached size per image in memory and MD5-based disk file names.
 */
package com.renritix.monster.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renritix.monster.R;

public class ImageLoaderUtil {

  public ImageLoader mImgLoader;
  public DisplayImageOptions mDIOption;

  private ImageLoaderUtil() {

  }

  public static ImageLoaderUtil getAvatarImageLoader(Context context) {
    ImageLoaderUtil loaderUtil = new ImageLoaderUtil();
    // Defaults for loads that pass no options; downImage always passes mDIOption, so these apply
    // only to other callers of the shared loader.
    DisplayImageOptions imageLoaderOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .defaultDisplayImageOptions(imageLoaderOptions).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();

    loaderUtil.mImgLoader = ImageLoader.getInstance();
    loaderUtil.mImgLoader.init(config);
    // Avatar options: the default avatar drawable covers loading, empty URI and failure, only
    // memory caching is on, and a 1000-pixel corner radius rounds the shown image.
    loaderUtil.mDIOption = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.gs_def_avatar_2x).showImageForEmptyUri(R.drawable.gs_def_avatar_2x)
            .showImageOnFail(R.drawable.gs_def_avatar_2x).cacheInMemory(true).cacheOnDisc(false).displayer(new RoundedBitmapDisplayer(1000)).build();

    return loaderUtil;

  }

  public static ImageLoaderUtil getImageLoader(Context context, int rid) {
    ImageLoaderUtil loaderUtil = new ImageLoaderUtil();
    DisplayImageOptions imageLoaderOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .defaultDisplayImageOptions(imageLoaderOptions).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();

    loaderUtil.mImgLoader = ImageLoader.getInstance();
    loaderUtil.mImgLoader.init(config);
    // rid covers the loading, empty and failure states; unlike the avatar options, disk caching is
    // on here.
    loaderUtil.mDIOption = new DisplayImageOptions.Builder().showImageOnLoading(rid).showImageForEmptyUri(rid).showImageOnFail(rid).cacheInMemory(true)
            .cacheOnDisc(true).build();

    return loaderUtil;

  }

  public void downImage(String imgUrl, ImageView view) {
    // Null or empty values go to the loader unchanged so that it shows the empty-URI drawable.
    if (imgUrl == null || "".equals(imgUrl)) {
      this.mImgLoader.displayImage(imgUrl, view, this.mDIOption);
    } else {
      if (imgUrl.contains("http://") || imgUrl.contains("https://")) {

      } else {
        imgUrl = "http://" + imgUrl;
      }
      this.mImgLoader.displayImage(imgUrl, view, this.mDIOption);
    }

  }
}
