/*
 * Shows a static layout under a fixed title whose back button just closes the screen.
 */
package com.fenvolio.wxapp.v2.netschool.video;

import android.os.Bundle;
import android.view.View;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;

public class LockedKPointActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v211_activity_locked_kpoint);
        requestStoragePermission();
    }

    /**
     * Only sets the title text and a back handler that finishes the activity; onCreate calls it
     * once after setting the layout.
     */
    private void requestStoragePermission() {
        setTitleText("点播课");
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockedKPointActivity.this.finish();
            }
        });
    }
}
