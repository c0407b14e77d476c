/*
 * Renders a class member list in which entries flagged as groups become header rows with a name
 * and a count, and other entries become user rows. A user row shows a photo, a name, and badges
 * driven by flags equal to 1. Types 1 and 2 also show a subject list. Each row gets an identity
 * image per user type, and types other than 1, 2 and 6 get a button that opens
 * StudyStatisticsActivity. The divider a row shows depends on the next entry, so the order of
 * users given to setUsers or addUsers decides the layout.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.v2.campus.grade.GradeLabels;
import com.fenvolio.wxapp.v2.mine.StudyStatisticsActivity;

import java.util.ArrayList;
import java.util.List;

public class ClassUserAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<UserData> users;

    /**
     * Copies the references into the adapter's own list; setUsers does the same, and addUsers
     * appends to it.
     */
    public ClassUserAdapter(List<UserData> users, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.users = new ArrayList<>();
        for (UserData user : users) {
            this.users.add(user);
        }
    }

    public void setUsers(List<UserData> users) {
        this.users = new ArrayList<>();
        for (UserData user : users) {
            this.users.add(user);
        }
        notifyDataSetChanged();
    }

    public void addUsers(List<UserData> users) {
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so changes a caller makes to it show up on the next refresh.
     */
    public List<UserData> getUsers() {
        return users;
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassUserViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_class_user, null);
            viewHolder = new ClassUserViewHolder();
            viewHolder.groupView = convertView.findViewById(R.id.group_view);
            viewHolder.tagText = (TextView) convertView.findViewById(R.id.txt_tag);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.txt_num);
            viewHolder.headEmpty = convertView.findViewById(R.id.head_empty);
            viewHolder.itemView = convertView.findViewById(R.id.item_view);
            viewHolder.photoImage = (ImageView) convertView.findViewById(R.id.chat_photo);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
            viewHolder.infoText = (TextView) convertView.findViewById(R.id.txt_info);
            viewHolder.masterImage = (ImageView) convertView.findViewById(R.id.img_master);
            viewHolder.blockImage = (ImageView) convertView.findViewById(R.id.img_block);
            viewHolder.bothImage = (ImageView) convertView.findViewById(R.id.img_both);
            viewHolder.userLine = convertView.findViewById(R.id.user_line);
            viewHolder.overLine = convertView.findViewById(R.id.over_line);
            viewHolder.typeImage = (ImageView) convertView.findViewById(R.id.user_type_img);
            viewHolder.readyText = (TextView) convertView.findViewById(R.id.txt_ready);
            viewHolder.statisticsButton = convertView.findViewById(R.id.btn_statistics);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClassUserViewHolder) convertView.getTag();
        }
        // 都默认不展示
        viewHolder.groupView.setVisibility(View.GONE);
        viewHolder.itemView.setVisibility(View.GONE);

        // The user is final so the statistics listener below can capture it.
        final UserData user = users.get(position);
        // 在第一个且是家长时展示头部空
        if (position == 0 && user.getUserType() == 6) {
            viewHolder.headEmpty.setVisibility(View.VISIBLE);
        } else {
            viewHolder.headEmpty.setVisibility(View.GONE);
        }
        // Exactly one of the two row layouts is made visible here, after both were hidden above.
        if (user.isGroup()) {
            viewHolder.groupView.setVisibility(View.VISIBLE);
            viewHolder.tagText.setText(user.getUserName());
            // The count is wrapped in parentheses, so a group number of 12 shows as (12).
            viewHolder.numText.setText("(" + String.valueOf(user.getGroupNum()) + ")");
        } else {
            viewHolder.itemView.setVisibility(View.VISIBLE);
            viewHolder.nameText.setText(user.getUserName());
            // Each badge has both branches because a recycled row may still show the badges of
            // another user.
            if (user.getBlock() == 1) {
                viewHolder.blockImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.blockImage.setVisibility(View.GONE);
            }
            if (user.getIsBoth() == 1) {
                viewHolder.bothImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bothImage.setVisibility(View.GONE);
            }
            if (user.getIsMaster() == 1) {
                viewHolder.masterImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.masterImage.setVisibility(View.GONE);
            }
            if (user.getIsReadyUser() == 1) {
                viewHolder.readyText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.readyText.setVisibility(View.GONE);
            }
            ImageHelper.displayImageWithRes(user.getUserPhoto(), viewHolder.photoImage, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
            if (user.getSubjectStr() == null || !(user.getUserType() == 1 || user.getUserType() == 2)) {
                viewHolder.infoText.setVisibility(View.GONE);
            } else {
                // Builds the subject text from a comma-separated list of numbers, so "3,5" becomes
                // each number's short name joined by a full-width comma inside parentheses. A part
                // that is not a number is logged and skipped. Because the join checks for an empty
                // result, a failed first part lets the next part start the text.
                String subjectStr = "";
                String[] subjects = user.getSubjectStr().split(",");
                for (String subject : subjects) {
                    try {
                        if (subjectStr.length() == 0) {
                            subjectStr = GradeLabels.getSubjectShortName(Integer.parseInt(subject));
                        } else {
                            subjectStr += "，" + GradeLabels.getSubjectShortName(Integer.parseInt(subject));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.logError(e.toString());
                    }
                }
                viewHolder.infoText.setText("(" + subjectStr + ")");
                viewHolder.infoText.setVisibility(View.VISIBLE);
            }
            // Each case sets both the identity image and the button visibility, so a recycled row
            // drops a button shown for another type.
            switch (user.getUserType()) {
                case 1:
                case 2:
                    viewHolder.typeImage.setImageResource(R.drawable.teacher_identity);
                    viewHolder.statisticsButton.setVisibility(View.GONE);
                    break;
                case 6:
                    viewHolder.typeImage.setImageResource(R.drawable.parent_identity);
                    viewHolder.statisticsButton.setVisibility(View.GONE);
                    break;
                default:
                    viewHolder.typeImage.setImageResource(R.drawable.base_not_img);
                    viewHolder.statisticsButton.setVisibility(View.VISIBLE);
                    // The listener captures the final user, so a recycled row opens statistics for
                    // the user now bound. The extras carry the user name and id under the keys
                    // name and jid.
                    viewHolder.statisticsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The inflater's context is the only context this adapter keeps, so it
                            // is used to build and start the intent.
                            Intent intent = new Intent(inflater.getContext(),
                                    StudyStatisticsActivity.class);
                            intent.putExtra("name", user.getUserName());
                            intent.putExtra("jid", user.getUserId());
                            inflater.getContext().startActivity(intent);
                        }
                    });
                    break;
            }
        }
        // Shows overLine on the last row, or where a user row is followed by a group header, and
        // userLine otherwise. For [header, userA, userB, header2], header and userA get userLine,
        // userB gets overLine because header2 follows, and header2 gets overLine as the last row.
        // Checking the last position first keeps position + 1 inside the list.
        if (position == getCount() - 1 || !(user.isGroup() || !users.get(position + 1)
                .isGroup())) {
            viewHolder.userLine.setVisibility(View.GONE);
            viewHolder.overLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.userLine.setVisibility(View.VISIBLE);
            viewHolder.overLine.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ClassUserViewHolder {

        public View groupView;
        public TextView tagText;
        public TextView numText;

        public View headEmpty;
        public View itemView;
        public ImageView photoImage;
        public TextView nameText;
        public TextView infoText;
        public TextView readyText;
        public ImageView blockImage;
        public ImageView masterImage;
        public ImageView bothImage;
        public View userLine;
        public View overLine;
        public ImageView typeImage;
        public View statisticsButton;

    }

}
