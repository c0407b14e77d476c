/*
 * Builds the home setting screen. onCreate sets the title and back action through BaseActivity
 * helpers and looks up the school and net choice views, items and labels into fields. No listeners
 * or data are attached to them here.
 */
package com.fenvolio.wxapp.v2.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;

public class HomeSettingActivity extends BaseActivity {

    /**
     * Choice, item and label views for the school and net options; they are assigned in onCreate
     * and not read anywhere else in this class.
     */
    View schoolChoice, netChoice;
    View schoolItem, netItem;
    TextView schoolText, netText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_mine_home);

        setTitleText(getResources().getString(R.string.title_home_set));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        schoolChoice = findViewById(R.id.choice_school);
        netChoice = findViewById(R.id.choice_net);
        schoolItem = findViewById(R.id.choice_school_item);
        netItem = findViewById(R.id.choice_net_item);
        schoolText = (TextView) findViewById(R.id.txt_school);
        netText = (TextView) findViewById(R.id.txt_net);


    }
}
