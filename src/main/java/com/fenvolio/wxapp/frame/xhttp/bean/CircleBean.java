/*
 * Wraps a public list of CircleData entries, null until assigned.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class CircleBean extends SuperBean {
    public List<CircleData> circleDatas;
}
