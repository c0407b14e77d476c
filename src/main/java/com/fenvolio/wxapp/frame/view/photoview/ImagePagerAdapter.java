package com.fenvolio.wxapp.frame.view.photoview;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvolio.wxapp.frame.util.ImageHelper;

import java.util.List;

/**
 * Pages of full-size photos for a ViewPager. Each page shows one PhotoItem; a tap and a long
 * press on a page are reported to the PhotoActionListener with the page's position.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private List<PhotoItem> photos;
    private PhotoActionListener listener;

    public ImagePagerAdapter(List<PhotoItem> photos, PhotoActionListener listener) {
        this.photos = photos;
        this.listener = listener;
    }

    public List<PhotoItem> getPhotos() {
        return photos;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        PhotoItem item = photos.get(position);
        // A url without a scheme is a local file path; a drawable, when given, shows while loading.
        boolean remote = item.url != null && item.url.contains("://");
        if (remote) {
            if (item.drawable != null) {
                ImageHelper.displayImageWithDrawable(item.url, item.drawable, imageView);
            } else {
                ImageHelper.displayImage(item.url, imageView);
            }
        } else {
            if (item.drawable != null) {
                ImageHelper.displayFileImageWithDrawable(item.url, item.drawable, imageView);
            } else {
                ImageHelper.displayFileImage(item.url, imageView);
            }
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoTap(position);
                }
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onPhotoLongClick(position);
                }
                return true;
            }
        });
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * One photo: its url or local path, an optional drawable shown while it loads, and the
     * selected mark the preview screens use to drop photos.
     */
    public static class PhotoItem {
        public String url;
        public Drawable drawable;
        public boolean selected;

        public PhotoItem(String url) {
            this.url = url;
        }

        public PhotoItem(String url, Drawable drawable) {
            this.url = url;
            this.drawable = drawable;
        }
    }

    public interface PhotoActionListener {
        void onPhotoTap(int position);

        void onPhotoLongClick(int position);
    }
}
