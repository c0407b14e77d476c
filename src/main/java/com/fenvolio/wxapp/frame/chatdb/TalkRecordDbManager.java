/*
 * Stores chat message rows in the talk_record SQLite table and reads them back as ImMessage
 * objects, writing from either ImMessage or TalkRecord. Every method that touches the database
 * locks on dbHelper, reopens the connection if an earlier call closed it, does its work inside a
 * transaction and closes the connection again in the paths it handles. Inserts bind their values
 * through the one seventeen-column template. Queries are assembled as SQL text by the build*Query
 * methods, with caller ids passed through quote, and the rows are then paged in memory with seek
 * and limit or with a time bound.
 */
package com.fenvolio.wxapp.frame.chatdb;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fenvolio.wxapp.frame.db.DbHelper;
import com.fenvolio.wxapp.frame.escape.SqlEscape;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.v2.db.TalkRecord;

import java.util.ArrayList;
import java.util.List;

public class TalkRecordDbManager {

    /**
     * Created lazily by getInstance, but the constructor is public, so other code can still make
     * separate managers, each with its own DbHelper and therefore its own lock.
     */
    private static TalkRecordDbManager instance = null;
    Context context;
    public final String tableName = "talk_record";
    public final String colUserId = "user_id";
    public final String colOtherId = "other_id";
    public final String colGroupId = "group_id";
    public final String colPackId = "pack_id";
    public final String colReplyId = "reply_id";
    public final String colIsSend = "is_send";
    public final String colIsGroupchat = "is_groupchat";
    public final String colMesTime = "mes_time";
    public final String colState = "state";
    public final String colSubject = "subject";
    public final String colContent = "content";
    public final String colSoundTime = "sound_time";
    public final String colSoundUrl = "sound_url";
    public final String colImgBigUrl = "img_bigurl";
    public final String colImgSmallUrl = "img_smallurl";
    public final String colImgWidth = "img_width";
    public final String colImgHeight = "img_height";

    /**
     * Column order here must match the args arrays in all three insert methods. The string can use
     * the column fields because field initializers run in declaration order and those fields are
     * declared above it.
     */
    private final String insertSqlTemplate = "INSERT INTO "+tableName+" ("+
            colUserId+","+
            colOtherId+","+
            colGroupId+","+
            colPackId+","+
            colReplyId+","+
            colIsSend+","+
            colIsGroupchat+","+
            colMesTime+","+
            colState+","+
            colSubject+","+
            colContent+","+
            colSoundTime+","+
            colSoundUrl+","+
            colImgBigUrl+","+
            colImgSmallUrl+","+
            colImgWidth+","+
            colImgHeight+") "+
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private final DbHelper dbHelper;
    private SQLiteDatabase database;



    /**
     * Opens a writable connection at once; later methods replace database with a fresh one
     * whenever this one has been closed.
     */
    public TalkRecordDbManager(Context context){
        dbHelper = new DbHelper(context);
        database = dbHelper.getWritableDatabase();
        this.context = context;
    }

    /**
     * The class-level lock stops two threads from both creating the first instance; the context
     * passed on any later call is ignored.
     */
    public static synchronized TalkRecordDbManager getInstance(Context context){
        if(instance == null){
            instance = new TalkRecordDbManager(context);
        }
        return instance;
    }

    /**
     * sqlEscapeString wraps the text in single quotes and doubles any embedded quote, so O'Neil
     * becomes 'O''Neil'. Because of String.valueOf, a null id becomes the literal 'null' and
     * matches rows whose column holds that text, not SQL NULL.
     */
    private static String quote(Object value){
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * A null reference becomes the four-character string null, and that string is what the column
     * stores.
     */
    private static String text(Object value){
        return String.valueOf(value);
    }

    /**
     * Both a null reference and a real string "null" come back as Java null, which the bound
     * statement writes as SQL NULL.
     */
    private static String textOrNull(Object value){
        String text = String.valueOf(value);
        return "null".equals(text) ? null : text;
    }

    /**
     * Deletes every row with the message's pack id and then inserts the message, both in one
     * transaction, so a failed insert rolls the delete back too. Returns false only when the
     * insert step throws.
     */
    public boolean replaceMessage(ImMessage message){

        synchronized (dbHelper){
            if(!database.isOpen()){
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try{
                String deleteSql = "delete from "+tableName+" where "+
                        colPackId+" = ?";
                // A failed delete is only logged; the insert below still runs in the same
                // transaction.
                database.execSQL(deleteSql, new Object[]{text(message.packId)});
            }catch(Exception e){
                e.printStackTrace();
                Logger.logError("Error: "+e.toString());
            }
            try{
                String sql = insertSqlTemplate;
                // Booleans are stored as 1 or 0, and every text field goes through text, so absent
                // values are saved as the string null.
                Object[] args = new Object[]{
                        text(message.uid),
                        text(message.friend_id),
                        text(message.groupId),
                        text(message.packId),
                        text(message.replyId),
                        message.isSend ? 1:0,
                        message.isGroupchat ? 1:0,
                        message.time,
                        message.state,
                        message.subject,
                        text(message.content),
                        message.voicetime,
                        text(message.voiceurl),
                        text(message.bigurl),
                        text(message.smallurl),
                        message.width,
                        message.height};
                Logger.logSql(sql);
                database.execSQL(sql, args);
                // Marking the transaction successful before endTransaction is what commits it;
                // closing afterwards makes the next call reopen the connection.
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }catch(Exception e){
                e.printStackTrace();
                Logger.logError("Error: "+e.toString());
                // Ending without setTransactionSuccessful rolls back both the delete and any
                // partial insert.
                database.endTransaction();
                database.close();
                return false;
            }
        }
        return true;
    }

    /**
     * Adds a row without removing earlier rows that share the pack id, so calling it twice for one
     * message leaves two rows.
     */
    public boolean insertMessage(ImMessage message){

        synchronized (dbHelper){
            if(!database.isOpen()){
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try{
                // absent text values are stored as SQL NULL instead of the string 'null'
                String sql = insertSqlTemplate;
                // Content still goes through text rather than textOrNull, so a null content is
                // stored as the string null even here.
                Object[] args = new Object[]{
                        textOrNull(message.uid),
                        textOrNull(message.friend_id),
                        textOrNull(message.groupId),
                        textOrNull(message.packId),
                        textOrNull(message.replyId),
                        message.isSend ? 1:0,
                        message.isGroupchat ? 1:0,
                        message.time,
                        message.state,
                        message.subject,
                        text(message.content),
                        message.voicetime,
                        textOrNull(message.voiceurl),
                        textOrNull(message.bigurl),
                        textOrNull(message.smallurl),
                        message.width,
                        message.height};
                Logger.logSql(sql);
                database.execSQL(sql, args);
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }catch(Exception e){
                e.printStackTrace();
                Logger.logError("Error: "+e.toString());
                database.endTransaction();
                database.close();
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a TalkRecord into the same columns as an ImMessage. Its type fills is_send, a state of
     * 2 is stored as 1 (other states pass through), and image width and height are always written
     * as 100.
     */
    public boolean insertChatMessageBean(TalkRecord message){

        synchronized (dbHelper){
            if(!database.isOpen()){
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try{
                String sql = insertSqlTemplate;
                // The +"" on the two ids turns null into the string null, the same as text does.
                Object[] args = new Object[]{
                        message.getUserId()+"",
                        message.getOtherId()+"",
                        text(message.getGroupId()),
                        text(message.getPackId()),
                        text(message.getReplyId()),
                        message.getType(),
                        message.getIsGroupChat(),
                        message.getMesTime(),
                        (message.getState()==2?1:message.getState()),
                        message.getSubject(),
                        text(message.getContent()),
                        message.getSoundTime(),
                        text(message.getSoundUrl()),
                        text(message.getImgBigUrl()),
                        text(message.getImgSmallUrl()),
                        100,
                        100};
                Logger.logSql(sql);
                database.execSQL(sql, args);
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            }catch(Exception e){
                e.printStackTrace();
                Logger.logError("Error: "+e.toString());
                database.endTransaction();
                database.close();
                return false;
            }
        }
        return true;
    }

    /**
     * Pages one private conversation. With 50 matching rows, seek 20 and limit 10, cursor rows 0
     * to 19 are skipped and rows 20 to 29 are kept, and the loop stops once the list holds 10. The
     * result is the 21st to 30th newest messages. A limit of 0 or less returns an empty list.
     */
    public List<ImMessage> getPrivateMessages(String userId,String otherId,int seek,int limit){

        List<ImMessage> messageList = new ArrayList<>();
        synchronized (dbHelper){
            if(!database.isOpen()){
                database = dbHelper.getReadableDatabase();
            }
            // The read runs inside a transaction only so that the finally block can pair it with
            // endTransaction.
            database.beginTransaction();

            String sql = buildPrivateQuery(userId, otherId);
            Logger.logSql(sql);

            Cursor cursor = database.rawQuery(sql,null);
            try{
                int index = 0;
                // rows come newest first; prepending leaves the list oldest first
                while(cursor.moveToNext()&&messageList.size()<limit){
                    if(index>=seek){
                        messageList.add(0, ImMessage.creatImMessageByCursor(cursor,this));
                    }
                    index++;
                }
                database.setTransactionSuccessful();
            }catch(Exception e){
                e.printStackTrace();
                Logger.logError("Error: "+e.toString());

                // The finally block still closes the cursor and the connection on this return; the
                // list keeps any rows read before the error.
                return messageList;
            }finally {
                cursor.close();
                database.endTransaction();
                database.close();
            }

        }
        return messageList;
    }

    /**
     * Matches rows owned by userId whose other_id equals otherId, that are not group chats and
     * that have subject 1, 2 or 3, newest first. The two ids are the only caller-supplied values,
     * and both go through quote.
     */
    public String buildPrivateQuery(String userId,String otherId){
        return "SELECT * FROM "+tableName+" where "+colUserId+" = "+quote(userId)+" and "+colOtherId+" = "
                +quote(otherId)+" AND "+colIsGroupchat+" ="+0+
                " " +
                " AND "+colSubject+" in (1,2,3) "+
				" order by "+colMesTime+" Desc";
    }

    /**
     * Returns the newest matching row, or null when none matches or reading fails. A messageType
     * of 0 treats msgId as the other user's id and 1 treats it as a group id. Any other value is
     * itself used as the subject and msgId is ignored; for example, 301 selects the user's newest
     * subject-301 row.
     */
    public ImMessage getMessage(String userId,String msgId,int messageType){
        ImMessage result = null;
        synchronized (dbHelper){
            if(!database.isOpen()){
                database = dbHelper.getReadableDatabase();
            }
            database.beginTransaction();

            String sql;
            switch (messageType){
                case 0:
                    sql = buildPrivateQuery(userId,msgId);
                    break;
                case 1:
                    sql = buildGroupQuery(userId,msgId);
                    break;
                default:
                    sql = buildSubjectQuery(userId, messageType);
                    break;
            }

            Cursor cursor = database.rawQuery(sql,null);
            try{
                if(cursor.moveToNext()){
                    result = ImMessage.creatImMessageByCursor(cursor,this);
                }
                database.setTransactionSuccessful();
            }catch(Exception e){
                e.printStackTrace();
                Logger.logError("Error: "+e.toString());
                return result;
            }finally {
                cursor.close();
                database.endTransaction();
                database.close();
            }

        }
        return result;
    }

    /**
     * Selects every row of one subject for the user, whatever the group flag; the subject is an
     * int, so it is concatenated without quotes.
     */
    public String buildSubjectQuery(String userId,int subject){
        return "SELECT * FROM "+tableName+" where "+colUserId+" = "+quote(userId)+
                " AND "+colSubject+" = "+subject+
                " order by "+colMesTime+" Desc";
    }

    /**
     * Uses the same seek and limit paging as getPrivateMessages and also prepends rows, so the
     * list ends up oldest first.
     */
    public List<ImMessage> getGroupMessages(String userId,String groupId,int seek,int limit){

        List<ImMessage> messageList = new ArrayList<>();
        synchronized (dbHelper){
            if(!database.isOpen()){
                database = dbHelper.getReadableDatabase();
            }
            database.beginTransaction();

            String sql = buildGroupQuery(userId, groupId);
            Logger.logSql(sql);

            Cursor cursor = database.rawQuery(sql,null);
            try{
                int index = 0;
                while(cursor.moveToNext()&&messageList.size()<limit){
                    if(index>=seek){
                        messageList.add(0, ImMessage.creatImMessageByCursor(cursor,this));
                    }
                    index++;
                }
                database.setTransactionSuccessful();
            }catch(Exception e){
                e.printStackTrace();
                Logger.logError("Error: "+e.toString());

                return messageList;
            }finally {
                cursor.close();
                database.endTransaction();
                database.close();
            }

        }
        return messageList;
    }

    /**
     * Same shape as buildPrivateQuery, but it matches group_id instead of other_id and requires
     * is_groupchat = 1.
     */
    public String buildGroupQuery(String userId,String groupId){
        return "SELECT * FROM "+tableName+" where "+colUserId+" = "+quote(userId)+" and "+colGroupId+" = "
                +quote(groupId)+" AND "+colIsGroupchat+" ="+1+
                " " +
                " AND "+colSubject+" in (1,2,3) "+
				" order by "+colMesTime+" Desc";
    }

    /**
     * Same seek and limit paging, but rows are appended, so the list stays newest first; each row
     * is built with creatTaskMessageByCursor.
     */
    public List<ImMessage> getTaskMessages(String userId,int seek,int limit){

        List<ImMessage> messageList = new ArrayList<>();
        synchronized (dbHelper){
            if(!database.isOpen()){
                database = dbHelper.getReadableDatabase();
            }
            database.beginTransaction();

            String sql = buildTaskQuery(userId);
            Logger.logSql(sql);

            Cursor cursor = database.rawQuery(sql,null);
            try{
                int index = 0;
                while(cursor.moveToNext()&&messageList.size()<limit){
                    if(index>=seek){
                        messageList.add(ImMessage.creatTaskMessageByCursor(cursor, this));
                    }
                    index++;
                }
                database.setTransactionSuccessful();
            }catch(Exception e){
                e.printStackTrace();
                Logger.logError("Error: "+e.toString());

                return messageList;
            }finally {
                cursor.close();
                database.endTransaction();
                database.close();
            }

        }
        return messageList;
    }

    /**
     * Only non-group rows with subject 301.
     */
    public String buildTaskQuery(String userId){
        return "SELECT * FROM "+tableName+" where "+colUserId+" = "+quote(userId)+" AND "+colIsGroupchat+" = 0 "+
                " AND "+colSubject+" = 301 "+
                " order by "+colMesTime+" DESC";
    }

    /**
     * Pages by time instead of by offset. A before of 0 starts from the newest row; any other
     * value keeps only rows with mes_time strictly below it. Passing the mes_time of the last row
     * returned fetches the next older page, but rows sharing exactly that time are skipped. At
     * most limit rows are returned, newest first.
     */
    public List<ImMessage> getTaskMessagesBefore(String userId,long before,int limit,int subject){

        List<ImMessage> messageList = new ArrayList<>();
        synchronized (dbHelper){
            if(!database.isOpen()){
                database = dbHelper.getReadableDatabase();
            }
            database.beginTransaction();

            String sql ;

            if(before==0){
                sql = buildSubjectDescQuery(userId,subject);
            }else{
                sql = buildSubjectBeforeQuery(userId,subject,before);
            }
            Logger.logSql(sql);
            Cursor cursor = database.rawQuery(sql,null);
            try{
                while(cursor.moveToNext()&&messageList.size()<limit){
                    messageList.add(ImMessage.creatTaskMessageByCursor(cursor, this));
                }
                database.setTransactionSuccessful();
            }catch(Exception e){
                e.printStackTrace();
                Logger.logError("Error: "+e.toString());

                return messageList;
            }finally {
                cursor.close();
                database.endTransaction();
                database.close();
            }

        }
        return messageList;
    }


    /**
     * Subject 402 also pulls in rows of subject 404; any other subject matches only itself.
     */
    public String buildSubjectDescQuery(String userId,int subject){
        if(subject==402){
            return "SELECT * FROM "+tableName+" where "+colUserId+" = "+quote(userId)+
                    " AND ("+colSubject+" = "+subject+" OR "+colSubject+" = 404)"+
                    " order by "+colMesTime+" Desc";
        }else {
            return "SELECT * FROM " + tableName + " where " + colUserId + " = " + quote(userId) +
                    " AND " + colSubject + " = " + subject +
                    " order by "+colMesTime+" Desc";
        }
    }

    /**
     * Same subject rule as buildSubjectDescQuery, plus a strict mes_time < before bound.
     */
    public String buildSubjectBeforeQuery(String userId,int subject,long before){
        if(subject==402){
            return "SELECT * FROM "+tableName+" where "+colUserId+" = "+quote(userId)+
                    " AND ("+colSubject+" = "+subject+" OR "+colSubject+" = 404)"+
                    " AND "+colMesTime+" < " + before +
                    " order by "+colMesTime+" Desc";
        }else {
            return "SELECT * FROM " + tableName + " where " + colUserId + " = " + quote(userId) +
                    " AND " + colSubject + " = " + subject +
                    " AND "+ colMesTime + " < " + before +
                    " order by "+colMesTime+" Desc";
        }
    }

    /**
     * Deletes every row with this pack id for every user. A null packId becomes the text null
     * through text. The delete commits only if execSQL succeeds.
     */
    public void deleteMessagesByPack(String packId){
        synchronized (dbHelper){
            if(!database.isOpen()){
                database = dbHelper.getReadableDatabase();
            }
            database.beginTransaction();

            String sql = "delete from "+tableName+" where "+
                    colPackId+" = ?";
            Logger.logSql(sql);

            try{
                database.execSQL(sql, new Object[]{text(packId)});
                database.setTransactionSuccessful();
            }catch(Exception e){
                e.printStackTrace();
                Logger.logError("Error: "+e.toString());
                return;
            }finally {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * There is no user filter, so this removes the subject's rows for all users.
     */
    public void deleteMessagesBySubject(int subject){
        synchronized (dbHelper){
            if(!database.isOpen()){
                database = dbHelper.getReadableDatabase();
            }
            database.beginTransaction();

            String sql = "delete from "+tableName+" where "+
                    colSubject+" = "+subject;
            Logger.logSql(sql);

            try{
                database.execSQL(sql);
                database.setTransactionSuccessful();
            }catch(Exception e){
                e.printStackTrace();
                Logger.logError("Error: "+e.toString());
                return;
            }finally {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * Non-group rows with subjects 601 to 604, newest first.
     */
    public String buildSpecialSubjectQuery(String userId){
        return "SELECT * FROM "+tableName+" where "+colUserId+" = "+quote(userId)+" AND "+colIsGroupchat+" = 0 "+
                " AND "+colSubject+" in ( 601,602,603,604 ) "+
                " order by "+colMesTime+" DESC";
    }

    /**
     * Seek and limit paging as in getTaskMessages, appended newest first, but each row is built
     * with creatImMessageByCursor.
     */
    public List<ImMessage> getSpecialMessages(String userId,int seek,int limit){

        List<ImMessage> messageList = new ArrayList<>();
        synchronized (dbHelper){
            if(!database.isOpen()){
                database = dbHelper.getReadableDatabase();
            }
            database.beginTransaction();

            String sql = buildSpecialSubjectQuery(userId);
            Logger.logSql(sql);

            Cursor cursor = database.rawQuery(sql,null);
            try{
                int index = 0;
                while(cursor.moveToNext()&&messageList.size()<limit){
                    if(index>=seek){
                        messageList.add(ImMessage.creatImMessageByCursor(cursor, this));
                    }
                    index++;
                }
                database.setTransactionSuccessful();
            }catch(Exception e){
                e.printStackTrace();
                Logger.logError("Error: "+e.toString());

                return messageList;
            }finally {
                cursor.close();
                database.endTransaction();
                database.close();
            }

        }
        return messageList;
    }
}
