/*
 * One province row read from PROVINCE_ID and PROVINCE_NAME, with a city list that CityDb fills
 * from city_info.
 */
package com.fenvolio.wxapp.frame.db.city;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Province {
    public Long provinceId;
    public String provinceName;
    public List<CityInfo> cities;

    public static Province fromCursor(Cursor cursor) {
        Province province = new Province();
        // Starts empty, so cities is never null even when no city query runs.
        province.cities = new ArrayList<CityInfo>();
        province.provinceId = cursor.getLong(cursor.getColumnIndex("PROVINCE_ID"));
        province.provinceName = cursor.getString(cursor.getColumnIndex("PROVINCE_NAME"));
        return province;
    }
}
