/*
 * Shows one user's posts as a paged list under a header row, with a full-screen image viewer on
 * top. onCreate and onNewIntent call loadReplies, and so does onResume when the static
 * needsRefresh flag is set. loadReplies requests page pageNum + 1 for aimJid; on success it fills
 * the header views and either replaces or extends the ReplyAdapter's list. Image callbacks from
 * the adapter open glanceView with a ViewPager of ImagePagerAdapter pages, which taps, long
 * presses and the back key then close or act on. pageNum is the shared paging state: it is reset
 * to 0 to restart, then overwritten with the page number the server reports.
 */
package com.fenvolio.wxapp.v2.show;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.FileUtil;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.photoview.ImagePagerAdapter;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.MoreReplyBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.ResourcesData;
import com.fenvolio.wxapp.v2.adapter.ReplyAdapter;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.ch.activities.PersonalInfoActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity: 个人动态列表
 */
public class PersonalShowActivity extends BaseActivity implements ImagePagerAdapter.PhotoActionListener, ReplyAdapter.ReplyActionListener {
    /*需要刷新*/
    public static boolean needsRefresh = false;


    XListView listView;

    /**
     * Overlay that holds the image pager; its visibility decides whether the back key closes it or
     * finishes the activity.
     */
    View glanceView, saveBtn;
    ViewPager viewPager;
    TextView pageNumText;
    TextView lookNumText;
    TextView nameText;
    ImageView userPhotoView;

    /**
     * Jid whose posts are listed; it is read from the "aimJid" extra and replaced in onNewIntent.
     */
    String aimJid;

    /**
     * Picks request type 2 when true and 1 when false, and gates the message icon; it defaults to
     * true when the "isCC" extra is absent.
     */
    boolean isCc = true;
    /**
     * Last page number reported by the server; 0 means nothing is loaded yet, so the next request
     * asks for page 1.
     */
    int pageNum = 0;

    ReplyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_show_activity_personal);

        aimJid = getIntent().getStringExtra("aimJid");
        isCc = getIntent().getBooleanExtra("isCC", true);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updateMessageIcon();
        glanceView = getHostActivity().findViewById(R.id.img_glance_view);
        viewPager = (ViewPager) getHostActivity().findViewById(R.id.view_pager);
        pageNumText = (TextView) getHostActivity().findViewById(R.id.num_txt);
        saveBtn = findViewById(R.id.bid_img_save);
        listView = (XListView) findViewById(R.id.list_view);
        // Both pull gestures start off; load-more is switched on only after a page of replies has
        // arrived.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // The inflated header takes a list row, which is why item clicks subtract an offset.
        View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.v2_show_activity_personal_item, null);
        listView.addHeaderView(header);
        lookNumText = (TextView) getHostActivity().findViewById(R.id.look_txt);
        nameText = (TextView) getHostActivity().findViewById(R.id.name_txt);
        userPhotoView = (ImageView) getHostActivity().findViewById(R.id.user_photo);
        userPhotoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getSelfActivity(), PersonalInfoActivity.class);
                intent.putExtra("tag_jid", aimJid);
                startActivity(intent);
            }
        });
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                //刷新
                listView.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                //加载更多
                loadReplies();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are header rows and are ignored; position 2 maps to reply
                // index 0, position 5 to index 3.
                if (position - 2 >= 0) {
                    Intent intent = new Intent(getHostActivity(), OneShowActivity.class);
                    intent.putExtra("dynamicId", adapter.getReplies().get(position - 2).getReplyId());
                    intent.putExtra("isCC", isCc);
                    startActivity(intent);
                }
            }
        });
        adapter = new ReplyAdapter(new ArrayList<ReplyData>(), getApplicationContext(), this);
        listView.setAdapter(adapter);
        // The progress dialog is hidden again by both onResult and onMessage.
        ProgressHelper.showProgress(getHostActivity());
        loadReplies();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        aimJid = intent.getStringExtra("aimJid");
        isCc = intent.getBooleanExtra("isCC", true);
        updateMessageIcon();
        ProgressHelper.showProgress(getHostActivity());
        // Restarting at page 0 makes the next response replace the list rather than append to it.
        // Clearing the look count lets that response write the new user's count, because the count
        // is written only while the text is empty.
        pageNum = 0;
        lookNumText.setText("");
        loadReplies();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            // The flag is cleared before reloading, so one set flag causes only one reload.
            needsRefresh = false;
            pageNum = 0;
            loadReplies();
        }
    }

    private void updateMessageIcon() {
        ImageView titleImage = titleImage();
        // The message icon appears only in isCc mode and only when the viewed jid equals the
        // signed-in jid from DesCrypto.getJid; tapping it opens ShowRemindList in isCC mode.
        if (isCc && DesCrypto.getJid(getApplicationContext()).equals(aimJid)) {
            titleImage.setVisibility(View.VISIBLE);
            titleImage.setImageResource(R.drawable.v2_cc_message_icon);
            titleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostActivity(), ShowRemindList.class);
                    intent.putExtra("isCC", true);
                    startActivity(intent);
                }
            });
        } else {
            titleImage.setVisibility(View.GONE);
        }
    }

    private void loadReplies() {
        // The type argument is 2 for isCc and 1 otherwise, and the page asked for is one past the
        // last page received.
        ApiRequests.getPersonalDynamicList(getHostActivity(), aimJid, isCc ? 2 : 1, pageNum + 1, new BaseHttpTask() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {

            }

            /**
             * 网络请求结束时响应 <br/>
             * @param e 错误信息
             * @param errorMsg 错误提示信息
             */
            @Override
            public void onResult(HttpException e, String errorMsg) {
                // A failure still ends the progress dialog and both list animations before the
                // network-error toast, so the list can be pulled again.
                ProgressHelper.hideProgress(getHostActivity());
                listView.stopLoadMore();
                listView.stopRefresh();
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }

            /**
             * 网络请求结束时响应 <br/>
             * @param response 回复内容
             */
            @Override
            public void onMessage(String response) {
                ProgressHelper.hideProgress(getHostActivity());
                listView.stopLoadMore();
                listView.stopRefresh();
                try {
                    Gson gson = new Gson();
                    MoreReplyBean moreReplyBean = gson.fromJson(response, MoreReplyBean.class);
                    // A result of 0 or below shows the server's msg. Above 0, a null data object
                    // or missing user info is treated as the user having no posts yet.
                    if (moreReplyBean.getResult() > 0) {
                        MoreReplyBean.MoreReplyData moreReplyData = moreReplyBean.getData();
                        if (moreReplyData == null) {
                            Toast.makeText(PersonalShowActivity.this, "主人，您还未发表任何动态哟~~", Toast.LENGTH_SHORT).show();
                        } else {
                            // The count is written only while empty, so later pages keep the first
                            // value; onNewIntent clears it to allow a new one.
                            if (lookNumText.getText().length() == 0) {
                                lookNumText.setText("" + moreReplyData.getLookNum());
                            }
                            if (moreReplyData.getUserInfo() != null) {
                                nameText.setText(moreReplyData.getUserInfo().getUserName());
                                ImageHelper.displayImageWithRes(moreReplyData.getUserInfo().getUserPhoto(), userPhotoView, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
                                // Results 1 and 2 carry replies; any other positive result shows
                                // msg and turns load-more off.
                                if (moreReplyBean.getResult() == 1 || moreReplyBean.getResult() == 2) {
                                    // The server's page number drives the merge: page 1 replaces
                                    // the adapter's list and a later page is appended. For
                                    // example, after a reset to 0 a reply carrying page 1 replaces
                                    // the list, and the next load asks for page 2 and appends it.
                                    pageNum = moreReplyData.getPageNum();
                                    if (pageNum == 1) {
                                        adapter.setReplies(moreReplyData.getUserReplyList());
                                    } else {
                                        adapter.getReplies().addAll(moreReplyData.getUserReplyList());
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Result 2 marks the last page, so load-more is turned back
                                    // off; result 1 leaves it on.
                                    listView.setPullLoadEnable(true);
                                    if (moreReplyBean.getResult() == 2) {
                                        listView.setPullLoadEnable(false);
                                    }
                                } else {
                                    ToastUtil.showShortToast(getHostActivity(), moreReplyBean.getMsg());
                                    listView.setPullLoadEnable(false);
                                }
                            } else {
                                Toast.makeText(getHostActivity(), "主人，您还未发表任何动态哟~~", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), moreReplyBean.getMsg());
                    }

                } catch (Exception e) {
                    // Any exception while parsing or reading the response, including a null bean,
                    // is reported as a network error.
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }
        });
    }

    @Override
    public void onReplyImagesClick(final List<ResourcesData> resourcesData, final int index) {
        // Opens the viewer at index; the page counter is hidden when there is a single image.
        glanceView.setVisibility(View.VISIBLE);
        if (resourcesData.size() == 1) {
            pageNumText.setVisibility(View.GONE);
        } else {
            pageNumText.setVisibility(View.VISIBLE);
        }
        final List<ImagePagerAdapter.PhotoItem> photoItems = new ArrayList<ImagePagerAdapter.PhotoItem>();
        for (ResourcesData data : resourcesData) {
            // Each URL goes through TaskLauncher.addRetrySuffix before it becomes a page.
            photoItems.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(data.getResourceUrl())));
        }
        viewPager.setAdapter(new ImagePagerAdapter(photoItems, this));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Changing page hides any save button left over from a long press on another
                // photo.
                saveBtn.setVisibility(View.GONE);
                pageNumText.setText((position + 1) + "/" + photoItems.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The counter is 1-based: index 2 of 5 images shows "3/5".
        pageNumText.setText((index + 1) + "/" + photoItems.size());
        viewPager.setCurrentItem(index);
    }

    @Override
    public void onPhotoTap(int index) {
        // Any tap closes the viewer and the index is not used, which is why onKeyDown can pass 0.
        glanceView.setVisibility(View.GONE);
    }

    @Override
    public void onPhotoLongClick(final int position) {
        // The save button appears for one second. A click in that time saves the photo at
        // position, but only if the pager's current list still has that index.
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePagerAdapter photoModuleAdapter = (ImagePagerAdapter) viewPager.getAdapter();
                List<ImagePagerAdapter.PhotoItem> photos = photoModuleAdapter.getPhotos();
                if (photos != null && position < photos.size()) {
                    String url = photos.get(position).url;
                    FileUtil.saveImage(url, getHostActivity());
                }
                saveBtn.setVisibility(View.GONE);
            }
        });
        // Hides the button after 1000 ms whether or not it was clicked.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                saveBtn.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back closes an open image viewer first and finishes the activity otherwise; the key
        // counts as handled in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (glanceView.getVisibility() == View.VISIBLE) {
                onPhotoTap(0);
            } else {
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onReplyImageClick(View view, final List<ResourcesData> resourcesData, final int index) {
        // Without a source view this behaves like onReplyImagesClick. With one, the drawables
        // already shown in the view's image children are reused as page placeholders so pages show
        // something before loading.
        if (view == null) {
            onReplyImagesClick(resourcesData, index);
        } else {
            glanceView.setVisibility(View.VISIBLE);
            if (resourcesData.size() == 1) {
                pageNumText.setVisibility(View.GONE);
            } else {
                pageNumText.setVisibility(View.VISIBLE);
            }
            List<Drawable> fromViews =
                    ImageHelper.collectDrawablesByIds(view, new int[]{
                            R.id.reply_img, R.id.reply_img2, R.id.img_view
                    });

            final List<ImagePagerAdapter.PhotoItem> photoItems = new ArrayList<ImagePagerAdapter.PhotoItem>();
            // Images beyond the collected drawables, or every image when none were found, get the
            // loading icon. For example, 3 URLs with 2 drawables give the third page the loading
            // icon.
            for (int i = 0; i < resourcesData.size(); i++) {
                if (fromViews != null && i < fromViews.size()) {
                    photoItems.add(
                            new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(resourcesData.get(i).getResourceUrl()), fromViews.get(i))
                    );
                } else {
                    photoItems.add(
                            new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(resourcesData.get(i).getResourceUrl()),
                                    getResources().getDrawable(R.drawable.base_frame_img_loading_icon))
                    );
                }
            }
            viewPager.setAdapter(new ImagePagerAdapter(photoItems, this));
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    saveBtn.setVisibility(View.GONE);
                    pageNumText.setText((position + 1) + "/" + photoItems.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            pageNumText.setText((index + 1) + "/" + photoItems.size());
            viewPager.setCurrentItem(index);
        }
    }
}
