/*
 * Lists replies as rows with a date label, text rendered with face images, and up to four image
 * thumbnails. getView first resets the row's optional views, then picks a layout by image count.
 * The layouts are: no images, one, two, three (one image plus a one-column grid), or four and more
 * (a two-column grid of the first four). Image taps go to ReplyActionListener with the full image
 * list and the tapped index. The reply list is copied in the constructor and setReplies, appended
 * to by addReplies, and returned as is by getReplies.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.ReplyData;
import com.fenvolio.wxapp.frame.xhttp.bean.ResourcesData;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ReplyData> replies;
    private ReplyActionListener listener;


    /**
     * Replaces the list with a fresh copy, so later edits to the argument do not show.
     */
    public void setReplies(List<ReplyData> replies) {
        this.replies = new ArrayList<>();
        for (ReplyData reply : replies) {
            this.replies.add(reply);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends to the internal list, which the constructor always creates.
     */
    public void addReplies(List<ReplyData> replies){
        this.replies.addAll(replies);
        this.notifyDataSetChanged();
    }


    public List<ReplyData> getReplies() {
        return replies;
    }

    public ReplyAdapter(List<ReplyData> replies, Context context, ReplyActionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.replies = new ArrayList<>();
        for (ReplyData reply : replies) {
            this.replies.add(reply);
        }
    }

    @Override
    public int getCount() {
        return replies != null ? replies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ReplyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_show_personal, null);
            holder = new ReplyViewHolder();
            holder.dayText = (TextView) convertView.findViewById(R.id.date_txt_1);
            holder.monthText = (TextView) convertView.findViewById(R.id.date_txt_2);
            holder.contentText = (TextView) convertView.findViewById(R.id.txt_content_1);
            holder.imageContainer = convertView.findViewById(R.id.img_content_view);
            holder.firstImage = (ImageView) convertView.findViewById(R.id.reply_img);
            holder.secondImage = (ImageView) convertView.findViewById(R.id.reply_img2);
            holder.imageGrid = (GridView) convertView.findViewById(R.id.reply_gridview);
            holder.allImagesLayout = (LinearLayout) convertView.findViewById(R.id.all_img);
            holder.contentTextAlt = (TextView) convertView.findViewById(R.id.txt_content_2);
            holder.imageCountText = (TextView) convertView.findViewById(R.id.txt_img_num);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }

        // Rows are reused, so each optional view is hidden here and only the ones this reply needs
        // are shown again below.
        holder.monthText.setVisibility(View.GONE);
        holder.contentText.setVisibility(View.GONE);
        holder.imageContainer.setVisibility(View.GONE);
        holder.firstImage.setVisibility(View.GONE);
        holder.secondImage.setVisibility(View.GONE);
        holder.imageGrid.setVisibility(View.GONE);

        final ReplyData reply = replies.get(position);
        // Values 1 and 2 select the fixed labels for today and yesterday. Any other value shows
        // the day plus the month line.
        if (reply.getIsToday() == 1) {
            holder.dayText.setText("今天");
        } else if (reply.getIsToday() == 2) {
            holder.dayText.setText("昨天");
        } else {
            holder.dayText.setText(reply.getReplyDay());
            holder.monthText.setVisibility(View.VISIBLE);
            holder.monthText.setText(reply.getReplyMon());
        }

        // Text-only replies use the first text view and clear the image count. Replies with images
        // use the second text view inside the image container.
        if (reply.getResourceList() == null || reply.getResourceList().size() == 0) {
            holder.contentText.setVisibility(View.VISIBLE);
            // Face parsing errors are caught and printed so one bad reply does not stop the row
            // from being built.
            try {
                FaceHelper.setSmallFaceText(inflater.getContext(), holder.contentText, reply.getReplyContent());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            holder.imageCountText.setText("");

        } else {
            holder.imageContainer.setVisibility(View.VISIBLE);
            holder.contentTextAlt.setVisibility(View.VISIBLE);
            try {
                FaceHelper.setSmallFaceText(inflater.getContext(), holder.contentTextAlt, reply.getReplyContent());
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Each image's click passes the shared images layout and that image's index in the
            // full list.
            if (reply.getResourceList().size() == 1) {
                holder.firstImage.setVisibility(View.VISIBLE);
                ImageHelper.displayImage(reply.getResourceList().get(0).getResourceUrl(), holder.firstImage);
                holder.firstImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onReplyImageClick(holder.allImagesLayout,reply.getResourceList(),0);
                    }
                });
                holder.imageCountText.setText("共1张");
            } else if (reply.getResourceList().size() == 2) {
                holder.firstImage.setVisibility(View.VISIBLE);
                ImageHelper.displayImage(reply.getResourceList().get(0).getResourceUrl(), holder.firstImage);
                holder.firstImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onReplyImageClick(holder.allImagesLayout,reply.getResourceList(),0);
                    }
                });
                holder.secondImage.setVisibility(View.VISIBLE);
                ImageHelper.displayImage(reply.getResourceList().get(1).getResourceUrl(), holder.secondImage);
                holder.secondImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onReplyImageClick(holder.allImagesLayout,reply.getResourceList(),1);
                    }
                });
                holder.imageCountText.setText("共2张");
            } else if (reply.getResourceList().size() == 3) {
                holder.firstImage.setVisibility(View.VISIBLE);
                ImageHelper.displayImage(reply.getResourceList().get(0).getResourceUrl(), holder.firstImage);
                holder.firstImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onReplyImageClick(holder.allImagesLayout,reply.getResourceList(),0);
                    }
                });
                holder.imageGrid.setVisibility(View.VISIBLE);
                // The grid holds only images 1 and 2, so grid index i maps back to i + 1 in the
                // full list. Tapping the second grid cell reports index 2.
                List<ResourcesData> gridResources = reply.getResourceList().subList(1, reply.getResourceList().size());
                holder.imageGrid.setNumColumns(1);
                ResourceGridAdapter imgAdapter = new ResourceGridAdapter(gridResources, inflater.getContext());
                holder.imageGrid.setAdapter(imgAdapter);
                holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        listener.onReplyImageClick(holder.allImagesLayout,reply.getResourceList(),i+1);
                    }
                });
                holder.imageCountText.setText("共3张");
            } else {
                holder.imageGrid.setVisibility(View.VISIBLE);
                // Reached with four or more images. Only the first four are shown, in two columns,
                // so seven images show four cells while the count reads seven. Grid indexes equal
                // list indexes here, and the grid itself is passed as the view.
                List<ResourcesData> gridResources = reply.getResourceList().subList(0, 4);
                holder.imageGrid.setNumColumns(2);
                ResourceGridAdapter imgAdapter = new ResourceGridAdapter(gridResources, inflater.getContext());
                holder.imageGrid.setAdapter(imgAdapter);
                holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        listener.onReplyImageClick(holder.imageGrid,reply.getResourceList(),i);
                    }
                });
                holder.imageCountText.setText("共" + reply.getResourceList().size() + "张");

            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ReplyViewHolder {
        public TextView dayText;
        public TextView monthText;
        public TextView contentText;
        public View imageContainer;
        public ImageView firstImage;
        public ImageView secondImage;
        public GridView imageGrid;
        public TextView contentTextAlt;
        public TextView imageCountText;
        public LinearLayout allImagesLayout;
    }

    public interface ReplyActionListener{
        void onReplyImagesClick(List<ResourcesData> list,int position);
        /**
         * Receives the view to anchor on, the reply's full image list and the index of the tapped
         * image.
         */
        void onReplyImageClick(View v,List<ResourcesData> list,int position);
    };
}
