/*
 * Shows a folder's images as grid cells with a checkbox each and keeps the checked state per
 * position in a list parallel to paths. A tap on a cell's image asks the hosting
 * ImgCardListActivity whether the toggle is allowed, stores the answer and shows it on the
 * checkbox. The host must be an ImgCardListActivity, or the cast in the click handler fails.
 */
package com.fenvolio.wxapp.frame.album.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.album.ImgCardListActivity;
import com.fenvolio.wxapp.frame.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	/** Activity对象 */
	private Activity activity = null;

	/** XML布局解析器 */
	private LayoutInflater inflater = null;
	/** 用于存放多选框的选中与非选中 */
	private List<Boolean> checked = null;
	/** 用于存放图片路径信息 */
	private List<String> paths = null;

	public ImageGridAdapter(Activity activity, List<String> paths) {
		super();
		this.activity = activity;
		this.paths = paths;
		inflater = LayoutInflater.from(activity);

		// One false per path, so indices match paths; the sizes stay equal because neither list is
		// resized here.
		checked = new ArrayList<Boolean>();
		for (String p : paths) {
			checked.add(false);
		}
	}

	/**
	 * 设置当前条目选中状态
	 * 
	 * @param position
	 * @param newChecked
	 *            需要被设置的选中状态
	 * @return 设置后的选中状态
	 */
	public boolean setChecked(int position, boolean newChecked) {
		// Returns its argument so the result can be fed straight into CheckBox.setChecked.
		checked.set(position, newChecked);
		return newChecked;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.base_frame_item_grid_album_sdl, null);
			holder.image = (ImageView) convertView.findViewById(R.id.sdl_img);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.sdl_box);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled cells carry the previous position's box state, so it is reset from checked on
		// each bind.
		holder.checkBox.setChecked(checked.get(position));
		// A new listener is set on each bind, so the captured position and holder match the cell
		// as shown now.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.checkBox
						.setChecked(setChecked(
								position,
								((ImgCardListActivity) activity)
										.toggleSelection(position,
												holder.checkBox.isChecked())));
			}
		});
		
		ImageHelper.displayFileImageWithResSize(paths.get(position),
				holder.image, R.drawable.base_frame_img_loading_icon_2);

		return convertView;
	}

	public static class ViewHolder {
		ImageView image;
		CheckBox checkBox;
	}
}
