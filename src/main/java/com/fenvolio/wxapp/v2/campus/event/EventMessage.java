/*
 * Carries one event through EventBus: value is the code that picks the listeners, data is an
 * untyped payload the receiver must cast, and flag is an extra boolean argument.
 */
package com.fenvolio.wxapp.v2.campus.event;

public class EventMessage {
    private int value;
    private Object data;
    private boolean flag; 	  //相当于多了一个布尔类型的参数

    public EventMessage() {
    }

    /**
     * data stays null and flag stays false until their setters are called.
     */
    public EventMessage(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
