/*
 * Plain holder for a keyed entry's label, count, extra text, flag and time, with a static factory
 * that takes a cursor and a RemindRecordDao.
 */
package com.fenvolio.wxapp.frame.chatrecord;

import android.database.Cursor;

import com.fenvolio.wxapp.v2.db.RemindRecordDao;

public class CursorEntity {
    public String key;
    public String label;
    public int count;
    public String extra;
    public int flag;
    public long time;

    static public CursorEntity fromCursor(Cursor cursor, RemindRecordDao dao) {
        CursorEntity entity = new CursorEntity();
        return entity;
    }
}
