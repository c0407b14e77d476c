/*
 * Shows a list of image URLs as a slideshow that can be swiped or auto-advanced in either
 * direction without reaching an end. setImageUrls rebuilds the ImageViews and indicator dots, then
 * hands the pager a SlideAdapter that reports many virtual pages and maps each one back to a real
 * view by modulo. It also starts a Timer whose ticks post messages to the handler, which moves the
 * pager one page past currentIndex. PageChangeListener writes each selected page back into
 * currentIndex and recolours the dots, so manual swipes and auto-play share one position. Touching
 * an image pauses auto-play until the finger lifts.
 */
package com.fenvolio.wxapp.frame.view.slideimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EndlessSlideShowView extends FrameLayout {

    //设置轮播间隔时间
    private int intervalSeconds = 5;//5秒
    //设置点点大小
    private static int dotSize = 7;
    //放图片地址的集合
    private List<String> imageUrls;
    //放ImageView的集合
    private List<ImageView> imageViews;
    //放点点View的集合
    private List<View> dotViews;
    //显示图片的viewpager
    private ViewPager viewPager;
    //切换当前显示的图片
    private int currentIndex = 0;
    private Timer timer;
    private ItemClickListener itemClickListener;
    private SlideAdapter adapter;
    private PageChangeListener pageChangeListener;

    public EndlessSlideShowView(Context context) {
        this(context, null);
    }

    public EndlessSlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EndlessSlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLists();
    }

    /**
     * Cancels any running timer so there is only one source of ticks. The first tick fires after
     * intervalSeconds and the rest follow at that period; with the default 5, the delay and the
     * period are both 5000 ms. The TimerTask runs on the Timer's own thread and only sends a
     * message, so the page change runs on the handler's thread.
     */
    public void startAutoPlay() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (handler) {
                    handler.obtainMessage().sendToTarget();
                }
            }
        }, intervalSeconds * 1000, intervalSeconds * 1000);
    }

    /**
     * Cancels the timer from the last startAutoPlay call, so startAutoPlay must have run first;
     * the touch listener calls this on every ACTION_DOWN.
     */
    public void stopAutoPlay() {
        timer.cancel();
    }

    private void initLists() {
        imageViews = new ArrayList<>();
        dotViews = new ArrayList<>();
    }

    //填充滑动控件，先把所有内容全部实例化好，再放到view pager 当中
    private void populateViews(Context context) {
        if (imageUrls == null || imageUrls.size() == 0) {//当集合没有值时，即没有图片时，不往下执行
            return;
        }

        //使用inflate()的第三个参数，第二个参数设置父控件为我们当前控件，第三个参数设置为true的时候，即：给父控件添加一个子视图，
        // 即把我们布局填充的布局作为一个子View添加到当前的ViewGroup中
        LayoutInflater.from(context).inflate(R.layout.base_frame_view_slideshow, this, true);

        //实例化点线性布局
        LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dot_view);
        // Clears dots left by an earlier call before one dot per URL is added below.
        dotLayout.removeAllViews();

        //遍历图片地址集合
        // With fewer than 3 images each one gets several ImageViews, so the 3 pages the pager
        // keeps alive never share a view.
        int viewCount = imageUrls.size() < 3 ? imageUrls.size() * 3 : imageUrls.size();
        // Example: with 2 URLs viewCount is 6 and the views hold url0, url1, url0, url1, url0,
        // url1; with 4 URLs it is 4, one view each.
        for (int i = 0; i < viewCount; i++) {
            // The URL is kept in the view's tag and loaded only when SlideAdapter instantiates the
            // page.
            String url = imageUrls.get(i % imageUrls.size());
            ImageView iv = new ImageView(context);
            iv.setTag(url);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            // The click position is the URL index, so all three url0 views in the 2-URL case
            // report 0.
            final int position = i % imageUrls.size();
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            // The shared touch listener returns false, so the click listener above still fires
            // after it pauses and resumes auto-play.
            iv.setOnTouchListener(touchListener);
            imageViews.add(iv);
            // Only the first imageUrls.size() views get a dot, so the number of dots equals the
            // number of URLs even when views repeat.
            if (i >= imageUrls.size()) {
                continue;
            }

            //同时动态放置点点（ImageView）
            ImageView dotView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, dotSize), DensityUtil.dpToPx(context, dotSize));
            //设置dot间距
            params.leftMargin = 4;
            params.rightMargin = 4;

            //把第一个点点设置为选中状态，其它的设置为非选中状态
            if (dotViews.size() == 0) {
                dotView.setBackgroundResource(R.drawable.color_shape_round_red_2);
            } else {
                dotView.setBackgroundResource(R.drawable.color_shape_round_gray_2);
            }
            dotLayout.addView(dotView, params);
            dotViews.add(dotView);
        }

        // The pager is looked up once and kept for later calls.
        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(R.id.view_pager);
        }

        //设置焦点
        viewPager.setFocusable(true);

        // The adapter and the page listener are created once and reused when setImageUrls is
        // called again; setting the adapter again drops the old pages and reads the new count.
        if (adapter == null) {
            adapter = new SlideAdapter();
            viewPager.setAdapter(adapter);
        } else {
            viewPager.setAdapter(adapter);
        }

        if (pageChangeListener == null) {
            pageChangeListener = new PageChangeListener();
            viewPager.setOnPageChangeListener(pageChangeListener);
        }
        //设置当前显示的图片
        currentIndex = imageUrls.size() * 100;
        // Example: with 2 URLs there are 6000 virtual pages and the start is 200, which maps to
        // view 200 % 6 = 2 (url0) and dot 200 % 2 = 0, the dot already drawn red.
        viewPager.setCurrentItem(currentIndex);//中间值 ,可以大范围左右滚动
        // Keeps one page on each side of the current one attached.
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * Clears each drawable's callback so it no longer refers back to its ImageView; the drawables
     * stay set on the views.
     */
    public void releaseDrawables() {
        if (imageViews != null) {
            Drawable drawable;
            for (int i = 0; i < imageViews.size(); i++) {
                drawable = imageViews.get(i).getDrawable();
                if (drawable != null) {
                    drawable.setCallback(null);
                }
            }
        }
    }

    /**
     * Cancels the timer before the references are dropped, so no new tick is scheduled; a tick
     * already posted finds viewPager null and does nothing.
     */
    public void recycle() {
        releaseDrawables();
        //先停止自动播放，避免定时任务在viewPager置空后继续执行
        if (timer != null) {
            timer.cancel();
        }
        imageViews = null;
        imageUrls = null;
        imageViews = null;
        dotViews = null;
        viewPager = null;
        timer = null;
        itemClickListener = null;
        adapter = null;
        pageChangeListener = null;
    }

    //Handler对象
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The handler was created without a Looper argument, so it runs on the thread that
            // constructed the view. The pre-increment moves the pager to the next virtual page,
            // and onPageSelected then stores that same value back.
            super.handleMessage(msg);
            //设置当前显示的图片
            if (viewPager != null) {
                viewPager.setCurrentItem(++currentIndex);//当前页面当中，自己+1
            }
        }
    };

    /**
     * Shared by every ImageView; it never consumes the event, so dragging and clicks still reach
     * the pager and the click listeners.
     */
    OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                //一旦广告图片有任何的触摸，则停止自动播放
                case MotionEvent.ACTION_DOWN:
                    stopAutoPlay();
                    break;
                case MotionEvent.ACTION_UP:
                    //手指离开，继续开始自动播放
                    startAutoPlay();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    //触摸被取消，继续开始自动播放
                    startAutoPlay();
                    break;
            }
            //返回false，不消费事件，保证点击事件仍能触发
            return false;
        }
    };

    //设置广告的自动播放间隔时间
    public EndlessSlideShowView setIntervalSeconds(int intervalSeconds) {
        // A running timer keeps its old period until startAutoPlay runs again, for example after
        // the next touch is released.
        this.intervalSeconds = intervalSeconds;
        return this;
    }

    public EndlessSlideShowView setDotSize(int size) {
        // Changes the static size for all instances; it is read only when dots are built, so it
        // must be called before setImageUrls to matter.
        dotSize = size;
        return this;
    }

    public int getCurrentItem() {
        // Returns a virtual index; taking it modulo the URL count gives the URL index, e.g. 203
        // with 2 URLs gives 1.
        return viewPager.getCurrentItem();
    }

    /**
     * Replaces every ImageView's click listener. dotViews.size() equals the URL count, so the
     * position is again the URL index; with 2 URLs, view 5 reports 1.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
        if (imageViews != null) {
            for (int i = 0; i < imageViews.size(); i++) {
                final int position = i % dotViews.size();
                imageViews.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(v, position);
                    }
                });
            }
        }
    }

    /**
     * Receives the clicked view and the index of its URL in the list passed to setImageUrls.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    //设置数据源、显示view、启动
    public EndlessSlideShowView setImageUrls(Context context, List<String> imageUrls) {
        // Clears the old views' drawable callbacks while the old list is still reachable, before
        // it is replaced.
        releaseDrawables();
        imageViews = new ArrayList<>();
        dotViews = new ArrayList<>();
        // populateViews sets the real start page; when the list is null or empty it returns early
        // and this 0 stays.
        currentIndex = 0;
        this.imageUrls = imageUrls;
        populateViews(context);
        startAutoPlay();
        return this;
    }

    /**
     * The pages are the prebuilt ImageViews themselves, reused for every virtual position that
     * maps to them.
     */
    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The pager reports 1000 virtual pages per ImageView so it can be swiped a long way in
            // either direction; with 3 images getCount is 3000. It is 0 when there are no images.
            return imageViews.size() * 1000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the ImageView itself as the page key.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved for this adapter, so the pager has no adapter state to restore.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Example: with 3 ImageViews, virtual page 301 maps to view 1.
            position = position % imageViews.size();
            ImageView view = imageViews.get(position);
            // A view can have only one parent, and destroyItem leaves pages attached, so the view
            // may still be in the pager; it is detached first so the addView below does not throw.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            // Pages are shown center-cropped, replacing the scale type set in populateViews.
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image is requested again each time the page is instantiated, using the URL
            // stored in the tag.
            ImageHelper.displayImage("" + view.getTag(), view);
            ((ViewPager) container).addView(imageViews.get(position), 0);
            return imageViews.get(position);
        }

        /**
         * Does nothing, so a page scrolled out of range stays a child of the pager until
         * instantiateItem detaches and re-adds its view.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    /**
     * Keeps currentIndex and the dot colours in step with whichever page the pager selects.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        boolean settling = false;

        /**
         * state滑动状态改变 有三种状态，（0，1，2）
         * state==1的时候表示手指正在拖动
         * state==2的时候表示手指松开后页面正在自动滑动
         * state==0的时候表示什么都没做，就是停在那
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            // Records whether the pager is being dragged or settling after release; an idle state
            // leaves the flag unchanged.
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:// 手指拖动中
                    settling = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// 松手后自动滑动中
                    settling = true;
                    break;
            }
        }

        /**
         * position为当前的页面，以及页面偏移的百分比(positionOffSet)，positionOffSetPixels是偏移的像素位置
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Storing the selected page lets auto-play continue from wherever a manual swipe
            // stopped.
            currentIndex = position;
            //切换点点的状态
            position = position % dotViews.size();
            //设置点点的切换
            for (int i = 0; i < dotViews.size(); i++) {
                // Example: with 2 URLs, virtual page 203 makes dot 1 red and dot 0 grey.
                if (i == position) {
                    dotViews.get(position).setBackgroundResource(R.drawable.color_shape_round_red_2);
                } else {
                    dotViews.get(i).setBackgroundResource(R.drawable.color_shape_round_gray_2);
                }
            }
        }
    }
}
