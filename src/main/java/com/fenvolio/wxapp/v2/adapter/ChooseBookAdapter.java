/*
 * Feeds an ExpandableListView with one group per book version in the versions list and one child
 * per book in that version's book list. Group rows show the version name and an up or down arrow
 * that follows the expanded state. Child rows show the book name, and only the child whose group
 * and child positions both match the stored selection is highlighted. The selection pair is set
 * from outside through the setters and is read only when a child row is bound, so callers refresh
 * the list after changing it.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.BookBean;

import java.util.List;

public class ChooseBookAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<BookBean.BookBeanData.BookVersionData> versions;

    /**
     * Both selection indices start at -1, which no position can equal, so no child is highlighted
     * until a caller stores a real pair.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;

    public ChooseBookAdapter(Context context, List<BookBean.BookBeanData.BookVersionData> versions) {
        this.context = context;
        this.versions = versions;
    }

    public int getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * Neither selection setter calls notifyDataSetChanged, so rows already on screen keep their
     * old highlight until the list is redrawn.
     */
    public void setSelectedGroup(int selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    public int getSelectedChild() {
        return selectedChild;
    }

    public void setSelectedChild(int selectedChild) {
        this.selectedChild = selectedChild;
    }

    @Override
    public int getGroupCount() {
        return versions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return versions.get(groupPosition).getBookList().size();
    }

    /**
     * Returns the version name string, not the version object.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return versions.get(groupPosition).getBookVersionName();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return versions.get(groupPosition).getBookList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // A recycled row already carries its holder in the tag, so lookups by id run only when the
        // row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.v211_item_choose_book_group, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.versionText = (TextView) convertView.findViewById(R.id.txt_version);
            groupViewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.img_arrow);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        groupViewHolder.versionText.setText(versions.get(groupPosition).getBookVersionName());
        // Both arrow branches set an image because a recycled row may still show the arrow of
        // another group.
        if (isExpanded) {
            groupViewHolder.arrowImage.setImageResource(R.drawable.v2_teacher_book_item_arrow_up);
        } else {
            groupViewHolder.arrowImage.setImageResource(R.drawable.v2_teacher_book_item_arrow_down);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.v211_item_choose_book_child, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.titleText = (TextView) convertView.findViewById(R.id.txt_book);
            childViewHolder.indicator = convertView.findViewById(R.id.indicator);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        childViewHolder.titleText.setText(((BookBean.BookBeanData.BookVersionData.BookData) versions.get(groupPosition).getBookList().get(childPosition)).getBookName());
        // The match needs both indices, so selecting group 1, child 2 highlights only that book
        // and not child 2 of other groups. The else branch resets the indicator and color on
        // recycled rows.
        if (selectedGroup == groupPosition && selectedChild == childPosition) {
            childViewHolder.indicator.setVisibility(View.VISIBLE);
            childViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.f6));
        } else {
            childViewHolder.indicator.setVisibility(View.GONE);
            childViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.f2));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {
        public TextView versionText;
        public ImageView arrowImage;
    }

    class ChildViewHolder {
        public TextView titleText;
        public View indicator;
    }
}
