package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The lessons of one book. It is cached on the device: bookId is stamped with the book it was
 * fetched for and time with the moment it was stored.
 */
public class BookListBean extends SuperBean {

    BookListData data;
    long time;

    public BookListData getData() {
        return data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public static class BookListData implements Serializable {
        String bookId;
        List<BookData> lessonList;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public List<BookData> getLessonList() {
            return lessonList;
        }

        public static class BookData implements Serializable {
            String lessonId;
            String lessonName;

            public String getLessonId() {
                return lessonId;
            }

            public String getLessonName() {
                return lessonName;
            }
        }
    }
}
