/*
 * Parsed server answer listing text book versions, each with its books, for choosing a book. The
 * data nests from versions to books, and every level is Serializable so it can be passed around
 * whole.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The text book versions of a subject and grade, each with its books.
 */
public class BookBean extends SuperBean {

    BookBeanData data;

    public BookBeanData getData() {
        return data;
    }

    public static class BookBeanData implements Serializable {
        List<BookVersionData> bookVersionList;

        public List<BookVersionData> getBookVersionList() {
            return bookVersionList;
        }

        public static class BookVersionData implements Serializable {
            /**
             * The version id is read as a long while book ids are strings, so the two kinds of id
             * are not interchangeable.
             */
            long bookVersionId;
            String bookVersionName;
            List<BookData> bookList;

            public long getBookVersionId() {
                return bookVersionId;
            }

            public String getBookVersionName() {
                return bookVersionName;
            }

            public List<BookData> getBookList() {
                return bookList;
            }

            /**
             * Each entry pairs a book id with the name shown for it.
             */
            public static class BookData implements Serializable {
                String bookId;
                String bookName;

                public String getBookId() {
                    return bookId;
                }

                public String getBookName() {
                    return bookName;
                }
            }
        }
    }
}
