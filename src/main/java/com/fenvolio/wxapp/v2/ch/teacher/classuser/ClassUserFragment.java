/*
 * Lists a class's members. A tap opens the user's own personal info page or a chat with another
 * member, and a long press gives the class master delete and change-class actions. showUsers fills
 * the list, takes the master's id from the first user flagged as master, and installs the tap and
 * long-press listeners. The listeners read readOnly and classId, which are set from outside
 * through the setters. A delete goes through updateUserType, which sends a member-management
 * request and on success asks the hosting ClassInfoActivity to reload the class info. A guide that
 * points at the first visible statistics button is scheduled after list loads and idle scrolls,
 * and loadPending keeps two from being queued at once.
 */
package com.fenvolio.wxapp.v2.ch.teacher.classuser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chat.ChatActivity;
import com.fenvolio.wxapp.frame.dialog.ChoiceDialog;
import com.fenvolio.wxapp.frame.dialog.DeleteUserDialog;
import com.fenvolio.wxapp.frame.dialog.NormalDialog;
import com.fenvolio.wxapp.frame.ui.ProgressHelper;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.guide.GuideBuilder;
import com.fenvolio.wxapp.frame.view.guide.GuideDirection;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.EttApiClient;
import com.fenvolio.wxapp.frame.xhttp.bean.SuperBean;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.v2.adapter.ClassUserAdapter;
import com.fenvolio.wxapp.v2.ch.activities.PersonalInfoActivity;
import com.fenvolio.wxapp.v2.ch.teacher.ClassInfoActivity;
import com.fenvolio.wxapp.v2.ch.teacher.classes.ChangeClassActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

/**
 * 班级成员联系列表
 *
 */
public class ClassUserFragment extends Fragment {

    ListView listView;
    View emptyView;

    ClassUserAdapter adapter;

    /**
     * Set once, from the first non-empty user list that contains a master, and never reset. Later
     * lists keep the earlier value. Long presses offer actions only when this equals the current
     * user's jid.
     */
    String masterId;
    String classId;

    /**
     * When true, a long press does nothing beyond consuming the event.
     */
    boolean readOnly;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_teacher_fragment_class_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

    }

    private void bindViews(View view)
    {
        listView = (ListView) view.findViewById(R.id.list_user);
        emptyView = view.findViewById(R.id.empty_view);
        // Each time scrolling comes to rest, the guide is scheduled one second later unless an
        // attempt is already pending. The delay lets the rows settle before the search for a
        // statistics button.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if(scrollState==SCROLL_STATE_IDLE && !loadPending){
                    loadPending = true;
                    // Scroll callbacks arrive on the UI thread, so this Handler binds to its
                    // looper and the delayed guide runs there too, where view access is allowed.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            showStatisticsGuide();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showUsers(List<UserData> users){
        // users must not be null. An empty list shows the empty view, clears the adapter's rows and
        // leaves the listeners as they were.
        if (users.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            if(adapter != null){
                adapter.setUsers(users);
            }
        }else{
            emptyView.setVisibility(View.GONE);
            // Only the first user with getIsMaster() == 1 is taken. If no user is flagged,
            // masterId stays null and every later list is searched again.
            if(masterId == null){
                for (UserData user : users) {
                    if(user.getIsMaster() == 1){
                        masterId = user.getUserId();
                        break;
                    }
                }
            }
            if(adapter == null){
                adapter = new ClassUserAdapter(users, getActivity());
                listView.setAdapter(adapter);
            }else{
                adapter.setUsers(users);
            }
            // Both listeners are installed again on every non-empty list. They read
            // adapter.getUsers() at click time, so the position always maps to the rows currently
            // shown. Group rows ignore taps.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserData user = adapter.getUsers().get(position);
                    if(!user.isGroup()){
                        // A row whose user id matches the current user's jid opens
                        // PersonalInfoActivity with that id. For any other row, a user with
                        // getIsReadyUser() == 1 gets an error toast instead of a chat, and
                        // everyone else opens ChatActivity with the whole UserData.
                        if(user.getUserId().equals(DesCrypto.getJid(getActivity()))){
                            Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                            intent.putExtra("tag_jid", user.getUserId());
                            startActivity(intent);
                        }else{
                            if(user.getIsReadyUser() == 1){
                                ToastUtil.showShortToastRes(getActivity(), R.string.create_chat_ready_error);
                            }else{
                                Intent intent = new Intent(getActivity(), ChatActivity.class);
                                intent.putExtra("tag_friend_data", user);
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Actions appear only for non-group rows, when the fragment is not read-only,
                    // and when the current user's jid equals masterId. The method returns true in
                    // every case, so a long press never falls through to the tap handler.
                    final UserData user = adapter.getUsers().get(position);
                    if(!user.isGroup()){
                        if(!readOnly){
                            if(masterId != null && masterId.equals(DesCrypto.getJid(getActivity()))){
                                ChoiceDialog.ChoiceDialogBuilder builder = new ChoiceDialog.ChoiceDialogBuilder(getActivity());
                                // User types 3 and 4 get only a delete button. Types 1 and 2 get a
                                // change button, plus a delete button unless the row is the
                                // current user. Any other type builds the dialog builder but shows
                                // nothing.
                                switch (user.getUserType()) {
                                    case 4:
                                    case 3:
                                        builder.setButton1(R.string.dialog_delete,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                        // The delete confirmation's negative button carries
                                                        // the dialog_choice_y label and performs the delete.
                                                        // The positive button carries dialog_choice_n and
                                                        // only closes the dialog.
                                                        Dialog deleteDialog = new DeleteUserDialog.Builder(getActivity())
                                                                .setNegativeButton(R.string.dialog_choice_y,
                                                                        new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                // The DeleteUserDialog's checked state picks the
                                                                                // type sent to the server: checked sends 2 and
                                                                                // unchecked sends 1.
                                                                                updateUserType(user.getUserId(),
                                                                                        ((DeleteUserDialog)dialog).isChecked()?2:1);
                                                                                dialog.cancel();
                                                                            }
                                                                        })
                                                                .setPositiveButton(R.string.dialog_choice_n,
                                                                        new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                dialog.cancel();
                                                                            }
                                                                        })
                                                                .create();
                                                        deleteDialog.show();
                                                    }
                                                });
                                        builder.create().show();
                                        break;
                                    case 1:
                                    case 2:
                                        // The master cannot delete their own row, but can still
                                        // use the change action on it.
                                        if(!user.getUserId().equals(DesCrypto.getJid(getActivity()))){
                                            builder.setButton1(R.string.dialog_delete,
                                                    new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    Dialog deleteDialog = new DeleteUserDialog.Builder(getActivity())
                                                            .setNegativeButton(R.string.dialog_choice_y,
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            updateUserType(user.getUserId(), ((DeleteUserDialog) dialog).isChecked() ? 2 : 1);
                                                                            dialog.cancel();
                                                                        }
                                                                    })
                                                            .setPositiveButton(R.string.dialog_choice_n,
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            dialog.cancel();
                                                                        }
                                                                    })
                                                            .create();
                                                    deleteDialog.show();
                                                }
                                            });
                                        }
                                        builder.setButton2(R.string.dialog_change,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // ChangeClassActivity receives the member's jid,
                                                        // this fragment's classId and the member's subject
                                                        // string. Nothing in this fragment refreshes the
                                                        // list when that activity returns.
                                                        Intent intent = new Intent(getActivity(), ChangeClassActivity.class);
                                                        intent.putExtra("jid", user.getUserId());
                                                        intent.putExtra("classId", classId);
                                                        intent.putExtra("subjectStr", user.getSubjectStr());
                                                        startActivity(intent);
                                                        dialog.cancel();
                                                    }
                                                });
                                        builder.create().show();
                                        break;
                                }
                            }
                        }
                    }
                    return true;
                }
            });
            // The first non-empty list schedules the guide after one second. Later lists skip this
            // while an attempt is still pending.
            if(!loadPending){
                loadPending = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        showStatisticsGuide();
                    }
                }, 1000);
            }

        }
    }

    /**
     * A progress indicator shows until either callback hides it. onMessage parses the body as a
     * SuperBean: a result below 1 shows the server's message in a dialog, and anything else shows
     * the message as a toast and reloads the class info. onResult always hides the progress and
     * shows the network-error toast.
     */
    private void updateUserType(String userId, final int type){
        ProgressHelper.showProgress(getActivity());
        EttApiClient.manageClassMemberSimple(getActivity(), userId, classId, type, new BaseHttpTask() {
            @Override
            public void onMessage(String responseString) {
                ProgressHelper.hideProgress(getActivity());
                try {
                    SuperBean resultBean = new Gson().fromJson(responseString, SuperBean.class);
                    if(resultBean.getResult() < 1){
                        Dialog dialog = new NormalDialog.Builder(getActivity())
                                .setMessage(resultBean.getMsg())
                                .setPositiveButton(R.string.dialog_choice_y,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        }).create();
                        dialog.show();
                    }else{
                        ToastUtil.showShortToast(getActivity(), resultBean.getMsg());
                        ((ClassInfoActivity)getActivity()).loadClassInfo();
                    }
                } catch (Exception e) {
                    // A body that fails to parse lands here too, so it is reported as a network
                    // error rather than crashing.
                    ToastUtil.showShortToastRes(getActivity(), R.string.net_error);
                }
            }

            @Override
            public void onProgress(long total, long current, boolean isUploading) {
            }

            @Override
            public void onResult(HttpException requestError, String responseString) {
                ProgressHelper.hideProgress(getActivity());
                ToastUtil.showShortToastRes(getActivity(), R.string.net_error);
            }
        });
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * True from the moment a guide attempt is scheduled until showStatisticsGuide finishes or
     * showGuide finds its target hidden. This keeps scroll-idle events and list loads from
     * stacking delayed runs.
     */
    private boolean loadPending;

    /**
     * Gives up quietly when the target is not on screen, clearing loadPending so a later idle
     * scroll can try again. A target without an id gets a tag built from the host class's simple
     * name before the guide attaches to it.
     */
    private void showGuide(View statView) {
        if(!statView.isShown()){
            loadPending = false;
            return;
        }
        if(statView.getId() == View.NO_ID)
            statView.setTag(getHost().getClass().getSimpleName() + "_class_user_item");
        ImageView guideImage = new ImageView(getActivity());

        guideImage.setImageResource(R.drawable.v211_classlist_statistics_guide_page);

        // The guide image sits at the left-top of the target, aligned to it and shifted by (100,
        // -20). It is built, attached and shown in a single chain, and set to dismiss
        // automatically.
        GuideBuilder.with(getActivity()).setTarget(statView)
                .setGuideView(guideImage).setDirection(GuideDirection.LEFT_TOP)
                .alignTarget()
                .setOffset(100, -20)
                .setAutoDismiss(true)
                .build().attach().show();
    }

    // Shows the guide on the first visible statistics button in the list
    private void showStatisticsGuide() {
        // Only rows currently laid out as children of the ListView are searched, so off-screen
        // rows are never checked. If no visible button is found, nothing shows and the flag is
        // still cleared.
        for (int i = 0 ; i < listView.getChildCount() ; i++){
            View statView = listView.getChildAt(i).findViewById(R.id.btn_statistics);
            if(statView!=null && statView.isShown()){
                showGuide(statView);
                break;
            }
        }
        loadPending = false;
    }

}
