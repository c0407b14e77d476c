/*
 * Renders a flat list that mixes version header rows and book rows, where each BookListItem
 * carries its type and either a version or a book record. Every row is inflated from one layout
 * holding both a version row and a book row. getView hides both, then shows the one that matches
 * the item type. Expanded state lives on each item and here only picks the arrow icon; which books
 * follow a header depends entirely on the order the caller puts in the list.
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
import com.fenvolio.wxapp.frame.xhttp.bean.BookBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends BaseAdapter {
    private List<BookListItem> items;
    private LayoutInflater inflater;

    /**
     * Copies the items into a new list, but the items themselves are shared with the caller, so
     * flags such as expanded set on them are seen at the next redraw.
     */
    public BookListAdapter(List<BookListItem> items, Context context) {
        inflater = LayoutInflater.from(context);
        this.items = new ArrayList<BookListItem>();
        for (BookListItem item : items) {
            this.items.add(item);
        }
    }


    /**
     * Replaces the whole list with a fresh copy of the given items and requests a redraw.
     */
    public void setItems(List<BookListItem> items) {
        this.items = new ArrayList<BookListItem>();
        for (BookListItem item : items) {
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list, not a copy.
     */
    public List<BookListItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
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

        BookViewHolder holder;
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.v2_item_list_book, null);
            holder = new BookViewHolder();
            holder.versionRow = convertView.findViewById(R.id.veiw_version);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);
            holder.versionText = (TextView) convertView.findViewById(R.id.txt_version);
            holder.bookDivider = convertView.findViewById(R.id.veiw_book_br);
            holder.bookRow = convertView.findViewById(R.id.veiw_book);
            holder.bookText = (TextView) convertView.findViewById(R.id.txt_book);

            convertView.setTag(holder);
        } else {
            holder = (BookViewHolder) convertView.getTag();
        }

        // A recycled row may still show the other type's section, so all three parts are hidden
        // first and only the ones for this item are turned back on. An item type other than the
        // two constants leaves the row blank.
        holder.versionRow.setVisibility(View.GONE);
        holder.bookRow.setVisibility(View.GONE);
        holder.bookDivider.setVisibility(View.GONE);

        BookListItem item = items.get(position);
        switch (item.itemType) {
            case BookListItem.ITEM_TYPE_VERSION:
                holder.versionRow.setVisibility(View.VISIBLE);
                BookBean.BookBeanData.BookVersionData version = item.getVersion();
                // A version item built with a null version gets empty text rather than keeping the
                // recycled row's old title.
                if (version != null) {
                    holder.versionText.setText(version.getBookVersionName());
                } else {
                    holder.versionText.setText("");
                }
                if (item.expanded) {
                    holder.arrowView.setImageResource(R.drawable.v2_teacher_book_item_arrow_up);
                } else {
                    holder.arrowView.setImageResource(R.drawable.v2_teacher_book_item_arrow_down);
                }
                break;
            case BookListItem.ITEM_TYPE_BOOK:
                holder.bookRow.setVisibility(View.VISIBLE);
                // Book items must carry a non-null book, because its name is read with no null
                // check.
                BookBean.BookBeanData.BookVersionData.BookData book = item.getBook();
                holder.bookText.setText(book.getBookName());
                // The divider appears only on a book that directly follows a non-book item, and
                // the position check keeps index 0 from reading position -1. For example, with
                // items [version, book, book, version, book] the divider shows at positions 1 and
                // 4 and stays hidden at 2.
                if (position > 0) {
                    if (items.get(position - 1).itemType != BookListItem.ITEM_TYPE_BOOK) {
                        holder.bookDivider.setVisibility(View.VISIBLE);
                    } else {
                        holder.bookDivider.setVisibility(View.GONE);
                    }
                } else {
                    holder.bookDivider.setVisibility(View.GONE);
                }
                break;
        }
        return convertView;
    }

    /**
     * Serializable list entry. The constructor overload, chosen by the type of the last argument,
     * fixes itemType to VERSION or BOOK and fills the matching reference while the other stays
     * null; expanded always starts false. Serializing succeeds only if the runtime version or book
     * object is serializable too, since those fields are not transient.
     */
    public static class BookListItem implements Serializable {

        public static final int ITEM_TYPE_VERSION = 1;
        public static final int ITEM_TYPE_BOOK = 2;

        protected String name;
        protected boolean selected;
        protected boolean locked;
        protected String subtitle;
        protected int sortIndex;
        protected boolean expanded;
        protected int itemType;
        private BookBean.BookBeanData.BookVersionData version;
        private BookBean.BookBeanData.BookVersionData.BookData book;

        public BookListItem(String name, boolean selected, boolean locked, String subtitle, int sortIndex, BookBean.BookBeanData.BookVersionData version) {
            this.name = name;
            this.selected = selected;
            this.locked = locked;
            this.subtitle = subtitle;
            this.sortIndex = sortIndex;
            this.expanded = false;
            this.itemType = ITEM_TYPE_VERSION;
            this.version = version;
        }

        public BookListItem(String name, boolean selected, boolean locked, String subtitle, int sortIndex, BookBean.BookBeanData.BookVersionData.BookData book) {
            this.name = name;
            this.selected = selected;
            this.locked = locked;
            this.subtitle = subtitle;
            this.sortIndex = sortIndex;
            this.expanded = false;
            itemType = ITEM_TYPE_BOOK;
            this.book = book;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public int getSortIndex() {
            return sortIndex;
        }

        public void setSortIndex(int sortIndex) {
            this.sortIndex = sortIndex;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public int getItemType() {
            return itemType;
        }

        /**
         * Changing the type does not swap the stored record, so switching a version item to BOOK
         * makes getView read a null book.
         */
        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public BookBean.BookBeanData.BookVersionData getVersion() {
            return version;
        }

        public void setVersion(BookBean.BookBeanData.BookVersionData version) {
            this.version = version;
        }

        public BookBean.BookBeanData.BookVersionData.BookData getBook() {
            return book;
        }

        public void setBook(BookBean.BookBeanData.BookVersionData.BookData book) {
            this.book = book;
        }
    }

    /**
     * Holds the views of both sections, so one layout can serve either item type.
     */
    class BookViewHolder {

        public View versionRow;
        public ImageView arrowView;
        public TextView versionText;
        public View bookDivider;
        public View bookRow;
        public TextView bookText;
    }
}
