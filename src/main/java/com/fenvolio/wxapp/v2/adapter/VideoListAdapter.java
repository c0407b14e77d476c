/*
 * Lists recommended videos, each row showing a title and a cover image loaded from the video's
 * picture URL. The row layout also contains an info view, and this adapter hides it on every bind.
 * The list is copied on construction and by setVideos, appended to by addVideos, and each change
 * requests a redraw.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.RecommendVideoBean;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<RecommendVideoBean.RecommendVideoData.VideoData> videos;

    public VideoListAdapter(List<RecommendVideoBean.RecommendVideoData.VideoData> videoList, Context context) {
        inflater = LayoutInflater.from(context);
        videos = new ArrayList<>();
        for (RecommendVideoBean.RecommendVideoData.VideoData video : videoList) {
            videos.add(video);
        }
    }


    /**
     * Replaces the list with a copy. A null argument throws in the loop.
     */
    public void setVideos(List<RecommendVideoBean.RecommendVideoData.VideoData> videoList) {
        videos = new ArrayList<>();
        for (RecommendVideoBean.RecommendVideoData.VideoData video : videoList) {
            videos.add(video);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends without copying the items.
     */
    public void addVideos(List<RecommendVideoBean.RecommendVideoData.VideoData> videoList) {
        videos.addAll(videoList);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live internal list.
     */
    public List<RecommendVideoBean.RecommendVideoData.VideoData> getVideos() {
        return videos;
    }

    @Override
    public int getCount() {
        return videos!=null?videos.size():0;
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VideoHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_podcast_fragment_content_item, null);

            holder = new VideoHolder();

            holder.titleView = (TextView)convertView.findViewById(R.id.podcast_frgment_content_item_tv_title);
            holder.infoView = convertView.findViewById(R.id.info_view);
            holder.coverView = (ImageView)convertView.findViewById(R.id.podcast_frgment_content_item_img);

            convertView.setTag(holder);

        } else {
            holder = (VideoHolder) convertView.getTag();
        }

        RecommendVideoBean.RecommendVideoData.VideoData videoData = videos.get(position);

        // Hidden on every bind, so the info view never shows in rows from this adapter.
        holder.infoView.setVisibility(View.GONE);
        holder.titleView.setText(videoData.getVideoTitle());

        // The cover is loaded on every bind, because a recycled row would otherwise keep the
        // previous video's image until the new one arrives.
        ImageHelper.displayImage(videoData.getVideoPic(), holder.coverView);

        return convertView;
    }

    /**
     * Cached child views, kept in the row's tag.
     */
    class VideoHolder {
        public TextView titleView;
        public ImageView coverView;
        public View infoView;
    }

}
