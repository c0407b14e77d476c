/*
 * Shows the personal menu, whose settings item logs the user out through the static logout method.
 * Other code can also call logout with a flag saying whether the logout was caused by a login
 * elsewhere. logout cancels notifications, leaves the XMPP session, sets the "is_login" preference
 * to false, and opens the login screen carrying the flag. It then calls ExitApplication's
 * finishAll and asks the API client to delete this device's tokens for the current jid and
 * registration id.
 */
package com.fenvolio.wxapp.frame.page.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.ExitApplication;
import com.fenvolio.wxapp.frame.page.activities.LoginActivity;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.NotificationHelper;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xmpp.core.XmppManager;
import com.umeng.message.UmengRegistrar;

public class MineRightMenuFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_frame_bottom_fragment_mine_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The click listener is set once the view exists, and onClick tells the items apart by id.
        view.findViewById(R.id.setting_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_view:
                // loggedInElsewhere is always false from this menu.
                logout(getActivity(), false);
                break;
        }
    }

    /**
     * The login screen is started before finishAll is called. The device-token deletion comes
     * last, after finishAll.
     */
    public static void logout(Activity activity, boolean loggedInElsewhere) {
        NotificationHelper.cancelAllNotifications(activity);
        XmppManager.getInstance().logout(activity);
        SharedPrefs.putBoolean(activity, "is_login", false);
        Intent intent = new Intent(activity, LoginActivity.class);
        // The flag reaches the login screen under the "state" extra.
        intent.putExtra("state", loggedInElsewhere);
        activity.startActivity(intent);
        ExitApplication.getInstance().finishAll();
        EttApiClient.deleteDeviceTokens(DesCrypto.getJid(activity), UmengRegistrar.getRegistrationId(activity));
    }
}
