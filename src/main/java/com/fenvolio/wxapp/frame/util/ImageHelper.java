package com.fenvolio.wxapp.frame.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.b.a.b.c.c;
import com.b.a.b.d_2;
import com.fenvolio.wxapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 对imageloader接口进行二次封装，统一管理图片加载显示的配置参数
 * 加载图片方法命名：displayImage+参数，例如： displayImageWithDrawable就是带默认图片
 */
public class ImageHelper {

    public static com.b.a.b.c_2 defaultOptions() {
        return buildOptions(R.drawable.base_frame_img_loading_icon, R.drawable.base_frame_img_loading_fail_icon, R.drawable.base_frame_img_loading_fail_icon, 0);
    }

    public static com.b.a.b.c_2 optionsForResource(int loadingImage) {
        return buildOptions(0, loadingImage, loadingImage, 0);
    }


    /**
     * 以Drawable为默认图片的显示配置
     */
    public static com.b.a.b.c_2 optionsForDrawable(Drawable file) {
        return buildOptionsWithDrawable(file, R.drawable.base_frame_img_loading_icon, R.drawable.base_frame_img_loading_fail_icon, 0);

    }


    public static com.b.a.b.c_2 buildOptionsWithDrawable(Drawable file, int emptyimage, int loadingimage, int globalradius) {
        com.b.a.b.c_2.a_2 cache = new com.b.a.b.c_2.a_2()
                .c(emptyimage)
                .d(loadingimage).b(true).c(true).e(true)
                .a(com.b.a.b.a.d.IN_SAMPLE_INT)
                .a(Bitmap.Config.RGB_565);
        if (file != null)
            cache = cache.a(file);
        else
            cache = cache.c(R.drawable.base_frame_img_loading_icon);


        if (globalradius != 0) {
            cache = cache.a(new c(globalradius));
        }


        return cache.d();
    }

    public static com.b.a.b.c_2 optionsForResources(int emptyimage, int loadingimage) {
        return buildOptions(emptyimage, loadingimage, loadingimage, 0);
    }

    public static com.b.a.b.c_2 buildOptions(int emptyimage, int loadingimage, int globalimgres, int globalradius) {
        com.b.a.b.c_2.a_2 cache = new com.b.a.b.c_2.a_2()
                .c(loadingimage)
                .d(globalimgres).b(true).c(true).e(true)
                .a(com.b.a.b.a.d.IN_SAMPLE_INT)
                .a(Bitmap.Config.RGB_565);
        if (emptyimage != 0)
            cache = cache.b(emptyimage);


        if (globalradius != 0) {
            cache = cache.a(new c(globalradius));
        }

        return cache.d();
    }


    public static void displayImage(String imageUri, ImageView imageView) {
        if (imageUri == null) {
            imageUri = "";
        }
        com.b.a.b.e.b_2 imageAware2 = new com.b.a.b.e.b_2(imageView, false);
        if (d_2.a().f().a(imageUri).exists()) {
            d_2.a().a(imageUri, imageAware2, optionsForResource(R.drawable.base_frame_img_loading_fail_icon));
        } else {
            d_2.a().a(imageUri, imageAware2, defaultOptions());
        }
    }

    public static void displayImageWithDrawable(String url, Drawable drawable, ImageView imageView) {
        if (url == null) {
            url = "";
        }
        com.b.a.b.e.b_2 imageAware2 = new com.b.a.b.e.b_2(imageView, false);
        if (d_2.a().f().a(url).exists()) {
            d_2.a().a(url, imageAware2, optionsForResource(R.drawable.base_frame_img_loading_fail_icon));
        } else {
            d_2.a().a(url, imageAware2, optionsForDrawable(drawable));
        }
    }

    public static void displayImageWithListener(String url, Drawable drawable, ImageView imageView, com.b.a.b.f.a_2 listener) {
        if (url == null) {
            url = "";
        }
        if (d_2.a().f().a(url).exists()) {
            d_2.a().a(url, imageView, optionsForResource(R.drawable.base_frame_img_loading_fail_icon), listener);
        } else {
            d_2.a().a(url, imageView, optionsForDrawable(drawable), listener);
        }
    }

    public static void displayImageOrFail(String url, ImageView imageView) {
        if (url == null) {
            url = "";
        }
        d_2.a().a(url, imageView, optionsForResource(R.drawable.base_frame_img_loading_fail_icon));
    }


    public static void displayImageWithLoadingRes(String url, ImageView imageView, int globalradius) {
        if (url == null) {
            url = "";
        }
        if (d_2.a().f().a(url).exists()) {
            d_2.a().a(url, imageView, buildOptions(0, R.drawable.base_frame_img_loading_fail_icon, R.drawable.base_frame_img_loading_fail_icon, globalradius));
        } else {
            d_2.a().a(url, imageView, buildOptions(R.drawable.base_frame_img_loading_icon, R.drawable.base_frame_img_loading_fail_icon, R.drawable.base_frame_img_loading_fail_icon, globalradius));
        }
    }

    public static void displayImageWithRes(String imageUri, ImageView imageView, int loadingresurce, int fileresource) {
        if (imageUri == null) {
            imageUri = "";
        }
        com.b.a.b.e.b_2 imageAware2 = new com.b.a.b.e.b_2(imageView, false);
        if (d_2.a().f().a(imageUri).exists()) {
            d_2.a().a(imageUri, imageAware2, optionsForResource(fileresource));
        } else {
            d_2.a().a(imageUri, imageAware2, optionsForResources(loadingresurce, fileresource));
        }
    }


    public static void displayImageWithOptionsListener(String url, ImageView imageView, com.b.a.b.f.a_2 listener) {
        if (url == null) {
            url = "";
        }
        if (d_2.a().f().a(url).exists()) {
            d_2.a().a(url, imageView, optionsForResource(R.drawable.base_frame_img_loading_fail_icon), listener);
        } else {
            d_2.a().a(url, imageView, defaultOptions(), listener);
        }
    }

    public static void displayImageWithProgress(String url, ImageView imageView, com.b.a.b.f.a_2 listener, com.b.a.b.f.b_2 progress) {
        if (url == null) {
            url = "";
        }
        if (d_2.a().f().a(url).exists()) {
            d_2.a().a(url, imageView, optionsForResource(R.drawable.base_frame_img_loading_fail_icon), listener, progress);
        } else {
            d_2.a().a(url, imageView, defaultOptions(), listener, progress);
        }
    }

    public static void displayFileImage(String imageUri, ImageView imageView) {
        if (imageUri == null) {
            imageUri = "";
        }
        if (d_2.a().f().a(com.b.a.b.d.b_2.a_2.FILE.b(imageUri)).exists()) {
            d_2.a().a(com.b.a.b.d.b_2.a_2.FILE.b(imageUri), imageView, optionsForResource(R.drawable.base_frame_img_loading_fail_icon));
        } else {
            d_2.a().a(com.b.a.b.d.b_2.a_2.FILE.b(imageUri), imageView, defaultOptions());
        }
    }

    public static void displayFileImageWithDrawable(String imageUri, Drawable drawable, ImageView imageView) {
        if (imageUri == null) {
            imageUri = "";
        }
        if (d_2.a().f().a(com.b.a.b.d.b_2.a_2.FILE.b(imageUri)).exists()) {
            d_2.a().a(com.b.a.b.d.b_2.a_2.FILE.b(imageUri), imageView, optionsForResource(R.drawable.base_frame_img_loading_fail_icon));
        } else {
            d_2.a().a(com.b.a.b.d.b_2.a_2.FILE.b(imageUri), imageView, optionsForDrawable(drawable));
        }
    }

    public static void displayFileImageOrFail(String imageUri, ImageView imageView) {
        if (imageUri == null) {
            imageUri = "";
        }
        d_2.a().a(com.b.a.b.d.b_2.a_2.FILE.b(imageUri), imageView, optionsForResource(R.drawable.base_frame_img_loading_fail_icon));
    }

    public static void displayFileImageWithSize(String imageUri, ImageView imageView, int loadingresurce) {
        if (imageUri == null) {
            imageUri = "";
        }
        d_2.a().a(com.b.a.b.d.b_2.a_2.FILE.b(imageUri), imageView, optionsForResources(0, loadingresurce));
    }

    public static void displayFileImageWithResSize(String imageUri, ImageView imageView, int roundsize) {
        if (imageUri == null) {
            imageUri = "";
        }
        d_2.a().a(com.b.a.b.d.b_2.a_2.FILE.b(imageUri), imageView, optionsForResources(roundsize, roundsize));
    }

    public static void displayFileImageDefault(String imageUri, ImageView imageView) {
        d_2.a().a(com.b.a.b.d.b_2.a_2.FILE.b(imageUri), imageView, defaultOptions());
    }

    public static void displayFileImageWithRes(String imageUri, ImageView imageView, int roundsize) {
        if (imageUri == null) {
            imageUri = "";
        }

        if (d_2.a().f().a(com.b.a.b.d.b_2.a_2.FILE.b(imageUri)).exists()) {
            d_2.a().a(com.b.a.b.d.b_2.a_2.FILE.b(imageUri), imageView, buildOptions(0, R.drawable.base_frame_img_loading_fail_icon, R.drawable.base_frame_img_loading_fail_icon, roundsize));
        } else {
            d_2.a().a(com.b.a.b.d.b_2.a_2.FILE.b(imageUri), imageView, buildOptions(R.drawable.base_frame_img_loading_icon, R.drawable.base_frame_img_loading_fail_icon, R.drawable.base_frame_img_loading_fail_icon, roundsize));
        }

    }


    public static void displayImageDefaultSize(String imageUri, ImageView imageView) {
        if (imageUri == null) {
            imageUri = "";
        }
        if (d_2.a().f().a(imageUri).exists()) {
            d_2.a().a(imageUri, imageView, buildOptions(0, R.drawable.base_frame_img_loading_fail_icon, R.drawable.base_frame_img_loading_fail_icon, 0));
        } else {
            d_2.a().a(imageUri, imageView, buildOptions(R.drawable.base_frame_img_loading_icon, R.drawable.base_frame_img_loading_fail_icon, R.drawable.base_frame_img_loading_fail_icon, 0));
        }

    }


    public static List<Drawable> collectDrawables(View root, int vid) {
        List<Drawable> list = new ArrayList<Drawable>();
        if (root instanceof AbsListView) {
            for (int i = 0; i < ((AbsListView) root).getChildCount(); i++) {
                View child = ((AbsListView) root).getChildAt(i);

                ImageView image = (ImageView) child.findViewById(vid);
                Drawable dr = image.getDrawable();
                list.add(dr);
            }
        } else if (root instanceof ImageView) {
            list.add(((ImageView) root).getDrawable());
        } else {
            throw new IllegalArgumentException("参数必须是AbsListView 或者ImageView");
        }
        return list;
    }

    public static List<Drawable> collectDrawablesByIds(View root, int... vid) {
        List<Drawable> list = new ArrayList<Drawable>();
        if (root instanceof ViewGroup) {
            Log.d("getThumbs child count", "" + ((ViewGroup) root).getChildCount());
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                for (int j = 0; j < vid.length; j++) {
                    View obj = ((ViewGroup) root).getChildAt(i).findViewById(vid[j]);
                    if (obj != null) {
                        if (obj instanceof ImageView && obj.getVisibility() == View.VISIBLE) {
                            ImageView image = (ImageView) obj;
                            Drawable dr = image.getDrawable();
                            list.add(dr);
                        } else if (obj instanceof AbsListView) {
                            list.addAll(collectDrawablesByIds(obj, vid));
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
