/*
 * Fills each folder row with the name, the count text and a thumbnail taken from one map per
 * folder. The keys at the bottom are the ones ImgFolderListActivity uses to build those maps. Rows
 * are recycled through a holder kept in each view's tag.
 */
package com.fenvolio.wxapp.frame.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;

import java.util.HashMap;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

	Context context;
	List<HashMap<String, String>> folderInfos;
	/**
	 * Shared scratch slot, only valid during one getView call.
	 */
	FolderViewHolder viewHolder;

	public FolderAdapter(Context ctx,
			List<HashMap<String, String>> folderInfos) {
		super();
		this.context = ctx;
		this.folderInfos = folderInfos;
	}

	@Override
	public int getCount() {
		return folderInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return folderInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new FolderViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.base_frame_item_list_album_ifl, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.ifl_img);
			viewHolder.countView = (TextView) convertView
					.findViewById(R.id.ifl_count);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.ifl_name);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder, so the child lookups run once per
			// inflated row.
			viewHolder = (FolderViewHolder) convertView.getTag();
		}

		viewHolder.nameView.setText(folderInfos.get(position).get(KEY_NAME));
		viewHolder.countView.setText(folderInfos.get(position).get(KEY_COUNT));
		
		// The thumbnail path is the folder's first image, as set by ImgFolderListActivity.
		ImageHelper.displayFileImage(folderInfos.get(position).get(KEY_PATH), viewHolder.image);

		return convertView;
	}

	class FolderViewHolder {
		public TextView nameView;
		public TextView countView;
		public ImageView image;
	}

	/**
	 * Map keys shared with ImgFolderListActivity; changing one needs the same change there.
	 */
	public static final String KEY_NAME = "file_name";
	public static final String KEY_COUNT = "file_count";
	public static final String KEY_PATH = "img_path";
}
