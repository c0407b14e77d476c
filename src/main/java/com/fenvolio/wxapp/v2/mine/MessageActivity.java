/*
 * Message settings screen with four check boxes, each tied to a boolean in shared preferences.
 * onCreate reads every key with a default of true, so settings that have never been stored show as
 * checked. It then attaches listeners that write the new state on each toggle, so leaving the
 * screen needs no separate save step.
 */
package com.fenvolio.wxapp.v2.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;

/**
 * 消息设置页面
 *
 */
public class MessageActivity extends BaseActivity {

    /**
     * Stored under "mode_trouble"; voiceBox, moveBox and pushBox use "mode_voice", "mode_move" and
     * "mode_push".
     */
    CheckBox  nightBox;
    CheckBox  voiceBox;
    CheckBox  moveBox;
    CheckBox  pushBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_mine_message);
        setTitleText(getResources().getString(R.string.title_message_set));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nightBox =  (CheckBox)findViewById(R.id.night_box);
        voiceBox =  (CheckBox)findViewById(R.id.voice_box);
        moveBox =   (CheckBox)findViewById(R.id.move_box);
        pushBox =   (CheckBox)findViewById(R.id.push_box);

        // The boxes are set before their listeners are attached, so loading the stored values does
        // not write them back.
        nightBox.setChecked(SharedPrefs.getBooleanOrDefault(getApplicationContext(), "mode_trouble", true));
        moveBox.setChecked(SharedPrefs.getBooleanOrDefault(getApplicationContext(), "mode_move", true));
        voiceBox.setChecked(SharedPrefs.getBooleanOrDefault(getApplicationContext(), "mode_voice", true));
        pushBox.setChecked(SharedPrefs.getBooleanOrDefault(getApplicationContext(), "mode_push", true));

        // Each change is written at once with no confirmation; a box and its key must use the same
        // string here as in the read above, or the state will not persist.
        nightBox.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        SharedPrefs.putBoolean(getApplicationContext(), "mode_trouble", isChecked);

                    }
                }
        );

        moveBox.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        SharedPrefs.putBoolean(getApplicationContext(), "mode_move", isChecked);
                    }
                }
        );

        voiceBox.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        SharedPrefs.putBoolean(getApplicationContext(), "mode_voice", isChecked);
                    }
                }
        );

        pushBox.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        SharedPrefs.putBoolean(getApplicationContext(), "mode_push", isChecked);
                    }
                }
        );

    }
}
