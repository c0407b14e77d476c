/*
 * Checks that SignUtil signs the URL followed by its parameters, sorted by key, percent-encoded
 * and with empty values dropped, and that a request carrying its own sign entry verifies.
 */
package com.fenvolio.common.codec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;

public class SignUtilTest {

    @Test
    public void signIsOverTheSortedEncodedNonEmptyParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", "42");
        params.put("name", "a b");
        params.put("empty", "");
        String url = "http://school.learnapp.example/api/login";
        // Expected: "name" sorts before "uid", the space becomes %20, and "empty" is left out.
        assertEquals(url + "&name=a%20b&uid=42", SignUtil.buildQueryString(url, params));
        String sign = SignUtil.buildSign(url, params);
        assertEquals(CodecUtil.encodeBase64(CodecUtil.digest(url + "&name=a%20b&uid=42")), sign);

        params.put("uid", "43");
        assertFalse(sign.equals(SignUtil.buildSign(url, params)));
        params.put("sign", SignUtil.buildSign(url, params));
        assertTrue(SignUtil.verifyRequest(url, params, params.get("sign")));
    }
}
