// Stands in for xUtils 2.x RequestParams (com.lidroid.xutils.http.RequestParams), under the
// obfuscated name the app calls: query string parameters go on the URL, body parameters into a
// form body, and files make the body multipart (com.a.a.c_2 sends them).
package com.a.a.e;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class c {

    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    /** addQueryStringParameter */
    public void c(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    /** addBodyParameter */
    public void d(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    /** addBodyParameter(String, File): sent as a file part of a multipart body */
    public void a(String name, File file) {
        fileParams.put(name, file);
    }

    /** getQueryStringParams */
    public List<NameValuePair> d() {
        return queryStringParams;
    }

    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }
}
