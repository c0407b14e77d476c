/*
 * Logs in through LoginActivity against accounts made with Jobs.account and checks where each
 * result leads. The outcomes are the home screen for the account's type, an error toast, or the
 * identity chooser when one name and password match two accounts. The logIn helper fills both
 * fields, clicks the button, and returns the activity's shadow once either a started activity or a
 * toast appears.
 */
package com.fenvolio.wxapp.frame.page.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.main.TeacherGroupActivity;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.v2.ch.activities.LoginIdentityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Log in with account and password; an account with several identities chooses one. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
    }

    private ShadowActivity logIn(String name, String password) throws Exception {
        ShadowToast.reset();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        final ShadowActivity shadow = Shadows.shadowOf(login);
        // Resetting toasts first stops a toast from an earlier call ending this wait early. peek
        // leaves the started intent in place, so the caller can still take it with
        // getNextStartedActivity.
        Jobs.waitFor(() -> shadow.peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadow;
    }

    @Test
    public void rightPasswordOpensTheHomeOfTheAccountsType() throws Exception {
        Jobs.account("teacher1", "secret", 1, "2001");
        Intent next = logIn("teacher1", "secret").getNextStartedActivity();
        assertEquals(TeacherGroupActivity.class.getName(), next.getComponent().getClassName());
        // The logged-in account's jid, 2001, is stored; a fresh LoginActivity serves only as the
        // context for reading it.
        assertEquals("2001", DesCrypto.getJid(Robolectric.buildActivity(LoginActivity.class).get()));
    }

    @Test
    public void wrongPasswordStaysOutAndSeveralIdentitiesAreChosenFrom() throws Exception {
        Jobs.account("mum", "secret", 6, "3001");
        // With the wrong password no screen starts, and the latest toast carries the error text.
        assertNull(logIn("mum", "guess").getNextStartedActivity());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

        // A second account with the same name and password, but type 1 and jid 3002, gives mum two
        // identities, so the right password leads to the chooser.
        Jobs.account("mum", "secret", 1, "3002");
        Intent choose = logIn("mum", "secret").getNextStartedActivity();
        assertEquals(LoginIdentityActivity.class.getName(), choose.getComponent().getClassName());
    }
}
