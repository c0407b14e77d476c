/*
 * Declares no members of its own, so it carries only what SuperBean provides.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class DiscoverPostBean extends SuperBean {
}
