/*
 * Lists students with avatar, name, score and rank, highlighting the row of the signed-in user.
 * The user id is read once on the first getView and compared with each student's id. Rank position
 * 1 to 3 shows a medal image, 0 shows no rank, and any other value shows the number as text. Rows
 * are recycled through a holder in the view tag, so every view's state is set on every bind.
 */
package com.fenvolio.wxapp.v2.campus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.v2.campus.bean.Student;

import java.util.ArrayList;
import java.util.List;

public class StudentScoreAdapter extends BaseAdapter {
    private List<Student> students;
    private LayoutInflater inflater;
    /**
     * Cached id of the signed-in user, filled lazily in getView and kept for the adapter's
     * lifetime; "0" when none is found.
     */
    String currentUserId;

    public StudentScoreAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list reference and redraws the rows.
     */
    public void setStudents(List<Student> students) {
        this.students = students;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (students == null) {
            students = new ArrayList<>();
        }
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read once from DesCrypto.getJid with the inflater's context; later calls reuse the
        // cached value.
        if (currentUserId == null){
            currentUserId = DesCrypto.getJid(inflater.getContext());
        }
        // The fallback keeps parseInt below from receiving null; any stored id must be a decimal
        // integer string, or parseInt throws.
        if (currentUserId == null){
            currentUserId = "0";
        }
        StudentScoreViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v2_item_list_class_score_user, null);
            holder = new StudentScoreViewHolder();
            holder.groupText = (TextView) convertView.findViewById(R.id.txt_group);
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.chat_photo);
            holder.rankImage = (ImageView) convertView.findViewById(R.id.score_img);
            holder.firstRankImage = (ImageView) convertView.findViewById(R.id.score_first_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
            holder.scoreText = (TextView) convertView.findViewById(R.id.score_txt);
            holder.infoText = (TextView) convertView.findViewById(R.id.txt_info);
            convertView.setTag(holder);
        } else {
            holder = (StudentScoreViewHolder) convertView.getTag();
        }
        Student student = students.get(position);
        // Colours are set in both branches, so a recycled row never keeps another student's
        // highlight.
        if (student.getJid() == Integer.parseInt(currentUserId)){
            holder.nameText.setTextColor(Color.parseColor("#ff8200"));
            holder.infoText.setTextColor(Color.parseColor("#ff8200"));
        }else {
            holder.nameText.setTextColor(Color.parseColor("#222222"));
            holder.infoText.setTextColor(Color.parseColor("#999999"));
        }
        // The group header is hidden on every row.
        holder.groupText.setVisibility(View.GONE);
        // Both fallback drawables passed are the default user image.
        ImageHelper.displayImageWithRes(student.getuPhoto(), holder.avatarImage, R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
        holder.nameText.setText(student.getuName());
        // infoText carries the score, while scoreText below carries the rank number.
        holder.infoText.setText(String.valueOf(student.getuScore()));
        // Hidden first so that only the position-1 case turns it back on; otherwise a recycled
        // first-place row would keep it.
        holder.firstRankImage.setVisibility(View.GONE);
        // Example: position 2 shows the second medal image; position 7 hides the medal and shows
        // "7" in scoreText. Negative positions also fall to the default case.
        switch (student.getuPosition()) {
            case 0:
                holder.rankImage.setVisibility(View.GONE);
                holder.scoreText.setVisibility(View.GONE);
                break;
            case 1:
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.scoreText.setVisibility(View.GONE);
                holder.rankImage.setImageResource(R.drawable.v_score_rank_1);
                holder.firstRankImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.scoreText.setVisibility(View.GONE);
                holder.rankImage.setImageResource(R.drawable.v_score_rank_2);
                break;
            case 3:
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.scoreText.setVisibility(View.GONE);
                holder.rankImage.setImageResource(R.drawable.v_score_rank_3);
                break;
            default:
                holder.rankImage.setVisibility(View.GONE);
                holder.scoreText.setVisibility(View.VISIBLE);
                holder.scoreText.setText(String.valueOf(student.getuPosition()));
                break;
        }
        return convertView;
    }

    /**
     * Holder kept in each row's tag.
     */
    class StudentScoreViewHolder {
        public TextView groupText;
        public ImageView avatarImage;
        public ImageView rankImage;
        public ImageView firstRankImage;
        public TextView nameText;
        public TextView infoText;
        public TextView scoreText;
    }
}
