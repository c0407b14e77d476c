/*
 * Loads one page of chat history for a conversation and puts it into a ChatMessageAdapter shown in
 * an XListView. onPreExecute snapshots the scroll distance from the bottom, the page time and the
 * current row count before any work starts. doInBackground either asks the server for group
 * history through ApiRequests, delivering results in the callback, or reads the local
 * TalkRecordDbManager store. Both paths end in applyMessages, which sets time labels, turns state
 * 2 into -1, and then either prepends older rows, keeping the view in place, or replaces
 * everything when refresh is set.
 */
package com.fenvolio.wxapp.frame.chat.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.lidroid.xutils.exception.HttpException;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.adapter.ChatMessageAdapter;
import com.fenvolio.wxapp.frame.chatdb.TalkRecordDbManager;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.NetworkUtil;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.GroupRecordBean;
import com.fenvolio.wxapp.frame.xhttp.bean.GroupRecordItem;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.frame.xmpp.core.MessageParser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HistoryLoadTask extends AsyncTask<Void, Void, List<ImMessage>> {

    XListView listView;
    ChatMessageAdapter adapter;
    Activity activity;
    String chatId;
    boolean fromServer;
    /**
     * False means prepend older history from pageOffset; true means reload from offset 0 and
     * replace the adapter contents.
     */
    boolean refresh=false;
    /**
     * Rows per local database page; the server request sends only pageTime.
     */
    int pageSize=30;
    int offsetFromBottom=0;
    String pageTime;
    int pageOffset;

    /**
     * Equivalent to the other constructor with refresh false.
     */
    public HistoryLoadTask(Activity activity, String chatId, boolean fromServer, XListView listView, ChatMessageAdapter adapter) {
        this.activity = activity;
        this.chatId = chatId;
        this.fromServer = fromServer;
        this.listView = listView;
        this.adapter = adapter;
        this.refresh=false;
    }

    public HistoryLoadTask(Activity activity, String chatId, boolean fromServer, XListView listView, ChatMessageAdapter adapter,boolean refresh) {
        this.activity = activity;
        this.chatId = chatId;
        this.fromServer = fromServer;
        this.listView = listView;
        this.adapter = adapter;
        this.refresh=refresh;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Distance of the first visible row from the last row, so prepending keeps the same row in
        // view. With 50 rows and first visible 20, this gives 29; after 30 more rows, selection is
        // 80-29-1=50.
        offsetFromBottom=adapter.getCount()-listView.getFirstVisiblePosition()-1;
        // An empty adapter or a refresh uses the fixed constant; otherwise the top row's time, the
        // oldest loaded message, is sent as text.
        pageTime=adapter.getCount()==0||refresh?"1922865297000":adapter.getMessages().get(0).time+"";
        // Rows already shown become the local offset, so with 30 rows the next local page starts
        // at offset 30.
        pageOffset=adapter.getCount();
    }

    @Override
    protected List<ImMessage> doInBackground(Void... voids) {
        List<ImMessage> messages = null;
        // In this branch messages stays null, so onPostExecute does nothing and the callback below
        // applies the list itself.
        if (fromServer && NetworkUtil.isNetworkAvailable(activity)) {
            String time=pageTime;
            ApiRequests.getGroupChatList(activity, chatId, time, new BaseHttpTask() {
                @Override
                public void onProgress(long total, long current, boolean loading) {

                }

                @Override
                public void onResult(HttpException error, String msg) {
                    // Any result only stops the pull-to-refresh indicator here.
                    listView.stopRefresh();
                }

                @Override
                public void onMessage(String msg) {

                    listView.stopRefresh();

                    try {
                        GroupRecordBean groupRecordBean = new Gson().fromJson(msg, GroupRecordBean.class);
                        if (groupRecordBean.getResult() == 1) {
                            List<ImMessage> list = new ArrayList<>();
                            // An empty or null data list still reaches applyMessages, which then
                            // shows the empty-record toast unless refreshing.
                            if (groupRecordBean.getData() == null || groupRecordBean.getData().size() == 0) {
                            } else {
                                //以下是成功获得聊天记录
                                for (GroupRecordItem groupRecordItem : groupRecordBean.getData()) {

                                    // A record that fails to parse is skipped with its stack
                                    // trace, so the rest of the page still loads.
                                    try {

                                        String itemMsg = groupRecordItem.getMsg();

                                        ImMessage imMessage = ImMessage.getImMessage(MessageParser.parseMessage(itemMsg), activity);

                                        if (imMessage != null) {
                                            // Inserting at index 0 reverses the server's order.
                                            list.add(0, imMessage);
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                            applyMessages(list);
                        } else {
                            // Any result other than 1 shows the server's msg text.
                            ToastUtil.showShortToast(activity, groupRecordBean.getMsg());
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A body that cannot be read as GroupRecordBean shows the network error
                        // toast.
                        ToastUtil.showShortToastRes(activity, R.string.net_error);
                    }

                }
            });
        } else {
            // A refresh reads from offset 0 at once; a normal load waits one second, then
            // continues from pageOffset.
            int offset=0;
            if(!refresh){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                }
                offset=pageOffset;
            }

            // With fromServer set but no network, locally stored group messages are used;
            // otherwise private ones, both keyed by the own jid and chatId.
            if(fromServer){
                //获取历史群组消息
                messages = TalkRecordDbManager.getInstance(activity).getGroupMessages(DesCrypto.getJid(activity), chatId, offset, pageSize);
            }else{
                messages=TalkRecordDbManager.getInstance(activity).getPrivateMessages(DesCrypto.getJid(activity), chatId,offset, pageSize);
            }

        }
        return messages;
    }

    @Override
    protected void onPostExecute(List<ImMessage> imMessages) {
        super.onPostExecute(imMessages);
        if(imMessages!=null){
            applyMessages(imMessages);
        }
    }

    private void applyMessages(List<ImMessage> imMessages) {

        listView.stopRefresh();

        //更新时间戳Flag数据
        if (adapter.getCount() == 0) {
            updateTimeFlags(imMessages, null);
        } else {
            ImMessage first = adapter.getMessages().get(0);
            updateTimeFlags(imMessages, first);
        }

        //设置消息状态
        for (ImMessage m : imMessages) {
            // Every loaded message in state 2 is set to -1 before display.
            if (m.state == 2) {
                m.state = -1;
            }
        }
        if (!refresh) {
            //添加到头部
            if (imMessages.size() != 0) {
                adapter.prependMessages(imMessages);
                listView.setSelection(adapter.getCount()-offsetFromBottom-1);
            } else {
                ToastUtil.showShortToastRes(activity, R.string.chat_record_is_empty);
            }
        }else{
            adapter.setMessages(imMessages);
            // Scrolling to the end is posted 10 ms later instead of right after setMessages.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(adapter.getCount());
                }
            },10);
        }
    }

    /**
     * The first message always shows its time. Later ones show it only when they fall in a
     * different minute from the last shown one, so 10:01, 10:01, 10:03 gives shown, hidden, shown.
     * Whole minutes are compared, so 10:05 and 11:05 differ.
     */
    private void updateTimeFlags(List<ImMessage> imMessages, ImMessage first) {
        if (imMessages == null || imMessages.size() == 0) {
            return;
        }
        long lastTime = 0;
        for (int i = 0; i < imMessages.size(); i++) {
            ImMessage message = imMessages.get(i);
            if (i == 0) {
                message.isShowTime = true;
                lastTime = message.time;
            } else {
                if (lastTime / 60000 != message.time / 60000) {
                    message.isShowTime = true;
                    lastTime = message.time;
                }
            }
        }

        // For example, if the last labelled new message is at 10:07:05 and the current top is at
        // 10:07:40, the top's label is cleared.
        if (first != null && lastTime / 60000 == first.time / 60000) {
            first.isShowTime = false;
        }
    }
}
