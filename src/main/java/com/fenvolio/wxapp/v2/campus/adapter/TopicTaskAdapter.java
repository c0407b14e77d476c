/*
 * Binds a flat list of tasks to a ListView using the same row layout and binding rules as the
 * child rows of TopicExpandableAdapter. setTasks stores the list and triggers a redraw; getCount,
 * getItem and getView read that list. Each row shows the task name, a done marker, date and scale
 * hints, a type icon, a divider that depends on being last, and a description that toggles open
 * and closed when its arrow is tapped.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题任务适配器
 *
 */
public class TopicTaskAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Stays null until setTasks or getCount sets it; setTasks keeps the caller's reference.
	 */
	private List<TaskItemData> tasks;

	public TopicTaskAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setTasks(List<TaskItemData> tasks) {
		this.tasks = tasks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is replaced by an empty one, so the list view shows no rows and getView is
		// not asked for any.
		if (tasks == null) {
			tasks = new ArrayList<TaskItemData>();
		}
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up the row's views only for a new row; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.v2_campus_activity_topic_task_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.topic_task_item_icon);
			holder.redIcon = (ImageView) convertView
					.findViewById(R.id.topic_task_item_icon_red);
			holder.title = (TextView) convertView
					.findViewById(R.id.topic_task_item_text_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.topic_task_item_text_time);
			holder.scaleHint = (TextView) convertView
					.findViewById(R.id.topic_task_item_text_scalHint);

			holder.line1 = convertView.findViewById(R.id.topic_task_item_lin1);
			holder.line2 = convertView.findViewById(R.id.topic_task_item_lin2);
			holder.description = (TextView) convertView.findViewById(R.id.tv_description);
			holder.descriptionIcon = (ImageView) convertView.findViewById(R.id.iv_description);
			holder.frameLayout = convertView.findViewById(R.id.classmates_child_item_frameLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TaskItemData data = tasks.get(position);
		// Every field is either set or cleared, so recycled rows carry nothing over from the task
		// they showed before.
		if (!TextUtils.isEmpty(data.getTaskName())) {
			holder.title.setText(data.getTaskName());
		} else {
			holder.title.setText("");
		}
		// INVISIBLE keeps the done marker's space, so row contents stay aligned.
		if (data.isDone()) {
			holder.redIcon.setVisibility(View.VISIBLE);
		} else {
			holder.redIcon.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(data.getDateHint())) {
			holder.time.setText(data.getDateHint());
		} else {
			holder.time.setText("");
		}
		if (!TextUtils.isEmpty(data.getScaleHint())) {
			holder.scaleHint.setText(data.getScaleHint());
		} else {
			holder.scaleHint.setText("");
		}
		// A non-empty description shows the arrow and starts collapsed with the open arrow; the
		// frame's bottom margin drops to 0, while rows without one get an 11 dp gap converted to
		// pixels.
		if (data.getTaskDescribe() != null && !data.getTaskDescribe().equals("")){
			holder.descriptionIcon.setVisibility(View.VISIBLE);
			holder.description.setText(data.getTaskDescribe());
			holder.description.setVisibility(View.GONE);
			holder.descriptionIcon.setImageResource(R.drawable.v211_task_description_arrow_open);
			// Needed for capture by the listener, which is replaced on each bind so it toggles
			// this row's own description.
			final ViewHolder finalHolder = holder;
			holder.descriptionIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (finalHolder.description.isShown()){
						finalHolder.description.setVisibility(View.GONE);
						finalHolder.descriptionIcon.setImageResource(R.drawable.v211_task_description_arrow_open);
					}else{
						finalHolder.description.setVisibility(View.VISIBLE);
						finalHolder.descriptionIcon.setImageResource(R.drawable.v211_task_description_arrow_close);
					}
				}
			});
			applyBottomMargin(holder,0);
		} else{
			applyBottomMargin(holder,DensityUtil.dipToPx(inflater.getContext(),11.0F));
			holder.descriptionIcon.setVisibility(View.GONE);
			holder.description.setVisibility(View.GONE);
		}
		// Only the final row swaps line1 for line2; with four tasks, position 3 shows line2 and
		// positions 0 to 2 show line1.
		if (position == tasks.size() - 1) {
			holder.line1.setVisibility(View.GONE);
			holder.line2.setVisibility(View.VISIBLE);
		} else {
			holder.line1.setVisibility(View.VISIBLE);
			holder.line2.setVisibility(View.GONE);
		}
		// Types 1 to 8 choose the icon background; other values leave whatever background the row
		// already had.
		switch (data.getTaskType()) {
		case 1:
			holder.icon
					.setBackgroundResource(R.drawable.v2_task_type_img_normal);
			break;
		case 2:
			holder.icon.setBackgroundResource(R.drawable.v2_task_type_img_talk);
			break;
		case 3:
			holder.icon.setBackgroundResource(R.drawable.v2_task_type_img_jsp);
			break;
		case 4:
			holder.icon
					.setBackgroundResource(R.drawable.v2_task_type_img_test);
			break;
		case 5:
			holder.icon.setBackgroundResource(R.drawable.v2_task_type_img_self);
			break;
		case 6:
			holder.icon
					.setBackgroundResource(R.drawable.v2_task_type_img_video);
			break;
		case 7:
			holder.icon.setBackgroundResource(R.drawable.v2_task_type_img_live);
			break;
			case 8:
				holder.icon.setBackgroundResource(R.drawable.v2_task_type_img_nor2);
				break;
		}
		return convertView;
	}

	/**
	 * frameLayout's parent must be a RelativeLayout for this cast to hold.
	 */
	private void applyBottomMargin(ViewHolder holder,int bottom){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.frameLayout.getLayoutParams();
		lp.bottomMargin = bottom;
		holder.frameLayout.setLayoutParams(lp);
	}


	static class ViewHolder {
		ImageView icon;
		ImageView redIcon;
		TextView title;
		TextView time;
		TextView scaleHint;
		View line1;
		View line2;

		TextView description;
		ImageView descriptionIcon;
		View frameLayout;

	}
}
