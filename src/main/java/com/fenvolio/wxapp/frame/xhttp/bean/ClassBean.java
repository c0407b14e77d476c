/*
 * Serializable wrapper around a list of ClassData; unlike most beans here it does not extend
 * SuperBean.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class ClassBean implements Serializable{
    List<ClassData> classList;

    public List<ClassData> getClassList() {
        return classList;
    }

    public void setClassList(List<ClassData> classList) {
        this.classList = classList;
    }
}
