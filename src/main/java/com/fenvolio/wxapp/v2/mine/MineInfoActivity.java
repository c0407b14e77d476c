/*
 * Shows and edits the signed-in user's profile: photo, nickname, id, phone, sex, city, grade,
 * school and, depending on the account type, child or real-name rows. refreshUserInfo is the hub.
 * It starts a server fetch when the network is up, then paints cached values from SharedPrefs at
 * once; the fetch's success callback later rewrites both the cache and the views. Sex, city and
 * photo edits each post one EttApiClient request under a progress indicator and call
 * refreshUserInfo again on success, while name, phone and password edits open other activities. A
 * photo change goes through ImgClipActivity and returns via onActivityResult with request code 210
 * before it is uploaded.
 */
package com.fenvolio.wxapp.v2.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.db.city.CityDb;
import com.fenvolio.wxapp.frame.dialog.ChoiceDialog;
import com.fenvolio.wxapp.frame.dialog.ImageChoiceDialog;
import com.fenvolio.wxapp.frame.dialog.ProvinceCityDialog;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.NetworkUtil;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.PhotoBean;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.frame.xhttp.bean.UserInfoBean;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;
import com.google.gson.Gson;

import java.io.File;

public class MineInfoActivity extends BaseActivity {

    /**
     * Checked in onResume. When it is true, the flag is cleared and the profile is reloaded once,
     * so setting it earns exactly one refresh the next time this screen resumes.
     */
    public static boolean refreshPending = false;

    TextView nameTxt;
    TextView idTxt;
    TextView phoneTxt;
    TextView sexTxt;
    TextView cityTxt;
    TextView gradeTxt;
    TextView schoolTxt;
    TextView childTxt;

    TextView trueNameTxt;
    TextView pschoolTxt;

    TextView schoolIpTxt;

    ImageView photoView;
    ImageView userTypeImg;
    ImageView bigPhotoView;
    ImageView arrowView;
    View schoolIpView;
    View childView;
    View childArrow;
    View normalView;
    View trueNameView;
    View pschoolView;
    View phoneView;
    View pwdView;
    View phoneViewLine;
    ImageView pwdViewLine;
    View bottomView;

    /**
     * Built lazily on the first tap of the head row and reused afterwards, so repeated taps never
     * create a second dialog instance.
     */
    ImageChoiceDialog photoChoiceDialog;

    /**
     * Both photo-dialog buttons share this listener. The pressed button picks the "type" extra for
     * ImgClipActivity, and request code 210 is what onActivityResult checks to recognise the
     * returned clip.
     */
    DialogInterface.OnClickListener photoChoiceListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent clipIntent = new Intent(getHostActivity(), ImgClipActivity.class);
            // The positive button (camera text) sends 601 and the negative button (sdcard text)
            // sends 602. Any other which value starts the activity with no type extra at all.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    clipIntent.putExtra("type", 601);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    clipIntent.putExtra("type", 602);
                    break;
            }
            // Started from the outer activity so the result is delivered to this class's
            // onActivityResult, and the dialog is cancelled afterwards.
            MineInfoActivity.this.startActivityForResult(clipIntent, 210);
            dialog.cancel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, otherwise they find no views
        // and the later setters fail.
        setContentView(R.layout.v2_activity_mine_info);
        setTitleText(getResources().getString(R.string.title_mine_info));

        this.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        trueNameView = this.findViewById(R.id.truename_view);
        pschoolView = this.findViewById(R.id.pschool_view);

        normalView = this.findViewById(R.id.normal_view);
        childView = this.findViewById(R.id.child_view);
        childArrow = this.findViewById(R.id.child_arrow);
        childTxt = (TextView) this.findViewById(R.id.child_txt);
        pwdView = this.findViewById(R.id.pwd_view);
        phoneView = this.findViewById(R.id.phone_view);
        phoneViewLine = this.findViewById(R.id.phone_view_line);
        bottomView = this.findViewById(R.id.bottom_view);
        // The phone row and its divider start hidden. Only a server reply whose isOtherUser is not
        // 1 makes them visible in refreshUserInfo.
        phoneView.setVisibility(View.GONE);
        phoneViewLine.setVisibility(View.GONE);

        pwdViewLine = (ImageView) this.findViewById(R.id.pwd_view_line);
        arrowView = (ImageView) this.findViewById(R.id.arrow_view);

        bigPhotoView = (ImageView) this.findViewById(R.id.big_photo_view);
        photoView = (ImageView) this.findViewById(R.id.photo_view);
        userTypeImg = (ImageView) this.findViewById(R.id.user_type_img);

        nameTxt = (TextView) this.findViewById(R.id.name_txt);
        idTxt = (TextView) this.findViewById(R.id.id_txt);
        phoneTxt = (TextView) this.findViewById(R.id.phone_txt);
        sexTxt = (TextView) this.findViewById(R.id.sex_txt);
        cityTxt = (TextView) this.findViewById(R.id.city_txt);
        gradeTxt = (TextView) this.findViewById(R.id.grade_txt);
        schoolTxt = (TextView) this.findViewById(R.id.school_txt);
        schoolIpTxt = (TextView) this.findViewById(R.id.school_ip);
        schoolIpView = this.findViewById(R.id.view_school_ip);

        trueNameTxt = (TextView) this.findViewById(R.id.true_name_txt);
        pschoolTxt = (TextView) this.findViewById(R.id.pschool_txt);

        // Tapping the enlarged photo closes it; the Back key does the same in onKeyDown.
        bigPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigPhotoView.setVisibility(View.GONE);
            }
        });

        this.findViewById(R.id.head_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoChoiceDialog == null) {
                    photoChoiceDialog = new ImageChoiceDialog.Builder(getSelfActivity())
                            .setPositiveButton(R.string.choice_img_from_camera, photoChoiceListener)
                            .setNegativeButton(R.string.choice_img_from_sdcard, photoChoiceListener)
                            .create();
                }
                // The isShowing check keeps a second tap from calling show on a dialog that is
                // already visible.
                if (!photoChoiceDialog.isShowing()) photoChoiceDialog.show();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigPhotoView.setVisibility(View.VISIBLE);
                // Reads the photo URL that refreshUserInfo caches, so the preview needs no new
                // request.
                String photo = SharedPrefs.getString2(getHostActivity(), "photo", "");
                String smartPhoto = "";
                try {
                    // Inserts the size suffix before the last dot, so "u/p.jpg" becomes
                    // "u/p_480_480.jpg". With no dot, lastIndexOf gives -1 and insert throws; the
                    // catch leaves smartPhoto as the empty string.
                    smartPhoto = new StringBuffer(photo).insert(photo.lastIndexOf("."), "_480_480").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The normal-size image is shown at once, with the small default drawable as both
                // the loading and the failure image.
                ImageHelper.displayImageWithRes(photo, bigPhotoView, R.drawable.v2_img_user_default_s, R.drawable.v2_img_user_default_s);


                // 稍后再加载 480x480 的大图
                final String photo2 = smartPhoto;
                // After 200 ms the 480x480 variant is loaded into the same view. It passes 0 as
                // the loading resource and the small default as the failure resource.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ImageHelper.displayImageWithRes(photo2, bigPhotoView, 0, R.drawable.v2_img_user_default_s);
                    }
                }, 200);
            }
        });

        this.findViewById(R.id.name_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineInfoActivity.this.startActivity(new Intent(getHostActivity(), EditNameActivity.class));
            }
        });

        // The listener stays attached here, but refreshUserInfo turns off clickability once the
        // reply carries a phone of seven or more characters.
        this.findViewById(R.id.phone_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineInfoActivity.this.startActivity(new Intent(getHostActivity(), BindPhoneActivity.class));
            }
        });
        this.findViewById(R.id.pwd_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineInfoActivity.this.startActivity(new Intent(getHostActivity(), EditPwdActivity.class));

            }
        });
        this.findViewById(R.id.sex_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice cancels the dialog before sending its value. Button3 sends 0, which
                // this screen renders as tag_sex_0, the same as any value other than 1 or 2.
                new ChoiceDialog.ChoiceDialogBuilder(getSelfActivity())
                        .setButton1(R.string.tag_sex_1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                updateSex(1);
                            }
                        })
                        .setButton2(R.string.tag_sex_2, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                updateSex(2);
                            }
                        })
                        .setButton3(R.string.tag_sex_0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                updateSex(0);
                            }
                        }).create().show();
            }
        });
        this.findViewById(R.id.city_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // create receives the province list loaded from CityDb and the flag true. The "确定"
                // button reports the ids and names of the chosen province and city; the "取消"
                // button only closes the dialog.
                ProvinceCityDialog dialog = new ProvinceCityDialog.Builder(getSelfActivity())
                        .setNegativeButton("确定", new ProvinceCityDialog.OnCitySelectedListener() {

                            @Override
                            public void onCitySelected(final long provinceId, final String province, final long cityId, final String city) {
                                // The progress shown here is hidden in both callbacks. The city id
                                // is passed before the province id, both as decimal strings.
                                ProgressHelper.showProgress(getHostActivity());
                                EttApiClient.updateUserCity(getHostActivity(), String.valueOf(cityId),
                                        String.valueOf(provinceId), new BaseHttpTask() {
                                    @Override
                                    public void onProgress(long count, long current, boolean done) {

                                    }

                                    @Override
                                    public void onMessage(String data) {
                                        ProgressHelper.hideProgress(getHostActivity());
                                        try {
                                            SuperBean bean = new Gson().fromJson(data, SuperBean.class);
                                            // A result above zero counts as success. Zero or a
                                            // negative result shows the server's msg text and
                                            // leaves the row unchanged.
                                            if (bean.getResult() > 0) {
                                                //更新UI界面
                                                cityTxt.setText(province + city);
                                                refreshUserInfo();
                                            } else {
                                                ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Logger.logError(e.toString());
                                            ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                        }
                                    }

                                    // On a transport failure the progress is hidden and the
                                    // generic network error shown; no view or cached value
                                    // changes.
                                    @Override
                                    public void onResult(HttpException error, String errorMsg) {
                                        ProgressHelper.hideProgress(getHostActivity());
                                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                                    }
                                });
                            }
                        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create(CityDb.getInstance(getApplicationContext()).loadProvinces(), true);
                dialog.show();
            }
        });

        this.normalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getHostActivity(), NormalActivity.class));
            }
        });
        // First load: a server fetch starts if the network is up, and cached values are painted
        // immediately either way.
        refreshUserInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading so a refresh triggered during this resume does not
        // repeat on the next one.
        if (refreshPending) {
            refreshPending = false;
            refreshUserInfo();
        }
    }

    /**
     * 请求服务端修改用户性别
     */
    private void updateSex(final int sex) {
        // The progress shown here is hidden in both onMessage and onResult, so every outcome
        // closes it.
        ProgressHelper.showProgress(getHostActivity());
        EttApiClient.changeSex(getHostActivity(), String.valueOf(sex), new BaseHttpTask() {
            @Override
            public void onProgress(long count, long current, boolean done) {

            }

            @Override
            public void onMessage(String data) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    SuperBean bean = new Gson().fromJson(data, SuperBean.class);
                    if (bean.getResult() > 0) {
                        //更新UI界面
                        switch (sex) {
                            // The row is updated from the requested value right away. The refresh
                            // below then confirms it from the server and rewrites the cached "sex"
                            // preference.
                            case 1:
                                sexTxt.setText(getResources().getString(R.string.tag_sex_1));
                                break;
                            case 2:
                                sexTxt.setText(getResources().getString(R.string.tag_sex_2));
                                break;
                            default:
                                sexTxt.setText(getResources().getString(R.string.tag_sex_0));
                                break;
                        }
                        // Reloads so the cached sex, name and photo match what the server now
                        // holds.
                        refreshUserInfo();
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onResult(HttpException error, String errorMsg) {
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });
    }

    /**
     * Works in two phases. If online, it queues queryOwnInfo and then, without waiting for it,
     * paints every row from SharedPrefs; the reply arrives later, overwrites the views and caches
     * photo, user_name, sex and childName for the next cached paint.
     */
    private void refreshUserInfo() {
        // Offline, no request is made and only the cached values below are shown.
        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            ProgressHelper.showProgress(getHostActivity());

            EttApiClient.queryOwnInfo(getHostActivity(), new BaseHttpTask() {
                @Override
                public void onProgress(long count, long current, boolean done) {

                }

                @Override
                public void onMessage(String data) {
                    ProgressHelper.hideProgress(getHostActivity());
                    try {
                        UserInfoBean bean = new Gson().fromJson(data, UserInfoBean.class);
                        if (bean.getResult() > 0) {
                            //更新UI界面
                            SharedPrefs.putString(getHostActivity(), "photo", bean.getData().getuPhoto());
                            SharedPrefs.putString(getHostActivity(), "user_name", bean.getData().getNickName());
                            SharedPrefs.putInt(getHostActivity(), "sex", bean.getData().getSex());

                            ImageHelper.displayImageWithRes(bean.getData().getuPhoto(), photoView, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);


                            // The badge follows the server's user type: 1 or 2 get
                            // teacher_identity, 6 gets parent_identity and anything else
                            // base_not_img. The cached pass below sets a badge only for 1, 2 and
                            // 6.
                            switch (bean.getData().getUserType()) {
                                case 1:
                                case 2:
                                    userTypeImg.setImageResource(R.drawable.teacher_identity);
                                    break;
                                case 6:
                                    userTypeImg.setImageResource(R.drawable.parent_identity);
                                    break;
                                default:
                                    userTypeImg.setImageResource(R.drawable.base_not_img);
                            }
                            nameTxt.setText(bean.getData().getNickName());
                            // The id text comes from DesCrypto.getJid, not from the reply.
                            idTxt.setText(DesCrypto.getJid(getApplicationContext()));
                            // When isOtherUser is 1, the phone and password rows are left as they
                            // were. Otherwise both rows and their dividers are shown.
                            if (bean.getData().getIsOtherUser() != 1) {
                                phoneView.setVisibility(View.VISIBLE);
                                phoneViewLine.setVisibility(View.VISIBLE);
                                pwdViewLine.setVisibility(View.VISIBLE);
                                pwdView.setVisibility(View.VISIBLE);
                                // A phone of seven or more characters counts as bound: the row
                                // turns plain white, stops being clickable, loses its arrow and
                                // shows the number. A null or shorter value, such as "12345",
                                // shows the bind prompt with a clickable row and arrow.
                                if (bean.getData().getPhone() != null && bean.getData().getPhone().length() >= 7) {
                                    phoneView.setBackgroundColor(getResources().getColor(R.color.white));
                                    phoneTxt.setTextColor(getResources().getColor(R.color.f3));
                                    phoneView.setClickable(false);
                                    arrowView.setVisibility(View.GONE);
                                    phoneTxt.setText(bean.getData().getPhone());
                                } else {
                                    phoneView.setBackgroundResource(R.drawable.btn_selector_white_to_light);
                                    phoneTxt.setTextColor(getResources().getColor(R.color.c0));
                                    phoneView.setClickable(true);
                                    arrowView.setVisibility(View.VISIBLE);
                                    phoneTxt.setText(getResources().getString(R.string.tag_bind));
                                }
                            }
                            switch (bean.getData().getSex()) {
                                case 1:
                                    sexTxt.setText(getResources().getString(R.string.tag_sex_1));
                                    break;
                                case 2:
                                    sexTxt.setText(getResources().getString(R.string.tag_sex_2));
                                    break;
                                default:
                                    sexTxt.setText(getResources().getString(R.string.tag_sex_0));
                                    break;
                            }
                            // A null or empty province shows tag_no_push; otherwise the text is
                            // province, space, city.
                            if (bean.getData().getProvince() != null && bean.getData().getProvince().length() != 0)
                                cityTxt.setText(bean.getData().getProvince() + " " + bean.getData().getCity());
                            else
                                cityTxt.setText(getResources().getString(R.string.tag_no_push));
                            // The grade comes from the cached gradeId preference (0 when absent),
                            // not from the reply, with a literal suffix appended.
                            gradeTxt.setText(GradeLabels.getGradeName(SharedPrefs.getIntOrDefault(getApplicationContext(), "gradeId", 0)) +
                                    "年级");


                            // The school name also comes from the cache, not from the reply.
                            schoolTxt.setText(SharedPrefs.getString2(getApplicationContext(), "schoolName", ""));
                            // The school IP row appears only for a non-null, non-empty value.
                            // Otherwise the row is hidden and its text cleared, so an earlier IP
                            // does not linger.
                            if (bean.getData().getSchoolIp() != null && !bean.getData().getSchoolIp().equals("")) {
                                schoolIpView.setVisibility(View.VISIBLE);
                                schoolIpTxt.setText(bean.getData().getSchoolIp());
                            } else {
                                schoolIpView.setVisibility(View.GONE);
                                schoolIpTxt.setText(null);
                            }
                            // A null child name shows tag_no_push, but the raw value, null
                            // included, is still stored under childName.
                            childTxt.setText(bean.getData().getChildName()!=null?bean.getData().getChildName():getResources().getString(R.string.tag_no_push));
                            SharedPrefs.putString(getApplicationContext(),"childName",bean.getData().getChildName());
                        } else {
                            ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logError(e.toString());
                        ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                    }
                }

                @Override
                public void onResult(HttpException error, String errorMsg) {
                    ProgressHelper.hideProgress(getHostActivity());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            });
        }
        // This runs right after the request is queued, not after its reply, so cached values
        // appear first and the callback overwrites them when it arrives.
        ImageHelper.displayImageWithRes(SharedPrefs.getString2(getHostActivity(), "photo", ""), photoView, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);


        nameTxt.setText(SharedPrefs.getString2(getApplicationContext(), "user_name", ""));
        idTxt.setText(DesCrypto.getJid(getApplicationContext()));
        // Phone and city are not cached, so this pass blanks them and only the server reply fills
        // them.
        phoneTxt.setText("");
        switch (SharedPrefs.getIntOrDefault(getApplicationContext(), "sex", 0)) {
            case 1:
                sexTxt.setText(getResources().getString(R.string.tag_sex_1));
                break;
            case 2:
                sexTxt.setText(getResources().getString(R.string.tag_sex_2));
                break;
            default:
                sexTxt.setText(getResources().getString(R.string.tag_sex_0));
                break;
        }
        cityTxt.setText("");
        // The cached pass takes its grade suffix from the tag_grade_txt resource.
        gradeTxt.setText(GradeLabels.getGradeName(SharedPrefs.getIntOrDefault(getApplicationContext(), "gradeId", 0)) +
                getResources().getString(R.string.tag_grade_txt));
        schoolTxt.setText(SharedPrefs.getString2(getApplicationContext(), "schoolName", ""));

        // uType decides the header and extra rows. Values other than 1, 2 and 6 leave header_out,
        // the badge and these rows as the layout or an earlier pass set them.
        int userType = SharedPrefs.getIntOrDefault(getApplicationContext(), "uType", 0);
        switch (userType) {
            case 1:
            case 2:
                this.findViewById(R.id.header_out).setVisibility(View.VISIBLE);
                userTypeImg.setImageResource(R.drawable.teacher_identity);
                break;
            case 6:
                this.findViewById(R.id.header_out).setVisibility(View.VISIBLE);
                userTypeImg.setImageResource(R.drawable.parent_identity);
                break;
        }
        // Type 6 (parent_identity badge): the bottom view is hidden, and the child row is shown
        // read-only (white, not clickable, no arrow) with the cached child name, defaulting to
        // tag_no_push.
        if (userType == 6) {
            bottomView.setVisibility(View.GONE);
            childView.setVisibility(View.VISIBLE);
            normalView.setVisibility(View.VISIBLE);
            childView.setBackgroundColor(getResources().getColor(R.color.white));
            childTxt.setTextColor(getResources().getColor(R.color.f3));
            childView.setClickable(false);
            childArrow.setVisibility(View.GONE);
            childTxt.setText(SharedPrefs.getString2(getApplicationContext(), "childName", getResources().getString(R.string.tag_no_push)));
        } else if (userType == 1 || userType == 2) {
            bottomView.setVisibility(View.GONE);
            normalView.setVisibility(View.VISIBLE);
            trueNameView.setVisibility(View.VISIBLE);
            pschoolView.setVisibility(View.VISIBLE);
            trueNameTxt.setText(SharedPrefs.getString2(getApplicationContext(), "realName", getResources().getString(R.string.tag_no_push)));
            pschoolTxt.setText(SharedPrefs.getString2(getApplicationContext(), "schoolName", getResources().getString(R.string.tag_no_school)));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the enlarged photo if it is open, and only otherwise finishes the
        // activity. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bigPhotoView.getVisibility() == View.VISIBLE)
                bigPhotoView.setVisibility(View.GONE);
            else
                this.finish();
            // Returning true in both branches consumes Back, so the framework's own back handling
            // never runs for this key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the clip request 210 finishing with RESULT_OK is handled; a cancelled clip or any
        // other request code does nothing here.
        if (Activity.RESULT_OK == resultCode
                && 210 == requestCode) {

            // ImgClipActivity returns a file path under the "bitmap" extra. The upload starts only
            // if that file exists on disk.
            String path = data
                    .getStringExtra("bitmap");
            File file = new File(path);
            if (file.exists()) {
                uploadPhoto(path);
            }
        }
    }

    /**
     * Uploads the image file at the given path. On success it updates no view directly but calls
     * refreshUserInfo, which fetches and caches the new photo URL and redraws the avatar.
     */
    private void uploadPhoto(String img) {
        ProgressHelper.showProgress(getHostActivity());
        EttApiClient.uploadUserPhoto(getHostActivity(), img, new BaseHttpTask() {
            @Override
            public void onProgress(long count, long current, boolean done) {

            }

            @Override
            public void onMessage(String data) {
                ProgressHelper.hideProgress(getHostActivity());
                try {
                    PhotoBean bean = new Gson().fromJson(data, PhotoBean.class);
                    // A result above zero means the server accepted the photo. Zero or negative
                    // shows the server's msg and leaves the old avatar in place.
                    if (bean.getResult() > 0) {
                        //更新UI界面
                        refreshUserInfo();
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
                }
            }

            @Override
            public void onResult(HttpException error, String errorMsg) {
                // On a transport failure the progress is hidden and the generic network error
                // shown; the clipped file is not retried.
                ProgressHelper.hideProgress(getHostActivity());
                ToastUtil.showShortToastRes(getHostActivity(), R.string.net_error);
            }
        });
    }


}
