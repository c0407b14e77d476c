/*
 * Shows the points of a lesson as a list of titles, one per row. The adapter holds its own copy of
 * the points, built by the constructor and rebuilt by setPoints. getView fills a recycled or newly
 * inflated row through a tag-stored OutlineHolder.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.TopicBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频目录列表适配器
 */
public class PointOutlineAdapter extends BaseAdapter {

	private List<TopicBean.TopicData.LessonData.PointData> points;
	
	private LayoutInflater inflater;

	/**
	 * Copies the entries so the caller's list can change without altering the rows.
	 */
	public PointOutlineAdapter(List<TopicBean.TopicData.LessonData.PointData> topicResult, Context context){
		this.inflater = LayoutInflater.from(context);
		points = new ArrayList<TopicBean.TopicData.LessonData.PointData>();
		for(TopicBean.TopicData.LessonData.PointData point : topicResult){
			this.points.add(point);
		}
	}
	
	/**
	 * Builds a new copy rather than clearing the old one, then refreshes, so a list obtained
	 * earlier from getPoints no longer matches the adapter.
	 */
	public void setPoints(List<TopicBean.TopicData.LessonData.PointData> topicResult){
		points = new ArrayList<TopicBean.TopicData.LessonData.PointData>();
		for(TopicBean.TopicData.LessonData.PointData point : topicResult){
			this.points.add(point);
		}
		this.notifyDataSetChanged();
	}

	public List<TopicBean.TopicData.LessonData.PointData> getPoints(){
		return points;
	}
	
	@Override
	public int getCount() {
		return points!=null?points.size():0;
	}

	@Override
	public Object getItem(int position) {
		return points.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		OutlineHolder oh;
		
		if(convertView == null){
			convertView = this.inflater.inflate(R.layout.v2_item_list_video_outline, null);
			oh = new OutlineHolder();
			oh.title = (TextView) convertView.findViewById(R.id.outline_title);
			convertView.setTag(oh);
		}else{
			oh = (OutlineHolder)convertView.getTag();
		}

		TopicBean.TopicData.LessonData.PointData pointData = points.get(position);
		// Only the title is bound; every row uses the same layout.
		oh.title.setText(pointData.getTitle());
		return convertView;
	}
	
	class OutlineHolder{
		public TextView title;
	}
	
}
