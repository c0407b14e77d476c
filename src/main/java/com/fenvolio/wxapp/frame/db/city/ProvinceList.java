/*
 * Holder for the province list that CityDb.loadProvinces returns.
 */
package com.fenvolio.wxapp.frame.db.city;

import java.util.List;

public class ProvinceList {
    public List<Province> provinces;
}
