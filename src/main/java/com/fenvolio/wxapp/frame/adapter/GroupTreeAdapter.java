/*
 * Lists GroupData entries where some rows are section titles and the rest are groups with a name
 * and a logo. The constructor and setData copy the given list into a new ArrayList, so later
 * changes to the caller's list do not show here, while getGroups hands out that internal list
 * itself. getView builds a holder once per inflated row. For each position it switches which parts
 * of the row are visible depending on whether the entry is a title. It also looks at the following
 * entry to decide on a separator line.
 */
package com.fenvolio.wxapp.frame.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.GroupData;

import java.util.ArrayList;
import java.util.List;

public class GroupTreeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<GroupData> groups;

    public GroupTreeAdapter(List<GroupData> groups, Context context) {
        inflater = LayoutInflater.from(context);
        // The copy is element by element: the GroupData objects are shared with the caller, and a
        // null argument throws NullPointerException in the for-each.
        this.groups = new ArrayList<>();
        for (GroupData data : groups) {
            this.groups.add(data);
        }

    }

    public void setData(List<GroupData> groups) {
        this.groups = new ArrayList<>();
        for (GroupData data : groups) {
            this.groups.add(data);
        }
        // Without this the list view would keep drawing rows from the old list.
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, creating an empty one if absent. Changes made through it
     * reach the list view only after notifyDataSetChanged.
     */
    public List<GroupData> getGroups(){
        if(this.groups == null){
            this.groups = new ArrayList<GroupData>();
        }
        return this.groups;
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.base_frame_item_list_group_tree, null);
            groupHolder = new GroupHolder();
            groupHolder.topView = convertView.findViewById(R.id.view_top);
            groupHolder.contentText = (TextView) convertView.findViewById(R.id.content_text);
            groupHolder.userIcon = (ImageView) convertView.findViewById(R.id.tree_user_icon);
            // The layout's initial drawable is kept as a fallback, so a recycled row that showed a
            // logo can be reset when the next group has none.
            groupHolder.defaultIcon = groupHolder.userIcon.getDrawable();
            groupHolder.pTitleView = convertView.findViewById(R.id.view_p_title);
            groupHolder.pTitleText = (TextView) convertView.findViewById(R.id.title_p_text);

            groupHolder.upView = convertView.findViewById(R.id.view_up);
            groupHolder.bottomCView = convertView.findViewById(R.id.view_bottom_c);
            groupHolder.bottomFView = convertView.findViewById(R.id.view_bottom_f);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        GroupData data = groups.get(position);
        // Each branch sets the visibility of every part it relies on, because a recycled row may
        // last have shown the other kind of entry. upView and bottomFView stay hidden in both
        // branches.
        if (data.isTitle()) {
            groupHolder.upView.setVisibility(View.GONE);
            groupHolder.bottomCView.setVisibility(View.GONE);
            groupHolder.bottomFView.setVisibility(View.GONE);
            groupHolder.topView.setVisibility(View.GONE);
            groupHolder.pTitleView.setVisibility(View.VISIBLE);
            groupHolder.pTitleText.setText(data.getTitle());
        } else {
            groupHolder.upView.setVisibility(View.GONE);
            groupHolder.bottomFView.setVisibility(View.GONE);
            groupHolder.topView.setVisibility(View.VISIBLE);
            groupHolder.pTitleView.setVisibility(View.GONE);

            groupHolder.contentText.setText(data.getGroupName());
            if(data.getGroupLogo() != null){
                ImageHelper.displayImage(data.getGroupLogo(),groupHolder.userIcon);
            } else {
                groupHolder.userIcon.setImageDrawable(groupHolder.defaultIcon);
            }


            // 下一项仍是分组（非标题）时显示分隔线
            if (position != getCount() - 1 && !groups.get(position + 1).isTitle()) {
                // For rows [title, A, B, title, C], A gets the separator, B does not because a
                // title follows, and C does not because it is last. The position check keeps
                // groups.get from reading past the end.
                groupHolder.bottomCView.setVisibility(View.VISIBLE);
            } else {
                groupHolder.bottomCView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class GroupHolder {
        View upView;
        View topView;
        View bottomCView;
        View bottomFView;

        View pTitleView;

        TextView contentText;
        TextView pTitleText;

        ImageView userIcon;
        Drawable defaultIcon;
    }
}
