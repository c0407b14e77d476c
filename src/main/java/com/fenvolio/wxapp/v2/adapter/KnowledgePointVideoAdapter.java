/*
 * Binds knowledge-point video entries to list rows, showing a cover image, a school-and-teacher
 * line, the video name, a praise count and done/watched markers, and highlights one chosen row.
 * getView reuses recycled rows through a tag-stored VideoHolder, so it sets every visual state it
 * touches on both branches. setSelectedPosition stores the highlighted index and triggers a
 * redraw, after which getView paints that row's background differently.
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
import com.fenvolio.wxapp.frame.xhttp.bean.KnowledgePointVideoBean;

import java.util.List;

/**
 * 知识点相关视屏列表
 */
public class KnowledgePointVideoAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy, so changes made to it appear after the next refresh.
     */
    private List<KnowledgePointVideoBean.DataEntity.VideoListEntity> videoList;
    private Context context;
    /**
     * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public KnowledgePointVideoAdapter(Context context,List<KnowledgePointVideoBean.DataEntity.VideoListEntity> videoList){
        this.videoList = videoList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoHolder holder;
        KnowledgePointVideoBean.DataEntity.VideoListEntity video = videoList.get(position);
        if(convertView == null){
            // Inflated once per new row; the holder caches the child lookups so recycled rows skip
            // findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.v211_item_list_video_kpoint,null);
            holder = new VideoHolder();
            holder.bindViews(convertView);
            convertView.setTag(holder);
        }else{
            holder = (VideoHolder) convertView.getTag();
        }
        ImageHelper.displayImage(video.getVideoImg(), holder.cover);
        // A trailing space separates the two names. For example, school "A" and teacher "B" give
        // "A B", school null and teacher "B" give "B", and both null give an empty line.
        String schoolName = video.getSchoolName()==null?"":(video.getSchoolName()+" ");
        String teacherName = video.getTeacherName()==null?"":video.getTeacherName();
        holder.school.setText(schoolName+teacherName);
        holder.title.setText(video.getVideoName());
        // The value is appended to an empty string so it is set as text.
        holder.praiseNum.setText(video.getPraiseNum()+"");

        // Only the value 1 counts as done or watched; any other number is treated as not.
        boolean isDone = (video.getIsDone()==1)?true:false;
        boolean isWatched = (video.getIsWatched()==1)?true:false;
        // With neither flag set, the whole info area is hidden; otherwise each icon is shown or
        // hidden on its own, so a done but unwatched video shows only the test icon.
        if(!isDone&&!isWatched){
            holder.infoLayout.setVisibility(View.GONE);
        }else {
            holder.infoLayout.setVisibility(View.VISIBLE);
            if(isDone){
                holder.finishTestIcon.setVisibility(View.VISIBLE);
            }else {
                holder.finishTestIcon.setVisibility(View.GONE);
            }

            if(isWatched){
                holder.finishVideoIcon.setVisibility(View.VISIBLE);
            }else {
                holder.finishVideoIcon.setVisibility(View.GONE);
            }
        }

        // Both branches set a background because a recycled row may still carry the highlight from
        // another position.
        if(selectedPosition == position){
            convertView.setBackgroundResource(R.color.c3);
        }else{
            convertView.setBackgroundResource(R.color.transparent);
        }

        return convertView;
    }

    private class VideoHolder{
        ImageView cover;
        ImageView praiseIcon;
        ImageView finishVideoIcon;
        ImageView finishTestIcon;

        TextView title;
        TextView school;
        TextView praiseNum;
        View infoLayout;

        /**
         * Looks up each child once by id in the row layout; the ids must exist in that layout for
         * the later setText and visibility calls to work.
         */
        public void bindViews(View view){
            cover = (ImageView) view.findViewById(R.id.iv_pic);
            finishVideoIcon = (ImageView) view.findViewById(R.id.iv_finish_video);
            infoLayout = view.findViewById(R.id.ll_info);
            finishTestIcon = (ImageView) view.findViewById(R.id.iv_finish_test);
            praiseIcon = (ImageView) view.findViewById(R.id.iv_praise);
            title = (TextView) view.findViewById(R.id.tv_title);
            school = (TextView) view.findViewById(R.id.tv_school);
            praiseNum = (TextView) view.findViewById(R.id.tv_praise_num);
        }
    }

    /**
     * Repaints the visible rows so the old highlight clears and the new one appears; passing -1
     * clears the highlight.
     */
    public void setSelectedPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
