/*
 * Describes the local user table and carries one user's fields. The int constants are indexes into
 * COLUMN_NAME, and CREATE_SQL is built by concatenating those names with their SQLite types. The
 * constants, the array order and the SQL must therefore change together. The instance fields
 * mirror the columns, with the flag fields stored in INTEGER columns.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import android.provider.BaseColumns;

public class UserBean  extends SuperBean implements BaseColumns
{
    public static final String TABLE_NAME = "user_table";

    /**
     * Each index constant selects its entry of COLUMN_NAME. For example, USER_TYPE (5) gives
     * "userType", and ID (0) gives the BaseColumns _ID name.
     */
    public static final int ID = 0;

    public static final int USER_ID = 1;

    public static final int USER_NAME = 2;

    public static final int USER_PHOTO = 3;

    public static final int USER_INFO = 4;
    public static final int USER_TYPE=5;
    public static final int BLOCK = 6;
    public static final int IS_BLOCK = 7;
    public static final int IS_READY_USER = 8;


    public static final int IS_SPECIAL = 9;

    /**
     * Order must match the index constants above, and entry 0 becomes the primary key in
     * CREATE_SQL.
     */
    public static final String COLUMN_NAME[] =
    {
        _ID, "user_id", "user_name", "user_photo","user_info","userType","block",	"isBlocked","isReadyUser","isSpecial"
    };

    /**
     * Declares _ID as INTEGER PRIMARY KEY, entries 1 to 4 as TEXT and entries 5 to 9 as INTEGER.
     * For example, COLUMN_NAME[7] yields "isBlocked INTEGER".
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + COLUMN_NAME[0] + " INTEGER PRIMARY KEY," + COLUMN_NAME[1] + " TEXT," + COLUMN_NAME[2] + " TEXT," + COLUMN_NAME[3] + " TEXT,"
            + COLUMN_NAME[4] + " TEXT," + COLUMN_NAME[5] + " INTEGER," + COLUMN_NAME[6] + " INTEGER," + COLUMN_NAME[7] + " INTEGER,"
            + COLUMN_NAME[8] + " INTEGER," + COLUMN_NAME[9] + " INTEGER"+");";
    public String user_id;

    public String user_name;

    public String user_photo;

    public String user_info;

    private  int userType;

    /**
     * Booleans here, while CREATE_SQL gives their columns the INTEGER type.
     */
    private boolean block;
    private boolean isBlocked;
    private boolean isReadyUser;
    private boolean isSpecial;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public String getUser_info() {
        return user_info;
    }

    public void setUser_info(String user_info) {
        this.user_info = user_info;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public boolean isReadyUser() {
        return isReadyUser;
    }

    public void setIsReadyUser(boolean isReadyUser) {
        this.isReadyUser = isReadyUser;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    public void setIsSpecial(boolean isSpecial) {
        this.isSpecial = isSpecial;
    }
}
