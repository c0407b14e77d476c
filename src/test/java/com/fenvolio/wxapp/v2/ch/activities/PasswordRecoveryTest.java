/*
 * Walks password recovery from the login screen: phone and texted code, a choice between the
 * identities that share the phone, a new password, then the parent home screen.
 * RegisterTest.textedCode requests the code and reads it back from the phone_codes table. The test
 * first submits a wrong code, then the real one, and finally checks that the code works only once.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.main.ParentGroupActivity;
import com.fenvolio.wxapp.frame.page.activities.LoginActivity;
import com.fenvolio.wxapp.frame.util.DesCrypto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackEnd;

/** A forgotten password is recovered by phone: the texted code, which identity, a new password, then in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
    }

    /** The code's countdown stops with the test. */
    @After
    public void tearDown() throws Exception {
        Jobs.endTasks();
    }

    @Test
    public void phoneWithTwoIdentitiesChoosesTheParentAndLogsInWithTheNewPassword() throws Exception {
        // Two accounts, a type-6 one and a type-3 one, share one phone number, which is why
        // recovery asks which identity to reset.
        Jobs.account("mum", "old", 6, "6001").put("phone", "13600000001");
        Map<String, Object> student = Jobs.account("kid", "kidpw", 3, "6002");
        student.put("phone", "13600000001");
        // Kept so that the test can show afterwards that only the chosen identity's password
        // changed.
        Object studentPwd = student.get("pwd");

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_pwd_bt).performClick();
        Activity phoneForm = Robolectric.buildActivity(EditPhoneActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) phoneForm.findViewById(R.id.et_validate)).setText("000000");
        String code = RegisterTest.textedCode(phoneForm, "13600000001");
        phoneForm.findViewById(R.id.bt_next).performClick();
        assertNull(Jobs.nextScreen(phoneForm));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) phoneForm.findViewById(R.id.et_validate)).setText(code);
        phoneForm.findViewById(R.id.bt_next).performClick();
        Intent choose = Jobs.nextScreen(phoneForm);
        assertEquals(EditPwdIdentityActivity.class.getName(), choose.getComponent().getClassName());

        Activity identity = Robolectric.buildActivity(EditPwdIdentityActivity.class, choose).setup().get();
        // btn_parent picks the type-6 account, jid 6001, for the new password.
        identity.findViewById(R.id.btn_parent).performClick();
        Activity pwdForm = Robolectric.buildActivity(PwdEditActivity.class,
                Shadows.shadowOf(identity).getNextStartedActivity()).setup().get();
        ((EditText) pwdForm.findViewById(R.id.et_password)).setText("newpw");
        pwdForm.findViewById(R.id.bt_next).performClick();
        assertEquals(ParentGroupActivity.class.getName(), Jobs.nextScreen(pwdForm).getComponent().getClassName());
        // After the reset the app is logged in as the parent; the login activity serves only as
        // the Context for reading the stored jid.
        assertEquals("6001", DesCrypto.getJid(login));
        // The student's stored pwd is unchanged, because only the chosen identity is reset.
        assertEquals(studentPwd, student.get("pwd"));

        // the code is spent: the same jid can't be given a password again without a new code
        pwdForm.findViewById(R.id.bt_next).performClick();
        assertNull(Jobs.nextScreen(pwdForm));
        assertEquals("请先验证手机号", ShadowToast.getTextOfLatestToast());
    }
}
