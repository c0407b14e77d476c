/*
 * Records search terms per type in search_table, skipping a term already stored for the same type.
 * saveSearch inserts a term only when existsSearch finds no row with that type and content.
 * getHistory lists every term of one type, and deleteSearch removes all terms of one type. Reads
 * call endTransaction first and writes call beginTransaction first, since the helper has no open
 * database before one of them runs.
 */
package com.fenvolio.wxapp.v2.campus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class SearchDao extends BaseDao {

    private final int queryLimit = 10;

    public SearchDao(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        return SearchHistory.TABLE_NAME;
    }


    /**
     * Returns true only when a new row was inserted; a null argument, an existing duplicate or an
     * exception all give false.
     */
    public boolean saveSearch(SearchHistory searchHistory) {
        boolean inserted = false;
        if (searchHistory != null) {
            try {
                beginTransaction();
                ContentValues values = toContentValues(searchHistory);
                if (!existsSearch(searchHistory.getType(), searchHistory.getContent())) {
                    insert(getTableName(), null, values);
                    inserted = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return inserted;
    }

    private ContentValues toContentValues(SearchHistory searchHistory) {
        ContentValues values = new ContentValues();
        values.put(SearchHistory.COLUMNS[1], searchHistory.getContent());
        values.put(SearchHistory.COLUMNS[2], searchHistory.getType());
        return values;
    }

    /**
     * True when at least one row has both this type and this content; a failed query is printed
     * and counts as false.
     */
    public boolean existsSearch(int searchType , String searchContent) {
        boolean result = false;
        Cursor cursor = null;
        try {
            endTransaction();
            // the content is bound as an argument so quotes in it cannot break the query
            cursor = rawQuery(buildExistsQuery(searchType), new String[]{searchContent});
            if (hasRows(cursor)) {
                if (cursor.moveToFirst()) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The type goes into the SQL as a number and the content stays a ? placeholder; type 2 gives
     * select * from search_table where type=2 and content=?.
     */
    private String buildExistsQuery(int searchType) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(getTableName()).append(" where ")
                .append(SearchHistory.COLUMNS[2]).append("=")
                .append(searchType).append(" and ").append(SearchHistory.COLUMNS[1]).append("=?");
        return sb.toString();
    }


    private boolean hasRows(Cursor cursor) {
        return (cursor != null && cursor.getCount() > 0 && !cursor.isClosed());
    }

    /**
     * Returns the matching terms with no ORDER BY, so they come in whatever order SQLite yields.
     * Returns an empty list when none match and null on failure.
     */
    public List<SearchHistory> getHistory(int type) {
        try {
            endTransaction();
            List<SearchHistory> searchHistories = new ArrayList<>();
            // Type 1 gives select * from search_table where type=1.
            String sql = "select * from " + getTableName() + " where " + SearchHistory.COLUMNS[2] + "=" + type;
            Cursor cursor = rawQuery(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    searchHistories.add(readSearch(cursor));
                }
            }
            closeCursor(cursor);
            return searchHistories;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * If a read throws, the bean keeps the fields set before it.
     */
    private SearchHistory readSearch(Cursor cursor) {
        SearchHistory searchHistory = new SearchHistory();
        try {
            searchHistory.setType(cursor.getInt(cursor.getColumnIndex(SearchHistory.COLUMNS[2])));
            searchHistory.setContent(cursor.getString(cursor.getColumnIndex(SearchHistory.COLUMNS[1])));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchHistory;
    }

    /**
     * Deletes every term of the given type; type 0 builds delete from search_table where type = 0.
     */
    public void deleteSearch(int type) {
        try {
            beginTransaction();
            StringBuilder builder = new StringBuilder();
            builder.append("delete from ").append(getTableName()).append(" where ").append(SearchHistory.COLUMNS[2]).append(" = ").append(type + "");
            execSql(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
