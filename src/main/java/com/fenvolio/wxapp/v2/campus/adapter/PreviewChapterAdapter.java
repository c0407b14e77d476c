/*
 * Drives a RecyclerView of chapter cards. The constructor derives a default card width and height
 * from a given width. Each bind sizes the card, then splits the chapter name into a number and a
 * title at the first space. It writes both, with the star score, into two sets of views in the
 * card. The chapter fields itemWidth, width, height, alpha and alpha_0 set the card and inner
 * sizes, text sizes and each set's opacity, so whoever fills the chapters controls the look
 * through them.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.PreviewChapterBean;

import java.util.List;

public class PreviewChapterAdapter extends RecyclerView.Adapter<PreviewChapterAdapter.PreviewChapterViewHolder> {
	private LayoutInflater inflater;

	private List<PreviewChapterBean.ChapterData.Chapter> chapters;

	/**
	 * Used when a chapter's itemWidth is 0. The constructor sets it to 43% of the width it
	 * receives, but setDefaultWidth stores its value unscaled.
	 */
	private int defaultWidth;// 默认宽
	private int itemHeight; // 默认高

	public List<PreviewChapterBean.ChapterData.Chapter> getChapters() {
		return chapters;
	}
 
	public void setChapters(List<PreviewChapterBean.ChapterData.Chapter> chapters) {
		this.chapters = chapters;
		notifyDataSetChanged();
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public int getItemWidth() {
		return defaultWidth;
	}

	/**
	 * Takes the width as given, without the 0.43 factor, and does not redraw.
	 */
	public void setDefaultWidth(int width) {
		this.defaultWidth = width;
	}

	public PreviewChapterAdapter(Context context, int defaultWidth) {
		inflater = LayoutInflater.from(context);
		// With 1000 passed in, cards default to 430 px wide and 350 px high.
		this.defaultWidth = (int) (defaultWidth * 0.43);
		this.itemHeight = (int) (defaultWidth * 0.35);
	}

	@Override
	public int getItemCount() {
		// setChapters must have supplied a list before the RecyclerView asks for the count.
		return chapters.size();
	}

	@Override
	public PreviewChapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		return new PreviewChapterViewHolder(inflater.inflate(
				R.layout.v2_preview_recycler_item, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(PreviewChapterViewHolder viewHolder, int position) {
		PreviewChapterBean.ChapterData.Chapter chapter = chapters.get(position);

		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.chapterView.getLayoutParams();

		// 指定宽度参数
		if (chapter.itemWidth != 0) {
			// A chapter's non-zero itemWidth overrides the default width for that card only; 0
			// means use the default.
			params.width = chapter.itemWidth;
		} else {
			params.width = defaultWidth;
		}
		// Every card gets the same height, whatever its width.
		params.height = itemHeight;
		viewHolder.chapterView.setLayoutParams(params);

		// 章名
		if (chapter.getChapterName() != null) {
			viewHolder.chapterView.setVisibility(View.VISIBLE);

			// 以空格或全角空格拆分为章号和章标题
			String name = chapter.getChapterName().trim();
			String num="";
			int spaceIndex;
			// For example, "Ch1 Numbers" gives the number "Ch1" and the title "Numbers". A name
			// with no space gives an empty number and the whole name as the title.
			if ((spaceIndex=name.indexOf(' ')) != -1) {
				num = name.substring(0, spaceIndex);
				name = name.substring(spaceIndex+1).trim();
			}
			else if((spaceIndex=name.indexOf((char) 12288)) != -1){
				// Searched only when there is no ASCII space; 12288 is the ideographic
				// (full-width) space.
				num = name.substring(0, spaceIndex);
				name = name.substring(spaceIndex+1).trim();
			}

			viewHolder.titleView1.setText(num);
			viewHolder.titleView2.setText(name);
			viewHolder.titleAltView1.setText(num);
			viewHolder.titleAltView2.setText(name);
			String starStr = chapter.getStarGet() + "/" + chapter.getStarTotal();
			viewHolder.starView.setText(starStr);
			viewHolder.starAltView.setText(starStr);

			// The inner item takes its pixel size straight from the chapter, separate from the
			// outer card size.
			RelativeLayout.LayoutParams item_params = (RelativeLayout.LayoutParams) viewHolder.chapterItemView
					.getLayoutParams();
			item_params.width = chapter.width;
			item_params.height = chapter.height;

			viewHolder.chapterItemView.setLayoutParams(item_params);
			viewHolder.chapterItemView.setAlpha(chapter.alpha);

			viewHolder.chapterItemAltView.setAlpha(chapter.alpha_0);
			// Text sizes scale with the chapter height in pixels: a height of 200 gives 22 px
			// titles and an 18 px star count.
			viewHolder.titleView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, chapter.height * 0.11f);
			viewHolder.titleView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, chapter.height * 0.11f);
			viewHolder.starView.setTextSize(TypedValue.COMPLEX_UNIT_PX, chapter.height * 0.09f);

		} else {
			// INVISIBLE rather than GONE, so the card keeps its size and the row does not shift.
			viewHolder.chapterView.setVisibility(View.INVISIBLE);
		}
	}

	class PreviewChapterViewHolder extends RecyclerView.ViewHolder {
		public View chapterView;
		public View chapterItemView;
		public TextView titleView1;
		public TextView titleView2;
		public TextView starView;
		public View chapterItemAltView;
		public TextView titleAltView1;
		public TextView titleAltView2;
		public TextView starAltView;

		public PreviewChapterViewHolder(View itemView) {
			super(itemView);

			chapterView = itemView.findViewById(R.id.layout_preview_chapter);
			chapterItemView = itemView.findViewById(R.id.layout_preview_chapter_item);
			titleView1 = (TextView) itemView.findViewById(R.id.tv_preview_chapter_title1);
			titleView2 = (TextView) itemView.findViewById(R.id.tv_preview_chapter_title2);
			starView = (TextView) itemView.findViewById(R.id.tv_preview_chapter_star);
			chapterItemAltView = itemView.findViewById(R.id.layout_preview_chapter_item_0);
			titleAltView1 = (TextView) itemView.findViewById(R.id.tv_preview_chapter_title1_0);
			titleAltView2 = (TextView) itemView.findViewById(R.id.tv_preview_chapter_title2_0);
			starAltView = (TextView) itemView.findViewById(R.id.tv_preview_chapter_star_0);
		}
	}
}
