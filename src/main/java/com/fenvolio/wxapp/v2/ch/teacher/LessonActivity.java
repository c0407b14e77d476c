/*
 * Shows a teacher's lessons for one grade-and-subject at a time, drawn from the SubLessonData
 * passed in the "lessondata" extra. initViews wires the views and picks the first subject.
 * loadLessons then pages lessons from ApiRequests.getLessonList into a ClassLessonAdapter, shown
 * in a grid placed as the header of a pull-to-refresh XListView. The pageNum field is shared by
 * loading, subject switching, deletion and onResume: setting it to 0 before reloadLessons makes
 * the next request ask for page 1 and show the progress dialog. A drop-down subject list, a
 * more-actions menu and the book and score screens all act on currentSubject.
 */
package com.fenvolio.wxapp.v2.ch.teacher;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.sroll.list.ScrollGridView;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassLessonBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.v2.adapter.ClassListAdapter;
import com.fenvolio.wxapp.v2.adapter.ClassLessonAdapter;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;
import com.fenvolio.wxapp.v2.ch.teacher.lesson.LessonCreateActivity;
import com.fenvolio.wxapp.v2.ch.teacher.lesson.LessonTaskActivity;
import com.fenvolio.wxapp.v2.ch.teacher.lesson.book.BookDownloader;
import com.fenvolio.wxapp.v205.adapter.LessonTeacherAdapter;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

/**
 * 我的课程页面
 */
public class LessonActivity extends BaseActivity {
     TextView titleText;//标题

    View classListContainer;//班级列表容器
    ListView classListView;//班级列表
    ImageView arrowImage;//箭头

    View emptyView;//空课程
    View menuView;//右上角更多操作
    GridView gridView;//课程列表容器
    View gridContainer;//课程列表
    XListView lessonList;//课程列表

    /**
     * Shown by updateMaterialState when the current subject has no material id, hidden otherwise.
     */
    View noBookView;
    /**
     * Created on the first successful lesson response and attached to gridView; null until then.
     */
    ClassLessonAdapter lessonAdapter;
    private LessonTeacherAdapter subjectAdapter;
    /**
     * Subject list from the launching intent; the drop-down shows these entries and currentSubject
     * is always picked from them.
     */
    SubLessonBean.SubLessonData lessonData;
    /**
     * Index in lessonData's subject list of the chosen entry; onNewIntent writes the returned
     * material id back at this index. Stays 0 until the user picks from the drop-down.
     */
    int  selectedIndex = 0;
    /**
     * Last page number the server reported; 0 means start over. For example, 0 makes the next
     * non-refresh request ask for "1", and after a response reporting page 1 the next load-more
     * asks for "2".
     */
    int pageNum = 0;

    /**
     * Static, so it can be set without a reference to this activity; onResume clears it and
     * reloads from page 1.
     */
    public static boolean refreshNeeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_teacher_activity_lesson);

        initViews();

        // Runs after initViews because the request reads currentSubject, which initViews sets;
        // pageNum is still 0, so this asks for page 1 with the progress dialog.
        reloadLessons();
    }

    /**
     * Whether the subject drop-down is open; only hideClassList and showClassList change it,
     * together with the arrow icon and visibility, so the three toggle listeners stay in step.
     */
    boolean classListShown;

    private void hideClassList() {
        classListShown = false;
        arrowImage.setImageResource(R.drawable.v2_nav_btn_arrow_down);
        classListContainer.setVisibility(View.GONE);
    }

    private void showClassList() {
        classListShown = true;
        classListContainer.setVisibility(View.VISIBLE);
        arrowImage.setImageResource(R.drawable.v2_nav_btn_arrow_up);
    }

    /**
     * The subject every request and launched screen works on; its lesson id and name are
     * overwritten before a lesson is opened, and onNewIntent replaces it with the object returned
     * in the intent.
     */
    SubLessonBean.SubLessonData.SubjectListData currentSubject;
    /**
     * 初始化View 和 View事件
     */
    private void initViews() {
        noBookView = findViewById(R.id.nobook_view);

        titleText = (TextView) findViewById(R.id.title_text);

        classListContainer = findViewById(R.id.view_classlist);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);

        emptyView = findViewById(R.id.empty_view);
        menuView = findViewById(R.id.view_more);
        gridContainer = findViewById(R.id.ll_gridview);
        classListView = (ListView) findViewById(R.id.lv_classlist);

        lessonList = (XListView) findViewById(R.id.lv_lesson);
        lessonList.setPullLoadEnable(true);
        lessonList.setPullRefreshEnable(true);
        // The lesson grid is inflated separately and added as a header of the XListView, so it
        // scrolls with the list while the XListView supplies the pull-to-refresh and load-more
        // gestures; the list's own adapter starts empty.
        View gridViewView = LayoutInflater.from(getHostActivity()).inflate(R.layout.v205_campus_topic_gridview, null);
        gridView = (ScrollGridView) gridViewView.findViewById(R.id.study_grid_view);

        lessonList.addHeaderView(gridViewView);

        lessonList.setAdapter(new ClassListAdapter(new ArrayList<>(), getHostActivity()));
        // Pull-to-refresh asks for page 1 without resetting pageNum, so no progress dialog shows
        // once data exists; load-more asks for pageNum + 1.
        lessonList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadLessons(true);
            }

            @Override
            public void onLoadMore() {
                reloadLessons();
            }
        });

        // The first subject in the passed list becomes current; the title and keyword set below
        // read it.
        lessonData = (SubLessonBean.SubLessonData) getIntent().getSerializableExtra("lessondata");
        if (lessonData != null && lessonData.getSubjectList().size() != 0) {
            currentSubject = lessonData.getSubjectList().get(0);
        }


        classListContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classListShown) {
                    hideClassList();
                } else {
                    showClassList();
                }
            }
        });
        // Must run after lessonData is read, since the drop-down adapter is built from its subject
        // list.
        initSubjectList();

        setTitleText(GradeLabels.getGradeName(currentSubject.getGradetId()) + GradeLabels.getSubjectName(currentSubject.getSubjectId()));
        // The adapter keyword is the same grade-plus-subject text as the title; the drop-down
        // click listener updates both together.
        subjectAdapter.setKeyword(GradeLabels.getGradeName(currentSubject.getGradetId()) + GradeLabels.getSubjectName(currentSubject.getSubjectId()));

        findViewById(R.id.title_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonActivity.this.finish();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cell 0 opens lesson creation with the current subject. Any other cell uses its
                // position unchanged as the index into getLessons(), copying that lesson's id and
                // name into currentSubject before opening the lesson task screen.
                if (position == 0) {
                    menuView.setVisibility(View.GONE);
                    Intent intent = new Intent(getHostActivity(), LessonCreateActivity.class);
                    intent.putExtra("subjectListData", currentSubject);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getHostActivity(), LessonTaskActivity.class);
                    currentSubject.setLessonId((lessonAdapter.getLessons().get(position)).getLessonId());
                    currentSubject.setLessonName((lessonAdapter.getLessons().get(position)).getLessonName());
                    intent.putExtra("subjectListData", currentSubject);
                    startActivity(intent);
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Cell 0 offers no deletion; returning true for every position consumes the long
                // press, so the normal item click does not also fire.
                if (position != 0) {
                    NormalDialog normalDialog = new NormalDialog.Builder(getHostActivity()).setMessage(R.string.tag_del_lesson).setPositiveButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setNegativeButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Only the button labelled dialog_choice_y runs this deletion; the
                            // other button just closes the dialog. The lesson is looked up by the
                            // long-pressed position at the moment of confirming.
                            dialog.cancel();
                            ProgressHelper.showProgress(getHostActivity());
                            EttApiClient.deleteLesson(getHostActivity(), lessonAdapter.getLessons().get(position).getLessonId(), new BaseHttpTask() {
                                @Override
                                public void onMessage(String resultInfo) {
                                    ProgressHelper.hideProgress(getHostActivity());
                                    try {
                                        com.fenvolio.wxapp.frame.xhttp.bean.SuperBean superBean =
                                                new com.google.gson.Gson().fromJson(resultInfo, com.fenvolio.wxapp.frame.xhttp.bean.SuperBean.class);
                                        // On success pageNum goes back to 0, so the list reloads
                                        // from page 1 with the progress dialog and the deleted
                                        // lesson drops out; any other result shows the server
                                        // message.
                                        if (superBean.getResult() == 1) {
                                            pageNum = 0;
                                            reloadLessons();
                                        } else {
                                            ToastUtil.showShortToast(getHostActivity(), superBean.getMsg());
                                        }

                                    } catch (Exception e) {
                                        // Any exception while parsing or reading the response is
                                        // reported as a network error.
                                        e.printStackTrace();
                                        Logger.logError(e.toString());
                                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                    }
                                }

                                @Override
                                public void onResult(HttpException error, String msg) {
                                    // On request failure the progress dialog is closed and a
                                    // generic network error shown; the lesson list is left as it
                                    // was.
                                    ProgressHelper.hideProgress(getHostActivity());
                                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                }

                                @Override
                                public void onProgress(long lcount, long lcurrent, boolean uploading) {

                                }
                            });
                        }
                    }).create();
                    normalDialog.show();
                }
                return true;
            }
        });

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classListShown) {
                    hideClassList();
                } else {
                    showClassList();
                }
            }
        });
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classListShown) {
                    hideClassList();
                } else {
                    showClassList();
                }
            }
        });

        findViewById(R.id.title_img_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the more-actions menu; each action in it closes the menu after launching
                // its screen.
                if (menuView.getVisibility() == View.VISIBLE) {
                    menuView.setVisibility(View.GONE);
                } else {
                    menuView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The stored school id, default 0, is turned into a string and compared with the
        // online_school_id resource. For example, stored 0 becomes "0" before comparing. On a
        // match the score entry is hidden.
        if (String.valueOf(SharedPrefs.getIntOrDefault(getApplicationContext(), "schoolId", 0)).equals(getResources().getString(R.string.online_school_id))) {
            findViewById(R.id.btn_score).setVisibility(View.GONE);
        }

        findViewById(R.id.btn_score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), ScoreInfoActivity.class);
                intent.putExtra("subjectListData", currentSubject);
                startActivity(intent);
                menuView.setVisibility(View.GONE);
            }
        });
        // The book button and the choose-book button both open BookActivity with the current
        // subject and close the menu.
        findViewById(R.id.btn_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), BookActivity.class);
                intent.putExtra("subjectListData", currentSubject);
                startActivity(intent);
                menuView.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.btn_choice_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), BookActivity.class);
                intent.putExtra("subjectListData", currentSubject);
                startActivity(intent);
                menuView.setVisibility(View.GONE);
            }
        });

    }

    private void initSubjectList() {
        // Built from lessonData's subject list; item clicks index back into that list with the
        // same position.
        subjectAdapter = new LessonTeacherAdapter(this, lessonData.getSubjectList());
        classListView.setAdapter(subjectAdapter);
        // Any touch on the drop-down closes the more-actions menu; returning false lets the list
        // still scroll and handle item clicks.
        classListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                menuView.setVisibility(View.GONE);
                return false;
            }
        });
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Switching subject resets paging so the next load starts at page 1. It refreshes
                // the title and adapter keyword with the new grade-plus-subject text and closes
                // the drop-down. It then reloads lessons and the material state for the new
                // subject.
                selectedIndex = position;
                currentSubject = lessonData.getSubjectList().get(position);
                pageNum = 0;
                String currentSubjectTitle = GradeLabels.getGradeName(currentSubject.getGradetId()) + GradeLabels.getSubjectName(currentSubject.getSubjectId());
                titleText.setText(currentSubjectTitle);
                subjectAdapter.setKeyword(currentSubjectTitle);
                subjectAdapter.notifyDataSetChanged();
                hideClassList();
                reloadLessons();
                updateMaterialState();
            }
        });
    }

    /**
     * Runs when this activity receives a new intent. The returned subject replaces currentSubject,
     * and its material id is copied into the list entry at selectedIndex, so picking that subject
     * again from the drop-down keeps the chosen book. onResume, which follows, rechecks the
     * material state.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        currentSubject = (SubLessonBean.SubLessonData.SubjectListData) intent.getSerializableExtra("subjectListData");
        lessonData.getSubjectList().get(selectedIndex).setMaterialId(currentSubject.getMaterialId());
    }

    private void reloadLessons() {
        loadLessons(false);
    }

    private void loadLessons(boolean isRefresh) {

        // The progress dialog appears only when nothing has been loaded yet (pageNum 0), not for
        // load-more or a refresh after data exists.
        if (pageNum == 0) {
           ProgressHelper.showProgress(getHostActivity());
        }
        // A refresh always requests "1"; otherwise the page after pageNum is requested, e.g.
        // pageNum 2 requests "3".
        String requestPage = "";
        if (isRefresh) {
            requestPage = "1";
        } else {
            requestPage = (pageNum + 1) + "";
        }

        ApiRequests.getLessonList(getHostActivity(), currentSubject.getSubjectId() + "", currentSubject.getGradetId() + "", requestPage, new BaseHttpTask() {
            @Override
            public void onMessage(String resultInfo) {
                ProgressHelper.hideProgress(getHostActivity());

                // Both indicators are stopped whichever gesture started the request, and the empty
                // view stays hidden unless the response below shows it again.
                lessonList.stopRefresh();
                lessonList.stopLoadMore();

                emptyView.setVisibility(View.GONE);
                try {
                    ClassLessonBean response = new com.google.gson.Gson().fromJson(resultInfo, ClassLessonBean.class);
                    // Result 1 keeps load-more enabled. Results 2 and 3 are handled the same way
                    // below but disable load-more and may show the empty view. In every case a
                    // reported page of 1 replaces the adapter's lessons and any other page appends
                    // them.
                    if (response.getResult() == 1) {
                        lessonList.setPullLoadEnable(true);
                        pageNum = response.getData().getPageNum();
                        if (lessonAdapter == null) {
                            lessonAdapter = new ClassLessonAdapter(getApplicationContext(), response.getData().getLessonList());
                            gridView.setAdapter(lessonAdapter);
                        } else {
                            if (pageNum == 1) {
                                lessonAdapter.setLessons(response.getData().getLessonList());
                            } else {
                                lessonAdapter.addLessons(response.getData().getLessonList());
                            }
                        }
                    }
                    else if (response.getResult() == 2 || response.getResult() == 3) {
                        pageNum = response.getData().getPageNum();
                        lessonList.setPullLoadEnable(false);
                        if (lessonAdapter == null) {
                            lessonAdapter = new ClassLessonAdapter(getApplicationContext(), response.getData().getLessonList());
                            gridView.setAdapter(lessonAdapter);
                        } else {
                            if (pageNum == 1) {
                                lessonAdapter.setLessons(response.getData().getLessonList());
                            } else {
                                lessonAdapter.addLessons(response.getData().getLessonList());
                            }
                        }
                        // The empty view appears only if this response brought no lessons and the
                        // adapter holds fewer than two items, e.g. a count of 1 after an empty
                        // first page.
                        if ((response.getData().getLessonList() == null || response.getData().getLessonList().size() == 0) && lessonAdapter.getCount() < 2) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any other result shows the server's message and leaves the list
                        // unchanged.
                        ToastUtil.showShortToast(getHostActivity(), response.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onResult(HttpException error, String msg) {
                // A network failure stops both indicators so the list can be pulled again; pageNum
                // is unchanged, so a retry requests the same page.
                ProgressHelper.hideProgress(getHostActivity());
                lessonList.stopLoadMore();
                lessonList.stopRefresh();
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);

            }

            @Override
            public void onProgress(long lcount, long lcurrent, boolean uploading) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecks the material each time the screen returns, so a book chosen elsewhere hides the
        // no-book view and starts the book download.
        updateMaterialState();

        // A pending refresh is consumed once: the flag is cleared before reloading from page 1.
        if (refreshNeeded) {
            refreshNeeded = false;
            pageNum = 0;
            reloadLessons();
        }
    }

    private void updateMaterialState() {
        // A null or empty material id shows the no-book prompt; otherwise the prompt is hidden and
        // BookDownloader fetches the current subject's book list.
        if (currentSubject.getMaterialId() == null || currentSubject.getMaterialId().length() == 0) {
            noBookView.setVisibility(View.VISIBLE);
        } else {
            noBookView.setVisibility(View.GONE);
            BookDownloader.downloadBookList(getHostActivity(), currentSubject);
        }
    }
}
