/*
 * Fills the cells of a post's image grid, loading each URL into an image view sized from itemWidth
 * and itemHeight. The owner sets the URLs and both sizes before the grid asks for views. The size
 * setters do not trigger a redraw, so a size only reaches cells bound after it is set.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class DynamicImageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> imageUrls;
	/**
	 * Pixel sizes applied to every cell; both stay 0 until they are set.
	 */
	private int itemWidth;
	private int itemHeight;

	public DynamicImageAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setImageUrls(List<String> urls) {
		imageUrls = urls;
		notifyDataSetChanged();
	}

	public void setItemWidth(int width) {
		itemWidth = width;
	}

	public void setItemHeight(int height) {
		itemHeight = height;
	}

	@Override
	public int getCount() {
		if (imageUrls == null) {
			imageUrls = new ArrayList<String>();
		}
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v2_campus_fragment_dynamic_gridview_item, null);
			holder = new ImageHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.dynamic_homepage_item_gridView_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}

		String url = imageUrls.get(position);
		// An empty URL skips sizing and loading, and clears any image left in a recycled cell.
		if (!TextUtils.isEmpty(url)) {
			// The view's existing layout params are changed in place and then set back, so the new
			// size takes effect.
			ViewGroup.LayoutParams params = holder.image.getLayoutParams();
			params.height = itemHeight;
			params.width = itemWidth;
			// A lone image keeps its aspect ratio and is drawn from the top-left, while with
			// several images each one stretches to fill its cell.
			if (imageUrls.size() == 1) {
				holder.image.setScaleType(ImageView.ScaleType.FIT_START);
			} else {
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			holder.image.setLayoutParams(params);
			ImageHelper.displayImage(url, holder.image);
		} else {
			holder.image.setImageDrawable(null);
		}
		return convertView;
	}

	class ImageHolder {
		public ImageView image;
	}
}
