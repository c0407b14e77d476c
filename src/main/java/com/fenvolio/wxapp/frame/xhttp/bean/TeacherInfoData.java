/*
 * Holds one teacher entry's public name, photo, info and type strings.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class TeacherInfoData {

    public String name;
    public String photo;
    public String info;
    public String type;
}
