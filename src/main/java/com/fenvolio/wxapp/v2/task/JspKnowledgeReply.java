/*
 * Shows the replies posted to one knowledge task, with comment, praise and reply-again actions,
 * and a full-screen image pager that opens from reply media, from resource lists or from the
 * user's own pending attachments. Teachers first get the task's class list from the server, pick a
 * class (the intent's classId if it matches, else the first one), and only then load replies for
 * that class; other users load replies at once. loadReplies is the single fetch path: it asks for
 * page pageNum + 1 from a reply-time cursor, and the server's page number decides whether the list
 * is replaced or appended to. The fields photoItems, currentPage and selecting are shared by the
 * three preview entry points, and onPhotoTap and the back key read them to close the pager.
 * Sending new replies is done by the inherited answer view, which calls onReplyFinished to reset
 * paging and reload.
 */
package com.fenvolio.wxapp.v2.task;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.ImageFileHelper;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.photoview.ImagePagerAdapter;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.voice.VoicePlayer;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.MoreReplyBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.ResourcesData;
import com.fenvolio.wxapp.frame.xhttp.bean.TeacherClassBean;
import com.fenvolio.wxapp.v2.adapter.ClassChoiceAdapter;
import com.fenvolio.wxapp.v2.adapter.ReplyAdapter2;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.api.TaskSubmitHelper;
import com.fenvolio.wxapp.v2.ch.activities.PersonalInfoActivity;
import com.fenvolio.wxapp.v2.ch.teacher.task.TaskNormalScoreActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the listener for both the full-screen photo pager and the per-reply actions raised by
 * ReplyAdapter2, so all of those callbacks end up in this activity.
 */
public class JspKnowledgeReply extends SuperTaskAnswerHelp implements ImagePagerAdapter.PhotoActionListener,ReplyAdapter2.ReplyActionListener {

    XListView replyList;
    /**
     * Created empty in onCreate before any request runs, so later code can always clear or append
     * to its list without a null check.
     */
    ReplyAdapter2 replyAdapter;

    View emptyView;
    /**
     * Photos shown in the open preview pager, rebuilt each time a preview opens; in attachment
     * mode each item's selected flag marks a photo to drop when the pager closes.
     */
    List<ImagePagerAdapter.PhotoItem> photoItems;
    View glanceView;
    View saveView;
    ViewPager bigPager;
    /**
     * Index into photoItems of the page on screen, kept current by each pager's page listener and
     * read by the attachment toggle.
     */
    int currentPage = 0;
    /**
     * True only while the pager shows the user's own pending attachments (set by previewImage);
     * onPhotoTap uses it to decide whether to rebuild imageItems.
     */
    boolean selecting;
    private String taskId;
    private String taskSource;
    private View classDropdown;
    private ListView classList;
    private ImageView classArrow;
    private View classSelector;
    private ClassChoiceAdapter classAdapter;
    TeacherClassBean classBean;
    /**
     * Starts as the intent's "classId" extra and is replaced by whichever class ends up selected;
     * each reply request sends it.
     */
    private String classId;
    /**
     * Zero means the stored user type has not been read yet; isTeacher fills it in lazily.
     */
    int userType;

    /**
     * Last page number reported by the server; loadReplies requests pageNum + 1, so resetting it
     * to 0 makes the next request ask for page 1.
     */
    int pageNum = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_activity_task_normal);

        // The task id drives every server call here, and the JSP URL is only passed on to the
        // "view original" screen.
        taskId = getIntent().getStringExtra(TaskLauncher.EXTRA_TASK_ID);
        taskSource = getIntent().getStringExtra(TaskLauncher.EXTRA_JSP_URL);
        classId = getIntent().getStringExtra("classId");
        initViews();
        emptyView = findViewById(R.id.empty_view);
        classDropdown = findViewById(R.id.score_class_view);
        classList = (ListView)findViewById(R.id.score_class_list);

        classArrow = titleTextArrow();
        classSelector = titleBtView();
        // Tapping the dropdown's backdrop closes it and turns the title arrow back to its down
        // state.
        classDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classDropdown.setVisibility(View.GONE);
                classArrow.setImageResource(R.drawable.v2_teacher_title_tag_down);
            }
        });
        // Marks only the tapped class as joined and clears the flag on all the others. For the
        // chosen class it resets paging, empties the visible list and reloads from cursor "0".
        // Example: tapping position 2 of three classes leaves classes 0 and 1 with isJoin 0 and
        // class 2 with 1, and then requests page "1" for class 2's id.
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored until the class list has been loaded.
                if (classBean != null) {
                    for (int i = 0; i < classBean.getData().getClassList().size(); i++) {
                        ClassData cd = classBean.getData().getClassList().get(i);
                        cd.setIsJoin(0);
                        if (i == position) {
                            cd.setIsJoin(1);
                            setTitleText(cd.getClassName());
                            classId = cd.getClassId();
                            pageNum = 0;
                            replyAdapter.getReplies().clear();
                            replyAdapter.notifyDataSetChanged();
                            loadReplies(String.valueOf(0));
                        }
                    }
                    refreshClassSelector();
                    classDropdown.setVisibility(View.GONE);
                    classArrow.setImageResource(R.drawable.v2_teacher_title_tag_down);
                }
            }
        });

        glanceView = findViewById(R.id.img_glance_view);
        replyList = (XListView)findViewById(R.id.reply_list);

        // Both pull gestures start off; loadReplies turns load-more on only when the server says
        // more pages exist.
        replyList.setPullLoadEnable(false);
        replyList.setPullRefreshEnable(false);

        replyAdapter = new ReplyAdapter2(new ArrayList<ReplyData>(), getApplicationContext(), this);
        replyList.setAdapter(replyAdapter);

        ImageView viewOriginal = titleImage();
        viewOriginal.setImageResource(R.drawable.nav_btn_view_original);
        viewOriginal.setVisibility(View.VISIBLE);
        // Opens the task's original content screen with the same JSP URL this screen received.
        viewOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getHostActivity(), JspKnowledgeTask.class);
                intent.putExtra(TaskLauncher.EXTRA_JSP_URL, taskSource);
                startActivity(intent);
            }
        });

        if(isTeacher()){
            //有权限显示该任务完成情况
            ImageView statistics = titleImage2();
            statistics.setImageResource(R.drawable.v2_task_total);
            // The statistics button is hidden when the stored schoolId (0 if absent), as text,
            // equals the online_school_id string resource, and shown for any other school.
            int schoolId = SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0);
            if((schoolId + "").equals(getResources().getString(R.string.online_school_id))){
                statistics.setVisibility(View.GONE);
            }else {
                statistics.setVisibility(View.VISIBLE);
            }

            if((schoolId + "").equals(getResources().getString(R.string.online_school_id))){
                statistics.setVisibility(View.GONE);
            }

            statistics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until the class list arrives there is no class to report on, so the tap does
                    // nothing.
                    if (classBean == null) {
                        return;
                    }
                    Intent intent = new Intent(getHostActivity(),TaskNormalScoreActivity.class);
                    // Passes the first class flagged as joined; if none is flagged, the score
                    // screen gets no classId extra.
                    for (ClassData cd:classBean.getData().getClassList()){
                        if(cd.getIsJoin() == 1){
                            intent.putExtra("classId",cd.getClassId());
                            break;
                        }
                    }
                    intent.putExtra("taskId",taskId);
                    intent.putExtra("taskType",1);
                    startActivity(intent);
                }
            });
        }

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取更多回复信息

        showReplies(null);

        // Prepares the shared emoji/text input panel that onPraiseClick later shows for comments.
        FaceHelper.initFacePanel(getHostActivity());

        // Teachers need a class before replies can be fetched, so the reply load happens inside
        // the class-list callback; other users fetch at once with the current classId, and the
        // progress shown here is hidden by loadReplies' callbacks.
        if(isTeacher()){
            //获取班级列表
            ProgressHelper.showProgress(getHostActivity());
            ApiRequests.getClassListByTask(getHostActivity(), taskId, new BaseHttpTask() {
                @Override
                public void onResult(HttpException error, String msg) {
                    // Failure path of the request: the progress dialog is dismissed and a network
                    // error is shown, and no replies are loaded.
                    ProgressHelper.hideProgress(getHostActivity());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }

                @Override
                public void onProgress(long total, long current, boolean indeterminate) {

                }

                @Override
                public void onMessage(String msg) {
                    ProgressHelper.hideProgress(getHostActivity());
                    try{
                        // Any parse problem or missing data throws inside this try and is reported
                        // as a network error instead of crashing.
                        classBean = new Gson().fromJson(msg, TeacherClassBean.class);
                        if (classBean.getResult() > 0) {
                            // Selects the class whose id matches the intent's classId and stops.
                            // If the loop reaches the last entry without a match, the first class
                            // becomes the default. Example: classes A, B, C with no match; at i =
                            // 2 class A is marked joined and its replies load. An empty list runs
                            // no iterations, so no replies are requested.
                            for (int i = 0; i < classBean.getData().getClassList().size(); i++) {
                                ClassData cd = classBean.getData().getClassList().get(i);
                                if(cd.getClassId().equals(classId)){
                                    cd.setIsJoin(1);
                                    setTitleText(cd.getClassName());
                                    classId = cd.getClassId();
                                    loadReplies(String.valueOf(0));
                                    refreshClassSelector();
                                    break;
                                }else{
                                    if(i == classBean.getData().getClassList().size() - 1){
                                        //将第一个班级设为默认班级
                                        ClassData firstClass = classBean.getData().getClassList().get(0);
                                        firstClass.setIsJoin(1);
                                        setTitleText(firstClass.getClassName());
                                        classId = firstClass.getClassId();
                                        loadReplies(String.valueOf(0));
                                        refreshClassSelector();
                                    }
                                }
                            }
                        } else {
                            ToastUtil.showShortToast(getHostActivity(), classBean.getMsg());
                        }
                    }catch (Exception e){
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }
                }
            });
        }else{
            ProgressHelper.showProgress(getHostActivity());
            loadReplies(String.valueOf(0));
        }
    }

    /**
     * Sets up the title dropdown from classBean: with exactly one class the arrow is hidden and
     * the title can't be tapped; otherwise it toggles the dropdown.
     */
    private void refreshClassSelector() {
        if(classBean == null){
            return;
        }
        if(classBean.getData().getClassList() != null){
            if(classBean.getData().getClassList().size() == 1){
                //只有一个班级，不能切换
                classArrow.setVisibility(View.GONE);
                classSelector.setEnabled(false);
            }else{
                //有多个班级，可以切换
                classArrow.setVisibility(View.VISIBLE);
                classSelector.setEnabled(true);
            }

            // The adapter is created once and afterwards only gets new items, so the ListView
            // keeps the same adapter instance.
            if (classAdapter == null) {
                classAdapter = new ClassChoiceAdapter(classBean.getData().getClassList(), getApplicationContext());

                classList.setAdapter(classAdapter);
            }else {
                classAdapter.replaceItems(classBean.getData().getClassList());
            }
            //手动刷新的作用
            classAdapter.setSelectedClassId(classId);

            // Bound again on every refresh; each tap flips the dropdown's visibility and swaps the
            // arrow icon to match.
            classSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (classDropdown.getVisibility() == View.VISIBLE) {
                        classDropdown.setVisibility(View.GONE);
                        classArrow.setImageResource(R.drawable.v2_teacher_title_tag_down);
                    } else {
                        classDropdown.setVisibility(View.VISIBLE);
                        classArrow.setImageResource(R.drawable.v2_teacher_title_tag_up);
                    }
                }
            });
        }
    }

    /**
     * Binds a reply list to the adapter (null counts as empty) and sets the row-tap and load-more
     * handlers.
     */
    private void showReplies(List<ReplyData> replyData) {
        if (replyData == null) {
            replyData = new ArrayList<>();
        }
        if (replyAdapter == null) {
            replyAdapter = new ReplyAdapter2(replyData, getApplicationContext(), this);
            replyList.setAdapter(replyAdapter);
        }else {
            replyAdapter.setReplies(replyData);
        }

        replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions are one higher than adapter indices, so row 1 opens reply 0.
                ReplyData data = replyAdapter.getReplies().get(position - 1);
                Intent intent = new Intent(getSelfActivity(), ReplyInfoActivity.class);
                intent.putExtra("tag_reply_id", data.getReplyId());
                intent.putExtra("tag_task_id", taskId);
                startActivity(intent);
            }
        });

        replyList.setPullLoadEnable(false);
        // Pull-to-refresh only stops its spinner. Load-more uses the last loaded reply's time as
        // the cursor. Example: with 10 replies, pageNum 1 and last reply time T, this calls
        // loadReplies(T) and requests page "2".
        replyList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                replyList.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // With no replies there is no cursor to continue from, so the spinner just stops.
                if(replyAdapter.getCount() == 0){
                    replyList.stopLoadMore();
                    return;
                }
                String nextTab = "0";
                if (replyAdapter.getCount() > 0) {
                    ReplyData lastReply = replyAdapter.getReplies().get(replyAdapter.getCount() - 1);
                    nextTab = lastReply.getReplyTime();
                }
                loadReplies(nextTab);
            }
        });
    }

    /**
     * Fetches one page of replies for the current class and task, starting at the given time
     * cursor ("0" for the first page) and requesting page pageNum + 1.
     */
    private void loadReplies(String timestamp) {
        ApiRequests.getClassReplyList(getHostActivity(), classId, taskId, timestamp, String.valueOf(pageNum + 1), new BaseHttpTask() {
            @Override
            public void onResult(HttpException error, String msg) {
                // On failure the load-more spinner stops and progress hides, but pageNum is not
                // changed, so a retry asks for the same page.
                replyList.stopLoadMore();
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }

            @Override
            public void onProgress(long total, long current, boolean indeterminate) {

            }

            @Override
            public void onMessage(String msg) {
                replyList.stopLoadMore();
                ProgressHelper.hideProgress(getHostActivity());
                // The empty view is hidden on every response and shown again only for an empty
                // first page.
                emptyView.setVisibility(View.GONE);
                try{
                    MoreReplyBean bean = new Gson().fromJson(msg, MoreReplyBean.class);
                    // A positive result of 1 means more pages follow and 2 means this is the last
                    // page. Any other positive result shows the server message and stops
                    // load-more, and a non-positive result only shows the message.
                    if (bean.getResult() > 0) {
                        if (bean.getResult() == 1 || bean.getResult() == 2) {
                            // The server's page number, not the one requested, becomes the new
                            // pageNum, so the next load-more asks for the page after it.
                            pageNum = bean.getData().getPageNum();
                            if(pageNum == 1 && (bean.getData().getUserReplyList() == null || bean.getData().getUserReplyList().size() == 0)){
                                //第一页没有回复时显示空视图
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            // Page 1 replaces the list and later pages are appended. Example:
                            // after a class switch pageNum is 0, page "1" is requested, the server
                            // answers pageNum 1, and the old replies are cleared before the new
                            // ones are added.
                            if(pageNum == 1){
                                replyAdapter.getReplies().clear();
                            }
                            if (bean.getData().getUserReplyList() != null) {
                                replyAdapter.getReplies().addAll(bean.getData().getUserReplyList());
                            }
                            replyAdapter.notifyDataSetChanged();
                            if (bean.getResult() == 2) {
                                //没有更多数据
                                replyList.setPullLoadEnable(false);
                            } else {
                                replyList.setPullLoadEnable(true);
                            }
                        } else {
                            ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                            replyList.setPullLoadEnable(false);
                        }
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                    }
                }catch (Exception e){
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any voice clip a reply was playing when the screen leaves the foreground.
        VoicePlayer.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMediaClick(View mediaView, final List<ResourcesData> resources, int mediaPosition) {
        if(mediaView == null){
            onResourceClick(resources, mediaPosition);
        }else{
            selecting = false;
            currentPage = mediaPosition;
            glanceView.setVisibility(View.VISIBLE);
            //预览图片
            ViewPager bigPager = (ViewPager)findViewById(R.id.view_pager);
            final TextView numTxt = (TextView)findViewById(R.id.num_txt);
            ImageView delImg = (ImageView)findViewById(R.id.del_img);
            delImg.setVisibility(View.GONE);
            // A single image needs no "n/total" counter.
            if(resources.size() == 1){
                numTxt.setVisibility(View.GONE);
            }else{
                numTxt.setVisibility(View.VISIBLE);
            }

            List<Drawable> drawables = ImageHelper.collectDrawables(mediaView, R.id.img_view);
            photoItems = new ArrayList<>();
            for(int i = 0; i < resources.size(); i++){
                if(drawables != null && i < drawables.size()){
                    photoItems.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(resources.get(i).getResourceUrl()), drawables.get(i)));
                }else{
                    photoItems.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(resources.get(i).getResourceUrl()), getResources().getDrawable(R.drawable.base_frame_img_loading_icon)));
                }
            }

            bigPager.setAdapter(new ImagePagerAdapter(photoItems, this));
            bigPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    // The counter is 1-based, so position 0 of 3 photos reads "1/3".
                    numTxt.setText((position + 1) + "/" + photoItems.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            numTxt.setText((mediaPosition + 1) + "/" + photoItems.size());
            bigPager.setCurrentItem(mediaPosition);
        }
    }

    @Override
    public void onResourceClick(List<ResourcesData> resources, int resourcePosition) {
        selecting = false;
        currentPage = resourcePosition;
        glanceView.setVisibility(View.VISIBLE);
        //预览图片
        ViewPager bigPager = (ViewPager)findViewById(R.id.view_pager);
        final TextView numTxt = (TextView)findViewById(R.id.num_txt);
        ImageView delImg = (ImageView)findViewById(R.id.del_img);
        delImg.setVisibility(View.GONE);
        if(resources.size() == 1){
            numTxt.setVisibility(View.GONE);
        }else{
            numTxt.setVisibility(View.VISIBLE);
        }
        photoItems = new ArrayList<>();
        for(ResourcesData resource:resources){
            photoItems.add(new ImagePagerAdapter.PhotoItem(TaskLauncher.addRetrySuffix(resource.getResourceUrl())));
        }

        bigPager.setAdapter(new ImagePagerAdapter(photoItems, this));
        bigPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                numTxt.setText((position + 1) + "/" + photoItems.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        numTxt.setText((resourcePosition + 1) + "/" + photoItems.size());
        bigPager.setCurrentItem(resourcePosition);
    }

    @Override
    public void onUserClick(String jid) {
        //点击头像进到个人详情页面
        Intent intent = new Intent(getSelfActivity(), PersonalInfoActivity.class);
        intent.putExtra("tag_jid", jid);
        startActivity(intent);
    }

    @Override
    public void onPraiseClick(final ReplyData data, final TextView commentTxt) {
        //执行评论操作
        VoicePlayer.getInstance().stop();
        FaceHelper.showFacePanel(getHostActivity());
        FaceHelper.bindSendButton(getHostActivity(), new FaceHelper.SendCallback() {
            @Override
            public void onSend(String text) {
                // A null text is ignored, so no request is sent and no progress shows.
                if(text != null){
                    ProgressHelper.showProgress(getHostActivity());
                    // Sends text as a comment on this reply. The panel stays open on failure so the
                    // text can be sent again.
                    TaskSubmitHelper.submitTaskWithExtra(getHostActivity(), data.getReplyId(), taskId, 3, text, new TaskSubmitHelper.TaskCallback() {
                        @Override
                        public void onSuccess() {
                            ProgressHelper.hideProgress(getHostActivity());
                            FaceHelper.hideFacePanel(getHostActivity());
                            data.setReplyNum(data.getReplyNum()+ 1);
                            if (commentTxt != null) {
                                commentTxt.setText(String.valueOf(data.getReplyNum()));
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            ProgressHelper.hideProgress(getHostActivity());
                            ToastUtil.showShortToast(getHostActivity(), errorMsg);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onReplyAgainClick(ReplyData data) {
        showAnswerView();
        expandAnswerBody();
        bindSendAction(taskId, data);
    }

    @Override
    public void onPraiseRequest(ReplyData data, boolean praise) {
        //执行点赞操作
        TaskSubmitHelper.submitTaskWithFlag(getHostActivity(), data.getReplyId(), taskId, praise, new TaskSubmitHelper.TaskCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    @Override
    public void onAttachListClick(int position) {

    }

    @Override
    public void onPhotoTap(int position) {
        glanceView.setVisibility(View.GONE);
        if(selecting){
            selecting = false;
            imageItems = new ArrayList<>();
            for(ImagePagerAdapter.PhotoItem item:photoItems){
                if(!item.selected){
                    ImageFileHelper.ImageItem imageItem = new ImageFileHelper.ImageItem();
                    imageItem.path = item.url;
                    imageItems.add(imageItem);
                }
            }
            if(imageItems.size() > 0 && imageItems.size() < 9){
                ImageFileHelper.ImageItem btnItem = new ImageFileHelper.ImageItem();
                btnItem.addButton = true;
                imageItems.add(btnItem);
            }
            photoItems = new ArrayList<>();
            //通知刷新已选图片
            messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
        }
    }

    @Override
    public void onPhotoLongClick(int position) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(glanceView.getVisibility() == View.VISIBLE){
                // onPhotoTap ignores its position argument, so 0 is enough to close the pager.
                onPhotoTap(0);
            }else if(FaceHelper.isFacePanelShown(getHostActivity())){
                FaceHelper.hideFacePanel(getHostActivity());
            }else {
                finish();
            }
            handled = true;
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onAnswerFinished() {
    }

    /**
     * 是否是老师用户
     */
    private boolean isTeacher(){
        // The stored "uType" is read on first use and cached; a stored 0 stays 0, so the read
        // repeats on later calls. Types 1 and 2 count as teacher.
        if(userType == 0){
            userType = SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 0);
        }
        return (userType == 1 || userType == 2);
    }

    @Override
    public void onReplyFinished() {
        voiceInfo = null;
        answerVoiceView.setVisibility(View.GONE);
        imageItems = new ArrayList<>();
        messageHandler.sendEmptyMessage(MSG_UPDATE_IMAGES);
        //重新刷新讨论列表
        pageNum = 0;
        hideAnswerView();
        loadReplies(String.valueOf(0));
    }

    @Override
    public void refreshViews() {
        //设置状态
        if (answerEdit.length() == 0 && answerVoiceView.getVisibility() == View.GONE &&
                (imageItems == null || imageItems.size() == 0)) {
            sendButton.setEnabled(false);
        } else {
            sendButton.setEnabled(true);
        }
    }

    @Override
    public void previewImage(List<ImageFileHelper.ImageItem> images, int position){
        currentPage = position;
        glanceView.setVisibility(View.VISIBLE);
        selecting = true;
        //预览图片
        bigPager = (ViewPager)findViewById(R.id.view_pager);
        saveView = findViewById(R.id.bid_img_save);
        final TextView numTxt = (TextView)findViewById(R.id.num_txt);
        final ImageView delImg = (ImageView)findViewById(R.id.del_img);
        delImg.setImageResource(R.drawable.base_frame_img_selected);
        delImg.setVisibility(View.VISIBLE);
        if(images.size() == 1){
            numTxt.setVisibility(View.GONE);
        }else{
            numTxt.setVisibility(View.VISIBLE);
        }
        photoItems = new ArrayList<>();
        for(ImageFileHelper.ImageItem imageItem:images){
            if(!imageItem.addButton){
                photoItems.add(new ImagePagerAdapter.PhotoItem(imageItem.path));
            }
        }

        bigPager.setAdapter(new ImagePagerAdapter(photoItems, this));
        bigPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The save control is hidden on every page change, and the toggle icon is set to
                // match the new page's mark.
                saveView.setVisibility(View.GONE);
                currentPage = position;
                numTxt.setText((position + 1) + "/" + photoItems.size());
                if(photoItems.get(position).selected){
                    delImg.setImageResource(R.drawable.base_frame_img_no_selected);
                }else{
                    delImg.setImageResource(R.drawable.base_frame_img_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Flips the drop mark on the current page's photo and swaps the icon; nothing is removed
        // until the pager closes.
        delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(photoItems.get(currentPage).selected){
                    delImg.setImageResource(R.drawable.base_frame_img_selected);
                    photoItems.get(currentPage).selected = false;
                }else{
                    delImg.setImageResource(R.drawable.base_frame_img_no_selected);
                    photoItems.get(currentPage).selected = true;
                }
            }
        });
        numTxt.setText((position + 1) + "/" + photoItems.size());
        bigPager.setCurrentItem(position);
    }
}
