/*
 * Extends SuperBean with a public list of SubjectTitleData as data.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class SubjectBean extends SuperBean {
    public List<SubjectTitleData> data;
}
