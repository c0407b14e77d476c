package com.fenvolio.wxapp.frame.xhttp.bean;

/**
 * An order that the pay page hands to the app (result 3000; 3001 asks to bind a phone first):
 * orderType 1 is Alipay, orderInfoStr the encrypted order to pay.
 */
public class PayInfoBean extends SuperBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int orderType;
        private String orderId;
        private String orderName;
        private String msg;
        private String orderInfoStr;

        public int getOrderType() {
            return orderType;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOrderName() {
            return orderName;
        }

        public String getMsg() {
            return msg;
        }

        public String getOrderInfoStr() {
            return orderInfoStr;
        }
    }
}
