/*
 * Wraps the Universal Image Loader singleton so every screen shares the same display settings, and
 * gathers drawables from view trees. buildOptions and buildOptionsWithDrawable assemble
 * DisplayImageOptions with caching in memory and on disk, EXIF handling, IN_SAMPLE_INT scaling,
 * RGB_565 bitmaps and optional rounded corners. The optionsFor* and defaultOptions helpers pick
 * which placeholder resources to use. Most display methods map a null URI to "" and then check
 * whether the loader's disk cache already holds a file for that URI. A cached image is shown with
 * fail-only options, with no loading placeholder; otherwise a loading placeholder is set. The
 * loader must be initialised before any display method runs, because each one goes through
 * ImageLoader.getInstance().
 */
package com.fenvolio.wxapp.frame.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.fenvolio.wxapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 对imageloader接口进行二次封装，统一管理图片加载显示的配置参数
 * 加载图片方法命名：displayImage+参数，例如： displayImageWithDrawable就是带默认图片
 */
public class ImageHelper {

    /**
     * Shows the loading icon while fetching, and the fail icon for both an empty URI and an error;
     * corners are not rounded.
     */
    public static DisplayImageOptions defaultOptions() {
        return buildOptions(R.drawable.base_frame_img_loading_icon, R.drawable.base_frame_img_loading_fail_icon, R.drawable.base_frame_img_loading_fail_icon, 0);
    }

    /**
     * Passing 0 as the loading image leaves the loading placeholder unset, so an image already on
     * disk appears without a brief placeholder flash.
     */
    public static DisplayImageOptions optionsForResource(int failImage) {
        return buildOptions(0, failImage, failImage, 0);
    }


    /**
     * 以Drawable为默认图片的显示配置
     */
    public static DisplayImageOptions optionsForDrawable(Drawable drawable) {
        // The caller's drawable is shown while loading; an empty URI and a failure fall back to
        // the shared resource icons.
        return buildOptionsWithDrawable(drawable, R.drawable.base_frame_img_loading_icon, R.drawable.base_frame_img_loading_fail_icon, 0);

    }


    public static DisplayImageOptions buildOptionsWithDrawable(Drawable loadingDrawable, int emptyUriImage, int failImage, int globalradius) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(emptyUriImage)
                .showImageOnFail(failImage).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565);
        // With a null drawable the else branch resets the empty-URI image to the loading icon,
        // replacing the emptyUriImage argument. A null drawable therefore means no loading
        // placeholder, and an empty URI shows the loading icon.
        if (loadingDrawable != null)
            builder = builder.showImageOnLoading(loadingDrawable);
        else
            builder = builder.showImageForEmptyUri(R.drawable.base_frame_img_loading_icon);


        // The radius is in pixels and goes to RoundedBitmapDisplayer; 0 keeps the loader's default
        // displayer.
        if (globalradius != 0) {
            builder = builder.displayer(new RoundedBitmapDisplayer(globalradius));
        }


        return builder.build();
    }

    public static DisplayImageOptions optionsForResources(int loadingImage, int failImage) {
        return buildOptions(loadingImage, failImage, failImage, 0);
    }

    /**
     * 0 is never a valid resource id, so it stands for "no loading placeholder" here, while
     * emptyUriImage and failImage are always set.
     */
    public static DisplayImageOptions buildOptions(int loadingImage, int emptyUriImage, int failImage, int globalradius) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(emptyUriImage)
                .showImageOnFail(failImage).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565);
        if (loadingImage != 0)
            builder = builder.showImageOnLoading(loadingImage);


        if (globalradius != 0) {
            builder = builder.displayer(new RoundedBitmapDisplayer(globalradius));
        }

        return builder.build();
    }


    public static void displayImage(String imageUri, ImageView imageView) {
        // Mapping null to "" gives the disk-cache lookup a non-null key, and the loader then shows
        // the empty-URI image.
        if (imageUri == null) {
            imageUri = "";
        }
        // The false argument tells the loader not to use the view's measured size when deciding
        // the decode size.
        ImageViewAware imageAware = new ImageViewAware(imageView, false);
        // The cache check only chooses the placeholder set; it does not skip loading, because the
        // loader still reads the cached file itself.
        if (ImageLoader.getInstance().getDiskCache().get(imageUri).exists()) {
            ImageLoader.getInstance().displayImage(imageUri, imageAware, optionsForResource(R.drawable.base_frame_img_loading_fail_icon));
        } else {
            ImageLoader.getInstance().displayImage(imageUri, imageAware, defaultOptions());
        }
    }

    public static void displayImageWithDrawable(String url, Drawable drawable, ImageView imageView) {
        if (url == null) {
            url = "";
        }
        ImageViewAware imageAware = new ImageViewAware(imageView, false);
        if (ImageLoader.getInstance().getDiskCache().get(url).exists()) {
            ImageLoader.getInstance().displayImage(url, imageAware, optionsForResource(R.drawable.base_frame_img_loading_fail_icon));
        } else {
            ImageLoader.getInstance().displayImage(url, imageAware, optionsForDrawable(drawable));
        }
    }

    /**
     * Passes the ImageView directly rather than an ImageViewAware, and forwards the listener for
     * start, completion and failure callbacks.
     */
    public static void displayImageWithListener(String url, Drawable drawable, ImageView imageView, ImageLoadingListener listener) {
        if (url == null) {
            url = "";
        }
        if (ImageLoader.getInstance().getDiskCache().get(url).exists()) {
            ImageLoader.getInstance().displayImage(url, imageView, optionsForResource(R.drawable.base_frame_img_loading_fail_icon), listener);
        } else {
            ImageLoader.getInstance().displayImage(url, imageView, optionsForDrawable(drawable), listener);
        }
    }

    /**
     * Skips the cache check, so no loading placeholder is ever shown.
     */
    public static void displayImageOrFail(String url, ImageView imageView) {
        if (url == null) {
            url = "";
        }
        ImageLoader.getInstance().displayImage(url, imageView, optionsForResource(R.drawable.base_frame_img_loading_fail_icon));
    }


    /**
     * The same cache rule applies, but the radius is passed through so the result is drawn with
     * rounded corners.
     */
    public static void displayImageWithLoadingRes(String url, ImageView imageView, int globalradius) {
        if (url == null) {
            url = "";
        }
        if (ImageLoader.getInstance().getDiskCache().get(url).exists()) {
            ImageLoader.getInstance().displayImage(url, imageView, buildOptions(0, R.drawable.base_frame_img_loading_fail_icon, R.drawable.base_frame_img_loading_fail_icon, globalradius));
        } else {
            ImageLoader.getInstance().displayImage(url, imageView, buildOptions(R.drawable.base_frame_img_loading_icon, R.drawable.base_frame_img_loading_fail_icon, R.drawable.base_frame_img_loading_fail_icon, globalradius));
        }
    }

    /**
     * Cached images get failResource only; uncached ones also show loadingResource while fetching.
     */
    public static void displayImageWithRes(String imageUri, ImageView imageView, int loadingResource, int failResource) {
        if (imageUri == null) {
            imageUri = "";
        }
        ImageViewAware imageAware = new ImageViewAware(imageView, false);
        if (ImageLoader.getInstance().getDiskCache().get(imageUri).exists()) {
            ImageLoader.getInstance().displayImage(imageUri, imageAware, optionsForResource(failResource));
        } else {
            ImageLoader.getInstance().displayImage(imageUri, imageAware, optionsForResources(loadingResource, failResource));
        }
    }


    public static void displayImageWithOptionsListener(String url, ImageView imageView, ImageLoadingListener listener) {
        if (url == null) {
            url = "";
        }
        if (ImageLoader.getInstance().getDiskCache().get(url).exists()) {
            ImageLoader.getInstance().displayImage(url, imageView, optionsForResource(R.drawable.base_frame_img_loading_fail_icon), listener);
        } else {
            ImageLoader.getInstance().displayImage(url, imageView, defaultOptions(), listener);
        }
    }

    /**
     * The progress listener receives byte counts while the image downloads; cached images use
     * fail-only options as elsewhere.
     */
    public static void displayImageWithProgress(String url, ImageView imageView, ImageLoadingListener listener, ImageLoadingProgressListener progress) {
        if (url == null) {
            url = "";
        }
        if (ImageLoader.getInstance().getDiskCache().get(url).exists()) {
            ImageLoader.getInstance().displayImage(url, imageView, optionsForResource(R.drawable.base_frame_img_loading_fail_icon), listener, progress);
        } else {
            ImageLoader.getInstance().displayImage(url, imageView, defaultOptions(), listener, progress);
        }
    }

    public static void displayFileImage(String imageUri, ImageView imageView) {
        if (imageUri == null) {
            imageUri = "";
        }
        if (ImageLoader.getInstance().getDiskCache().get(ImageDownloader.Scheme.FILE.wrap(imageUri)).exists()) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imageUri), imageView, optionsForResource(R.drawable.base_frame_img_loading_fail_icon));
        } else {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imageUri), imageView, defaultOptions());
        }
    }

    public static void displayFileImageWithDrawable(String imageUri, Drawable drawable, ImageView imageView) {
        if (imageUri == null) {
            imageUri = "";
        }
        if (ImageLoader.getInstance().getDiskCache().get(ImageDownloader.Scheme.FILE.wrap(imageUri)).exists()) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imageUri), imageView, optionsForResource(R.drawable.base_frame_img_loading_fail_icon));
        } else {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imageUri), imageView, optionsForDrawable(drawable));
        }
    }

    public static void displayFileImageOrFail(String imageUri, ImageView imageView) {
        if (imageUri == null) {
            imageUri = "";
        }
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imageUri), imageView, optionsForResource(R.drawable.base_frame_img_loading_fail_icon));
    }

    /**
     * Uses failResource for both the empty-URI and the failure image, with no loading placeholder.
     */
    public static void displayFileImageWithSize(String imageUri, ImageView imageView, int failResource) {
        if (imageUri == null) {
            imageUri = "";
        }
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imageUri), imageView, optionsForResources(0, failResource));
    }

    /**
     * One resource serves as the loading, empty-URI and failure image.
     */
    public static void displayFileImageWithResSize(String imageUri, ImageView imageView, int imageResource) {
        if (imageUri == null) {
            imageUri = "";
        }
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imageUri), imageView, optionsForResources(imageResource, imageResource));
    }

    /**
     * Unlike the other methods, this one does not map a null path to "" before wrapping it.
     */
    public static void displayFileImageDefault(String imageUri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imageUri), imageView, defaultOptions());
    }

    /**
     * Rounded-corner variant for local files; roundsize is the corner radius in pixels.
     */
    public static void displayFileImageWithRes(String imageUri, ImageView imageView, int roundsize) {
        if (imageUri == null) {
            imageUri = "";
        }

        if (ImageLoader.getInstance().getDiskCache().get(ImageDownloader.Scheme.FILE.wrap(imageUri)).exists()) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imageUri), imageView, buildOptions(0, R.drawable.base_frame_img_loading_fail_icon, R.drawable.base_frame_img_loading_fail_icon, roundsize));
        } else {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imageUri), imageView, buildOptions(R.drawable.base_frame_img_loading_icon, R.drawable.base_frame_img_loading_fail_icon, R.drawable.base_frame_img_loading_fail_icon, roundsize));
        }

    }


    /**
     * Builds the same options as defaultOptions and optionsForResource, but passes the ImageView
     * directly instead of an ImageViewAware.
     */
    public static void displayImageDefaultSize(String imageUri, ImageView imageView) {
        if (imageUri == null) {
            imageUri = "";
        }
        if (ImageLoader.getInstance().getDiskCache().get(imageUri).exists()) {
            ImageLoader.getInstance().displayImage(imageUri, imageView, buildOptions(0, R.drawable.base_frame_img_loading_fail_icon, R.drawable.base_frame_img_loading_fail_icon, 0));
        } else {
            ImageLoader.getInstance().displayImage(imageUri, imageView, buildOptions(R.drawable.base_frame_img_loading_icon, R.drawable.base_frame_img_loading_fail_icon, R.drawable.base_frame_img_loading_fail_icon, 0));
        }

    }


    /**
     * Only the list's currently attached child views are visited, so rows scrolled off screen
     * contribute nothing. Each visited row must contain an ImageView with viewId, and entries can
     * be null where a view has no drawable.
     */
    public static List<Drawable> collectDrawables(View root, int viewId) {
        List<Drawable> list = new ArrayList<Drawable>();
        if (root instanceof AbsListView) {
            for (int i = 0; i < ((AbsListView) root).getChildCount(); i++) {
                View child = ((AbsListView) root).getChildAt(i);

                ImageView image = (ImageView) child.findViewById(viewId);
                Drawable drawable = image.getDrawable();
                list.add(drawable);
            }
        } else if (root instanceof ImageView) {
            list.add(((ImageView) root).getDrawable());
        } else {
            // Any root that is neither an AbsListView nor an ImageView is rejected.
            throw new IllegalArgumentException("参数必须是AbsListView 或者ImageView");
        }
        return list;
    }

    /**
     * For each direct child of the root and each id, the first matching descendant is looked up. A
     * visible ImageView adds its drawable, and an AbsListView found by id is searched again with
     * the same ids. Example: 2 children and ids {a, b} give at most 4 lookups at this level. A
     * root ImageView is added whatever its visibility.
     */
    public static List<Drawable> collectDrawablesByIds(View root, int... viewIds) {
        List<Drawable> list = new ArrayList<Drawable>();
        if (root instanceof ViewGroup) {
            Log.d("getThumbs child count", "" + ((ViewGroup) root).getChildCount());
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                for (int j = 0; j < viewIds.length; j++) {
                    View view = ((ViewGroup) root).getChildAt(i).findViewById(viewIds[j]);
                    if (view != null) {
                        if (view instanceof ImageView && view.getVisibility() == View.VISIBLE) {
                            ImageView image = (ImageView) view;
                            Drawable drawable = image.getDrawable();
                            list.add(drawable);
                        } else if (view instanceof AbsListView) {
                            list.addAll(collectDrawablesByIds(view, viewIds));
                        }
                    }
                }

            }
        } else if (root instanceof ImageView) {
            list.add(((ImageView) root).getDrawable());
        } else {
            throw new IllegalArgumentException("参数必须是ViewGroup 或者ImageView");
        }
        return list;
    }


}
