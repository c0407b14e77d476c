/*
 * Builds the home tab for teacher-side users: it shows the profile header, feature tiles, a
 * class/lesson area and a task list, and it opens the matching screens on tap. onViewCreated binds
 * views, decides tile visibility from the stored user type and school id, and may show a guide
 * overlay. Each onResume clears the cached lesson response and calls refresh, which fetches the
 * subject list, switches between the empty-class and class layouts, and then loads tasks. The
 * lessonData field is shared between that resume-time fetch and openLessons, so a tap right after
 * a fetch reuses the fetched result once instead of requesting it again.
 */
package com.fenvolio.wxapp.v2.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.view.guide.GuideBuilder;
import com.fenvolio.wxapp.frame.view.guide.GuideDirection;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.SubLessonBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;
import com.fenvolio.wxapp.frame.xhttp.bean.TeacherTaskBean;
import com.fenvolio.wxapp.v205.adapter.TaskAdapter;
import com.fenvolio.wxapp.v2.adapter.SubjectListAdapter;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.ch.teacher.ActivitiesActivity;
import com.fenvolio.wxapp.v2.ch.teacher.ClassManagerAcyivity;
import com.fenvolio.wxapp.v2.ch.teacher.LessonActivity;
import com.fenvolio.wxapp.v2.ch.teacher.NoticeActivity;
import com.fenvolio.wxapp.v2.mine.MineInfoActivity;
import com.fenvolio.wxapp.v2.show.CampusShowActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

public class TeacherHomeFragment extends Fragment implements View.OnClickListener {

    View offlineView;
    View classView;
    View lineView;
    ScrollView scrollView;
    ImageView photoImage;
    TextView nameText;
    View headView;
    View emptyClassView;
    ImageButton addButton;
    TaskAdapter taskAdapter;
    ListView taskListView;
    View normalView, activity2View;
    View classManagerView;
    View campusView;
    View activitiesView;
    View noticeView;
    View campusDot, noticeDot;
    SubjectListAdapter itemAdapter;
    /**
     * Cleared only while openLessons has a subject-list request in flight, so repeated taps start
     * just one request; the callbacks set it back to true.
     */
    boolean lessonRequestIdle = true;
    /**
     * The last parsed subject-list response; null means "not fetched or already consumed", and
     * both openLessons and loadLessonsIfNeeded read and replace it.
     */
    private SubLessonBean lessonData;
    private View myLessonView;
    /**
     * Zero means the stored user type has not been read yet; see isTeacher.
     */
    int userType;
    boolean guideShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_bottom_fragment_teacher, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        // Runs after bindViews because showGuide depends on the visibility bindViews gives
        // normalView.
        showGuide(classManagerView);
    }

    private void bindViews(View rootView) {
        offlineView = rootView.findViewById(R.id.view_offline);
        classView = rootView.findViewById(R.id.view_class);
        lineView = rootView.findViewById(R.id.line_view);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        photoImage = (ImageView) rootView.findViewById(R.id.img_photo);
        nameText = (TextView) rootView.findViewById(R.id.txt_name);
        headView = rootView.findViewById(R.id.head_view);
        emptyClassView = rootView.findViewById(R.id.view_empty_class);
        addButton = (ImageButton) rootView.findViewById(R.id.btn_add);
        activity2View = rootView.findViewById(R.id.view_activity2);
        normalView = rootView.findViewById(R.id.nor_view);
        myLessonView = rootView.findViewById(R.id.view_mylesson);

        // For a teacher, the generic tile group is hidden and the my-lesson entry is hidden on
        // both branches; the online school branch also hides the second activities tile. The
        // school id is compared as a string against a resource value.
        if (isTeacher()) {
            //如果当前用户为老师
            normalView.setVisibility(View.GONE);
            if (!String.valueOf(SharedPrefs.getIntOrDefault(getActivity(), "schoolId", 0)).equals(getResources().getString(R.string.online_school_id))) {
                //线下学校
                offlineView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.br_view_mylesson).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_mylesson).setVisibility(View.GONE);
            } else {
                offlineView.setVisibility(View.VISIBLE);
                //线上学校
                rootView.findViewById(R.id.br_view_mylesson).setVisibility(View.GONE);
                rootView.findViewById(R.id.view_mylesson).setVisibility(View.GONE);
                activity2View.setVisibility(View.GONE);
            }
        } else {
            // Non-teachers get normalView, which is also the condition showGuide requires.
            normalView.setVisibility(View.VISIBLE);
        }

        // Both activities tiles share the fragment's onClick, where they fall into the same case.
        activity2View.setOnClickListener(this);

        classManagerView = rootView.findViewById(R.id.view_mclass);
        campusView = rootView.findViewById(R.id.view_cc);
        activitiesView = rootView.findViewById(R.id.view_activity);
        noticeView = rootView.findViewById(R.id.view_notice);

        campusDot = rootView.findViewById(R.id.point_cc);

        noticeDot = rootView.findViewById(R.id.point_sn);

        classManagerView.setOnClickListener(this);
        campusView.setOnClickListener(this);
        activitiesView.setOnClickListener(this);
        noticeView.setOnClickListener(this);
        rootView.findViewById(R.id.view_lesson).setOnClickListener(this);
        rootView.findViewById(R.id.view_mylesson).setOnClickListener(this);


        taskListView = (ListView) rootView.findViewById(R.id.list_view);

        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position maps straight to the adapter item, so this assumes showTasks
                // has already installed taskAdapter before rows exist.
                TaskLauncher.launchTask(getActivity(), (TaskItemData) taskAdapter.getItem(position));
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ClassManagerAcyivity.class);
                startActivity(intent);
            }
        });

        headView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MineInfoActivity.class);
                TeacherHomeFragment.this.startActivity(intent);
            }
        });

        photoImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MineInfoActivity.class);
                TeacherHomeFragment.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dropping the cache here makes loadLessonsIfNeeded, reached through refresh, always fetch
        // a fresh subject list on each resume.
        if (lessonData != null) {
            lessonData = null;
        }

        refresh();
        ImageHelper.displayImageWithRes(SharedPrefs.getString(getActivity(), "photo", null),
                photoImage, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
        String name = SharedPrefs.getString(getActivity(), "realName", "");
        // A real name that is empty or holds one of the placeholder values "null" or "未填" falls
        // back to the login name; for example realName "null" and user_name "li" gives "li"
        // followed by the teacher tag.
        if (name.length() == 0 || name.equals("null") || name.equals("未填")) {
            name = SharedPrefs.getString(getActivity(), "user_name", "");
        }
        nameText.setText(name + getString(R.string.tag_teacher));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A stored 0 means no class, so the campus show, activities and notice tiles show the
        // join-class dialog instead of opening; this reads the "hasClass" key, not the
        // "hasAdd2Class" key that updateClassState writes.
        int hasClass = SharedPrefs.getIntOrDefault(getActivity(), "hasClass", 0);
        switch (v.getId()) {
            case R.id.view_mclass:
                //班级管理
                startActivity(new Intent(getActivity(), ClassManagerAcyivity.class));
                break;
            case R.id.view_cc:
                //校园秀
                if (hasClass == 0) {
                    showNoClassDialog();
                } else {
                    Intent intent = new Intent(getActivity(), CampusShowActivity.class);
                    intent.putExtra("isCC", true);
                    startActivity(intent);
                }
                break;
            case R.id.view_activity:
            case R.id.view_activity2:
                //活动专区
                if (hasClass == 0) {
                    showNoClassDialog();
                } else {
                    startActivity(new Intent(getActivity(), ActivitiesActivity.class));
                }
                break;
            case R.id.view_notice:
                //班级通知
                noticeDot.setVisibility(View.GONE);
                if (hasClass == 0) {
                    showNoClassDialog();
                } else {
                    startActivity(new Intent(getActivity(), NoticeActivity.class));
                }

                break;
            case R.id.view_mylesson:
            // Both lesson tiles share one handler, which may either reuse the cached response or
            // start a request.
            case R.id.view_lesson:

                openLessons();
                break;
        }

    }

    /**
     * Offers two choices: the positive button only dismisses, and the negative button dismisses
     * and then opens class management so the user can join a class.
     */
    private void showNoClassDialog() {
        new NormalDialog.Builder(getActivity())
                .setMessage(R.string.hint_noclass)
                .setPositiveButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setNegativeButton(R.string.tag_add_class, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(getActivity(), ClassManagerAcyivity.class);
                        startActivity(intent);
                    }
                }).create().show();
    }


    /**
     * When lessonData is cached, typically from the fetch started on resume, it is shown and then
     * cleared, so the next tap requests again. Otherwise it shows a progress indicator, fetches
     * the subject list, and shows it if the result code is positive. Taps while a request is
     * pending do nothing.
     */
    private void openLessons() {
        if (lessonRequestIdle) {
            if (lessonData != null) {
                showLessons(lessonData.getData());
                lessonData = null;
            } else {
                lessonRequestIdle = false;
                ProgressHelper.showProgress(getActivity());
                ApiRequests.getTeacherSubjectList(getActivity(), new BaseHttpTask() {
                    @Override
                    public void onMessage(String response) {
                        lessonRequestIdle = true;
                        ProgressHelper.hideProgress(getActivity());

                        try {
                            Gson gson = new Gson();
                            // The parsed response is kept in lessonData even after being shown
                            // here, so a later resume or tap sees it until onResume or openLessons
                            // clears it.
                            lessonData = gson.fromJson(response, SubLessonBean.class);
                            if (lessonData.getResult() > 0) {
                                showLessons(lessonData.getData());
                            } else {
                                ToastUtil.showShortToast(getActivity(), lessonData.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.logError(e.toString());
                            ToastUtil.showShortToastRes(getActivity(), R.string.net_error);
                        }
                    }

                    @Override
                    public void onProgress(long progress, long max, boolean done) {
                        // Progress callbacks also mark the request as idle, which allows another
                        // tap to start a new request before the response arrives.
                        lessonRequestIdle = true;
                    }

                    @Override
                    public void onResult(HttpException reason, String message) {
                        ToastUtil.showShortToastRes(getActivity(), R.string.net_error);
                        lessonRequestIdle = true;
                        ProgressHelper.hideProgress(getActivity());
                    }
                });
            }
        }
    }


    /**
     * Fetches the home page data and passes its data block to showTasks on a positive result code;
     * otherwise it toasts the server message. It is only started from loadLessonsIfNeeded once
     * classes are known to exist.
     */
    private void loadTasks() {
        ApiRequests.getTeacherHomePageInfo(getActivity(), new BaseHttpTask() {
            @Override
            public void onMessage(String response) {
                Gson gson = new Gson();
                TeacherTaskBean taskBean = gson.fromJson(response, TeacherTaskBean.class);
                if (taskBean.getResult() > 0) {
                    showTasks(taskBean.getData());
                } else {
                    ToastUtil.showShortToast(getActivity(), taskBean.getMsg());
                }
            }

            @Override
            public void onProgress(long progress, long max, boolean done) {
            }

            @Override
            public void onResult(HttpException reason, String message) {
                ToastUtil.showShortToastRes(getActivity(), R.string.net_error);
            }
        });
    }

    /**
     * A null data block leaves the list and notice dot untouched. The adapter is created on the
     * first call and then reused via setTasks, and the scroll view returns to the top after each
     * update.
     */
    private void showTasks(TeacherTaskBean.Data data) {
        if (data != null) {
            List<TaskItemData> tasks = data.getTaskItemData();
            classView.setVisibility(View.VISIBLE);
            if (taskAdapter == null) {
                taskAdapter = new TaskAdapter(getActivity(), tasks);
                taskListView.setAdapter(taskAdapter);
            } else {
                taskAdapter.setTasks(tasks);
            }
            scrollView.smoothScrollTo(0, 0);

            // Only a value of 1 turns the notice dot on; this method never turns it off, which
            // happens only when the notice tile is tapped.
            if (data.getHasNewNotice() == 1) {
                noticeDot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A non-empty subject list launches LessonActivity with the whole data block under the
     * "lessondata" extra. A null block or an empty list instead switches the page to the
     * empty-class layout and stores false through updateClassState.
     */
    private void showLessons(SubLessonBean.SubLessonData data) {
        if (data != null && data.getSubjectList().size() != 0) {
            emptyClassView.setVisibility(View.GONE);
            classView.setVisibility(View.VISIBLE);

            Intent intent = new Intent(getActivity(), LessonActivity.class);
            intent.putExtra("lessondata", data);
            startActivity(intent);
        } else {
            updateClassState(false);
        }
    }

    /**
     * Public so callers outside can re-run the resume-time reload; it scrolls to the top and
     * fetches lessons only when needed.
     */
    public void refresh() {
        scrollView.smoothScrollTo(0, 0);

        loadLessonsIfNeeded();
    }


    private void loadLessonsIfNeeded() {
        // Fetches when nothing is cached or the cached subject list is empty; a cached non-empty
        // list skips the request and therefore also skips loadTasks.
        if (lessonData == null || lessonData.getData().getSubjectList().size() <= 0) {
            ApiRequests.getTeacherSubjectList(getActivity(), new BaseHttpTask() {
                @Override
                public void onMessage(String response) {
                    try {
                        Gson gson = new Gson();
                        lessonData = gson.fromJson(response, SubLessonBean.class);
                        if (lessonData.getResult() > 0) {
                            // A present but empty subject list means no classes. Any other
                            // positive result, including a null data block, is treated as having
                            // classes and triggers the task load.
                            if (lessonData.getData() != null
                                    && lessonData.getData().getSubjectList().size() == 0) {
                                updateClassState(false);
                            } else {
                                updateClassState(true);
                                loadTasks();
                            }
                        } else {
                            ToastUtil.showShortToast(getActivity(), lessonData.getMsg());
                            // A non-positive result code discards the parsed response, so the next
                            // tap or resume fetches again.
                            lessonData = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logError(e.toString());
                        ToastUtil.showShortToastRes(getActivity(), R.string.net_error);
                    }
                }

                @Override
                public void onProgress(long progress, long max, boolean done) {
                }

                @Override
                public void onResult(HttpException reason, String message) {
                    ToastUtil.showShortToastRes(getActivity(), R.string.net_error);
                }
            });
        }
    }

    /**
     * Stores the flag under "hasAdd2Class" and swaps the layouts: the class area and my-lesson
     * entry versus the empty-class placeholder. Note that for teachers bindViews hides
     * myLessonView, yet passing true here shows it again.
     */
    private void updateClassState(boolean hasClasses) {
        SharedPrefs.putBoolean(getActivity(), "hasAdd2Class", hasClasses);
        if (hasClasses) {
            emptyClassView.setVisibility(View.GONE);
            classView.setVisibility(View.VISIBLE);
            myLessonView.setVisibility(View.VISIBLE);
        } else {
            emptyClassView.setVisibility(View.VISIBLE);
            classView.setVisibility(View.GONE);
            myLessonView.setVisibility(View.GONE);
        }
    }

    /**
     * Public hooks for outside code to toggle the campus-show badge; this fragment never changes
     * it itself.
     */
    public void showCampusDot() {
        campusDot.setVisibility(View.VISIBLE);
    }

    public void hideCampusDot() {
        campusDot.setVisibility(View.GONE);
    }

    /**
     * Reads "uType" from preferences only while the cached value is 0, so a stored 0 is re-read on
     * every call; a type of 2 counts as teacher.
     */
    private boolean isTeacher() {
        if (userType == 0) {
            userType = SharedPrefs.getIntOrDefault(getActivity(), "uType", 0);
        }
        return userType == 2;
    }

    private void showGuide(View target) {
        // The guide only appears when the non-teacher tile group and the target are both visible,
        // so teachers never see it. It points at the target from the lower right with a 10-pixel
        // vertical offset, covers the full screen, and closes on touch.
        if (normalView.getVisibility() == View.VISIBLE && target.getVisibility() == View.VISIBLE) {
            ImageView tipView = new ImageView(getActivity());
            tipView.setImageResource(R.drawable.v211_teachers_home_guide_page);
            GuideBuilder.from(getActivity()).setTargetView(target).setTipView(tipView).
                    setDirection(GuideDirection.RIGHT_BOTTOM).setOffset(0, 10).setRadius(100).setDismissOnTouch(true).setFullscreen().build().show();
        }
    }

}
