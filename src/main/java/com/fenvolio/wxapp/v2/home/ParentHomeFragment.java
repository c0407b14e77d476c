/*
 * Builds a parent's home screen with a profile header, a prompt to bind a child, and shortcuts to
 * the child's study records with unfinished-task counts loaded from the server. initViews wires
 * each button to open an activity, passing schoolType 1 or 2 where in-school and out-of-school
 * screens share a class, then starts a loading animation and the first load. Pulling the header
 * back reloads with a second animation. A successful response is written into SharedPrefs
 * (childBind, childName), and refreshProfile rebuilds the header only from those prefs, so prefs
 * are the state shared between the network result and the displayed profile. onResume refreshes
 * the profile without refetching.
 */
package com.fenvolio.wxapp.v2.home;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.sroll.HeadSelfLinearLayout;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ParentHPBean;
import com.fenvolio.wxapp.v2.ch.parent.ChildSelfStudyInfo;
import com.fenvolio.wxapp.v2.ch.parent.ChildStudyInfo;
import com.fenvolio.wxapp.v2.ch.parent.ChildUnfinTaskList;
import com.fenvolio.wxapp.v2.ch.teacher.ActivitiesActivity;
import com.fenvolio.wxapp.v2.mine.BindChildActivity;
import com.fenvolio.wxapp.v2.mine.MineInfoActivity;
import com.google.gson.Gson;

public class ParentHomeFragment extends Fragment {
    ImageView photoView;
    View headView;
    TextView nameText;
    View bindChildLayout;
    View bindChildButton;
    View activityButton;
    ImageView loadingImage;
    ImageView secondLoadingImage;
    ImageView errorImage;

    View studyFrame;
    View schoolStudyButton;
    View outschStudyButton;
    View netStudyButton;
    View schoolTaskButton;
    View outschTaskButton;
    TextView schoolTaskNumText;
    TextView outschTaskNumText;
    TextView childInfoHintText;

    HeadSelfLinearLayout baseLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_bottom_fragment_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        errorImage = (ImageView) view.findViewById(R.id.img_error_again);
        secondLoadingImage = (ImageView) view.findViewById(R.id.img_loading_2);
        loadingImage = (ImageView) view.findViewById(R.id.img_loading);

        photoView = (ImageView) view.findViewById(R.id.img_photo);
        nameText = (TextView) view.findViewById(R.id.txt_name);
        headView = view.findViewById(R.id.head_view);
        bindChildLayout = view.findViewById(R.id.bind_child);
        bindChildButton = view.findViewById(R.id.bind_child_bt);
        activityButton = view.findViewById(R.id.btn_activity);

        studyFrame = view.findViewById(R.id.view_study_frame);
        schoolStudyButton = view.findViewById(R.id.btn_school_study);
        outschStudyButton = view.findViewById(R.id.btn_outsch_study);
        netStudyButton = view.findViewById(R.id.btn_net_study);
        schoolTaskButton = view.findViewById(R.id.btn_school_task_unfin);
        outschTaskButton = view.findViewById(R.id.btn_outsch_task_unfin);
        schoolTaskNumText = (TextView) view.findViewById(R.id.sch_task_num);
        outschTaskNumText = (TextView) view.findViewById(R.id.outsch_task_num);

        childInfoHintText = (TextView) view.findViewById(R.id.child_info_hint);

        baseLayout = (HeadSelfLinearLayout) view.findViewById(R.id.base_view);
        baseLayout.setHeadView(headView);
        // The header's height is 150dp, converted to pixels for the current screen density.
        baseLayout.setRealHeight(DensityUtil.dp2px(getActivity(), 150.0F));
        baseLayout.setOnHeadBackListener(new HeadSelfLinearLayout.OnHeadBackListener() {
            @Override
            public void onHeadBack() {
                loadingImage.setVisibility(View.VISIBLE);
                // The resource is set before getDrawable is cast, so the cast depends on that
                // drawable being an animation list.
                loadingImage.setImageResource(R.drawable.anim_loading_style1);
                ((AnimationDrawable) loadingImage.getDrawable()).start();

                loadHomeData();
            }
        });

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MineInfoActivity.class));
            }
        });

        activityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActivitiesActivity.class));
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MineInfoActivity.class));
            }
        });

        schoolStudyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChildStudyInfo.class);
                // schoolType 1 goes with the in-school button and 2 with the out-of-school one;
                // the task buttons below use the same split.
                intent.putExtra("schoolType", 1);
                startActivity(intent);
            }
        });

        outschStudyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChildStudyInfo.class);
                intent.putExtra("schoolType", 2);
                startActivity(intent);
            }
        });

        netStudyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChildSelfStudyInfo.class);
                startActivity(intent);
            }
        });

        schoolTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChildUnfinTaskList.class);
                intent.putExtra("schoolType", 1);
                startActivity(intent);
            }
        });

        outschTaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChildUnfinTaskList.class);
                intent.putExtra("schoolType", 2);
                startActivity(intent);
            }
        });

        bindChildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BindChildActivity.class));
            }
        });

        // The first load shows the style2 animation on the second image, while pull-to-refresh
        // uses the first.
        secondLoadingImage.setVisibility(View.VISIBLE);
        secondLoadingImage.setImageResource(R.drawable.anim_loading_style2);
        ((AnimationDrawable) secondLoadingImage.getDrawable()).start();

        // Data is fetched once when the view is created and again on header release; onResume only
        // rereads prefs.
        loadHomeData();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshProfile();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void refreshProfile() {
        // The same default avatar resource is passed for both image arguments, and the URL
        // defaults to null when no photo is stored.
        String url = SharedPrefs.getString(getActivity(), "photo", null);
        ImageHelper.displayImageWithRes(url, photoView, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);

        String childName = SharedPrefs.getString(getActivity(), "childName", "");

        String displayName = "";

        // Fall back to the user's own name when no usable child name is stored
        if (childName.length() == 0 || childName.equals("null") || childName.equals("未填")) {
            displayName = SharedPrefs.getString(getActivity(), "user_name", "");
        } else {
            displayName = childName;
        }

        // The parent tag string is appended to the chosen name, so a stored child name "Lily"
        // displays as "Lily" followed by that tag.
        nameText.setText(displayName + getString(R.string.tag_partent));

        // A missing key reads as 0, so the bind prompt is shown until a nonzero childBind is
        // stored.
        int isBindChild = SharedPrefs.getIntOrDefault(getActivity(), "childBind", 0);
        if (isBindChild == 0) {
            bindChildLayout.setVisibility(View.VISIBLE);
        } else {
            bindChildLayout.setVisibility(View.GONE);
        }
    }

    public void loadHomeData() {
        ApiRequests.getParentHomePage(getActivity(), new BaseHttpTask() {
            @Override
            public void onProgress(long bytesWritten, long totalSize, boolean isDone) {
            }

            @Override
            public void onResult(HttpException error, String json) {
                ((AnimationDrawable) loadingImage.getDrawable()).stop();
                loadingImage.setVisibility(View.GONE);
                ((AnimationDrawable) secondLoadingImage.getDrawable()).stop();
                secondLoadingImage.setVisibility(View.GONE);
                errorImage.setVisibility(View.VISIBLE);
                ToastUtil.showShortToastRes(getActivity(), R.string.net_error);
            }

            @Override
            public void onMessage(String json) {
                ((AnimationDrawable) loadingImage.getDrawable()).stop();
                loadingImage.setVisibility(View.GONE);
                ((AnimationDrawable) secondLoadingImage.getDrawable()).stop();
                secondLoadingImage.setVisibility(View.GONE);

                // The error image from any earlier failure is cleared before the new response is
                // parsed.
                errorImage.setVisibility(View.GONE);
                try {
                    ParentHPBean bean = new Gson().fromJson(json, ParentHPBean.class);
                    // Only result 1 counts as success; any other value shows the server's msg
                    // text.
                    if (bean.getResult() == 1) {
                        showHomeData(bean.getData());
                    } else {
                        ToastUtil.showShortToast(getActivity(), bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    errorImage.setVisibility(View.VISIBLE);
                    ToastUtil.showShortToastRes(getActivity(), R.string.net_error);
                }
            }
        });
    }

    private void showHomeData(ParentHPBean.ParentHPData data) {
        // Prefs are written before refreshProfile because that method reads childBind and
        // childName only from prefs.
        SharedPrefs.putInt(getActivity(), "childBind", data.getIsBindChild());
        SharedPrefs.putString(getActivity(), "childName", data.getChildName());
        refreshProfile();

        // With no bound child, the study shortcuts are hidden and the bind prompt shown instead.
        if (data.getIsBindChild() == 0) {
            studyFrame.setVisibility(View.GONE);
            bindChildLayout.setVisibility(View.VISIBLE);
        } else {
            studyFrame.setVisibility(View.VISIBLE);
            bindChildLayout.setVisibility(View.GONE);
            childInfoHintText.setText(data.getChildInfoHint());
            // A count of -501 hides the in-school study button; any other value is shown as text,
            // so 3 displays as "3".
            if (data.getSchUnFinTaskNum() == -501) {
                schoolStudyButton.setVisibility(View.GONE);
            } else {
                schoolStudyButton.setVisibility(View.VISIBLE);
                schoolTaskNumText.setText(String.valueOf(data.getSchUnFinTaskNum()));
            }

            // The web count follows the same rule for the out-of-school study button and its task
            // count.
            if (data.getWebUnFinTaskNum() == -501) {
                outschStudyButton.setVisibility(View.GONE);
            } else {
                outschStudyButton.setVisibility(View.VISIBLE);
                outschTaskNumText.setText(String.valueOf(data.getWebUnFinTaskNum()));
            }
        }
    }
}
