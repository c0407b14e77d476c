/*
 * Two group kinds, each carrying an int code that value() returns and getType maps back.
 */
package com.fenvolio.wxapp.v2.campus.bean;

public enum ClassmatesGroupType {

    // 班级

    GROUP(1),

    // 年级
    GRADE(2);

    private int type;

    ClassmatesGroupType(int type) {
        this.type = type;
    }

    public static ClassmatesGroupType getType(int type) {
        switch (type) {
            case 1:
                return GROUP;
            case 2:
                return GRADE;
        }
        // Any code other than 1, such as 0 or 5, falls back to GRADE.
        return GRADE;
    }

    public int value() {
        return type;
    }
}
