/*
 * Keeps user rows in the user_info SQLite table, written from UserData and read back through
 * UserData.creatUserDBDataCursor. Each write deletes the user id's rows before inserting a fresh
 * one. A write either runs at once in replaceUser or is queued as SQL text by collectUserSql, to
 * be run later with other queued statements in one transaction by executeSqlList. Every database
 * method locks on dbHelper, reopens the connection if it was closed and closes it when done. The
 * insert statement is built with String.format rather than bound arguments.
 */
package com.fenvolio.wxapp.frame.chatdb;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fenvolio.wxapp.frame.db.DbHelper;
import com.fenvolio.wxapp.frame.escape.SqlEscape;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;

import java.util.ArrayList;
import java.util.List;

public class UserDbManager {

    /**
     * Created lazily by getInstance; the public constructor can still make extra managers, each
     * with its own lock.
     */
    private static UserDbManager instance = null;

    Context context;

    /**
     * These names are not final, but insertSqlTemplate copies them when the object is built.
     * Reassigning one later changes the delete and select text but not the insert.
     */
    public String tableName = "user_info";
    public String userIdColumn = "userId";
    public String userPhotoColumn = "userPhoto";
    public String userNameColumn = "userName";
    public String userTypeColumn = "userType";
    public String blockColumn = "block";
    public String isBlockedColumn = "isBlocked";
    public String isBothColumn = "isBoth";


    /**
     * The user id and photo fill %s with quote output, which already carries its own quotes. The
     * user name fills '%s', so the template supplies its quotes after SqlEscape.escapeQuotes. The
     * four %d slots need integral values, or String.format throws.
     */
    private final String insertSqlTemplate = "INSERT INTO "+tableName+" ("+
            userIdColumn+","+
            userNameColumn+","+
            userPhotoColumn+","+
            userTypeColumn+","+
            blockColumn+","+
            isBlockedColumn+","+
            isBothColumn+
            ") "+
            "VALUES (%s, '%s', %s, %d, %d, %d, %d)";
    private final DbHelper dbHelper;
    private SQLiteDatabase database;



    public UserDbManager(Context context){
        dbHelper = new DbHelper(context);
        database = dbHelper.getWritableDatabase();
        this.context = context;
    }

    public static synchronized UserDbManager getInstance(Context context){
        if(instance == null){
            instance = new UserDbManager(context);
        }
        return instance;
    }

    /**
     * The delete and insert share one transaction: if either throws, nothing commits, the earlier
     * row stays and false is returned.
     */
    public boolean replaceUser(UserData user){
        synchronized (dbHelper){
            if(!database.isOpen()){
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try{
                String deleteSql = "delete from "+tableName+" where "+
                        userIdColumn+" = "+quote(user.getUserId());
                database.execSQL(deleteSql);
                String sql = String.format(insertSqlTemplate,
                        quote(user.getUserId()),
                        SqlEscape.escapeQuotes(user.getUserName()),
                        quote(user.getUserPhoto()),
                        user.getUserType(),
                        user.getBlock(),
                        user.getIsBlocked(),
                        user.getIsBoth());

                Logger.logSql("UserDBManager inserts "+sql);
                database.execSQL(sql);

                database.setTransactionSuccessful();
            }catch(Exception e){
                e.printStackTrace();
                Logger.logSql("UserDBManager inserts E: "+e.toString());
                return false;
            }finally {
                database.endTransaction();
                database.close();
            }
        }
        return true;
    }


    /**
     * Returns the first matching row, or null when none matches or the query fails; errors are
     * logged but not rethrown.
     */
    public UserData getUser(String userId){
        UserData user = null;
        Cursor cursor = null;
        synchronized (dbHelper){
            if(!database.isOpen()){
                database = dbHelper.getReadableDatabase();
            }
            database.beginTransaction();

            try{
                String sql = "select * from "+tableName+" where "+
                        userIdColumn+" = "+quote(userId);
                Logger.logSql("UserDBManager selectUser "+sql);
                cursor = database.rawQuery(sql,null);
                if(cursor.moveToNext()){
                    user = UserData.creatUserDBDataCursor(cursor,this);
                }
                database.setTransactionSuccessful();
            }catch(Exception e){
                e.printStackTrace();
                Logger.logSql("UserDBManager selectUser E: "+e.toString());
            }finally {
                if(cursor != null){
                    cursor.close();
                }
                database.endTransaction();
                database.close();
            }
        }
        return user;
    }

    /**
     * On an error, the list keeps the users read before it.
     */
    public List<UserData> getAllUsers(){
        List<UserData> allUsers = new ArrayList<>();
        Cursor cursor = null;
        synchronized (dbHelper){
            if(!database.isOpen()){
                database = dbHelper.getReadableDatabase();
            }
            database.beginTransaction();

            try{
                String sql = "select * from "+tableName;
                Logger.logSql("UserDBManager selectUser "+sql);
                cursor = database.rawQuery(sql,null);
                while(cursor.moveToNext()){
                    allUsers.add(UserData.creatUserDBDataCursor(cursor, this));
                }
                database.setTransactionSuccessful();
            }catch(Exception e){
                e.printStackTrace();
                Logger.logSql("UserDBManager selectUser E: "+e.toString());
            }finally {
                if(cursor != null){
                    cursor.close();
                }
                database.endTransaction();
                database.close();
            }
        }
        return allUsers;
    }


    /**
     * Appends two statements, the delete and then the insert, so running them in order replaces
     * the user. A null list is replaced by a new one, and the returned list is the one that was
     * filled.
     */
    public List<String> collectUserSql(UserData user, List<String> sqlList) {
        if(sqlList == null){
            sqlList = new ArrayList<>();
        }
        String deleteSql = "delete from "+tableName+" where "+
                userIdColumn+" = "+quote(user.getUserId());
        sqlList.add(deleteSql);

        sqlList.add(
                String.format(insertSqlTemplate,
                        quote(user.getUserId()),
                        SqlEscape.escapeQuotes(user.getUserName()),
                        quote(user.getUserPhoto()),
                        user.getUserType(),
                        user.getBlock(),
                        user.getIsBlocked(),
                        user.getIsBoth()));

        return sqlList;
    }

    /**
     * Runs the statements in list order inside one transaction, so each delete queued by
     * collectUserSql runs before its insert.
     */
    public boolean executeSqlList(List<String> sqlList){
        synchronized (dbHelper){
            if(!database.isOpen()){
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();

            // a failing statement is logged and skipped; the rest still commit
            for(String sql:sqlList){
                try{
                    database.execSQL(sql);
                    Logger.logSql("UserDBManager insertsList "+sql);
                }catch(Exception e ){
                    Logger.logSql("UserDBManager insertsList E: "+e.toString());
                    e.printStackTrace();
                }
            }
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        }
        return false;
    }

    /**
     * Delegates to collectUserSql; nothing is written until the list is executed.
     */
    public List<String> addUser(UserData user, List<String> sqlList) {
        return collectUserSql(user, sqlList);
    }

    /**
     * Delegates to executeSqlList.
     */
    public boolean updateUsers(List<String> sqlList) {
        return executeSqlList(sqlList);
    }

    /**
     * Delegates to executeSqlList.
     */
    public boolean insertBatchData(List<String> sqlList) {
        return executeSqlList(sqlList);
    }

    /**
     * Same escaping as in TalkRecordDbManager: the value is single-quoted with embedded quotes
     * doubled, and null becomes the literal 'null'.
     */
    private static String quote(Object value){
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
