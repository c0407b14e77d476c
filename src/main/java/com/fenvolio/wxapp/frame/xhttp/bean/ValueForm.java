package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

/**
 * One value of a study form, keyed by id: a text value (strValue) or, when that is null, a number
 * (intValue).
 */
public class ValueForm implements Serializable {

    int id;
    String strValue;
    int intValue;

    public int getId() {
        return id;
    }

    public String getStrValue() {
        return strValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
