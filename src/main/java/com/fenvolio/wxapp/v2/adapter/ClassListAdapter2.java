/*
 * Feeds a list with one row per class, each row holding a class checkbox and, when the class has
 * groups, a nested grid of group checkboxes served by GroupListAdapter. Selection lives in the
 * isChoice flags of the ClassData and GroupData objects, which the adapter shares with its caller
 * because it copies only the list, not the items. Tapping a class row flips the class and sets
 * each of its groups to match. Tapping a group flips that group and recomputes the class flag.
 * checkedCount caches how many classes are chosen, and SelectionListener fires after each tap so
 * the caller can read the flags or getCheckedCount.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.GroupData;

import java.util.ArrayList;
import java.util.List;

public class ClassListAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;

    private List<ClassData> classes;
    /**
     * Both click handlers call this without a null check, so a null listener throws on the first
     * tap.
     */
    private SelectionListener listener;

    // Number of classes whose isChoice is set
    private int checkedCount;

    public ClassListAdapter2(List<ClassData> classes, Context context, SelectionListener listener) {

        inflater = LayoutInflater.from(context);
        // Copies the references into a new list, so later adds or removes on the caller's list
        // leave the rows alone, while flag changes on the shared ClassData objects still show up
        // in both places.
        this.classes = new ArrayList<>();
        for (ClassData classData : classes) {
            this.classes.add(classData);
        }
        this.listener = listener;
        // Counts the classes whose isChoice is set.
        checkedCount = countChecked();
    }

    /**
     * Replaces the whole data set, so checkedCount is recomputed from scratch rather than
     * adjusted.
     */
    public void setClasses(List<ClassData> classes) {

        this.classes = new ArrayList<>();
        for (ClassData classData : classes) {
            this.classes.add(classData);
        }
        this.notifyDataSetChanged();
        // The count is derived from isChoice after the redraw request.
        checkedCount = countChecked();
    }

    /**
     * Appends to the current list. For example, if 2 existing classes are chosen and the added
     * list brings 1 more chosen, the recount gives 3.
     */
    public void addClasses(List<ClassData> classes) {
        this.classes.addAll(classes);
        this.notifyDataSetChanged();
        checkedCount = countChecked();
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    /**
     * Full scan of the isChoice flags; it is used after bulk changes and group taps, where the
     * change in the count is not known in advance.
     */
    private int countChecked() {
        int count = 0;
        for (ClassData classData : classes) {
            if (classData.isChoice) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the live internal list. Changing it directly skips both notifyDataSetChanged and the
     * checkedCount recount.
     */
    public List<ClassData> getClasses() {
        return classes;
    }

    @Override
    public int getCount() {
        return classes != null ? classes.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever rows are inserted or removed ahead of them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ClassHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_task_class, null);

            holder = new ClassHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.txt_class);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.syn_box);
            holder.classView = convertView.findViewById(R.id.view_class);
            holder.lastLine = convertView.findViewById(R.id.last_line);

            holder.groupGrid = (GridView) convertView.findViewById(R.id.group_grid);

            convertView.setTag(holder);

        } else {
            holder = (ClassHolder) convertView.getTag();
        }

        final ClassData classData = classes.get(position);

        // The checkbox is reset from the data on every bind because convertView may be a recycled
        // row that showed another class.
        holder.checkBox.setChecked(classData.isChoice);
        final ClassHolder clickHolder = holder;
        // A fresh listener per bind captures this row's classData and replaces the one left by the
        // recycled view's earlier class.
        holder.classView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checkbox state before the flip decides the direction: checked going to
                // unchecked lowers checkedCount by one, and the reverse raises it.
                boolean isChecked = clickHolder.checkBox.isChecked();

                if (isChecked){
                    checkedCount--;
                }else {
                    checkedCount++;
                }

                clickHolder.checkBox.setChecked(!isChecked);

                classData.isChoice = clickHolder.checkBox.isChecked();
                // Groups follow the class. A redraw is requested only here, to refresh the nested
                // grid, because the class checkbox itself was already flipped in place.
                if(classData.getGroupDataList()!=null && classData.getGroupDataList().size() != 0){
                    for(GroupData groupData : classData.getGroupDataList()){
                        groupData.isChoice = classData.isChoice;
                    }
                    notifyDataSetChanged();
                }

                // Called after every flag and count update, so the listener sees the final state.
                listener.onSelectionChanged();
            }
        });

        holder.nameView.setText(classData.getClassName());

        // Hides the divider under the last row only; other rows set it visible again because
        // recycled views may carry GONE.
        if(position == getCount()-1){
            holder.lastLine.setVisibility(View.GONE);
        }else {
            holder.lastLine.setVisibility(View.VISIBLE);
        }

        if(classData.getGroupDataList() != null && classData.getGroupDataList().size() != 0){
            holder.groupGrid.setVisibility(View.VISIBLE);
            // A new GroupListAdapter is built on each bind over the same GroupData objects, so
            // flags changed by the class tap appear after the redraw.
            GroupListAdapter groupListAdapter = new GroupListAdapter(classData.getGroupDataList(), this.inflater.getContext());
            holder.groupGrid.setAdapter(groupListAdapter);
            holder.groupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position indexes the group list and shadows the row position. The
                    // isChoice fields change here and checkedCount is recounted from them.
                    classData.getGroupDataList().get(position).isChoice = !classData.getGroupDataList().get(position).isChoice;
                    // The class is chosen only while all of its groups are chosen
                    if(classData.getGroupDataList().get(position).isChoice){
                        // Example: a class with 3 groups, 2 of them chosen. Choosing the third
                        // finds no unchosen group, so the class becomes true. Unchoosing any group
                        // later takes the else branch and sets it false.
                        classData.isChoice = true;
                        for(GroupData groupData : classData.getGroupDataList()){
                            if(!groupData.isChoice){
                                classData.isChoice = false;
                                break;
                            }
                        }
                    }else{
                        classData.isChoice = false;
                    }
                    // The count is recounted here instead of moved by one, because a group tap may
                    // or may not change the class flag.
                    checkedCount = countChecked();
                    notifyDataSetChanged();
                    listener.onSelectionChanged();
                }
            });
        }else{
            // Hidden for classes without groups, so a recycled row does not show the previous
            // class's grid.
            holder.groupGrid.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Cached child views, stored in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    class ClassHolder {
        public TextView nameView;
        public CheckBox checkBox;
        public View classView;
        public View lastLine;

        public GridView groupGrid;
    }

    /**
     * Takes no arguments; receivers read the new state from getClasses or getCheckedCount.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }
}
