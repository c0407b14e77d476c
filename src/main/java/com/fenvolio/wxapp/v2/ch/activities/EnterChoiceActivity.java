/*
 * Shows the entry choice screen: a title, a back button that closes it, and two choice buttons
 * wired to this activity's click handler.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.os.Bundle;
import android.view.View;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;

public class EnterChoiceActivity extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_enterchoice);
        // Both choice buttons share the single onClick below.
        findViewById(R.id.btn_school).setOnClickListener(this);
        findViewById(R.id.btn_net).setOnClickListener(this);
        setTitleText(getResources().getString(R.string.title_enter));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
