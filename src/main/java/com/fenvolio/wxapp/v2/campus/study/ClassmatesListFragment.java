/*
 * Shows the user's classes and classmates as a tree flattened into one XListView. The class tree
 * comes from the ClassListBean cached in JsonRecordDb at start, or from ApiRequests.getClassInfo
 * when no cache exists, on pull-to-refresh, or on resume when needsRefresh is set; each accepted
 * reply is cached again. buildList turns the bean into allItems, every row, and visibleItems, the
 * rows handed to the adapter. Tapping a type 1 row either fetches that class's members and
 * rebuilds with it open, or toggles it in place; type 2 opens a chat with the row's user, and type
 * 3 opens Add2ClassActivity.
 */
package com.fenvolio.wxapp.v2.campus.study;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chat.ChatActivity;
import com.fenvolio.wxapp.frame.chatdb.JsonRecordDb;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.superclass.BaseFragment;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassListBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassListBean.ClassTypeList;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassListBean.ClassTypeList.ClassListData;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassListBean.ClassTypeList.ClassListData.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassmateBean;
import com.fenvolio.wxapp.frame.xhttp.bean.FriendGroupData;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.v2.adapter.ClassmateAdapter;
import com.fenvolio.wxapp.v2.adapter.ClassmateAdapter.ClassmateItem;
import com.fenvolio.wxapp.v2.campus.activity.Add2ClassActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ClassmatesListFragment extends BaseFragment {
    XListView listView;
    ClassmateAdapter adapter;
    /**
     * Class tree last loaded; loadClassmates writes member groups into it, then re-caches and
     * rebuilds from it, so it is set before any class row exists.
     */
    ClassListBean classListBean;
    /**
     * Every row built by buildList, including rows hidden under closed classes; toggleGroup copies
     * rows from here when a class opens.
     */
    List<ClassmateItem> allItems;
    /**
     * Rows in display order as given to the adapter; index 0 is the first row added by buildList.
     */
    List<ClassmateItem> visibleItems;
    /**
     * Static, so any code can ask for a reload; onResume consumes it.
     */
    public static boolean needsRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_campus_fragment_classmates_c2hw, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (XListView) view.findViewById(R.id.list);
        // Image loading pauses while the list scrolls or flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadClassList();
            }

            @Override
            public void onLoadMore() {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list header takes the first position
                position = position - 1;
                ClassmateItem item = visibleItems.get(position);
                switch (item.getType()) {
                    case 1:
                        ClassData classData = item.getClassData();
                        // A null group list means this class's members were never fetched: the row
                        // is marked loading and redrawn, and the reply rebuilds the whole list.
                        if (classData.getGroupList() == null) {
                            classData.isLoading = true;
                            adapter.notifyDataSetChanged();
                            loadClassmates(classData, classData.getClassTypeIndex());
                        } else {
                            // Toggling edits visibleItems in place, then the list is handed back
                            // to the adapter to redraw.
                            toggleGroup(position);
                            adapter.setItems(visibleItems);
                        }
                        break;
                    case 2:
                        // No chat is opened with the current user or with a user whose isReadyUser
                        // is 1; any other user is passed to ChatActivity under "tag_friend_data".
                        if (item.getUserData().getUserId().equals(DesCrypto.getJid(getActivity()))) {
                            ToastUtil.showShortToastRes(getActivity(), R.string.create_chat_self_error);
                        } else if (item.getUserData().getIsReadyUser() == 1) {
                            ToastUtil.showShortToastRes(getActivity(), R.string.create_chat_ready_error);
                        } else {
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("tag_friend_data", item.getUserData());
                            startActivity(intent);
                        }
                        break;
                    case 3:
                        Intent intent = new Intent(getActivity(), Add2ClassActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
        loadCachedClassList();
    }

    /**
     * Works on visibleItems only; a position past the end or on a row not of type 1 is ignored.
     */
    private void toggleGroup(int position) {
        if (position < visibleItems.size() && visibleItems.get(position).getType() == 1) {
            if (visibleItems.get(position).isExpanded()) {
                visibleItems.get(position).setExpanded(false);
                ClassmateItem group = visibleItems.get(position);
                // Closing removes the run of rows right after the class whose sort is greater than
                // the class row's sort: with the class at sort 1 and next rows at 2, 3, 3, 1, the
                // first three go and the scan stops at the fourth.
                List<ClassmateItem> removeItems = new ArrayList<ClassmateItem>();
                for (int i = position + 1; i < visibleItems.size(); i++) {
                    if (group.getSort() < visibleItems.get(i).getSort()) {
                        removeItems.add(visibleItems.get(i));
                    } else {
                        break;
                    }
                }
                // Collected first and removed afterwards, so the loop's indices stay valid.
                visibleItems.removeAll(removeItems);
            } else {
                // Opening inserts, in allItems order, every row whose extra equals this row's
                // name, each reset to closed.
                visibleItems.get(position).setExpanded(true);
                // Starting at 1 puts the first match right below the row: a class at position 4
                // with two matches gets them at 5 and 6.
                int index = 1;
                for (ClassmateItem item : allItems) {
                    if (item.getExtra().equals(visibleItems.get(position).getName())) {
                        item.setExpanded(false);
                        visibleItems.add(position + index, item);
                        index++;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before reloading, so one request triggers exactly one reload.
        if (needsRefresh) {
            needsRefresh = false;
            loadClassList();
        }
    }

    /**
     * Left empty; reloads go through loadClassList.
     */
    @Override
    public void refresh() {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asynchronous replies may still arrive after this; the failure paths in loadClassmates
        // check for null, and buildList creates a new adapter.
        adapter = null;
    }

    /**
     * Fetches the whole class tree; on success it replaces classListBean, caches it and rebuilds
     * the list with no class open.
     */
    public void loadClassList() {
        ApiRequests.getClassInfo(getActivity(), 0, new BaseHttpTask() {
            @Override
            public void onProgress(long progress, long total, boolean done) {
            }

            // Treated as the failure callback: it stops the refresh indicator and shows the load
            // error.
            @Override
            public void onResult(HttpException error, String response) {
                listView.stopRefresh();
                ToastUtil.showShortToastRes(getActivity(), R.string.error_get_friend_list);
            }

            @Override
            public void onMessage(String response) {
                // The indicator is stopped before parsing, so it closes whatever the body
                // contains.
                listView.stopRefresh();
                try {
                    Gson gson = new Gson();
                    ClassListBean cl = gson.fromJson(response, ClassListBean.class);
                    // Only a result of 1 is cached and shown; any other result shows the server's
                    // message and keeps the current list.
                    if (cl.getResult() == 1) {
                        classListBean = cl;
                        JsonRecordDb.getInstance(getActivity()).saveClassList(cl, System.currentTimeMillis());
                        // isAll is true here, so the members found are written to the user
                        // database as well.
                        buildList(cl.getData(), true);
                    } else {
                        ToastUtil.showShortToast(getActivity(), cl.getMsg());
                    }
                } catch (Exception e) {
                    // A null or malformed body, or a failure while building, ends here with the
                    // same error message.
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getActivity(), R.string.error_get_friend_list);
                }
            }
        });
    }

    /**
     * classTypeIndex is the class's position in the class type list, so setClassGroupList can find
     * it. On success the bean gets the groups, is cached again and the list rebuilt with this
     * class open; every failure path clears isLoading and redraws if the adapter still exists.
     */
    public void loadClassmates(final ClassData classData, final int classTypeIndex) {
        ApiRequests.getClassUserList(getActivity(), classData.getClassId(), new BaseHttpTask() {
            @Override
            public void onProgress(long progress, long total, boolean done) {

            }


            @Override
            public void onResult(HttpException error, String response) {
                ToastUtil.showShortToastRes(getActivity(), R.string.error_get_friend_list);
                Logger.logError(error.toString());
                classData.isLoading = false;
                // The adapter is null once onDestroy has run.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onMessage(String response) {
                try {
                    Gson gson = new Gson();
                    ClassmateBean classmateBean = gson.fromJson(response, ClassmateBean.class);
                    if (classmateBean.getResult() == 1) {
                        // The bean is updated first so both the cache and the rebuild include the
                        // new members.
                        setClassGroupList(classData.getClassId(), classmateBean.getData().getGroupList(), classTypeIndex);
                        JsonRecordDb.getInstance(getActivity()).saveClassList(classListBean, System.currentTimeMillis());
                        // Passing the class id makes buildList create this class's row already
                        // open, with its group and user rows visible below it.
                        buildList(classListBean.getData(), true, classData.getClassId());
                    } else {
                        ToastUtil.showShortToast(getActivity(), classmateBean.getMsg());
                        classData.isLoading = false;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getActivity(), R.string.error_get_friend_list);
                    classData.isLoading = false;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Searches the current classes of that type first, then the old ones; the first class with a
     * matching id receives groupList and the search stops.
     */
    private void setClassGroupList(final String classId, final List<FriendGroupData> groupList, int classTypeIndex) {
        if (classListBean.getData().getClassTypeList().get(classTypeIndex).getNowClassList() != null) {
            for (ClassData data : classListBean.getData().getClassTypeList().get(classTypeIndex).getNowClassList()) {
                if (data.getClassId().equals(classId)) {
                    data.setGroupList(groupList);
                    return;
                }
            }
        }

        for (ClassData data : classListBean.getData().getClassTypeList().get(classTypeIndex).getOldClassList()) {
            if (data.getClassId().equals(classId)) {
                data.setGroupList(groupList);
                return;
            }
        }
    }

    /**
     * Rebuilds without asking for any class to be opened.
     */
    private synchronized void buildList(final ClassTypeList cl, boolean isAll) {
        buildList(cl, isAll, "");
    }

    /**
     * Rebuilds both row lists from scratch, so rows opened earlier by toggleGroup are closed
     * again; only the class matching classId starts open. Current classes come before old ones
     * within each class type.
     */
    private synchronized void buildList(final ClassTypeList cl, boolean isAll, String classId) {
        // Filled by db.addUser with each member found; used only when isAll is true.
        List<String> members = new ArrayList<String>();

        final UserDbManager db = UserDbManager.getInstance(getActivity());

        allItems = new ArrayList<ClassmateItem>();
        visibleItems = new ArrayList<ClassmateItem>();

        //add first group
        ClassmateItem item = new ClassmateItem("", false, false, "", 1);
        // The same row object sits first in both lists.
        allItems.add(item);
        visibleItems.add(item);
        for (final ClassListData data : cl.getClassTypeList()) {
            // Stored on each class so a later tap can hand loadClassmates the index it needs.
            int typeIndex = cl.getClassTypeList().indexOf(data);
            //add current class list
            if (data.getNowClassList() != null) {
                // A heading row is added only when there are current classes; its title is the
                // offline class string, or the saved schoolName when the class type is 0.
                if (data.getNowClassList().size() > 0) {
                    String className = getResources().getString(R.string.classmates_offline_class);
                    if (data.getClassType() == 0) {
                        className = SharedPrefs.getString2(getActivity(), "schoolName", null);
                    }
                    item = new ClassmateItem("", false, false, "", 1, className);
                    allItems.add(item);
                    visibleItems.add(item);
                }
                for (int i = 0; i < data.getNowClassList().size(); i++) {
                    ClassData now = data.getNowClassList().get(i);
                    now.setClassTypeIndex(typeIndex);
                    // Class rows always go into both lists, so every class shows even when closed.
                    item = new ClassmateItem(now.getClassId(), false, true, "", 1, false, now);
                    allItems.add(item);
                    visibleItems.add(item);
                    if (classId.equals(now.getClassId())) {
                        item.setExpanded(true);
                    }
                    // Every rebuild clears the loading mark set when the row was tapped.
                    now.isLoading = false;
                    if (now.getGroupList() != null) {
                        for (FriendGroupData group : now.getGroupList()) {
                            // A group with id "0" gets no heading row, but its users are still
                            // listed.
                            if (!group.getGroupId().equals("0")) {
                                ClassmateItem groupItem = new ClassmateItem(group.getGroupId(), true, false, now.getClassId(), 2, group);
                                allItems.add(groupItem);
                                // Group and user rows always go into allItems, but into
                                // visibleItems only for the class being opened, so they appear
                                // directly below its row.
                                if (classId.equals(now.getClassId())) {
                                    visibleItems.add(groupItem);
                                }
                            }
                            for (UserData user : group.getUserList()) {
                                // addUser returns the list to keep, which replaces members for the
                                // final update.
                                members = db.addUser(user, members);
                                ClassmateItem userItem = new ClassmateItem(user.getUserId(), true, false, now.getClassId(), 3, user);
                                allItems.add(userItem);
                                if (classId.equals(now.getClassId())) {
                                    visibleItems.add(userItem);
                                }
                            }
                        }
                    }
                }
            }

            // Old classes are handled like current ones but with the other flag set to true and
            // with no heading row.
            if (data.getOldClassList() != null) {
                for (ClassData old : data.getOldClassList()) {
                    old.setClassTypeIndex(typeIndex);
                    item = new ClassmateItem(old.getClassId(), false, true, "", 1, true, old);
                    allItems.add(item);
                    visibleItems.add(item);
                    if (classId.equals(old.getClassId())) {
                        item.setExpanded(true);
                    }
                    old.isLoading = false;
                    if (old.getGroupList() != null) {
                        for (FriendGroupData group : old.getGroupList()) {
                            if (!group.getGroupId().equals("0")) {
                                ClassmateItem groupItem = new ClassmateItem(group.getGroupId(), true, false, old.getClassId(), 2, group);
                                allItems.add(groupItem);
                                if (classId.equals(old.getClassId())) {
                                    visibleItems.add(groupItem);
                                }
                            }
                            for (UserData user : group.getUserList()) {
                                members = db.addUser(user, members);
                                ClassmateItem userItem = new ClassmateItem(user.getUserId(), true, false, old.getClassId(), 3, user);
                                allItems.add(userItem);
                                if (classId.equals(old.getClassId())) {
                                    visibleItems.add(userItem);
                                }
                            }
                        }
                    }
                }
            }

            // This block sits inside the class type loop, so it runs once per type, each time with
            // the same visibleItems; with no class types the adapter is not touched. The adapter
            // is created on the first build and reused afterwards.
            if (adapter == null) {
                adapter = new ClassmateAdapter(visibleItems, getActivity());
                listView.setAdapter(adapter);
                // setSelection(0) runs 50 ms later on this thread's looper, after the list has
                // received its rows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(0);
                    }
                }, 50L);
            } else {
                adapter.setItems(visibleItems);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(0);
                    }
                }, 50L);
            }
        }

        // Only network loads pass true; the members are written on a new thread so database work
        // stays off the calling thread.
        if (isAll) {
            final List<String> users = members;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    db.updateUsers(users);
                }
            }.start();
        }
    }

    /**
     * Shows the cached class tree when there is one and fetches only when the cache is empty or
     * building from it throws.
     */
    public void loadCachedClassList() {
        classListBean = JsonRecordDb.getInstance(getActivity()).getClassList();
        if (classListBean == null) {
            loadClassList();
        } else {
            try {
                // A cached bean whose result is not 1 shows nothing and does not trigger a fetch.
                if (classListBean.getResult() == 1) {
                    // isAll is false, so cached members are not written back to the user database.
                    buildList(classListBean.getData(), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError(e.toString());
                loadClassList();
            }
        }
    }
}
