/*
 * Defines the schema of the app's AIXUE_DB SQLite file. SQLiteOpenHelper calls onCreate when the
 * file is first created, which makes all six tables, and calls onUpgrade when the file was stored
 * under a lower version than DB_VERSION. HistoryDb and JsonRecordDb each build a helper through
 * the one-argument constructor and work on the history_record and json_record tables defined here.
 */
package com.fenvolio.wxapp.frame.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 类做了什么:数据库帮助类.
 *
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "AIXUE_DB";// 数据库名
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files with their old number,
     * so onUpgrade needs a matching case.
     */
    private static final int DB_VERSION = 2;//数据库版本代码

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Lets a caller choose another file name, cursor factory or version; the schema created stays
     * the same.
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE user_info (\n" +
                "userId text NOT NULL,\n" +
                "userPhoto text NOT NULL,\n" +
                "userName text NOT NULL,\n" +
                "userType integer default 0,\n" +
                "block integer default 0,\n" +
                "isBlocked integer default 0,\n" +
                "isBoth integer default 0,\n" +
                "PRIMARY KEY (userId)\n" +
                ")";
        db.execSQL(sql);
        // The primary key pairs is_send with pack_id, so the same pack id can appear once as sent
        // and once as received.
        sql = "CREATE TABLE talk_record (\n" +
                "\"ref\"            integer,\n" +
                "\"user_id\"        text NOT NULL,\n" +
                "\"other_id\"       text NOT NULL,\n" +
                "\"group_id\"       text,\n" +
                "\"pack_id\"        text,\n" +
                "\"reply_id\"       text,\n" +
                "\"is_send\"        integer NOT NULL,\n" +
                "\"is_groupchat\"   integer default 0,\n" +
                "\"mes_time\"       integer NOT NULL,\n" +
                "\"state\"          integer NOT NULL,\n" +
                "\"subject\"        integer NOT NULL,\n" +
                "\"content\"        text NOT NULL,\n" +
                "\"sound_time\"     integer,\n" +
                "\"sound_url\"      text,\n" +
                "\"img_bigurl\"     text,\n" +
                "\"img_smallurl\"   text,\n" +
                "\"img_width\"      text,\n" +
                "\"img_height\"     text,\n" +
                "PRIMARY KEY (\"is_send\", \"pack_id\"))";
        db.execSQL(sql);

        sql = "CREATE TABLE meet_record (\n" +
                "\"user_id\"        integer NOT NULL,\n" +
                "\"other_id\"       integer NOT NULL,\n" +
                "\"meet_time\"      integer NOT NULL,\n" +
                "\"type\"           integer default 0,\n" +
                "\"unread\"         integer default 0,\n" +
                "\"content\"        text,\n" +
                "PRIMARY KEY(\"user_id\", \"other_id\"))";
        db.execSQL(sql);

        // The (content, type) key allows one row per text per type, which is why HistoryDb deletes
        // matching content before inserting it again.
        sql = "CREATE TABLE \"history_record\" (\n" +
                "\"type\"       integer NOT NULL,\n" +
                "\"content\"    text NOT NULL,\n" +
                "\"time\"       integer NOT NULL,\n" +
                "PRIMARY KEY (\"content\", \"type\"))";
        db.execSQL(sql);

        // The (type, user_id) key holds one cached object per type per user; JsonRecordDb replaces
        // it by deleting and then inserting.
        sql = "CREATE TABLE \"json_record\" (\n" +
                "\"user_id\"        integer NOT NULL,\n" +
                "\"type\"       integer NOT NULL,\n" +
                "\"content\"    text NOT NULL,\n" +
                "\"time\"       integer NOT NULL,\n" +
                "PRIMARY KEY (\"type\", \"user_id\"))";
        db.execSQL(sql);

        sql = "CREATE TABLE \"video_record\" (\n" +
                "\"id\"         text NOT NULL,\n" +
                "\"object\"     text NOT NULL,\n" +
                "\"time\"       integer NOT NULL,\n" +
                "PRIMARY KEY (\"id\"))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a move from version 1 to 2 does anything, adding reply_id to talk_record; every
        // other pair of versions passes through both switches unchanged.
        switch (oldVersion) {
            case 1 :
                switch (newVersion) {
                    case 2 :
                        String sql = "ALTER TABLE talk_record ADD reply_id INTEGER";
                        db.execSQL(sql);
                        break;
                }
                break;
        }
    }
}
