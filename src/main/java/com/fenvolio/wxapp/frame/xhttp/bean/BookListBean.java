package com.fenvolio.wxapp.frame.xhttp.bean;

public class BookListBean extends SuperBean {
}
