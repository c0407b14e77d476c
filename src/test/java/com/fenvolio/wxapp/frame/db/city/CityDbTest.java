/*
 * Reads the provinces with their cities from the database that ships with the app. It checks that
 * the list is not empty and that the province found by id 320000 has the expected name, first city
 * and city ids.
 */
package com.fenvolio.wxapp.frame.db.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenvolio.wxapp.DatabaseSingletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityDbTest {

    @Before
    public void forgetSingletons() throws Exception {
        DatabaseSingletons.reset();
    }

    @Test
    public void provincesLoadWithTheirCitiesFromTheShippedDatabase() {
        ProvinceList list = new CityDb(RuntimeEnvironment.getApplication()).loadProvinces();
        assertFalse(list.provinces.isEmpty());
        Province jiangsu = null;
        for (Province p : list.provinces) {
            if (p.provinceId == 320000L) {
                jiangsu = p;
            }
        }
        assertEquals("江苏省", jiangsu.provinceName);
        assertEquals("南京市", jiangsu.cities.get(0).cityName);
        for (CityInfo city : jiangsu.cities) {
            // Integer division by 10000 keeps the first two digits of a six-digit id. So every
            // city listed under province 320000 must have an id from 320000 to 329999.
            assertEquals(32, city.cityId / 10000);
        }
    }
}
