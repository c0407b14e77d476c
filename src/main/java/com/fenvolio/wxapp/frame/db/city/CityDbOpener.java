/*
 * Provides the connection to citys.sqlite. On first use it copies the file from the app's assets
 * into the app's files directory, then opens it and caches the handle, returning the cached one
 * while it stays open. Both the instance lock and the class lock are held, so copying and opening
 * happen one at a time even across instances.
 */
package com.fenvolio.wxapp.frame.db.city;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.fenvolio.wxapp.frame.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityDbOpener {
    private static final int BUFFER_SIZE = 1024;
    private static final String DB_FILE_NAME = "citys.sqlite";
    private static CityDbOpener instance;
    /**
     * Static and set on the first openDatabase call, so later instances reuse the directory taken
     * from the first context.
     */
    private static String dbDir;
    private SQLiteDatabase database;
    private Context context;

    public CityDbOpener(Context context) {
        this.context = context;
    }

    public static synchronized CityDbOpener getInstance(Context context) {
        if (instance == null) {
            instance = new CityDbOpener(context);
        }
        return instance;
    }

    /**
     * 获得数据库连接对象，如果数据库文件不存在，从assets复制
     */
    public synchronized SQLiteDatabase openDatabase() {
        synchronized (CityDbOpener.class) {
            if (dbDir == null) {
                dbDir = FileUtil.getAppDir(context, "files");
            }
            // Built by plain concatenation, so dbDir must end with a path separator.
            File dbFile = new File(dbDir + DB_FILE_NAME);
            if (!dbFile.exists()) {
                try {
                    new File(dbDir).mkdirs();// 创建文件夹
                    AssetManager am = context.getAssets();

                    InputStream is = null;
                    try {
                        is = am.open(DB_FILE_NAME);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileOutputStream fos = new FileOutputStream(dbFile);
                    // The asset is copied in chunks of at most BUFFER_SIZE bytes; a 2500-byte file
                    // is written as 1024, 1024 and 452 bytes, and read returns -1 at the end.
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int count = 0;

                    // 循环读取文件内容，每次最多读取buffer.length字节

                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count); // 将读取的输入流写出到输出流
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (database != null && database.isOpen()) {
                return database;
            }
            // A closed handle is replaced here; if opening throws, the previous value is returned,
            // which is null on the first call.
            try {
                database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return database;
        }
    }
}
