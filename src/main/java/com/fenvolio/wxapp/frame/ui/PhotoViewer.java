/*
 * Shows a full-screen image browser inside the activity, built on a ViewPager with a page counter
 * and a save button. The show and showFrom variants wrap URLs, and optionally a drawable, into
 * ImageItem lists and pass them to showPhotos. showPhotos builds the pager pages, wires the tap,
 * long-press and page-change listeners, and tracks the visible page in currentIndex. The save
 * button copies the current image into the save directory and asks the media scanner to index it.
 * The constructor looks up the views, so the hosting layout must contain these ids.
 */
package com.fenvolio.wxapp.frame.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.ImageFileHelper.ImageItem;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.photoview.ImagePagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @explain 查看大图（保存到本地/滑动浏览）
 */
public class PhotoViewer {
    Activity activity;
    View glanceView;
    ViewPager pager;
    TextView numText;
    View saveButton;
    /**
     * Index of the visible page, set when the viewer opens and on every page selection, and read
     * when saving.
     */
    int currentIndex;

    public PhotoViewer(Activity activity) {
        this.activity = activity;
        glanceView = activity.findViewById(R.id.ilu_glance_view);
        pager = (ViewPager) activity.findViewById(R.id.ilu_view_pager);
        numText = (TextView) activity.findViewById(R.id.ilu_num_txt);
        saveButton = activity.findViewById(R.id.ilu_img_save);
    }

    public void show(String url) {
        List<ImageItem> list = new ArrayList<ImageFileHelper.ImageItem>();
        ImageItem item = new ImageItem();
        item.path = url;
        list.add(item);
        showPhotos(list, 0);
    }

    public void show(String url, Drawable drawable) {
        List<ImageItem> list = new ArrayList<ImageFileHelper.ImageItem>();
        ImageItem item = new ImageItem();
        item.path = url;
        item.drawable = drawable;
        list.add(item);
        showPhotos(list, 0);
    }

    public void showFrom(int pos, List<String> urls) {
        List<ImageItem> list = new ArrayList<ImageFileHelper.ImageItem>();
        for (String url : urls) {
            ImageItem item = new ImageItem();
            item.path = url;
            list.add(item);
        }
        showPhotos(list, pos);
    }

    public void showPhotos(final List<ImageItem> list, int pos) {
        currentIndex = pos;
        glanceView.setVisibility(View.VISIBLE);
        // Counter visibility follows the size of the incoming list, including any add-button
        // entry.
        if (list.size() == 1) {
            numText.setVisibility(View.GONE);
        } else {
            numText.setVisibility(View.VISIBLE);
        }

        // The add-button cell gets no page, so photos can be shorter than list.
        final List<ImagePagerAdapter.PhotoItem>
                photos = new ArrayList<ImagePagerAdapter.PhotoItem>();
        for (ImageItem item : list) {
            if (!item.addButton) {
                ImagePagerAdapter.PhotoItem photo = new ImagePagerAdapter.PhotoItem(item.path,
                        item.drawable);
                photos.add(photo);
            }
        }

        pager.setAdapter(new ImagePagerAdapter(photos, new ImagePagerAdapter.PhotoActionListener() {

            @Override
            public void onPhotoTap(int pos) {
                glanceView.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
            }

            @Override
            public void onPhotoLongClick(int pos) {
                // A long press is the only action that reveals the save button.
                saveButton.setVisibility(View.VISIBLE);
            }
        }));

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any change in scroll state hides the save button, so it never stays visible over
                // a different page.
                saveButton.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeping the index current here means the save action always copies the page the
                // user is looking at.
                currentIndex = position;
                numText.setText(position + 1 + "/" + photos.size());
            }
        });
        // Addition runs before string concatenation, so opening at pos 2 among 5 photos shows
        // "3/5".
        numText.setText(pos + 1 + "/" + photos.size());
        pager.setCurrentItem(pos);
        saveButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamped name keeps repeated saves from overwriting each other.
                final String path = FileUtil.getSaveDirPath() + System.currentTimeMillis()
                        + ".jpg";
                FileUtil.copyFile(list.get(currentIndex).path, path);
                saveButton.setVisibility(View.GONE);
                ToastUtil.showShortToast(activity,
                        activity.getResources().getString(R.string
                                .x20) + path);
                Uri uri = FileUtil.getFileUri(new File(path));
                // The media-scan broadcast makes the copied file show up in the device gallery.
                activity.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
        });
    }

    /**
     * The glance view's visibility is the viewer's open or closed state, and both hide() and a
     * photo tap clear it.
     */
    public boolean isShowing() {
        return glanceView.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        glanceView.setVisibility(View.GONE);
    }
}
