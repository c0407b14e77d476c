/*
 * Renders a ranking list where each row shows a user's photo, name, points and rank. A group
 * header appears at the start of each run of rows that share a non-null group name, and a divider
 * line separates rows within a run. Ranks 1 to 3 use medal images, with rank 1 adding an extra
 * image; rank 0 shows no rank, and any other value is printed as a number. The constructor and
 * replaceItems copy data in, appendItems adds to it, and each change redraws.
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
import com.fenvolio.wxapp.frame.xhttp.bean.RankUserData;

import java.util.ArrayList;
import java.util.List;

/**
 * 排名用户列表适配器
 *
 */
public class RankUserAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<RankUserData> rankUsers;

    /**
     * Copies the elements into a fresh list; a null list throws.
     */
    public RankUserAdapter(List<RankUserData> rankUsers, Context context){
        this.inflater = LayoutInflater.from(context);
        this.rankUsers = new ArrayList<RankUserData>();
        for (RankUserData rankUser : rankUsers) {
            this.rankUsers.add(rankUser);
        }
    }

    public void replaceItems(List<RankUserData> rankUsers){
        this.rankUsers = new ArrayList<RankUserData>();
        for (RankUserData rankUser : rankUsers) {
            this.rankUsers.add(rankUser);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends in place; because the header logic compares neighbours, the first appended row gets
     * a header only if its group differs from the last existing row's.
     */
    public void appendItems(List<RankUserData> rankUsers){
        this.rankUsers.addAll(rankUsers);
        this.notifyDataSetChanged();
    }

    public List<RankUserData> getItems(){
        return this.rankUsers;
    }

    @Override
    public int getCount() {
        return rankUsers != null? rankUsers.size():0;
    }

    @Override
    public Object getItem(int position) {
        return rankUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.v2_item_list_class_score_user, null);
            holder = new RankHolder();
            holder.groupNameView = (TextView)convertView.findViewById(R.id.txt_group);
            holder.photoView = (ImageView)convertView.findViewById(R.id.chat_photo);
            holder.rankImageView = (ImageView)convertView.findViewById(R.id.score_img);
            holder.firstImageView = (ImageView)convertView.findViewById(R.id.score_first_img);
            holder.nameView = (TextView)convertView.findViewById(R.id.txt_name);
            holder.scoreTextView = (TextView)convertView.findViewById(R.id.score_txt);
            holder.pointView = (TextView)convertView.findViewById(R.id.txt_info);
            holder.lineView = convertView.findViewById(R.id.line_view);
            convertView.setTag(holder);
        }else{
            holder = (RankHolder)convertView.getTag();
        }

        RankUserData rankUser = rankUsers.get(position);
        // Hidden first and shown only in the no-header branch, so a recycled row never keeps a
        // stale divider.
        holder.lineView.setVisibility(View.GONE);
        // Traced: groups A, A, B give header A on row 0, a divider on row 1 and header B on row 2.
        // A null group never shows a header, and a non-first row with a null group gets a divider.
        // Only the previous row is compared, so groups A, B, A show header A twice.
        if (position == 0 && rankUser.getGroupName() != null){
            holder.groupNameView.setVisibility(View.VISIBLE);
            holder.groupNameView.setText(rankUser.getGroupName());
        } else if (rankUser.getGroupName() != null && !rankUser.getGroupName().equals(rankUsers.get(position - 1).getGroupName())){
            holder.groupNameView.setVisibility(View.VISIBLE);
            holder.groupNameView.setText(rankUser.getGroupName());
        } else {
            holder.groupNameView.setVisibility(View.GONE);
            if (position != 0){
                holder.lineView.setVisibility(View.VISIBLE);
            }
        }
        // Loads the photo through ImageHelper, passing the default user drawable for both resource
        // arguments.
        ImageHelper.displayImageWithRes(rankUser.getPhoto(), holder.photoView, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
        holder.nameView.setText(rankUser.getUserName());
        holder.pointView.setText(String.valueOf(rankUser.getRankPoint()));

        // Reset on each bind; only rank 1 turns it back on.
        holder.firstImageView.setVisibility(View.GONE);
        // Example: rank 2 shows the second medal and hides the number, while rank 7 hides the
        // medal and shows 7. Negative ranks fall through to default and are printed as well.
        switch (rankUser.getRankNum()){
            case 0:
                holder.rankImageView.setVisibility(View.GONE);
                holder.scoreTextView.setVisibility(View.GONE);
                break;
            case 1:
                holder.rankImageView.setVisibility(View.VISIBLE);
                holder.scoreTextView.setVisibility(View.GONE);
                holder.rankImageView.setImageResource(R.drawable.v_score_rank_1);
                holder.firstImageView.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.rankImageView.setVisibility(View.VISIBLE);
                holder.scoreTextView.setVisibility(View.GONE);
                holder.rankImageView.setImageResource(R.drawable.v_score_rank_2);
                break;
            case 3:
                holder.rankImageView.setVisibility(View.VISIBLE);
                holder.scoreTextView.setVisibility(View.GONE);
                holder.rankImageView.setImageResource(R.drawable.v_score_rank_3);
                break;
            default:
                holder.rankImageView.setVisibility(View.GONE);
                holder.scoreTextView.setVisibility(View.VISIBLE);
                holder.scoreTextView.setText(String.valueOf(rankUser.getRankNum()));
                break;
        }
        return convertView;
    }

    class RankHolder{
        public TextView groupNameView;
        public TextView scoreTextView;
        public ImageView photoView;
        public ImageView rankImageView;
        public ImageView firstImageView;
        public TextView nameView;
        public TextView pointView;
        public View lineView;
    }
}
