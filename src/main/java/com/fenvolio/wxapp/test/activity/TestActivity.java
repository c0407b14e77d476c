/*
 * Inflates the test layout in onCreate and looks up its view pager and number text view, storing
 * both in fields without further use.
 */
package com.fenvolio.wxapp.test.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fenvolio.wxapp.R;

public class TestActivity extends Activity {

    private ViewPager viewPager;
    private TextView numText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_test);

        viewPager = (ViewPager)findViewById(R.id.view_pager);
        numText = (TextView)findViewById(R.id.num_txt);
    }
}
