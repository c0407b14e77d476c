/*
 * Binds a list of TaskItemData into task rows for a list view, reusing each row's child views
 * through a holder stored as the view tag. A caller supplies the list with setTaskList, which
 * triggers a redraw. getView then fills in the subject icon, the name, the due-date text with its
 * urgent hint recolored, the scale hint, and an optional description that the row's arrow expands
 * or collapses. The detail layout gets a different bottom margin and padding depending on whether
 * a description exists, and the divider under the last row is hidden.
 */
package com.fenvolio.wxapp.v205.student;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DensityUtil;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.TaskItemData;

import java.util.ArrayList;
import java.util.List;

public class TaskItemAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so changes the caller makes to this list appear after the
     * next notifyDataSetChanged.
     */
    private List<TaskItemData> taskList;
    private LayoutInflater inflater;
    private Context context;

    public TaskItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setTaskList(List<TaskItemData> taskList) {
        this.taskList = taskList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is replaced with an empty one here, so a count of 0 is reported before
        // setTaskList has run.
        if (taskList == null)
            taskList = new ArrayList<>();
        return taskList.size();
    }

    @Override
    public Object getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the list is reordered or reloaded.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final TaskItemViewHolder holder;
        // A new row is inflated only when the list view offers no recycled view; otherwise the
        // holder saved in the tag supplies the children without new findViewById lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.v205_campus_activity_task_item, null);
            holder = new TaskItemViewHolder();
            // 学科图标，任务种类描述，任务名称
            holder.subjectIcon = (ImageView) view.findViewById(R.id.img_task_list_item_subject);
            holder.typeIcon = (ImageView) view.findViewById(R.id.img_task_list_item_icon);
            holder.nameText = (TextView) view.findViewById(R.id.tv_task_list_item_name);
            // 任务时间，任务人数
            holder.timeText = (TextView) view.findViewById(R.id.tv_task_list_item_time);
            holder.dataText = (TextView) view.findViewById(R.id.tv_task_list_item_data);
            holder.bottomLine = view.findViewById(R.id.task_list_item_bottomline);
            //作业描述和展开箭头
            holder.descriptionText = (TextView) view.findViewById(R.id.tv_description);
            holder.descriptionArrow = (ImageView) view.findViewById(R.id.iv_description);
            //作业完成详情的layout
            holder.detailLayout = view.findViewById(R.id.ll_detail);
            // The layout's own bottom padding is saved once at inflation because the description
            // branch below overwrites it with 20. Without this, a recycled row reused for an item
            // with no description would keep that value.
            holder.detailPaddingBottom = holder.detailLayout.getPaddingBottom();
            view.setTag(holder);
        } else {
            holder = (TaskItemViewHolder) view.getTag();
        }
        final TaskItemData taskItem = taskList.get(position);
        // 设置图标
        if (!TextUtils.isEmpty(taskItem.getTaskIconUri())) {
            ImageHelper.displayImage(taskItem.getTaskIconUri(), holder.subjectIcon);
        } else {
            // Clearing the drawable stops a recycled row from showing the previous item's icon.
            holder.subjectIcon.setImageDrawable(null);
        }
        // 设置标题
        if (!TextUtils.isEmpty(taskItem.getTaskName()))
            holder.nameText.setText(taskItem.getTaskName());
        else
            holder.nameText.setText("");
        // 任务截至时间时间和状态 (紧急)
        if (!TextUtils.isEmpty(taskItem.getDateHint())) {

            String timeStr = taskItem.getDateHint();
            String urgentHint = taskItem.getUrgentHint();
            if (urgentHint.equals("")) {
                holder.timeText.setText(timeStr);
            } else {
                // The urgent hint is colored only where it occurs inside the date text; if it is
                // not found, the plain text is shown.
                int indexUrgentHint = timeStr.indexOf(urgentHint);
                if (indexUrgentHint == -1) {
                    holder.timeText.setText(timeStr);
                } else {
                    int spanLength = timeStr.length();
                    int urgentHintLength = urgentHint.length();
                    SpannableStringBuilder builder = new SpannableStringBuilder(timeStr);
                    ForegroundColorSpan whiteSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.f3));
                    ForegroundColorSpan orangeSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.f5));
                    // Example: dateHint "XYZabc" with urgentHint "XYZ" gives index 0, hint length
                    // 3 and total length 6, so the f5 span covers 0–3 and the f3 span covers 3–6.
                    // When the hint is the whole string, the length check skips the f3 span.
                    if (indexUrgentHint == 0) {
                        builder.setSpan(orangeSpan, 0, urgentHintLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        if (urgentHintLength < spanLength) {
                            builder.setSpan(whiteSpan, urgentHintLength, spanLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        // When the hint sits later in the text, the part before it gets f3, the
                        // hint gets f5, and any tail after it is checked against the total length.
                        // For "abcXYZ", index 3 plus length 3 equals 6, so no tail span is set.
                        builder.setSpan(whiteSpan, 0, indexUrgentHint, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        builder.setSpan(orangeSpan, indexUrgentHint, indexUrgentHint + urgentHintLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        if (indexUrgentHint + urgentHintLength < spanLength) {
                            builder.setSpan(whiteSpan, indexUrgentHint + urgentHintLength, spanLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }

                    holder.timeText.setText(builder);
                }
            }
        } else {
            holder.timeText.setText("");
        }
        // Both branches set the type icon and the data text, so a recycled row never keeps the
        // previous item's state.
        if (TextUtils.isEmpty(taskItem.getScaleHint())) {
            holder.typeIcon.setVisibility(View.GONE);
            holder.dataText.setText("");
        } else {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.dataText.setText(taskItem.getScaleHint());
        }
        // A null or "" description hides the arrow and text, gives ll_detail a 22dp bottom margin
        // and puts back its layout's bottom padding. Otherwise the margin is 0 and ll_detail gets
        // 20 px of bottom padding.
        if (taskItem.getTaskDescribe() == null || taskItem.getTaskDescribe().equals("")) {//没有任务描述时，隐藏箭头和描述
            setDetailBottomMargin(holder, DensityUtil.dipToPx(inflater.getContext(), 22.0F));
            holder.detailLayout.setPadding(holder.detailLayout.getPaddingLeft(), holder.detailLayout.getPaddingTop(), holder.detailLayout.getPaddingRight(), holder.detailPaddingBottom);
            holder.descriptionArrow.setVisibility(View.GONE);
            holder.descriptionText.setVisibility(View.GONE);
        } else {//有任务描述时显示箭头，点击箭头展开或收起描述
            setDetailBottomMargin(holder, 0);
            holder.descriptionArrow.setVisibility(View.VISIBLE);
            LinearLayout llDetail = (LinearLayout) view.findViewById(R.id.ll_detail);
            ViewGroup.LayoutParams layoutParams = llDetail.getLayoutParams();
            llDetail.setPadding(llDetail.getPaddingLeft(), llDetail.getPaddingTop(), llDetail.getPaddingRight(), 20);
            holder.descriptionText.setText(taskItem.getTaskDescribe());
            holder.descriptionArrow.setImageResource(R.drawable.v211_task_description_arrow_open);
            final TaskItemViewHolder descriptionHolder = holder;
            // A new listener is set on every bind, so a click toggles the holder of the row
            // currently showing this item. isShown decides the direction, and the arrow image
            // follows it.
            holder.descriptionArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (descriptionHolder.descriptionText.isShown()) {
                        descriptionHolder.descriptionText.setVisibility(View.GONE);
                        descriptionHolder.descriptionArrow.setImageResource(R.drawable.v211_task_description_arrow_open);
                    } else {
                        descriptionHolder.descriptionText.setVisibility(View.VISIBLE);
                        descriptionHolder.descriptionArrow.setImageResource(R.drawable.v211_task_description_arrow_close);
                    }
                }
            });
        }

        // 最后一个列表项时，不需要显示底部的分割线
        if (position == taskList.size() - 1)
            holder.bottomLine.setVisibility(View.GONE);
        else
            holder.bottomLine.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Caches a row's child views and the detail layout's original bottom padding; it lives in the
     * row's tag between getView calls.
     */
    static class TaskItemViewHolder {
        ImageView subjectIcon;
        ImageView typeIcon;
        TextView nameText;
        TextView timeText;
        TextView dataText;
        View bottomLine;
        TextView descriptionText;
        ImageView descriptionArrow;
        View detailLayout;
        int detailPaddingBottom;
    }

    //当没有展开箭头，上下显示留给TextView的距离要调整下
    private void setDetailBottomMargin(TaskItemViewHolder holder, int bottomMargin) {
        // The cast requires the detail layout's parent to be a RelativeLayout. setLayoutParams is
        // called again so the changed margin takes effect on the next layout pass.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.detailLayout.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        holder.detailLayout.setLayoutParams(layoutParams);
    }
}
