/*
 * Builds the rows of a feed of posts. Each row shows the poster's avatar and name, a collapsible
 * body, a time, a praise line, an optional nested list of replies and an optional image grid.
 * getView fills a new or recycled row from a DynamicBean, handing the replies to a fresh
 * CommentAdapter and the image URLs to a fresh DynamicImageAdapter. The grid's column count and
 * cell size follow from the number of images, through columnCountFor and configureImageAdapter.
 * Tapping a row's comment area opens a small popup beside it through showActionPopup.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.ScreenUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.bean.UserBean;
import com.fenvolio.wxapp.v2.campus.bean.DynamicBean;
import com.fenvolio.wxapp.v2.campus.grade.ListViewMeasurer;
import com.fenvolio.wxapp.v2.campus.view.CollapsibleTextView2;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends BaseAdapter {

	private final String tag = getClass().getSimpleName();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Null until setDynamics runs; getCount swaps in an empty list, so the feed shows no rows
	 * instead of failing.
	 */
	private List<DynamicBean> dynamics;

	public DynamicAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setDynamics(List<DynamicBean> dynamics) {
		this.dynamics = dynamics;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (dynamics == null) {
			dynamics = new ArrayList<DynamicBean>();
		}
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DynamicHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v2_campus_fragment_dynamic_item, null);
			holder = new DynamicHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.dynamic_homepage_item_avater);
			holder.userName = (TextView) convertView.findViewById(R.id.dynamic_homepage_item_name);
			holder.imageGrid = (GridView) convertView.findViewById(R.id.dynamic_homepage_item_grid_view);
			holder.timeText = (TextView) convertView.findViewById(R.id.dynamic_homepage_item_time);
			holder.deleteText = (TextView) convertView.findViewById(R.id.dynamic_homepage_item_delete);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_homepage_item_comment_lin);
			holder.praiseText = (TextView) convertView.findViewById(R.id.dynamic_homepage_item_praise_people);
			holder.commentList = (ListView) convertView.findViewById(R.id.dynamic_homepage_listView_conmment);
			holder.commentIcon = (ImageView) convertView.findViewById(R.id.dynamic_homepage_item_comment_img);
			holder.contentText = (CollapsibleTextView2)convertView.findViewById(R.id.dynamic_homepage_item_collasible_tv);
			convertView.setTag(holder);
		} else {
			holder = (DynamicHolder) convertView.getTag();
		}

		DynamicBean item = dynamics.get(position);
		// The user info is read without a null check, so every bean passed in must carry one.
		final UserBean userBean = item.getUserInfo();

		// Each field is set on both branches, so a recycled row never keeps the previous post's
		// text or avatar.
		if(!TextUtils.isEmpty(item.getReplyContent()))
			holder.contentText.setContent(item.getReplyContent(),holder.contentText, TextView.BufferType.NORMAL);
		else
			holder.contentText.setContent("",holder.contentText, TextView.BufferType.NORMAL);
		if (!TextUtils.isEmpty(userBean.getUser_photo())) {
			ImageHelper.displayImage(userBean.getUser_photo(), holder.avatar);
		} else {
			holder.avatar.setImageDrawable(null);
		}
		if (!TextUtils.isEmpty(userBean.getUser_name()))
			holder.userName.setText(userBean.getUser_name());
		else
			holder.userName.setText("");
		if (!TextUtils.isEmpty(item.getReplyTime()))
			holder.timeText.setText(item.getReplyTime());
		else
			holder.timeText.setText("");
		if (!TextUtils.isEmpty(item.getPriseContent()))
			holder.praiseText.setText(item.getPriseContent());
		else
			holder.praiseText.setText("");

		// 删除解析未调试
		holder.deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// 点赞评论popupwindow弹出
		final DynamicHolder finalHolder = holder;
		// holder itself is not final, so the listener reaches the icon through the final copy made
		// just above.
		holder.commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActionPopup(v, finalHolder.commentIcon);
			}
		});

		// getSecondaryReplyList is read without a null check. An empty list hides the nested
		// replies, while a non-empty one gets a new CommentAdapter on every bind.
		if (item.getSecondaryReplyList().size() > 0) {
			CommentAdapter commentAdapter = new CommentAdapter(context);
			holder.commentList.setVisibility(View.VISIBLE);
			commentAdapter.setComments(item.getSecondaryReplyList());
			holder.commentList.setAdapter(commentAdapter);

		} else {
			holder.commentList.setVisibility(View.GONE);
		}

		// Hidden first, so a recycled row that showed images stays hidden when this post has no
		// URLs or a null URL list.
		holder.imageGrid.setVisibility(View.GONE);
		if(item.getResourcesUrls()!=null){
			int imageNum = item.getResourcesUrls().size();
			if (imageNum > 0) {
				holder.imageGrid.setVisibility(View.VISIBLE);
				DynamicImageAdapter imageAdapter = new DynamicImageAdapter(context);
				imageAdapter.setImageUrls(item.getResourcesUrls());
				// One image gets one column, four get a 2 by 2 grid, and every other count gets
				// three columns.
				int columnNum = columnCountFor(imageNum);
				holder.imageGrid.setNumColumns(columnNum);
				imageAdapter = configureImageAdapter(imageNum, imageAdapter);
				holder.imageGrid.setAdapter(imageAdapter);
				// Runs last, once the grid has both its adapter and its column count.
				ListViewMeasurer.setGridViewHeight(holder.imageGrid, columnNum);
			}
		}


		return convertView;
	}

	/**
	 * Maps image count to grid columns: 1 gives 1, 4 gives 2, and anything else, such as 2, 3 or
	 * 9, gives 3.
	 */
	private int columnCountFor(int count) {
		int column = 3;
		switch (count) {
			case 1:
				column = 1;
				break;
			case 4:
				column = 2;
				break;
			default:
				column = 3;
				break;
		}
		return column;
	}

	/**
	 * Sets cell sizes in pixels using integer math evaluated left to right. On a 1080-pixel screen
	 * a single image is 1080*4/9 = 480 wide and 480*25/32 = 375 high. Any other count gives square
	 * cells of (1080*2/3)/3 = 240.
	 */
	private DynamicImageAdapter configureImageAdapter(int count, DynamicImageAdapter adapter) {
		int screenWidth = ScreenUtil.getScreenWidth(context);
		int widthDis, heightDis;
		if (count == 1) {
			// The chained assignment only seeds the height; the width is then overwritten with the
			// unscaled 4/9 of the screen.
			heightDis = widthDis = screenWidth * 4 / 9 * 25 / 32;
			widthDis = screenWidth * 4 / 9;
		} else {
			heightDis = widthDis = (screenWidth * 2 / 3) / 3;
		}
		adapter.setItemWidth(widthDis);
		adapter.setItemHeight(heightDis);
		return adapter;
	}

	/**
	 * Caches a row's views; it is set as the row's tag on first inflate and read back when the row
	 * is recycled.
	 */
	static class DynamicHolder {
		ImageView avatar;
		TextView userName;
		GridView imageGrid;
		TextView timeText;
		TextView deleteText;
		LinearLayout commentLayout;
		TextView praiseText;
		ListView commentList;
		ImageView commentIcon;
		CollapsibleTextView2 contentText;
	}

	/**
	 * Inflates a new focusable popup on each tap and places it using the screen coordinates of the
	 * tapped area and of its icon; touches outside the popup close it.
	 */
	private void showActionPopup(View anchor, ImageView imageView) {
		View view = LayoutInflater.from(context).inflate(R.layout.v2_campus_fragment_dynamic_adapter_popupwindow, null);
		// Width in pixels. The same value shifts the popup left, so its right edge meets the
		// anchor's left edge.
		int width = 238;
		PopupWindow popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
		LinearLayout praiseLayout = (LinearLayout) view.findViewById(R.id.dynamic_adatpter_popupwindow_praise_lin);
		LinearLayout commentLayout = (LinearLayout) view.findViewById(R.id.dynamic_adatpter_popupwindow_praise_comment);
		// With the anchor at (800, 1200) and an icon 60 high, the popup opens at (562, 1140): 238
		// to the left and one icon height up.
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int[] imgLocation = new int[2];
		imageView.getLocationOnScreen(imgLocation);
		// shown to the left of the anchor
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - width, location[1] - imageView.getHeight());

		praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ToastUtil.showShortToast(context, "点赞接口还未调试");
			}
		});

		commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ToastUtil.showShortToast(context, "评论接口还未调试");
			}
		});

	}
}
