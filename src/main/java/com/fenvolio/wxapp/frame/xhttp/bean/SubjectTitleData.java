/*
 * Groups a title, an int right_num and a list of SubjectAnswerData.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class SubjectTitleData {
    public String title;
    public int right_num;
    public List<SubjectAnswerData> answer;
}
