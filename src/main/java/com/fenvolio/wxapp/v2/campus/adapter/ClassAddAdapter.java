/*
 * Lists classes the user may join, showing for each whether it is already joined and, for those
 * not joined, a tappable add button. A tap opens a confirmation dialog. Its text depends on
 * whether any class in the list is joined yet. Confirming sends a signed add-class request built
 * from values saved in shared preferences. On success the clicked row is flagged joined and
 * redrawn, the returned school is saved, an event is dispatched, and a preference flag and a
 * static retry flag are set. The row, the dialog and the response handler all index the same list
 * by position, so the list must still line up when the reply arrives.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolio.common.codec.util.SignUtil;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.C2HW_Application;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.v2.api.TaskLauncher;
import com.fenvolio.wxapp.v2.campus.api.SchoolClassApi;
import com.fenvolio.wxapp.v2.campus.api2.ApiClient;
import com.fenvolio.wxapp.v2.campus.bean.ClassmatesBean;
import com.fenvolio.wxapp.v2.campus.bean.SchoolBean;
import com.fenvolio.wxapp.v2.campus.event.EventBus;
import com.fenvolio.wxapp.v2.campus.event.EventMessage;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassAddAdapter extends BaseAdapter {
    /**
     * Host activity, used for strings, colors and the dialog, and passed as the context of the
     * add-class request.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Rows to show. This may be null until setClasses is called, in which case getCount swaps in
     * an empty list.
     */
    private List<ClassmatesBean> classes;
    private SchoolBean school;
    /**
     * Log tag used when addClass prints the raw server response.
     */
    private final String tag = getClass().getSimpleName();
    public ClassAddAdapter(Activity context) {
        this.activity = context;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Stores the caller's list reference as is and redraws. Later changes to isJoinClass on these
     * beans show up on the next redraw.
     */
    public void setClasses(List<ClassmatesBean> classes) {
        this.classes = classes;
        this.notifyDataSetChanged();
    }

    public void setSchool(SchoolBean school) {
        this.school = school;
    }

    @Override
    public int getCount() {
        // A null list is replaced with an empty one, so the list shows zero rows instead of
        // failing. getItem and getView index the list without a null check of their own.
        if (this.classes == null) {
            this.classes = new ArrayList<ClassmatesBean>();
        }
        return this.classes.size();
    }

    @Override
    public Object getItem(int position) {
        return this.classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change meaning whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is supplied. Its child views are looked up
        // once and cached in a ViewHolder kept as the view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_campus_activity_add2_class_item, null);
            holder = new ViewHolder();
            holder.className = (TextView) convertView.findViewById(R.id.add2class_item_class_name);
            holder.addText = (TextView) convertView.findViewById(R.id.add2class_item_class_add);
            holder.addLayout = (LinearLayout) convertView.findViewById(R.id.add2class_item_class_add_lin);
            holder.addImage = (ImageView) convertView.findViewById(R.id.add2class_item_class_add_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClassmatesBean classBean = this.classes.get(position);

        // An empty name is written explicitly so a recycled row never shows the previous class's
        // name.
        if(!TextUtils.isEmpty(classBean.getClassName())){
            holder.className.setText(classBean.getClassName());
        }else{
            holder.className.setText("");
        }

        // Both branches set the text, color, icon visibility and background, so a recycled row is
        // fully reset whichever state it had before.
        if(classBean.isJoinClass()){
            holder.addText.setText(activity.getString(R.string.add2class_item_hasAdd));
            holder.addText.setTextColor(Color.GRAY);
            holder.addImage.setVisibility(View.GONE);
            holder.addLayout.setBackgroundColor(Color.TRANSPARENT);
        }else{
            holder.addText.setText(activity.getString(R.string.add2class_item_noAdd));
            holder.addImage.setVisibility(View.VISIBLE);
            holder.addText.setTextColor(activity.getResources().getColor(R.color.campus_add2class_item_class_add));
            holder.addLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.v2_campus_add2class_add_bg));
        }

        // The listener is rebound on every call so it captures this row's bean and position, not
        // those of the bean the view was first made for.
        holder.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The joined flag is read at tap time, so a row already flagged by a finished
                // request ignores taps even before it is redrawn.
                if(classBean.isJoinClass()){
                    return;
                }
               showReminderDialog(position);
            }
        });

        return convertView;
    }

    /**
     * Sends the add-class request for classBean and, on success, marks the row at position as
     * joined. Position must still point at the same bean in classes when the response arrives,
     * because the list is indexed again there. Numeric preferences that are missing default to 0
     * and are sent as the string "0". A missing realName is sent as an empty string.
     */
    public void addClass(final Activity activity,final ClassmatesBean classBean,final int position) {
        String schoolId = String.valueOf(SharedPrefs.getIntOrDefault(activity,"schoolId",0));
        String uType = String.valueOf(SharedPrefs.getIntOrDefault(activity,"uType",0));
        String gradeId = String.valueOf(SharedPrefs.getIntOrDefault(activity,"gradeId",0));
        String realName =String.valueOf(SharedPrefs.getString2(activity,"realName",""));
        String jid = DesCrypto.getJid(C2HW_Application.getAppContext());
        String time = String.valueOf(System.currentTimeMillis());

        // 参与签名的参数
        HashMap<String, String> map = new HashMap<String, String>();
        // The same seven values go into the signature map and into the request. realName is signed
        // but sent in the body, while the rest go in the query string. Both sets must change
        // together or the signature will not match what is sent.
        map.put("jid", jid);
        map.put("userType", uType);
        map.put("classId", classBean.getClassId());
        map.put("gradeId", gradeId);
        map.put("realName", realName);
        map.put("schoolId", schoolId);
        map.put("time", time);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("jid", jid);
        params.addQueryStringParameter("userType", uType);
        params.addQueryStringParameter("classId", classBean.getClassId());
        params.addQueryStringParameter("gradeId", gradeId);
        params.addQueryStringParameter("schoolId", schoolId);
        params.addBodyParameter("realName", realName);
        params.addQueryStringParameter("time", time);
        // The signature is computed over the method name and the map, then added as one more query
        // parameter. It is not itself part of the signed map.
        params.addQueryStringParameter("sign", SignUtil.buildSign("addClassById.do",map));

        // The progress indicator shown here is hidden in both onMessage and onResult, whichever
        // one the client calls.
        ProgressHelper.showProgress(activity);
        ApiClient.post(activity,
                "http://school.example/app-service/im2.0.4?m=addClassById.do", params, new BaseHttpTask() {
                    @Override
                    public void onMessage(String message) {
                        Log.e(tag,message);
                        ProgressHelper.hideProgress(activity);
                        try {
                            JSONObject json = new JSONObject(message);
                            // A result of 1 means success. Any other value shows the server's msg
                            // text. A missing or non-integer result, missing data fields, or
                            // unparseable text all raise JSONException and end in the generic
                            // network-error toast.
                            int result = json.getInt("result");
                            if(result == 1){
                                // 保存邀请学校信息
                                JSONObject dataJson = json.getJSONObject("data");
                                int schoolId = dataJson.getInt("schoolId");
                                String schoolName = dataJson.getString("schoolName");
                                SchoolBean school = new SchoolBean();
                                school.setSchoolId(String.valueOf(schoolId));
                                school.setSchoolName(schoolName);
                                // The flag is set through classes.get(position) rather than
                                // classBean, so it lands on whatever bean sits at that position
                                // when the reply is handled.
                                classes.get(position).setIsJoinClass(true);
                                notifyDataSetChanged();
                                ToastUtil.showShortToast(activity,activity.getResources().getString(R.string.add2class_invite_success));
                                SchoolClassApi.getInstance(). saveSchool(
                                        activity,school);
                                // Dispatched only on success, after the row is updated and
                                // saveSchool has been called.
                                EventMessage msg = new EventMessage(14);
                                EventBus.getInstance().dispatch(msg);
                                // 标记申请过
                                SharedPrefs.putBoolean(activity,"hasAdd2Class",true);
                                // A static flag on TaskLauncher. It is set here only after a
                                // successful join and is never cleared in this class.
                                TaskLauncher.hasPendingRetry = true;
                            }else{
                                String msg = json.getString("msg");
                                ToastUtil.showShortToast(activity,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.logError("addClass " + e.toString());
                            ToastUtil.showShortToastRes(activity, R.string.net_error);
                        }

                    }

                    // Called on a transport failure. The progress is hidden and a generic error is
                    // shown. The row keeps its not-joined state, so the user can tap again.
                    @Override
                    public void onResult(HttpException err, String extInfo) {
                        ProgressHelper.hideProgress(activity);
                        ToastUtil.showShortToastRes(activity,R.string.net_error);
                    }

                    // Transfer progress is ignored.
                    @Override
                    public void onProgress(long current, long count, boolean done) {

                    }
                });
    }

    /**
     * Caches a row's child views so getView can skip findViewById on recycled rows.
     */
    static class ViewHolder {
        public TextView className;
        public TextView addText;
        public LinearLayout addLayout;
        public ImageView addImage;
    }

    // 提示是否加入班级Dialog
    private void showReminderDialog(final int position){
        // Counts joined classes to pick the message: reminder1 when none are joined, reminder2
        // when one or more are. For example, three rows of which one is joined give a count of 1
        // and so reminder2.
        int joinedCount = 0;
        for (ClassmatesBean bean : classes){
            if(bean.isJoinClass()){
                joinedCount++;
            }
        }
        NormalDialog.Builder builder = new NormalDialog.Builder(activity);
        if(joinedCount == 0){
            builder.setMessage(
                    activity.getString(R.string.add2class_reminder1));
        }else{
            builder.setMessage(
                    activity.getString(R.string.add2class_reminder2));

        }
        builder.setPositiveButton(
                "\u786e\u5b9a",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The bean is read from classes at confirm time, so a list replaced while
                        // the dialog was open supplies the bean now at that position. The dialog
                        // is cancelled after addClass returns.
                        addClass(activity,classes.get(position),position);
                        dialog.cancel();
                    }
                });
        // The negative button only closes the dialog; nothing is sent.
        builder.setNegativeButton(
                "\u53d6\u6d88",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
