/*
 * Lists the reminder messages stored for the signed-in jid, read from TalkRecordDbManager under
 * subject 402 in isCc mode and 401 otherwise. loadList fetches batches of 30 and passes the time
 * of the adapter's last item as the cursor; its first call creates the ImMessageAdapter.
 * Long-pressing an item deletes that item's pack from both the database and the list. The clear
 * button deletes every message of the subject and then reloads. onCreate must assign clearBtn,
 * emptyView and listView before the first loadList, because loadList touches all three.
 */
package com.fenvolio.wxapp.v2.show;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.v2.adapter.ImMessageAdapter;

import java.util.List;

public class ShowRemindList extends BaseActivity {

    XListView listView;
    View emptyView;
    Button clearBtn;

    /**
     * Stays null until the first loadList call creates it; later calls append to it.
     */
    ImMessageAdapter adapter;
    boolean isCc = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_tast_remind_list);
        isCc = getIntent().getBooleanExtra("isCC", true);
        // Only isCc mode starts the remote load of dynamic messages.
        if (isCc) {
            loadDynamicMessages();
        }
        setTitleText(getResources().getString(R.string.hint_message));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = findViewById(R.id.empty_view);
        listView = (XListView) findViewById(R.id.remind_list);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                listView.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // Loads the next batch of 30, using the last shown item's time as the cursor.
                loadList(0);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's first row is a header, so position 1 maps to item 0.
                position = position - 1;
                try {
                    // A "-1" packId marks the placeholder that loadList appends for a nonzero
                    // loadCount. Clicking it removes the placeholder and loads a normal batch.
                    if (adapter.getItems().get(position).packId.equals("-1")) {
                        adapter.getItems().remove(position);
                        loadList(0);
                    } else {
                        Intent intent = new Intent(getHostActivity(), OneShowActivity.class);
                        intent.putExtra("dynamicId", adapter.getItems().get(position).bodyBean.showInfo.showId);
                        intent.putExtra("isCC", isCc);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Out-of-range positions, or items without body data, end here and are only
                    // logged.
                    e.printStackTrace();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                NormalDialog dialog = new NormalDialog.Builder(getHostActivity())
                        .setTitle("")
                        .setMessage(R.string.hint_del_record).setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Applies the same one-row header offset; the database delete and
                                // the list removal both use this item's pack.
                                String packId = adapter.getItems().get(position - 1).packId;
                                TalkRecordDbManager
                                        .getInstance(getHostActivity())
                                        .deleteMessagesByPack(packId);
                                adapter.getItems().remove(position - 1);
                                adapter.notifyDataSetChanged();
                                dialog.cancel();
                            }
                        }).setNegativeButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create();
                dialog.show();
                return true;
            }
        });
        // Marks the subject's messages as read as soon as the screen opens.
        MeetRecordDao.markRead(this, isCc ? 402 : 401);

        clearBtn = finishButton();
        clearBtn.setText("清空");
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NormalDialog dialog = new NormalDialog.Builder(getHostActivity())
                        .setTitle("")
                        .setMessage(R.string.hint_del_record_all).setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TalkRecordDbManager
                                        .getInstance(getHostActivity())
                                        .deleteMessagesBySubject(isCc ? 402 : 401);
                                // The adapter can still be null here. Emptying its items resets
                                // the loadList cursor to 0 and lets the empty view be
                                // re-evaluated.
                                if (adapter != null) adapter.getItems().clear();
                                dialog.cancel();
                                loadList(0);
                            }
                        }).setNegativeButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create();
                dialog.show();
            }
        });
        loadList(0);
    }

    /**
     * With loadCount 0 this fetches up to 30 records; with any other value it fetches that many
     * and appends a "-1" placeholder item.
     */
    public void loadList(int loadCount) {
        int count;

        // loadCount == 0 loads a page of 30; otherwise a "-1" placeholder item is appended
        ImMessage msg = null;
        if (loadCount == 0) {
            count = 30;
            msg = null;
        } else {
            count = loadCount;
            msg = new ImMessage();
            msg.packId = "-1";
        }
        // The cursor is 0 when the adapter is missing or empty; otherwise it is the time of the
        // adapter's last item.
        List<ImMessage> allMessages = TalkRecordDbManager.getInstance(getHostActivity()).getTaskMessagesBefore(
                DesCrypto.getJid(getApplicationContext()),
                adapter == null || adapter.getItems().size() == 0 ? 0L : adapter
                        .getItems().get(adapter.getCount() - 1).time,
                count, isCc ? 402 : 401);
        if (msg != null) {
            allMessages.add(msg);
        }
        // The empty state appears only when both this batch and the current list are empty; a
        // placeholder item counts as a row.
        if (allMessages.size() == 0 && (adapter == null || adapter.getCount() == 0)) {
            clearBtn.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            clearBtn.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new ImMessageAdapter(getApplicationContext(),
                    allMessages);
            listView.setAdapter(adapter);
        } else {
            adapter.addItems(allMessages);
        }
        // Load-more stays on only after a full batch of 30 at the default size. For example, 30
        // records returned enable it, 12 disable it, and a loadCount other than 0 or 30 disables
        // it.
        if (allMessages.size() < count || count != 30) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
        // Ends the load-more animation in every case, including an empty batch.
        listView.stopLoadMore();
    }

    /**
     * Starts the dynamic message load through EttApiClient.
     */
    protected void loadDynamicMessages() {
        EttApiClient.loadDynamicMessages(getHostActivity());
    }
}
