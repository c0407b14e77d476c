/*
 * Lists notices as rows of title, time and sender name, drawn from a private copy of the notice
 * list. The constructor and setNotices build a fresh copy, and addNotices appends to the current
 * copy; both mutators refresh the list. getView binds rows through a tag-stored NoticeHolder.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.NoticeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表适配器
 */
public class NoticeAdapter extends BaseAdapter {
	
	private List<NoticeBean.NoticeData.NoticeListData> notices;
	
	private LayoutInflater inflater;

	/**
	 * Copies the entries one by one, so the caller may keep changing its own list.
	 */
	public NoticeAdapter(List<NoticeBean.NoticeData.NoticeListData> notice, Context context){
		this.inflater = LayoutInflater.from(context);
		notices = new ArrayList<NoticeBean.NoticeData.NoticeListData>();
		for(NoticeBean.NoticeData.NoticeListData note : notice){
			this.notices.add(note);
		}
	}
	
	public void setNotices(List<NoticeBean.NoticeData.NoticeListData> notice){
		notices = new ArrayList<NoticeBean.NoticeData.NoticeListData>();
		for(NoticeBean.NoticeData.NoticeListData note : notice){
			this.notices.add(note);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Appends in order to the existing copy. A list returned earlier by getNotices sees these
	 * additions, while one returned before the last setNotices does not.
	 */
	public void addNotices(List<NoticeBean.NoticeData.NoticeListData> notice){
		for(NoticeBean.NoticeData.NoticeListData note : notice){
			this.notices.add(note);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns the internal list itself; changes made through it show only after the adapter is
	 * refreshed.
	 */
	public List<NoticeBean.NoticeData.NoticeListData> getNotices(){
		return notices;
	}
	
	@Override
	public int getCount() {
		return notices!=null?notices.size():0;
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		NoticeHolder nh;
		
		// New rows are inflated and their three text views cached in the tag; recycled rows reuse
		// that cache.
		if(convertView == null){
			convertView = this.inflater.inflate(R.layout.v2_item_list_notice, null);
			nh = new NoticeHolder();
			nh.title = (TextView) convertView.findViewById(R.id.txt_title);
			nh.time = (TextView) convertView.findViewById(R.id.txt_time);
			nh.name = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(nh);
		}else{
			nh = (NoticeHolder)convertView.getTag();
		}
		NoticeBean.NoticeData.NoticeListData notice = notices.get(position);
		nh.time.setText(notice.getNoticeTime());
		nh.title.setText(notice.getNoticeTitle());
		nh.name.setText(notice.getUserName());
		return convertView;
	}
	
	class NoticeHolder{
		public TextView title;
		public TextView time;
		public TextView name;
	}
}
