package com.fenvolio.wxapp;

import com.fenvolio.wxapp.frame.chatdb.HistoryDb;
import com.fenvolio.wxapp.frame.chatdb.JsonRecordDb;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.chatdb.VideoRecordDao;
import com.fenvolio.wxapp.frame.db.city.CityDb;
import com.fenvolio.wxapp.frame.db.city.CityDbOpener;
import com.fenvolio.wxapp.v2.db.ImDatabaseHelper;
import com.fenvolio.wxapp.v2.db.RemindRecordDao;
import com.fenvolio.wxapp.v2.db.TalkRecordDao;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from one test to the next, while each test gets new files. The app's
 * database singletons are forgotten before a test, so that it reads and writes its own files.
 */
public final class DatabaseSingletons {

    public static void reset() throws Exception {
        Class<?>[] classes = {UserDbManager.class, TalkRecordDbManager.class, MeetRecordDao.class, HistoryDb.class,
                JsonRecordDb.class, VideoRecordDao.class, CityDb.class, CityDbOpener.class, ImDatabaseHelper.class,
                TalkRecordDao.class, RemindRecordDao.class};
        for (Class<?> c : classes) {
            for (String name : new String[]{"instance", "dbDirectory"}) {
                try {
                    Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (NoSuchFieldException e) {
                    // not every class has both
                }
            }
        }
    }
}
