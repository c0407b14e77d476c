/*
 * Launches LoadingActivity with an intent whose three extras, keyed by string resources, carry a
 * jid and a token. A token the back end knows logs that account in, and any other token does not.
 * launchWith builds the intent, advances the main looper past the splash delay, and waits for
 * either a started screen or a toast. A valid token ends at the account's home with its jid stored
 * and is_login set. An unknown token ends with a toast and the flag left false.
 */
package com.fenvolio.wxapp.frame.page.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.BackEnd;

/** Another app launches this one with an account's jid and a token; the splash logs that account in. */
@RunWith(RobolectricTestRunner.class)
public class TokenLoginTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        context = RuntimeEnvironment.getApplication();
    }

    private ShadowActivity launchWith(String jid, String token) throws Exception {
        ShadowToast.reset();
        // The extra keyed by app_x1 carries the app_x5 string, app_x2 carries the jid and app_x3
        // carries the token.
        Intent intent = new Intent(context, LoadingActivity.class)
                .putExtra(context.getString(R.string.app_x1), context.getString(R.string.app_x5))
                .putExtra(context.getString(R.string.app_x2), jid)
                .putExtra(context.getString(R.string.app_x3), token);
        Activity splash = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        final ShadowActivity shadow = Shadows.shadowOf(splash);
        // Either signal ends the wait, since success starts a screen and failure shows a toast.
        // Peeking leaves the intent in place for the test to take.
        Jobs.waitFor(() -> shadow.peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadow;
    }

    @Test
    public void tokenOfAnAccountLogsItInAndOpensItsHome() throws Exception {
        Jobs.account("stu1", "secret", 3, "4001");
        // The tokens row maps T-4001 to jid 4001, the account created just above with type 3,
        // whose home is the student screen.
        BackEnd.table("tokens").add(BackEnd.json("token", "T-4001", "jid", "4001"));

        Intent home = launchWith("4001", "T-4001").getNextStartedActivity();
        assertEquals(StudentGroupActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("4001", DesCrypto.getJid(context));
        assertTrue(SharedPrefs.getBooleanOrDefault(context, "is_login", false));
    }

    @Test
    public void unknownTokenLogsNobodyIn() throws Exception {
        Jobs.account("stu1", "secret", 3, "4001");
        // No tokens row holds "forged", so the back end has nothing to match it against.
        ShadowActivity splash = launchWith("4001", "forged");
        assertNull(splash.getNextStartedActivity());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPrefs.getBooleanOrDefault(context, "is_login", false));
    }
}
