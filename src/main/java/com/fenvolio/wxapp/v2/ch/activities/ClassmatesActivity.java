/*
 * Shows the user's classes and classmates as a collapsible list, using ClassmateAdapter. The class
 * list is read from the local JsonRecordDb cache or fetched from the server, then flattened into
 * rows. allItems holds every row built and displayItems holds the rows now visible;
 * buildItemsHighlighting rebuilds both together, and toggleGroup moves rows between them. A
 * class's members are fetched only when its row is first tapped. They are then stored in the
 * shared classList tree, cached, and the whole list is rebuilt with that class expanded. Tapping a
 * member opens a chat, and server responses also write member records to UserDbManager on a
 * background thread.
 */
package com.fenvolio.wxapp.v2.ch.activities;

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
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassListBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassListBean.ClassTypeList;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassListBean.ClassTypeList.ClassListData.ClassData;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassmateBean;
import com.fenvolio.wxapp.frame.xhttp.bean.FriendGroupData;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.v2.adapter.ClassmateAdapter;
import com.fenvolio.wxapp.v2.adapter.ClassmateAdapter.ClassmateItem;
import com.fenvolio.wxapp.v2.campus.activity.Add2ClassActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人
 */
public class ClassmatesActivity extends BaseActivity
{

    XListView listView;
    ClassmateAdapter adapter;
    /**
     * Every row from the last build, including rows of collapsed classes, which toggleGroup copies
     * from when a class expands. displayItems holds the same ClassmateItem objects, so an expanded
     * flag set through one list shows in the other.
     */
    List<ClassmateItem> allItems;
    /**
     * Rows currently handed to the adapter, in on-screen order; item click positions index into it
     * after subtracting one.
     */
    List<ClassmateItem> displayItems;
    /**
     * The last class list with result 1, from the server or the cache; it is set before each build
     * from it. loadClassmates writes fetched groups into its ClassData objects and saves it again.
     */
    ClassListBean classList;
    /**
     * Allows the single-class auto-expand; it is cleared only when a build sees exactly one class
     * type.
     */
    boolean firstLoad;

    /**
     * Public static flag; while it is true, the next onResume clears it and fetches the class list
     * again.
     */
    public static boolean needRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_campus_fragment_classmates_c2hw);

        firstLoad = true;

        setTitleText(getResources().getString(R.string.title_classmates));
        setBackClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        listView = (XListView) findViewById(R.id.list);
        // Image loading through the shared ImageLoader pauses while the list scrolls and while it
        // flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                true, true));
        // Only pull-to-refresh is used, and it fetches the whole class list from the server again.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener()
        {
            @Override
            public void onRefresh()
            {
                // 加载数据
                loadClassList();
            }

            @Override
            public void onLoadMore()
            {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Position 0 is not a displayItems row, so the index is shifted by one; for
                // example, a tap at position 3 reads displayItems[2].
                ClassmateItem item = displayItems.get(position - 1);
                switch (item.getType())
                {
                    // A row holding ClassData. The first tap on a class whose groups aren't loaded
                    // yet starts the fetch; later taps expand or collapse it from allItems.
                    case 1:
                        ClassData classData = item.getClassData();
                        if (classData.getGroupList() == null)
                        {
                            // isLoading is set and the adapter redrawn before the request starts;
                            // every path through loadClassmates clears it again, either directly
                            // or through the rebuild.
                            classData.isLoading = true;
                            adapter.notifyDataSetChanged();
                            loadClassmates(classData,
                                    classData.getClassTypeIndex());
                        }
                        else
                        {
                            // toggleGroup only edits displayItems, so the list is handed to the
                            // adapter again to be redrawn.
                            toggleGroup(position - 1);
                            adapter.setItems(displayItems);
                        }
                        break;
                    case 2:
                        // A tap on the user's own entry is refused; the row's user id is compared
                        // with the value of DesCrypto.getJid.
                        if (item.getUserData().getUserId()
                                .equals(DesCrypto.getJid(getHostActivity())))
                        {
                            ToastUtil.showShortToastRes(getHostActivity(),
                                    R.string.create_chat_self_error);
                            return;
                        }
                        // A user whose getIsReadyUser() is 1 gets a toast instead of a chat; any
                        // other value opens ChatActivity with the UserData under
                        // "tag_friend_data".
                        if (item.getUserData().getIsReadyUser() == 1)
                        {
                            ToastUtil.showShortToastRes(getHostActivity(),
                                    R.string.create_chat_ready_error);
                        }
                        else
                        {
                            Intent intent = new Intent(getHostActivity(),
                                    ChatActivity.class);
                            intent.putExtra("tag_friend_data",
                                    item.getUserData());
                            startActivity(intent);
                        }
                        break;

                    case 3:
                        Intent intent = new Intent(getHostActivity(),
                                Add2ClassActivity.class);
                        startActivity(intent);
                        break;
                }
            }

        });

        // The cached list is shown when present; the server is asked only when the cache is empty
        // or fails to build.
        loadCachedOrFetch();

    }

    /**
     * Expands or collapses the class row at index in displayItems; an index past the end, or a row
     * whose type isn't 1, is ignored.
     */
    private void toggleGroup(int index)
    {
        if (index < displayItems.size()
                && displayItems.get(index).getType() == 1)
        {
            if (displayItems.get(index).isExpanded())
            { // 折叠下面的组
                displayItems.get(index).setExpanded(false);
                // Collapsing removes the run of rows right after the class row whose getSort() is
                // greater than its own, stopping at the first row that isn't. Example: a class row
                // with sort 1 followed by rows with 2, 3, 3, 1 loses the next three rows.
                ClassmateItem item = displayItems.get(index);
                List<ClassmateItem> tmpItems = new ArrayList<ClassmateItem>();
                for (int i = index + 1; i < displayItems.size(); i++)
                {
                    if (item.getSort() < displayItems.get(i).getSort())
                    {
                        tmpItems.add(displayItems.get(i));
                    }
                    else
                    {
                        break;
                    }
                }
                displayItems.removeAll(tmpItems);
            }
            else
            { // 展开组
                displayItems.get(index).setExpanded(true);

                // Rows go in after the class row in allItems order: with the class row at index 4
                // and three matching rows, they land at 5, 6 and 7. Each one is reset to collapsed
                // first.
                int currentItemPost = 1;
                for (ClassmateItem member : allItems)
                {
                    // A row belongs to this class when its getExtra() equals the class row's
                    // getName().
                    if (member.getExtra().equals(
                            displayItems.get(index).getName()))
                    {
                        member.setExpanded(false);
                        displayItems.add(index + currentItemPost, member);
                        currentItemPost++;
                    }
                }
            }
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (needRefresh)
        {
            // The flag is cleared before the request, so one raised flag triggers one fetch.
            needRefresh = false;
            loadClassList();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The network callbacks check adapter for null before redrawing, and
        // buildItemsHighlighting creates a new adapter when it is null.
        adapter = null;
    }

    /**
     * Fetches the full class list. On result 1 it replaces classList, saves it to JsonRecordDb
     * with the current time, and rebuilds every row with no class expanded, writing member records
     * too.
     */
    public void loadClassList()
    {
        ApiRequests.getClassInfo(getHostActivity(), 0, new BaseHttpTask()
        {
            @Override
            public void onProgress(long total, long current, boolean isDown)
            {

            }

            @Override
            public void onResult(HttpException error, String msg)
            {
                // The refresh indicator is stopped on both failure and response, so a
                // pull-to-refresh always ends.
                listView.stopRefresh();
                ToastUtil.showShortToastRes(getHostActivity(),
                        R.string.error_get_friend_list);
            }

            @Override
            public void onMessage(String msg)
            {
                Logger.logTest(msg);
                listView.stopRefresh();
                try
                {
                    ClassListBean classListBean = new Gson().fromJson(msg,
                            ClassListBean.class);
                    // Any other result leaves classList and the rows as they were and shows the
                    // server's message.
                    if (classListBean.getResult() == 1)
                    {
                        classList = classListBean;
                        JsonRecordDb
                                .getInstance(getHostActivity())
                                .saveClassList(classListBean,
                                        System.currentTimeMillis());
                        buildItems(classListBean.getData(), true);
                    }
                    else
                    {
                        ToastUtil.showShortToast(getHostActivity(),
                                classListBean.getMsg());
                    }
                } catch (Exception e)
                {
                    // Parsing or building failures end in the same toast as a network error.
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(),
                            R.string.error_get_friend_list);
                }
            }
        });
    }

    /**
     * Fetches the groups and members of one class; index is the class type index that
     * buildItemsHighlighting stored on the ClassData, used to find the class inside classList.
     */
    public void loadClassmates(final ClassData classData, final int index)
    {
        ApiRequests.getClassUserList(getHostActivity(),
                classData.getClassId(), new BaseHttpTask()
                {
                    @Override
                    public void onProgress(long total, long current,
                            boolean isDown)
                    {

                    }

                    @Override
                    public void onResult(HttpException error, String msg)
                    {
                        ToastUtil.showShortToastRes(getHostActivity(),
                                R.string.error_get_friend_list);
                        Logger.logError(error.toString());
                        classData.isLoading = false;
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onMessage(String msg)
                    {
                        Logger.logTest(msg);
                        try
                        {
                            ClassmateBean classmateBean = new Gson().fromJson(msg,
                                    ClassmateBean.class);
                            if (classmateBean.getResult() == 1)
                            {
                                // The groups are attached to the matching ClassData in classList,
                                // the whole tree is saved to the cache again, and every row is
                                // rebuilt with this class expanded. The rebuild also clears
                                // isLoading and writes the member records.
                                setGroupList(classData.getClassId(),
                                        classmateBean.getData().getGroupList(),
                                        index);
                                JsonRecordDb
                                        .getInstance(getHostActivity())
                                        .saveClassList(classList,
                                                System.currentTimeMillis());
                                buildItemsHighlighting(classList.getData(), true,
                                        classData.getClassId());
                                return;
                            }
                            else
                            {
                                ToastUtil.showShortToast(getHostActivity(),
                                        classmateBean.getMsg());
                                // Clearing isLoading while the group list is still null means the
                                // next tap on the class fetches again.
                                classData.isLoading = false;
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            Logger.logError(e.toString());
                            ToastUtil.showShortToastRes(getHostActivity(),
                                    R.string.error_get_friend_list);
                            classData.isLoading = false;
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                });

    }

    /**
     * Stores groupList on the class with the given id, searching the current classes of the class
     * type at index first and then its old classes. The first match wins, and no match changes
     * nothing.
     */
    private void setGroupList(String classId, List<FriendGroupData> groupList,
            int index)
    {
        if (classList.getData().getClassTypeList().get(index).getNowClassList() != null)
        {
            for (ClassData classData : classList.getData().getClassTypeList().get(index)
                    .getNowClassList())
            {
                if (classData.getClassId().equals(classId))
                {
                    classData.setGroupList(groupList);
                    return;
                }
            }
        }
        for (ClassData classData : classList.getData().getClassTypeList().get(index)
                .getOldClassList())
        {
            if (classData.getClassId().equals(classId))
            {
                classData.setGroupList(groupList);
                return;
            }
        }
    }

    private synchronized void buildItems(ClassTypeList rspData,
            boolean showContent)
    {
        // Rebuilds with the class id "xxx", so a class is shown expanded only if its id equals
        // that string.
        buildItemsHighlighting(rspData, showContent, "xxx");
    }

    /**
     * Rebuilds allItems and displayItems from scratch out of rspData and shows them; classId names
     * the class to show expanded with its groups and members. showContent decides whether the
     * collected member SQL is written. Both build methods lock the activity, and the nested call
     * from buildItems is allowed because Java monitors are reentrant.
     */
    private synchronized void buildItemsHighlighting(ClassTypeList rspData,
            boolean showContent, String classId)
    {
        List<String> sqls = new ArrayList<String>();
        final UserDbManager userDbManager = UserDbManager
                .getInstance(getHostActivity());
        allItems = new ArrayList<ClassmateItem>();
        displayItems = new ArrayList<ClassmateItem>();
        // Every list starts with one fixed "x1" row, which is why a lone class's row sits at index
        // 1 or 2 in the auto-expand below.
        ClassmateItem ca2csItem = new ClassmateItem("x1", false, false, "", 1);
        allItems.add(ca2csItem);
        displayItems.add(ca2csItem);
        for (int i = 0; i < rspData.getClassTypeList().size(); i++)
        {
            ClassTypeList.ClassListData data = rspData.getClassTypeList().get(i);
            if (data.getNowClassList() != null)
            {
                if (data.getNowClassList().size() > 0)
                {
                    // A title row comes before a type's current classes only when it has at least
                    // one. Type 0 takes its title from the saved "schoolName" preference, and
                    // other types from a string resource.
                    String name = getResources().getString(
                            R.string.classmates_offline_class);

                    if (data.getClassType() == 0)
                        name = SharedPrefs.getString2(getHostActivity(),
                                "schoolName", null);

                    ClassmateItem classtype = new ClassmateItem("x2", false,
                            false, "", 1, name);
                    allItems.add(classtype);
                    displayItems.add(classtype);
                }
                for (ClassData classData : data.getNowClassList())
                {
                    // The type index is stored on the ClassData so a later tap can pass it to
                    // loadClassmates and setGroupList.
                    classData.setClassTypeIndex(i);
                    ClassmateItem classItem = new ClassmateItem(
                            classData.getClassId(), false, true, "", 1, false, classData);
                    allItems.add(classItem);
                    displayItems.add(classItem);
                    if (classId.equals(classData.getClassId()))
                        classItem.setExpanded(true);
                    // Each rebuild clears the loading flag on every class it lists.
                    classData.isLoading = false;
                    if (classData.getGroupList() != null)
                    {
                        for (FriendGroupData group : classData.getGroupList())
                        {
                            // A group with id "0" gets no group row, but its users are still
                            // listed as contact rows under the class.
                            if (!group.getGroupId().equals("0"))
                            {
                                ClassmateItem groupItem = new ClassmateItem(
                                        group.getGroupId(), true, false,
                                        classData.getClassId(), 2, group);
                                allItems.add(groupItem);
                                // Group and contact rows always go into allItems, but into
                                // displayItems only for the class named by classId, which matches
                                // that class row's expanded flag.
                                if (classId.equals(classData.getClassId()))
                                    displayItems.add(groupItem);
                            }
                            for (UserData user : group.getUserList())
                            {
                                // collectUserSql returns the list to keep adding to; the
                                // statements are written only when showContent is true.
                                sqls = userDbManager.collectUserSql(user, sqls);
                                ClassmateItem contactItem = new ClassmateItem(
                                        user.getUserId(), true, false,
                                        classData.getClassId(), 3, user);
                                allItems.add(contactItem);
                                if (classId.equals(classData.getClassId()))
                                    displayItems.add(contactItem);
                            }
                        }
                    }
                }
            }
            // Old classes follow the current ones of the same type with no title row, and their
            // class rows are built with true where current class rows pass false.
            if (data.getOldClassList() != null)
            {
                for (ClassData classData : data.getOldClassList())
                {
                    classData.setClassTypeIndex(i);
                    ClassmateItem classItem = new ClassmateItem(
                            classData.getClassId(), false, true, "", 1, true, classData);
                    allItems.add(classItem);
                    displayItems.add(classItem);
                    if (classId.equals(classData.getClassId()))
                        classItem.setExpanded(true);
                    classData.isLoading = false;
                    if (classData.getGroupList() != null)
                    {
                        for (FriendGroupData group : classData.getGroupList())
                        {
                            if (!group.getGroupId().equals("0"))
                            {
                                ClassmateItem groupItem = new ClassmateItem(
                                        group.getGroupId(), true, false,
                                        classData.getClassId(), 2, group);
                                allItems.add(groupItem);
                                if (classId.equals(classData.getClassId()))
                                    displayItems.add(groupItem);
                            }
                            for (UserData user : group.getUserList())
                            {
                                sqls = userDbManager.collectUserSql(user, sqls);
                                ClassmateItem contactItem = new ClassmateItem(
                                        user.getUserId(), true, false,
                                        classData.getClassId(), 3, user);
                                allItems.add(contactItem);
                                if (classId.equals(classData.getClassId()))
                                    displayItems.add(contactItem);
                            }
                        }
                    }
                }
            }

        }
        // The first build creates the adapter over displayItems, and later builds hand it the new
        // list; either way the list scrolls to its first row after 50 ms.
        if (adapter == null)
        {
            adapter = new ClassmateAdapter(displayItems, getHostActivity());
            listView.setAdapter(adapter);
            new Handler().postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    listView.setSelection(0);
                }
            }, 50);

        }
        else
        {
            adapter.setItems(displayItems);
            new Handler().postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    listView.setSelection(0);
                }
            }, 50);

        }

        // 首次加载时若只有一个班级则自动展开
        if (firstLoad && rspData.getClassTypeList().size() == 1)
        {
            // Clearing the flag before loadClassmates keeps the rebuild that the fetch triggers
            // from expanding again; the flag stays set when the first build has several class
            // types.
            firstLoad = false;
            // Counts the current and old classes of the only type; auto-expand happens only when
            // the count is exactly 1.
            int classCount = 0;

            ClassTypeList.ClassListData nowData = rspData.getClassTypeList()
                    .get(0);

            if (nowData.getNowClassList() != null)
            {
                classCount += nowData.getNowClassList().size();
            }
            if (nowData.getOldClassList() != null)
            {
                classCount += nowData.getOldClassList().size();
            }

            if (classCount == 1)
            {
                // 当前班级前有一行类型标题，历史班级前没有
                int classIndex = (nowData.getNowClassList() != null
                        && nowData.getNowClassList().size() > 0) ? 2 : 1;
                // Example: one current class gives the rows x1, title and class, so index 2; one
                // old class gives x1 and class, so index 1. The same load-or-toggle as a tap on
                // the row follows.
                ClassData classData = displayItems.get(classIndex).getClassData();
                if (classData.getGroupList() == null)
                {
                    classData.isLoading = true;
                    adapter.notifyDataSetChanged();
                    loadClassmates(classData, classData.getClassTypeIndex());
                }
                else
                {
                    toggleGroup(classIndex);
                    adapter.setItems(displayItems);
                }
            }
        }

        if (showContent)
        {
            // The SQL list is copied to a final local so the thread can read it; showContent is
            // false for cached data, so only server responses are written.
            final List<String> batchSqls = sqls;
            // 在后台线程中写入用户数据
            new Thread()
            {
                @Override
                public void run()
                {
                    super.run();
                    // The batch insert runs on a new thread rather than the caller's.
                    userDbManager.insertBatchData(batchSqls);
                }
            }.start();
        }

    }

    /**
     * Builds from the cached class list without writing member records, and falls back to the
     * server when nothing is cached or the cached data fails to build. A cached record whose
     * result isn't 1 builds nothing, and the list stays empty until a pull-to-refresh.
     */
    public void loadCachedOrFetch()
    {
        classList = JsonRecordDb.getInstance(getHostActivity())
                .loadClassList();
        if (classList == null)
        {
            loadClassList();
        }
        else
        {
            try
            {
                if (classList.getResult() == 1)
                {
                    buildItems(classList.getData(), false);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                Logger.logError(e.toString());
                loadClassList();
            }
        }
    }
}
