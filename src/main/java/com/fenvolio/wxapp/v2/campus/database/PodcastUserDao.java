/*
 * saveUsers upserts a list: for each user it checks existsUser by user id, then updates the
 * matching row or inserts a new one. getUsers reads every row back into beans. toContentValues
 * writes columns 1 to 9 of UserBean.COLUMN_NAME. readUser reads all of these except column 5, the
 * user type, so loaded beans do not get it. The four flags are stored as 1 or 0 and become
 * booleans again by comparing with 1.
 */
package com.fenvolio.wxapp.v2.campus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvolio.wxapp.frame.xhttp.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores users in their own table, UserBean.TABLE_NAME, apart from PodcastDao's podcasts. Rows are
 * identified by the user id column, UserBean.COLUMN_NAME[1].
 */
public class PodcastUserDao extends BaseDao {


    public PodcastUserDao(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        return UserBean.TABLE_NAME;
    }


    /**
     * Null or empty lists do nothing. An exception ends the loop, but users already written stay
     * in the table, as beginTransaction opens the database without starting a SQLite transaction.
     */
    public void saveUsers(List<UserBean> users) {
        if (users != null && users.size() > 0) {
            try {
                beginTransaction();
                for (UserBean user : users) {
                    ContentValues values = toContentValues(user);
                    // existsUser reopens the helper in read mode before its lookup, so each user
                    // costs one query plus one write.
                    if (existsUser(user.getUser_id())) {
                        update(getTableName(), values, UserBean.COLUMN_NAME[1]
                                        + "= ?",
                                new String[]{user.getUser_id()});
                    } else {
                        insert(getTableName(), null, values);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns an empty list for an empty table and null when the read fails.
     */
    public List<UserBean> getUsers() {
        try {
            endTransaction();
            List<UserBean> beans = new ArrayList<>();
            String sql = "select * from " + getTableName();
            Cursor cursor = rawQuery(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    beans.add(readUser(cursor));
                }
            }
            closeCursor(cursor);
            return beans;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * If any read throws, the bean keeps the values set before it; a failure among the four int
     * reads leaves every flag false, since the flags are set only after all four succeed.
     */
    private UserBean readUser(Cursor cursor) {
        UserBean user = new UserBean();
        try {
            user.setUser_id(cursor.getString(cursor
                    .getColumnIndex(UserBean.COLUMN_NAME[1])));
            user.setUser_name(cursor.getString(cursor
                    .getColumnIndex(UserBean.COLUMN_NAME[2])));
            user.setUser_photo(cursor.getString(cursor
                    .getColumnIndex(UserBean.COLUMN_NAME[3])));
            user.setUser_info(cursor.getString(cursor
                    .getColumnIndex(UserBean.COLUMN_NAME[4])));


            int block = cursor.getInt(cursor
                    .getColumnIndex(UserBean.COLUMN_NAME[6]));
            int blocked = cursor.getInt(cursor
                    .getColumnIndex(UserBean.COLUMN_NAME[7]));
            int readyUser = cursor.getInt(cursor
                    .getColumnIndex(UserBean.COLUMN_NAME[8]));
            int special = cursor.getInt(cursor
                    .getColumnIndex(UserBean.COLUMN_NAME[9]));

            // Any stored value other than 1 gives false, including 0 and a null column, which
            // getInt reads as 0.
            user.setBlock((1 == block) ? true : false);
            user.setIsBlocked((1 == blocked) ? true : false);
            user.setIsReadyUser((1 == readyUser) ? true : false);
            user.setIsSpecial((1 == special) ? true : false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    private ContentValues toContentValues(UserBean user) {
        ContentValues values = new ContentValues();
        values.put(UserBean.COLUMN_NAME[1], user.getUser_id());
        values.put(UserBean.COLUMN_NAME[2], user.getUser_name());
        values.put(UserBean.COLUMN_NAME[3], user.getUser_photo());
        values.put(UserBean.COLUMN_NAME[4], user.getUser_info());
        values.put(UserBean.COLUMN_NAME[5], user.getUserType());

        // ContentValues holds these as Boolean, which SQLite stores as 1 or 0, matching the checks
        // in readUser.
        values.put(UserBean.COLUMN_NAME[6], user.isBlock());
        values.put(UserBean.COLUMN_NAME[7], user.isBlocked());
        values.put(UserBean.COLUMN_NAME[8], user.isReadyUser());
        values.put(UserBean.COLUMN_NAME[9], user.isSpecial());
        return values;
    }

    /**
     * True when a row with this id exists; a null id makes the binding throw, which is caught and
     * returns false.
     */
    public boolean existsUser(String userid) {
        boolean result = false;
        Cursor cursor = null;
        try {
            endTransaction();
            cursor = rawQuery(buildExistsQuery(userid), new String[]{userid});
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

    private String buildExistsQuery(String userid) {
        StringBuilder sb = new StringBuilder();
        sb.append("select * from ").append(getTableName()).append(" where ")
                .append(UserBean.COLUMN_NAME[1]).append("=?");
        return sb.toString();
    }

    /**
     * True only for an open cursor with at least one row.
     */
    private boolean hasRows(Cursor cursor) {
        return (cursor != null && cursor.getCount() > 0 && !cursor.isClosed());
    }


    /**
     * Empties the user table. True only if at least one row was removed.
     */
    public boolean deleteAll() {
        boolean deleted = false;
        try {
            beginTransaction();
            deleted = delete(getTableName(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

}
