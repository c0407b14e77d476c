package com.fenvolio.wxapp.v2.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.ImageHelper;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;

/**
 * Info page of the customer-service account (customer_jid), opened from its avatar in the chat,
 * where messages to it also go to the customer-message service. Shows its stored name and photo,
 * or the same defaults as its notifications when the contact is not stored.
 */
public class CustomerInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_customer_info);
        setTitleText(getResources().getString(R.string.title_customer_info));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String customerJid = getResources().getString(R.string.customer_jid);
        UserData customer = UserDbManager.getInstance(getApplicationContext()).getUser(customerJid);
        String name = getResources().getString(R.string.tag_long);
        String photo = "http://assets.example/support/avatar.png";
        if (customer != null && customer.getUserId() != null) {
            if (customer.getUserName() != null) name = customer.getUserName();
            if (customer.getUserPhoto() != null) photo = customer.getUserPhoto();
        }
        ((TextView) findViewById(R.id.customer_name)).setText(name);
        ImageHelper.displayImageWithRes(photo, (ImageView) findViewById(R.id.customer_photo),
                R.drawable.v2_img_user_default, R.drawable.v2_img_user_default);
    }
}
