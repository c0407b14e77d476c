/*
 * Checks third-party sign-in through the login_by_qq button for an openid that has no account yet.
 * The flow goes through the identity choice, then the teacher profile form, to
 * TeacherGroupActivity, and the saved users row is checked. A second sign-in with the same openid
 * then goes straight to the teacher home screen without adding a row. setUp registers the package
 * named below as installed and puts the openid and nickname into system properties, which tearDown
 * removes.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.main.TeacherGroupActivity;
import com.fenvolio.wxapp.frame.page.activities.LoginActivity;
import com.fenvolio.wxapp.frame.util.DesCrypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import backend.BackEnd;

/** QQ sign-in (its stand-in) of a new QQ account chooses an identity, completes it, then signs in directly. */
@RunWith(RobolectricTestRunner.class)
public class QqLoginTest {

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Adds the package to Robolectric's package manager, so the device reports that app as
        // installed.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        // Holds the openid that the users row is later looked up by.
        System.setProperty("qq.openid", "QQ0001");
        System.setProperty("qq.nickname", "Lily");
    }

    /**
     * System properties are JVM-wide, so they are cleared to keep them out of later tests.
     */
    @After
    public void tearDown() {
        System.clearProperty("qq.openid");
        System.clearProperty("qq.nickname");
    }

    private static Intent waitForNext(Activity activity) throws Exception {
        final ShadowActivity shadow = Shadows.shadowOf(activity);
        // peekNextStartedActivity does not consume the intent, so waiting does not lose it;
        // getNextStartedActivity then takes it, so the next call sees only later starts.
        Jobs.waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void newQqAccountChoosesTeacherCompletesItsProfileAndNextTimeGoesHome() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_by_qq).performClick();
        Intent choose = waitForNext(login);
        assertEquals(OtherLoginIdentityActivity.class.getName(), choose.getComponent().getClassName());

        Activity identity = Robolectric.buildActivity(OtherLoginIdentityActivity.class, choose).setup().get();
        // btn_teacher leads to the teacher completion form and gives the account uType 1.
        identity.findViewById(R.id.btn_teacher).performClick();
        Intent complete = waitForNext(identity);
        assertEquals(CompleteOtherTeacherInfoActivity.class.getName(), complete.getComponent().getClassName());

        Activity form = Robolectric.buildActivity(CompleteOtherTeacherInfoActivity.class, complete).setup().get();
        ((EditText) form.findViewById(R.id.et_username)).setText("lily_t");
        ((EditText) form.findViewById(R.id.et_name)).setText("Lily Wang");
        form.findViewById(R.id.bt_next).performClick();
        assertEquals(TeacherGroupActivity.class.getName(), waitForNext(form).getComponent().getClassName());

        Map<String, Object> account = BackEnd.find("users", "openId", "QQ0001");
        assertEquals("lily_t", account.get("userName"));
        assertEquals("Lily Wang", account.get("realName"));
        assertEquals(1, account.get("uType"));
        // The login activity serves only as the Context for reading the jid of the app's login.
        assertEquals(account.get("jid"), DesCrypto.getJid(login));

        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.login_by_qq).performClick();
        assertEquals(TeacherGroupActivity.class.getName(), waitForNext(again).getComponent().getClassName());
        // A single users row shows that the second sign-in reused the account made the first time.
        assertEquals(1, BackEnd.table("users").size());
    }
}
