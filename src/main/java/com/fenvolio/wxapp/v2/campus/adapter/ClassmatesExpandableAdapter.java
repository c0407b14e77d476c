/*
 * Feeds an expandable classmates list built from group beans, each holding a list of users. Groups
 * use two view types: a title-only header for GROUP groups, and a class header with a count and an
 * expand icon for every other type. Children also use two types: ordinary users, and special
 * entries drawn as sub-group rows. The type counts and type methods make the list widget recycle
 * only views of the same type, which the holder casts in getGroupView and getChildView rely on.
 * All data comes from setGroups, and the adapter does not change it.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.UserBean;
import com.fenvolio.wxapp.v2.campus.bean.ClassmatesGroupBean;
import com.fenvolio.wxapp.v2.campus.bean.ClassmatesGroupType;

import java.util.ArrayList;
import java.util.List;

public class ClassmatesExpandableAdapter extends BaseExpandableListAdapter {

    private String tag = getClass().getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Groups in display order. setGroups must run before the list asks for counts, since
     * getGroupCount and getChildrenCount index this list without a null check.
     */
    private List<ClassmatesGroupBean> groups;
    public ClassmatesExpandableAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setGroups(List<ClassmatesGroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose user list is null counts as having no children.
        return groups.get(groupPosition).getUserList() == null ? 0 : groups
                .get(groupPosition).getUserList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (this.groups == null) {
            this.groups = new ArrayList<ClassmatesGroupBean>();
        }
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getUserList().get(childPosition) == null ? null
                : groups.get(groupPosition).getUserList().get(childPosition);
    }

    /**
     * Must match the values returned by getGroupType: 0 for GROUP groups and 1 for all others.
     */
    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // The group type decides which header layout a recycled view carries. A wrong value would
        // hand getGroupView a view whose holder lacks number and expandImage.
        return groups.get(groupPosition).getGroupType() == ClassmatesGroupType.GROUP ? 0
                : 1;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Returns 0 for special entries and 1 for ordinary users, matching the two child layouts.
        // A null user in the list would fail here.
        return groups.get(groupPosition).getUserList().get(childPosition)
                .isSpecial() ? 0 : 1;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so children in different groups share ids.
        // With hasStableIds false, the widget does not rely on them across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        final ClassmatesGroupBean group = groups.get(groupPosition);
        GroupHolder holder;
        // A fresh header is inflated per group type. GROUP headers fill only name, so number and
        // expandImage stay null in their holder and are never touched for that type.
        if (convertView == null) {
            holder = new GroupHolder();
            if (groups.get(groupPosition).getGroupType() == ClassmatesGroupType.GROUP) {
                convertView = inflater
                        .inflate(
                                R.layout.v2_campus_fragment_classmates_group_item_title,
                                null);
                holder.name = (TextView) convertView
                        .findViewById(R.id.classmates_group_item_className);

                convertView.setTag(holder);
            } else {

                convertView = inflater
                        .inflate(
                                R.layout.v2_campus_fragment_classmates_group_item_class,
                                null);

                holder.name = (TextView) convertView
                        .findViewById(R.id.classmates_group_item_className);
                holder.number = (TextView) convertView
                        .findViewById(R.id.classmates_child_item_studentNumber);
                holder.expandImage = (ImageView) convertView
                        .findViewById(R.id.classmates_child_item_indicator);
                convertView.setTag(holder);
            }
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // GROUP headers show only the class name.
        if (groups.get(groupPosition).getGroupType() == ClassmatesGroupType.GROUP) {

            if (!TextUtils.isEmpty(group.getClassName())) {
                holder.name.setText(group.getClassName());
            } else {
                holder.name.setText("");
            }
        } else {

            // The count is wrapped in parentheses, so a student number "32" shows as "(32)". An
            // empty number clears the text.
            if (!TextUtils.isEmpty(group.getStudentNumber())) {
                holder.number.setText("(" + group.getStudentNumber() + ")");
            } else {
                holder.number.setText("");
            }

            if (!TextUtils.isEmpty(group.getClassName())) {
                holder.name.setText(group.getClassName());
            } else {
                holder.name.setText("");
            }

            // The icon follows the bean's isExpend flag, not the isExpanded argument. Whoever
            // expands or collapses a group must update the bean and refresh for the icon to
            // change.
            if (group.isExpend()) {
                holder.expandImage
                        .setImageResource(R.drawable.v2_classmates_group_item_class_down_icon);
            } else {
                holder.expandImage
                        .setImageResource(R.drawable.v2_classmates_group_item_class_left_icon);
            }

        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        Object item;
        UserHolder userHolder = null;
        SubGroupHolder subGroupHolder = null;
        // The user is fetched before choosing a layout because isSpecial decides both which layout
        // is inflated and how the row is filled.
        final UserBean child = groups.get(groupPosition).getUserList()
                .get(childPosition);

        if (convertView == null) {
            if (!child.isSpecial()) {
                userHolder = new UserHolder();
                convertView = inflater
                        .inflate(
                                R.layout.v2_campus_fragment_classmaters_child_item,
                                null);
                userHolder.userName = (TextView) convertView
                        .findViewById(R.id.classmates_child_item_userName);
                userHolder.avatar = (ImageView) convertView
                        .findViewById(R.id.classmates_child_item_avater);
                userHolder.forbidImage = (ImageView) convertView
                        .findViewById(R.id.classmates_child_item_account_img_forbid);
                userHolder.attentionImage = (ImageView) convertView
                        .findViewById(R.id.classmates_child_item_attention_mark);

                convertView.setTag(userHolder);
            } else {
                subGroupHolder = new SubGroupHolder();
                convertView = inflater
                        .inflate(
                                R.layout.v2_campus_fragment_classmates_child_item_sub_group,
                                null);
                subGroupHolder.name = (TextView) convertView
                        .findViewById(R.id.classmates_group_item_className);
                subGroupHolder.studentNumber = (TextView)convertView.findViewById(R.id.classmates_group_item_studentNumber);
                convertView.setTag(subGroupHolder);
            }
        } else {
            // The tag's class tells which holder a recycled view carries. Because getChildType
            // separates the two kinds, the recycled holder matches child.isSpecial().
            item =  convertView.getTag();
            if(item instanceof UserHolder){
                userHolder = (UserHolder)item;
            }else{
                subGroupHolder =(SubGroupHolder) item;
            }
        }
        if (!child.isSpecial()) {
            if (!TextUtils.isEmpty(child.getUser_name())) {
                userHolder.userName.setText(child.getUser_name());
            } else {
                userHolder.userName.setText("");
            }
            // Without a photo the avatar is cleared, so a recycled row does not keep another
            // user's picture.
            if (!TextUtils.isEmpty(child.getUser_photo())) {
                ImageHelper.displayImage(child.getUser_photo(),
                        userHolder.avatar);
            } else {
                userHolder.avatar.setImageDrawable(null);
            }
            // forbidImage follows isBlock and attentionImage follows isBlocked. Both are set in
            // each branch, so recycled rows are reset.
            if (child.isBlock()) {
                userHolder.forbidImage.setVisibility(View.VISIBLE);
            } else {
                userHolder.forbidImage.setVisibility(View.GONE);
            }

            if (child.isBlocked()) {
                userHolder.attentionImage.setVisibility(View.VISIBLE);
            } else {
                userHolder.attentionImage.setVisibility(View.GONE);
            }
        } else {

            // Special entries reuse UserBean fields: the user name fills the sub-group name, and
            // the user_photo value is shown as text in the student-number view. Each is written
            // only when non-empty.
            if (!TextUtils.isEmpty(child.getUser_name())) {
                subGroupHolder.name
                        .setText(child.getUser_name());
            }
            if (!TextUtils.isEmpty(child.getUser_photo())) {
                subGroupHolder.studentNumber.setText(child.getUser_photo());
            }
        }
        return convertView;
    }

    /**
     * Header views cached per group row. For GROUP headers only name is filled.
     */
    static class GroupHolder {
        TextView name;
        TextView number;

        ImageView indicatorImage;
        ImageView expandImage;
    }

    /**
     * Views of an ordinary classmate row, found once when the row is inflated.
     */
    static class UserHolder {
        TextView userName;
        ImageView avatar;
        ImageView forbidImage;
        ImageView attentionImage;
    }

    /**
     * Views of a special sub-group row, found once when the row is inflated.
     */
    static class SubGroupHolder {
        TextView name;
        TextView studentNumber;
        TextView extraText;
    }

}
