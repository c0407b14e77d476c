package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

public class ResourcesData implements Serializable {
}
