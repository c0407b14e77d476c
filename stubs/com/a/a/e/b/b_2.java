// Stands in for xUtils 2.x HttpRequest (com.lidroid.xutils.http.client.HttpRequest), under the
// obfuscated name the app calls: only its method enum is used.
package com.a.a.e.b;

public class b_2 {

    /** HttpMethod */
    public enum a_2 {
        GET, POST
    }
}
