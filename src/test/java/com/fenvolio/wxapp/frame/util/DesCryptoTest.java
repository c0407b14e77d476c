/*
 * Saves a password holding ASCII symbols, a space and Chinese characters. It then checks that the
 * user_password preference exists, does not contain the plain text, and reads back exactly through
 * getUserPassword.
 */
package com.fenvolio.wxapp.frame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DesCryptoTest {

    @Test
    public void storedPasswordIsEncryptedAndReadsBack() {
        Context context = RuntimeEnvironment.getApplication();
        DesCrypto.saveUserPassword("p@ss 中文", context);
        String stored = SharedPrefs.getString2(context, "user_password", null);
        assertNotNull(stored);
        assertFalse(stored.contains("p@ss"));
        assertEquals("p@ss 中文", DesCrypto.getUserPassword(context));
    }
}
