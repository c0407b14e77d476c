/*
 * Drives the profile screen and the settings update check against BackEnd, with user 4001 logged
 * in. user is the account map returned by Jobs.account, and the waits poll its fields to see when
 * the screens have saved a change. Each check waits on both that map and the shown text, so both
 * the stored value and the display are covered.
 */
package com.fenvolio.wxapp.v2.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.Jobs;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import backend.BackEnd;

/** The user's own profile (sex, city, photo) and the update check with the package download. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private Context context;
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        Jobs.fresh();
        context = RuntimeEnvironment.getApplication();
        // The account map is kept so later waits can watch its sex, city, province and photo
        // fields change.
        user = Jobs.account("tom", "secret", 4, "4001");
        Jobs.logIn("4001", 4);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileChangesAreKeptAndShown() throws Exception {
        final Activity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        // The name text appearing shows the profile has loaded before any row is clicked.
        Jobs.waitFor(() -> "Name 4001".equals(text(info, R.id.name_txt)));

        info.findViewById(R.id.sex_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        final String female = context.getString(R.string.tag_sex_2);
        // The second sex button is expected to store sex 2 and show the tag_sex_2 string.
        Jobs.waitFor(() -> Integer.valueOf(2).equals(user.get("sex")) && female.equals(text(info, R.id.sex_txt)));

        // The city dialog lists the provinces of the app's city table; the second one is chosen with its first city.
        info.findViewById(R.id.city_view).performClick();
        Dialog cities = ShadowDialog.getLatestDialog();
        ListView provinces = (ListView) cities.findViewById(R.id.province_list);
        provinces.performItemClick(null, 1, 1);
        cities.findViewById(R.id.negativeButton).performClick();
        // The wait needs both a saved city and a space in the shown text, which the next assertion
        // requires to be province, a space, then city.
        Jobs.waitFor(() -> user.get("city") != null && text(info, R.id.city_txt).contains(" "));
        assertEquals(user.get("province") + " " + user.get("city"), text(info, R.id.city_txt));

        // A photo from the album: the clip screen is asked for one, and the clipped file it gives back is uploaded.
        info.findViewById(R.id.head_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        ShadowActivity.IntentForResult clip = Shadows.shadowOf(info).getNextStartedActivityForResult();
        assertEquals(ImgClipActivity.class.getName(), clip.intent.getComponent().getClassName());
        // The clip screen is started for a result, with the extra "type" 602.
        assertEquals(602, clip.intent.getIntExtra("type", 0));
        byte[] picture = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0x80, 0, (byte) 0xff, (byte) 0xd9};
        File clipped = new File(context.getCacheDir(), "clip.jpg");
        FileOutputStream out = new FileOutputStream(clipped);
        out.write(picture);
        out.close();
        // The clipped file's path is returned under "bitmap" with RESULT_OK, as the clip screen's
        // result would be.
        Shadows.shadowOf(info).receiveResult(clip.intent, Activity.RESULT_OK,
                new Intent().putExtra("bitmap", clipped.getAbsolutePath()));
        // The photo is saved once the account's URL matches the "photo" value in SharedPrefs.
        Jobs.waitFor(() -> user.get("photo") != null && user.get("photo").equals(SharedPrefs.getString(context, "photo", null)));
        // Downloading that URL gives back exactly the bytes written to the clipped file.
        assertArrayEquals(picture, Jobs.download(String.valueOf(user.get("photo"))));
    }

    @Test
    public void updateCheckTellsUpToDateOrDownloadsAForcedRelease() throws Exception {
        // The app is 1.0: an older release is no update.
        BackEnd.table("app_versions").add(BackEnd.json("appId", "581", "deviceType", "2", "version", "0.9", "forceType", 2,
                "title", "0.9", "message", "old", "apk", new byte[]{1}));
        // Opening NormalActivity runs the update check; with only release 0.9 available, the hint
        // shows is_new.
        final Activity settings = Robolectric.buildActivity(NormalActivity.class).setup().get();
        final String upToDate = context.getString(R.string.is_new);
        Jobs.waitFor(() -> upToDate.equals(text(settings, R.id.txt_udpate_hint)));

        // A newer forced release: the check says so and offers it; its package is downloaded and installed.
        byte[] apk = {'P', 'K', 3, 4, (byte) 0x90, 0, 7};
        // For the offer to appear, version 1.10 has to count as newer than the app's 1.0.
        BackEnd.table("app_versions").add(BackEnd.json("appId", "581", "deviceType", "2", "version", "1.10", "forceType", 2,
                "title", "新版本", "message", "更快", "apk", apk));
        // Clearing old dialogs means the dialog awaited below belongs to the new activity.
        ShadowDialog.reset();
        // A second NormalActivity repeats the check, now with the newer release in the table.
        final Activity again = Robolectric.buildActivity(NormalActivity.class).setup().get();
        final String shouldUpdate = context.getString(R.string.should_update);
        Jobs.waitFor(() -> shouldUpdate.equals(text(again, R.id.txt_udpate_hint)) && ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("新版本", ((TextView) offer.findViewById(R.id.title)).getText().toString());
        // Accepting the offer downloads the package and starts an ACTION_VIEW install intent with
        // the APK MIME type.
        offer.findViewById(R.id.positiveButton).performClick();
        final ShadowActivity shadow = Shadows.shadowOf(again);
        Jobs.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install URI is read through the content resolver, and its bytes must equal the
        // release's apk field.
        InputStream in = context.getContentResolver().openInputStream(install.getData());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            got.write(b);
        }
        in.close();
        assertArrayEquals(apk, got.toByteArray());
    }
}
