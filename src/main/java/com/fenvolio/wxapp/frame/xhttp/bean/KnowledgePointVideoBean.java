package com.fenvolio.wxapp.frame.xhttp.bean;

public class KnowledgePointVideoBean extends SuperBean {
}
