/*
 * Feeds a ListView from a flat list of ClassmateItem rows, each carrying a type code (1 to 5) that
 * picks one variant of a single shared row layout. The constructor used to build an item sets its
 * type, and setType can change it later. getView inflates that layout once per recycled view and
 * caches its children in a ClassmateHolder on the view's tag. On every bind it hides all sections,
 * then shows and fills only the one for the item's type. User rows (type 2) also look at the next
 * item's type to pick which of three bottom dividers to show. setItems and addItems both notify
 * the list view after changing the content.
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
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassListBean;
import com.fenvolio.wxapp.frame.xhttp.bean.FriendGroupData;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassmateAdapter extends BaseAdapter {

    private Context context;
    /**
     * Copy of the items handed to the constructor or setItems. getItems returns this same list, so
     * edits made through it appear only after something calls notifyDataSetChanged.
     */
    private List<ClassmateItem> items;

    /**
     * Holds the child views of one inflated row so findViewById runs once per inflation rather
     * than on every bind. Its fields are grouped by the row variant that uses them: header, user
     * row, add row, plain title, group title.
     */
    class ClassmateHolder{
        public View groupView;
        public ImageView groupArrow;
        public TextView tagText;
        public TextView numText;
        public View groupLine;
        public View progressBar;

        public View itemView;
        public ImageView chatPhoto;
        public TextView nameText;
        public TextView readyText;
        public ImageView blockImage;
        public ImageView bothImage;
        public View userLine;
        public View groupLine1;
        public View overLine;
        public ImageView userTypeImage;

        public View addView;

        public TextView titleText;

        public View titleGroup;
        public TextView subjectText;
        public TextView groupText;
    }

    /**
     * Copies the given list element by element, so later changes to the caller's list do not reach
     * the adapter. A null list throws NullPointerException in the loop.
     */
    public ClassmateAdapter(List<ClassmateItem> items, Context context){
        this.context = context;
        this.items = new ArrayList<ClassmateItem>();
        for (ClassmateItem item: items){
            this.items.add(item);
        }
    }

    /**
     * Swaps in a fresh copy of the given list, then asks the attached list view to redraw.
     */
    public void setItems(List<ClassmateItem> items){
        this.items = new ArrayList<ClassmateItem>();
        for (ClassmateItem item: items){
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends directly to the internal list without copying the list object. Duplicates are kept,
     * and the same item objects are now shared with the caller.
     */
    public void addItems(List<ClassmateItem> items){
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<ClassmateItem> getItems(){
        return items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (items!=null)?items.size():0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassmateHolder holder;
        // With no recycled view, the combined layout is inflated and a new holder is built and
        // stored on the tag. Otherwise the holder saved on the recycled view is reused.
        if (convertView == null){
            // Inflating with a null root means the root element's layout parameters from the XML
            // are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.v2_item_list_classmate, null);

            holder = new ClassmateHolder();
            holder.groupView = convertView.findViewById(R.id.group_view);
            holder.groupArrow = (ImageView) convertView.findViewById(R.id.group_arrow);
            holder.tagText = (TextView) convertView.findViewById(R.id.txt_tag);
            holder.numText = (TextView) convertView.findViewById(R.id.txt_num);
            holder.groupLine = convertView.findViewById(R.id.group_line);
            holder.progressBar = convertView.findViewById(R.id.progressbar);

            holder.itemView = convertView.findViewById(R.id.item_view);
            holder.chatPhoto = (ImageView) convertView.findViewById(R.id.chat_photo);
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
            holder.readyText = (TextView) convertView.findViewById(R.id.txt_ready);
            holder.blockImage = (ImageView) convertView.findViewById(R.id.img_block);
            holder.bothImage = (ImageView) convertView.findViewById(R.id.img_both);
            holder.userLine = convertView.findViewById(R.id.user_line);
            holder.groupLine1 = convertView.findViewById(R.id.group_line1);
            holder.overLine = convertView.findViewById(R.id.over_line);
            holder.userTypeImage = (ImageView) convertView.findViewById(R.id.user_type_img);

            holder.addView = convertView.findViewById(R.id.add_view);

            holder.titleText = (TextView) convertView.findViewById(R.id.txt_title);


            holder.groupText = (TextView) convertView.findViewById(R.id.txt_group);

            holder.titleGroup = convertView.findViewById(R.id.title_group);
            holder.subjectText = (TextView) convertView.findViewById(R.id.txt_subject);

            convertView.setTag(holder);
        }else {
            holder = (ClassmateHolder) convertView.getTag();
        }

        // A recycled view may still show another variant's section, so every top-level section is
        // hidden first. Only the section for this item's type is shown below. groupLine is reset
        // here as well because only the type 1 branch turns it on.
        holder.groupView.setVisibility(View.GONE);
        holder.itemView.setVisibility(View.GONE);
        holder.addView.setVisibility(View.GONE);
        holder.titleText.setVisibility(View.GONE);
        holder.titleGroup.setVisibility(View.GONE);
        holder.groupLine.setVisibility(View.GONE);

        ClassmateItem item = items.get(position);
        // A type code outside 1 to 5 matches no case and leaves every section hidden, producing an
        // empty row.
        switch (item.getType()){
            case 1: // class header
                holder.groupView.setVisibility(View.VISIBLE);
                ClassListBean.ClassTypeList.ClassListData.ClassData classData = item.getClassData();
                // A selected header colours its name with R.color.f3; an unselected one uses
                // R.color.v2_txt_222.
                if (item.selected){
                    holder.tagText.setTextColor(context.getResources().getColor(R.color.f3));
                }else {
                    holder.tagText.setTextColor(context.getResources().getColor(R.color.v2_txt_222));
                }
                if (classData != null){
                    holder.tagText.setText(classData.getClassName());
                    // The student count is wrapped in parentheses: a count of 32 displays as
                    // "(32)".
                    holder.numText.setText("("+classData.getStudentNum()+")");
                }else {
                    holder.tagText.setText("");
                    holder.numText.setText("");
                }
                // An expanded header shows the open arrow and hides groupLine; a collapsed one
                // shows the closed arrow and groupLine.
                if (item.isExpanded()){
                    holder.groupArrow.setImageResource(R.drawable.base_frame_img_arrow_open);
                    holder.groupLine.setVisibility(View.GONE);
                }else {
                    holder.groupArrow.setImageResource(R.drawable.base_frame_img_arrow_close);
                    holder.groupLine.setVisibility(View.VISIBLE);
                }

                // The spinner shows while this header's ClassData has isLoading set. A null
                // ClassData hides it.
                if (classData != null && classData.isLoading){
                    holder.progressBar.setVisibility(View.VISIBLE);
                }else {
                    holder.progressBar.setVisibility(View.GONE);
                }
                break;
            case 2: // user row
                holder.itemView.setVisibility(View.VISIBLE);
                UserData userData = item.getUserData();
                if (userData != null){
                    // readyText shows only when getIsReadyUser() returns exactly 1; any other
                    // value hides it.
                    if (userData.getIsReadyUser() == 1){
                        holder.readyText.setVisibility(View.VISIBLE);
                    }else {
                        holder.readyText.setVisibility(View.GONE);
                    }
                    // A non-null, non-empty subject is appended in parentheses: name "Name" with
                    // subject "Math" displays as "Name(Math)". A null or empty subject shows the
                    // bare name.
                    if (userData.getSubjectStr() != null && userData.getSubjectStr().length() != 0){
                        holder.nameText.setText(userData.getUserName()+"("+userData.getSubjectStr()+")");
                    }else {
                        holder.nameText.setText(userData.getUserName());
                    }

                    // blockImage and bothImage each show only for a value of exactly 1.
                    if (userData.getBlock() == 1){
                        holder.blockImage.setVisibility(View.VISIBLE);
                    }else {
                        holder.blockImage.setVisibility(View.GONE);
                    }
                    if (userData.getIsBoth() == 1){
                        holder.bothImage.setVisibility(View.VISIBLE);
                    }else {
                        holder.bothImage.setVisibility(View.GONE);
                    }
                    // Sets the default picture before ImageHelper is asked for this user's photo,
                    // so the image left over from a recycled row is replaced first.
                    holder.chatPhoto.setImageResource(R.drawable.v2_img_user_default);
                    ImageHelper.displayImageWithRes(userData.getUserPhoto(), holder.chatPhoto,
                            R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
                    // User types 1 and 2 get the teacher_identity drawable and type 6 gets
                    // parent_identity. Every other value gets base_not_img.
                    switch (userData.getUserType()){
                        case 1:
                        case 2:
                            holder.userTypeImage.setImageResource(R.drawable.teacher_identity);
                            break;
                        case 6:
                            holder.userTypeImage.setImageResource(R.drawable.parent_identity);
                            break;
                        default:
                            holder.userTypeImage.setImageResource(R.drawable.base_not_img);
                            break;
                    }
                }else {
                    // With no userData, each user-row widget is reset to its empty state, so
                    // nothing from a recycled row remains visible.
                    holder.nameText.setText("");
                    holder.readyText.setVisibility(View.GONE);
                    holder.userTypeImage.setImageResource(R.drawable.base_not_img);
                    holder.blockImage.setVisibility(View.GONE);
                    holder.bothImage.setVisibility(View.GONE);
                    holder.chatPhoto.setImageResource(R.drawable.v2_img_user_default);
                }
                // overLine shows on the last item and on a user row followed by a type 1 header.
                // The position test comes first, so items.get(position+1) is never read past the
                // end. Example: with types 1,2,2,1, the row at index 2 takes this branch because
                // index 3 is a header.
                if (position == getCount()-1 || (items.get(position+1).getType() == 1)){
                    holder.groupLine1.setVisibility(View.GONE);
                    holder.overLine.setVisibility(View.VISIBLE);
                    holder.userLine.setVisibility(View.GONE);
                }else {
                    // A following type 5 group title gives groupLine1. Any other following type
                    // (user, add row or plain title) gives userLine. In every branch exactly one
                    // of the three lines is visible.
                    if (items.get(position+1).getType() == 5){
                        holder.groupLine1.setVisibility(View.VISIBLE);
                        holder.overLine.setVisibility(View.GONE);
                        holder.userLine.setVisibility(View.GONE);
                    }else {
                        holder.groupLine1.setVisibility(View.GONE);
                        holder.overLine.setVisibility(View.GONE);
                        holder.userLine.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 3: // add row
                holder.addView.setVisibility(View.VISIBLE);
                break;
            case 4: // plain title
                holder.titleText.setVisibility(View.VISIBLE);
                // Type 4 only sets the title text; it reads no payload object.
                holder.titleText.setText(item.getTitle());
                break;
            case 5: // group title
                holder.titleGroup.setVisibility(View.VISIBLE);
                // Type 5 calls getGroupData() without a null check, so every type 5 item must
                // carry a FriendGroupData.
                holder.groupText.setText(item.getGroupData().getGroupName());
                holder.subjectText.setText(item.getGroupData().getSubjectName());
                break;
        }
        return convertView;
    }

    /**
     * One list row. It has shared fields (name, enabled, visible, extra, sort), a type code, and
     * the single payload that fits its type, all chosen by which constructor is called. Being
     * Serializable, it serializes only if its payload objects do too.
     */
    public static class ClassmateItem implements Serializable {

        protected String name;
        protected boolean enabled;
        protected boolean visible;
        protected String extra;
        protected int sort;

        /**
         * Starts false in every constructor; getView reads it only for type 1 rows.
         */
        protected boolean expanded;
        /**
         * Set only by the type 1 constructor or setSelected, and read by getView only for type 1
         * rows.
         */
        protected boolean selected;
        /**
         * Row variant read by getView: 1 class header, 2 user, 3 add row, 4 plain title, 5 group
         * title.
         */
        protected int type;
        private ClassListBean.ClassTypeList.ClassListData.ClassData classData;
        private UserData userData;
        private String title;
        private FriendGroupData groupData;

        /**
         * Builds a type 1 class header with the given selection state and ClassData. classData may
         * be null; getView then shows empty name and count text.
         */
        public ClassmateItem(String name, boolean enabled, boolean visible, String extra, int sort,
                             boolean selected, ClassListBean.ClassTypeList.ClassListData.ClassData classData){
            this.name = name;
            this.enabled = enabled;
            this.visible = visible;
            this.extra = extra;
            this.sort = sort;

            this.expanded = false;
            this.type = 1;
            this.selected = selected;
            this.classData = classData;
        }

        /**
         * Builds a type 2 user row; selected stays false. userData may be null, which getView
         * renders as a blank row.
         */
        public ClassmateItem(String name, boolean enabled, boolean visible, String extra, int sort,
                             UserData userData){
            this.name = name;
            this.enabled = enabled;
            this.visible = visible;
            this.extra = extra;
            this.sort = sort;

            this.expanded = false;
            this.type = 2;
            this.userData = userData;
        }

        /**
         * Builds a type 3 add row with no payload.
         */
        public ClassmateItem(String name, boolean enabled, boolean visible, String extra, int sort){
            this.name = name;
            this.enabled = enabled;
            this.visible = visible;
            this.extra = extra;
            this.sort = sort;

            this.expanded = false;
            this.type = 3;
        }

        /**
         * Builds a type 4 plain title row showing the given title.
         */
        public ClassmateItem(String name, boolean enabled, boolean visible, String extra, int sort,
                             String title){
            this.name = name;
            this.enabled = enabled;
            this.visible = visible;
            this.extra = extra;
            this.sort = sort;

            this.expanded = false;
            this.type = 4;
            this.title = title;
        }

        /**
         * Builds a type 5 group title row. groupData must be non-null for getView to bind it.
         */
        public ClassmateItem(String name, boolean enabled, boolean visible, String extra, int sort,
                             FriendGroupData groupData){
            this.name = name;
            this.enabled = enabled;
            this.visible = visible;
            this.extra = extra;
            this.sort = sort;

            this.expanded = false;
            this.type = 5;
            this.groupData = groupData;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getType() {
            return type;
        }

        /**
         * Changing the type leaves the payload untouched, so getView will read whichever payload
         * the new type expects, even if that payload was never set.
         */
        public void setType(int type) {
            this.type = type;
        }

        public ClassListBean.ClassTypeList.ClassListData.ClassData getClassData() {
            return classData;
        }

        public void setClassData(ClassListBean.ClassTypeList.ClassListData.ClassData classData) {
            this.classData = classData;
        }

        public UserData getUserData() {
            return userData;
        }

        public void setUserData(UserData userData) {
            this.userData = userData;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public FriendGroupData getGroupData() {
            return groupData;
        }

        public void setGroupData(FriendGroupData groupData) {
            this.groupData = groupData;
        }
    }
}
