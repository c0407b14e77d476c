/*
 * Starts LoadingActivity under different stored state and checks which screen it opens next. That
 * is the intro on a first run, the login screen once the intro has been passed, and a
 * type-specific home when a login is stored. startFromSplash builds the splash, moves the main
 * looper three seconds ahead so its delayed step fires, and returns the intent it started. setUp
 * resets the database singletons and closes screens left open by earlier tests.
 */
package com.fenvolio.wxapp.frame.page.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvolio.wxapp.DatabaseSingletons;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ExitApplication;
import com.fenvolio.wxapp.frame.main.ParentGroupActivity;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.main.TeacherGroupActivity;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The splash routes to the intro, the login screen or the home of the stored user type. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        DatabaseSingletons.reset();
        // the screens that earlier tests left open are closed, as on a fresh start
        ExitApplication.getInstance().finishAll();
        context = RuntimeEnvironment.getApplication();
    }

    private Intent startFromSplash() {
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Without advancing the clock, the splash's delayed routing would not have run and no next
        // intent would be recorded.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsTheIntroThenLoginAndLaterRunsGoStraightToLogin() {
        Intent intro = startFromSplash();
        assertEquals(IntroduceActivity.class.getName(), target(intro));
        Activity introduce = Robolectric.buildActivity(IntroduceActivity.class, intro).setup().get();
        introduce.findViewById(R.id.go_bt).performClick();
        assertEquals(LoginActivity.class.getName(),
                target(Shadows.shadowOf(introduce).getNextStartedActivity()));

        // The second start skips the intro because of state left by the first run.
        assertEquals(LoginActivity.class.getName(), target(startFromSplash()));
    }

    @Test
    public void storedLoginOpensTheHomeOfItsUserType() {
        // is_welcome and is_login both true with a stored jid describe a returning, logged-in
        // user, so only uType decides the target.
        SharedPrefs.putBoolean(context, "is_welcome", true);
        SharedPrefs.putBoolean(context, "is_login", true);
        DesCrypto.saveJid("1001", context);
        // Each uType goes with the home at the same index: 1 opens the teacher home, 6 the parent
        // home and 4 the student home.
        int[] types = {1, 6, 4};
        Class<?>[] homes = {TeacherGroupActivity.class, ParentGroupActivity.class, StudentGroupActivity.class};
        for (int i = 0; i < types.length; i++) {
            SharedPrefs.putInt(context, "uType", types[i]);
            assertEquals(homes[i].getName(), target(startFromSplash()));
        }
    }
}
