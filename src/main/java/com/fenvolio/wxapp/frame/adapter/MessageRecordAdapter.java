/*
 * Binds message records to list rows, one row per MessageBean showing name, content, time, photo
 * and an unread-count badge. The constructor and setMessages copy the given list into a private
 * list. The caller's later changes to its own list therefore do not show until setMessages is
 * called again, which also redraws through notifyDataSetChanged. getView reuses recycled rows
 * through a view holder kept in each row's tag, and it fills in missing fields on the bean itself
 * before displaying them.
 */
package com.fenvolio.wxapp.frame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

public class MessageRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MessageBean> messages;
	
	public MessageRecordAdapter(List<MessageBean> messages, Context context){
		inflater = LayoutInflater.from(context);
		// Copying item by item separates this adapter's list from the caller's list; a null
		// argument throws during the loop.
		this.messages = new ArrayList<MessageBean>();
		for (MessageBean message : messages) {
			this.messages.add(message);
		}
		
	}
	
	/**
	 * Replaces the whole list rather than appending, so the rows afterwards match exactly the
	 * given messages.
	 */
	public void setMessages(List<MessageBean> messages){
		this.messages = new ArrayList<MessageBean>();
		for (MessageBean message : messages) {
			this.messages.add(message);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageRecordViewHolder holder;
		if(convertView == null) {
			// The holder caches every child view once, so a recycled row can be rebound without
			// looking its views up again.
			convertView = inflater.inflate(R.layout.base_frame_item_list_message_record, null);
			holder = new MessageRecordViewHolder();
			holder.searchView = convertView.findViewById(R.id.search_view);
			holder.itemView = convertView.findViewById(R.id.item_view);
			// searchTxt is searched for inside searchView only, not across the whole row.
			holder.searchTxt = (TextView) holder.searchView.findViewById(R.id.search_txt);
			holder.promptNum = (TextView) convertView.findViewById(R.id.prompt_num);
			holder.chatName = (TextView) convertView.findViewById(R.id.chat_name);
			holder.chatContent = (TextView) convertView.findViewById(R.id.chat_content);
			holder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
			holder.chatPhoto = (ImageView) convertView.findViewById(R.id.chat_photo);
			convertView.setTag(holder);
		} else {
			holder = (MessageRecordViewHolder)convertView.getTag();
		}
		
		MessageBean message = messages.get(position);
		// The search area is always hidden here; both visibilities are set on every bind so a
		// reused row stays consistent.
		holder.searchView.setVisibility(View.GONE);
		holder.itemView.setVisibility(View.VISIBLE);
		// Null fields are replaced on the bean itself, so these defaults remain in the shared
		// objects after the row is drawn.
		if(message.name==null){
			message.name = "X\u5148\u751f";
		}
		holder.chatName.setText(message.name);
		if(message.content==null){
			message.content = "...";
		}
		holder.chatContent.setText(message.content);
		if(message.time == null){
			message.time = "";
		}
		holder.chatTime.setText(message.time);
		// The badge is made visible first so that a row recycled from a zero-count item can show
		// it again. A count of 42 shows "42", anything from 100 up shows "99+", and 0 or less
		// hides the badge.
		holder.promptNum.setVisibility(View.VISIBLE);
		if (message.unread_num <= 0) {
			holder.promptNum.setVisibility(View.GONE);
		} else if (message.unread_num < 100) {
			holder.promptNum.setText(String.valueOf(message.unread_num));
		} else {
			holder.promptNum.setText("99+");
		}
		ImageHelper.displayImage(message.photo, holder.chatPhoto);
		
		
		
		return convertView;
	}
	
	class MessageRecordViewHolder {
		public View searchView;
		public View itemView;
		public TextView searchTxt;
		public TextView promptNum;	// 提示红点
		public TextView chatName;
		public TextView chatContent;
		public TextView chatTime;
		public ImageView chatPhoto;
	} 
}
