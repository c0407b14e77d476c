package com.fenvolio.wxapp.v2.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chat.ChatActivity;
import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.chatrecord.MeetRecord;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.main.ParentGroupActivity;
import com.fenvolio.wxapp.frame.main.StudentGroupActivity;
import com.fenvolio.wxapp.frame.main.TeacherGroupActivity;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.superclass.BaseFragment;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.OneUserBean;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.frame.xmpp.bean.BodyBean;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;
import com.fenvolio.wxapp.v2.adapter.MessageRecordAdapter;
import com.fenvolio.wxapp.v2.campus.activity.HBHXMsgListActivity;
import com.fenvolio.wxapp.v2.ch.teacher.ActivitiesActivity;
import com.fenvolio.wxapp.v2.task.TaskRemindListActivty;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

/**
 * Conversation list tab. It rereads all records from MeetRecordDao on refresh, after a deletion
 * and on every new message, and passes the total unread count to the host activity.
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 没有消息时显示的视图
     */
    View emptyView;

    ListView listView;
    MessageRecordAdapter adapter;

    ImageView titleSkinBr;
    ImageView appBaseBr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_bottom_fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        initViews(view);
    }

    /**
     * 初始化界面
     */
    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty_view);

        TextView tvTitle = (TextView) view.findViewById(R.id.title_text);
        tvTitle.setText(getActivity().getResources().getString(R.string.title_message));
        View titleBar = view.findViewById(R.id.title_view);
        titleBar.setVisibility(View.GONE);


        appBaseBr = (ImageView) view.findViewById(R.id.app_base_br);
        titleSkinBr = (ImageView) view.findViewById(R.id.title_skin_br);

        //列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // Ignores clicks whose position is not backed by a non-null record in the adapter.
                if (adapter.getRecords() != null && adapter.getRecords().size() > position
                        && adapter.getRecords().get(position) != null) {
                    MeetRecord record = adapter.getRecords().get(position);

                    // A conversation with one's own jid is refused with a toast.
                    if (record.getOtherId().equals(DesCrypto.getJid(getActivity()))) {
                        ToastUtil.showShortToastRes(getActivity(), R.string.create_chat_self_error);
                    } else {
                        Intent intent = new Intent();
                        // The record type picks the target screen. Type 0 opens the chat with the
                        // UserData attached in loadMessages, and type 1 opens nothing. Types 601
                        // to 604 share one list screen.
                        switch (record.getType()) {
                            case 0:
                                // 个人消息
                                intent.setClass(getActivity(), ChatActivity.class);
                                intent.putExtra("tag_friend_data", record.getUserData());
                                break;
                            case 1:

                                return;
                            case 301: // 任务提醒列表
                                intent.setClass(getActivity(), TaskRemindListActivty.class);
                                break;
                            case 403: // 班级消息
                                intent.setClass(getActivity(), ActivitiesActivity.class);
                                break;
                            case 601:
                            case 602:
                            case 603:
                            case 604:
                                // 互帮互学消息跳转到列表
                                intent.setClass(getActivity(), HBHXMsgListActivity.class);
                                break;
                            default:
                                break;
                        }
                        startActivity(intent);
                    }
                }
            }
        });
        /**
         * 长按删除操作
         */
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView,
                                           final int position, long id) {
                // 显示是否删除的提示
                NormalDialog.Builder builder = new NormalDialog.Builder(getActivity())
                        .setTitle("").setMessage(R.string.hint_del_record)
                        .setPositiveButton(R.string.dialog_choice_y, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the position captured at long press. The record is deleted
                                // from the database by user id and other id, then from the
                                // adapter's list.
                                MeetRecord record = adapter.getRecords()
                                        .get(position);
                                MeetRecordDao.getInstance(getActivity()).deleteRecord(
                                        record.getUserId(), record.getOtherId());
                                adapter.getRecords().remove(position);

                                adapter.notifyDataSetChanged();
                                dialog.cancel();
                                // If rows remain, the list is reloaded from the database, which
                                // also recomputes the unread count for the host.
                                if (adapter.getCount() != 0) {
                                    emptyView.setVisibility(View.GONE);
                                    loadMessages();
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        })
                        .setNegativeButton(R.string.dialog_choice_n, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
                return true;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();


        BaseActivity.loadSkinIcon(getActivity().getApplicationContext(), titleSkinBr, R.string.fragment_message_title_br,
                R.color.transparent);
        BaseActivity.loadSkinIcon(getActivity(), appBaseBr, R.string.app_base_br,
                R.color.transparent);
    }

    @Override
    public void refresh() {

        loadMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 加载消息列表
     */
    private void loadMessages() {
        // 加载聊天记录，每次都刷新
        int unreadNum = 0;
        // Records are queried for the own jid. Both branches report unreadNum to the host activity
        // chosen by uType, and the cast assumes the host matches that uType.
        List<MeetRecord> records = MeetRecordDao.getInstance(getActivity()).queryVisibleRecords(DesCrypto.getJid(getActivity()));

        if (records.size() == 0){
            updateList(records);
            emptyView.setVisibility(View.VISIBLE);

            // Defaults to 3, the student host, when uType is unset. Types other than 1, 2, 3, 4
            // and 6 report nothing.
            switch (SharedPrefs.getIntOrDefault(getActivity(), "uType", 3)) {
                case 1:
                case 2:
                    ((TeacherGroupActivity) getActivity()).updatePromptNum(unreadNum);
                    break;
                case 3:
                case 4:
                    ((StudentGroupActivity) getActivity()).setBadgeCount(unreadNum);
                    break;
                case 6:
                    ((ParentGroupActivity) getActivity()).setPromptNum(unreadNum);
                    break;
            }
        } else {
            UserDbManager userDbManager = UserDbManager
                    .getInstance(getActivity());
            for (MeetRecord record : records) {
                // Unread counts are summed over all records, for example 2 + 0 + 5 = 7.
                unreadNum += record.getUnread();
                UserData friend = null;

               // System record types get a built UserData with the other id, a fixed name and a
               // photo value unique to the type. Their content is replaced in memory by text taken
               // from the JSON body: the task hint for 301 and the content field otherwise.
               switch (record.getType()){
                   case 403:
                       friend = new UserData();
                       friend.setUserId(record.getOtherId());
                       friend.setUserName(getResources().getString(R.string.hint_class_message));
                       friend.setUserPhoto("-2");
                       record.setContent(BodyBean.getBodyBean(record.getContent()).content);
                       break;
                   case 301:
                       friend = new UserData();
                       friend.setUserId(record.getOtherId());
                       friend.setUserName(getResources().getString(R.string.hint_task_message));
                       friend.setUserPhoto("-1");
                       record.setContent(BodyBean.getBodyBean(record.getContent()).taskInfo.taskHint);
                       break;
                   case 601:
                   case 602:
                   case 603:
                   case 604:
                       friend = new UserData();
                       friend.setUserId(record.getOtherId());
                       friend.setUserName("互帮互学");
                       friend.setUserPhoto("-3");
                       record.setContent(BodyBean.getBodyBean(record.getContent()).content);
                       break;
                   default:
                       // Users missing from the local db, or stored without an id, show their
                       // other id as name. loadUserInfo fetches the profile in the background, and
                       // the row keeps the placeholder until the next load.
                       friend = userDbManager.getUser(record.getOtherId());
                       if (friend == null || friend.getUserId() == null) {
                           // 添加空信息
                           friend = new UserData();
                           friend.setUserId(record.getOtherId());
                           friend.setUserName(record.getOtherId());
                           friend.setUserPhoto("");

                           loadUserInfo(record.getOtherId());
                       }
                       break;
               }

                record.setUserData(friend);
            }
            switch (SharedPrefs.getIntOrDefault(getActivity(), "uType", 3)) {
                case 1:
                case 2:
                    ((TeacherGroupActivity) getActivity()).updatePromptNum(unreadNum);
                    break;
                case 3:
                case 4:
                    ((StudentGroupActivity) getActivity()).setBadgeCount(unreadNum);
                    break;
                case 6:
                    ((ParentGroupActivity) getActivity()).setPromptNum(unreadNum);
                    break;
            }
            emptyView.setVisibility(View.GONE);
            updateList(records);
        }
    }

    /**
     * A reply with result above 0 replaces the user in the local db. Failures and parse errors are
     * ignored, and the list is not redrawn here.
     */
    private void loadUserInfo(String userId) {
        ApiRequests.getUserInfo(getActivity(), userId, new BaseHttpTask() {
            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onResult(HttpException requestError, String result) {

            }

            @Override
            public void onMessage(String message) {
                try {
                    Gson gson = new Gson();
                    OneUserBean bean = gson.fromJson(message, OneUserBean.class);
                    if (bean.getResult() > 0) {
                        UserDbManager.getInstance(getActivity()).replaceUser(bean.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载更新会话列表
     */
    private void updateList(List<MeetRecord> records) {
        // The adapter is created on the first call. Later calls only swap in the new records.
        if (adapter == null) {
            adapter = new MessageRecordAdapter(records, getActivity());
            listView.setAdapter(adapter);
        } else {
            adapter.setRecords(records);
        }

        // Scrolls back to the top after every non-empty load.
        if (adapter.getCount() != 0) {
            listView.setSelection(0);
        }
    }

    /**
     * The message itself is not used. Any incoming message triggers a full reread of the list.
     */
    public void onNewMessage(ImMessage message) {
        loadMessages();
    }
}
