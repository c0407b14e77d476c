/*
 * Backs a ListView of friend rows built from FriendItem entries, where the type code selects one
 * section of a shared layout: group header (1), user (2), search row (3) or fans-count row (4).
 * getView reuses the holder kept on the row view's tag, hides all sections, then fills only the
 * one for the item. User rows pick between userLine and overLine by their position near the end of
 * the list. After setShowParentTag(true), a type 6 user that directly follows a user of another
 * type also shows a parent tag. The list is copied on construction and in setItems, and both
 * mutators notify the list view.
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
import com.fenvolio.wxapp.frame.xhttp.bean.FriendGroupData;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends BaseAdapter {

    private List<FriendItem> items;
    /**
     * Created from the constructor's Context. It also supplies the Context used to look up the
     * parent tag string.
     */
    private LayoutInflater inflater;
    /**
     * Off until setShowParentTag(true) is called; getView reads it on each bind of a user row.
     */
    private boolean showParentTag;

    /**
     * Copies the caller's list element by element; a null list throws in the loop.
     */
    public FriendAdapter(List<FriendItem> items, Context context){
        inflater = LayoutInflater.from(context);
        this.items = new ArrayList<FriendItem>();
        for (FriendItem item: items){
            this.items.add(item);
        }
    }

    public void setItems(List<FriendItem> items){
        this.items = new ArrayList<FriendItem>();
        for (FriendItem item: items){
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the internal list without copying it, keeping any duplicates.
     */
    public void addItems(List<FriendItem> items){
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<FriendItem> getItems(){
        return items;
    }

    @Override
    public int getCount() {
        return (items!=null)?items.size():0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendHolder holder;
        if (convertView == null){
            // Inflated with a null root, so the layout's root layout parameters are not applied.
            convertView = inflater.inflate(R.layout.v2_item_list_friend, null);

            holder = new FriendHolder();
            holder.groupView = convertView.findViewById(R.id.group_view);
            holder.groupArrow = (ImageView) convertView.findViewById(R.id.group_arrow);
            holder.tagText = (TextView) convertView.findViewById(R.id.txt_tag);
            holder.numText = (TextView) convertView.findViewById(R.id.txt_num);
            holder.groupLine = convertView.findViewById(R.id.group_line);

            holder.itemView = convertView.findViewById(R.id.item_view);
            holder.chatPhoto = (ImageView) convertView.findViewById(R.id.chat_photo);
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
            holder.groupText = (TextView) convertView.findViewById(R.id.txt_group);
            holder.blockImage = (ImageView) convertView.findViewById(R.id.img_block);
            holder.bothImage = (ImageView) convertView.findViewById(R.id.img_both);
            holder.userTypeImage = (ImageView) convertView.findViewById(R.id.user_type_img);
            holder.userLine = convertView.findViewById(R.id.user_line);
            holder.overLine = convertView.findViewById(R.id.over_line);

            holder.searchView = convertView.findViewById(R.id.search_view);

            holder.fansView = convertView.findViewById(R.id.fans_view);
            holder.fansNumText = (TextView) convertView.findViewById(R.id.txt_fansnum);

            convertView.setTag(holder);
        }else {
            holder = (FriendHolder) convertView.getTag();
        }

        // Resets every section, and also groupText, which only the parent-tag case makes visible.
        // Without this, a recycled row could keep the tag from an earlier position.
        holder.groupView.setVisibility(View.GONE);
        holder.itemView.setVisibility(View.GONE);
        holder.searchView.setVisibility(View.GONE);
        holder.fansView.setVisibility(View.GONE);
        holder.groupText.setVisibility(View.GONE);
        holder.groupLine.setVisibility(View.GONE);

        FriendItem item = items.get(position);
        switch (item.getType()){
            case 1: // group header
                holder.groupView.setVisibility(View.VISIBLE);
                FriendGroupData groupData = item.getGroupData();
                if (groupData != null){
                    holder.tagText.setText(groupData.getGroupName());
                    // The group count is wrapped in parentheses: 12 displays as "(12)". A null
                    // group blanks both texts.
                    holder.numText.setText("("+groupData.getGroupNum()+")");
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
                break;
            case 2: // user row
                holder.itemView.setVisibility(View.VISIBLE);
                UserData userData = item.getUserData();
                if (userData != null){
                    // Shows the user name only, with no subject suffix.
                    holder.nameText.setText(userData.getUserName());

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
                    ImageHelper.displayImageWithRes(userData.getUserPhoto(), holder.chatPhoto,
                            R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
                    // User types 1 and 2 map to teacher_identity and type 6 maps to
                    // parent_identity. Everything else maps to base_not_img.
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
                    // A missing userData resets the name, both badges, the photo and the identity
                    // image.
                    holder.nameText.setText("");
                    holder.blockImage.setVisibility(View.GONE);
                    holder.bothImage.setVisibility(View.GONE);
                    holder.chatPhoto.setImageResource(R.drawable.v2_img_user_default);
                    holder.userTypeImage.setImageResource(R.drawable.base_not_img);
                }
                // The second-to-last row takes overLine only when the final item is a type 4 fans
                // row; every other row starts with userLine. Checking position first guarantees
                // position+1 exists. Example: with 5 items ending in a fans row, index 3 gets
                // overLine.
                if (position == getCount()-2 && items.get(position+1).getType() == 4){
                    holder.userLine.setVisibility(View.GONE);
                    holder.overLine.setVisibility(View.VISIBLE);
                }else {
                    holder.userLine.setVisibility(View.VISIBLE);
                    holder.overLine.setVisibility(View.GONE);
                }
                // The final row always gets overLine, overriding the choice above.
                if (position == getCount()-1){
                    holder.userLine.setVisibility(View.GONE);
                    holder.overLine.setVisibility(View.VISIBLE);
                }
                // first parent (user type 6) following other users gets a tag
                if (showParentTag && position != 0 && items.get(position-1).type == 2
                        && userData != null && userData.getUserType() == 6
                        && items.get(position-1).getUserData() != null
                        && items.get(position-1).getUserData().getUserType() != 6){
                    // The tag appears only on the first parent after a non-parent user; types
                    // 2,2,6,6 tag only the third row. A previous user row without userData gives
                    // no tag.
                    holder.groupText.setVisibility(View.VISIBLE);
                    // The text is the tag_parent string resource, looked up through the inflater's
                    // context because the adapter stores no Context of its own.
                    holder.groupText.setText(inflater.getContext().getString(R.string.tag_parent));
                }
                break;
            case 3: // search row
                holder.searchView.setVisibility(View.VISIBLE);
                break;
            case 4: // fans row
                holder.fansView.setVisibility(View.VISIBLE);
                // The count is wrapped in parentheses: a fansCount of 7 displays as "(7)".
                holder.fansNumText.setText("("+item.getFansCount()+")");
                break;
        }
        return convertView;
    }

    /**
     * Affects only later getView calls. It does not call notifyDataSetChanged, so rows already on
     * screen change only when they are rebound.
     */
    public void setShowParentTag(boolean showParentTag) {
        this.showParentTag = showParentTag;
    }

    /**
     * Holds the child views of one inflated row, grouped by section, so lookups happen once per
     * inflation.
     */
    class FriendHolder{
        public View groupView;
        public ImageView groupArrow;
        public TextView tagText;
        public TextView numText;
        public View groupLine;

        public View itemView;
        public ImageView chatPhoto;
        public TextView nameText;
        public ImageView blockImage;
        public ImageView bothImage;
        public View userLine;
        public View overLine;
        public ImageView userTypeImage;
        public TextView groupText;

        public View searchView;

        public View fansView;
        public TextView fansNumText;
    }

    /**
     * One friend-list row. It has shared fields, a type code, and the single payload its
     * constructor sets: group data for type 1, user data for type 2, nothing for type 3, a fans
     * count for type 4.
     */
    public static class FriendItem implements Serializable {

        protected String name;
        protected boolean enabled;
        protected boolean visible;
        protected String extra;
        protected int sort;

        protected boolean expanded;
        protected int type;
        /**
         * Set only by the type 4 constructor or setFansCount; it stays 0 for the other types.
         */
        protected int fansCount;
        private FriendGroupData groupData;
        private UserData userData;

        /**
         * Builds a type 1 group header; groupData may be null, which shows empty texts.
         */
        public FriendItem(String name, boolean enabled, boolean visible, String extra, int sort,
                          FriendGroupData groupData){
            this.name = name;
            this.enabled = enabled;
            this.visible = visible;
            this.extra = extra;
            this.sort = sort;
            this.expanded = false;
            this.type = 1;
            this.groupData = groupData;
        }

        /**
         * Builds a type 2 user row; userData may be null, which getView renders as a blank row.
         */
        public FriendItem(String name, boolean enabled, boolean visible, String extra, int sort,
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
         * Builds a type 3 search row with no payload.
         */
        public FriendItem(String name, boolean enabled, boolean visible, String extra, int sort){
            this.name = name;
            this.enabled = enabled;
            this.visible = visible;
            this.extra = extra;
            this.sort = sort;

            this.expanded = false;
            this.type = 3;
        }

        /**
         * Builds a type 4 fans row showing the given count.
         */
        public FriendItem(String name, boolean enabled, boolean visible, String extra, int sort,
                          int fansCount){
            this.name = name;
            this.enabled = enabled;
            this.visible = visible;
            this.extra = extra;
            this.sort = sort;

            this.expanded = false;
            this.type = 4;

            this.fansCount = fansCount;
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

        public int getType() {
            return type;
        }

        /**
         * Changing the type leaves the payload untouched, so getView reads whatever payload the
         * new type expects.
         */
        public void setType(int type) {
            this.type = type;
        }

        public int getFansCount() {
            return fansCount;
        }

        public void setFansCount(int fansCount) {
            this.fansCount = fansCount;
        }

        public FriendGroupData getGroupData() {
            return groupData;
        }

        public void setGroupData(FriendGroupData groupData) {
            this.groupData = groupData;
        }

        public UserData getUserData() {
            return userData;
        }

        public void setUserData(UserData userData) {
            this.userData = userData;
        }
    }
}
