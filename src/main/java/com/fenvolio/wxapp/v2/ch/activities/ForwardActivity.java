/*
 * Forwards a chat message, received as an extra, to a contact the user picks. It shows two sources
 * of contacts: recent chat partners from the local meet records, and an overlay list of friend
 * groups built from the cached friend list. Picking anyone other than yourself asks for
 * confirmation. The message's sender, receiver and send flag are then set, ChatActivity is opened
 * with that friend and the message, and this screen closes. Friend groups start collapsed, and
 * toggleGroup inserts or removes child rows in groupedItems, the list the group adapter shows.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chat.ChatActivity;
import com.fenvolio.wxapp.frame.chatdb.JsonRecordDb;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.chatrecord.MeetRecord;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.bean.FriendGroupData;
import com.fenvolio.wxapp.frame.xhttp.bean.FriendListBean;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.v2.adapter.FriendAdapter;

import java.util.ArrayList;
import java.util.List;

public class ForwardActivity extends BaseActivity {

    /**
     * The message to forward. Its uid, friend_id and isSend fields are set just before it is
     * handed to ChatActivity.
     */
    ImMessage forwardMessage;

    ListView listView;
    FriendAdapter recentAdapter;


    View emptyView;
    View friendView;
    View showFriendView;
    View friendTitleBack;
    ListView friendListView;

    /**
     * Every group row and every child row, built once from the cache. toggleGroup copies child
     * rows from here into groupedItems.
     */
    List<FriendAdapter.FriendItem> allFriendItems;
    /**
     * The rows currently shown in the friend overlay. The group adapter is constructed with this
     * same list, and it is re-set after each toggle.
     */
    List<FriendAdapter.FriendItem> groupedItems;
    FriendAdapter groupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_forward);
        forwardMessage = (ImMessage) getIntent().getSerializableExtra("tag_chat_message");


        listView = (ListView) findViewById(R.id.list);
        emptyView = findViewById(R.id.empty_txt);
        friendView = findViewById(R.id.friend_view);
        showFriendView = findViewById(R.id.show_friend_view);
        friendTitleBack = findViewById(R.id.friend_title_back);
        friendListView = (ListView) findViewById(R.id.friend_list);

        setTitleText(getResources().getString(R.string.title_forward));
        // The usual back arrow is hidden. The finish button, relabeled as cancel, closes the
        // screen instead.
        titleBackView().setVisibility(View.GONE);
        Button finishButton = finishButton();
        finishButton.setText(getResources().getString(R.string.tag_cancel));
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The overlay's back only hides the overlay and keeps this activity open.
        friendTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendView.setVisibility(View.GONE);
            }
        });
        showFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendView.setVisibility(View.VISIBLE);
            }
        });

        // Both lists are filled from local storage only; this screen makes no network request.
        loadRecentContacts();
    }

    /**
     * Builds the recent list from meet records stored under your own jid, then loads the cached
     * friend groups and sets up the click handling for the overlay.
     */
    private void loadRecentContacts() {
        List<FriendAdapter.FriendItem> friendItems = new ArrayList<>();
        List<UserData> contactMembers = new ArrayList<>();
        List<MeetRecord> chatRecords = MeetRecordDao.getInstance(getHostActivity()).queryChatRecords(DesCrypto.getJid(getHostActivity()));
        // With no records, the recent list shows its empty state and gets no item click listener.
        if (chatRecords.size() == 0) {
            showRecentList(friendItems);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            UserDbManager userDbManager = UserDbManager.getInstance(getHostActivity());
            for (MeetRecord record : chatRecords) {
                UserData userData = userDbManager.getUser(record.getOtherId());
                // A partner who is not in the local user database gets a placeholder UserData,
                // with the record's other id used as both its id and its name.
                if (userData == null || userData.getUserId() == null) {
                    userData = new UserData();
                    userData.setUserId(record.getOtherId());
                    userData.setUserName(record.getOtherId());
                }
                contactMembers.add(userData);
            }
            for (UserData userData : contactMembers) {
                friendItems.add(new FriendAdapter.FriendItem(userData.getUserId(), false, false, "", 1, userData));
            }
            showRecentList(friendItems);
            // Both click handlers run the same steps: check the position is in range, reject
            // yourself, confirm, forward. They differ only in which adapter they read from.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Before using the position, the code checks that the adapter's list exists,
                    // that the position falls inside it and that the row there is not null.
                    if (recentAdapter.getItems() != null && recentAdapter.getItems().size() > position && recentAdapter.getItems().get(position) != null) {
                        if (recentAdapter.getItems().get(position).getUserData().getUserId().equals(DesCrypto.getJid(getHostActivity()))) {
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.create_chat_self_error);
                        } else {
                            new NormalDialog.Builder(getSelfActivity())
                                    .setMessage(getResources().getString(R.string.hint_forward) + " \n" + recentAdapter.getItems().get(position).getUserData().getUserName())
                                    .setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            // The forwarded copy is marked as sent by you to the
                                            // chosen friend, so ChatActivity receives it ready to
                                            // send.
                                            forwardMessage.uid = DesCrypto.getJid(getSelfActivity());
                                            forwardMessage.friend_id = recentAdapter.getItems().get(position).getUserData().getUserId();
                                            forwardMessage.isSend = true;
                                            Logger.logTest("iniChatData : " + recentAdapter.getItems().get(position).getUserData().getUserName());
                                            Intent intent = new Intent(getHostActivity(), ChatActivity.class);
                                            intent.putExtra("tag_friend_data", recentAdapter.getItems().get(position).getUserData());
                                            intent.putExtra("tag_chat_message", forwardMessage);
                                            startActivity(intent);
                                            // Finishing here takes this screen off the back stack,
                                            // so going back from the chat skips it.
                                            finish();
                                        }
                                    })
                                    .setNegativeButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                                    .create().show();
                        }
                    }
                }
            });
        }
        // The grouped friend overlay is filled and made clickable with or without recent records.
        loadCachedFriends();
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Type 1 rows are groups and expand or collapse when tapped. Type 2 rows are
                // friends and start the forward. Any other type does nothing.
                switch (groupedItems.get(position).getType()) {
                    case 1:
                        // toggleGroup edits groupedItems in place. setItems then makes the adapter
                        // show the new rows.
                        toggleGroup(position);
                        groupAdapter.setItems(groupedItems);
                        break;
                    case 2:
                        if (groupAdapter.getItems() != null && groupAdapter.getItems().size() > position && groupAdapter.getItems().get(position) != null) {
                            if (groupAdapter.getItems().get(position).getUserData().getUserId().equals(DesCrypto.getJid(getHostActivity()))) {
                                ToastUtil.showShortToastRes(getHostActivity(), R.string.create_chat_self_error);
                            } else {
                                new NormalDialog.Builder(getSelfActivity())
                                        .setMessage(getResources().getString(R.string.hint_forward) + " \n" + groupAdapter.getItems().get(position).getUserData().getUserName())
                                        .setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                forwardMessage.uid = DesCrypto.getJid(getSelfActivity());
                                                forwardMessage.friend_id = groupAdapter.getItems().get(position).getUserData().getUserId();
                                                forwardMessage.isSend = true;
                                                Logger.logTest("iniChatData : " + groupAdapter.getItems().get(position).getUserData().getUserName());
                                                Intent intent = new Intent(getHostActivity(), ChatActivity.class);
                                                intent.putExtra("tag_friend_data", groupAdapter.getItems().get(position).getUserData());
                                                intent.putExtra("tag_chat_message", forwardMessage);
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .setNegativeButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        })
                                        .create().show();
                            }
                        }

                        break;
                }
            }
        });
    }

    /**
     * Reads the friend list cached in JsonRecordDb and shows its groups only when the cached
     * result is 1. A missing entry leaves the overlay empty, and a failed cast or read is logged.
     */
    public void loadCachedFriends() {
        JsonRecordDb.JsonEntry friendEntry = JsonRecordDb.getInstance(getHostActivity()).loadFriendList();

        if (friendEntry != null) {
            try {
                FriendListBean friendListBean = (FriendListBean) friendEntry.getContent();
                if (friendListBean.getResult() == 1) {
                    showFriendGroups(friendListBean.getData());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError(e.toString());
            }
        }
    }

    /**
     * 显示或隐藏组
     */
    private void toggleGroup(int groupPosition) {
        // Only acts when the position is inside the shown list and the row there is a group; any
        // other tap is ignored.
        if (groupPosition < groupedItems.size() && groupedItems.get(groupPosition).getType() == 1) {
            if (groupedItems.get(groupPosition).isExpanded()) {
                groupedItems.get(groupPosition).setExpanded(false);
                FriendAdapter.FriendItem friendItem = groupedItems.get(groupPosition);
                List<FriendAdapter.FriendItem> removeItems = new ArrayList<>();
                // Collapsing removes the run of rows right after the group whose sort value is
                // greater than the group's. The scan stops at the first row that does not meet
                // this.
                for (int i = groupPosition + 1; i < groupedItems.size(); i++) {
                    if (friendItem.getSort() < groupedItems.get(i).getSort()) {
                        removeItems.add(groupedItems.get(i));
                    } else {
                        break;
                    }
                }
                groupedItems.removeAll(removeItems);
            } else {
                groupedItems.get(groupPosition).setExpanded(true);
                // Expanding inserts every child whose extra equals the group row's name. Each one
                // goes in at groupPosition + 1, so the children appear in the reverse of their
                // order in allFriendItems.
                for (FriendAdapter.FriendItem friendItem : allFriendItems) {
                    if (friendItem.getExtra().equals(groupedItems.get(groupPosition).getName())) {
                        // Child rows are reset to collapsed each time they are inserted.
                        friendItem.setExpanded(false);
                        groupedItems.add(groupPosition + 1, friendItem);
                    }
                }
            }

        }
    }

    /**
     * Replaces both lists on every call. groupedItems starts with only the group rows, so every
     * group is shown collapsed.
     */
    private void showFriendGroups(FriendListBean.FriendListData data) {
        allFriendItems = new ArrayList<>();
        groupedItems = new ArrayList<>();
        for (FriendGroupData groupData : data.getGroupList()) {
            // The member count comes from the size of the user list, and a null list counts as 0.
            if (groupData.getUserList() == null) {
                groupData.setGroupNum(0);
            } else {
                groupData.setGroupNum(groupData.getUserList().size());
            }
            FriendAdapter.FriendItem friendItem = new FriendAdapter.FriendItem(groupData.getGroupId(), false, true, "", 1, groupData);
            allFriendItems.add(friendItem);
            groupedItems.add(friendItem);
            if (groupData.getUserList() != null) {
                for (UserData userData : groupData.getUserList()) {
                    // A child row has type 2 and its group's id as the extra. That extra is what
                    // toggleGroup matches to find the group's members.
                    FriendAdapter.FriendItem friendItemChild = new FriendAdapter.FriendItem(userData.getUserId(), true, false, groupData.getGroupId(), 2, userData);
                    allFriendItems.add(friendItemChild);
                }
            }
        }
        // The first call hands groupedItems itself to a new adapter. Later calls pass the new list
        // through setItems.
        if (groupAdapter == null) {
            groupAdapter = new FriendAdapter(groupedItems, getHostActivity());
            friendListView.setAdapter(groupAdapter);
        } else {
            groupAdapter.setItems(groupedItems);
        }
    }

    /**
     * The first call creates the recent adapter around the given list and attaches it. Later calls
     * replace its rows.
     */
    private void showRecentList(List<FriendAdapter.FriendItem> friendItems) {

        if (recentAdapter == null) {
            recentAdapter = new FriendAdapter(friendItems, getHostActivity());
            listView.setAdapter(recentAdapter);
        } else {
            recentAdapter.setItems(friendItems);
        }
    }
}
