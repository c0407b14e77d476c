/*
 * Displays a grid of selectable subjects, drawing each as a text view with a blue background and a
 * check image when its SubjectItem is selected, and a gray background without the image otherwise.
 * Selection lives only in the SubjectItem objects, so a caller toggles setSelected and then calls
 * notifyDataSetChanged to redraw.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;

import java.util.List;

/**
 * 科目选择器的适配器
 */
public class SubjectChoiceAdapter extends ArrayAdapter {

    List<SubjectItem> subjects;

    public SubjectChoiceAdapter(Context context, List<SubjectItem> objects) {
        // The layout resource passed to ArrayAdapter is 0 because getView inflates its own layout.
        super(context, 0, objects);
        subjects = objects;
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // Child views are found again on every bind since no holder is cached.
            view = LayoutInflater.from(getContext()).inflate(R.layout.v2_item_grid_subject, parent, false);
        }

        SubjectItem item = subjects.get(position);
        ImageView imageSelected = (ImageView) view.findViewById(R.id.img_choice);
        TextView textSubject = (TextView) view.findViewById(R.id.subject_btn);

        textSubject.setText(item.getText());

        // Background and image visibility are set in each branch so a recycled cell never keeps
        // the look of a previously selected subject.
        if (item.isSelected()) {
            textSubject.setBackgroundResource(R.drawable.v2_br_subject_circle_blue);
            imageSelected.setVisibility(View.VISIBLE);
        } else {
            textSubject.setBackgroundResource(R.drawable.v2_br_subject_circle_gray);
            imageSelected.setVisibility(View.GONE);
        }

        return view;
    }

    public static class SubjectItem {
        String text;
        boolean selected;

        public SubjectItem(String txt) {
            this.text = txt;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
