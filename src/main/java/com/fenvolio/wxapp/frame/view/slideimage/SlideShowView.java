/*
 * Shows a list of image URLs as a slideshow with one pager page per image, auto-advancing and
 * wrapping from the last page back to the first. setImageUrls rebuilds the ImageViews and dots,
 * sets SlideAdapter on the ViewPager at page 0, and starts a single-thread scheduled executor.
 * Each SlideTask run posts a message to the handler, which moves currentIndex one step modulo the
 * image count and shows that page. PageChangeListener writes the selected page back into
 * currentIndex, recolours the dots, and can jump between the end pages when the pager comes to
 * rest. Touching an image pauses auto-play until release.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlideShowView extends FrameLayout {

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
    /**
     * Replaced on every startAutoPlay call, so at most one periodic SlideTask is scheduled at a
     * time.
     */
    private ScheduledExecutorService scheduledExecutor;
    private ItemClickListener itemClickListener;
    private SlideAdapter adapter;
    private PageChangeListener pageChangeListener;

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLists();
    }

    public void startAutoPlay() {
        // Shutting down the previous executor also stops its periodic task, because periodic tasks
        // do not run after shutdown by default.
        if (scheduledExecutor != null && !scheduledExecutor.isShutdown()) {
            scheduledExecutor.shutdown();
            scheduledExecutor = null;
        }
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        //需要执行的任务，第一次执行的延时时间，两次执行间的间隔时间，时间单位
        scheduledExecutor.scheduleAtFixedRate(new SlideTask(), intervalSeconds, intervalSeconds, TimeUnit.SECONDS);
    }

    public void stopAutoPlay() {
        // Ends the periodic SlideTask; the field keeps the shut-down executor, which startAutoPlay
        // checks before creating a new one. startAutoPlay must have run first.
        scheduledExecutor.shutdown();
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
        for (int i = 0; i < imageUrls.size(); i++) {
            String url = imageUrls.get(i);
            ImageView iv = new ImageView(context);
            // The URL is kept in the tag and loaded only when SlideAdapter instantiates the page.
            iv.setTag(url);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // This background stays behind whatever image ImageHelper later puts in the view.
            iv.setBackgroundResource(R.drawable.app_icon);

            // The click reports the URL index in the list passed to setImageUrls.
            final int position = i;
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            // The shared touch listener returns false, so this click listener still fires after
            // auto-play is paused and resumed.
            iv.setOnTouchListener(touchListener);
            imageViews.add(iv);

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

        // The adapter and the page listener are attached once and reused on later setImageUrls
        // calls; setting the adapter again drops the old pages and builds the new ones.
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
        currentIndex = 0;
        // Page 0 matches the first dot, which was already drawn red.
        viewPager.setCurrentItem(currentIndex);
        // ViewPager raises any limit below 1 to 1, so one page on each side of the current one is
        // still kept.
        viewPager.setOffscreenPageLimit(0);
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
     * Runs on the executor thread and only posts a message, so the page change happens on the
     * handler's thread; the lock on viewPager needs populateViews to have found the pager.
     */
    private class SlideTask implements Runnable {
        @Override
        public void run() {
            synchronized (viewPager) {
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    //Handler对象
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The handler was created without a Looper argument, so it runs on the thread that
            // built the view. Example with 3 images: index 2 becomes (2 + 1) % 3 = 0, so auto-play
            // goes from the last page back to the first, and onPageSelected stores the same index.
            super.handleMessage(msg);
            currentIndex = (currentIndex + 1) % imageViews.size();
            viewPager.setCurrentItem(currentIndex);//当前页面当中，自己+1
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
    public SlideShowView setIntervalSeconds(int intervalSeconds) {
        // A running executor keeps its old period until startAutoPlay runs again, for example
        // after the next touch is released.
        this.intervalSeconds = intervalSeconds;
        return this;
    }

    public SlideShowView setDotSize(int size) {
        // Changes the static size for all instances; it is read only when dots are built, so it
        // must be called before setImageUrls to matter.
        dotSize = size;
        return this;
    }

    public int getCurrentItem() {
        // A real page index, which is also the URL index; populateViews must have found the pager.
        return viewPager.getCurrentItem();
    }

    /**
     * Replaces every ImageView's click listener so clicks report index i to the new listener.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
        if (imageViews != null) {
            for (int i = 0; i < imageViews.size(); i++) {
                final int position = i;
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
    public SlideShowView setImageUrls(Context context, List<String> imageUrls) {
        // Clears the old views' drawable callbacks while the old list is still reachable, before
        // it is replaced.
        releaseDrawables();
        imageViews = new ArrayList<>();
        dotViews = new ArrayList<>();
        currentIndex = 0;
        this.imageUrls = imageUrls;
        populateViews(context);
        // The executor starts once the pager is at page 0, so the first tick moves to page 1.
        startAutoPlay();
        return this;
    }

    /**
     * The pages are the prebuilt ImageViews themselves, one page per image.
     */
    private class SlideAdapter extends PagerAdapter {


        @Override
        public Object instantiateItem(View container, int position) {
            // getCount equals imageViews.size(), so index equals position here.
            int index = position % imageViews.size();
            Logger.logTest("position = " + position + " " + index);
            // A view can have only one parent, so any previous parent gives it up before the
            // addView below; the log marks that case.
            if (imageViews.get(index).getParent() != null) {
                ((ViewGroup) imageViews.get(index).getParent())
                        .removeView(imageViews.get(index));
                Logger.logTest("错误占用 " + position);
            }
            // Logs when the view has no drawable yet at the moment the page is built.
            if (imageViews.get(index) == null || imageViews.get(index).getDrawable() == null) {
                Logger.logTest("空占用 " + position + " " + imageViews.get(index));
            }
            ImageView view = imageViews.get(index);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Pages are shown center-cropped, and the image is requested again each time the page
            // is instantiated, using the URL from the tag.
            ImageHelper.displayImage("" + view.getTag(), view);
            ((ViewPager) container).addView(imageViews.get(index));
            // The returned view is the key isViewFromObject compares against.
            return imageViews.get(index);
        }

        /**
         * Detaches the page's view, so only the current page and its neighbours inside the
         * offscreen limit stay children of the pager.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            position = position % imageViews.size();
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // Equal to the number of images; 0 when the list given to setImageUrls was null or
            // empty.
            return imageViews.size();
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
    }

    /**
     * Keeps currentIndex and the dot colours in step with the selected page and handles the jumps
     * between the end pages.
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

            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:// 停止滑动，到达两端时循环跳转
                    // Runs when the pager becomes idle. settling is set false by state 1 and true
                    // by state 2, so the jump only happens if no state 2 came after the last state
                    // 1. It goes from the last page to page 0, or from page 0 to the last page.
                    // With a single image both tests match page 0, and setCurrentItem(0) leaves it
                    // in place.
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !settling) {
                        viewPager.setCurrentItem(0);
                    } else if (viewPager.getCurrentItem() == 0 && !settling) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:// 手指拖动中
                    // A new drag clears the flag, so a drag that returns to idle with no settling
                    // phase can trigger the jump between the end pages.
                    settling = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// 松手后自动滑动中
                    // Set while the pager animates after release or after a smooth setCurrentItem,
                    // which blocks the end-page jump on the following idle.
                    settling = true;
                    break;
            }
        }

        /**
         * 参数为当前的页面，页面偏移的百分比，以及偏移的像素位置
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Storing the selected page lets the handler's next tick continue from wherever a
            // swipe or an end-page jump left the pager.
            currentIndex = position;
            //切换点点的状态
            position = position % dotViews.size();
            //设置点点的切换
            for (int i = 0; i < dotViews.size(); i++) {
                // Example with 3 images: selecting page 2 makes dot 2 red and dots 0 and 1 grey.
                if (i == position) {
                    dotViews.get(position).setBackgroundResource(R.drawable.color_shape_round_red_2);
                } else {
                    dotViews.get(i).setBackgroundResource(R.drawable.color_shape_round_gray_2);
                }
            }
        }
    }
}
