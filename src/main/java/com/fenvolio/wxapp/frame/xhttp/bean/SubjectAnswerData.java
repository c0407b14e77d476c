/*
 * Holds one public answer string, given through the only constructor.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class SubjectAnswerData{
    public String answer;

    public SubjectAnswerData(String answer) {
        this.answer = answer;
    }
}
