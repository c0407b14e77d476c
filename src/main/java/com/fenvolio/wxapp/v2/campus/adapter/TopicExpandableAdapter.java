/*
 * Adapts a list of topics, each with its own task list, for an ExpandableListView: each topic
 * becomes a header row and each of its tasks a child row beneath it. setGroups stores the list
 * that every other method reads and tells the list to redraw. getGroupView and getChildView
 * inflate their layouts once per recycled view, cache the inner views in a holder kept in the
 * view's tag, and rebind every field on each call. A child row shows a done marker, date and scale
 * hints, an icon chosen by task type, a divider that depends on being last, and a collapsible
 * description.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;
import com.fenvolio.wxapp.v2.campus.bean.TopicBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题列表的 ExpandableListView 适配器
 */
public class TopicExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to inflate the group and child layouts; its context also converts the 11 dp margin
     * in getChildView.
     */
    private LayoutInflater inflater;
    private String tag = getClass().getSimpleName();
    /**
     * Shared by every method; it stays null until setGroups is called.
     */
    private List<TopicBean> groups;
    private Context context;

    public TopicExpandableAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Keeps the caller's list reference rather than a copy, so the caller should call this again,
     * or otherwise trigger notifyDataSetChanged, after changing the list.
     */
    public void setGroups(List<TopicBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * 获取 ChildView 的个数
     *
     * @param groupPosition group 的位置
     * @return child view 的个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        TopicBean topicBean = groups.get(groupPosition);

        // A topic whose task list is null counts as having no children, so it shows as a header
        // that cannot be opened.
        if (topicBean.getTaskList() == null)
            return 0;

        else return groups.get(groupPosition).getTaskList().size();
    }

    /**
     * 获取 group 的对象
     *
     * @param groupPosition group view 的位置
     * @return 返回 group 的对象
     */
    @Override
    public Object getGroup(int groupPosition) {

        // On a null list this installs an empty list, so any position then ends in
        // IndexOutOfBoundsException from get.
        if (groups == null) {
            groups = new ArrayList<TopicBean>();
        }
        return groups.get(groupPosition);
    }

    /**
     * 获取 child view 的对象
     *
     * @param groupPosition group view 的位置
     * @param childPosition child view 的位置
     * @return 返回 child view 在 group 中的对象
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        if (groups.get(groupPosition).getTaskList().get(childPosition) == null) {
            return null;
        }
        // The task list is reached again here, so the task at childPosition is returned, or null
        // if that slot holds null.
        return groups.get(groupPosition).getTaskList().get(childPosition);
    }

    /**
     * 获取 group view 的个数
     *
     * @return group view 的个数就是 group 的个数
     */
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, so they change whenever items move.
        return groupPosition;
    }

    /**
     * 根据 group 和 child 的位置获取 childView 的 id
     *
     * @param groupPosition group 的位置
     * @param childPosition child 的位置
     * @return childView 的id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so group 0 and group 1 both have a child with id
        // 0.
        return childPosition;
    }

    /**
     * @return hasStableIds 表示 group 和 childView 的内容变化时， groupId 和 childView 是否会变化，
     * 如果会的话就返回 false, 否则返回true
     */
    @Override
    public boolean hasStableIds() {
        // Must stay false because the ids above are positions, not identities of topics or tasks.
        return false;
    }

    /**
     * @param groupPosition  group 位置
     * @param childPosition  child 位置
     * @return 如果 group 中的 child view 可以获取焦点则返回true ，
     * 如果可以响应点击方法则返回true,否则返回false;
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True so that taps on task rows reach the list's child click listener.
        return true;
    }


    /**
     * @param groupPosition group的在适配器中的位置
     * @param isExpanded    该 group 是否处于展开的状态
     * @param convertView   displayed the previously created new view to reuse if possible
     * @param parent        返回的view， ExpandableListActivity的父 View
     * @return return the view to display
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        TopicBean topicBean = groups.get(groupPosition);

        GroupViewHolder holder;
        // A fresh row is inflated and its views looked up once; a recycled row gets its holder
        // back from the tag, so no lookups are repeated.
        if (convertView == null) {

            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.v2_campus_activity_topic_unfinish_task_item_group, null);

            holder.title = (TextView) convertView.findViewById(R.id.topic_unfinish_group_item_title);
            holder.line = (LinearLayout) convertView.findViewById(R.id.topic_unfinish_group_item_lin);
            convertView.setTag(holder);
        } else holder = (GroupViewHolder) convertView.getTag();

        // Hides the divider on the first topic, so there is no separator above the top header and
        // one between each pair of headers after it.
        if (groupPosition == 0) {

            holder.line.setVisibility(View.GONE);
        } else {

            holder.line.setVisibility(View.VISIBLE);
        }


        // The header text is written only when the topic has a non-empty title.
        if (!TextUtils.isEmpty(topicBean.getTitle())) {

            holder.title.setText(topicBean.getTitle());
        }

        return convertView;
    }

    /**
     * @param groupPosition 组所在父布局里中的位置
     * @param childPosition 组里面子元素的位置
     * @param isLastChild   是否是最后一个
     * @param convertView   displayed the previously created new view to reuse if possible
     * @param parent        返回的view， ExpandableListActivity的父 View
     * @return return the view to display
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        TopicBean topicBean = groups.get(groupPosition);
        // The task list element is cast, so every entry must be a TaskItemData or this throws
        // ClassCastException.
        TaskItemData itemData = (TaskItemData) topicBean.getTaskList().get(childPosition);

        ViewHolder holder;
        // The child layout is the same one TopicTaskAdapter uses, so both adapters bind the same
        // set of view ids.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.v2_campus_activity_topic_task_item, null);
            holder.redIcon = (ImageView) convertView.findViewById(R.id.topic_task_item_icon_red);
            holder.icon = (ImageView) convertView.findViewById(R.id.topic_task_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.topic_task_item_text_title);
            holder.time = (TextView) convertView.findViewById(R.id.topic_task_item_text_time);
            holder.scaleHint = (TextView) convertView.findViewById(R.id.topic_task_item_text_scalHint);

            holder.line1 = convertView.findViewById(R.id.topic_task_item_lin1);
            holder.line2 = convertView.findViewById(R.id.topic_task_item_lin2);
            holder.description = (TextView) convertView.findViewById(R.id.tv_description);
            holder.descriptionIcon = (ImageView) convertView.findViewById(R.id.iv_description);
            holder.frameLayout = convertView.findViewById(R.id.classmates_child_item_frameLayout);



            convertView.setTag(holder);

        } else holder = (ViewHolder) convertView.getTag();

        // Each text is either set or set to empty, so a recycled row never keeps the previous
        // task's text.
        if (!TextUtils.isEmpty(itemData.getTaskName())) {

            holder.title.setText(itemData.getTaskName());
        } else {
            holder.title.setText("");
        }

        // INVISIBLE rather than GONE keeps the done marker's space, so rows line up whether or not
        // a task is done.
        if (itemData.isDone()) {

            holder.redIcon.setVisibility(View.VISIBLE);
        } else {

            holder.redIcon.setVisibility(View.INVISIBLE);
        }


        if (!TextUtils.isEmpty(itemData.getDateHint())) {

            holder.time.setText(itemData.getDateHint());
        } else {
            holder.time.setText("");
        }

        if (!TextUtils.isEmpty(itemData.getScaleHint())) {

            holder.scaleHint.setText(itemData.getScaleHint());
        } else {
            holder.scaleHint.setText("");
        }

        // The last task of a group shows line2 in place of line1; with three tasks, child 2 gets
        // line2 and children 0 and 1 get line1.
        if (childPosition == topicBean.getTaskList().size() - 1) {
            holder.line1.setVisibility(View.GONE);
            holder.line2.setVisibility(View.VISIBLE);
        } else {
            holder.line1.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.GONE);
        }

        // A task with a description shows the arrow, loads the text and starts collapsed; the text
        // is reset to hidden on every bind, so a recycled row never opens expanded.
        if (itemData.getTaskDescribe() != null && !itemData.getTaskDescribe().equals("")){
            holder.descriptionIcon.setVisibility(View.VISIBLE);
            holder.description.setText(itemData.getTaskDescribe());
            holder.descriptionIcon.setImageResource(R.drawable.v211_task_description_arrow_open);
            holder.description.setVisibility(View.GONE);
            // The anonymous listener needs a final reference, and a fresh listener is set on each
            // bind, so it always acts on this row's holder.
            final ViewHolder finalHolder = holder;
            holder.descriptionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isShown also checks the ancestors' visibility, so the tap expands the text
                    // unless it is already on screen, then collapses it.
                    if (finalHolder.description.isShown()){
                        finalHolder.description.setVisibility(View.GONE);
                        finalHolder.descriptionIcon.setImageResource(R.drawable.v211_task_description_arrow_open);
                    }else{
                        finalHolder.description.setVisibility(View.VISIBLE);
                        finalHolder.descriptionIcon.setImageResource(R.drawable.v211_task_description_arrow_close);
                    }
                }
            });
            applyBottomMargin(holder,0);
        } else{
            applyBottomMargin(holder, DensityUtil.dipToPx(inflater.getContext(),11.0F));
            holder.descriptionIcon.setVisibility(View.GONE);
            holder.description.setVisibility(View.GONE);
        }

        // Task types 1 to 8 each pick an icon background; any other value leaves the icon's
        // background as it was.
        switch (itemData.getTaskType()) {
            case 1:
                holder.icon.setBackgroundResource(R.drawable.v2_task_type_img_normal);
                break;
            case 2:
                holder.icon.setBackgroundResource(R.drawable.v2_task_type_img_talk);
                break;
            case 3:
                holder.icon.setBackgroundResource(R.drawable.v2_task_type_img_jsp);
                break;
            case 4:
                holder.icon.setBackgroundResource(R.drawable.v2_task_type_img_test);
                break;
            case 5:
                holder.icon.setBackgroundResource(R.drawable.v2_task_type_img_self);
                break;
            case 6:
                holder.icon.setBackgroundResource(R.drawable.v2_task_type_img_video);
                break;
            case 7:
                holder.icon.setBackgroundResource(R.drawable.v2_task_type_img_live);
                break;
            case 8:
                holder.icon.setBackgroundResource(R.drawable.v2_task_type_img_nor2);
                break;
        }

        return convertView;
    }

    /**
     * The cast requires frameLayout to sit directly inside a RelativeLayout; setLayoutParams is
     * called again so the new margin is laid out.
     */
    private void applyBottomMargin(ViewHolder holder,int bottom){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.frameLayout.getLayoutParams();
        lp.bottomMargin = bottom;
        holder.frameLayout.setLayoutParams(lp);
    }

    /**
     *  任务的 holder 类
     */
    static class ViewHolder {
        /**
         * Holds the child row's views, found once per inflated row and reused through the view's
         * tag.
         */
        ImageView icon;
        ImageView redIcon;
        TextView title;
        TextView time;
        TextView scaleHint;
        View line1;
        View line2;

        TextView description;
        ImageView descriptionIcon;
        View frameLayout;
    }


    /**
     * Holds the header row's title and divider, cached the same way as ViewHolder.
     */
    static class GroupViewHolder {

        TextView title;
        LinearLayout line;
    }
}
