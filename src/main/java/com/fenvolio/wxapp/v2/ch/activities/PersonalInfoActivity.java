/*
 * Shows another user's profile, or the signed-in user's own, and lets the viewer add or remove
 * that user as a friend, open a chat, enlarge the photo, or open a "more" screen. onCreate binds
 * the views and the fixed click handlers, and onResume calls loadProfile each time the screen
 * comes back. loadProfile fetches the profile for userJid and rebuilds every piece of the screen
 * that depends on the data: the add/delete button mode, button visibility, the chat target, the
 * cached user record and the text rows. A successful add or delete calls loadProfile again, so the
 * button flips to the opposite mode from fresh server data. The back key and a tap on the enlarged
 * photo close the photo before the screen itself.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chat.ChatActivity;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.frame.xhttp.bean.UserInfoBean;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;
import com.fenvolio.wxapp.v2.home.FriendFragment;
import com.fenvolio.wxapp.v2.mine.PersonalMoreActivity;
import com.fenvolio.wxapp.v2.task.UserClassActivity;
import com.google.gson.Gson;

/**
 *个人资料界面
 */
public class PersonalInfoActivity extends BaseActivity {

	/**
	 * Bound once in onCreate and refilled by each profile load; bigPhotoView is an overlay inside
	 * this layout that is toggled between GONE and VISIBLE rather than a separate screen.
	 */
	ImageView bigPhotoView,photoView,userTypeImg,sexImg,moreImg;
	TextView nickText,infoText,nameText,cityText,schoolText,teamText;
    View cityView,schoolView,teamView;
    Button addBtn, talkBtn;


	/**
	 * Jid of the profile on display, read from the launching intent; every request, the self check
	 * and the chat data are keyed on it.
	 */
	String userJid;


	/**
	 * Key under which callers pass the profile jid; the more-menu intent below uses the same
	 * literal string.
	 */
	public static final String EXTRA_JID = "tag_jid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_personalinfo);
        setTitleText(getResources().getString(R.string.title_personal));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userJid = getIntent().getStringExtra(EXTRA_JID);
        addBtn = (Button) findViewById(R.id.add_btn);
        talkBtn = (Button) findViewById(R.id.talk_btn);
        bigPhotoView = (ImageView) findViewById(R.id.big_photo_view);
        photoView = (ImageView) findViewById(R.id.photo_view);
        userTypeImg = (ImageView) findViewById(R.id.user_type_img);
        sexImg = (ImageView) findViewById(R.id.sex_img);
        nickText = (TextView) findViewById(R.id.txt_nick);
        infoText = (TextView) findViewById(R.id.txt_info);
        nameText = (TextView) findViewById(R.id.txt_name);
        cityText = (TextView) findViewById(R.id.txt_city);
        schoolText = (TextView) findViewById(R.id.txt_school);
        teamText = (TextView) findViewById(R.id.txt_team);

        cityView = findViewById(R.id.city_view);
        schoolView = findViewById(R.id.school_view);
        teamView = findViewById(R.id.team_view);

        // The title bar's image slot becomes the "more" button; it is only set visible in
        // loadProfile, and only when the profile is not the viewer's own.
        moreImg = titleImage();
        moreImg.setImageResource(R.drawable.v2_teacher_lesson_more);
        // The 10 dp padding is converted to pixels for the current screen density, so the tap area
        // stays the same physical size on every device.
        int padding = DensityUtil.dpToPx(getApplicationContext(), 10.0F);
        moreImg.setPadding(padding, padding, padding, padding);
        moreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), PersonalMoreActivity.class);
                intent.putExtra("tag_jid", userJid);
                startActivity(intent);
            }
        });

        bigPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the enlarged photo closes it, the same as the back key handling in
                // onKeyDown.
                bigPhotoView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate means the profile is fetched again after
        // returning from the chat or "more" screens, so friendship or block changes made there
        // show up.
        loadProfile();
    }

    private void loadProfile(){
        // The progress indicator is hidden as the first step of both onMessage and onResult, so
        // either outcome clears it.
        ProgressHelper.showProgress(getHostActivity());
        EttApiClient.queryFriendInfo(getHostActivity(), userJid, new BaseHttpTask() {
            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onMessage(String response) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    final UserInfoBean userInfo = new Gson().fromJson(response, UserInfoBean.class);
                    // A result above zero means the profile came back. Any other value shows the
                    // server's message as a toast and leaves the views as they were.
                    if (userInfo.getResult() > 0) {

                            // Each load sets a new label and listener, replacing those from the
                            // previous load, so the button always acts on the latest friendship
                            // state.
                            addBtn.setVisibility(View.VISIBLE);
                            // An isFriend value of 0 puts the button in add mode: tapping it calls
                            // addFriend for userJid.
                            if (userInfo.getData().getIsFriend() == 0) {
                                addBtn.setText(getResources().getString(R.string.btn_look));
                                addBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ProgressHelper.showProgress(getHostActivity());
                                        EttApiClient.addFriend(getHostActivity(), userJid, new BaseHttpTask() {
                                            @Override
                                            public void onProgress(long total, long current, boolean isUploading) {

                                            }

                                            @Override
                                            public void onMessage(String response) {
                                                ProgressHelper.hideProgress(getHostActivity());
                                                try {
                                                    SuperBean bean = new Gson().fromJson(response, SuperBean.class);

                                                    // Only result 1 counts as success; any other code
                                                    // shows the server's message and leaves the screen
                                                    // as it is.
                                                    switch (bean.getResult()) {
                                                        case 1:
                                                            // These static flags tell the friend list,
                                                            // classmates and class screens to refetch their
                                                            // lists when they are next shown, because their
                                                            // contents now differ.
                                                            FriendFragment.needRefresh = true;
                                                            ClassmatesActivity.needRefresh = true;
                                                            UserClassActivity.needRefresh = true;
                                                            // Refetching the profile rebuilds the button in the
                                                            // opposite mode, here delete, from the server's own
                                                            // view of the friendship.
                                                            loadProfile();
                                                            break;
                                                        default:
                                                            ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Logger.logError(e.toString());
                                                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                                }
                                            }

                                            @Override
                                            public void onResult(HttpException requestError, String content) {
                                                // Transport failures skip parsing and only clear the
                                                // progress indicator and show the network-error
                                                // toast.
                                                ProgressHelper.hideProgress(getHostActivity());
                                                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                            }
                                        });
                                    }
                                });
                            } else {
                                // Any non-zero isFriend value puts the button in delete mode,
                                // calling deleteFriend. On success it mirrors the add path: the
                                // same refresh flags are set and the profile is reloaded.
                                addBtn.setText(getResources().getString(R.string.btn_outlook));
                                addBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ProgressHelper.showProgress(getHostActivity());
                                        EttApiClient.deleteFriend(getHostActivity(), userJid, new BaseHttpTask() {
                                            @Override
                                            public void onProgress(long total, long current, boolean isUploading) {

                                            }

                                            @Override
                                            public void onMessage(String response) {
                                                ProgressHelper.hideProgress(getHostActivity());
                                                try {
                                                    SuperBean bean = new Gson().fromJson(response, SuperBean.class);

                                                    // Result 1 means the friend was removed; the reload
                                                    // below then switches the button back to add mode.
                                                    switch (bean.getResult()) {
                                                        case 1:
                                                            FriendFragment.needRefresh = true;
                                                            ClassmatesActivity.needRefresh = true;
                                                            UserClassActivity.needRefresh = true;
                                                            loadProfile();
                                                            break;
                                                        default:
                                                            ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Logger.logError(e.toString());
                                                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                                }
                                            }

                                            @Override
                                            public void onResult(HttpException requestError, String content) {
                                                ProgressHelper.hideProgress(getHostActivity());
                                                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                            }
                                        });
                                    }
                                });
                            }

                            if(userInfo.getData().getIsBlocked() == 0 && userInfo.getData().getBlock() == 0){
                                talkBtn.setVisibility(View.VISIBLE);
                            }else{
                                talkBtn.setVisibility(View.VISIBLE);
                            }



                            // On the viewer's own profile, add and chat are hidden. On anyone
                            // else's, the more-menu is shown instead.
                            if(userJid.equals( DesCrypto.getJid(getApplicationContext()))){
                                addBtn.setVisibility(View.GONE);
                                talkBtn.setVisibility(View.GONE);
                            }else{
                                moreImg.setVisibility(View.VISIBLE);
                            }

                            // The add button is hidden when either the viewed user's type or the
                            // viewer's stored "uType" preference is 6. The stored value defaults
                            // to 0 if it was never saved. This check runs after the self check and
                            // only ever hides the button.
                            if(userInfo.getData().getUserType() == 6 || SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 0) == 6){
                                addBtn.setVisibility(View.GONE);
                            }

                            // The listener captures this response's userInfo, so a tap shows the
                            // photo from the most recent load that built it.
                            photoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    bigPhotoView.setVisibility(View.VISIBLE);
                                    String imgUrl = userInfo.getData().getuPhoto();

                                    String bigUrl = "";
                                    try{
                                        // The larger variant's URL is made by inserting "_480_480"
                                        // before the last dot, e.g. "u/p.jpg" becomes
                                        // "u/p_480_480.jpg". If the URL has no dot, lastIndexOf
                                        // gives -1 and insert throws; if the URL is null the
                                        // StringBuffer constructor throws. In both cases the
                                        // exception is caught and bigUrl stays empty.
                                        bigUrl = new StringBuffer(imgUrl).insert(imgUrl.lastIndexOf("."), "_480_480").toString();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // The original photo is requested into the overlay first, with
                                    // the default avatar as placeholder. Then the 480 variant is
                                    // requested into the same view with no loading image and the
                                    // same default on failure.
                                    ImageHelper.displayImageWithRes(imgUrl,bigPhotoView, R.drawable.v2_img_user_default_s, R.drawable.v2_img_user_default_s);
                                    ImageHelper.displayImageWithRes(bigUrl,bigPhotoView, 0, R.drawable.v2_img_user_default_s);
                                }
                            });

                            // This record is used both as the chat screen's friend data and as the
                            // row written to the local user database.
                            final UserData data = new UserData();
                            data.setUserId(userJid);
                            // The display name prefers uName and falls back to nickName when uName
                            // is null; the nick text view below uses the same rule.
                            data.setUserName(userInfo.getData().getuName() != null ? userInfo.getData().getuName() : userInfo.getData().getNickName());
                            data.setUserPhoto(userInfo.getData().getuPhoto());
                            data.setBlock(userInfo.getData().getBlock());
                            data.setIsBlocked(userInfo.getData().getIsBlocked());
                            data.setUserType(userInfo.getData().getUserType());

                            talkBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getHostActivity(), ChatActivity.class);
                                    intent.putExtra("tag_friend_data", data);
                                    startActivity(intent);
                                }
                            });
                            // The local user record is replaced with the freshly fetched profile
                            // on every successful load, including loads of the viewer's own
                            // profile.
                            UserDbManager.getInstance(getHostActivity()).replaceUser(data);


                            // Types 1 and 2 get the teacher identity icon and type 6 the parent
                            // icon. Every other type gets base_not_img, so a type change between
                            // loads never leaves the old icon in place.
                            switch (userInfo.getData().getUserType()){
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

                            ImageHelper.displayImageWithRes(userInfo.getData().getuPhoto(),photoView,
                                    R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
                            nickText.setText(userInfo.getData().getuName() != null ?
                                    userInfo.getData().getuName() : userInfo.getData().getNickName());
                            // Types 3 and 4 show a grade line, a gender icon and the city, school
                            // and team rows. Types 1 and 2 show their subjects and only the school
                            // row. Any other type leaves the info text and these rows as the
                            // layout or an earlier load set them.
                            switch (userInfo.getData().getUserType()){
                                case 3:
                                case 4:
                                    infoText.setText(GradeLabels.getGradeName(userInfo.getData().getGradeId()) + getResources().getString(R.string.tag_grade_txt));

                                    // Only sex values 1 and 2 set an icon; any other value leaves
                                    // the background untouched.
                                    switch (userInfo.getData().getSex()) {
                                        case 1:
                                            sexImg.setBackgroundResource(R.drawable.sex_img_man);
                                            break;
                                        case 2:
                                            sexImg.setBackgroundResource(R.drawable.sex_img_women);
                                            break;
                                    }
                                    cityView.setVisibility(View.VISIBLE);
                                    schoolView.setVisibility(View.VISIBLE);
                                    teamView.setVisibility(View.VISIBLE);

                                    break;
                                case 1:
                                case 2:
                                    // subjectStr holds comma-separated numeric subject ids. Each
                                    // id is mapped to its short name, and the names are joined
                                    // with a full-width comma: "2,5" gives the name for 2, then
                                    // "，", then the name for 5.
                                    if (userInfo.getData().getSubjectStr() != null) {
                                        String subjectStr = "";
                                        String[] subjects = userInfo.getData().getSubjectStr().split(",");
                                        for (String subject : subjects) {
                                            try {
                                                // The joined string is tested for emptiness instead
                                                // of tracking the index, so a leading entry that
                                                // fails to parse does not produce a leading
                                                // separator.
                                                if (subjectStr.length() == 0) {
                                                    subjectStr = GradeLabels.getSubjectShortName(Integer.parseInt(subject));
                                                } else {
                                                    subjectStr = subjectStr + "，" + GradeLabels.getSubjectShortName(Integer.parseInt(subject));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Logger.logError(e.toString());
                                            }
                                        }
                                        infoText.setText(subjectStr);
                                    } else {
                                        // A null subject string shows the "none" text instead.
                                        infoText.setText(getResources().getString(R.string.tag_no_txt));
                                    }

                                    schoolView.setVisibility(View.VISIBLE);

                                    break;
                            }

                            // nameText always shows nickName, while nickText above prefers uName.
                            nameText.setText(userInfo.getData().getNickName());

                            // A null or empty province shows the placeholder text. Otherwise the
                            // city, when not null, is appended after a space, e.g. a province plus
                            // " " plus its city.
                            if(userInfo.getData().getProvince() == null || userInfo.getData().getProvince().length() == 0){
                                cityText.setText(getResources().getString(R.string.tag_no_push));
                            }else{
                                cityText.setText(userInfo.getData().getProvince() + (userInfo.getData().getCity() != null ? " " + userInfo.getData().getCity() : ""));
                            }
                            // Null school and team names fall back to their own "no school" and
                            // "no team" strings.
                            schoolText.setText(userInfo.getData().getSchoolName() != null ?
                                    userInfo.getData().getSchoolName() : getResources().getString(R.string.tag_no_school));
                            teamText.setText(userInfo.getData().getQueueName() != null ?
                                    userInfo.getData().getQueueName() : getResources().getString(R.string.tag_no_team));
                    } else {
                            ToastUtil.showShortToast(getHostActivity(), userInfo.getMsg());
                    }


                } catch (Exception e) {
                    // This catch covers the whole response handler, not only JSON parsing. Any
                    // exception thrown while filling the views also ends in the network-error
                    // toast, possibly after part of the screen was updated.
                    e.printStackTrace();
                    Logger.logError(e.toString());;
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onResult(HttpException requestError, String content) {
                // When the request itself fails, the views keep whatever the previous load left in
                // them.
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });

    }

    /**
     * Back first closes an open enlarged photo and only otherwise finishes. Keys other than back
     * are passed on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(bigPhotoView.getVisibility() == View.VISIBLE){
                bigPhotoView.setVisibility(View.GONE);
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
