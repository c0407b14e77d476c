/*
 * Feeds a list view with video rows showing a title, a teacher, a subtitle and a picture. Entries
 * with target type 1 get a drawable behind the picture, and all others get a plain color. The
 * adapter copies the caller's list at construction and in setLessons, which also redraws. getView
 * binds entries by position into row views recycled through a ViewHolder tag.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.LessonList;

import java.util.ArrayList;
import java.util.List;

public class VideoItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<LessonList> lessons;

	/**
	 * Copies the entries so later changes to the caller's list do not reach the rows; a null list
	 * throws.
	 */
	public VideoItemAdapter(List<LessonList> lessons, Context context) {
		inflater = LayoutInflater.from(context);

		this.lessons = new ArrayList<LessonList>();

		for (LessonList lesson : lessons) {
			this.lessons.add(lesson);
		}

	}

	/**
	 * Swaps in a fresh copy and notifies the view to rebind.
	 */
	public void setLessons(List<LessonList> lessons) {
		this.lessons = new ArrayList<LessonList>();

		for (LessonList lesson : lessons) {
			this.lessons.add(lesson);
		}

		notifyDataSetChanged();
	}

	/**
	 * Returns the live internal list, not a copy.
	 */
	public List<LessonList> getLessons() {
		return this.lessons;
	}

	@Override
	public int getCount() {
		return (this.lessons != null) ? this.lessons.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return this.lessons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per new row and read back from the tag when a row is
		// recycled.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v2_item_list_video_item, null);
			holder = new ViewHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.vl_name);
			holder.teacherView = (TextView) convertView.findViewById(R.id.vl_teacher);
			holder.gradeView = (TextView) convertView.findViewById(R.id.vl_grade);
			holder.picView = (ImageView) convertView.findViewById(R.id.vl_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final LessonList lesson = lessons.get(position);

		holder.nameView.setText(lesson.getTargetTitle());
		holder.teacherView.setText(lesson.getTeacher());
		// The subtitle is shown in the view cached as the grade view.
		holder.gradeView.setText(lesson.getSubTitle());
		
		ImageHelper.displayImage(lesson.getPic(), holder.picView);
		
		// Each branch sets the picture background, so recycled rows are restyled for the current
		// entry's type.
		if(lesson.getTargetType() == 1) {
			holder.picView.setBackgroundResource(R.drawable.v2_podcast_homepage_item_bg);
		} else {
			holder.picView.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.white));
		}
		

		return convertView;
	}

	/**
	 * Holds one row's child views for reuse.
	 */
	class ViewHolder {
		public TextView nameView;
		public TextView teacherView;
		public TextView gradeView;
		public ImageView picView;
	}
}
