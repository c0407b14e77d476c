/*
 * Group chat screen on top of SuperChatActivity. It takes GroupData from the "tag_group_data"
 * extra, closes with an error toast when that or its group id is missing, and uses the group id as
 * chat id. Sending is never refused, refreshChatInfo does nothing and getAvatarUrl returns null.
 */
package com.fenvolio.wxapp.frame.chat;

import android.content.Intent;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.bean.GroupData;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;

public class GroupChatActivity extends SuperChatActivity {

    GroupData groupData;

    @Override
    public void handleIntent(Intent intent) {
        groupData = (GroupData) intent.getSerializableExtra("tag_group_data");
        if (groupData != null && groupData.getGroupId() != null) {
            titleText.setText(groupData.getGroupName());
        } else {
            ToastUtil.showShortToastRes(getSelfActivity(), R.string.create_chat_error);
            finish();
            return;
        }
    }

    @Override
    public void refreshChatInfo() {

    }

    @Override
    public boolean canSend() {
        return true;
    }


    @Override
    public String getChatId() {
        return groupData.getGroupId();
    }

    @Override
    public boolean isGroupChat() {
        return true;
    }


    @Override
    public void onReceiveMessage(ImMessage message) {
        // Matches on groupId rather than friend_id and accepts only subjects 1 to 3;
        // setSelection(getCount()) scrolls to the newest row.
        if (message != null && getChatId().equals(message.groupId) &&
                (message.subject == 1 || message.subject == 2 || message.subject == 3)) {
            chatAdapter.addMessage(message);
            listView.setSelection(chatAdapter.getCount());
        }
    }

    @Override
    public String getAvatarUrl(String userId) {
        return null;
    }
}
