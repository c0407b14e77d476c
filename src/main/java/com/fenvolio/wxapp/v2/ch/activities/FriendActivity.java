/*
 * Shows the signed-in user's friend list as collapsible groups in a pull-to-refresh list, with
 * fixed entry rows for search and fans. On every resume it binds the cached list from
 * JsonRecordDb, or fetches from the server when there is no cache or the cache cannot be read. A
 * successful fetch is saved back to that cache and then bound with store set to true, which also
 * writes the users to UserDbManager on a background thread. bindFriendList rebuilds two lists:
 * allItems holds every row including group members, and visibleItems holds only what the adapter
 * shows. toggleGroup moves members between them when a group row is tapped.
 */
package com.fenvolio.wxapp.v2.ch.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class FriendActivity extends BaseActivity{
    ImageView titleSkinBackground;
    ImageView appBaseBackground;

    XListView listView;
    /**
     * Every row built by bindFriendList in build order: the search row, each group followed by its
     * members, then the fans row when it is added.
     */
    List<FriendAdapter.FriendItem> allItems;
    /**
     * Rows the adapter currently shows; groups start collapsed, so members appear here only after
     * toggleGroup expands their group.
     */
    List<FriendAdapter.FriendItem> visibleItems;
    FriendAdapter adapter;

    ImageView addButton;

    /**
     * Static flag that other screens can set; the next onResume clears it and starts a server
     * reload.
     */
    public static boolean refreshPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_bottom_fragment_friend);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title_text)).setText(R.string.title_contact);

        listView = (XListView) findViewById(R.id.list);

        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        appBaseBackground = (ImageView) this.findViewById(R.id.app_base_br);
        titleSkinBackground = (ImageView) this.findViewById(R.id.title_skin_br);

        addButton = (ImageView) findViewById(R.id.title_img);
        addButton.setImageResource(R.drawable.base_frame_img_friend_add);
        // The add button is hidden when the stored "uType" is 6; bindFriendList applies the same
        // test to the fans row and the parent tag.
        if(SharedPrefs.getIntOrDefault(getHostActivity(),"uType",0) == 6){
            addButton.setVisibility(View.GONE);
        }else{
            addButton.setVisibility(View.VISIBLE);
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostActivity(), AddFriendActivity.class);
                startActivity(intent);
            }
        });

        listView.setPullRefreshEnable(true);
        // Only pull-to-refresh is used; the whole list comes in one request, so there is no
        // load-more paging.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.XListViewListener(){
            @Override
            public void onRefresh() {
                loadFriends(0);
            }
            @Override
            public void onLoadMore() {}
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports one row before the first item, so position 0 is ignored and
                // position n maps to visibleItems index n - 1.
                if(position >= 1){
                    FriendAdapter.FriendItem item = visibleItems.get(position - 1);
                    switch (item.getType()){
                        case 1:
                            toggleGroup(position - 1);
                            // toggleGroup edits visibleItems in place, so the adapter is handed
                            // the same list again to redraw it.
                            adapter.setItems(visibleItems);
                            break;
                        case 2:
                            // Tapping your own entry shows an error toast instead of opening a
                            // chat with yourself.
                            if(item.getUserData().getUserId().equals(DesCrypto.getJid(getHostActivity()))){
                                ToastUtil.showShortToastRes(getHostActivity(), R.string.create_chat_self_error);
                            }else{
                                Intent intent = new Intent(getHostActivity(), ChatActivity.class);
                                intent.putExtra("tag_friend_data", item.getUserData());
                                startActivity(intent);
                            }
                            break;
                        case 3:
                            Intent intent = new Intent(getHostActivity(), FriendSearchActivity.class);
                            // The search screen gets allItems rather than visibleItems, so members
                            // of collapsed groups can be found too.
                            intent.putExtra(FriendSearchActivity.SEARCH_DATA_TAG, new FriendSearchActivity.FriendSearchData(allItems));
                            startActivity(intent);
                            break;
                        case 4:
                            intent = new Intent(getHostActivity(), FansActivity.class);
                            startActivity(intent);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Expands or collapses the group row at groupPosition in visibleItems. Out-of-range positions
     * and rows whose type is not 1 are ignored.
     */
    private void toggleGroup(int groupPosition) {
        if(groupPosition >= visibleItems.size())
            return;

        if (visibleItems.get(groupPosition).getType() != 1)
            return;

        if (visibleItems.get(groupPosition).isExpanded()) {
            visibleItems.get(groupPosition).setExpanded(false);
            FriendAdapter.FriendItem item = visibleItems.get(groupPosition);
            List<FriendAdapter.FriendItem> dels = new ArrayList<>();
            // The loop stops at the first row whose getSort is not greater than the group's, or at
            // the end of the list, so only the run directly after the group is removed.
            for (int i = groupPosition + 1; i < visibleItems.size() && item.getSort() < visibleItems.get(i).getSort(); i++) {
                dels.add(visibleItems.get(i));
            }

            visibleItems.removeAll(dels);
        } else {
            visibleItems.get(groupPosition).setExpanded(true);
            int index = groupPosition + 1;
            // Members are matched by their getExtra value against the group's getName. They are
            // inserted right after the group in allItems order and marked collapsed.
            for (FriendAdapter.FriendItem member : allItems) {
                if (member.getExtra().equals(visibleItems.get(groupPosition).getName())) {
                    member.setExpanded(false);
                    visibleItems.add(index, member);
                    index++;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity.loadSkinIcon(getHostActivity().getApplicationContext(), addButton,
                R.string.fragment_friend_title_add_icon, R.drawable.base_frame_img_friend_add);
        BaseActivity.loadSkinIcon(getHostActivity(), appBaseBackground, R.string.app_base_br, R.color.transparent);

        // The flag is cleared before the reload, so it triggers a single fetch. loadCachedOrFetch
        // still runs next and binds the cache straight away; the network result rebinds when it
        // arrives.
        if(refreshPending){
            refreshPending = false;
            loadFriends(0);
        }

        loadCachedOrFetch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the adapter makes the next bindFriendList create and attach a new one.
        adapter = null;
    }

    /**
     * Asks the server for the friend list; every caller here passes 0 as the time.
     */
    public void loadFriends(long time){
        ApiRequests.getFriendList(getHostActivity(), time, new BaseHttpTask(){
            @Override
            public void onProgress(long length, long current, boolean isUpLoading) {

            }
            @Override
            public void onResult(HttpException error, String data) {
                // The refresh spinner is stopped here and in onMessage, so it ends whether the
                // request fails or succeeds.
                listView.stopRefresh();
                ToastUtil.showShortToastRes(getHostActivity(), R.string.error_get_friend_list);
            }
            @Override
            public void onMessage(String data) {
                listView.stopRefresh();
                try {
                    FriendListBean bean = new Gson().fromJson(data, FriendListBean.class);
                    // A result of 1 means success: the whole response is cached with the current
                    // time before binding, so the next resume can show it without a request.
                    if (bean.getResult() == 1) {
                        JsonRecordDb.getInstance(getHostActivity()).saveFriendList(bean, System.currentTimeMillis());
                        bindFriendList(bean.getData(), true);
                    } else {
                        ToastUtil.showShortToast(getHostActivity(), bean.getMsg());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.logError(e.toString());
                    ToastUtil.showShortToastRes(getHostActivity(), R.string.error_get_friend_list);
                }
            }
        });
    }

    /**
     * Rebuilds allItems and visibleItems from scratch. For example, group A with two users and
     * group B with a null user list give allItems = search, A, a1, a2, B, fans and visibleItems =
     * search, A, B, fans. When store is true, the user rows gathered by collectUserSql are written
     * on a background thread.
     */
    private void bindFriendList(FriendListBean.FriendListData groupList, boolean store){
        List<String> addtions = new ArrayList<>();
        final UserDbManager userDbManager = UserDbManager.getInstance(getHostActivity());

        allItems = new ArrayList<>();
        visibleItems = new ArrayList<>();
        FriendAdapter.FriendItem search = new FriendAdapter.FriendItem("x1", false,false,"", 1);
        allItems.add(search);
        visibleItems.add(search);
        for(FriendGroupData group : groupList.getGroupList()){
            // A null user list counts as 0 members and adds no member rows, but the group header
            // is still shown.
            if(group.getUserList() == null){
                group.setGroupNum(0);
            }else {
                group.setGroupNum(group.getUserList().size());
            }
            FriendAdapter.FriendItem item = new FriendAdapter.FriendItem(group.getGroupId(), false,true,"",
                    1, group);
            allItems.add(item);
            visibleItems.add(item);
            if(group.getUserList() == null)
                continue;
            for(UserData ud : group.getUserList()){
                // collectUserSql returns the list to keep adding to, so the returned value is what
                // gets stored back.
                addtions = userDbManager.collectUserSql(ud, addtions);
                FriendAdapter.FriendItem userItem = new FriendAdapter.FriendItem(ud.getUserId(), true, false,
                        group.getGroupId(), 2, ud);
                allItems.add(userItem);
            }
        }

        int uType = SharedPrefs.getIntOrDefault(this.getHostActivity(),"uType",0);
        if(uType != 6){
            FriendAdapter.FriendItem fans = new FriendAdapter.FriendItem("x2", false,false,"",
                    1, groupList.getFansNum());
            allItems.add(fans);
            visibleItems.add(fans);
        }

        // The adapter is created once; after that only its items are swapped. The parent tag
        // setting is therefore applied only when the adapter is first built.
        if(adapter == null){
            adapter = new FriendAdapter(visibleItems, getHostActivity());
            if(uType == 6){
                adapter.setShowParentTag(true);
            }
            listView.setAdapter(adapter);
        }else{
            adapter.setItems(visibleItems);
        }

        if(store){
            // A final copy is made because the anonymous Thread can only capture effectively final
            // locals.
            final List<String> innerAdditions = addtions;
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    userDbManager.executeSqlList(innerAdditions);
                }
            }.start();
        }

    }

    /**
     * Binds the cached friend list without writing users to the database again. It fetches from
     * the server when there is no cache entry, or when reading or casting the cache throws. A
     * cached result other than 1 leaves the list as it is.
     */
    public void loadCachedOrFetch()
    {
        JsonRecordDb.JsonEntry entry = JsonRecordDb.getInstance(this.getHostActivity()).loadFriendList();
        if(entry == null){
            loadFriends(0);
        }else {
            try {
                FriendListBean bean = (FriendListBean) entry.getContent();
                if (bean.getResult() == 1) {
                    bindFriendList(bean.getData(), false);
                }
            }catch (Exception e){
                e.printStackTrace();
                Logger.logError(e.toString());
                loadFriends(0);
            }
        }
    }
}
