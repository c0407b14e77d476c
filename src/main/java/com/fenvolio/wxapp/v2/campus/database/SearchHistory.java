/*
 * Describes search_table and one of its rows: an integer _id key, a text content column and an
 * integer type column, with the TYPE constants as values for type.
 */
package com.fenvolio.wxapp.v2.campus.database;

import android.provider.BaseColumns;

public class SearchHistory implements BaseColumns {

    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;

    public static final int VERSION = 1;

    public static final String TABLE_NAME = "search_table";

    /**
     * SearchDao addresses columns by index, 1 for content and 2 for type, so this order must not
     * change.
     */
    public static final String[] COLUMNS = new String[]{"_id", "content", "type"};

    public static final String CREATE_SQL = "CREATE TABLE search_table("
            + COLUMNS[0] + " INTEGER PRIMARY KEY,"
            + COLUMNS[1] + " TEXT,"
            + COLUMNS[2] + " INTEGER);";

    private int type;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
