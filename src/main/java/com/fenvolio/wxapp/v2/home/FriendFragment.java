/*
 * Shows the user's contacts as a collapsible grouped list with a search entry, group rows, members
 * and a fans row, loaded from a local JSON cache or from the server. Both sources end in
 * showFriends, which rebuilds allItems (every row, members included) and visibleItems (the rows on
 * screen, groups collapsed) and hands visibleItems to the adapter. Tapping a group calls
 * toggleGroup, which inserts or removes that group's members in visibleItems before the adapter is
 * refreshed. A successful server load is written to the JSON cache, and its users are stored
 * through UserDbManager on a background thread.
 */
package com.fenvolio.wxapp.v2.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chat.ChatActivity;
import com.fenvolio.wxapp.frame.chatdb.JsonRecordDb;
import com.fenvolio.wxapp.frame.chatdb.UserDbManager;
import com.fenvolio.wxapp.frame.superclass.BaseActivity;
import com.fenvolio.wxapp.frame.superclass.BaseFragment;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.util.SharedPrefs;
import com.fenvolio.wxapp.frame.util.ToastUtil;
import com.fenvolio.wxapp.frame.view.xlist.XListView;
import com.fenvolio.wxapp.frame.xhttp.ApiRequests;
import com.fenvolio.wxapp.frame.xhttp.BaseHttpTask;
import com.fenvolio.wxapp.frame.xhttp.bean.FriendGroupData;
import com.fenvolio.wxapp.frame.xhttp.bean.FriendListBean;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;
import com.fenvolio.wxapp.v2.adapter.FriendAdapter;
import com.fenvolio.wxapp.v2.ch.activities.AddFriendActivity;
import com.fenvolio.wxapp.v2.ch.activities.FansActivity;
import com.fenvolio.wxapp.v2.ch.activities.FriendSearchActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class FriendFragment extends BaseFragment {

    /**
     * Other code sets this to ask for a server reload; onResume clears it and calls loadFriendList
     * once, so the reload happens the next time this fragment resumes.
     */
    public static boolean needRefresh;

    XListView friendList;
    ImageView addButton;

    ImageView titleSkinBr;
    ImageView appBaseBr;

    /**
     * Every row built by showFriends, including members of collapsed groups; toggleGroup copies
     * rows from it, and the search screen receives all of it.
     */
    List<FriendAdapter.FriendItem> allItems;
    /**
     * The rows currently shown, in adapter order; an index here equals the list position minus
     * one.
     */
    List<FriendAdapter.FriendItem> visibleItems;

    FriendAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_bottom_fragment_friend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.title_view).setVisibility(View.GONE);
        TextView tvTitle = (TextView) view.findViewById(R.id.title_text);
        tvTitle.setText(R.string.title_contact);

        friendList = (XListView) view.findViewById(R.id.list);
        // Pauses ImageLoader requests while the list is scrolled or flung, and resumes them when
        // it stops.
        friendList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        appBaseBr = (ImageView) view.findViewById(R.id.app_base_br);
        titleSkinBr = (ImageView) view.findViewById(R.id.title_skin_br);



        addButton = (ImageView) view.findViewById(R.id.title_img);
        addButton.setImageResource(R.drawable.base_frame_img_friend_add);
        // A stored uType of 6 hides the add-friend button; showFriends uses the same value to drop
        // the fans row and to turn on the adapter's parent tag.
        if (SharedPrefs.getIntOrDefault(getActivity(), "uType", 0) == 6) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddFriendActivity.class);
                startActivity(intent);
            }
        });

        // Only pull-to-refresh is used, and it always reloads from the server with id 0; load-more
        // is off, so onLoadMore stays empty.
        friendList.setPullRefreshEnable(true);
        friendList.setPullLoadEnable(false);
        friendList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadFriendList(0);
            }

            @Override
            public void onLoadMore() {

            }
        });
        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of the list has no entry in visibleItems, so it is ignored and later
                // positions are shifted down by one: position 3 reads visibleItems.get(2).
                if (position >= 1){
                    int friendPostion = position - 1;
                    FriendAdapter.FriendItem item = visibleItems.get(friendPostion);
                    switch (item.getType()) {
                        case 3: // 搜索
                            Intent intent = new Intent(getActivity(), FriendSearchActivity.class);
                            // allItems is passed instead of visibleItems, so the search also
                            // covers members of collapsed groups.
                            intent.putExtra("tag_search_data",
                                    new FriendSearchActivity.FriendSearchData(allItems));
                            startActivity(intent);
                            break;
                        case 1: // 分组
                            // toggleGroup changes visibleItems in place; setItems then passes the
                            // changed list back to the adapter so the rows redraw.
                            toggleGroup(friendPostion);
                            adapter.setItems(visibleItems);
                            break;
                        case 2: // 用户
                            // Tapping your own entry shows an error toast instead of opening a
                            // chat; the check compares the row's user id with DesCrypto.getJid.
                            if (item.getUserData().getUserId().equals(DesCrypto.getJid(getActivity()))){
                                ToastUtil.showShortToastRes(getActivity(), R.string.create_chat_self_error);
                            } else {
                                Intent chatIntent = new Intent(getActivity(), ChatActivity.class);
                                chatIntent.putExtra("tag_friend_data", item.getUserData());
                                startActivity(chatIntent);
                            }
                            break;
                        case 4: // 粉丝
                            Intent intentFans = new Intent(getActivity(), FansActivity.class);
                            startActivity(intentFans);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Expands or collapses the group row at the given visibleItems index and ignores any other
     * index or row type. Collapsing removes the run of rows right after the group whose sort is
     * greater than the group's. It stops at the first row whose sort is not greater, such as the
     * next group or the fans row. Expanding copies from allItems every row whose extra equals the
     * group's name, keeping allItems order.
     */
    private void toggleGroup(int position) {
        if (position < visibleItems.size() &&
                visibleItems.get(position).getType() == 1) {
            if (visibleItems.get(position).isExpanded()) {
                visibleItems.get(position).setExpanded(false);
                FriendAdapter.FriendItem tagItem = visibleItems.get(position);
                List<FriendAdapter.FriendItem> removeItems = new ArrayList<FriendAdapter.FriendItem>();
                for (int i = position + 1; i < visibleItems.size() &&
                        tagItem.getSort() < visibleItems.get(i).getSort(); i++) {
                    removeItems.add(visibleItems.get(i));
                }
                visibleItems.removeAll(removeItems);
            } else {
                visibleItems.get(position).setExpanded(true);
                // Offset from the group row, raised after each insert so members keep their
                // allItems order: for a group at index 2 with three members, they land at 3, 4 and
                // 5.
                int add = 1;
                for (FriendAdapter.FriendItem item : allItems) {
                    if (item.getExtra().equals(visibleItems.get(position).getName())) {
                        item.setExpanded(false);
                        // 添加到下一个要显示的项目之前
                        visibleItems.add(position + add, item);
                        add++;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies skin images to the title background, the add button and the base background.
        // Each has a fallback resource: a transparent colour or the default add icon.
        BaseActivity.loadSkinIcon(getActivity().getApplicationContext(), titleSkinBr, R.string.fragment_friend_title_br,
                R.color.transparent);
        BaseActivity.loadSkinIcon(getActivity().getApplicationContext(), addButton, R.string.fragment_friend_title_add_icon,
                R.drawable.base_frame_img_friend_add);
        BaseActivity.loadSkinIcon(getActivity(), appBaseBr, R.string.app_base_br,
                R.color.transparent);

        if (needRefresh) {
            needRefresh = false;
            loadFriendList(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the adapter dropped, the next showFriends builds a new one and sets it on the list
        // instead of reusing the old one.
        adapter = null;
    }

    @Override
    public void refresh() {
        // The base-class refresh reads the cached list first; loadCachedFriends asks the server
        // only when there is no usable cache.
        loadCachedFriends();
    }

    /**
     * 加载好友列表
     */
    public void loadFriendList(long id){
        // Sends the id to the server (every caller here passes 0); both callbacks stop the
        // pull-to-refresh animation. onResult always shows the load-error toast. onMessage parses
        // the JSON into a FriendListBean. A result of 1 is saved to JsonRecordDb with the current
        // time and shown, with its users saved too; any other result shows the server's message.
        // Any exception while parsing or showing is logged and shown as the load-error toast.
        ApiRequests.getFriendList(getActivity(), id, new BaseHttpTask() {
            @Override
            public void onProgress(long total, long current, boolean isUploading) {

            }

            @Override
            public void onResult(HttpException requestError, String result) {
                friendList.stopRefresh();
                ToastUtil.showShortToastRes(getActivity(), R.string.error_get_friend_list);
            }

            @Override
            public void onMessage(String message) {
                friendList.stopRefresh();
                try{
                    Gson gson = new Gson();
                    FriendListBean bean = gson.fromJson(message, FriendListBean.class);
                    if (bean.getResult() == 1){
                        JsonRecordDb.getInstance(getActivity()).saveFriendList(bean, System.currentTimeMillis());

                        showFriends(bean.getData(), true);
                    } else {
                        ToastUtil.showShortToast(getActivity(), bean.getMsg());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getActivity(), R.string.error_get_friend_list);
                }
            }
        });
    }

    /**
     * Rebuilds both lists from scratch, so group expansion resets on every load. Row order is a
     * header row "x1", then each group row followed by its members in allItems only, then the fans
     * row unless uType is 6. Group rows enter visibleItems without their members, so every group
     * starts collapsed. When saveInBack is true, the SQL collected for each member is run on a new
     * thread; cached loads pass false.
     */
    private void showFriends(final FriendListBean.FriendListData bean, boolean saveInBack) {
        List<String> sqls = new ArrayList<String>();
        final UserDbManager userDbManager = UserDbManager.getInstance(getActivity());
        allItems = new ArrayList<>();
        visibleItems = new ArrayList<FriendAdapter.FriendItem>();
        FriendAdapter.FriendItem headerItem = new FriendAdapter.FriendItem("x1",
                false, false, "", 1);
        allItems.add(headerItem);
        visibleItems.add(headerItem);
        for (FriendGroupData groups : bean.getGroupList()) {
            // 分组头
            if (groups.getUserList() == null) {
                // A null member list counts as zero members and produces no member rows or SQL
                // below.
                groups.setGroupNum(0);
            } else {
                groups.setGroupNum(groups.getUserList().size());
            }
            FriendAdapter.FriendItem tagItem = new FriendAdapter.FriendItem(groups.getGroupId(),
                    false, true, "", 1, groups);
            allItems.add(tagItem);
            visibleItems.add(tagItem);
            if (groups.getUserList() != null) {
                for (UserData data : groups.getUserList()) {
                    // collectUserSql returns the list to keep using, so the result is reassigned;
                    // the final copy made before the thread starts is needed because the anonymous
                    // thread can only read a final variable.
                    sqls = userDbManager.collectUserSql(data, sqls);
                    FriendAdapter.FriendItem item = new FriendAdapter.FriendItem(data.getUserId(),
                            true, false, groups.getGroupId(), 2, data);
                    allItems.add(item);
                }
            }
        }
        int uType = SharedPrefs.getIntOrDefault(getActivity(), "uType", 0);
        if (uType == 6) {
            // 家长不显示粉丝
        } else {
            FriendAdapter.FriendItem fans = new FriendAdapter.FriendItem("x2",
                    false, false, "", 1, bean.getFansNum());
            allItems.add(fans);
            visibleItems.add(fans);
        }
        // The adapter is created and attached once; later loads only swap in the new visibleItems.
        if (adapter == null) {
            adapter = new FriendAdapter(visibleItems, getActivity());
            if (uType == 6) {
                adapter.setShowParentTag(true);
            }
            friendList.setAdapter(adapter);
        } else {
            adapter.setItems(visibleItems);
        }
        if (saveInBack) {
            final List<String> sqlList = sqls;
            // Runs the collected statements off the main thread; the list is shown without waiting
            // for the write.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    userDbManager.executeSqlList(sqlList);
                }
            }.start();
        }
    }

    public void loadCachedFriends(){
        // Reads the saved friend-list record; when none exists, the server is asked instead.
        JsonRecordDb.JsonEntry entry = JsonRecordDb.getInstance(getActivity()).loadFriendList();
        if (entry == null){
            loadFriendList(0);
        } else{
            try{
                // The stored content is cast to FriendListBean, and a failed cast or any other
                // error falls back to a server load. A cached result other than 1 shows nothing
                // and does not reload. Cached data is shown with saveInBack false, so its users
                // are not written again.
                FriendListBean bean = (FriendListBean) entry.getContent();
                if (bean.getResult() == 1){
                    showFriends(bean.getData(), false);
                }
            }catch (Exception e){
                e.printStackTrace();
                Logger.logError(e.toString());
                loadFriendList(0);
            }
        }
    }

}
