/*
 * One city row, built by fromCursor from the CITY_ID and CITY_NAME columns of the cursor's current
 * row.
 */
package com.fenvolio.wxapp.frame.db.city;

import android.database.Cursor;

public class CityInfo {
    public long cityId;
    public String cityName;

    public static CityInfo fromCursor(Cursor cursor) {
        CityInfo city = new CityInfo();
        city.cityId = cursor.getLong(cursor.getColumnIndex("CITY_ID"));
        city.cityName = cursor.getString(cursor.getColumnIndex("CITY_NAME"));
        return city;
    }
}
