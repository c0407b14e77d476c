/*
 * Feeds a list of course rows, one course per row, except when exactly three courses are set: then
 * row 0 shows the first course and row 1 shows the second and third side by side. getCount decides
 * how many rows exist and getView branches on the same three-course test, so the two must stay in
 * step. Each call builds a fresh row view. Tapping either half of the paired row opens
 * TopicListActivity with that course and the adapter's type.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.ScreenUtil;
import com.fenvolio.wxapp.v2.campus.bean.CourseBean;
import com.fenvolio.wxapp.v205.student.TopicListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:课程
 */
public class CourseAdapter2 extends BaseAdapter {
    /**
     * Replaced by an empty list the first time getCount runs with no list set; getView and getItem
     * read it without a null check.
     */
    private List<CourseBean> courses;

    private Activity activity;
    /**
     * Passed to TopicListActivity as the "type" extra; stays 0 when the one-argument constructor
     * is used.
     */
    private int type;
    public CourseAdapter2(Activity activity) {
        this.activity = activity;
    }

    public CourseAdapter2(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    /**
     * Keeps the caller's list reference rather than a copy and redraws the rows; later changes to
     * that list show only after another notify.
     */
    public void setCourses(List<CourseBean> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    public List<CourseBean> getCourses() {
        return courses;
    }

    @Override
    public int getCount() {
        if(courses == null){
            courses = new ArrayList<>();
        }
        // Three courses collapse to two rows, e.g. courses A, B, C give row 0 = A and row 1 = B
        // and C; any other size, including 0, gives one row per course.
        return courses.size()==3?2:courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        // Row heights below are a third of this width, e.g. a 1080 px screen gives 360 px rows.
        int width = ScreenUtil.getScreenWidth(activity);
        //如果只有三门课程
        if (courses.size()==3&&position==1){
            itemView = LayoutInflater.from(activity).inflate(R.layout.v2_campus_fragment_study_item_size_three,null);
            ThreeCourseViewHolder holder = new ThreeCourseViewHolder();
            holder.leftImage = (ImageView)itemView.findViewById(R.id.study_item_img_coures_three_left);
            holder.leftName = (TextView)itemView.findViewById(R.id.study_item_text_name111_three_left);
            holder.rightImage = (ImageView)itemView.findViewById(R.id.study_item_img_coures_three_right);
            holder.rightName = (TextView)itemView.findViewById(R.id.study_item_text_name_three_right);
            holder.leftLayout = (LinearLayout)itemView.findViewById(R.id.study_item_lin_three_left);
            holder.rightLayout = (LinearLayout)itemView.findViewById(R.id.study_item_lin_three_right);
            // Only the left half gets an explicit size, width/2 by width/3; the right half keeps
            // the size from its layout file.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 2, width / 3);
            holder.leftLayout.setLayoutParams(params);
            // Fixed indexes 1 and 2 rather than position, since this branch runs only for row 1 of
            // a three-item list; final so the click listeners can capture them.
            final CourseBean left = courses.get(1);
            final CourseBean right = courses.get(2);
            holder.leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,TopicListActivity.class);
                    intent.putExtra("subjectItem",left);
                    intent.putExtra("type",type);
                    activity.startActivity(intent);
                }
            });
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TopicListActivity.class);
                    intent.putExtra("subjectItem", right);
                    intent.putExtra("type", type);
                    activity.startActivity(intent);
                }
            });
            holder.leftName.setText(left.getSubjectName());
            holder.rightName.setText(right.getSubjectName());
            // An icon loads only when its string is non-empty; otherwise the image keeps what the
            // layout file defines.
            if (!TextUtils.isEmpty(left.getSubjectIcon())) {
                ImageHelper.displayImageOrFail(left.getSubjectIcon(), holder.leftImage);
            }
            if (!TextUtils.isEmpty(right.getSubjectIcon())) {
                ImageHelper.displayImageOrFail(right.getSubjectIcon(),holder.rightImage);
            }
        }else {
            // A new view is inflated on every call and no holder is stored with setTag, so every
            // value below is applied to a fresh row.
            itemView = LayoutInflater.from(activity).inflate(R.layout.v2_campus_fragment_study_item, null);
            CourseViewHolder holder = new CourseViewHolder();
            holder.iconImage = (ImageView) itemView.findViewById(R.id.study_item_img_coures);
            holder.nameText = (TextView) itemView.findViewById(R.id.study_item_text_name111);
            holder.subtitleText = (TextView) itemView.findViewById(R.id.study_item_text_name2);
            holder.container = (LinearLayout) itemView.findViewById(R.id.study_item_lin);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width / 3);
            holder.container.setLayoutParams(params);
            // More than four rows shows nameText, otherwise subtitleText; both receive the same
            // name, so this test only picks which view is visible. Example: five courses give
            // nameText; three courses give getCount 2, so subtitleText.
            if (getCount()>4){
                holder.nameText.setVisibility(View.VISIBLE);
                holder.subtitleText.setVisibility(View.GONE);
            }else {
                holder.nameText.setVisibility(View.GONE);
                holder.subtitleText.setVisibility(View.VISIBLE);
            }
            CourseBean course = courses.get(position);
            // An empty name leaves both text views at their layout defaults, which is enough
            // because the view was just inflated.
            if (!TextUtils.isEmpty(course.getSubjectName())) {
                holder.nameText.setText(course.getSubjectName());
                holder.subtitleText.setText(course.getSubjectName());
            }
            if (!TextUtils.isEmpty(course.getSubjectIcon())) {
                ImageHelper.displayImageOrFail(course.getSubjectIcon(),holder.iconImage);
            }
        }
        return itemView;
    }

    /**
     * Views of a single-course row, created per call and not kept on the view.
     */
    static class CourseViewHolder {
        public ImageView iconImage;
        public TextView nameText;
        public TextView subtitleText;
        public LinearLayout container;
    }

    /**
     * Views of the paired row that shows the second and third of three courses.
     */
    static class ThreeCourseViewHolder {
        public ImageView leftImage;
        public TextView leftName;
        public ImageView rightImage;
        public TextView rightName;
        public LinearLayout leftLayout;
        public LinearLayout rightLayout;
    }
}
