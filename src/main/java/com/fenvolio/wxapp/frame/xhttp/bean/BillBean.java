/*
 * Data holder for a bill response: the bean wraps a DataBean, which holds a list of
 * PayOrderListBean entries, each one order with its id, source, icon, name, message, time, price
 * and payment state. Every member is a plain getter or setter with no checks, so any field never
 * set stays null for objects and zero for numbers.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class BillBean extends SuperBean{


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so a DataBean can be created on its own without an enclosing BillBean
     * instance.
     */
    public static class DataBean {
        /**
         * Null until set, so readers must check it before iterating.
         */
        private List<PayOrderListBean> payOrderList;

        public List<PayOrderListBean> getPayOrderList() {
            return payOrderList;
        }

        public void setPayOrderList(List<PayOrderListBean> payOrderList) {
            this.payOrderList = payOrderList;
        }

        public static class PayOrderListBean {

            /**
             * Held as a long rather than an int, so ids beyond the int range fit.
             */
            private long orderId;
            private int orderFrom;
            private String orderIcon;
            private String orderName;
            private String orderMsg;
            private String orderTime;
            /**
             * Price kept as text, not a number, so any arithmetic on it needs parsing first.
             */
            private String orderPayPrice;
            /**
             * Payment state as a raw int; its values are not interpreted anywhere in this class.
             */
            private int orderPayState;

            public long getOrderId() {
                return orderId;
            }

            public void setOrderId(long orderId) {
                this.orderId = orderId;
            }

            public int getOrderFrom() {
                return orderFrom;
            }

            public void setOrderFrom(int orderFrom) {
                this.orderFrom = orderFrom;
            }

            public String getOrderIcon() {
                return orderIcon;
            }

            public void setOrderIcon(String orderIcon) {
                this.orderIcon = orderIcon;
            }

            public String getOrderName() {
                return orderName;
            }

            public void setOrderName(String orderName) {
                this.orderName = orderName;
            }

            public String getOrderMsg() {
                return orderMsg;
            }

            public void setOrderMsg(String orderMsg) {
                this.orderMsg = orderMsg;
            }

            public String getOrderTime() {
                return orderTime;
            }

            public void setOrderTime(String orderTime) {
                this.orderTime = orderTime;
            }

            public String getOrderPayPrice() {
                return orderPayPrice;
            }

            public void setOrderPayPrice(String orderPayPrice) {
                this.orderPayPrice = orderPayPrice;
            }

            public int getOrderPayState() {
                return orderPayState;
            }

            public void setOrderPayState(int orderPayState) {
                this.orderPayState = orderPayState;
            }
        }
    }
}
