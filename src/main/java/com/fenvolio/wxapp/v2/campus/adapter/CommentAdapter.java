/*
 * Feeds a list view with reply rows, each showing a replier name and reply text from a
 * CommentBean. A caller passes the list to setComments, which asks the list view to redraw. The
 * list view then calls getCount and getView, and getView reuses recycled rows through a tag
 * holder, so each row's two text views are looked up only once.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.v2.campus.bean.CommentBean;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Null until setComments runs; getCount swaps a null for an empty list, so the adapter reports
	 * zero rows rather than failing.
	 */
	private List<CommentBean> comments;

	public CommentAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setComments(List<CommentBean> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (comments == null) {
			comments = new ArrayList<CommentBean>();
		}
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v2_campus_fragment_dynamic_listview_item,
					null);
			holder = new CommentHolder();
			holder.replierName = (TextView) convertView
					.findViewById(R.id.dynamic_homepage_listView_item_tv_name);
			holder.commentText = (TextView) convertView
					.findViewById(R.id.dynamic_homepage_listView_item_tv_comoment);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder stored when it was first inflated, so the view
			// lookups are not repeated.
			holder = (CommentHolder) convertView.getTag();
		}

		CommentBean item = comments.get(position);
		// An empty name or reply clears the text, so a recycled row does not keep the text it
		// showed before.
		if (!TextUtils.isEmpty(item.getReplyName())) {
			holder.replierName.setText(item.getReplyName());
		} else {
			holder.replierName.setText("");
		}

		if (!TextUtils.isEmpty(item.getReplyContent())) {
			holder.commentText.setText(item.getReplyContent());
		} else {
			holder.commentText.setText("");
		}

		return convertView;
	}

	/**
	 * Caches the two text views of one inflated row and is stored as that row's tag.
	 */
	static class CommentHolder {
		public TextView replierName;
		public TextView commentText;
	}
}
