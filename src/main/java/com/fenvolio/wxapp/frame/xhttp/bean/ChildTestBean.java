/*
 * Wraps a public list of ChildTestData entries, null until assigned.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class ChildTestBean extends SuperBean {
    public List<ChildTestData> datas;
}
