/*
 * Runs a study-preview screen: a row of up to three subject tabs, a horizontal carousel of
 * chapters (RecyclerView) and a grid of key points for the chosen chapter. Data flows loadSubjects
 * → onSubjectsLoaded → selectSubject → loadChapters → onChaptersLoaded → showChapters, and chapter
 * taps or snaps re-enter showChapters through scrollToChapter. Dragging the grid while it is
 * scrolled to its top resizes the carousel between a full chapter list, an in-between EXPANDED
 * state and a thin COLLAPSED bar. Touch code and daemon Timers never move views directly; they
 * post message 901 (apply listState/currentHeight via animateTransition) or 902 (scroll by arg1)
 * to messageHandler. scrollOffset, targetOffset, currentHeight, listState and animTimer are shared
 * by all of these paths.
 */
package com.fenvolio.wxapp.v2.campus.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.StringUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.guide.GuideBuilder;
import com.fenvolio.wxapp.frame.view.guide.GuideDirection;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.PreviewChapterBean;
import com.fenvolio.wxapp.frame.xhttp.bean.PreviewSubjectBean;
import com.fenvolio.wxapp.v2.campus.adapter.PreviewChapterAdapter;
import com.fenvolio.wxapp.v2.campus.adapter.PreviewGridAdapter;
import com.fenvolio.wxapp.v2.netschool.video.ChooseBookActivity;
import com.fenvolio.wxapp.v2.netschool.video.KnowledgePointActivity;
import com.fenvolio.wxapp.v2.netschool.video.YXWPayJspActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen that lets the user pick a subject and chapter and open its key points; it keeps the last
 * subject and chapter in SharedPrefs so that it reopens where the user left off.
 */
public class PreviewActivity extends BaseActivity {
    /**
     * Wrapper around the carousel and grid; it is hidden while chapters load and shown again only
     * when a chapter request succeeds.
     */
    private View contentView;

    private ImageView backButton;
    private ImageView statisticsButton;
    private ImageView textbookButton;

    private View subject1Layout, subject2Layout, subject3Layout;
    private TextView subject1Text, subject2Text, subject3Text;
    private ImageView subject1Icon, subject2Icon, subject3Icon;

    /**
     * Horizontal carousel; its list is padded with a blank chapter at each end, so with three
     * slots visible, first visible position p puts chapter p + 1 in the middle.
     */
    private RecyclerView chapterList;
    private GridView keyPointGrid;
    private ImageView emptyImage;
    private ImageView retryImage;
    private PreviewChapterAdapter chapterAdapter;
    private PreviewGridAdapter keyPointAdapter;
    /**
     * Subjects from the last successful load; index 0..2 matches subject tab 1..3.
     */
    private List<PreviewSubjectBean.SubjectData.Subject> subjects;
    /**
     * Chapters of the current subject, including the two blank padding entries; real chapters sit
     * at indices 1..size-2.
     */
    private List<PreviewChapterBean.ChapterData.Chapter> chapters;
    /**
     * Key points of the chapter at currentChapter; grid positions index into this list.
     */
    private List<PreviewChapterBean.ChapterData.Chapter.KeyPoint> keyPoints;
    private LinearLayoutManager layoutManager;
    /**
     * The one running animation timer; every starter cancels the previous one first so two timers
     * never push scrolls at once.
     */
    private Timer animTimer;
    /**
     * Carousel heights in px: minHeight is the collapsed bar, expandedHeight the full carousel,
     * maxHeight = expandedHeight + minHeight is the drag range top used by currentHeight.
     */
    private int maxHeight, minHeight, expandedHeight;
    /**
     * Drag-driven height between minHeight and maxHeight; maxHeight means full list, minHeight
     * means collapsed.
     */
    private int currentHeight;
    /**
     * Set when a grid touch ends within touchSlop, so the next return lets the click reach the
     * grid instead of being consumed.
     */
    private boolean wasTapped;
    private int narrowWidth, expandedWidth;
    private int topMargin;
    /**
     * Index into the padded chapters list of the chapter shown in the grid; always at least 1 once
     * set, so currentChapter - 1 and + 1 are valid neighbours.
     */
    private int currentChapter;

    /**
     * Pixels of height lost per pixel of distance between a carousel item's centre and the
     * viewport centre.
     */
    private final float shrinkRatio = 0.1f;

    /** 当前选中的科目 */
    private int selectedSubject = -1;

    /**
     * Request codes for the three child screens, told apart in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_BOOK = 0xd3;
    private static final int REQUEST_KNOWLEDGE_POINT = 0xd4;
    private static final int REQUEST_PAY = 0xd5;

    /**
     * Carousel states; they are plain instance fields, compared with == against listState.
     */
    private int STATE_CHAPTER_LIST = 0;
    private int STATE_EXPANDED = 1;
    private int STATE_COLLAPSED = 2;
    private int listState;
    /**
     * Running sum of every dx reported by onScrolled, i.e. the carousel's horizontal scroll
     * position in px; code that jumps with scrollToPosition resets it by hand.
     */
    private int scrollOffset;


    /**
     * Created with the activity on the main thread, so its messages run there; 901 re-lays out the
     * carousel from listState/currentHeight, 902 scrolls it by arg1 px (onScrolled then adds that
     * to scrollOffset).
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 901) {
                animateTransition();
            } else if (msg.what == 902) {
                chapterList.scrollBy(msg.arg1, 0);
            }
        }
    };

    /**
     * Scroll position the current animation aims for; read by timer tasks and delayed runnables to
     * compute the remaining distance.
     */
    private int targetOffset;
    /**
     * Shift that centres a slot: centerOffset = w - (W - w) / 2 for item width w and carousel
     * width W, so scrolling to position*w + centerOffset centres item position + 1.
     */
    private int centerOffset;
    /**
     * Guards the one-shot CHAPTER_LIST and COLLAPSED branches of animateTransition; reset to 0
     * each time the EXPANDED branch runs.
     */
    private int animStep;
    private int touchStartX;
    private int touchStartY;
    /**
     * Max finger travel in px for an ACTION_UP on the grid to count as a tap.
     */
    private int touchSlop = 10;
    private int touchStartHeight;
    /**
     * True once a drag has hit a height bound and switched state, so further moves past that bound
     * do not resend the switch.
     */
    private boolean touchHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_preview_activity);

        // Everything, including the first network request, starts from here.
        initViews();
    }

    private void initViews() {
        contentView = findViewById(R.id.content_view);

        backButton = (ImageView) findViewById(R.id.title_back_img);
        statisticsButton = (ImageView) findViewById(R.id.iv_preview_statistics);
        textbookButton = (ImageView) findViewById(R.id.iv_preview_textbook);

        subject1Layout = findViewById(R.id.layout_preview_subject1);
        subject2Layout = findViewById(R.id.layout_preview_subject2);
        subject3Layout = findViewById(R.id.layout_preview_subject3);
        subject1Text = (TextView) findViewById(R.id.tv_preview_subject1);
        subject2Text = (TextView) findViewById(R.id.tv_preview_subject2);
        subject3Text = (TextView) findViewById(R.id.tv_preview_subject3);
        subject1Icon = (ImageView) findViewById(R.id.iv_preview_subject1);
        subject2Icon = (ImageView) findViewById(R.id.iv_preview_subject2);
        subject3Icon = (ImageView) findViewById(R.id.iv_preview_subject3);

        chapterList = (RecyclerView) findViewById(R.id.recyclerview_preview);
        keyPointGrid = (GridView) findViewById(R.id.gridview_preview);
        emptyImage = (ImageView) findViewById(R.id.iv_all_empty);
        retryImage = (ImageView) findViewById(R.id.img_error_again);

        // Sizes derive from the carousel width: e.g. at 2 px per dp on a 1080 px screen,
        // expandedWidth = min(1000, 1080) = 1000, expandedHeight = 350, minHeight = 100, maxHeight
        // = 450, narrowWidth = 338, topMargin = 50.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        expandedWidth = DensityUtil.dpToPx(this, 500.0F);
        expandedWidth = (expandedWidth < screenWidth) ? expandedWidth : screenWidth;
        minHeight = DensityUtil.dpToPx(this, 50.0F);
        topMargin = DensityUtil.dpToPx(this, 25.0F);
        expandedHeight = (int) (expandedWidth * 0.35);
        maxHeight = expandedHeight + minHeight;
        narrowWidth = (int) (expandedHeight * 0.967);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        statisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PreviewActivity.this, PreviewStatisticsActivity.class));
            }
        });

        textbookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getHostActivity(), ChooseBookActivity.class);
                // Before any subject is chosen selectedSubject is -1, so the book chooser opens
                // with no subject or book extras.
                if (selectedSubject != -1) {
                    intent.putExtra("subjectId", subjects.get(selectedSubject).getSubjectId()); 
                    intent.putExtra("bookVersionId", subjects.get(selectedSubject).getBookVersionId());
                    intent.putExtra("bookId", subjects.get(selectedSubject).getBookId());
                }
                startActivityForResult(intent, REQUEST_CHOOSE_BOOK);
            }
        });

        subject1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSubject(0);
            }
        });
        subject2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSubject(1);
            }
        });
        subject3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSubject(2);
            }
        });

        keyPointGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isRoot 1 opens the key point screen with its details; 0 opens the payment
                // screen; any other value does nothing.
                int isRoot = keyPoints.get(position).getIsRoot();

                Intent intent = new Intent();
                if (isRoot == 1) {
                    intent.setClass(getHostActivity(), KnowledgePointActivity.class);
                    intent.putExtra("KPointId", keyPoints.get(position).getkPointId());
                    intent.putExtra("KPointName", keyPoints.get(position).getkPointName());
                    intent.putExtra("KPointImg", keyPoints.get(position).getkPointImg());
                    intent.putExtra("KPointStar", keyPoints.get(position).getStarGet());
                    intent.putExtra("KPointRoot", isRoot);
                    startActivityForResult(intent, REQUEST_KNOWLEDGE_POINT);
                } else if (isRoot == 0) {
                    intent.setClass(getHostActivity(), YXWPayJspActivity.class);
                    startActivityForResult(intent, REQUEST_PAY);
                }
            }
        });

        keyPointGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Carousel resizing only happens while the grid is at its top, so normal grid
                // scrolling is left alone otherwise.
                if (isListAtTop()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN://手指按下的瞬间
                            // Raw screen Y is used because the grid moves on screen as the
                            // carousel above it resizes, which would skew view-relative Y.
                            touchStartY = (int) event.getRawY();
                            touchStartHeight = currentHeight;
                            break;
                        case MotionEvent.ACTION_MOVE://手指在屏幕上移动的时候
                            int yOffset = (int) event.getRawY() - touchStartY;
                            int tempHeight = touchStartHeight + yOffset;
                            // Crossing either bound switches state once: dragging down snaps to
                            // the full list, dragging up snaps to collapsed; later moves past the
                            // bound are consumed, except an upward drag while collapsed, which is
                            // returned false so the grid can scroll.
                            if (tempHeight <= minHeight || tempHeight >= maxHeight) {
                                if (!touchHandled) {
                                    touchHandled = true;//判断是否滑动到顶部 和底部
                                    if (yOffset > 0) {
                                        listState = STATE_CHAPTER_LIST;
                                        messageHandler.obtainMessage(901).sendToTarget();//移动到底部
                                    } else if (yOffset < 0) {
                                        listState = STATE_COLLAPSED;
                                        messageHandler.obtainMessage(901).sendToTarget();//移动到顶部
                                    }
                                } else {
                                    if (yOffset < 0 && listState == STATE_COLLAPSED)
                                        return false;
                                    else
                                        return true;
                                }
                            } else {
                                // Inside the range the height follows the finger and the carousel
                                // redraws in the EXPANDED state; clearing touchHandled allows the
                                // next bound crossing to switch state again.
                                touchHandled = false;
                                currentHeight = tempHeight;//移动的距离
                                listState = STATE_EXPANDED;//中间状态
                                messageHandler.obtainMessage(901).sendToTarget();
                            }
                            break;
                        case MotionEvent.ACTION_UP://手指离开屏幕的瞬间
                            int offset = (int) event.getRawY() - touchStartY;
                            // Moves under touchSlop are treated as taps and the event is let
                            // through below.
                            if (Math.abs(offset) < touchSlop) {
                                wasTapped = true;
                            }
                            Logger.logTest("HalfHeight:" + (maxHeight + minHeight) / 2 + "\tCurrentHeight:"
                                    + currentHeight + "\tMaxHeight:" + maxHeight);
                            // A release past either bound is ignored here because MOVE has already
                            // switched state at that bound.
                            tempHeight = offset + touchStartHeight;
                            if (tempHeight < minHeight || tempHeight > maxHeight) {
                                break;
                            }
                            currentHeight = tempHeight;
                            messageHandler.obtainMessage(901).sendToTarget();
                            // Released heights snap to the nearer end: with min 100 and max 450
                            // the midpoint is 275, so 300 animates open and 250 animates closed.
                            if (currentHeight > (maxHeight + minHeight) / 2) {
                                animateHeight(true);
                            } else {
                                animateHeight(false);
                            }
                            break;
                    }
                }

                // A tap passes through once, even in EXPANDED; otherwise the EXPANDED state
                // swallows the event so the grid does not scroll while the carousel is being
                // resized.
                if (wasTapped) {
                    wasTapped = false;
                } else if (listState == STATE_EXPANDED) {
                    return true;
                }

                return false;
            }
        });


        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        chapterList.setLayoutManager(layoutManager);
        chapterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When a fling or drag stops, the carousel snaps so the item after the first
                // visible one is centred and selected.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollToChapter(layoutManager.findFirstVisibleItemPosition());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every scroll, including those from messages 902, is accumulated so scrollOffset
                // stays in step with the real position.
                scrollOffset += dx;
                if (listState == STATE_CHAPTER_LIST && dx != 0) {
                    scaleVisibleChapters();
                }
            }
        });
        chapterList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Outside the full-list state the carousel swallows all touches, so it cannot be
                // scrolled while resized or collapsed.
                if (listState != STATE_CHAPTER_LIST)
                    return true;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = (int) event.getX();
                        touchStartY = (int) event.getY();
                        return false;
                    case MotionEvent.ACTION_UP:
                        int moveX = (int) event.getX() - touchStartX;
                        int moveY = (int) event.getY() - touchStartY;
                        // A release within 2 px of the press is a tap; anything longer is left to
                        // the RecyclerView's own scrolling.
                        if ((int) Math.sqrt(moveX * moveX + moveY * moveY) < 2) {//单点击
                            // The centred item spans (W - w)/2 to w + (W - w)/2; e.g. W = 1000, w
                            // = 400 gives centerOffset = 100 and edges 300 and 700, so a tap left
                            // of 300 goes back and right of 700 goes forward.
                            if ((touchStartX < chapterAdapter.getItemWidth() - centerOffset)) {//上一章
                                if (layoutManager.findFirstVisibleItemPosition() > 0)
                                    scrollToChapter(layoutManager.findFirstVisibleItemPosition() - 1);
                            } else if (touchStartX > chapterAdapter.getItemWidth() * 2 - centerOffset
                                    && layoutManager.findFirstVisibleItemPosition() < chapters.size() - 3) {
                                // The bound firstVisible < size - 3 keeps the new centre item,
                                // firstVisible + 2, at or before the last real chapter size - 2.
                                scrollToChapter(layoutManager.findFirstVisibleItemPosition() + 1);//下一章
                            } else {
                                // Taps on the centred item itself are passed on to it.
                                return false;
                            }
                            return true;
                        }
                        return false;
                }
                return false;
            }
        });

        retryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying restarts from the subject list, which then re-selects a subject and
                // reloads its chapters.
                loadSubjects();
            }
        });


        loadSubjects();
    }

    /**
     * Marks the tab at position (0..2), persists it, and loads that subject's chapters; position
     * must be a valid index into subjects.
     */
    private void selectSubject(int position) {
        selectedSubject = position;
        SharedPrefs.putInt(getSelfActivity(), "last_preview_subject", position);

        // All three tabs are reset to the unselected colour and hidden icon before the chosen one
        // is highlighted.
        subject1Text.setTextColor(getResources().getColor(R.color.f4p6));
        subject2Text.setTextColor(getResources().getColor(R.color.f4p6));
        subject3Text.setTextColor(getResources().getColor(R.color.f4p6));

        subject1Icon.setVisibility(View.INVISIBLE);
        subject2Icon.setVisibility(View.INVISIBLE);
        subject3Icon.setVisibility(View.INVISIBLE);

        switch (position) {
            case 0:
                subject1Text.setTextColor(getResources().getColor(R.color.f4));
                subject1Icon.setVisibility(View.VISIBLE);
                break;
            case 1:
                subject2Text.setTextColor(getResources().getColor(R.color.f4));
                subject2Icon.setVisibility(View.VISIBLE);
                break;
            case 2:
                subject3Text.setTextColor(getResources().getColor(R.color.f4));
                subject3Icon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        loadChapters(subjects.get(position).getBookId(), subjects.get(position).getSubjectId());
    }

    /**
     * Makes chapters[chapterToShow] current: persists it per subject name, fills the grid with its
     * key points and, on first use, may show a guide.
     */
    private void showChapters(int chapterToShow) {
        currentChapter = chapterToShow;
        SharedPrefs.putInt(getSelfActivity(), "LAST_PREVIEW_CHAPTER_" + subjects.get(selectedSubject).getSubjectName(), chapterToShow);
        keyPoints = chapters.get(chapterToShow).getkPointList();

        // The grid adapter is made once; later calls reuse it and scroll the grid back to its top
        // so the new chapter starts there.
        if (keyPointAdapter == null) {
            keyPointAdapter = new PreviewGridAdapter(this);
            keyPointGrid.setAdapter(keyPointAdapter);
        } else {
            keyPointGrid.smoothScrollToPositionFromTop(0, 0);
        }
        keyPointAdapter.setKeyPoints(keyPoints);

        // The 200 ms delay lets the grid lay out its new children before findGuideTarget inspects
        // them.
        if (!hasSeenGuide()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuideIfNeeded();
                }
            }, 200);
        }
    }

    /**
     * Fetches the subject list; success feeds onSubjectsLoaded, any failure shows the retry image.
     */
    private void loadSubjects() {
        ProgressHelper.showProgress(getSelfActivity());
        ApiRequests.getSubBookList(getSelfActivity(), new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
                ProgressHelper.hideProgress(getSelfActivity());
                try {
                    Gson gson = new Gson();
                    PreviewSubjectBean result = gson.fromJson(msg, PreviewSubjectBean.class);
                    // Result 1 means success; any other result shows the server message and the
                    // retry image.
                    if (result.getResult() == 1) {
                        onSubjectsLoaded(result.getData());
                        emptyImage.setVisibility(View.GONE);
                        retryImage.setVisibility(View.GONE);
                    } else {//服务器报错
                        retryImage.setVisibility(View.VISIBLE);
                        ToastUtil.showShortToast(getSelfActivity(), result.getMsg());
                    }
                } catch (Exception e) {/*json解析错误*/
                    e.printStackTrace();
                    ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
                    retryImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            // onResult receives an HttpException and handles it the same way as a server error,
            // minus the toast.
            @Override
            public void onResult(HttpException error, String errorMessage) {
                ProgressHelper.hideProgress(getSelfActivity());
                retryImage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches the chapters of one book and subject; the content area stays hidden until they
     * arrive successfully.
     */
    private void loadChapters(long bookId, int subjectId) {
        contentView.setVisibility(View.GONE);
        ProgressHelper.showProgress(getSelfActivity());
        ApiRequests.getChapterList(getSelfActivity(), bookId, subjectId, new BaseHttpTask() {
            @Override
            public void onMessage(String msg) {
                ProgressHelper.hideProgress(getSelfActivity());
                try {
                    // 章节列表
                    Gson gson = new Gson();
                    PreviewChapterBean result = gson.fromJson(msg, PreviewChapterBean.class);
                    if (result.getResult() == 1) {
                        onChaptersLoaded(result.getData());
                        contentView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                        retryImage.setVisibility(View.GONE);
                    } else {
                        ToastUtil.showShortToast(getSelfActivity(), result.getMsg());
                        emptyImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {//json解析出错
                    e.printStackTrace();
                    ToastUtil.showShortToastRes(getSelfActivity(), R.string.net_error);
                    retryImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onResult(HttpException error, String errorMessage) {
                ProgressHelper.hideProgress(getSelfActivity());
                retryImage.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows one tab per subject for 1 to 3 subjects and selects the last used one; null or empty
     * shows the empty image, and more than 3 hides all tabs and selects nothing.
     */
    void onSubjectsLoaded(PreviewSubjectBean.SubjectData data) {
        subjects = data.getSubjectList();
        if (subjects == null || subjects.size() == 0) {
            subject1Layout.setVisibility(View.GONE);
            subject2Layout.setVisibility(View.GONE);
            subject3Layout.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            return;
        }
        switch (subjects.size()) {
            case 1:
                subject1Layout.setVisibility(View.VISIBLE);
                subject2Layout.setVisibility(View.GONE);
                subject3Layout.setVisibility(View.GONE);
                subject1Text.setText(subjects.get(0).getSubjectName());
                break;
            case 2:
                subject1Layout.setVisibility(View.VISIBLE);
                subject2Layout.setVisibility(View.VISIBLE);
                subject3Layout.setVisibility(View.GONE);
                subject1Text.setText(subjects.get(0).getSubjectName());
                subject2Text.setText(subjects.get(1).getSubjectName());
                break;
            case 3:
                subject1Layout.setVisibility(View.VISIBLE);
                subject2Layout.setVisibility(View.VISIBLE);
                subject3Layout.setVisibility(View.VISIBLE);
                subject1Text.setText(subjects.get(0).getSubjectName());
                subject2Text.setText(subjects.get(1).getSubjectName());
                subject3Text.setText(subjects.get(2).getSubjectName());
                break;
            default:
                subject1Layout.setVisibility(View.GONE);
                subject2Layout.setVisibility(View.GONE);
                subject3Layout.setVisibility(View.GONE);
                return;
        }

        //之前科目	第一个 为默认值0
        int initSubject = SharedPrefs.getIntOrDefault(getSelfActivity(), "last_preview_subject", 0);
        // A stored index that no longer fits the list, e.g. 2 when only 2 subjects came back,
        // falls back to the first subject.
        if (initSubject < 0 || initSubject >= subjects.size())
            initSubject = 0;

        selectSubject(initSubject);
    }

    /**
     * Rebuilds the carousel for a new chapter list; null or empty shows the empty image and leaves
     * the previous adapter in place.
     */
    void onChaptersLoaded(PreviewChapterBean.ChapterData data) {
        chapters = data.getChapterList();
        if (chapters == null || chapters.size() == 0) {
            emptyImage.setVisibility(View.VISIBLE);
            return;
        }

        // Each load starts in the full list state at maxHeight; touchHandled is true so dragging
        // down past maxHeight does not trigger a switch.
        listState = STATE_CHAPTER_LIST;
        currentHeight = maxHeight;
        touchHandled = true;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chapterList.getLayoutParams();
        layoutParams.width = expandedWidth;
        layoutParams.height = expandedHeight;           //初始高度
        layoutParams.topMargin = topMargin;
        chapterList.setLayoutParams(layoutParams);

        // Blank chapters at both ends let the first and last real chapters sit in the middle slot
        // of the three visible ones.
        chapters.add(0, new PreviewChapterBean().new ChapterData().new Chapter());
        chapters.add(new PreviewChapterBean().new ChapterData().new Chapter());


        chapterAdapter = new PreviewChapterAdapter(this, expandedWidth);
        chapterList.setAdapter(chapterAdapter);
        chapterAdapter.setChapters(chapters);

        // Computed after the adapter exists because item width comes from it.
        centerOffset = chapterAdapter.getItemWidth() - (expandedWidth - chapterAdapter.getItemWidth()) / 2;

        // Valid stored values are real chapters, 1..size-2; anything else, including a value from
        // a longer earlier list, falls back to 1.
        int initChapter = SharedPrefs.getIntOrDefault(getSelfActivity(), "LAST_PREVIEW_CHAPTER_" + subjects.get(selectedSubject).getSubjectName(), 1);
        if (initChapter < 1 || initChapter >= chapters.size() - 1)
            initChapter = 1;

        // Every chapter starts dimmed at 0.7 with alpha_0 at 0; only the selected one is fully
        // opaque.
        for (PreviewChapterBean.ChapterData.Chapter chapter : chapters) {
            chapter.alpha = 0.7f;
            chapter.alpha_0 = 0;
        }
        chapters.get(initChapter).alpha = 1f;


        // scrollToPosition puts item initChapter - 1 at the left edge, so scrollOffset is set to
        // match; e.g. initChapter 3 with w = 400 gives 800, then the delayed 902 of centerOffset
        // centres chapter 3.
        scrollOffset = (initChapter - 1) * chapterAdapter.getItemWidth();
        chapterList.scrollToPosition(initChapter - 1);

        //为第一次进入滚动到中心
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(902, centerOffset, 0), 100);

        // The grid is filled immediately, without waiting for the centring scroll.
        showChapters(initChapter);
    }

    // 按滚动位置缩放可见的三个章节
    private void scaleVisibleChapters() {
        // Resizes the three visible items by their distance from the carousel centre, shrinking
        // them as they move away.
        if (chapterAdapter == null || chapterAdapter.getChapters() == null)
            return;
        try {
            int selection = layoutManager.findFirstVisibleItemPosition();
            int itemWidth = chapterAdapter.getItemWidth();
            int itemHeight = chapterAdapter.getItemHeight();

            // Centre of the first visible item in viewport px: its left edge is selection*w -
            // scrollOffset; the next two centres are w and 2w further right.
            int distance = itemWidth / 2 + selection * itemWidth - scrollOffset;

            // e.g. W = 1000, w = 400, item height 350, selection 0, scrollOffset 100: distance
            // 100, ld 400 → height 310, md 0 → 350, rd 400 → 310; each width is height*0.967.
            int center = expandedWidth / 2;
            //当前左
            int ld = Math.abs(center - distance);
            //当前中
            int md = Math.abs(center - distance - itemWidth);
            //当前右
            int rd = Math.abs(center - distance - itemWidth * 2);

            //前一个
            chapterAdapter.getChapters().get(selection).height = itemHeight - (int) (ld * shrinkRatio);
            //当前
            chapterAdapter.getChapters().get(selection + 1).height = itemHeight - (int) (md * shrinkRatio);
            //后一个
            chapterAdapter.getChapters().get(selection + 2).height = itemHeight - (int) (rd * shrinkRatio);
            //前一个
            chapterAdapter.getChapters().get(selection).width = (int) (chapterAdapter.getChapters().get(selection).height * 0.967);
            //当前
            chapterAdapter.getChapters().get(selection + 1).width = (int) (chapterAdapter.getChapters().get(selection + 1).height * 0.967);
            //后一个
            chapterAdapter.getChapters().get(selection + 2).width = (int) (chapterAdapter.getChapters().get(selection + 2).height * 0.967);
            // Errors such as selection being -1 or selection + 2 past the list end are caught and
            // only logged.
            chapterAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logError("onScroll:" + e.toString());
        }
    }

    /**
     * Animates the carousel so item position + 1 is centred and makes it the current chapter;
     * position is a first-visible index, with -1 treated as 0.
     */
    private void scrollToChapter(int position) {
        if (position == -1) position = 0;

        // Scrolling to position*w + centerOffset centres item position + 1.
        targetOffset = position * chapterAdapter.getItemWidth() + centerOffset;
        int slop = DensityUtil.dpToPx(getApplicationContext(), 10.0F);
        if (animTimer != null) {
            animTimer.cancel();
        }
        animTimer = new Timer(true);

        animTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Every 50 ms the timer steps 3*slop (30 dp) towards the target; once within that,
                // it sends the exact remainder and stops. e.g. 2 px per dp: steps of 60 px.
                if (Math.abs(targetOffset - scrollOffset) > slop * 3) {
                    int speed = scrollOffset > targetOffset ? -slop * 3 : slop * 3;
                    messageHandler.obtainMessage(902, speed, 0).sendToTarget();
                } else {
                    messageHandler.obtainMessage(902, targetOffset - scrollOffset, 0).sendToTarget();
                    animTimer.cancel();
                }
            }
        }, 0, 50);

        // A 500 ms correction scrolls any remaining difference so the carousel ends exactly on
        // targetOffset even if the timer's steps fell short.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                chapterList.scrollBy(targetOffset - scrollOffset, 0);
            }
        }, 500);


        // The previously current chapter is dimmed before the new one is lit and shown.
        chapterAdapter.getChapters().get(currentChapter).alpha = 0.7f;
        chapterAdapter.getChapters().get(position + 1).alpha = 1f;
        showChapters(position + 1);
        chapterAdapter.notifyDataSetChanged();
    }

    /**
     * Lays out the carousel for listState: EXPANDED interpolates every frame from currentHeight,
     * while CHAPTER_LIST and COLLAPSED are one-shot snaps that also start a scroll to their
     * resting position.
     */
    private void animateTransition() {
        Logger.logTest("Animation" + listState);

        synchronized (this) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chapterList.getLayoutParams();

            // currentChapter is always 1..size-2 here, so its padded neighbours exist.
            PreviewChapterBean.ChapterData.Chapter currentChapterItem = chapters.get(currentChapter);
            PreviewChapterBean.ChapterData.Chapter previousChapterItem = chapters.get(currentChapter - 1);
            PreviewChapterBean.ChapterData.Chapter nextChapterItem = chapters.get(currentChapter + 1);
            if (listState == STATE_EXPANDED) {
                animStep = 0;
                // ratio runs 0 at full height to 1 at collapsed; e.g. min 100, max 450,
                // currentHeight 275 gives 0.5, height 350 - 125 = 225, topMargin half of 25 dp.
                float ratio = (float) (maxHeight - currentHeight) / (maxHeight - minHeight);
                layoutParams.height = expandedHeight - (int) ((expandedHeight - minHeight) * ratio);
                layoutParams.topMargin = (int) (topMargin - topMargin * ratio);
                // The current item widens from the normal item width towards the full carousel
                // width as ratio grows, ending as one full-width bar.
                currentChapterItem.itemWidth = chapterAdapter.getItemWidth()
                        + (int) ((expandedWidth - chapterAdapter.getItemWidth()) * ratio);
                currentChapterItem.width = narrowWidth + (int) ((expandedWidth - narrowWidth) * ratio);
                // Cross-fade: the first half fades alpha from 1 to 0, the second half raises
                // alpha_0 from 0 to 1; neighbours fade from 0.7 to 0 over the whole range.
                if (ratio <= 0.5f) {
                    currentChapterItem.alpha = 1 - ratio * 2;
                    currentChapterItem.alpha_0 = 0;
                    previousChapterItem.alpha = (1 - ratio) * 0.7f;
                    nextChapterItem.alpha = (1 - ratio) * 0.7f;
                } else {
                    currentChapterItem.alpha = 0;
                    currentChapterItem.alpha_0 = (ratio - 0.5f) * 2;
                    previousChapterItem.alpha = (1 - ratio) * 0.7f;
                    nextChapterItem.alpha = (1 - ratio) * 0.7f;
                }
                chapterList.setLayoutParams(layoutParams);
                chapterAdapter.setItemHeight(layoutParams.height);
                chapterAdapter.notifyDataSetChanged();

                // At ratio 0 this equals (currentChapter - 1)*w + centerOffset, the centred
                // position; at ratio 1 it is currentChapter*w, the current item at the left edge,
                // as COLLAPSED uses.
                targetOffset = (int) (currentChapter * chapterAdapter.getItemWidth() -
                        (1 - ratio) * (chapterAdapter.getItemWidth() - centerOffset));
                messageHandler.obtainMessage(902, targetOffset - scrollOffset, 0).sendToTarget();
            } else if (listState == STATE_CHAPTER_LIST) {
                // Runs only on the first 901 after entering this state; animStep is reset only by
                // the EXPANDED branch.
                if (animStep++ > 0)
                    return;
                layoutParams.height = expandedHeight;
                layoutParams.topMargin = topMargin;
                chapterList.setLayoutParams(layoutParams);
                // Setting itemWidth to 0 and restoring the 1 / 0.7 alphas undo what the EXPANDED
                // and COLLAPSED branches set on these items.
                currentChapterItem.itemWidth = 0;
                currentChapterItem.alpha = 1;
                currentChapterItem.alpha_0 = 0;
                previousChapterItem.alpha = 0.7f;
                nextChapterItem.alpha = 0.7f;
                chapterAdapter.setItemHeight(layoutParams.height);
                chapterAdapter.notifyDataSetChanged();

                // Resting position with the current chapter centred.
                targetOffset = (currentChapter - 1) * chapterAdapter.getItemWidth() + centerOffset;

                // Queued drag frames are dropped so they cannot re-apply an older state or scroll
                // after this snap.
                messageHandler.removeMessages(901);
                messageHandler.removeMessages(902);

                // For the last real chapter the carousel jumps with scrollToPosition, resets
                // scrollOffset to match, scrolls by centerOffset after 100 ms and corrects the
                // remainder after 500 ms.
                if (currentChapter == chapters.size() - 2) {
                    scrollOffset = (currentChapter - 1) * chapterAdapter.getItemWidth();
                    chapterList.scrollToPosition(currentChapter - 1);

                    if (animTimer != null) {
                        animTimer.cancel();
                    }
                    animTimer = new Timer(true);

                    animTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            messageHandler.obtainMessage(902, centerOffset, 0).sendToTarget();
                        }
                    }, 100);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            chapterList.scrollBy(targetOffset - scrollOffset, 0);
                        }
                    }, 500);

                } else {
                    if (animTimer != null) {
                        animTimer.cancel();
                    }
                    // A local copy is kept so the task cancels its own timer even after animTimer
                    // is replaced.
                    final Timer timer = new Timer(true);
                    animTimer = timer;
                    // Resends the remaining difference every 200ms until scrollOffset matches
                    // targetOffset exactly, or until the difference stops changing.
                    timer.schedule(new TimerTask() {
                        // Difference sent in the last round; an unchanged difference means the
                        // last scroll had no effect, so the timer stops instead of resending
                        // forever.
                        private int lastDiff;

                        @Override
                        public void run() {
                            Logger.logTest("aimOff:" + targetOffset + "\t totalDx:" + scrollOffset);
                            int diff = targetOffset - scrollOffset;
                            if (diff == 0 || diff == lastDiff) {
                                timer.cancel();
                            } else {
                                lastDiff = diff;
                                messageHandler.obtainMessage(902, diff, 0).sendToTarget();
                            }
                        }
                    }, 100, 200);
                }

            } else if (listState == STATE_COLLAPSED) {
                // One-shot, like the CHAPTER_LIST branch.
                if (animStep++ > 0)
                    return;
                messageHandler.removeMessages(901);
                messageHandler.removeMessages(902);

                // Collapsed: the carousel is a minHeight bar with no top margin and the current
                // item fills its whole width, showing only its alpha_0 layer.
                layoutParams.height = minHeight;
                layoutParams.topMargin = 0;
                chapterList.setLayoutParams(layoutParams);
                currentChapterItem.itemWidth = expandedWidth;
                currentChapterItem.width = expandedWidth;
                currentChapterItem.alpha = 0;
                currentChapterItem.alpha_0 = 1;
                chapterAdapter.setItemHeight(layoutParams.height);
                chapterAdapter.notifyDataSetChanged();
                // Puts the current chapter at the left edge, where the full-width item fills the
                // bar.
                targetOffset = currentChapter * chapterAdapter.getItemWidth();

                if (animTimer != null) {
                    animTimer.cancel();
                }
                final Timer timer = new Timer(true);
                animTimer = timer;
                timer.schedule(new TimerTask() {
                    private int lastDiff;

                    @Override
                    public void run() {
                        Logger.logTest("aimOff:" + targetOffset + "\t totalDx:" + scrollOffset);
                        int diff = targetOffset - scrollOffset;
                        if (diff == 0 || diff == lastDiff) {
                            timer.cancel();
                        } else {
                            lastDiff = diff;
                            messageHandler.obtainMessage(902, diff, 0).sendToTarget();
                        }
                    }
                }, 100, 200);
            }
        }

    }

    /**
     * Steps currentHeight by 15 dp every 50 ms towards maxHeight (show) or minHeight, redrawing
     * each step, and switches to CHAPTER_LIST or COLLAPSED when a bound is reached.
     */
    private void animateHeight(boolean show) {
        // e.g. at 2 px per dp the step is 30 px, so from 300 to 450 takes 5 steps and ends in
        // CHAPTER_LIST.
        int offset = DensityUtil.dpToPx(this, 15.0F);
        final int step = show ? offset : -offset;

        if (animTimer != null) {
            animTimer.cancel();
        }
        final Timer timer = new Timer(true);
        animTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The step runs on the main thread, where the touch code also changes
                // currentHeight and listState.
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // cancel() does not remove runnables already posted, so steps from a
                        // replaced timer are discarded by this identity check.
                        if (animTimer != timer) {
                            return;
                        }
                        currentHeight += step;
                        // While strictly inside the range the carousel is redrawn with the current
                        // listState, normally EXPANDED from the drag.
                        if (currentHeight > minHeight && currentHeight < maxHeight) {
                            messageHandler.obtainMessage(901).sendToTarget();
                        } else if (currentHeight <= minHeight) {
                            listState = STATE_COLLAPSED;
                            currentHeight = minHeight;
                            messageHandler.obtainMessage(901).sendToTarget();
                            timer.cancel();
                        } else {
                            listState = STATE_CHAPTER_LIST;
                            currentHeight = maxHeight;
                            messageHandler.obtainMessage(901).sendToTarget();
                            timer.cancel();
                        }
                    }
                });
            }
        }, 0, 50);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and clears queued 901/902 messages so nothing touches views after the
        // activity is gone.
        if (animTimer != null) {
            animTimer.cancel();
        }
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * True only when the grid has children, is shown, and its first item is fully unscrolled, i.e.
     * its visible rect starts at its top.
     */
    private boolean isListAtTop() {
        if (keyPointGrid == null || keyPointGrid.getChildCount() == 0)
            return false;

        boolean isAtTop = false;
        if (keyPointGrid.isShown() && keyPointGrid.getFirstVisiblePosition() == 0) {
            // With getFirstVisiblePosition() already 0 this is the first child.
            View view = keyPointGrid.getChildAt(keyPointGrid.getFirstVisiblePosition());
            Rect rect = new Rect();
            view.getLocalVisibleRect(rect);
            isAtTop = rect.top == 0;
        }
        return isAtTop;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK returns are acted on; cancelled child screens leave this screen
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Choosing a book or returning from a key point reloads everything from the
                // subject list.
                case REQUEST_CHOOSE_BOOK:
                    loadSubjects();
                    break;
                case REQUEST_KNOWLEDGE_POINT:
                    loadSubjects();
                    break;
                case REQUEST_PAY:
                    showPaySuccessDialog(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the payment-success dialog; name and description extras, when present and non-empty,
     * replace the layout's own texts.
     */
    private void showPaySuccessDialog(Intent data) {
        View dialogContentView = LayoutInflater.from(this).inflate(R.layout.v212_yxw_pay_success_dialog, null);

        String name = null;
        String description = null;
        if (data != null) {
            name = data.getStringExtra("name");
            description = data.getStringExtra("description");
        }

        if (!StringUtil.isEmpty(name)) {
            ((TextView) dialogContentView.findViewById(R.id.name)).setText(name);
        }
        if (!StringUtil.isEmpty(description)) {
            ((TextView) dialogContentView.findViewById(R.id.description)).setText(description);
        }

        final Dialog dialog = new Dialog(this, R.style.frame_dialog_normal_style);
        dialog.addContentView(dialogContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Closing the dialog reloads the subjects so paid content is fetched again.
        dialogContentView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                loadSubjects();
            }
        });
        dialog.show();
    }

    /**
     * Shows the chapter guide pointing at target; the seen flag is written first, so this guide is
     * shown at most once.
     */
    private void showChapterGuide(View target) {
        if (!target.isShown()) {
            return;
        }
        markGuideSeen();

        ImageView showView = new ImageView(getHostActivity());
        showView.setImageResource(R.drawable.v212_yxw_page_guide_page);

        // The guide image sits above the target with a 10 px margin and is shifted 30 px up.
        GuideBuilder.with(getHostActivity())
                .setTargetView(target)//指引目标视图
                .setGuideView(showView)//指引页面
                .setDirection(GuideDirection.TOP)//指向目标的方向
                .setTargetMargin(10, 10, 10, 10)//目标视图的外边距
                .setOffset(0, -30)//指引页面偏移值
                .setClickable(true)
                .enableAnimation()
                .create()
                .show();//显示指引页面
    }

    /**
     * Shows the guide only if a grid item with a visible lock exists and is on screen.
     */
    private void showGuideIfNeeded() {
        View view = findGuideTarget();
        if (view == null || !view.isShown()) {
            return;
        }
        showChapterGuide(view);
    }

    /**
     * Scans grid children at odd indices 1, 3, 5… and returns the first whose lock view is
     * visible, or null if none is.
     */
    private View findGuideTarget() {
        View result = null;

        final int num = keyPointGrid.getChildCount();
        for (int i = 1; i < num; i += 2) {
            View child = keyPointGrid.getChildAt(i);
            View lock = child.findViewById(R.id.layout_preview_video_lock);

            if (lock != null && lock.isShown()) {
                result = child;
                break;
            }
        }
        return result;
    }

    /**
     * Reads the one-time guide flag from the private "GuideView" preferences; false until
     * markGuideSeen runs.
     */
    private boolean hasSeenGuide() {
        return getSharedPreferences("GuideView", Activity.MODE_PRIVATE).getBoolean("show_guide_on_yxw_chapter_list", false);
    }

    private void markGuideSeen() {
        SharedPreferences.Editor editor = getSharedPreferences("GuideView", Activity.MODE_PRIVATE).edit();
        // commit() writes synchronously, so the flag is stored before the guide appears.
        editor.putBoolean("show_guide_on_yxw_chapter_list", true).commit();
    }

}
