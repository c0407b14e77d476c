package com.fenvolio.wxapp.v2.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads remind rows from the shared IM database. Every call closes its handle afterwards.
 */
public class RemindRecordDao {

    private static RemindRecordDao instance = null;
    private Context context;
    private SQLiteDatabase database;
    private ImDatabaseHelper helper;

    public RemindRecordDao(Context context) {
        helper = ImDatabaseHelper.getInstance(context);
        database = helper.getDatabase();
        this.context = context;
    }

    public static synchronized RemindRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new RemindRecordDao(context);
        }
        return instance;
    }

    public List<RemindRecord> getRemindRecords() {
        List<RemindRecord> reminds = new ArrayList<RemindRecord>();
        synchronized (helper) {
            // A null handle means the file was absent when this singleton was built. It is
            // retried on each call, and the result stays empty while the file is still absent.
            if (database == null) {
                database = helper.getDatabase();
            }
            if (database != null) {
                if (!database.isOpen()) {
                    database = helper.getDatabase();
                }
                Cursor cursor = null;
                try {
                    // Only rows of type 8 are read, oldest first.
                    cursor = database.rawQuery("select * from remind_record where type = 8 order by time asc ", null);
                    while (cursor.moveToNext()) {
                        try {
                            RemindRecord remind = RemindRecord.fromCursorWithPayload(cursor);
                            reminds.add(remind);
                        } catch (Exception e) {
                            // A row that fails to map is skipped and the loop goes on.
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // A failed query or cursor ends the loop, but the rows already read are still
                    // returned.
                    e.printStackTrace();
                } finally {
                    if(cursor != null){
                        cursor.close();
                    }
                    // The next call sees a closed handle and reopens it through the helper.
                    database.close();
                }
            }
            return reminds;
        }
    }
}
