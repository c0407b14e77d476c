/*
 * Lists the users of a class group with name and photo, and in choice mode a tap on a row toggles
 * that user's check box. The adapter owns a copied ArrayList that setUsers replaces and addUsers
 * extends. The check state is written back into each user's choice flag, so the selection can be
 * read later from getUsers. The public choiceMode field is read on every bind, so callers refresh
 * the list after changing it.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassGroupBean;

import java.util.ArrayList;
import java.util.List;

public class ClassGroupUserAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ClassGroupBean.ClassGroupUser> users;

    /**
     * When false, check boxes are hidden and rows do not respond to clicks.
     */
    public boolean choiceMode = false;

    public ClassGroupUserAdapter(List<ClassGroupBean.ClassGroupUser> users, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.users = new ArrayList<>();
        for (ClassGroupBean.ClassGroupUser user : users) {
            this.users.add(user);
        }
    }

    public void setUsers(List<ClassGroupBean.ClassGroupUser> users) {
        this.users = new ArrayList<>();
        for (ClassGroupBean.ClassGroupUser user : users) {
            this.users.add(user);
        }
        notifyDataSetChanged();
    }

    public void addUsers(List<ClassGroupBean.ClassGroupUser> users) {
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    public List<ClassGroupBean.ClassGroupUser> getUsers() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClassGroupUserViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_class_group_user, null);
            viewHolder = new ClassGroupUserViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_item_1);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.syn_box);
            viewHolder.photoImage = (ImageView) convertView.findViewById(R.id.user_photo);
            viewHolder.firstEmptyView = convertView.findViewById(R.id.first_empty_view);
            viewHolder.itemView = convertView.findViewById(R.id.item_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClassGroupUserViewHolder) convertView.getTag();
        }
        final ClassGroupBean.ClassGroupUser user = users.get(position);
        viewHolder.nameText.setText(user.getUserName());
        ImageHelper.displayImageWithRes(user.getUserPhoto(), viewHolder.photoImage, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
        // As in the group list, position 0 shows only its spacer, while the user data is still
        // bound to the hidden row.
        if (position == 0) {
            viewHolder.itemView.setVisibility(View.GONE);
            viewHolder.firstEmptyView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemView.setVisibility(View.VISIBLE);
            viewHolder.firstEmptyView.setVisibility(View.GONE);
        }
        if (choiceMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.itemView.setEnabled(true);
            // The holder and user are captured in final locals because the listener outlives this
            // call. A new listener replaces the old one on each bind, so a recycled row toggles
            // the user now at its position.
            final ClassGroupUserViewHolder holder = viewHolder;
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the box first and then copies its new state to the user, keeping view
                    // and model equal.
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                    user.setChoice(holder.checkBox.isChecked());
                }
            });
            // Restores the box from the user's flag after recycling, so a row reused for another
            // user shows that user's choice.
            viewHolder.checkBox.setChecked(user.isChoice());
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            // Disabling the row stops an earlier click listener from firing, since a bind in
            // choice mode may have set one on this recycled view.
            viewHolder.itemView.setEnabled(false);
        }
        return convertView;
    }

    class ClassGroupUserViewHolder {
        public TextView nameText;
        public CheckBox checkBox;
        public ImageView photoImage;
        public View firstEmptyView;
        public View itemView;
    }

}
