/*
 * Lays out course tiles in a list, and in one paired row opens TopicListActivity2 for the course
 * tapped. With exactly three courses the list collapses into two rows: course 0 alone at full
 * width, then courses 1 and 2 side by side. Each half of that second row launches the topic screen
 * with its own course and the type given at construction. Any other count gives one full-width row
 * per course, each a third of the screen width high. Every getView call inflates a fresh row and
 * binds it directly, so no view state carries between rows.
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
import com.fenvolio.wxapp.v2.campus.activity.TopicListActivity2;
import com.fenvolio.wxapp.v2.campus.bean.CourseBean;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseAdapter {

	private List<CourseBean> courseList;
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Sent as the "type" extra on each launch; it stays 0 when the one-argument constructor is
	 * used.
	 */
	private int type;

	public CourseAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	public CourseAdapter(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
		inflater = LayoutInflater.from(activity);
	}

	public void setCourses(List<CourseBean> courseList) {
		this.courseList = courseList;
		notifyDataSetChanged();
	}

	/**
	 * Returns the list as stored, or the empty list that getCount put in place of a null.
	 */
	public List<CourseBean> getCourses(){
		return courseList;
	}
	/**
	 * Any size other than three passes through unchanged, so 5 courses give 5 rows and an empty or
	 * null list gives 0.
	 */
	@Override
	public int getCount() {
		if (courseList == null) {
			courseList = new ArrayList<CourseBean>();
		}
		// with three courses the second row holds the last two
		return courseList.size() == 3 ? 2 : courseList.size();
	}

	@Override
	public Object getItem(int position) {
		// Indexes the course list directly, so for three courses position 1 returns course 1 even
		// though that row also shows course 2.
		return courseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseHolder holder;
		ThreeCourseHolder threeHolder;
		int screenWidth = ScreenUtil.getScreenWidth(activity);
		// Only the second row of a three-course list takes the paired layout; position 0 of that
		// list falls through to the ordinary row.
		if (courseList.size() == 3 && position == 1) {
			convertView = inflater.inflate(R.layout.v2_campus_fragment_study_item_size_three, null);
			threeHolder = new ThreeCourseHolder();
			threeHolder.leftImage = (ImageView) convertView.findViewById(R.id.study_item_img_coures_three_left);
			threeHolder.leftName = (TextView) convertView
					.findViewById(R.id.study_item_text_name111_three_left);
			threeHolder.rightImage = (ImageView) convertView.findViewById(R.id.study_item_img_coures_three_right);
			threeHolder.rightName = (TextView) convertView
					.findViewById(R.id.study_item_text_name_three_right);
			threeHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.study_item_lin_three_left);
			threeHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.study_item_lin_three_right);
			// Half the screen wide and a third of it high: on a 1080-pixel screen the left tile is
			// 540 by 360.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 3);
			threeHolder.leftLayout.setLayoutParams(layoutParams);
			// Declared final so the click listeners below can still reach these courses after
			// getView returns.
			final CourseBean left=courseList.get(1);
			final CourseBean right=courseList.get(2);
			threeHolder.leftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent=new Intent(activity, TopicListActivity2.class);
					intent.putExtra("subjectItem",left);
					intent.putExtra("type",type);
					activity.startActivity(intent);
				}
			});
			threeHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent=new Intent(activity, TopicListActivity2.class);
					intent.putExtra("subjectItem",right);
					intent.putExtra("type",type);
					activity.startActivity(intent);
				}
			});
			threeHolder.leftName.setText(left.getSubjectName());
			threeHolder.rightName.setText(right.getSubjectName());
			if (!TextUtils.isEmpty(left.getSubjectIcon())) {
				ImageHelper.displayImageOrFail(left.getSubjectIcon(), threeHolder.leftImage);
			}
			if (!TextUtils.isEmpty(right.getSubjectIcon())) {
				ImageHelper.displayImageOrFail(right.getSubjectIcon(), threeHolder.rightImage);
			}


		} else {
			convertView = inflater.inflate(R.layout.v2_campus_fragment_study_item, null);
			holder = new CourseHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.study_item_img_coures);
			holder.name = (TextView) convertView.findViewById(R.id.study_item_text_name111);
			holder.secondaryName = (TextView) convertView.findViewById(R.id.study_item_text_name2);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.study_item_lin);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  screenWidth/3);
			holder.layout.setLayoutParams(layoutParams);
			// getCount() counts rows, not courses. Five or more rows show the first name view and
			// four or fewer show the second, so a three-course list, which has two rows, always
			// shows the second.
			if(getCount() > 4){
				holder.name.setVisibility(View.VISIBLE);
				holder.secondaryName.setVisibility(View.GONE);
			}else{
				holder.name.setVisibility(View.GONE);
				holder.secondaryName.setVisibility(View.VISIBLE);
			}
			CourseBean item = courseList.get(position);
			// An empty name leaves both text views with whatever text the newly inflated layout
			// holds.
			if (!TextUtils.isEmpty(item.getSubjectName())) {
				holder.name.setText(item.getSubjectName());
				holder.secondaryName.setText(item.getSubjectName());
			}
			if (!TextUtils.isEmpty(item.getSubjectIcon())) {
				ImageHelper.displayImageOrFail(item.getSubjectIcon(), holder.image);
			}
		}
		return convertView;
	}

	static class ThreeCourseHolder {
		public ImageView leftImage;
		public TextView leftName;
		public LinearLayout leftLayout;
		public ImageView rightImage;
		public TextView rightName;
		public LinearLayout rightLayout;
	}

	static class CourseHolder {
		public ImageView image;
		public TextView name;
		public TextView secondaryName;
		public LinearLayout layout;
	}
}
