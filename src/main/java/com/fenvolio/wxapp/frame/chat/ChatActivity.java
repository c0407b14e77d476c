/*
 * One-to-one chat screen built on SuperChatActivity's hooks. handleIntent reads the friend's
 * UserData from the "tag_friend_data" extra, and that user id becomes the chat id used by the
 * other methods. Incoming messages are filtered to this friend: subjects 1, 2 and 3 are added to
 * the list, while 101 and 102 only mark the chat read and reload the profile from UserDbManager.
 * friendData is shared state that lookups replace, and sending is refused while either block flag
 * is 1.
 */
package com.fenvolio.wxapp.frame.chat;

import android.content.Intent;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;

public class ChatActivity extends SuperChatActivity {

    /**
     * Set by handleIntent and replaced whenever a database lookup finds a row, so the title, block
     * checks and avatar read the newest copy.
     */
    UserData friendData;

    @Override
    public void handleIntent(Intent intent) {
        friendData = (UserData) intent.getSerializableExtra("tag_friend_data");
        Logger.logTest("iniChatData : " + (friendData != null ? friendData.getUserName() : null));

        // Without a user or user id the screen shows an error toast and closes, because getChatId
        // and the block checks dereference this object.
        if (friendData != null && friendData.getUserId() != null) {
            titleText.setText(friendData.getUserName());
        } else {
            ToastUtil.showShortToastRes(getSelfActivity(), R.string.create_chat_error);
            finish();
            return;
        }
    }

    @Override
    public void refreshChatInfo() {
        String jid=getChatId();
        // Marks this conversation read before the profile reload.
        MeetRecordDao.markRead(ChatActivity.this, jid);
        UserData user = UserDbManager.getInstance(getHostActivity()).getUser(jid);
        // When the store has no row, the current data and title stay as they are.
        if (user != null) {
            friendData = user;
            setTitleText(friendData.getUserName());
        }
    }

    @Override
    public boolean canSend() {
        // The block flag is checked first, so with both flags at 1 only the block hint is shown.
        if (friendData.getBlock() == 1) {
            ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_message_is_block);
            return false;
        }
        if (friendData.getIsBlocked() == 1) {
            ToastUtil.showShortToastRes(getHostActivity(), R.string.hint_message_is_blocked);
            return false;
        }
        return true;
    }

    @Override
    public String getChatId() {
        return friendData.getUserId();
    }

    @Override
    public boolean isGroupChat() {
        return false;
    }


    @Override
    public void onReceiveMessage(ImMessage message) {
        // Only messages whose friend_id equals this chat's user id pass; all others are dropped.
        if (message != null && getChatId().equals(message.friend_id)) {
            // Subjects 1 to 3 are displayed; 101 and 102 are not displayed and only trigger
            // refreshChatInfo; any other subject is ignored.
            boolean messageLegal = message.subject == 1
                    || message.subject == 2
                    || message.subject == 3
                    || message.subject == 101
                    || message.subject == 102;

            if (messageLegal) {
                if (message.subject == 101 || message.subject == 102) {
                    refreshChatInfo();
                } else {
                    addMessage(message);
                }
            }
        }
    }

    @Override
    public String getAvatarUrl(String userId) {

        // A photo that is null or shorter than 5 characters counts as missing; the row stored for
        // userId then replaces friendData and the title, and its photo is returned.
        if (friendData.getUserPhoto() == null || friendData.getUserPhoto().length() < 5) {
            UserData user = UserDbManager.getInstance(getHostActivity()).getUser(userId);
            if (user != null) {
                friendData = user;
                setTitleText(friendData.getUserName());
            }
        }
        return friendData.getUserPhoto();
    }
}
