/*
 * Locates and opens the SQLite file ett_im.sqlite in the app's external files directory, with one
 * helper shared through getInstance; the data access classes lock on that helper while they use a
 * handle from getDatabase.
 */
package com.fenvolio.wxapp.v2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class ImDatabaseHelper {
	private static final String DB_NAME ="ett_im.sqlite";
	private Context context;

	private static ImDatabaseHelper instance;

	private static String dbDirectory;

	public static synchronized ImDatabaseHelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new ImDatabaseHelper(ctx);
		}
		return instance;
	}

	public ImDatabaseHelper(Context ctx) {
		this.context = ctx;
	}

	private SQLiteDatabase database;

	public synchronized SQLiteDatabase getDatabase() {
		synchronized (ImDatabaseHelper.getInstance(context)) {
			if (dbDirectory == null) {
				dbDirectory = context.getExternalFilesDir(null)+"/";
			}
			File dbFile = new File(dbDirectory + DB_NAME);
			// A handle is opened only if the file already exists, so a missing file returns
			// whatever handle was kept before, null on the first call.
			if (dbFile.exists()) {
				try{
					database = SQLiteDatabase.openOrCreateDatabase(dbFile,null);
				}catch (Exception e){

				}

			}
			return database;
		}
	}

	public String getDbPath(){
		if (dbDirectory == null) {
			dbDirectory = context.getExternalFilesDir(null)+"/";
		}
		return dbDirectory + DB_NAME;
	}
}
