/*
 * Shows chat conversation records as list rows with the other party's name, the last message text
 * with emoticons, a formatted time, an unread badge, an avatar and an identity mark. The adapter
 * works on its own copy of the records: the constructor and setRecords copy the given list element
 * by element, and getRecords hands back that internal copy. getView reuses rows through a
 * tag-stored MessageHolder and resets each changeable view, because a recycled row carries the
 * previous record's state. The avatar is chosen by the record type, and for type 0 also by the
 * user's type.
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
import com.fenvolio.wxapp.frame.chatrecord.MeetRecord;
import com.fenvolio.wxapp.frame.face.FaceHelper;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息列表适配器
 */
public class MessageRecordAdapter extends BaseAdapter {

    private List<MeetRecord> records;

    private LayoutInflater inflater;

    /**
     * Copies the entries into a new list so later changes to the caller's list don't alter what is
     * shown.
     */
    public MessageRecordAdapter(List<MeetRecord> records, Context context) {
        inflater = LayoutInflater.from(context);
        this.records = new ArrayList<MeetRecord>();
        for (MeetRecord record : records) {
            this.records.add(record);
        }
    }

    class MessageHolder {
        public View itemView;
        public TextView promptNum;
        public TextView chatName;
        public TextView chatContent;
        public TextView chatTime;
        public ImageView chatPhoto;
        public ImageView userTypeImage;
    }


    /**
     * Replaces the copy wholesale and refreshes, so a list returned earlier by getRecords is no
     * longer the one shown.
     */
    public void setRecords(List<MeetRecord> records) {
        this.records = new ArrayList<MeetRecord>();
        for (MeetRecord record : records) {
            this.records.add(record);
        }
        notifyDataSetChanged();
    }

    public List<MeetRecord> getRecords() {
        return records;
    }

    @Override
    public int getCount() {
        // Reports zero rows if the list is null.
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageHolder mh;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_message_record, null);
            mh = new MessageHolder();
            mh.itemView = convertView.findViewById(R.id.item_view);
            mh.promptNum = (TextView) convertView.findViewById(R.id.prompt_num);
            mh.chatName = (TextView) convertView.findViewById(R.id.chat_name);
            mh.chatContent = (TextView) convertView.findViewById(R.id.chat_content);
            mh.chatTime = (TextView) convertView.findViewById(R.id.chat_time);
            mh.chatPhoto = (ImageView) convertView.findViewById(R.id.chat_photo);
            mh.userTypeImage = (ImageView) convertView.findViewById(R.id.user_type_img);
            convertView.setTag(mh);
        } else {
            mh = (MessageHolder) convertView.getTag();
        }

        MeetRecord record = records.get(position);

        mh.itemView.setVisibility(View.VISIBLE);

        mh.chatName.setText(record.getUserData().getUserName());

        // 消息内容
        if (record.getContent() == null) {//暂无消息记录
            // The placeholder is written into the record itself, so the record keeps "..."
            // afterwards and later binds and readers of getRecords see it.
            record.setContent("...");
        }
        // Emoticon rendering may throw; any exception falls back to the raw text so the row still
        // shows the message.
        try {
            FaceHelper.setSmallFaceText(inflater.getContext(), mh.chatContent, record.getContent());
        } catch (Exception e) {
            mh.chatContent.setText(record.getContent());
        }

        // 消息发送时间
        if (record.getMeetTime() == 0L) {
            // A time of 0 shows an empty time; any other value is formatted by TimeUtil.
            mh.chatTime.setText("");
        } else {
            mh.chatTime.setText(TimeUtil.formatChatTime(record.getMeetTime()));
        }

        // Reset to visible first because a recycled row may have been hidden for a record with no
        // unread messages.
        mh.promptNum.setVisibility(View.VISIBLE);
        // For example, 0 or a negative count hides the badge, 7 shows "7", 99 shows "99", and 100
        // or more shows "99+".
        if (record.getUnread() <= 0) {
            mh.promptNum.setVisibility(View.GONE);
        } else if (record.getUnread() < 100) {
            mh.promptNum.setText(String.valueOf(record.getUnread()));
        } else {
            mh.promptNum.setText("99+");
        }

        // Clears the identity mark so that only type 0 records below can show a teacher or parent
        // mark.
        mh.userTypeImage.setImageResource(R.drawable.base_not_img);

        switch (record.getType()) {
            case 0:
                // Type 0 loads the user's own photo, passing the default user image for both
                // resource arguments.
                ImageHelper.displayImageWithRes(record.getUserData().getUserPhoto(), mh.chatPhoto, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
                // User types 1 and 2 get the teacher mark, 6 gets the parent mark, and any other
                // value gets the blank image.
                switch (record.getUserData().getUserType()) {
                    case 1:
                    case 2:
                        mh.userTypeImage.setImageResource(R.drawable.teacher_identity);
                        break;
                    case 6:
                        mh.userTypeImage.setImageResource(R.drawable.parent_identity);
                        break;
                    default:
                        mh.userTypeImage.setImageResource(R.drawable.base_not_img);
                        break;
                }
                break;
            // The other record types show a fixed image given as a drawable URI. Types 601 to 604
            // share one image, and unlisted types fall through to the default.
            case 403:
                ImageHelper.displayImage("drawable://2130838448", mh.chatPhoto);
                break;
            case 301:
                ImageHelper.displayImage("drawable://2130838449", mh.chatPhoto);
                break;
            case 601:
            case 602:
            case 603:
            case 604:
                ImageHelper.displayImage("drawable://2130838207", mh.chatPhoto);
                break;
            default: // 默认类型
                ImageHelper.displayImage("drawable://2130838382", mh.chatPhoto);
                break;
        }
        return convertView;
    }
}
