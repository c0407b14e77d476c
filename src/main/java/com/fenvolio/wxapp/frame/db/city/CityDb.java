/*
 * Reads the bundled province and city tables into a ProvinceList. One query lists every province,
 * then one query per province fills its cities by PROVINCE_ID. The handle comes from CityDbOpener,
 * is locked on that opener while in use and is closed at the end of each load, so the next call
 * reopens it through the opener.
 */
package com.fenvolio.wxapp.frame.db.city;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvolio.wxapp.frame.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CityDb {

    private static CityDb instance = null;

    private CityDbOpener opener;
    private SQLiteDatabase database;

    public CityDb(Context context) {
        opener = CityDbOpener.getInstance(context);
        database = opener.openDatabase();
    }

    public static synchronized CityDb getInstance(Context context) {
        if (instance == null) {
            instance = new CityDb(context);
        }
        return instance;
    }

    public ProvinceList loadProvinces() {
        ProvinceList provinceList = new ProvinceList();
        List<Province> provinces = new ArrayList<Province>();
        provinceList.provinces = provinces;

        Cursor cursor = null;
        synchronized (opener) {
            if (!database.isOpen()) {
                database = opener.openDatabase();
            }
            try {
                String sql = "SELECT * FROM province_info;";
                cursor = database.rawQuery(sql, null);
                // All provinces are collected before any city query runs, because the next
                // rawQuery replaces this cursor.
                while (cursor.moveToNext()) {
                    provinces.add(Province.fromCursor(cursor));
                }

                for (Province p : provinces) {
                    p.cities = new ArrayList<CityInfo>();
                    sql = "SELECT * FROM city_info where PROVINCE_ID = ?;";
                    // Closes the previous cursor (the province cursor on the first pass) before
                    // the variable is reused; the finally block closes only the last one.
                    cursor.close();
                    cursor = database.rawQuery(sql, new String[] {p.provinceId + ""});
                    while (cursor.moveToNext()) {
                        p.cities.add(CityInfo.fromCursor(cursor));
                    }
                }
            } catch (Exception e) {
                // The list built so far is still returned, so it may be partial: provinces not yet
                // reached keep the empty city list from fromCursor.
                Logger.logError("CityDB EE" + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                database.close();
            }
        }
        return provinceList;
    }
}
