/*
 * Lists editable time ranges. Each row shows a start and end time formatted as year-month-day
 * hour:minute, plus an optional class name. Unlike the other adapters it keeps the caller's list
 * itself, shared with the ArrayAdapter base, so the caller's changes appear on the next redraw.
 * Taps on either time go to the listener with the row position. TimeItem fills missing times
 * lazily: a zero start becomes the current time on first read, and a zero end becomes midnight
 * after the start.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TimeAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	private List<TimeItem> items;
	private OnTimeClickListener listener;

	private Context context;
	public TimeAdapter(Context context, List<TimeItem> items, OnTimeClickListener listener) {
		// Resource id 0 is passed because getView inflates its own layout and never relies on the
		// base class inflating one.
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.listener = listener;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Counts the shared list directly; a null list given to the constructor throws here.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v2_time_item, null);
			holder = new ViewHolder();

			holder.startTimeView = (TextView) convertView.findViewById(R.id.start_time_et);
			holder.endTimeView = (TextView) convertView.findViewById(R.id.end_time_et);
			holder.classNameView = (TextView) convertView.findViewById(R.id.class_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reading the times through the getters fills in zero fields, so binding a row can change
		// the item it shows.
		final TimeItem item = items.get(position);
		SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd HH:mm");
		holder.startTimeView.setText(format.format(item.getStartTime()));
		holder.endTimeView.setText(format.format(item.getEndTime()));

		if (null != item.getLabel()) {
			holder.classNameView.setVisibility(View.VISIBLE);
			holder.classNameView.setText(item.getClassName());
		} else {
			holder.classNameView.setVisibility(View.GONE);
		}

		// Handlers are set on every bind so recycled rows report their current position; the
		// listener must be non-null, since taps call it without a check.
		holder.startTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onStartTimeClick(position);
			}
		});

		holder.endTimeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onEndTimeClick(position);
			}
		});

		return convertView;
	}

	/**
	 * Holds one time range in epoch milliseconds, where zero means not set yet.
	 */
	public static class TimeItem {
		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}
		long startTime;

		long endTime;
		String label;
		String className;
		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		/**
		 * On the first read a zero start is replaced by the current time and stored, so later
		 * reads return that same instant.
		 */
		public long getStartTime() {
			if(startTime != 0)
				return startTime;
			else {
				startTime = System.currentTimeMillis();
				return startTime;
			}
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public long getEndTime() {
			if (endTime != 0)
				return endTime;
			else {
				// 默认结束时间为开始时间次日零点
				Date date = new Date(startTime);
				// Example: a start of 15:30 becomes 00:00 on the following day, because hour 24
				// rolls over into the next date; seconds and milliseconds from the start are kept,
				// since only hours and minutes are reset.
				date.setHours(24);
				date.setMinutes(0);
				endTime = date.getTime();
				return endTime;
			}
		}

		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}
	}

	/**
	 * Caches one row's three text views.
	 */
	class ViewHolder {
		TextView startTimeView;
		TextView endTimeView;
		TextView classNameView;
	}

	/**
	 * Reports which row's start or end time was tapped.
	 */
	public interface OnTimeClickListener {
		public void onStartTimeClick(int position);
		public void onEndTimeClick(int position);
	}
}
