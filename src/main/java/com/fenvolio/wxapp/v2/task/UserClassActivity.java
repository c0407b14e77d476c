/*
 * Shows the user's classes as an expandable list, with groups and classmates nested under each
 * class row. On create, the class list is loaded from the JsonRecordDb cache, or fetched from the
 * server when nothing is cached. Pull-to-refresh and the static needRefresh flag in onResume fetch
 * it again. The first click on a class fetches its members, attaches them to the shared classList
 * bean, saves that bean again and rebuilds the rows with the class expanded. Later clicks only
 * toggle rows in visibleItems, the subset of allItems handed to the adapter.
 */
package com.fenvolio.wxapp.v2.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chat.ChatActivity;
import com.fenvolio.wxapp.frame.chatdb.JsonRecordDb;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassListBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassmateBean;
import com.fenvolio.wxapp.frame.xhttp.bean.FriendGroupData;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.v2.adapter.ClassmateAdapter;
import com.fenvolio.wxapp.v2.campus.activity.Add2ClassActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class UserClassActivity extends BaseActivity {

    /**
     * Static, so other screens can set it to ask for a reload; the next onResume clears it and
     * calls fetchClassList once.
     */
    public static boolean needRefresh = false;


    XListView listView;
    ClassmateAdapter adapter;
    /**
     * Every row built by buildItemList, including the group and classmate rows of collapsed
     * classes; toggleGroup copies rows from here when a class expands.
     */
    List<ClassmateAdapter.ClassmateItem> allItems;
    /**
     * The rows the adapter shows, in display order; click positions index this list after the
     * header shift.
     */
    List<ClassmateAdapter.ClassmateItem> visibleItems;

    /**
     * Last successful class list, cached or fetched; loadClassmates attaches member groups to its
     * class entries and saves the whole bean again.
     */
    ClassListBean classList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_classmates_c2hw);

        setTitleText(getResources().getString(R.string.title_class_user));
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Images pause loading while the list scrolls or flings, and only pull-to-refresh is
        // enabled, so onLoadMore is never expected to run.
        listView = (XListView) this.findViewById(R.id.list);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                fetchClassList();
            }

            @Override
            public void onLoadMore() {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position 0 is the list header
                position--;
                ClassmateAdapter.ClassmateItem item = visibleItems.get(position);
                switch (item.getType()) {
                    case 1:
                        // A class whose group list is still null has never had its members
                        // fetched, so it shows a loading state and asks the server; otherwise its
                        // nested rows are shown or hidden locally.
                        ClassListBean.ClassTypeList.ClassListData.ClassData classData = item.getClassData();
                        if (classData.getGroupList() == null) {
                            classData.isLoading = true;
                            adapter.notifyDataSetChanged();
                            loadClassmates(classData, classData.getClassTypeIndex());
                        } else {
                            toggleGroup(position);
                            // Hands the edited visibleItems back so the adapter redraws after rows
                            // were inserted or removed.
                            adapter.setItems(visibleItems);
                        }
                        break;
                    case 2:
                        // Chatting is refused with the user's own id, as returned by
                        // DesCrypto.getJid, and with users whose isReadyUser is 1; any other user
                        // opens ChatActivity with the UserData under "tag_friend_data".
                        if (item.getUserData().getUserId().equals(DesCrypto.getJid(getHostActivity()))) {
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.create_chat_self_error);
                            break;
                        }
                        if (item.getUserData().getIsReadyUser() == 1) {
                            ToastUtil.showShortToastRes(getHostActivity(), R.string.create_chat_ready_error);
                            break;
                        }

                        Intent intent = new Intent(getHostActivity(), ChatActivity.class);
                        intent.putExtra("tag_friend_data", item.getUserData());
                        startActivity(intent);
                        break;
                    case 3:
                        // This row type opens the screen for joining a class.
                        intent = new Intent(getHostActivity(), Add2ClassActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        showCachedClassList();
    }


    /**
     * Expands or collapses the row at index, and only when that row is of type 1; an out-of-range
     * index does nothing.
     */
    private void toggleGroup(int index) {
        if (index < visibleItems.size() && visibleItems.get(index).getType() == 1) {
            if (visibleItems.get(index).isExpanded()) {
            /* expanded group, remove the items nested below it  */
                visibleItems.get(index).setExpanded(false);
                // The nested rows are the run directly after the row whose sort value is greater
                // than its own; the first row with an equal or smaller sort ends the run, so the
                // next class row stays.
                ClassmateAdapter.ClassmateItem groupItem = visibleItems.get(index);
                List<ClassmateAdapter.ClassmateItem> move = new ArrayList<>();
                for (int i = index + 1; i < visibleItems.size(); i++) {
                    if (groupItem.getSort() < visibleItems.get(i).getSort()) {
                        move.add(visibleItems.get(i));
                    } else {
                        break;
                    }
                }
                visibleItems.removeAll(move);
            } else {
            /* not expanded group, expand it  */
                visibleItems.get(index).setExpanded(true);
                // Each row in allItems whose extra equals this row's name is inserted right after
                // it, in allItems order and marked collapsed. For a class at index 3 with two such
                // rows, they land at 4 and 5.
                int ai = 1;
                for (ClassmateAdapter.ClassmateItem item : allItems) {
                    if (item.getExtra().equals(visibleItems.get(index).getName())) {
                        item.setExpanded(false);
                        visibleItems.add(index + ai, item);
                        ai++;
                    }
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            fetchClassList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the network callbacks in loadClassmates skip notifyDataSetChanged once the
        // screen is gone; buildItemList creates a new adapter if it runs after this.
        adapter = null;
    }

    public void fetchClassList() {

        // stopRefresh is called in both callbacks, so the pull-to-refresh indicator ends on
        // success and on failure.
        ApiRequests.getClassInfo(getHostActivity(), 0, new BaseHttpTask() {
            @Override
            public void onMessage(String response) {
                listView.stopRefresh();
                try {
                    Gson gson = new Gson();
                    ClassListBean data = gson.fromJson(response, ClassListBean.class);
                    // Only a result of 1 replaces classList and the cache, stamped with the
                    // current time; any other result keeps the old rows and shows the server's
                    // message.
                    if (data.getResult() == 1) {
                        classList = data;
                        JsonRecordDb.getInstance(getHostActivity()).saveClassList(data, System.currentTimeMillis());

                        // Passing true also stores the users from any attached group lists in the
                        // local user database.
                        showClassList(data.getData(), true);
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), data.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    // Covers JSON that cannot be parsed and any exception thrown while building
                    // rows.
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.error_get_friend_list);
                }
            }

            @Override
            public void onResult(HttpException error, String response) {
                listView.stopRefresh();
                ToastUtil.showShortToastRes(getHostActivity(), R.string.error_get_friend_list);
            }

            @Override
            public void onProgress(long max, long transferred, boolean done) {

            }
        });
    }

    /**
     * classTypeIndex is the position of the class's type in the class type list, set by
     * buildItemList; attachGroups needs it to find the class again inside classList.
     */
    public void loadClassmates(final ClassListBean.ClassTypeList.ClassListData.ClassData classData, final int classTypeIndex) {
        ApiRequests.getClassUserList(getHostActivity(), classData.getClassId(), new BaseHttpTask() {
            @Override
            public void onMessage(String json) {
                try {
                    Gson gson = new Gson();
                    ClassmateBean response = gson.fromJson(json, ClassmateBean.class);
                    if (response.getResult() == 1) {
                        // The fetched groups are attached to classList before it is saved, so the
                        // cache keeps the members. The rows are then rebuilt from scratch with
                        // this class id as the one to expand.
                        attachGroups(classData.getClassId(), response.getData().getGroupList(), classTypeIndex);
                        JsonRecordDb.getInstance(getHostActivity()).saveClassList(classList, System.currentTimeMillis());
                        buildItemList(classList.getData(), true, classData.getClassId());
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), response.getMsg());
                        // On a rejected request or a parse failure, the loading flag is cleared so
                        // the class row leaves its loading state, and clicking it again retries
                        // the fetch.
                        classData.isLoading = false;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.error_get_friend_list);
                    classData.isLoading = false;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onResult(HttpException error, String msg) {
                ToastUtil.showShortToastRes(getHostActivity(), R.string.error_get_friend_list);
                Logger.logError(error.toString());
                classData.isLoading = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onProgress(long max, long transferred, boolean done) {

            }
        });

    }

    /**
     * Searches the type's current classes first, then its former classes, and sets the group list
     * on the first class whose id matches. If no class matches, nothing changes.
     */
    private void attachGroups(String classId, List<FriendGroupData> groupList, int typeIndex) {

        if (classList.getData().getClassTypeList().get(typeIndex).getNowClassList() != null) {
            for (ClassListBean.ClassTypeList.ClassListData.ClassData data : classList.getData().getClassTypeList().get(typeIndex).getNowClassList()) {
                if (data.getClassId().equals(classId)) {
                    data.setGroupList(groupList);
                    return;
                }
            }
        }

        for (ClassListBean.ClassTypeList.ClassListData.ClassData data : classList.getData().getClassTypeList().get(typeIndex).getOldClassList()) {
            if (data.getClassId().equals(classId)) {
                data.setGroupList(groupList);
                return;
            }
        }

    }

    private synchronized void showClassList(ClassListBean.ClassTypeList userList, boolean saveInLocalDb) {
        // "xxx" is compared against class ids, so unless a class has that id, every class starts
        // collapsed.
        buildItemList(userList, saveInLocalDb, "xxx");
    }


    /**
     * Rebuilds allItems and visibleItems from scratch and resets every class's loading flag. Only
     * the class whose id equals showGroup starts expanded.
     */
    private synchronized void buildItemList(ClassListBean.ClassTypeList data, boolean saveUser, String showGroup) {
        // Collects the database statements for every user met below, so they can be written in one
        // batch at the end.
        List<String> executeSqlList = new ArrayList<>();
        final UserDbManager userDb = UserDbManager.getInstance(getHostActivity());

        allItems = new ArrayList<>();
        visibleItems = new ArrayList<>();

        // A fixed first row, added to both lists before any class type.
        ClassmateAdapter.ClassmateItem charFilter = new ClassmateAdapter.ClassmateItem("x1", false, false, "", 1);
        allItems.add(charFilter);
        visibleItems.add(charFilter);
        // position of the class type in the class type list, used when a class's members are attached
        int typeIndex = 0;
        for (ClassListBean.ClassTypeList.ClassListData typeData : data.getClassTypeList()) {

            // A title row for the type is added only when it has current classes. Type 0 takes the
            // school name from SharedPrefs; other types use the offline-class string.
            if (typeData.getNowClassList() != null) {
                // init class list
                if (typeData.getNowClassList().size() > 0) {
                    String typeName = getResources().getString(R.string.classmates_offline_class);
                    if (typeData.getClassType() == 0) {
                        typeName = SharedPrefs.getString2(getHostActivity(), "schoolName", null);
                    }

                    charFilter = new ClassmateAdapter.ClassmateItem("x2", false, false, "", 1, typeName);
                    allItems.add(charFilter);
                    visibleItems.add(charFilter);
                }
                for (int ai = 0; ai < typeData.getNowClassList().size(); ai++) {
                    ClassListBean.ClassTypeList.ClassListData.ClassData classData = typeData.getNowClassList().get(ai);
                    // Stored on the class so a later click can pass it on through loadClassmates
                    // to attachGroups.
                    classData.setClassTypeIndex(typeIndex);

                    ClassmateAdapter.ClassmateItem classrom = new ClassmateAdapter.ClassmateItem(classData.getClassId(), false, true, "", 1, false, classData);
                    allItems.add(classrom);
                    visibleItems.add(classrom);
                    if (showGroup.equals(classData.getClassId())) {
                        classrom.setExpanded(true);
                    }
                    classData.isLoading = false;

                    if (classData.getGroupList() != null) {
                        for (FriendGroupData groupData : classData.getGroupList()) {
                            // A group with id "0" gets no title row of its own, but its users are
                            // still added under the class.
                            if (!groupData.getGroupId().equals("0")) {
                                ClassmateAdapter.ClassmateItem group = new ClassmateAdapter.ClassmateItem(groupData.getGroupId(), true, false, classData.getClassId(), 2, groupData);
                                allItems.add(group);
                                // Group and user rows go into visibleItems only under the class
                                // being expanded; otherwise they wait in allItems for toggleGroup.
                                if (showGroup.equals(classData.getClassId())) visibleItems.add(group);
                            }

                            for (UserData u : groupData.getUserList()) {
                                executeSqlList = userDb.collectUserSql(u, executeSqlList);

                                ClassmateAdapter.ClassmateItem user = new ClassmateAdapter.ClassmateItem(u.getUserId(), true, false, classData.getClassId(), 3, u);
                                allItems.add(user);
                                if (showGroup.equals(classData.getClassId())) visibleItems.add(user);
                            }
                        }
                    }

                }
            }


            if (typeData.getOldClassList() != null) {
                // init old class
                for (ClassListBean.ClassTypeList.ClassListData.ClassData classData : typeData.getOldClassList()) {
                    classData.setClassTypeIndex(typeIndex);
                    // Former classes are always built collapsed: their group and user rows go only
                    // into allItems, even when their id matches showGroup.
                    ClassmateAdapter.ClassmateItem classrom = new ClassmateAdapter.ClassmateItem(classData.getClassId(), false, true, "", 1, true, classData);
                    allItems.add(classrom);
                    visibleItems.add(classrom);
                    classData.isLoading = false;

                    if (classData.getGroupList() != null) {
                        for (FriendGroupData groupData : classData.getGroupList()) {
                            if (!groupData.getGroupId().equals("0")) {
                                ClassmateAdapter.ClassmateItem group = new ClassmateAdapter.ClassmateItem(groupData.getGroupId(), true, false, classData.getClassId(), 2, groupData);
                                allItems.add(group);
                            }

                            for (UserData u : groupData.getUserList()) {
                                executeSqlList = userDb.collectUserSql(u, executeSqlList);

                                ClassmateAdapter.ClassmateItem user = new ClassmateAdapter.ClassmateItem(u.getUserId(), true, false, classData.getClassId(), 3, u);
                                allItems.add(user);
                            }
                        }
                    }
                }
            }

            // This runs once per class type, so the adapter is created the first time and given
            // the same visibleItems list after that. After 50 ms the list scrolls back to its top.
            if (adapter == null) {
                adapter = new ClassmateAdapter(visibleItems, getHostActivity());
                listView.setAdapter(adapter);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(0);
                    }
                }, 50);

            } else {
                adapter.setItems(visibleItems);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(0);
                    }
                }, 50);
            }
            // Counts the types in the same order as getClassTypeList, which matches the index
            // attachGroups uses.
            typeIndex++;
        }

        // The collected statements run on a new background thread. Callers pass false for rows
        // built from the cache, whose users were already stored when that cache was fetched.
        if (saveUser) {
            final List<String> list = executeSqlList;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    userDb.executeSqlList(list);
                }
            }.start();
        }
    }

    public void showCachedClassList() {
        // Cached data is shown at once without writing users again. An empty cache, or a failure
        // while reading or building from the cache, falls back to a network fetch. A cached result
        // other than 1 shows nothing until the user pulls to refresh.
        classList = JsonRecordDb.getInstance(getHostActivity()).loadClassList();
        if (classList == null) {
            fetchClassList();
        } else {
            try {
                if (classList.getResult() == 1) {
                    showClassList(classList.getData(), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError(e.toString());
                fetchClassList();
            }
        }
    }

}
