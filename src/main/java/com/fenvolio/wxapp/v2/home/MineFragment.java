/*
 * Shows the "mine" tab: it inflates its layout, wires taps to open other activities or a share
 * dialog, and fills the profile header from values saved in SharedPrefs. onCreateView inflates the
 * layout, then onViewCreated hands it to initViews, which looks up every view and attaches
 * listeners. Views stored in fields there are read by onResume, which runs after onViewCreated and
 * calls refreshUserInfo and then reloads two skin images. Tapping the avatar copies its rendered
 * pixels into a Bitmap and passes it to ViewAvatarActivity through Intent extras.
 */
package com.fenvolio.wxapp.v2.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.share.ShareContent;
import com.fenvolio.wxapp.frame.share.ShareDialog;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;
import com.fenvolio.wxapp.v2.ch.activities.ClassmatesActivity;
import com.fenvolio.wxapp.v2.ch.activities.FriendActivity;
import com.fenvolio.wxapp.v2.mine.BillActivity;
import com.fenvolio.wxapp.v2.mine.MineInfoActivity;
import com.fenvolio.wxapp.v2.mine.NormalActivity;
import com.fenvolio.wxapp.v2.mine.SkinActivity;
import com.fenvolio.wxapp.v2.mine.StudyStatisticsActivity;
import com.fenvolio.wxapp.v2.mine.ViewAvatarActivity;

/**
 * The fragment acts as its own click listener only for the avatar image; every other clickable
 * view gets an anonymous listener in initViews.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    ImageView titleSkinBr;
    ImageView appBaseBr;

    View classView;
    View codeView;
    View friendView;
    View placeholderView;

    ImageView photoImg;
    ImageView userTypeImg;
    ImageView sexImg;
    TextView nameText;
    TextView infoText;
    TextView codeText;

    private View billLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.v2_bottom_fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Done here rather than in onCreateView so the lookups run against the view that was just
        // returned and attached.
        initViews(view);
    }


    private void initViews(View view) {
        billLayout = view.findViewById(R.id.ll_bill);
        billLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BillActivity.class));
            }
        });
        view.findViewById(R.id.ll_statistics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), StudyStatisticsActivity.class));
            }
        });

        view.findViewById(R.id.skin_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SkinActivity.class));
            }
        });
        // The shared title image is made visible and reused as the settings button, which opens
        // NormalActivity.
        ImageView titleImage = (ImageView) view.findViewById(R.id.title_img);
        titleImage.setVisibility(View.VISIBLE);
        titleImage.setImageResource(R.drawable.v212_mine_title_setting_icon);

        titleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NormalActivity.class));
            }
        });

        view.findViewById(R.id.share_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share content is built again on each tap with fixed title, text, image and
                // link values, then shown through a dialog tied to the host activity.
                ShareContent shareContent = ShareContent.create(getActivity(), "爱学", "一起爱上学习", "http://img.example/aixue/logo/aixue.png?2.0", "http://share.example/app-common-service/app_share.jsp?appId=YOUR_APP_ID");
                new ShareDialog.ShareDialogBuilder(MineFragment.this.getActivity()).build(shareContent).show();
            }
        });

        view.findViewById(R.id.head_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MineInfoActivity.class));
            }
        });

        classView = view.findViewById(R.id.class_view);
        codeView = view.findViewById(R.id.code_view);
        friendView = view.findViewById(R.id.friend_view);

        photoImg = (ImageView) view.findViewById(R.id.photo_img);
        sexImg = (ImageView) view.findViewById(R.id.sex_img);
        userTypeImg = (ImageView) view.findViewById(R.id.user_type_img);
        nameText = (TextView) view.findViewById(R.id.txt_name);
        infoText = (TextView) view.findViewById(R.id.txt_info);
        codeText = (TextView) view.findViewById(R.id.txt_code);
        TextView textView = (TextView) view.findViewById(R.id.title_text);
        textView.setText(R.string.title_mine);
        // The title text is set before title_view is hidden with GONE, which also removes it from
        // layout.
        view.findViewById(R.id.title_view).setVisibility(View.GONE);
        titleSkinBr = (ImageView) view.findViewById(R.id.title_skin_br);
        appBaseBr = (ImageView) view.findViewById(R.id.app_base_br);

        view.findViewById(R.id.friend_click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FriendActivity.class));
            }
        });
        view.findViewById(R.id.class_click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ClassmatesActivity.class));
            }
        });
        // Routed to this fragment's onClick, which dispatches on the view id.
        photoImg.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // User details are reread on every resume, so values saved to SharedPrefs while another
        // activity was in front appear when the user returns.
        refreshUserInfo();
        // Both skin images fall back to a transparent color resource; the first call passes the
        // application context, the second the activity.
        BaseActivity.loadSkinIcon(getActivity().getApplicationContext(), titleSkinBr, R.string.fragment_mine_title_br, R.color.transparent);
        BaseActivity.loadSkinIcon(getActivity(), appBaseBr, R.string.app_base_br, R.color.transparent);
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

        // Only the avatar id is handled; any other id falls to the default branch and does
        // nothing.
        switch (v.getId()) {
            case R.id.photo_img://头像
                // The drawing cache must be enabled before getDrawingCache so the view's current
                // pixels are available to copy.
                photoImg.setDrawingCacheEnabled(true);
                Bitmap dBitmap = Bitmap.createBitmap(photoImg.getDrawingCache());
                Intent intent = new Intent(getActivity(), ViewAvatarActivity.class);
                Bundle bundle = new Bundle();
                // The receiving activity must read the bitmap under the same "photo_img" key.
                bundle.putParcelable("photo_img", dBitmap);
                intent.putExtras(bundle);
                // The cache is turned off again after the copy so it is not kept while the avatar
                // activity is open.
                photoImg.setDrawingCacheEnabled(false);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // A missing "uType" reads as 0, which only reaches the default branch of the switch below.
        int userType = SharedPrefs.getIntOrDefault(getActivity(), "uType", 0);
        // The user code text is set only for types 3 and 4; for any other type txt_code keeps
        // whatever text it already had.
        if (userType == 3 || userType == 4) {
            codeText.setText(SharedPrefs.getString2(getActivity(), "user_code", ""));
            SharedPrefs.getBooleanOrDefault(getActivity(), "hasAdd2Class", false);
            SharedPrefs.getBooleanOrDefault(getActivity(), "offline_class", false);
        }
        // For example, 1 or 2 shows the teacher icon, 6 shows the parent icon, and 0, 3, 4 or any
        // other value shows base_not_img.
        switch (userType) {
            case 1:
            case 2:
                userTypeImg.setImageResource(R.drawable.teacher_identity);
                break;
            case 6:
                userTypeImg.setImageResource(R.drawable.parent_identity);
                break;
            default:
                userTypeImg.setImageResource(R.drawable.base_not_img);
                break;
        }
        // The photo location comes from prefs with an empty default, and the same default user
        // drawable is passed for both resource arguments.
        ImageHelper.displayImageWithRes(SharedPrefs.getString2(getActivity(), "photo", ""),
                photoImg, R.drawable.v2_img_user_default,
                R.drawable.v2_img_user_default);
        nameText.setText(SharedPrefs.getString2(
                getActivity(), "user_name", ""));
        // A missing gradeId is passed as 0, and the grade suffix is appended to whatever label
        // GradeLabels returns.
        infoText.setText(GradeLabels.getGradeName(SharedPrefs.getIntOrDefault(getActivity(), "gradeId", 0)) + "年级");
        int sex = SharedPrefs.getIntOrDefault(getActivity(),
                "sex", 0);
        // Sex 1 and 2 pick the man and women images and anything else, including the default 0,
        // shows base_not_img; these are set as the background, not the image source.
        switch (sex) {
            case 1:
                sexImg.setBackgroundResource(R.drawable.sex_img_man);
                break;
            case 2:
                sexImg.setBackgroundResource(R.drawable.sex_img_women);
                break;

            default:
                sexImg.setBackgroundResource(R.drawable.base_not_img);
                break;
        }
    }

}
