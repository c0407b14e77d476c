/*
 * Feeds a list view with lesson rows showing a title, a hint and a picture, and draws selected
 * lessons on a colored background with white text. The adapter copies the caller's list at
 * construction and in setLessons, which also redraws. getView reads the copy by position and
 * recycles row views through a ViewHolder tag. Selection comes from each entry's isChoice flag, so
 * changing that flag and then calling notifyDataSetChanged restyles the rows.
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
import com.fenvolio.wxapp.frame.xhttp.bean.TopicBean;
import com.fenvolio.wxapp.frame.xhttp.bean.TopicBean.TopicData.LessonData;

import java.util.ArrayList;
import java.util.List;

public class LessonAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<LessonData> lessons;

	/**
	 * Copies the entries into the adapter's own list; a null list throws when iterated.
	 */
	public LessonAdapter(List<LessonData> lessons, Context context) {
		inflater = LayoutInflater.from(context);

		this.lessons = new ArrayList<TopicBean.TopicData.LessonData>();

		for (LessonData lesson : lessons) {
			this.lessons.add(lesson);
		}

	}

	/**
	 * Swaps in a fresh copy and notifies the view, so rows are rebound from the new data.
	 */
	public void setLessons(List<LessonData> lessons) {
		this.lessons = new ArrayList<TopicBean.TopicData.LessonData>();

		for (LessonData lesson : lessons) {
			this.lessons.add(lesson);
		}

		notifyDataSetChanged();
	}

	/**
	 * Returns the internal list itself, so changes made through it show only after the view is
	 * notified.
	 */
	public List<LessonData> getLessons() {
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
		// Ids equal positions and do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches child views only for new rows; recycled rows take their holder from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v2_item_list_video_lesson, null);
			holder = new ViewHolder();

			holder.itemView = convertView.findViewById(R.id.item_view);
			holder.nameView = (TextView) convertView.findViewById(R.id.vl_name);
			holder.hintView = (TextView) convertView.findViewById(R.id.vl_hint);
			holder.picView = (ImageView) convertView.findViewById(R.id.vl_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final LessonData lesson = lessons.get(position);

		holder.nameView.setText(lesson.getTargetTitle());
		holder.hintView.setText(lesson.getTargetHint());
		ImageHelper.displayImage(lesson.getPic(), holder.picView);

		// Both branches set the background and both text colors, because a recycled row may still
		// carry the other style from its previous position.
		if (lesson.isChoice()) {
			holder.itemView.setBackgroundColor(inflater.getContext().getResources().getColor(R.color.v2_4aacee));
			holder.nameView.setTextColor(inflater.getContext().getResources().getColor(R.color.white));
			holder.hintView.setTextColor(inflater.getContext().getResources().getColor(R.color.white));
		} else {
			// Unselected rows get a drawable background in place of the plain color set for
			// selected rows.
			holder.itemView.setBackgroundResource(R.drawable.btn_selector_white_to_gray);
			holder.nameView.setTextColor(inflater.getContext().getResources().getColor(R.color.main_text_black));
			holder.hintView.setTextColor(inflater.getContext().getResources().getColor(R.color.main_text_gray));
		}

		return convertView;
	}

	/**
	 * Holds one row's child views for reuse across binds.
	 */
	class ViewHolder {
		public View itemView;
		public TextView nameView;
		public TextView hintView;
		public ImageView picView;
	}
}
