/*
 * A single task kind with code 1; getType returns RESOURCES for every integer, known or not.
 */
package com.fenvolio.wxapp.v2.campus.bean;

public enum TaskType {

    RESOURCES(1);

    private int type;

    TaskType(int type) {
        this.type = type;
    }

    public static TaskType getType(int type) {
        switch (type) {
            case 1:
                return RESOURCES;
        }
        return RESOURCES;
    }
}
