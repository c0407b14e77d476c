/*
 * Shows book lessons as a plain list of names, one row per lesson. The adapter keeps its own
 * ArrayList copy of the lessons. setLessons replaces that copy and addLessons extends it, and each
 * then calls notifyDataSetChanged so the list view redraws.
 */
package com.fenvolio.wxapp.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.xhttp.bean.BookListBean;

import java.util.ArrayList;
import java.util.List;

public class BookLessonAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<BookListBean.BookListData.BookData> lessons;

    /**
     * Copies the elements into a new list, so later changes to the caller's list do not reach the
     * adapter; a null list throws NullPointerException in the loop.
     */
    public BookLessonAdapter(List<BookListBean.BookListData.BookData> lessons, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.lessons = new ArrayList<BookListBean.BookListData.BookData>();
        for (BookListBean.BookListData.BookData lesson : lessons) {
            this.lessons.add(lesson);
        }
    }

    public void setLessons(List<BookListBean.BookListData.BookData> lessons) {
        this.lessons = new ArrayList<BookListBean.BookListData.BookData>();
        for (BookListBean.BookListData.BookData lesson : lessons) {
            this.lessons.add(lesson);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends to the adapter's own copy, so it works the same whether the list came from the
     * constructor or from setLessons.
     */
    public void addLessons(List<BookListBean.BookListData.BookData> lessons) {
        this.lessons.addAll(lessons);
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself; changing it alters what the adapter shows without any
     * notify call.
     */
    public List<BookListBean.BookListData.BookData> getLessons() {
        return lessons;
    }

    @Override
    public int getCount() {
        return (lessons != null) ? lessons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return lessons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LessonViewHolder holder;
        if (convertView == null) {
            // Inflated with a null root, so layout_* attributes on the layout's root are not
            // applied to the row.
            convertView = inflater.inflate(R.layout.v2_teacher_book_leasson, null);
            holder = new LessonViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
            convertView.setTag(holder);
        } else {
            holder = (LessonViewHolder) convertView.getTag();
        }

        BookListBean.BookListData.BookData bookData = lessons.get(position);
        holder.nameView.setText(bookData.getLessonName());
        return convertView;
    }

    class LessonViewHolder {

        public TextView nameView;
    }
}
