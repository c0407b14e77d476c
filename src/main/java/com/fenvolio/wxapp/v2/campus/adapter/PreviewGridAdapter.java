/*
 * Fills a two-column grid with the key points of one chapter, each cell showing a picture, a
 * title, up to three lit stars and a lock. The cell width is computed once in the constructor from
 * the screen width. getView applies that width to the picture and its mask, then sets the stars,
 * title and lock state from the key point. setKeyPoints replaces the data and redraws.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.PreviewChapterBean;

import java.util.ArrayList;
import java.util.List;

public class PreviewGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PreviewChapterBean.ChapterData.Chapter.KeyPoint> keyPoints;
	/**
	 * Pixel width of each cell's picture, fixed at construction, so a later change in screen width
	 * is not picked up.
	 */
	private int itemWidth;

	static class PreviewGridViewHolder {
		public TextView titleView;
		public ImageView imageView;
		public ImageView starView1;
		public ImageView starView2;
		public ImageView starView3;
		public View lockView;
		public View maskView;
	}

	public PreviewGridAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
		// The width is half the screen less a 22.5 dp gap converted to pixels. For example, a
		// 1080-px screen with a 68-px gap gives 540 - 68 = 472.
		int rowItemCount = 2;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int gap = DensityUtil.dipToPx(activity, 22.5f);
		itemWidth = metrics.widthPixels / rowItemCount - gap;
	}

	public void setKeyPoints(List<PreviewChapterBean.ChapterData.Chapter.KeyPoint> keyPoints) {
		this.keyPoints = keyPoints;
		notifyDataSetChanged();
	}

	public List<PreviewChapterBean.ChapterData.Chapter.KeyPoint> getKeyPoints() {
		return keyPoints;
	}

	@Override
	public int getCount() {
		if (keyPoints == null) {
			// Null is replaced by an empty list, so the grid shows no cells before data arrives.
			keyPoints = new ArrayList<PreviewChapterBean.ChapterData.Chapter.KeyPoint>();
		}
		return keyPoints.size();
	}

	@Override
	public Object getItem(int i) {
		return keyPoints.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position serves as the id, so it is not stable when the data changes.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		PreviewGridViewHolder holder = null;
		// Fresh cells inflate the layout and cache seven child views in the holder; recycled cells
		// take the holder back from the tag.
		if (view == null) {
			holder = new PreviewGridViewHolder();
			view = inflater.inflate(R.layout.v2_preview_grid_item, null);
			holder.imageView = (ImageView) view.findViewById(R.id.iv_preview_video_image);
			holder.starView1 = (ImageView) view.findViewById(R.id.iv_preview_video_star1);
			holder.starView2 = (ImageView) view.findViewById(R.id.iv_preview_video_star2);
			holder.starView3 = (ImageView) view.findViewById(R.id.iv_preview_video_star3);
			holder.titleView = (TextView) view.findViewById(R.id.tv_preview_video_title);
			holder.lockView = view.findViewById(R.id.layout_preview_video_lock);
			holder.maskView = view.findViewById(R.id.layout_preview_video_mask);
			view.setTag(holder);
		} else {
			holder = (PreviewGridViewHolder) view.getTag();
		}

		PreviewChapterBean.ChapterData.Chapter.KeyPoint point = keyPoints.get(i);
		if (point.getkPointImg() != null) {
			ImageHelper.displayImage(point.getkPointImg(), holder.imageView);
		} else {
			// Cleared so a recycled cell does not keep the previous key point's picture.
			holder.imageView.setImageDrawable(null);
		}
		RelativeLayout.LayoutParams params_image = (RelativeLayout.LayoutParams) holder.imageView
				.getLayoutParams();
		params_image.width = itemWidth;
		// The height is 56% of the width, close to 16:9: a width of 472 gives (int)(472 * 0.56) =
		// 264.
		params_image.height = (int) (itemWidth * 0.56);
		holder.imageView.setLayoutParams(params_image);

		RelativeLayout.LayoutParams params_mask = (RelativeLayout.LayoutParams) holder.maskView
				.getLayoutParams();
		params_mask.width = itemWidth;
		// The mask copies the picture's width and height so both cover the same area.
		params_mask.height = params_image.height;
		holder.maskView.setLayoutParams(params_mask);

		// 按获得的星数（0～3）点亮星星，其他值全部置灰
		switch (point.getStarGet()) {
			// Lit stars fill from the right: 1 lights only the third star, and 2 lights the second
			// and third.
			case 0:
				holder.starView1.setImageResource(R.drawable.video_stars_gray);
				holder.starView2.setImageResource(R.drawable.video_stars_gray);
				holder.starView3.setImageResource(R.drawable.video_stars_gray);
				break;
			case 1:
				holder.starView1.setImageResource(R.drawable.video_stars_gray);
				holder.starView2.setImageResource(R.drawable.video_stars_gray);
				holder.starView3.setImageResource(R.drawable.video_stars_light);
				break;
			case 2:
				holder.starView1.setImageResource(R.drawable.video_stars_gray);
				holder.starView2.setImageResource(R.drawable.video_stars_light);
				holder.starView3.setImageResource(R.drawable.video_stars_light);
				break;
			case 3:
				holder.starView1.setImageResource(R.drawable.video_stars_light);
				holder.starView2.setImageResource(R.drawable.video_stars_light);
				holder.starView3.setImageResource(R.drawable.video_stars_light);
				break;
			default:
				holder.starView1.setImageResource(R.drawable.video_stars_gray);
				holder.starView2.setImageResource(R.drawable.video_stars_gray);
				holder.starView3.setImageResource(R.drawable.video_stars_gray);
				break;
		}

		if (point.getkPointName() != null) {
			holder.titleView.setText(point.getkPointName());
		} else {
			holder.titleView.setText("");
		}

		// 0为不可看，显示锁；其他为可看
		if (point.getIsRoot() == 0) {
			// The lock is set both ways on every bind, so a recycled locked cell is unlocked when
			// its new point can be viewed.
			holder.lockView.setVisibility(View.VISIBLE);
		} else {
			holder.lockView.setVisibility(View.GONE);
		}

		return view;
	}
}
