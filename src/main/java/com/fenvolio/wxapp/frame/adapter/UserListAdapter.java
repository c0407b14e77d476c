/*
 * Lists users with name, photo and an identity icon chosen from the user type, and can turn the
 * first row into a search entry. The constructor copies the given list into a private one, which
 * setUsers replaces and getUsers returns. Rows are reused through a view holder. The search area
 * and the user area share one layout, and getView switches which of them is visible.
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
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private List<UserData> users;
	
	public UserListAdapter(List<UserData> users, Context context){
		inflater = LayoutInflater.from(context);
		// A null argument throws in this loop, even though getCount guards against a null field.
		this.users = new ArrayList<UserData>();
		for (UserData user : users) {
			this.users.add(user);
		}
	}
	
	public void setUsers(List<UserData> users){
		this.users = new ArrayList<UserData>();
		for (UserData user : users) {
			this.users.add(user);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the internal copy, not the list the caller passed in.
	 */
	public List<UserData> getUsers() {
		return this.users;
	}
	
	@Override
	public int getCount() {
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserListViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.base_frame_item_list_message_friend, null);
			holder = new UserListViewHolder();
			holder.searchView = convertView.findViewById(R.id.search_view);
			holder.itemView = convertView.findViewById(R.id.item_view);
			holder.searchTxt = (TextView) holder.searchView.findViewById(R.id.search_txt);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.name);
			holder.infoTxt = (TextView) convertView.findViewById(R.id.info);
			holder.chatPhoto = (ImageView) convertView.findViewById(R.id.chat_photo);
			holder.userTypeImg = (ImageView)convertView.findViewById(R.id.user_type_img);
			convertView.setTag(holder);
		} else {
			holder = (UserListViewHolder)convertView.getTag();
		}
		
		UserData user = users.get(position);
		// 第一项为搜索入口
		if ("search".equals(user.getUserId()) && position == 0) {
			// Only an entry at position 0 whose user id equals "search" becomes the search row; a
			// "search" id at any other position is drawn as a normal user.
			holder.searchView.setVisibility(View.VISIBLE);
			holder.itemView.setVisibility(View.GONE);
			holder.searchTxt.setText(inflater.getContext().getString(R.string.fragment_message_search_friend));
		} else {
			holder.searchView.setVisibility(View.GONE);
			holder.itemView.setVisibility(View.VISIBLE);
			// A missing name is stored back onto the UserData as a fixed placeholder before it is
			// displayed.
			if(user.getUserName()==null){
				user.setUserName("X\u5148\u751f");
			}
			holder.nameTxt.setText(user.getUserName());
			ImageHelper.displayImage(user.getUserPhoto(), holder.chatPhoto);
			// Types 1 and 2 get the teacher icon, 6 gets the parent icon, and any other value gets
			// the fallback image, so a recycled row never keeps an old icon.
			switch(user.getUserType()){
			case 1:
			case 2:
				holder.userTypeImg.setImageResource(R.drawable.teacher_identity);
				break;
			case 6:
				holder.userTypeImg.setImageResource(R.drawable.parent_identity);
				break;
			default:
				holder.userTypeImg.setImageResource(R.drawable.base_not_img);
				break;
			}
		}
		
		
		
		return convertView;
	}
	
	class UserListViewHolder {
		public View searchView;
		public View itemView;
		public TextView searchTxt;
		public TextView nameTxt;
		public TextView infoTxt;
		public ImageView chatPhoto;
		public ImageView userTypeImg;
	} 
}
