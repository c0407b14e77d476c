/*
 * Drives the password-change and phone-binding screens under Robolectric against the in-process
 * BackEnd tables, with a student account created and logged in before each test. Each test fills
 * the form's EditTexts, clicks a button and waits for the toast that the click raises. It then
 * checks the toast text, whether the activity is finishing or what result it set, and the fields
 * of the account row. tearDown ends background tasks so the binding screen's countdown does not
 * outlive the test.
 */
package com.fenvolio.wxapp.v2.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.v2.api.DesCipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackEnd;

/** A logged-in user changes the password with the old one, and binds a phone with a texted code. */
@RunWith(RobolectricTestRunner.class)
public class PasswordAndPhoneTest {

    private Context context;
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        context = RuntimeEnvironment.getApplication();
        // The tests read this row's "pwd" and "phone" after the change is made through the
        // screens, so they expect the backend to write into this same map.
        me = Jobs.account("stu", "old", 3, "7001");
        Jobs.logIn("7001", 3);
    }

    /**
     * Resetting the toast shadow first means the wait can only end on a toast raised by this
     * click, not on one left from an earlier step.
     */
    private static void clickAndWaitForToast(Activity activity, int button) throws Exception {
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        Jobs.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    /** The code's countdown stops with the test. */
    @After
    public void tearDown() throws Exception {
        Jobs.endTasks();
    }

    @Test
    public void passwordChangesOnlyWithTheRightOldOne() throws Exception {
        Activity form = Robolectric.buildActivity(EditPwdActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_password)).setText("guess");
        ((EditText) form.findViewById(R.id.et_new_password)).setText("fresh");
        // The same form is reused for both attempts, and only et_password changes between them, so
        // the outcome depends on the old password alone.
        clickAndWaitForToast(form, R.id.bt_next);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.et_password)).setText("old");
        clickAndWaitForToast(form, R.id.bt_next);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // The server copy is the DES hex of the new password under the app's web_pwd_key, while
        // DesCrypto's stored user password is the plain text.
        assertEquals(new DesCipher(context.getString(R.string.web_pwd_key)).encryptToHex("fresh"), me.get("pwd"));
        assertEquals("fresh", DesCrypto.getUserPassword(context));
    }

    @Test
    public void phoneIsBoundWithItsCodeUnlessAnotherStudentHoldsIt() throws Exception {
        // A second student already holds this number, so the first validate click must be refused.
        Jobs.account("other", "pw", 3, "7002").put("phone", "13500000009");
        Activity form = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_phone)).setText("13500000009");
        clickAndWaitForToast(form, R.id.bt_validate);
        assertEquals("该手机号已绑定其他账号", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_phone)).setText("13500000001");
        // No toast is awaited here; the test waits for the backend's phone_codes row instead and
        // reads the texted code from it.
        form.findViewById(R.id.bt_validate).performClick();
        Jobs.waitFor(() -> BackEnd.find("phone_codes", "phone", "13500000001") != null);
        String code = (String) BackEnd.find("phone_codes", "phone", "13500000001").get("code");
        ((EditText) form.findViewById(R.id.et_validate)).setText(code);
        clickAndWaitForToast(form, R.id.bt_next);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(form).getResultCode());
        assertEquals("13500000001", me.get("phone"));
    }
}
