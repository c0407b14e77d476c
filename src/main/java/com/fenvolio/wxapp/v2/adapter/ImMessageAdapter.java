/*
 * Feeds a list view with chat message rows, keeping its own copy of the messages and binding each
 * row from an ImMessage. A message whose packId is "-1" becomes a load-more row. Every other
 * message fills the avatar, role badge, name, time, body, and a hint that is either a picture or
 * face-parsed text. setItems replaces the copy and addItems appends to it, and both call
 * notifyDataSetChanged so the list redraws. getCount, getItem and getView all read the same items
 * field, so any change to the list returned by getItems shows at the next redraw.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.TimeUtil;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;

import java.util.ArrayList;
import java.util.List;

public class ImMessageAdapter extends ArrayAdapter {

    Context context ;
    /**
     * The list every override reads; it is created here so the constructor can copy into it.
     */
    ArrayList<ImMessage> items = new ArrayList<>();

    /**
     * Copies the given messages into items, so later changes to the caller's list do not shift
     * rows; a null list throws when the loop iterates it.
     */
    public ImMessageAdapter(Context context, List<ImMessage> items){
        super(context,0,items);
        for(ImMessage item : items){
            this.items.add(item);
        }
        this.context = context;
    }

    public void setItems(List<ImMessage> items){
        // A fresh list is built instead of clearing the old one, so a list handed out earlier by
        // getItems keeps its old contents; a null argument leaves the adapter empty.
        this.items = new ArrayList<>();
        if(items!=null){
            for(ImMessage item : items){
                this.items.add(item);
            }
        }
        this.notifyDataSetChanged();
    }

    public void addItems(List<ImMessage> items){
        if(this.items==null){
            this.items = new ArrayList<>();
        }
        // A null argument throws here, because ArrayList.addAll needs a collection.
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public List<ImMessage> getItems(){
        return this.items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change whenever setItems or addItems reorders or
        // grows the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImMessageViewHolder holder = new ImMessageViewHolder();
        if(convertView==null){
            // The row is inflated against the parent without attaching it, so the layout params of
            // the row's root apply; the praise icon background is set once here because it is the
            // same for every row.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.v2_task_item_list_remind, parent, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.chat_photo);
            holder.hintImage = (ImageView) convertView.findViewById(R.id.hint_img);
            holder.praiseIcon = (ImageView)convertView.findViewById(R.id.praise_view);
            holder.praiseIcon.setBackgroundResource(R.drawable.v2_img_show_prise_28);
            holder.userTypeIcon = (ImageView) convertView.findViewById(R.id.user_type_img);
            holder.hintText = (TextView) convertView.findViewById(R.id.hint_text);
            holder.nameView = (TextView) convertView.findViewById(R.id.chat_name);
            holder.contentView = (TextView) convertView.findViewById(R.id.chat_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.chat_time);
            holder.baseView = convertView.findViewById(R.id.base_view);
            holder.itemView = convertView.findViewById(R.id.item_view);
            holder.moreView = convertView.findViewById(R.id.more_view);

            // The holder is stored on the row so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ImMessageViewHolder) convertView.getTag();
        }

        final ImMessage item = items.get(position);

        // The "-1" sentinel row hides the message body and shows only the load-more view; a null
        // packId throws at this comparison.
        if(item.packId.equals("-1")){
            //显示加载更多
            holder.itemView.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.VISIBLE);
        }else{

            // Both visibilities are set on every bind, because a recycled row may have last been a
            // load-more row.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.moreView.setVisibility(View.GONE);

            this.bindContent(holder, item.bodyBean.content);
            ImageHelper.displayImageWithRes(item.bodyBean.user.photo, holder.avatar, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);

            // userType 6 gets the parent badge, 1 and 2 get the teacher badge, and any other value
            // gets a placeholder image.
            switch (item.bodyBean.user.userType) {
                case 6:
                    holder.userTypeIcon.setImageResource(R.drawable.parent_identity);
                    break;
                case 1:
                case 2:
                    holder.userTypeIcon.setImageResource(R.drawable.teacher_identity);
                    break;
                default:
                    holder.userTypeIcon.setImageResource(R.drawable.base_not_img);
                    break;

            }

            holder.nameView.setText(item.bodyBean.user.name);


            // A time of 0 means no timestamp, so the field is blanked instead of formatted; this
            // also clears text left over from a recycled row.
            if (item.time == 0) {
                holder.timeView.setText("");
            } else {

                holder.timeView.setText(TimeUtil.formatChatTime(item.time));
            }
            // When showInfo is present, a non-empty picUrl wins over showHint, and only one of
            // hintImage and hintText stays visible; without showInfo both are hidden.
            if(item.bodyBean.showInfo!=null){
                if(item.bodyBean.showInfo.picUrl!= null&&item.bodyBean.showInfo.picUrl.length()!=0){
                    ImageHelper.displayImage(item.bodyBean.showInfo.picUrl,holder.hintImage);
                    holder.hintImage.setVisibility(View.VISIBLE);
                    holder.hintText.setVisibility(View.GONE);
                }else{
                    // If face parsing throws, the hint falls back to plain text so the row still
                    // shows it.
                    try {
                        FaceHelper.setSmallFaceText(context, holder.hintText, item.bodyBean.showInfo.showHint);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.hintText.setText(item.bodyBean.showInfo.showHint);
                    }
                    holder.hintImage.setVisibility(View.GONE);
                    holder.hintText.setVisibility(View.VISIBLE);
                }
            }else{
                holder.hintImage.setVisibility(View.GONE);
                holder.hintText.setVisibility(View.GONE);
            }
        }



        return convertView;
    }


    /**
     * Picks one of three states for the body. Null hides both the text and the praise icon. Any
     * text containing the "[赞]" marker shows only the praise icon, so "nice [赞]" shows the icon
     * and no text. Other text is face-parsed, with a plain-text fallback.
     */
    private void bindContent(ImMessageViewHolder holder, String content) {
        if (content == null) {
            holder.contentView.setVisibility(View.GONE);
            holder.praiseIcon.setVisibility(View.GONE);
        } else if (content.contains("[赞]")) {
            holder.contentView.setVisibility(View.GONE);
            holder.praiseIcon.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.praiseIcon.setVisibility(View.GONE);
            try {
                FaceHelper.setSmallFaceText(context, holder.contentView, content);
            } catch (Exception e) {
                e.printStackTrace();
                holder.contentView.setText(content);
            }
        }

    }


    /**
     * Caches the child views of one row so that binding a recycled row reuses them.
     */
    class ImMessageViewHolder{
        ImageView hintImage;
        ImageView avatar;
        ImageView praiseIcon;
        ImageView userTypeIcon;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        TextView hintText;
        View baseView;
        View moreView;
        View itemView;
    }
}
