/*
 * Shows the about screen. The version label holds a fixed app-name prefix followed by the
 * installed version name, and the screen closes when the title back control is tapped.
 */
package com.fenvolio.wxapp.v2.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.AppInstallUtil;

public class AppInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_mine_about);
        setTitleText(getResources().getString(R.string.tag_mine_normal_info));
        ((TextView) findViewById(R.id.version)).setText("示范学堂 " + AppInstallUtil.getVersionName(getApplicationContext()));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
