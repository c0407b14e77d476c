/*
 * Renders chat message rows, each showing a sender photo, name, time, a badge chosen by user type,
 * either text or a praise icon, and a task hint shown as a picture or a title. The adapter keeps
 * its own messages list apart from the list passed to ArrayAdapter, and it overrides getCount and
 * getItem to read that list. As a result, setMessages and addMessages decide what is shown. Every
 * message needs non-null bodyBean, bodyBean.user and bodyBean.taskInfo, since getView reads
 * through them directly.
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
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.TimeUtil;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;

import java.util.ArrayList;
import java.util.List;

public class ImMessageAdapter2 extends ArrayAdapter {

    /**
     * Passed to FaceHelper when formatting message text.
     */
    Context context;
    /**
     * This is the list all overrides read. It is separate from the list held by the ArrayAdapter
     * superclass.
     */
    List<ImMessage> messages = new ArrayList<ImMessage>();

    public ImMessageAdapter2(Context context, List<ImMessage> objects) {
        // A resource id of 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row view.
        super(context, 0, objects);
        for (ImMessage message : objects) {
            messages.add(message);
        }
        this.context = context;
    }


    /**
     * A null argument leaves an empty list, so the adapter shows no rows instead of throwing.
     */
    public void setMessages(List<ImMessage> data) {
        messages = new ArrayList<ImMessage>();
        if (data != null) {
            for (ImMessage message : data){
                messages.add(message);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored and triggers no redraw. Otherwise the messages are appended after
     * the current ones.
     */
    public void addMessages(List<ImMessage> data) {
        if(data != null){
            if(messages != null){
                messages.addAll(data);
            }else {
                messages = data;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live internal list.
     */
    public List<ImMessage> getMessages() {
        return messages;
    }

    @Override
    public int getCount() {
        // Counts the adapter's own list, so the superclass's storage does not affect the row
        // count.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImMessageHolder holder = new ImMessageHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.v2_task_item_list_remind, parent, false);
            holder.chatPhoto = (ImageView) convertView.findViewById(R.id.chat_photo);
            holder.hintImage = (ImageView) convertView.findViewById(R.id.hint_img);
            holder.praiseView = (ImageView) convertView.findViewById(R.id.praise_view);
            holder.userTypeImage = (ImageView) convertView.findViewById(R.id.user_type_img);

            holder.hintText = (TextView) convertView.findViewById(R.id.hint_text);
            holder.chatName = (TextView) convertView.findViewById(R.id.chat_name);
            holder.chatContent = (TextView) convertView.findViewById(R.id.chat_content);
            holder.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            holder.baseView = convertView.findViewById(R.id.base_view);

            convertView.setTag(holder);

        } else {
            holder = (ImMessageHolder) convertView.getTag();
        }


        ImMessage message = messages.get(position);

        bindChatContent(holder, message.bodyBean.content);
        ImageHelper.displayImageWithRes(message.bodyBean.user.photo, holder.chatPhoto, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);

        holder.chatName.setText(message.bodyBean.user.name);
        // A time of 0 shows no time text. Any other value is formatted by TimeUtil.
        if (message.time == 0) {
            holder.chatTime.setText("");
        } else {
            holder.chatTime.setText(TimeUtil.formatChatTime(message.time));
        }

        // userType 6 selects parent_identity, 1 or 2 select teacher_identity, and any other value
        // selects base_not_img, so recycled rows always get a badge reset.
        switch (message.bodyBean.user.userType) {
            case 6:
                holder.userTypeImage.setImageResource(R.drawable.parent_identity);
                break;
            case 2:
            case 1:
                holder.userTypeImage.setImageResource(R.drawable.teacher_identity);
                break;
            default:
                holder.userTypeImage.setImageResource(R.drawable.base_not_img);
                break;
        }

        // A null or empty picUrl shows the task title as text. Otherwise the picture is loaded.
        // Both visibilities are set each time so a recycled row does not keep the other mode.
        if(message.bodyBean.taskInfo.picUrl == null || message.bodyBean.taskInfo.picUrl.length() == 0){
            holder.hintText.setText(message.bodyBean.taskInfo.taskTitle);
            holder.hintImage.setVisibility(View.GONE);
            holder.hintText.setVisibility(View.VISIBLE);
        }else {
            ImageHelper.displayImage(message.bodyBean.taskInfo.picUrl, holder.hintImage);
            holder.hintImage.setVisibility(View.VISIBLE);
            holder.hintText.setVisibility(View.GONE);
        }

        return convertView;
    }


    /**
     * A null content hides both the text and the praise icon. Otherwise exactly one of the two is
     * shown.
     */
    private void bindChatContent(ImMessageHolder holder, String content) {
        if (content == null) {
            holder.chatContent.setVisibility(View.GONE);
            holder.praiseView.setVisibility(View.GONE);
        } else {
            // A "like" message shows the praise icon instead of text
            if (content.contains("[赞]")) {
                holder.chatContent.setVisibility(View.GONE);
                holder.praiseView.setVisibility(View.VISIBLE);
            } else {
                holder.chatContent.setVisibility(View.VISIBLE);
                holder.praiseView.setVisibility(View.GONE);
                // If the face formatting throws, the raw content is shown as plain text instead.
                try {
                    FaceHelper.setSmallFaceText(context, holder.chatContent, content);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.chatContent.setText(content);
                }
            }
        }
    }


    class ImMessageHolder {
        ImageView chatPhoto;
        ImageView userTypeImage;
        ImageView hintImage;
        ImageView praiseView;
        TextView chatName;
        TextView chatContent;
        TextView chatTime;

        TextView hintText;
        View baseView;
    }
}
